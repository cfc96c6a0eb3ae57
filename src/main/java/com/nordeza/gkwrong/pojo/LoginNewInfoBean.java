/*
 * Describes a log-in answer as plain objects read through getters. Top-level fields carry the
 * status, message, ad list and data. LoginBean holds the session, and UserInfo the user. Only
 * getters exist, so nothing in these classes changes a value once it is filled; anything missing
 * stays null or 0.
 */
package com.nordeza.gkwrong.pojo;

import java.util.List;

/**
 * The answer of passport/login.
 */
public class LoginNewInfoBean {

    private int status;
    private String msg;
    /**
     * A null list is possible when the answer has no ads, so readers of get_adDic must allow for
     * it.
     */
    private List<AdDicBean> _adDic;
    /**
     * Public, unlike its siblings, so it can be read directly as well as through getData.
     */
    public LoginBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<AdDicBean> get_adDic() {
        return _adDic;
    }

    public LoginBean getData() {
        return data;
    }

    /**
     * QqLoginBean.DataBean and WXLoginBean.DataBean extend this class, so renaming or retyping a
     * field here changes those answers too.
     */
    public static class LoginBean {
        /**
         * An int here, while Userlogin.DataBean keeps user_id as a String.
         */
        private int user_id;
        private String auth_token;
        private String auth_code;
        private String auth_sdktoken;
        private String extMessage;
        /**
         * Nested user part, null when the answer has none.
         */
        private UserInfo userinfo;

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

        public String getExtMessage() {
            return extMessage;
        }

        public UserInfo getUserinfo() {
            return userinfo;
        }
    }

    /** The user part of a log-in answer; the WeChat and QQ answers carry the same. */
    public static class UserInfo {
        private String mobile;
        private String cookieStudent;
        private String user_type;
        private String grade_id;
        private String nick_name;
        private String logo;

        public String getMobile() {
            return mobile;
        }

        public String getCookieStudent() {
            return cookieStudent;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getGrade_id() {
            return grade_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
