/*
 * Holds an error string and a result with a success flag, message, nextLimitSecond count and
 * vimageBase64 text.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SendSmsCodeBean implements Serializable {


    public String err;

    public Result result;

    public class Result    implements Serializable{

        public boolean success;

        public String message;

        public int nextLimitSecond;

        public String vimageBase64;
    }


}
