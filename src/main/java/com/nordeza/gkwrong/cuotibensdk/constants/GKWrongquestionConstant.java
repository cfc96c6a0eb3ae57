/*
 * Holds the SDK login endpoint URL as a shared constant.
 */
package com.nordeza.gkwrong.cuotibensdk.constants;

public class GKWrongquestionConstant {

    /**
     * 初始化请求url
     */
    public static final String initRequestUrl = "https://apiv3.example/login/sdk";
}
