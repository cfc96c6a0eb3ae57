package stubserver;

import java.util.HashMap;
import java.util.Map;

import stubserver.Http.Req;

/**
 * A plain stand-in of WeChat's sign-in service (api.weixin.qq.com/sns/...): it trades the code that
 * WXEntryActivity received for an access token of the app (appid and secret checked), and answers the
 * profile. Each code names one WeChat user: openid and unionid are derived from the code.
 */
final class WeixinApi {
    static String appId = System.getProperty("stub.wx.appid", "wx0000000000000000");
    static String appSecret = System.getProperty("stub.wx.secret", "0000000000000000");

    private final Store store;
    private final Map<String, String> tokens = new HashMap<>();

    WeixinApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.route("/sns/oauth2/access_token", this::accessToken);
        http.route("/sns/userinfo", this::userInfo);
    }

    private Object accessToken(Req r) {
        if (!appId.equals(r.param("appid")) || !appSecret.equals(r.param("secret"))) {
            return Json.obj("errcode", 40125, "errmsg", "invalid appsecret");
        }
        String code = r.param("code", "");
        // Any nonempty code is accepted and may be traded again and again for the same openid,
        // unlike WeChat, where each code works only once.
        if (code.isEmpty() || !"authorization_code".equals(r.param("grant_type"))) {
            return Json.obj("errcode", 40029, "errmsg", "invalid code");
        }
        String openid = openid(code);
        String token = store.hex(20);
        // Tokens stay valid for the life of the process, whatever expires_in says, unlike WeChat,
        // where they lapse.
        tokens.put(token, openid);
        return Json.obj("access_token", token, "expires_in", 7200, "refresh_token", store.hex(20),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid(openid));
    }

    private Object userInfo(Req r) {
        String openid = tokens.get(r.param("access_token", ""));
        if (openid == null || !openid.equals(r.param("openid"))) {
            return Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        return Json.obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 0,
                "province", "", "city", "", "country", "CN",
                "headimgurl", "https://app.example/static/wx-" + openid.substring(1, 9) + ".png",
                "privilege", Json.list(), "unionid", unionid(openid));
    }

    static String openid(String code) {
        return "o" + Store.sha256(appId + "/" + code).substring(0, 27);
    }

    static String unionid(String openid) {
        return "u" + Store.sha256("union/" + openid).substring(0, 27);
    }
}
