package com.nordeza.gkwrong.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helper of the web-page tests: a logged-in pupil, opened screens, and what the app tells a page. */
public final class Pages {
    /** Every script the app ran in a page, in order (ShadowWebView keeps only the last). */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());
    private static final List<Activity> opened = new ArrayList<>();
    private static int count;

    private Pages() {
    }

    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        /** Whether the last screen let its web contents be debugged. */
        public static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /** Before a test: the stand-in runs; FileProvider forgets the storage roots it kept from an earlier test. */
    public static void start() throws Exception {
        StubServer.start();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers a phone user with the requests RegisterActivity makes; returns the phone. */
    public static String register(String password) throws Exception {
        StubServer.start();
        String mobile = String.format("1370%03d%04d", ++count, (int) (System.nanoTime() / 1000 % 10000));
        post("sms/sendVCodeToMobile", "mobile", mobile);
        post("passport/reg", "mobile", mobile, "pwd", password, "code", StubServer.smsCode(mobile));
        return mobile;
    }

    /** LoginActivity with phone and password typed and the privacy box ticked. */
    public static LoginActivity loginScreen(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.checkbox).performClick();
        return login;
    }

    /** A new pupil logged in through LoginActivity. */
    public static void logIn() throws Exception {
        loginScreen(register("abc123"), "abc123").findViewById(R.id.login_commit_tv).performClick();
        Screens.waitFor(() -> sp().contains("cuoti_sdk_token"), 8000);
        assertNotNull("not logged in: " + toast(), sp().getString("cuoti_sdk_token"));
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** MainActivity as the notebook and the tiles open it, with the page's address. */
    public static MainActivity main(String url) {
        return open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("url", url));
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** The object the activity registered for the page's "JsBridgeApp" calls. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(Activity activity) {
        return (T) shadowOf(webView(activity)).getJavascriptInterface("JsBridgeApp");
    }

    /** What the WebView does with the first address: asks the stand-in and keeps the cookie; returns where it leads. */
    public static String load(WebView view) throws Exception {
        ShadowWebView web = shadowOf(view);
        Request.Builder request = new Request.Builder().url(web.getLastLoadedUrl());
        web.getLastAdditionalHttpHeaders().forEach(request::header);
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build().newCall(request.build()).execute()) {
            for (String cookie : r.headers("Set-Cookie")) {
                CookieManager.getInstance().setCookie(view.getUrl(), cookie);
            }
            return r.header("Location");
        }
    }

    /** A page's navigation as the WebView hands it to shouldOverrideUrlLoading. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** The first script run in a page that contains this text, waiting for it. */
    public static String script(String part) {
        String[] found = new String[1];
        Screens.waitFor(() -> {
            synchronized (scripts) {
                scripts.stream().filter(s -> s.contains(part)).findFirst().ifPresent(s -> found[0] = s);
            }
            return found[0] != null;
        }, 15000);
        assertNotNull("no script with " + part + " in " + scripts + "; toast: " + toast(), found[0]);
        return found[0];
    }

    /** Waits for the next started activity of this class (others started meanwhile are passed over). */
    public static Intent started(Class<?> cls) {
        return started(cls.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    public static Intent started(String what, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        Screens.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        }, 8000);
        assertNotNull(what + " not started; toast: " + toast(), found[0]);
        return found[0];
    }

    /** WeChat answering a payment: the intent its channel sends to WXPayEntryActivity. */
    public static void weChatPays(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "prepay-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app(), args);
        open(WXPayEntryActivity.class, started(WXPayEntryActivity.class).putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static byte[] get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.isSuccessful() ? r.body().bytes() : null;
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** After a test: its screens stop hearing events, sticky events and scripts are dropped. */
    public static void close() {
        for (Activity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        opened.clear();
        EventBus.getDefault().removeAllStickyEvents();
        scripts.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SPUtils sp() {
        return SPUtils.getInstance(app());
    }

    private static void post(String path, String... kv) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url("https://apiv3.example/" + path).post(body.build()).build()).execute().close();
    }
}
