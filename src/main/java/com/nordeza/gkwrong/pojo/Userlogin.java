package com.nordeza.gkwrong.pojo;

/**
 * The answer of a partner log-in (login/device): status 200 with the session in data, 201, or 400
 * with msg.
 */
public class Userlogin {
    public int status;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String auth_token;
        public String auth_code;
        public String user_id;
    }
}
