package com.nordeza.gkwrong.pojo;

/**
 * The answer of weixin/login: data.code "200" logs in, "400" asks to bind a phone.
 */
public class WXLoginBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;
        private int user_id;
        private String auth_token;
        private String auth_code;
        private String auth_sdktoken;
        private LoginNewInfoBean.UserInfo userinfo;

        public String getCode() {
            return code;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public String getAuth_code() {
            return auth_code;
        }

        public String getAuth_sdktoken() {
            return auth_sdktoken;
        }

        public LoginNewInfoBean.UserInfo getUserinfo() {
            return userinfo;
        }
    }
}
