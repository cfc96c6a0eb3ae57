package com.nordeza.gkwrong.pojo;

/**
 * A GraphQL request body: the document, the operation to run from it and its variables.
 */
public class KouyuMainRequestBean {
    public String operationName;
    public String query;
    public VariablesBean variables;

    public static class VariablesBean {
    }
}
