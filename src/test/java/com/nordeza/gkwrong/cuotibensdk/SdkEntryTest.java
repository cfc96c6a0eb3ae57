/*
 * Exercises the entry point other apps use to open the wrong-question notebook, under Robolectric
 * against the stub server. Each test builds a GKWrongquestion from partner(), starts it from a
 * GuideActivity, and checks three things: what reaches the caller's callback, what SPUtils holds,
 * and which activity intent gets started. A successful start is then followed through setGrade,
 * jump and finish. A grade the server does not know and a wrong secret cover the failure answers.
 * The Heard listener is handed to every builder and removed from the singleton data factory in
 * tearDown.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.GuideActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK entry for other apps (C7): GKWrongquestion's builder, start(), setGrade, jump, finish, and the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    /**
     * Records SDK events by name. partner() passes it to every builder, so the notebook's
     * "mainData" event lands here.
     */
    private final NotebookTest.Heard heard = new NotebookTest.Heard();
    /**
     * The callback writes into this buffer, and tests compare its whole text. For example, a
     * success followed by the token variant would read "oktoken", so an exact "ok" shows only
     * initSuccess() fired. It is cleared with setLength(0) before a second start in the same test.
     */
    private final StringBuilder answer = new StringBuilder();
    private final GKWrongquestion.GKWrongquestionCallback callback = new GKWrongquestion.GKWrongquestionCallback() {
        public void initSuccess() {
            answer.append("ok");
        }

        // Writes the code, a space and the message, so a refusal reads like "-1 " followed by the
        // server's text.
        public void initFailure(int code, String message) {
            answer.append(code).append(' ').append(message);
        }

        public void initSuccess(String token) {
            answer.append("token");
        }
    };

    /** The calling screen (the notebook's requests read the app's current screen). */
    private GuideActivity caller;

    @Before
    public void setUp() {
        // The stub server must be running before start() sends its login request.
        StubServer.start();
        caller = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The data factory is a process-wide singleton, so a listener left registered would keep
        // hearing the next test's events.
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(heard);
    }

    /**
     * The nanoTime suffix gives each built entry a mark id not used earlier in the run.
     */
    private GKWrongquestion.GKWrongquestionBuilder partner(String secret) {
        return new GKWrongquestion.GKWrongquestionBuilder().setPartnerId("partner-demo").setSecret(secret)
                .setMarkId("pupil " + System.nanoTime()).setH5module("cuotiben").setSdkListener(heard);
    }

    @Test
    public void startLogsInSignedAndOpensTheNotebook() {
        GKWrongquestion sdk = partner("secret-demo").builder(caller);
        sdk.start(callback);
        Intent open = Pupil.started(GKWrongquestionMainActivity.class);
        // Exactly "ok": the plain initSuccess() ran once and neither failure nor the token variant
        // was called.
        assertEquals("ok", answer.toString());
        // The token stored during start() is the same one handed to the notebook as an extra.
        assertEquals(Pupil.sp().getString("cuoti_sdk_token"), open.getStringExtra("cuoti_sdk_token"));
        assertEquals("partner-demo", Pupil.sp().getString("cuoti_sdk_channel"));
        GKWrongquestionMainActivity home = Robolectric.buildActivity(GKWrongquestionMainActivity.class, open).setup().get();
        RecyclerView grid = home.findViewById(R.id.rv_cuotiben_subject);
        // The stub answers 7 subjects for the grade in force at start and 9 for grade 10. The
        // lists load asynchronously, so each count is polled for up to 8000 ms.
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getItemCount() == 7, 8000));
        assertTrue(heard.events.contains("mainData"));
        sdk.setGrade(10);
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getItemCount() == 9, 8000));

        sdk.jump();
        Pupil.started(TakePhotoActivity.class);
        // finish() closes the notebook screen and unregisters the caller's listener. A refresh
        // notified afterwards therefore leaves heard.events empty.
        sdk.finish();
        assertTrue(home.isFinishing());
        heard.events.clear();
        GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionRefreshListener();
        assertTrue(heard.events.isEmpty());
    }

    /** The caller's grade wins over the one a previous pupil left stored. */
    @Test
    public void gradeAndHiddenIconsAreAppliedBeforeOpening() {
        // A grade of 10 left by an earlier pupil must be overridden by the builder's setGrade(12).
        Pupil.sp().put("cuoti_grade_id", 10);
        partner("secret-demo").setGrade(12).setShowIcon(0).builder(caller).start(callback);
        GKWrongquestionMainActivity home = Robolectric.buildActivity(GKWrongquestionMainActivity.class,
                Pupil.started(GKWrongquestionMainActivity.class)).setup().get();
        RecyclerView grid = home.findViewById(R.id.rv_cuotiben_subject);
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getItemCount() == 9, 8000));   // 高三's subjects
        assertEquals("高三", ((TextView) home.findViewById(R.id.top_title_select)).getText().toString());
        // setShowIcon(0) hides the "my" tab before the screen is shown.
        assertEquals(View.GONE, home.findViewById(R.id.ll_item_my).getVisibility());
        answer.setLength(0);
        // Grade 13 makes the server refuse, so the callback gets code -1 and its message instead
        // of a started notebook.
        partner("secret-demo").setGrade(13).builder(caller).start(callback);   // a grade the server doesn't know
        assertTrue(Screens.waitFor(() -> answer.length() > 0, 8000));
        assertEquals("-1 年级不存在", answer.toString());
    }

    @Test
    public void wrongSecretIsRefused() {
        // A wrong secret fails the signature check. No token may be stored and no activity
        // started.
        partner("not-the-secret").builder(caller).start(callback);
        assertTrue(Screens.waitFor(() -> answer.length() > 0, 8000));
        assertEquals("-1 签名错误", answer.toString());
        assertFalse(Pupil.sp().contains("cuoti_sdk_token"));
        assertNull(shadowOf(Pupil.app()).getNextStartedActivity());
    }
}
