/*
 * Public fields for direct reading: status and msg at the top, the session in data, and the user
 * in data.userinfo.
 */
package com.nordeza.gkwrong.pojo;

/**
 * The answer of user/registerOrBindOldAccount.
 */
public class WXBindTelBean {

    public int status;

    public String msg;

    public Data data;

    public static class Data {
        public String code;
        public int user_id;
        public String auth_token;
        public String auth_code;
        public String cuoti_sdk_token;
        public UserInfo userinfo;
    }

    /**
     * A class of its own with public fields, separate from LoginNewInfoBean.UserInfo and lacking
     * its mobile.
     */
    public static class UserInfo {
        public String cookieStudent;
        public String user_type;
        public String grade_id;
        public String nick_name;
        public String logo;
    }
}
