package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Http.Req;
import stubserver.Store.Session;
import stubserver.Store.User;

/**
 * Accounts on Api.APP_DOMAIN: utils.RequestCenter's calls (passport, sms, weixin, qq, devices, log-out, partner
 * log-in) and requestNet.ApiService's (account deletion, cards, feedback, VIP query), plus the user/* calls of the
 * notebook's MainService.
 */
final class AccountApi {
    static final String LOGGED_OUT = "登录已失效，请重新登录";

    /** The answer to a call without a valid session: 503 (the app logs out) for a stale token, 400 for none. */
    static Object noUser(Req r) {
        return r.hasToken() ? Json.fail(503, LOGGED_OUT) : Json.fail(400, "请先登录");
    }
    /** Whether the log-in answer carries the ad (_adDic); tests may switch it off. */
    boolean adOn = true;

    private final Store store;
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    AccountApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.route("/passport/login", this::login);
        http.route("/sms/sendVCodeToMobile", this::sendCode);
        http.route("/passport/reg", this::reg);
        http.route("/passport/findPwd", this::findPwd);
        http.route("/passport/logout", this::logout);
        http.route("/login/qq", this::qqLogin);
        http.route("/weixin/login", this::wxLogin);
        http.route("/weixin/skip", this::wxSkip);
        http.route("/user/registerOrBindOldAccount", this::bind);
        http.route("/login/device", this::partnerLogin);
        http.route("/system/config", r -> Json.ok(Json.obj("smsCodeLength", 6, "smsCodeMinutes", 10,
                "passwordMin", 6, "passwordMax", 20)));
        http.route("/user/usedDevices", this::devices);
        http.route("/user/destroyUser", this::destroy);
        http.route("/user/cardManagerList", this::cards);
        http.route("/advice/index", this::advice);
        http.route("/user/getUserInfoToExtralProductModel", this::isVip);
        http.route("/user/baseDetail", this::baseDetail);
        http.route("/user/checkLoginStatus", r -> {
            User u = sessionUser(r);
            return u == null ? noUser(r) : Json.ok(Json.obj("isLogin", true, "user_id", u.id));
        });
        http.route("/user/updateUser", this::updateGrade);
        http.route("/user/updateUser_pro", this::updateUser);
    }

    /** The log-in answer's data: ids, the session's tokens and the user info that the app saves. */
    static Map<String, Object> loginData(User u, Session s) {
        return Json.obj("code", "200", "user_id", u.id, "auth_token", s.authToken, "auth_code", s.authCode,
                "auth_sdktoken", s.sdkToken, "cuoti_sdk_token", s.sdkToken, "cookieStudent", s.cookie,
                "userinfo", Json.obj("mobile", u.mobile == null ? "" : u.mobile, "cookieStudent", s.cookie,
                        "user_type", u.userType, "grade_id", String.valueOf(u.grade), "gradename", Store.gradeName(u.grade),
                        "nick_name", u.nick, "real_name", "", "logo", u.logo));
    }

    private Object login(Req r) {
        String mobile = r.param("mobile", "");
        User u = store.byMobile(mobile);
        if (u == null) {
            return Json.fail(400, "该手机号未注册");
        }
        if (!store.checkPassword(u, r.param("password", ""))) {
            return Json.fail(400, "手机号或密码错误");
        }
        Map<String, Object> answer = Json.ok(loginData(u, store.login(u, Store.device(r))));
        answer.put("msg", "登录成功");
        if (adOn) {
            answer.put("_adDic", Json.list(Json.obj("id", "ad-1", "name", "错题本会员限时优惠",
                    "img", "https://app.example/static/ad-1.png", "link", "https://app.example/activity/vip",
                    "needLogin", 1, "forceView", 0)));
        }
        return answer;
    }

    /**
     * One answer for the three callers of sms/sendVCodeToMobile: RequestCenter reads status and data.result,
     * requestNet's io_MainV2 reads the bare result, its io_Main reads data. Account deletion (businessCode
     * op_app_repeal) first asks for an image code (result.vimageBase64).
     */
    private Object sendCode(Req r) throws IOException {
        String mobile = r.param("mobile", "");
        if (!Store.isMobile(mobile)) {
            return smsAnswer(false, "请输入正确的手机号码", null);
        }
        if ("op_app_repeal".equals(r.param("businessCode"))) {
            String typed = r.param("vimageCode", "");
            String expected = store.imageCodes.remove(mobile);
            if (expected == null || !expected.equals(typed)) {
                String code = String.format("%04d", store.nextInt(10000));
                store.imageCodes.put(mobile, code);
                System.out.println("Image code for " + mobile + ": " + code);
                return smsAnswer(false, typed.isEmpty() ? "请输入图形验证码" : "图形验证码错误", captcha(code));
            }
        }
        store.sendSms(mobile);
        return smsAnswer(true, "验证码已发送", null);
    }

    private Map<String, Object> smsAnswer(boolean success, String message, String image) {
        Map<String, Object> result = Json.obj("success", success, "message", message, "nextLimitSecond", success ? 60 : 0,
                "vimageBase64", image, "code", success ? 200 : 400, "msg", message);
        Map<String, Object> answer = success ? Json.ok(Json.obj("vCodeFollowID", store.hex(8), "result", result))
                : Json.fail(400, message);
        if (!success) {
            answer.put("data", Json.obj("result", result));
        }
        answer.put("result", result);
        return answer;
    }

    private Object reg(Req r) {
        String mobile = r.param("mobile", "");
        String pwd = r.param("pwd", "");
        if (!Store.isMobile(mobile)) {
            return Json.fail(400, "请输入正确的手机号码");
        }
        if (store.byMobile(mobile) != null) {
            return Json.fail(400, "该手机号已注册");
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return Json.fail(400, "密码长度6-20位字符");
        }
        if (!store.useSms(mobile, r.param("code", ""))) {
            return Json.fail(400, "验证码错误或已过期");
        }
        User u = newPhoneUser(mobile, pwd);
        return Json.ok(loginData(u, store.login(u, Store.device(r))));
    }

    private User newPhoneUser(String mobile, String password) {
        User u = store.newUser();
        u.mobile = mobile;
        u.nick = "用户" + mobile.substring(7);
        store.setPassword(u, password);
        return u;
    }

    private Object findPwd(Req r) {
        String mobile = r.param("mobile", "");
        String password = r.param("password", "");
        User u = store.byMobile(mobile);
        if (u == null) {
            return Json.fail(400, "该手机号未注册");
        }
        if (password.length() < 6 || password.length() > 20) {
            return Json.fail(400, "密码长度6-20位字符");
        }
        if (!password.equals(r.param("re_password", password))) {
            return Json.fail(400, "两次输入的密码不一致");
        }
        if (!store.useSms(mobile, r.param("code", ""))) {
            return Json.fail(400, "验证码错误或已过期");
        }
        store.setPassword(u, password);
        store.logoutAll(u);
        return Json.ok(Json.obj("code", "200", "msg", "修改成功", "user_id", u.id));
    }

    private Object logout(Req r) {
        Session s = store.session(r.param("token"));
        if (s == null) {
            return noUser(r);
        }
        store.logout(s);
        return Json.ok(Json.obj("user_id", s.user.id));
    }

    /** QQ and WeChat log-in: data.code "200" logs a bound user in, "400" asks the app to bind a phone. */
    private Object qqLogin(Req r) {
        String openid = r.param("openid", "");
        if (openid.isEmpty() || r.param("access_token", "").isEmpty()) {
            return Json.fail(400, "QQ授权信息不完整");
        }
        return thirdPartyLogin(store.byQq(openid), r);
    }

    private Object wxLogin(Req r) {
        String unionid = r.param("openId", "");
        return unionid.isEmpty() ? Json.fail(400, "微信授权信息不完整") : thirdPartyLogin(store.byWx(unionid), r);
    }

    private Object thirdPartyLogin(User u, Req r) {
        if (u == null) {
            return Json.ok(Json.obj("code", "400", "msg", "请绑定手机号"));
        }
        return Json.ok(loginData(u, store.login(u, Store.device(r))));
    }

    /** Skipping the phone: a WeChat account of its own. */
    private Object wxSkip(Req r) {
        String unionid = r.param("unionid", "");
        if (unionid.isEmpty()) {
            return Json.fail(400, "微信授权信息不完整");
        }
        User u = store.byWx(unionid);
        if (u == null) {
            u = store.newUser();
            u.wxUnionid = unionid;
            u.nick = r.param("nick_name", "微信用户");
            u.logo = r.param("logo", u.logo);
        }
        return Json.ok(loginData(u, store.login(u, Store.device(r))));
    }

    /** Binds a WeChat (way weixin: unionid) or QQ (openId) account to a phone, registering the phone when new. */
    private Object bind(Req r) {
        String way = r.param("way", "");
        String mobile = r.param("mobile", "");
        String password = r.param("password", "");
        String id = "weixin".equals(way) ? r.param("unionid", "") : r.param("openId", "");
        if (id.isEmpty() || r.param("access_token", "").isEmpty()) {
            return Json.fail(400, "第三方授权信息不完整");
        }
        if (!Store.isMobile(mobile)) {
            return Json.fail(400, "请输入正确的手机号码");
        }
        User u = store.byMobile(mobile);
        if (u == null && (password.length() < 6 || password.length() > 20)) {
            return Json.fail(400, "密码长度6-20位字符");
        }
        User owner = "weixin".equals(way) ? store.byWx(id) : store.byQq(id);
        if (owner != null && owner != u) {
            return Json.fail(400, "weixin".equals(way) ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
        }
        if (!store.useSms(mobile, r.param("code", ""))) {
            return Json.fail(400, "验证码错误或已过期");
        }
        if (u == null) {
            u = newPhoneUser(mobile, password);
            u.nick = r.param("nick_name", u.nick);
            u.logo = r.param("logo", u.logo);
        }
        if ("weixin".equals(way)) {
            u.wxUnionid = id;
        } else {
            u.qqOpenid = id;
        }
        return Json.ok(loginData(u, store.login(u, Store.device(r))));
    }

    /** gankaokouyu://loginFromPartner: the partner hands over auth_token, auth_code and member_no (user id or phone). */
    private Object partnerLogin(Req r) {
        Req q = r;
        String packed = r.header("packages");
        if (r.param("auth_token") == null && packed != null) {
            q = new Req("GET", r.host, r.path, packed.startsWith("?") ? packed.substring(1) : packed, r.headers, new byte[0]);
        }
        Session s = store.session(q.param("auth_token"));
        String member = q.param("member_no", "");
        if (s == null || !s.authToken.equals(q.param("auth_token")) || !s.authCode.equals(q.param("auth_code"))) {
            return Json.fail(400, "登录信息已失效");
        }
        if (!member.equals(String.valueOf(s.user.id)) && !member.equals(s.user.mobile)) {
            return Json.fail(400, "用户信息不匹配");
        }
        Session fresh = store.login(s.user, Store.device(r));
        return Json.ok(Json.obj("auth_token", fresh.authToken, "auth_code", fresh.authCode, "user_id", String.valueOf(s.user.id)));
    }

    private Object devices(Req r) {
        User u = sessionUser(r);
        return u == null ? noUser(r) : Json.ok(Json.obj("devices", Store.values(u.devices)));
    }

    private Object destroy(Req r) {
        User u = r.user();
        if (u == null) {
            return noUser(r);
        }
        if (u.mobile == null || !u.mobile.equals(r.param("mobile"))) {
            return Json.fail(400, "手机号与当前账号不一致");
        }
        if (!store.useSms(u.mobile, r.param("code", ""))) {
            return Json.fail(400, "验证码错误或已过期");
        }
        store.delete(u);
        return Json.ok(Json.obj("user_id", u.id));
    }

    /** The user's purchased cards: only a VIP (set by tests) has one; nothing is sold here. */
    private Object cards(Req r) {
        User u = r.user();
        if (u == null) {
            return noUser(r);
        }
        List<Object> course = new ArrayList<>();
        List<Object> vipCards = new ArrayList<>();
        if (u.vip) {
            String until = u.vipUntil;
            course.add(Json.obj("id", "vip-" + u.id, "cardId", "vip-" + u.id, "name", "错题本会员", "type", "vip",
                    "title_pic", "https://app.example/static/vip-card.png", "expiration_time", until,
                    "isExpired", false, "isGiveaway", false));
            vipCards.add(Json.obj("amount", "1", "manual", "错题本会员", "number", "vip-" + u.id));
        }
        return Json.ok(Json.obj("courseCard", course, "vipCard", vipCards));
    }

    private Object advice(Req r) {
        User u = sessionUser(r);
        String content = r.param("content", "").trim();
        if (u == null) {
            return noUser(r);
        }
        if (content.isEmpty() || content.length() > 500) {
            return Json.fail(400, "反馈内容为1-500个字符");
        }
        feedback.add(Json.obj("id", feedback.size() + 1, "userId", u.id, "content", content, "images", r.params("images[]")));
        System.out.println("Feedback from user " + u.id + ": " + content);
        return Json.ok(Json.obj("id", feedback.size()));
    }

    List<Map<String, Object>> feedback() {
        return feedback;
    }

    /**
     * The VIP query (productCode): status 200 with the membership's end date (a string) for a VIP, status 400 for
     * everybody else. Nothing is sold here, so only a test makes a VIP.
     */
    private Object isVip(Req r) {
        User u = r.user();
        if (u == null) {
            return noUser(r);
        }
        return u.vip ? Json.ok(u.vipUntil) : Json.fail(400, "未开通会员");
    }

    private Object baseDetail(Req r) {
        User u = sessionUser(r);
        if (u == null) {
            return noUser(r);
        }
        return Json.ok(Json.obj("user", Json.obj("id", u.id, "mobile", u.mobile, "nick_name", u.nick, "logo", u.logo,
                "user_type", u.userType, "vip", u.vip ? 1 : 0,
                "student", Json.obj("grade_id", String.valueOf(u.grade), "grade_name", Store.gradeName(u.grade)))));
    }

    /** user/updateUser (GET token, userId, grade) keeps the user's grade. */
    private Object updateGrade(Req r) {
        User u = sessionUser(r);
        if (u == null) {
            return noUser(r);
        }
        return setGrade(u, r.param("grade", r.param("gradeId", "")));
    }

    static Object setGrade(User u, String grade) {
        int g;
        try {
            g = Integer.parseInt(grade);
        } catch (NumberFormatException e) {
            g = 0;
        }
        if (Store.gradeName(g).isEmpty()) {
            return Json.fail(400, "年级不存在");
        }
        u.grade = g;
        return Json.ok(Json.obj("user_id", u.id, "grade_id", g, "grade_name", Store.gradeName(g)));
    }

    /** user/updateUser_pro: nick_name, logo, grade_id among the form's fields. */
    private Object updateUser(Req r) {
        User u = sessionUser(r);
        if (u == null) {
            return noUser(r);
        }
        if (r.param("grade_id") != null) {
            Object answer = setGrade(u, r.param("grade_id"));
            if (!Integer.valueOf(200).equals(((Map<?, ?>) answer).get("status"))) {
                return answer;
            }
        }
        u.nick = r.param("nick_name", u.nick);
        u.logo = r.param("logo", u.logo);
        return Json.ok(Json.obj());
    }

    /** The session's user when the call's token is valid and its userId (if any) names that user. */
    static User sessionUser(Req r) {
        User u = r.user();
        String userId = r.param("userId", "");
        return u != null && (userId.isEmpty() || userId.equals(String.valueOf(u.id))) ? u : null;
    }

    /** A 120x40 PNG of the digits, drawn as seven-segment figures (no fonts needed), base64. */
    static String captcha(String digits) throws IOException {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < digits.length(); i++) {
            int s = segments[digits.charAt(i) - '0'];
            int x = 12 + i * 27;
            int[][] rects = {{x + 3, 5, 12, 3}, {x + 15, 7, 3, 12}, {x + 15, 21, 3, 12}, {x + 3, 32, 12, 3},
                    {x, 21, 3, 12}, {x, 7, 3, 12}, {x + 3, 18, 12, 3}};
            for (int k = 0; k < 7; k++) {
                if ((s & (1 << k)) != 0) {
                    g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
