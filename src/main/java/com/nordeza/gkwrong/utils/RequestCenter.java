/*
 * Builds the parameter sets for the account endpoints (password, SMS, QQ and WeChat login,
 * registration, password recovery, phone binding, config, device list, logout and auto-login
 * lookup) and sends them through a few private helpers. Each helper asks CommonRequest for a GET
 * or POST request, wraps the caller's listener and the expected response class in a
 * DisposeDataHandle, and hands both to CommonOkHttpClient, so results reach the listener rather
 * than a return value. Most POST calls go through postRequestandhead with the channel that SPUtils
 * reads for the application context. The WeChat token and user-info calls use URLs from Api
 * directly instead of APP_DOMAIN. Every public method passes null as the response class.
 */
package com.nordeza.gkwrong.utils;

import com.archie.netlibrary.okhttp.CommonOkHttpClient;
import com.archie.netlibrary.okhttp.listener.DisposeDataHandle;
import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.archie.netlibrary.okhttp.request.CommonRequest;
import com.archie.netlibrary.okhttp.request.RequestParams;
import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

/**
 * Holds no state and every member is static, so callers use it without an instance.
 */
public class RequestCenter {

    /**
     * 根据参数发送GET请求
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param params              请求参数
     * @param responseObj         响应对象的类类型
     */
    private static void getRequest(String url, RequestParams params,String strskv,String strskv2, DisposeDataListener disposeDataListener,
                                   Class<?> responseObj) {
        // Only the WeChat token and user-info calls use this helper, and the two extra strings are
        // forwarded unchanged to CommonRequest.createGetRequest together with the params.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, params,strskv,strskv2), new DisposeDataHandle(disposeDataListener, responseObj));
    }

    /**
     * 根据参数发送GET请求
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param responseObj         响应对象的类类型
     */
    private static void getRequestString(String url, String strskv, DisposeDataListener disposeDataListener,
                                         Class<?> responseObj) {
        // Builds the GET request from the URL and one extra string only, with no RequestParams
        // involved.
        CommonOkHttpClient.get(CommonRequest.createGetRequestString(url, strskv), new DisposeDataHandle(disposeDataListener, responseObj));
    }

    /**
     * 根据参数发送POST请求
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param params              请求参数
     * @param responseObj         响应对象的类类型
     */
    private static void postRequest(String url, RequestParams params, DisposeDataListener disposeDataListener,
                                    Class<?> responseObj) {
        // Plain POST without the channel argument; the config, device-list and logout calls use
        // it.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params), new DisposeDataHandle(disposeDataListener, responseObj));
    }

    /**
     * 根据参数发送POST请求
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param params              请求参数
     * @param responseObj         响应对象的类类型
     */
    private static void postRequestandhead(String url, RequestParams params, String source, DisposeDataListener disposeDataListener,
                                           Class<?> responseObj) {
        // The source string goes to createPostRequestandHead alongside the params, and every
        // caller in this class supplies the channel from SPUtils there.
        CommonOkHttpClient.post(CommonRequest.createPostRequestandHead(url, params, source), new DisposeDataHandle(disposeDataListener, responseObj));
    }

    /**
     * 根据参数发送GET请求，附带三个字符串参数
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param responseObj         响应对象的类类型
     */
    private static void getRequestString(String url, String packages, String channel, String strskv, DisposeDataListener disposeDataListener,
                                         Class<?> responseObj) {
        // Three-string overload with no RequestParams, so for requestGetAutoLoginRecommendData all
        // of its data travels in these strings.
        CommonOkHttpClient.get(CommonRequest.createGetRequestString(url, packages, channel, strskv), new DisposeDataHandle(disposeDataListener, responseObj));
    }


    /**
     * 发送POST请求 传递 包名 channel
     *
     * @param disposeDataListener 响应回调函数
     * @param url                 请求的url地址
     * @param params              请求参数
     * @param packages            包名
     * @param channel             渠道信息
     * @param responseObj         响应对象的类类型
     */
    private static void postRequestandheadPinTuan(String url, RequestParams params, String packages, String channel, DisposeDataListener disposeDataListener,
                                                  Class<?> responseObj) {
        // Like postRequestandhead, but the package name and channel go to
        // createPostRequestandHeadPinTuan as two separate strings.
        CommonOkHttpClient.post(CommonRequest.createPostRequestandHeadPinTuan(url, params, packages, channel), new DisposeDataHandle(disposeDataListener, responseObj));
    }


    //**********************************账号模块接口**********************************


