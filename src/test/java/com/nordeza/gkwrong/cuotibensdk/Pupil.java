package com.nordeza.gkwrong.cuotibensdk;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.account.Accounts;
import com.nordeza.gkwrong.web.Pages;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;

/** Test helper of the notebook tests: a registered pupil logged in through LoginActivity, and screen look-ups. */
final class Pupil {
    private Pupil() {
    }

    /** Registers a new phone user (the requests RegisterActivity makes), logs in on LoginActivity, opens the notebook. */
    static ActivityController<GKWrongquestionMainActivity> logIn() throws Exception {
        StubServer.start();
        StubServer.setAd(false);
        Pages.loginScreen(Pages.register("abc123"), "abc123").findViewById(R.id.login_commit_tv).performClick();
        Intent next = started(GKWrongquestionMainActivity.class);
        ActivityController<GKWrongquestionMainActivity> home = Robolectric.buildActivity(GKWrongquestionMainActivity.class, next).setup();
        RecyclerView grid = home.get().findViewById(R.id.rv_cuotiben_subject);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0, 8000);
        return home;
    }

    static int userId() {
        return Integer.parseInt(sp().getString("cuoti_user_id"));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static com.nordeza.gkwrong.cuotibensdk.utils.SPUtils sp() {
        return com.nordeza.gkwrong.cuotibensdk.utils.SPUtils.getInstance(app());
    }

    /** Waits for the next started activity of this class (others started meanwhile are passed over). */
    static Intent started(Class<?> cls) {
        return Pages.started(cls);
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
        return Accounts.toast();
    }

    /** Clicks the item at this position of a list, laying the list out first. */
    static void clickItem(RecyclerView list, int position, int childId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? item : item.findViewById(childId)).performClick();
    }
}
