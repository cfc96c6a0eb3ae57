/*
 * Holds status, message, server time, an ad list of field-less entries, and a data block with user
 * id, cookieStudent, auth_token, auth_sdktoken and auth_code.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;
import java.util.List;

public class RegisterBean implements Serializable {

    public int serverTime;

    public int status;

    public String msg;

    public List<_adDic> _adDic;

    public class _adDic implements Serializable {


    }

    public Data data;

    public class Data   implements Serializable {

        public int user_id;

        public String cookieStudent;

        public String auth_token;

        public String auth_sdktoken;

        public String auth_code;


    }

}