    /**
     * 用户账号登录
     */
    public static void requestLoginData(DisposeDataListener listener, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("mobile", username);
        params.put("password", password);
        params.put("sign", "");
        // The path is appended straight onto APP_DOMAIN, as in every call here, so APP_DOMAIN must
        // end with a slash for a URL such as APP_DOMAIN + "passport/login" to form.
        postRequestandhead(Api.APP_DOMAIN + "passport/login", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 手机验证码获取
     */
    public static void requestSmsCodeData(DisposeDataListener listener, String username, String businessCode) {
        RequestParams params = new RequestParams();
        params.put("mobile", username);
        // businessCode comes from the caller here, unlike the fixed values that the recovery and
        // binding calls send.
        params.put("businessCode", businessCode);
        postRequestandhead(Api.APP_DOMAIN + "sms/sendVCodeToMobile", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 注册
     */
    public static void requestRegisterData(DisposeDataListener listener, String username, String smscode, String password) {
        RequestParams params = new RequestParams();
        // type "1" is also what the phone-binding call sends, while the social skip call sends
        // "2".
        params.put("type", "1");
        params.put("mobile", username);
        params.put("code", smscode);
        params.put("pwd", password);
        params.put("sign", "");
        postRequestandhead(Api.APP_DOMAIN + "passport/reg", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 用户找回密码
     */
    public static void requestFindPwdData(DisposeDataListener listener, String username, String code, String password) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("mobile", username);
        params.put("password", password);
        // The same password fills both password and re_password, so the confirmation field always
        // matches the first one on the request side.
        params.put("re_password", password);
        // businessCode is fixed at "1" here. requestSmsCodeData takes it from the caller, and
        // requestWXloginBindTelData sends "android".
        params.put("businessCode", "1");
        postRequestandhead(Api.APP_DOMAIN + "passport/findPwd", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }


    /**
     * QQ用户账号登录
     */
    public static void requestQQloginData(DisposeDataListener listener, String openid, String token) {
        RequestParams params = new RequestParams();
        params.put("openid", openid);
        params.put("access_token", token);
        postRequestandhead(Api.APP_DOMAIN + "login/qq", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 微信获取accestoken
     */
    public static void getRequestWXToken(DisposeDataListener listener, String appid, String secret, String code) {
        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("secret", secret);
        params.put("code", code);
        // grant_type is fixed to authorization_code, so code must be the one-time code from the
        // WeChat authorization step. The request goes to Api.GET_WXTOKEN rather than the app's own
        // domain.
        params.put("grant_type", "authorization_code");
        getRequest(Api.GET_WXTOKEN, params, "", "", listener, null);
    }

    /**
     * 微信获取userInfo
     */
    public static void getRequestWXUserInfo(DisposeDataListener listener, String accesstoken, String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", accesstoken);
        params.put("openid", openid);
        getRequest(Api.GET_WXUSERINFO, params, "", "", listener, null);
    }

    /**
     * 微信用户账号登录
     */
    public static void requestWXloginData(DisposeDataListener listener, String openId) {
        RequestParams params = new RequestParams();
        // The key is openId with a capital I, as in the skip and binding calls, whereas the QQ
        // call uses openid.
        params.put("openId", openId);
        postRequestandhead(Api.APP_DOMAIN + "weixin/login", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }


    /**
     * 微信或QQ用户账号登录跳转
     */
    public static void requestWXloginSkipData(DisposeDataListener listener,
                                              String unionid, String openId, String access_token, String nick_name, String logo) {
        RequestParams params = new RequestParams();
        params.put("unionid", unionid);
        params.put("openId", openId);
        params.put("access_token", access_token);
        params.put("nick_name", nick_name);
        params.put("logo", logo);
        // type "2" separates this call from registration and binding, which both send "1".
        params.put("type", "2");
        postRequestandhead(Api.APP_DOMAIN + "weixin/skip", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 微信和QQ完善手机号
     */
    public static void requestWXloginBindTelData(DisposeDataListener listener, String way,
                                                 String unionid, String openId, String access_token, String nick_name, String logo,
                                                 String mobile, String code, String password
    ) {
        RequestParams params = new RequestParams();
        params.put("way", way);
        // "weixin".equals also copes with a null way. unionid is then left out instead of
        // throwing, and for any way other than exactly "weixin" the unionid argument is ignored.
        if ("weixin".equals(way)) {
            params.put("unionid", unionid);
        }
        params.put("openId", openId);
        params.put("access_token", access_token);
        params.put("nick_name", nick_name);
        params.put("logo", logo);
        params.put("type", "1");//注册
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("businessCode", "android");
        postRequestandhead(Api.APP_DOMAIN + "user/registerOrBindOldAccount", params, SPUtils.getChannel(WEApplication.getContext()), listener, null);
    }

    /**
     * 获取系统配置
     */
    public static void requestSystemConfigData(DisposeDataListener listener) {
        // Passes null instead of a RequestParams object.
        postRequest(Api.APP_DOMAIN + "system/config", null, listener, null);
    }

    /**
     * 获取登录设备信息
     */
    public static void requestCommonEquipmentMsg(DisposeDataListener listener, String token, String userId) {
        RequestParams params = new RequestParams();
        // Same two keys as requestLogoutData, sent through the plain POST helper without the
        // channel argument.
        params.put("token", token);
        params.put("userId", userId);
        postRequest(Api.APP_DOMAIN + "user/usedDevices", params, listener, null);
    }


    /**
     * 推出登录退出
     */
    public static void requestLogoutData(DisposeDataListener listener, String token, String userId) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", userId);
        postRequest(Api.APP_DOMAIN + "passport/logout", params, listener, null);
    }

    /**
     * 启动app自动登录推荐
     */
    public static void requestGetAutoLoginRecommendData(DisposeDataListener listener, String ip, String channel, String bundleId) {
        // The arguments map by position onto the helper's packages, channel and strskv slots: ip
        // becomes packages and bundleId becomes strskv, so reordering either list changes what is
        // sent.
        getRequestString(Api.APP_DOMAIN + "login/device", ip, channel, bundleId, listener, null);
    }

}
