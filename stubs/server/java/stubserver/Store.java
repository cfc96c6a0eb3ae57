package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Users, their sessions (tokens), SMS and image codes, devices seen at log-in. In memory; callers hold its lock. */
final class Store {
    static final String[] GRADES = {"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一", "初二", "初三", "高一", "高二", "高三"};
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    static final class User {
        final int id;
        String mobile;
        String passwordHash;
        String nick;
        String logo;
        String userType = "1";
        int grade = 7;
        String wxUnionid;
        String qqOpenid;
        /** partner id + "/" + mark id for users that came through login/sdk. */
        String partnerMark;
        boolean vip;
        /** The end of the membership, "yyyy-MM-dd HH:mm:ss", while vip. */
        String vipUntil;
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

        User(int id) {
            this.id = id;
        }
    }

    static final class Session {
        final User user;
        final String authToken;
        final String authCode;
        final String sdkToken;
        final String cookie;

        Session(User user, String authToken, String authCode, String sdkToken, String cookie) {
            this.user = user;
            this.authToken = authToken;
            this.authCode = authCode;
            this.sdkToken = sdkToken;
            this.cookie = cookie;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    final Map<String, String> imageCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;

    User newUser() {
        User user = new User(nextId++);
        user.logo = "https://app.example/static/avatar-" + user.id + ".png";
        users.put(user.id, user);
        return user;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User byWx(String unionid) {
        for (User u : users.values()) {
            if (unionid != null && unionid.equals(u.wxUnionid)) {
                return u;
            }
        }
        return null;
    }

    User byQq(String openid) {
        for (User u : users.values()) {
            if (openid != null && openid.equals(u.qqOpenid)) {
                return u;
            }
        }
        return null;
    }

    User byPartner(String partnerMark) {
        for (User u : users.values()) {
            if (partnerMark.equals(u.partnerMark)) {
                return u;
            }
        }
        return null;
    }

    void delete(User user) {
        users.remove(user.id);
        sessions.values().removeIf(s -> s.user == user);
    }

    // ---- passwords ----

    void setPassword(User user, String password) {
        user.passwordHash = sha256(user.id + ":" + password);
    }

    boolean checkPassword(User user, String password) {
        return user.passwordHash != null && user.passwordHash.equals(sha256(user.id + ":" + password));
    }

    // ---- sessions: every token of a log-in names it ----

    /** A new session for a log-in; the device that logged in is recorded. Tokens start with the user id and a dot. */
    Session login(User user, Map<String, Object> device) {
        Session s = new Session(user, user.id + "." + hex(16), hex(12), user.id + "." + hex(16), user.id + "%" + hex(12));
        sessions.put(s.authToken, s);
        sessions.put(s.authCode, s);
        sessions.put(s.sdkToken, s);
        sessions.put(s.cookie, s);
        device.put("last_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.devices.put((String) device.get("dev_id"), device);
        return s;
    }

    Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    User userByToken(String token) {
        Session s = session(token);
        return s == null ? null : s.user;
    }

    void logout(Session s) {
        sessions.values().removeIf(x -> x == s);
    }

    void logoutAll(User user) {
        sessions.values().removeIf(s -> s.user == user);
    }

    // ---- SMS codes: made per phone, printed to the log, used once ----

    String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        smsTimes.put(mobile, System.currentTimeMillis());
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True when the code is the last one sent to this phone and not older than 10 minutes; it is then used up. */
    boolean useSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code) || System.currentTimeMillis() - smsTimes.get(mobile) > CODE_LIFETIME_MS) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---- helpers ----

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    static String gradeName(int grade) {
        return grade > 0 && grade < GRADES.length ? GRADES[grade] : "";
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    int nextInt(int bound) {
        return random.nextInt(bound);
    }

    static String sha256(String text) {
        return digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) {
        return digest("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device of a request, from the headers a client may send, else its User-Agent and channel. */
    static Map<String, Object> device(Http.Req req) {
        String agent = first(req.header("User-Agent"), "unknown");
        String name = first(req.header("dev-name"), first(req.header("device-name"), agent));
        String model = first(req.header("phone-model"), first(req.header("model"), ""));
        String version = first(req.header("system-version"), first(req.header("os-version"), ""));
        String id = first(req.header("dev-id"), first(req.header("device-id"),
                md5(agent + "|" + model + "|" + first(req.header("source"), first(req.header("channel"), ""))).substring(0, 16)));
        return Json.obj("dev_id", id, "dev_name", name, "phone_model", model, "system_version", version);
    }

    static String first(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    static List<Object> values(Map<String, Map<String, Object>> map) {
        return new ArrayList<>(map.values());
    }
}
