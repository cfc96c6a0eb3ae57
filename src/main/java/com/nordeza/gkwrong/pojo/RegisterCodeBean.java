/*
 * Holds status, message and server time, plus a data block with vCodeFollowID and a nested result
 * of code and message.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class RegisterCodeBean implements Serializable {

    public int serverTime;

    public int status;

    public String msg;

    public Data data;

    public class Data   implements Serializable {

        public String vCodeFollowID;

        public Result result;

        public class Result    implements Serializable{

            public int code;

            public String msg;
        }
    }

}
