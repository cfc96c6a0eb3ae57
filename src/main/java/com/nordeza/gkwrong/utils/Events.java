package com.nordeza.gkwrong.utils;

/** EventBus events. */
public class Events {

    /** Posted when an answer says the session is gone (status 503); BaseActivity asks to log in again. */
    public static class UserLogout {
    }
}
