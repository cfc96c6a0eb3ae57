package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

/**
 * WeChat's answer to the code-for-token exchange (Api.GET_WXTOKEN).
 */
public class WXTokenBean implements Serializable {
    public String access_token;
    public String openid;
}
