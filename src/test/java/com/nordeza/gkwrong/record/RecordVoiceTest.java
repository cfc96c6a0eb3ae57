/*
 * Tests the voice-answer screen a web page opens through the bridge's inputVoice call. recorder()
 * grants the permissions, passes the bridge JSON naming success and error callbacks, a 30 s limit
 * and an upload target, and opens the started RecordVoiceActivity. record() taps until the screen
 * accepts a stop, then writes fixed bytes into the static recordFile. The tests then check four
 * things: the script the page is sent (read through the ScriptLog shadow), the uploaded bytes
 * fetched back, the playback icons under ShadowMediaPlayer, and cleanup on cancel. Pages.start and
 * Pages.close bracket each test.
 */
package com.nordeza.gkwrong.record;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.web.Pages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job E4: a voice answer recorded from a page's inputVoice call, played, cancelled or sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.ScriptLog.class)
public class RecordVoiceTest {
    private static final String URL = "https://www.studyhub.example/p-cuotiben/speak/1";
    /** What the microphone gave (the host's recorder writes nothing). */
    private static final byte[] VOICE = "voice answer".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        Pages.start();
    }

    @After
    public void tearDown() {
        Pages.close();
    }

    private static RecordVoiceActivity recorder(MainActivity page) {
        Pages.grant(MANAGE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // The page later receives javascript calls to the functions named by onSuccess and
        // onError. The upload goes to bucketdomain plus bucketkey.
        Pages.<MainActivity>bridge(page).inputVoice("{\"onSuccess\":\"voiceOk\",\"onError\":\"voiceErr\",\"voiceLengthLimit\":30,"
                + "\"uploadbucket\":\"voice-bucket\",\"bucketdomain\":\"https://upload-tiku.example\",\"bucketkey\":\"answers\"}");
        Intent intent = Pages.started(RecordVoiceActivity.class);
        // The 30 s limit from the JSON must reach the recording screen as an intent extra.
        assertEquals(30, intent.getIntExtra("voiceLengthLimit", 0));
        return Pages.open(RecordVoiceActivity.class, intent);
    }

    /** Starts a recording and taps stop until the screen takes it (at 2 s); returns the clip. */
    private static File record(RecordVoiceActivity rec) throws Exception {
        View button = rec.findViewById(R.id.record_audio_fab_record);
        button.performClick();
        // The first click starts recording. Clicks inside the poll are refused until 2 s have
        // passed, so the loop ends on the first accepted stop. That is when the play button
        // appears.
        assertTrue(Screens.waitFor(() -> {
            button.performClick();
            return rec.findViewById(R.id.play_audio_fab_record).getVisibility() == View.VISIBLE;
        }, 6000));
        // Written after stopping so the send uploads VOICE. The screen keeps the clip path in a
        // static field.
        Files.write(RecordVoiceActivity.recordFile.toPath(), VOICE);
        return RecordVoiceActivity.recordFile;
    }

    @Test
    public void sentAnswerIsUploadedAndHandedToThePage() throws Exception {
        // Logging in sets the user id that begins the uploaded file's name.
        Pages.logIn();
        MainActivity page = Pages.main(URL);
        Pages.load(Pages.webView(page));
        RecordVoiceActivity rec = recorder(page);
        record(rec);
        rec.findViewById(R.id.send_record).performClick();
        // voiceLength:2 matches the 2 s that record() needs before a stop is accepted.
        Matcher m = Pattern.compile("voiceOk\\(\\{voiceUrl:'([^']+)',voiceLength:2\\}\\)").matcher(Pages.script("voiceOk("));
        assertTrue(m.find());
        assertTrue(m.group(1).startsWith("https://upload-tiku.example/answers/" + Pages.sp().getUserId() + "-"));
        // Fetching the returned url yields exactly the bytes written, so the clip itself was
        // uploaded.
        assertArrayEquals(VOICE, Pages.get(m.group(1)));
        assertTrue(rec.isFinishing());
    }

    @Test
    public void stopBeforeTwoSecondsIsRefusedThenTheClipPlaysAndCancelDeletesIt() throws Exception {
        RecordVoiceActivity rec = recorder(Pages.main(URL));
        View button = rec.findViewById(R.id.record_audio_fab_record);
        button.performClick();
        Screens.waitFor(() -> false, 300);
        // A stop after about 300 ms is refused: recording continues and no clip can be played.
        button.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.play_audio_fab_record).getVisibility());
        File clip = record(rec);
        // Tells ShadowMediaPlayer the clip lasts 2000 ms, so playback can run and complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageView play = rec.findViewById(R.id.play_img);
        rec.findViewById(R.id.play_audio_fab_record).performClick();
        assertEquals(R.drawable.record_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Idling 3 s runs past the 2 s end, and completion turns the icon back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.record_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Cancelling deletes the clip file and returns the screen to its record button.
        rec.findViewById(R.id.cancel_play).performClick();
        assertFalse(clip.exists());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.ll_record_btn).getVisibility());
    }

    @Test
    public void refusedUploadTokenTellsThePageOnError() throws Exception {
        MainActivity page = Pages.main(URL);
        // The stub server rejects this student cookie when issuing the upload token, so sending
        // must fail.
        CookieManager.getInstance().setCookie(Pages.webView(page).getUrl(), "student=999%0bad0; Path=/");
        RecordVoiceActivity rec = recorder(page);
        record(rec);
        rec.findViewById(R.id.send_record).performClick();
        // On failure the page gets the error callback with the failure message, and the screen
        // stays open for another try.
        assertEquals("javascript:voiceErr('上传失败')", Pages.script("voiceErr("));
        assertFalse(rec.isFinishing());
    }
}
