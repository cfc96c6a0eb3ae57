package com.nordeza.gkwrong.utils;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Map;

/**
 * The server addresses. APP_DOMAIN, APP_HOME and WEBURLNEW are switched by MyApp.init
 * (through CuotiApi) between the live and the test servers.
 */
public class Api {
    public static String APP_DOMAIN = "https://apiv3.example/";
    public static String APP_HOME = "https://kouyu.example";
    public static String WEBURLNEW = "https://account.example/loginfromapptoken";
    public static String APP_KOUYU = "https://kouyu.example/";
    public static String SMSCODE = APP_DOMAIN + "sms/sendVCodeToMobile";
    public static String REGISUSERPAGE = "https://app.example/agreement";
    public static String GET_WXTOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static String GET_WXUSERINFO = "https://api.weixin.qq.com/sns/userinfo";
    public static String URL_MORE_BOOK = "https://app.example/book/list";
    public static String URL_BOOK = "https://app.example/book/detail";
    public static String URL_COURSE = "https://app.example/course/";
    public static String URL_MOCK = "https://app.example/mock";
    public static String URL_MY = "https://app.example/my";
    public static String URL_HOMEWORK_STUDENT = "https://app.example/work/worklist";
    public static String URL_HOMEWORK_TEACHER = "https://app.example/work/teacher";

    /** Whether url is an https page of the app's own servers (those above, the log-in and the notebook's pages, or their subdomains): only those get the log-in headers and token. */
    public static boolean isAppUrl(String url) {
        String host = url == null || !url.startsWith("https://") ? null : Uri.parse(url).getHost();
        if (host == null) return false;
        for (String own : new String[]{APP_DOMAIN, APP_HOME, WEBURLNEW, APP_KOUYU, URL_MY, "https://edu-app.example", "https://studyhub.example", "https://vip.example"}) {
            String ownHost = Uri.parse(own).getHost();
            if (host.equals(ownHost) || host.endsWith("." + ownHost)) return true;
        }
        return false;
    }

    /** Loads url in view: only the app's own pages get the log-in headers and bridge's "JsBridgeApp" calls. */
    public static void loadPage(WebView view, String url, Map<String, String> headers, Object bridge) {
        if (isAppUrl(url)) {
            view.addJavascriptInterface(bridge, "JsBridgeApp");
            view.loadUrl(url, headers);
        } else {
            view.removeJavascriptInterface("JsBridgeApp");
            view.loadUrl(url);
        }
    }
}
