package com.nordeza.gkwrong.utils;

/**
 * Script helpers for the pages' callbacks.
 */
public class StringWebUtils {

    /**
     * Wraps a callback call so that a page without the callback throws nothing.
     */
    public static String wrapJs(String js) {
        return "try{" + js + "}catch(e){}";
    }
}
