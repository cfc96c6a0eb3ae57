package com.nordeza.gkwrong.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeza.gkwrong.GuideActivity;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.RegisterActivity;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a user registered and logged in through the account screens, and screen look-ups. */
public final class Accounts {
    public static final String PASSWORD = "abc123";
    private static final List<Intent> pending = new ArrayList<>();
    private static Application pendingApp;

    private Accounts() {
    }

    /** A phone number no earlier test of this run used. */
    public static String newMobile() {
        return String.format("136%08d", System.nanoTime() / 1000 % 100_000_000);
    }

    /**
     * A new user from the launcher: Guide, Register (type 0; get-code enabled at 11 digits, then counting down) with
     * the SMS code the stand-in made, the notebook opens.
     */
    public static String register() {
        StubServer.start();
        String mobile = newMobile();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        tap(guide.findViewById(R.id.register_tv));
        RegisterActivity reg = open(RegisterActivity.class);
        TextView getCode = reg.findViewById(R.id.get_code_tv);
        type(reg, R.id.et_mobile, mobile.substring(0, 10));
        assertFalse(getCode.isEnabled());
        type(reg, R.id.et_mobile, mobile);
        tap(getCode);
        assertTrue(Screens.waitFor(() -> StubServer.smsCode(mobile) != null, 8000));
        // the 60 s countdown holds the button
        assertTrue(Screens.waitFor(() -> getCode.getText().toString().endsWith("s后可重新获取"), 8000));
        assertFalse(getCode.isEnabled());
        type(reg, R.id.et_pwd, PASSWORD);
        type(reg, R.id.et_code, StubServer.smsCode(mobile));
        tap(reg.findViewById(R.id.checkbox));
        tap(reg.findViewById(R.id.commit_register_tv));
        started(GKWrongquestionMainActivity.class);
        return mobile;
    }

    /** Logs in on LoginActivity (ticking the privacy box when unticked); returns what it started, the notebook last. */
    public static List<Intent> logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!sp().getBoolean("IS_AGREE")) {
            tap(login.findViewById(R.id.checkbox));
        }
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, password);
        tap(login.findViewById(R.id.login_commit_tv));
        return startedUntil(GKWrongquestionMainActivity.class);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SPUtils sp() {
        return SPUtils.getInstance(app());
    }

    /** Builds the screen that the app started last of this class, with the intent it was started with. */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Waits for the app to start this screen (others started meanwhile are passed over). */
    public static Intent started(Class<?> cls) {
        List<Intent> all = startedUntil(cls);
        return all.get(all.size() - 1);
    }

    /** Every screen the app starts until one of this class, in order; later ones wait for the next call. */
    public static List<Intent> startedUntil(Class<?> cls) {
        List<Intent> all = new ArrayList<>();
        Screens.waitFor(() -> {
            for (Intent i; !pending().isEmpty(); ) {
                all.add(i = pending.remove(0));
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }, 8000);
        assertTrue(cls.getSimpleName() + " not started; toast: " + toast(), !all.isEmpty()
                && cls.getName().equals(all.get(all.size() - 1).getComponent().getClassName()));
        return all;
    }

    /** Asserts that the app started no screen not yet looked at. */
    public static void noneStarted() {
        Screens.waitFor(() -> false, 200);
        assertTrue("started: " + pending(), pending().isEmpty());
    }

    /** The started screens not yet looked at, oldest first (Robolectric hands out the newest first). */
    private static List<Intent> pending() {
        if (pendingApp != app()) {
            pending.clear();
            pendingApp = app();
        }
        List<Intent> newer = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            newer.add(0, i);
        }
        pending.addAll(newer);
        return pending;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user's tap: only on an enabled view. */
    public static void tap(View view) {
        assertNotNull(view);
        if (!view.isEnabled()) {
            throw new AssertionError("disabled: " + view);
        }
        view.performClick();
    }

    /** Taps the view and waits for the toast with this text (an earlier equal toast doesn't count). */
    public static void refused(View view, String text) {
        ShadowToast.reset();
        tap(view);
        toastShows(text);
    }

    /** Waits for the toast with this text. */
    public static void toastShows(String text) {
        Screens.waitFor(() -> text.equals(toast()), 8000);
        assertEquals(text, toast());
    }

    /** The text of the last toast, a plain one or one with its own view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null || text.isEmpty()) {
            View v = withText(t.getView(), null);
            return v == null ? text : ((TextView) v).getText().toString();
        }
        return text;
    }

    /** The first shown TextView under root with this text (any non-empty text when null), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && (root.getVisibility() == View.VISIBLE)) {
            CharSequence s = ((TextView) root).getText();
            if (text == null ? s.length() > 0 : text.contentEquals(s)) {
                return root;
            }
        }
        for (int i = 0; root instanceof ViewGroup && root.getVisibility() == View.VISIBLE
                && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
