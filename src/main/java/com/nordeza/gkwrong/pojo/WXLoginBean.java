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

    /** The session fields of a log-in answer, plus code. */
    public static class DataBean extends LoginNewInfoBean.LoginBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
