package com.nordeza.gkwrong.utils;

import android.content.Context;

import java.io.File;

public class GkUtils {

    /**
     * The app's cache folder for the given name, ending with a separator (callers append a file
     * name); the external cache when there is one.
     */
    public static String getCachePath(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return base.getAbsolutePath() + File.separator + name + File.separator;
    }
}
