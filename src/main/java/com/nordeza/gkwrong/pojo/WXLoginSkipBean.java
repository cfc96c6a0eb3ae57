/*
 * Public fields: status and msg, then data with code and the session ids and tokens.
 */
package com.nordeza.gkwrong.pojo;

/**
 * The answer of weixin/skip.
 */
public class WXLoginSkipBean {

    public int status;

    public String msg;

    public Data data;

    public static class Data {
        public String code;
        public int user_id;
        public String auth_token;
        public String auth_code;
    }
}
