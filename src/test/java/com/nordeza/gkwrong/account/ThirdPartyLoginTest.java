/*
 * Tests WeChat and QQ log-in on LoginActivity against StubServer, each ending in a phone bound to
 * the account. A WeChat answer is delivered by pausing Login, building WXEntryActivity with an
 * intent in the SDK's message form, then bringing Login back. A QQ answer comes from tapping
 * QQSignInActivity and handing its result to Login through receiveResult. An unknown account leads
 * to BindTelActivity, which bindPhone fills in; signing in again with the same identity opens the
 * notebook home straight away.
 */
package com.nordeza.gkwrong.account;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.nordeza.gkwrong.BindTelActivity;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.qqconnect.QQSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.nordeza.gkwrong.account.Accounts.PASSWORD;
import static com.nordeza.gkwrong.account.Accounts.app;
import static com.nordeza.gkwrong.account.Accounts.open;
import static com.nordeza.gkwrong.account.Accounts.sp;
import static com.nordeza.gkwrong.account.Accounts.started;
import static com.nordeza.gkwrong.account.Accounts.tap;
import static com.nordeza.gkwrong.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: WeChat (A5) and QQ (A6) log-in, binding a phone to the account (A7). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Before
    public void server() {
        // Each test needs its own running server before any screen is built.
        StubServer.start();
        StubServer.setAd(false);
    }

    /**
     * WeChat: cancel, a code the sign-in service refuses, then a code that weixin/login doesn't know asks for a phone;
     * once bound it logs in at once.
     */
    @Test
    public void weChatLogInBindsAPhoneThenLogsInDirectly() {
        // A code built from a fresh number is new to weixin/login, so the first successful answer
        // must ask for a phone.
        String code = "wx-" + Accounts.newMobile();
        ActivityController<LoginActivity> login = loginScreen();
        tap(login.get().findViewById(R.id.wechat_iv));
        weChatAnswers(login, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        Accounts.toastShows("登录取消!");
        // The token request is called directly with an empty code so the sign-in service refuses
        // it. The loading dialog shown first must then be dismissed.
        login.get().showLoginLoading("正在登录，请稍等...");
        login.get().getWXToken(WEApplication._WX_APP_ID, WEApplication._WX_APP_SECRET, "");
        Accounts.toastShows("获取第三方授权失败,请重试!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(login.get().findViewById(R.id.wechat_iv));
        weChatAnswers(login, BaseResp.ErrCode.ERR_OK, code);
        String mobile = Accounts.newMobile();
        // A second new number, so the binding creates the account rather than joining one.
        bindPhone(open(BindTelActivity.class), mobile);
        assertEquals(String.valueOf(StubServer.userId(mobile)), sp().getUserId());
        assertEquals(mobile, sp().getString("mobile"));
        assertTrue(sp().getBoolean("is_login"));

        // A new login screen sends the same code, which the server now maps to the bound number.
        login = loginScreen();
        tap(login.get().findViewById(R.id.wechat_iv));
        weChatAnswers(login, BaseResp.ErrCode.ERR_OK, code);
        started(GKWrongquestionMainActivity.class);
        assertEquals("wx", sp().getString("last_login"));
        assertEquals(mobile, sp().getString("mobile"));
    }

    /**
     * QQ: an authorization login/qq refuses is reported; the sign-in's result 100 goes to login/qq, which asks for a
     * phone; bound to a registered phone, it logs in at once.
     */
    @Test
    public void qqLogInBindsTheRegisteredPhoneThenLogsInDirectly() {
        String mobile = Accounts.register();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, mobile);
        // Passed straight to the log-in call, skipping the QQ button. The toast arrives after the
        // server's answer, so it is polled.
        loginScreen().get().QQLogin("QQ用户", "https://app.example/static/qq.png", "qq-" + mobile, "");
        assertTrue(Screens.waitFor(() -> String.valueOf(Accounts.toast()).contains("QQ授权信息不完整"), 8000));
        qqSignIn(loginScreen().get());
        // Binding to the number registered above ties the QQ identity to that existing user id.
        bindPhone(open(BindTelActivity.class), mobile);
        assertEquals(String.valueOf(StubServer.userId(mobile)), sp().getUserId());

        qqSignIn(loginScreen().get());
        started(GKWrongquestionMainActivity.class);
        assertEquals("qq", sp().getString("last_login"));
    }

    private static ActivityController<LoginActivity> loginScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The agreement checkbox is ticked only when IS_AGREE is not yet stored. Tapping it again
        // would untick it.
        if (!sp().getBoolean("IS_AGREE")) {
            tap(login.get().findViewById(R.id.checkbox));
        }
        return login;
    }

    /** WeChat's app answers the SendAuth through WXEntryActivity (the SDK's own message form); Login comes back. */
    private static void weChatAnswers(ActivityController<LoginActivity> login, int errCode, String code) {
        // Login goes through pause and stop as when another app comes to the front. It is
        // restarted and resumed afterwards.
        login.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "gkwrong";
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the SDK's own keys.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // The entry screen must handle the answer and finish itself at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        login.restart().resume();
    }

    private static void qqSignIn(LoginActivity login) {
        tap(login.findViewById(R.id.qq_iv));
        // The intent Login started is reused as the request, so receiveResult matches it to
        // Login's own call.
        Intent asked = started(QQSignInActivity.class);
        QQSignInActivity qq = Robolectric.buildActivity(QQSignInActivity.class, asked).setup().get();
        tap(Accounts.withText(qq.getWindow().getDecorView(), "授权并登录"));
        // QQSignInActivity must report result 100 before its result is delivered to Login's
        // onActivityResult.
        assertEquals(100, shadowOf(qq).getResultCode());
        shadowOf(login).receiveResult(asked, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
    }

    /** BindTelActivity: SMS code, a 7-character password, the phone edited last, user/registerOrBindOldAccount, the notebook opens. */
    private static void bindPhone(BindTelActivity bind, String mobile) {
        type(bind, R.id.et_mobile, mobile);
        tap(bind.findViewById(R.id.get_code_tv));
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(mobile) != null, 8000));
        // The 7-character password is PASSWORD plus one character, so PASSWORD has six characters.
        type(bind, R.id.et_pwd, PASSWORD + "7");
        type(bind, R.id.et_code, StubServer.smsCode(mobile));
        type(bind, R.id.et_mobile, mobile);
        tap(bind.findViewById(R.id.commit_register_tv));
        started(GKWrongquestionMainActivity.class);
    }
}
