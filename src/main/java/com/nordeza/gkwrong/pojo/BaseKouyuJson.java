package com.nordeza.gkwrong.pojo;

import java.util.List;

/**
 * A GraphQL answer of the kouyu server: data on success, errors (with their messages) otherwise.
 */
public class BaseKouyuJson<T> {
    public T data;
    public List<ErrorsBean> errors;

    public static class ErrorsBean {
        public String message;
    }
}
