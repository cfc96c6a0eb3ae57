/*
 * Serializable, so it can travel in an Intent extra; every field is a public string.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

/**
 * WeChat's user info answer (Api.GET_WXUSERINFO).
 */
public class WXUserInfoBean implements Serializable {
    public String openid;
    public String unionid;
    public String nickname;
    public String headimgurl;
}
