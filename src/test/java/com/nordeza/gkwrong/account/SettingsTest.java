package com.nordeza.gkwrong.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.AccountDeleteActivity;
import com.nordeza.gkwrong.EquipmentActivity;
import com.nordeza.gkwrong.FeedbackActivity;
import com.nordeza.gkwrong.ForgetActivity;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.Paid;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.SettingActivity;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import stubserver.StubServer;

import static com.nordeza.gkwrong.account.Accounts.app;
import static com.nordeza.gkwrong.account.Accounts.open;
import static com.nordeza.gkwrong.account.Accounts.refused;
import static com.nordeza.gkwrong.account.Accounts.sp;
import static com.nordeza.gkwrong.account.Accounts.started;
import static com.nordeza.gkwrong.account.Accounts.tap;
import static com.nordeza.gkwrong.account.Accounts.type;
import static com.nordeza.gkwrong.account.Accounts.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the settings a page's nordeza://setting link opens (B1 to B6), for a user registered through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Phone number registered before each test. SMS codes, the user id and the log-in with a new
     * password are all looked up by it.
     */
    private String mobile;
    /**
     * Stays in use for the whole test: its rows are tapped again after other screens have opened
     * over it.
     */
    private SettingActivity settings;

    @Before
    public void openSettingsFromAPage() {
        StubServer.start();
        StubServer.setAd(false);
        // The returned number is the account that every test below works on.
        mobile = Accounts.register();
        MainActivity page = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("url", "https://app.example/my")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // True means the client took the link itself instead of letting the WebView load it. That
        // is the path that must lead to SettingActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nordeza://setting"));
        settings = open(SettingActivity.class);
    }

    /** Change password (refusing a short code and unequal passwords) ends the old session: a 503 answer logs out. */
    @Test
    public void changePasswordEndsTheOldSession() {
        tap(settings.findViewById(R.id.rl_change_pwd));
        // This is the same screen used for a forgotten password. Its title must be the
        // change-password one here.
        ForgetActivity forget = open(ForgetActivity.class);
        assertEquals("修改密码", ((TextView) forget.findViewById(R.id.tv_title)).getText().toString());
        type(forget, R.id.phone, mobile);
        tap(forget.findViewById(R.id.get_code));
        // The code exists on the server only once it has answered the request. Polling gives it up
        // to 8000 ms.
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(mobile) != null, 8000));
        // After a code has been sent, the get-code button must stay disabled so a second code
        // can't be requested at once.
        assertFalse(forget.findViewById(R.id.get_code).isEnabled());
        String code = StubServer.smsCode(mobile);
        View confirm = forget.findViewById(R.id.confirm);
        // The code minus its first character is too short, and the passwords also differ. The
        // first refusal names the code, so the code is checked first. With the full code typed,
        // the mismatch message comes next.
        type(forget, R.id.code, code.substring(1));
        type(forget, R.id.password1, "new456");
        type(forget, R.id.password2, "new457");
        refused(confirm, "请输入6位验证码");
        type(forget, R.id.code, code);
        refused(confirm, "两次输入的密码不一致");
        type(forget, R.id.password2, "new456");
        tap(confirm);
        started(LoginActivity.class);
        Accounts.toastShows("修改成功");

        // With the session ended, the device list still ends on its no-data text instead of an
        // error.
        tap(settings.findViewById(R.id.rl_equipment));
        EquipmentActivity devices = open(EquipmentActivity.class);
        assertTrue(Screens.waitFor(() -> withText(devices.findViewById(R.id.loading), "暂无数据") != null, 8000));
        tap(settings.findViewById(R.id.rl_feedback));
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.et_input, "还能提交吗");
        // Submitting feedback is answered with 503. The dialog that follows has a positive button
        // (button1), and that button must lead to Login with is_login cleared.
        tap(feedback.findViewById(R.id.tv_rigth_1));
        tap(inDialog(android.R.id.button1));
        started(LoginActivity.class);
        assertFalse(sp().getBoolean("is_login"));
        // Proves that the password changed above is the one the server now accepts.
        Accounts.logIn(mobile, "new456");
    }

    /** Account deletion: cards, SMS code behind the image code, 10 s confirmation (cancel and again), back to Login. */
    @Test
    public void deleteAccount() {
        // Makes the user a paying member so the deletion page lists exactly one membership card.
        Paid.member(StubServer.userId(mobile));
        tap(settings.findViewById(R.id.rl_account_delete));
        AccountDeleteActivity delete = open(AccountDeleteActivity.class);
        RecyclerView cards = delete.findViewById(R.id.recycler_view_vip);
        assertTrue(Screens.waitFor(() -> cards.getAdapter().getItemCount() == 1, 8000));
        assertEquals("错题本会员", text(firstItem(cards), R.id.item_title));
        // Step one only reveals the ll_next section; it does not delete anything.
        tap(delete.findViewById(R.id.bt_next_1));
        assertEquals(View.VISIBLE, delete.findViewById(R.id.ll_next).getVisibility());
        tap(delete.findViewById(R.id.bt_code));
        // The code button opens an image-code dialog first. Its sure button is found by waiting,
        // and the latest dialog at that moment is the same dialog.
        View sure = inDialog(R.id.tv_sure);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(R.id.et_imagecode)).setText("12");
        // Two characters are below the four-character minimum, so no SMS may be sent yet.
        refused(sure, "图形验证码应该不低于4位");
        ((TextView) captcha.findViewById(R.id.et_imagecode)).setText(StubServer.imageCode(mobile));
        tap(sure);
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(mobile) != null, 8000));
        type(delete, R.id.et_code, StubServer.smsCode(mobile));

        tap(delete.findViewById(R.id.bt_next));
        // Runs the work posted to the main thread so the confirmation dialog is shown before its
        // cancel button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        // Asking again after a cancel must open a new confirmation, which is why the latest dialog
        // is read afresh.
        tap(delete.findViewById(R.id.bt_next));
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.getText().toString().startsWith("注销("));
        assertFalse(confirm.isEnabled());
        // The countdown starts at 10 s with a label beginning "注销(". After 9 s the button is still
        // disabled. One more second reaches 10 s, and the button then carries its final label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确认注销", confirm.getText().toString());
        tap(confirm);
        started(LoginActivity.class);
        // A user id of -1 means the server no longer knows this number.
        assertEquals(-1, StubServer.userId(mobile));
        // Deletion removes the is_login key altogether, where log-out only sets it false.
        assertFalse(sp().contains("is_login"));
        assertEquals("", sp().getAuth_token());
    }

    /** Devices from user/usedDevices (a reload offered when out of reach); feedback: counter, submit on text, stored, success dialog closes the screen. */
    @Test
    public void devicesAndFeedback() {
        tap(settings.findViewById(R.id.rl_equipment));
        EquipmentActivity devices = open(EquipmentActivity.class);
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // The registration itself left one used device on the server.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1, 8000));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(text(firstItem(list), R.id.item_tv_title).isEmpty());
        // The time must start with a date of four digits, two and two, then a space.
        assertTrue(text(firstItem(list), R.id.item_tv_time).matches("\\d{4}-\\d\\d-\\d\\d .*"));

        tap(settings.findViewById(R.id.rl_feedback));
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // Submit stays disabled while the input is empty.
        assertFalse(feedback.findViewById(R.id.tv_rigth_1).isEnabled());
        String text = "希望能按年级筛选 " + mobile;
        type(feedback, R.id.et_input, text);
        // The counter shows the typed length over the 500 limit. For example, a 20-character text
        // reads 20/500.
        assertEquals(text.length() + "/500", ((TextView) feedback.findViewById(R.id.tv_num)).getText().toString());
        tap(feedback.findViewById(R.id.tv_rigth_1));
        // A SweetAlertDialog that is showing marks the success answer.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 8000));
        assertTrue(StubServer.feedback().contains(text));
        // The success dialog closes the feedback screen by itself within 5000 ms.
        assertTrue(Screens.waitFor(feedback::isFinishing, 5000));

        // With the server down, the device list must offer a retry text. The server is started
        // again before the test ends.
        StubServer.stop();
        tap(settings.findViewById(R.id.rl_equipment));
        EquipmentActivity offline = open(EquipmentActivity.class);
        assertTrue(Screens.waitFor(() -> withText(offline.findViewById(R.id.loading), "加载失败，点击重试") != null, 8000));
        StubServer.start();
    }

    /** Eye protection tints the next screen (not when off again); log-out ends the session and opens Login. */
    @Test
    public void eyeProtectionAndLogOut() {
        tap(settings.findViewById(R.id.switch_protect_eyes));
        assertTrue(sp().getBoolean("is_protect_eyes"));
        // Turning the switch on does not tint the settings screen itself.
        assertEquals(0, overlays());
        tap(settings.findViewById(R.id.rl_equipment));
        open(EquipmentActivity.class);
        // Only the next screen opened gets a tint window.
        assertEquals(1, overlays());
        tap(settings.findViewById(R.id.switch_protect_eyes));
        tap(settings.findViewById(R.id.rl_equipment));
        open(EquipmentActivity.class);
        // After turning the switch off, the count stays 1. The earlier tint is still listed, but
        // the new screen adds none.
        assertEquals(1, overlays());

        tap(settings.findViewById(R.id.tv_logout));
        started(LoginActivity.class);
        assertFalse(sp().getBoolean("is_login"));
        assertEquals("", sp().getAuth_token());
        // Log-out also finishes the settings screen so it is not left behind Login.
        assertTrue(settings.isFinishing());
    }

    /** The eye-protection tints over the screens' windows. */
    private static int overlays() {
        // Robolectric's window manager lists every view added to it during the test, not only
        // those of the top screen.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        int n = 0;
        for (View v : windows.getViews()) {
            // Only a plain ColorDrawable of exactly the colour UiUtils.getBlueEyeColor(30) returns
            // counts. Any other background is passed over.
            if (v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == UiUtils.getBlueEyeColor(30)) {
                n++;
            }
        }
        return n;
    }

    /** The first row of a list, laid out as on a screen. */
    private static View firstItem(RecyclerView list) {
        // Measuring and laying out the list makes it create and bind rows, so child 0 exists. The
        // width is exactly 1080 and the height at most 2000.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    private static String text(View view, int id) {
        // The id must name a TextView inside the given view. A missing id fails with a
        // NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view with this id in the last shown dialog, waiting for it. */
    private static View inDialog(int id) {
        // The one-element array lets the lambda hand the view out, since a lambda can only capture
        // effectively final locals.
        View[] found = new View[1];
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog counts, so a dismissed earlier one can't answer. The check
            // repeats until the view appears or 8000 ms pass.
            found[0] = d != null && d.isShowing() ? d.findViewById(id) : null;
            return found[0] != null;
        }, 8000);
        // The result of waitFor is ignored, and this assertion reports a miss with the id instead.
        assertNotNull("no dialog shows " + id, found[0]);
        return found[0];
    }
}
