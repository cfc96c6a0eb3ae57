package com.nordeza.gkwrong.pojo;

/**
 * The log-in answer a page hands to WebActivity.setLoginInfo.
 */
public class QQBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
