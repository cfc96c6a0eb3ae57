package com.nordeza.gkwrong.utils;

/**
 * Posted (sticky) by WebActivity to ask LoginActivity to log in again ("autologin").
 */
public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
