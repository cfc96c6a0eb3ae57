package com.nordeza.gkwrong.cuotibensdk;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper of the notebook tests: a registered pupil logged in through LoginActivity, and screen look-ups. */
final class Pupil {
    private static int count;

    private Pupil() {
    }

    /** Registers a new phone user (the requests RegisterActivity makes), logs in on LoginActivity, opens the notebook. */
    static ActivityController<GKWrongquestionMainActivity> logIn() throws Exception {
        StubServer.start();
        StubServer.setAd(false);
        String mobile = String.format("1390%03d%04d", ++count, (int) (System.nanoTime() / 1000 % 10000));
        post("sms/sendVCodeToMobile", "mobile", mobile);
        post("passport/reg", "mobile", mobile, "pwd", "abc123", "code", StubServer.smsCode(mobile));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.login_commit_tv).performClick();
        Intent next = started(GKWrongquestionMainActivity.class);
        ActivityController<GKWrongquestionMainActivity> home = Robolectric.buildActivity(GKWrongquestionMainActivity.class, next).setup();
        RecyclerView grid = home.get().findViewById(R.id.rv_cuotiben_subject);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0, 8000);
        return home;
    }

    static int userId() {
        return Integer.parseInt(sp().getString("cuoti_user_id"));
    }

    private static void post(String path, String... kv) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url("https://apiv3.example/" + path).post(body.build()).build()).execute().close();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static com.nordeza.gkwrong.cuotibensdk.utils.SPUtils sp() {
        return com.nordeza.gkwrong.cuotibensdk.utils.SPUtils.getInstance(app());
    }

    /** Waits for the next started activity of this class (others started meanwhile are passed over). */
    static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        Screens.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 8000);
        assertNotNull(cls.getSimpleName() + " not started; toast: " + toast(), found[0]);
        return found[0];
    }

    /** The view with this id in the last shown dialog (popups, dialogs) that holds one, waiting for it. */
    static View inDialog(int id) {
        View[] found = new View[1];
        Screens.waitFor(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                if (dialogs.get(i).isShowing()) {
                    found[0] = dialogs.get(i).findViewById(id);
                }
            }
            return found[0] != null;
        }, 8000);
        assertNotNull("no dialog shows " + id, found[0]);
        return found[0];
    }

    /** The text of the last toast, a plain one or one with its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : firstText(t.getView());
    }

    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = firstText(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** Clicks the item at this position of a list, laying the list out first. */
    static void clickItem(RecyclerView list, int position, int childId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? item : item.findViewById(childId)).performClick();
    }
}
