/*
 * Drives the account screens end to end against StubServer. Each test registers a fresh number
 * through Accounts.register, then works LoginActivity, RegisterActivity or AddicDialogActivity by
 * typing and tapping. It checks toasts, started screens and values saved in SharedPreferences.
 * Robolectric does not launch started activities itself, so each screen is built from the intent
 * the previous one started, while the main looper is idled for network answers.
 */
package com.nordeza.gkwrong.account;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nordeza.gkwrong.AddicDialogActivity;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.RegisterActivity;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.WebActivity;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.utils.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

import static com.nordeza.gkwrong.account.Accounts.PASSWORD;
import static com.nordeza.gkwrong.account.Accounts.app;
import static com.nordeza.gkwrong.account.Accounts.open;
import static com.nordeza.gkwrong.account.Accounts.refused;
import static com.nordeza.gkwrong.account.Accounts.sp;
import static com.nordeza.gkwrong.account.Accounts.started;
import static com.nordeza.gkwrong.account.Accounts.tap;
import static com.nordeza.gkwrong.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 3 and 4: register (A2), log in (A1), find the password (A3), the ad after log-in (A4). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @Before
    public void server() {
        // Ads are off by default, so log-in starts the notebook with no ad screen first; only
        // adAfterLogIn turns them on.
        StubServer.start();
        StubServer.setAd(false);
    }

    /** A new user registers from the launcher; on a fresh install the phone logs in (password shown/hidden, privacy page, Go key). */
    @Test
    public void newUserRegistersThenLogsIn() {
        String mobile = Accounts.register();
        String id = String.valueOf(StubServer.userId(mobile));
        assertTrue(sp().getBoolean("is_login"));
        assertEquals(id, sp().getString("cuoti_user_id"));

        // Emptying the gkwrong preferences file is what makes the unconditional checkbox tap below
        // a tick rather than an untick.
        app().getSharedPreferences("gkwrong", 0).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.checkbox));
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, PASSWORD);
        EditText pwd = login.findViewById(R.id.et_pwd);
        tap(login.findViewById(R.id.iv_show_password));
        // The eye icon switches the field to visible text; a second tap masks it again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        tap(login.findViewById(R.id.iv_show_password));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        tap(login.findViewById(R.id.tv_yonghuxieyi));
        // Tapping the privacy text starts MainActivity with the page address in its url extra.
        assertEquals(Api.REGISUSERPAGE, started(MainActivity.class).getStringExtra("url"));
        // The Go key submits the form as the button would.
        pwd.onEditorAction(EditorInfo.IME_ACTION_GO);
        started(GKWrongquestionMainActivity.class);
        assertTrue(sp().getBoolean("is_login"));
        assertEquals(mobile, sp().getString("mobile"));
        assertFalse(sp().getString("cookieStudent").isEmpty());
        assertEquals("1", sp().getString("userType"));
        assertEquals("7", sp().getString("user_grade"));
        assertEquals(id, sp().getUserId());
        // Both tokens begin with the user id and a dot, for example 42.… for user 42.
        assertTrue(sp().getAuth_token().startsWith(id + "."));
        assertTrue(sp().getString("cuoti_sdk_token").startsWith(id + "."));
        assertEquals(id, sp().getString("cuoti_user_id"));
        assertEquals(7, sp().getInt("cuoti_grade_id"));
        // The nickname is 用户 plus the last four digits: for 13612345678, substring(7) is 5678.
        assertEquals("用户" + mobile.substring(7), sp().getString("cuoti_nice_name"));
    }

    /** Log-in refuses no privacy tick (button and Go key), a bad phone, a short or wrong password; registration a wrong SMS code. */
    @Test
    public void badInputIsRefused() {
        String mobile = Accounts.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View commit = login.findViewById(R.id.login_commit_tv);
        tap(login.findViewById(R.id.checkbox)); // unticks: registering ticked it
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, PASSWORD);
        ((EditText) login.findViewById(R.id.et_pwd)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // With the box unticked, the Go key is refused with the same toast as the button.
        Accounts.toastShows("请勾选同意隐私政策");
        // refused clears earlier toasts first, so this toast must come from the tap.
        refused(commit, "请勾选同意隐私政策");
        tap(login.findViewById(R.id.checkbox));
        // Seven digits fail the phone check.
        type(login, R.id.et_mobile, "1381234");
        refused(commit, "请输入正确的手机号及密码");
        type(login, R.id.et_mobile, mobile);
        // Five characters are too short and get the same message as a bad phone.
        type(login, R.id.et_pwd, "abc12");
        refused(commit, "请输入正确的手机号及密码");
        // The password has a valid shape but is not the registered one, so StubServer refuses the
        // log-in.
        type(login, R.id.et_pwd, "abc1234");
        refused(commit, "登录失败：手机号或密码错误");
        // Ten digits starting with 2, sent by the Go key, get a separate phone message.
        type(login, R.id.et_mobile, "2381234567");
        ((EditText) login.findViewById(R.id.et_pwd)).onEditorAction(EditorInfo.IME_ACTION_GO);
        Accounts.toastShows("请输入正确的手机号码");
        // None of the refusals above started a screen.
        Accounts.noneStarted();

        tap(login.findViewById(R.id.register_tv));
        RegisterActivity reg = open(RegisterActivity.class);
        String other = Accounts.newMobile();
        type(reg, R.id.et_mobile, other);
        tap(reg.findViewById(R.id.get_code_tv));
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(other) != null, 8000));
        type(reg, R.id.et_pwd, PASSWORD);
        // Any six digits other than the real code: 000000, or 111111 when 000000 is the code.
        type(reg, R.id.et_code, StubServer.smsCode(other).equals("000000") ? "111111" : "000000");
        tap(reg.findViewById(R.id.checkbox));
        refused(reg.findViewById(R.id.commit_register_tv), "验证码错误或已过期");
        // -1 from userId means no account was created for that number.
        assertEquals(-1, StubServer.userId(other));
        Accounts.noneStarted();
    }

    /** Find password (Register type 1): SMS code, a 7-character password, the phone edited last, back to Login, where it works. */
    @Test
    public void findPasswordThenNewPasswordLogsIn() {
        String mobile = Accounts.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.forgot_pwd_tv));
        RegisterActivity reg = open(RegisterActivity.class);
        assertEquals("找回密码", ((TextView) reg.findViewById(R.id.login_title_tv)).getText().toString());
        type(reg, R.id.et_mobile, mobile);
        tap(reg.findViewById(R.id.get_code_tv));
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(mobile) != null, 8000));
        // Seven characters pass the length check that refused abc12 at log-in.
        type(reg, R.id.et_pwd, "xyz7890");
        type(reg, R.id.et_code, StubServer.smsCode(mobile));
        tap(reg.findViewById(R.id.checkbox));
        // The phone is typed again after the code and password; submitting must still go through.
        type(reg, R.id.et_mobile, mobile);
        tap(reg.findViewById(R.id.commit_register_tv));
        started(LoginActivity.class);
        assertTrue(reg.isFinishing());
        // logIn fails unless the notebook opens with the new password.
        Accounts.logIn(mobile, "xyz7890");
    }

    /**
     * The ad in the log-in answer: log-in still completes; close keeps it in the SP list; its link opens once seen;
     * tapped by a user no longer logged in, it waits for Login's result, then opens its link.
     */
    @Test
    public void adAfterLogIn() {
        String mobile = Accounts.register();
        // Ads are turned on only after registering, so registration runs as in the other tests.
        StubServer.setAd(true);
        List<Intent> first = Accounts.logIn(mobile, PASSWORD);
        // The ad screen comes first in the list; the notebook is last.
        assertEquals(AddicDialogActivity.class.getName(), first.get(0).getComponent().getClassName());
        assertTrue(sp().getBoolean("is_login"));
        AddicDialogActivity ad = Robolectric.buildActivity(AddicDialogActivity.class, first.get(0)).setup().get();
        assertEquals(View.GONE, ad.findViewById(R.id.rl_cb).getVisibility());
        // Closing finishes the ad and records ad-1 in the close list, yet the next log-in still
        // offers it.
        tap(ad.findViewById(R.id.iv_close));
        assertTrue(ad.isFinishing());
        assertEquals("ad-1", sp().getAddicCloseList().get(0).getId());

        Intent again = Accounts.logIn(mobile, PASSWORD).get(0);
        ad = Robolectric.buildActivity(AddicDialogActivity.class, again).setup().get();
        // Tapping the image while logged in opens the link in WebActivity and stores the ad's id
        // under addicId.
        tap(ad.findViewById(R.id.iv_img));
        assertEquals("https://app.example/activity/vip", started(WebActivity.class).getStringExtra("url"));
        assertEquals("ad-1", sp().getString("addicId"));
        // Once its link has been opened, the ad is not offered again: the third log-in starts only
        // the notebook.
        assertEquals(1, Accounts.logIn(mobile, PASSWORD).size());

        // Logs the user out; the ad screen is then rebuilt from the first log-in's intent.
        sp().clearToken();
        ad = Robolectric.buildActivity(AddicDialogActivity.class, first.get(0)).setup().get();
        tap(ad.findViewById(R.id.iv_img));
        // With no token, the tap starts Login and keeps the ad open to wait for its result.
        assertFalse(ad.isFinishing());
        Intent asked = started(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, PASSWORD);
        tap(login.findViewById(R.id.login_commit_tv));
        started(GKWrongquestionMainActivity.class);
        // Robolectric does not pass results between separately built activities, so Login's result
        // code and intent are handed to the ad by hand.
        shadowOf(ad).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // With that result, the ad finally opens its link.
        assertEquals("https://app.example/activity/vip", started(WebActivity.class).getStringExtra("url"));
    }
}
