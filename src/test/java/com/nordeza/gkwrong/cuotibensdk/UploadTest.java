/*
 * Drives the photograph-and-upload flow of the notebook against the stub server. Generated JPEGs
 * stand in for camera shots: the camera screen reads one through Robolectric's content resolver,
 * and its result is handed back to the upload screen that asked for it. The tests then click
 * through the choices, and check the toasts shown, the screen's map of uploaded values, the
 * started intents and what the notebook shows afterwards. storeEarlier() puts a question on the
 * server so the image search has a match. tearDown undoes the shared state tests change: the
 * listener, the free-question quota and RxJava's global error handler.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.cuotibensdk.fragment.UploadContentFragment;
import com.nordeza.gkwrong.cuotibensdk.ui.CuotibenUploadWrongActivity;
import com.nordeza.gkwrong.cuotibensdk.ui.GradeSelectActivity;
import com.nordeza.gkwrong.cuotibensdk.ui.UploadSuccessActivity;
import com.nordeza.gkwrong.cuotibensdk.ui.UploadWrongQuestionActivity;
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import imagepicker.bean.MediaFile;
import io.reactivex.plugins.RxJavaPlugins;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/** Photographing and uploading a wrong question (D1-D4, issue 7) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Collects SDK events. The success-screen test looks here for "refresh".
     */
    private final NotebookTest.Heard heard = new NotebookTest.Heard();

    @Before
    public void setUp() {
        StubServer.start();
        GKWrongquestionDataFactory.getInstance().addGKWrongquestionSdkListener(heard);
    }

    @After
    public void tearDown() {
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(heard);
        // Puts back the default quota of 20, since the search test lowers it to 1.
        StubServer.setFreeQuestions(20);
        // Clears the error handler the two-tab test installs. Without this, later tests' RxJava
        // errors would go into that test's list.
        RxJavaPlugins.reset();
    }

    /** A JPEG of a question: bars in a pattern of its own (seed), so the image search tells photos apart. */
    private static File photo(int seed) throws Exception {
        // Eight bars 40 px wide fill the 320 px width. Bar x is white when bit x of seed is set.
        // For example, 0x5a is 01011010, so bars 1, 3, 4 and 6 are white. Only the low 8 bits
        // count, and equal seeds draw equal pictures, which the search test relies on.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int x = 0; x < 8; x++) {
            g.setColor(((seed >> x) & 1) == 1 ? Color.WHITE : Color.BLACK);
            g.fillRect(x * 40, 0, 40, 240);
        }
        g.dispose();
        // The nanoTime part keeps two photos of the same seed in separate files.
        File f = new File(Pupil.app().getCacheDir(), "q" + seed + "-" + System.nanoTime() + ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The host's camera: TakePhotoActivity (started with this intent) gets this picture; the finished screen. */
    private static TakePhotoActivity shoot(Intent take, File picture) throws Exception {
        TakePhotoActivity a = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        // The camera request carries an EXTRA_OUTPUT uri. The test registers the picture's bytes
        // as that uri's content, then returns RESULT_OK with no data. TakePhotoActivity must
        // therefore read the shot from the output uri, and then finish.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a.getContentResolver()).registerInputStream(out, new FileInputStream(picture));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        return a;
    }

    /** Takes a picture for the screen that asked for one (request started just now), and hands the result back. */
    private static void retake(Activity screen, File picture) throws Exception {
        // Waiting for the started intent also uses it as the request key. The camera screen's
        // result code and intent then go back to the asking screen unchanged.
        Intent take = Pupil.started(TakePhotoActivity.class);
        TakePhotoActivity a = shoot(take, picture);
        shadowOf(screen).receiveResult(take, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void commitSays(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        // The condition is always false, so this only lets the loopers run 100 ms, giving the
        // posted toast time to show before it is read.
        Screens.waitFor(() -> false, 100);
        assertEquals(toast, Pupil.toast());
    }

    private static void pick(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // Waits for more than position items, so position 1 needs at least 2 loaded rows.
        assertTrue(Screens.waitFor(() -> rv.getAdapter().getItemCount() > position, 8000));
        Pupil.clickItem(rv, position, R.id.tv_item_subject);
    }

    /** A question stored earlier with this photo: the file (as Qiniu keeps it) and the upload request the screens send. */
    private static void storeEarlier(File picture, int subject) throws Exception {
        // The key holds the pupil's user id, so this needs a logged-in pupil. The JSON mirrors the
        // upload the screens post, and is sent with the stored sdktoken header. The response is
        // closed right away.
        String key = "cuotiben/" + Pupil.userId() + "/earlier.jpg";
        StubServer.putFile(key, Files.readAllBytes(picture.toPath()));
        String question = "{\"contentUrl\":\"" + key + "\",\"worngReasonId\":\"1\",\"worngSourceId\":\"1\",\"xueke\":\"" + subject + "\"}";
        new OkHttpClient().newCall(new Request.Builder().url("https://www.app.example/p-videowork/gkcuoti/uploadWorng_sub/")
                .header("sdktoken", Pupil.sp().getString("cuoti_sdk_token"))
                .post(RequestBody.create(question, MediaType.get("application/json"))).build()).execute().close();
    }

    private static CuotibenUploadWrongActivity uploadScreen(File picture) {
        // The photo travels as the intent's data uri. The file need not exist, which the
        // missing-photo check uses.
        return Robolectric.buildActivity(CuotibenUploadWrongActivity.class,
                new Intent(Pupil.app(), CuotibenUploadWrongActivity.class).setData(Uri.fromFile(picture))).setup().get();
    }

    @Test
    public void scanTabAsksForTheCameraAndThePhotoOpensTheUploadScreen() throws Exception {
        GKWrongquestionMainActivity home = Pupil.logIn().get();
        home.findViewById(R.id.ll_item_saoma).performClick();
        Pupil.inDialog(R.id.btn_login_gogogo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The scan tab's dialog leads to a permission request that must include the camera.
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(Pupil.app()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shoot(Pupil.started(TakePhotoActivity.class), photo(0x5a));
        Intent upload = Pupil.started(CuotibenUploadWrongActivity.class);
        // The upload screen receives a file that actually holds the taken picture.
        assertTrue(new File(upload.getData().getPath()).length() > 0);
    }

    /** The screen turned while the camera is open asks for no second picture; a camera left without one removes its row. */
    @Test
    public void turnedOrLeftCameraTakesNoSecondPictureAndKeepsNoEmptyRow() {
        // formType 2 is the extra the camera screen is built with here. The same intent serves
        // both halves of the test.
        Intent take = new Intent(Pupil.app(), TakePhotoActivity.class).putExtra("formType", 2);
        ActivityController<TakePhotoActivity> turned = Robolectric.buildActivity(TakePhotoActivity.class, take).setup();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(turned.get()).getNextStartedActivityForResult().intent.getAction());
        // Recreating after the first camera request must not launch a second one.
        turned.recreate();
        Screens.waitFor(() -> false, 100);
        assertNull(shadowOf(turned.get()).getNextStartedActivityForResult());

        TakePhotoActivity left = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(left).getNextStartedActivityForResult();
        // A cancelled camera finishes the screen. It deletes the MediaStore row created for the
        // output uri, as the first recorded delete.
        shadowOf(left).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> false, 100);
        assertTrue(left.isFinishing());
        Uri row = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(row, shadowOf(left.getContentResolver()).getDeleteStatements().get(0).getUri());
    }

    @Test
    public void refusedCameraOpensTheSettingsInsteadOfTheCamera() throws Exception {
        GKWrongquestionMainActivity home = Pupil.logIn().get();
        home.findViewById(R.id.ll_item_saoma).performClick();
        Pupil.inDialog(R.id.btn_login_gogogo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        // -1 is PERMISSION_DENIED, so every requested permission counts as refused.
        java.util.Arrays.fill(refused, -1);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("权限获取失败，请您至设置里面打开相机权限"), 8000));
        StringBuilder started = new StringBuilder();
        // Drains every started intent. The app-details settings intent is implicit, so its
        // component prints as null.
        for (Intent i; (i = shadowOf(Pupil.app()).getNextStartedActivity()) != null; ) {
            started.append(i.getAction()).append(' ').append(i.getComponent()).append('\n');
        }
        assertTrue(started.toString(), started.toString().contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " null"));
        assertFalse(started.toString(), started.toString().contains("TakePhotoActivity"));
    }

    @Test
    public void uploadChecksEachChoiceThenStoresTheQuestionForReview() throws Exception {
        ActivityController<GKWrongquestionMainActivity> home = Pupil.logIn();
        CuotibenUploadWrongActivity up = uploadScreen(new File(Pupil.app().getCacheDir(), "gone.jpg"));   // the photo is gone
        // The commit checks run in a fixed order: photo, reason, source, subject. Each commitSays
        // call below fills one gap and expects the next message.
        commitSays(up, R.id.tv_commit, "请上传错题图片");

        up.findViewById(R.id.re_upload).performClick();
        retake(up, photo(0x33));
        // Uploading the retaken photo is asynchronous. contentUrl appears in the screen's map only
        // once the upload is done, hence the 15 s bound.
        assertTrue(Screens.waitFor(() -> up.getMap().containsKey("contentUrl"), 15000));
        commitSays(up, R.id.tv_commit, "请选择错题原因");
        pick(up, R.id.label_wrong_reason_rv, 1);
        commitSays(up, R.id.tv_commit, "请选择错题来源");
        pick(up, R.id.label_mastery_rv, 0);
        commitSays(up, R.id.tv_commit, "请选择错题学科");
        up.findViewById(R.id.text_check_grade).performClick();
        ((ViewGroup) Pupil.inDialog(R.id.ll_grade_list)).getChildAt(7).performClick();   // 初二: the subjects reload
        RecyclerView subjects = up.findViewById(R.id.upload_content_subject_rv);
        // Choosing the grade at row 7 reloads the subject list, which then holds 8 subjects.
        assertTrue(Screens.waitFor(() -> subjects.getAdapter().getItemCount() == 8, 8000));
        pick(up, R.id.upload_content_subject_rv, 1);   // 数学
        up.findViewById(R.id.image_answer_photo).performClick();
        retake(up, photo(0x0f));
        assertTrue(Screens.waitFor(() -> up.getMap().containsKey("answerUrl"), 15000));
        up.findViewById(R.id.iv_delete).performClick();
        // Deleting the answer photo removes answerUrl from the map, so the committed question
        // carries none.
        assertFalse(up.getMap().containsKey("answerUrl"));
        up.findViewById(R.id.tv_commit).performClick();
        Pupil.started(UploadSuccessActivity.class);

        // Pausing and resuming the notebook makes it reload, so the new question shows in today's
        // review count.
        home.pause().resume();   // back on the notebook: maths holds one question, due today
        GKWrongquestionMainActivity h = home.get();
        assertTrue(Screens.waitFor(() -> "1题".equals(((TextView) h.findViewById(R.id.tv_review_num)).getText().toString()), 8000));
        h.findViewById(R.id.ll_today_review).performClick();
        RecyclerView due = (RecyclerView) Pupil.inDialog(R.id.lv_list);
        Pupil.clickItem(due, 0, R.id.ll_info);
        assertEquals("https://www.studyhub.example/p-cuotiben/exerciseCard/2", Pupil.started(MainActivity.class).getStringExtra("url"));
    }

    @Test
    public void searchFindsTheStoredQuestionAndOverTheFreeQuotaOffersTheMembership() throws Exception {
        Pupil.logIn();
        // With a quota of 1, the first question still fits and the second needs membership.
        StubServer.setFreeQuestions(1);
        CuotibenUploadWrongActivity first = uploadScreen(photo(0xc3));
        first.findViewById(R.id.rb_search).performClick();
        // The first search finds nothing, since no stored question has this picture yet.
        assertTrue(Screens.waitFor(() -> "暂无相似题目哦,换张图片再试试吧".equals(Pupil.toast()), 8000));
        pick(first, R.id.label_wrong_reason_rv, 0);
        pick(first, R.id.label_mastery_rv, 0);
        pick(first, R.id.upload_content_subject_rv, 2);
        assertTrue(Screens.waitFor(() -> first.getMap().containsKey("contentUrl"), 15000));
        first.findViewById(R.id.tv_commit).performClick();
        Pupil.started(UploadSuccessActivity.class);

        // Same seed as the first photo, so the search now finds the question just stored. Its
        // image under the pupil's folder shows in the web view.
        CuotibenUploadWrongActivity again = uploadScreen(photo(0xc3));
        again.findViewById(R.id.rb_search).performClick();
        assertTrue(Screens.waitFor(() -> again.getMap().containsKey("image_search_id"), 8000));
        LoadDataWithBaseURL shown = shadowOf((android.webkit.WebView) again.findViewById(R.id.upload_content_topic_web)).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("https://upload-tiku.example/cuotiben/" + Pupil.userId() + "/"));
        again.findViewById(R.id.re_upload).performClick();   // another photo: the search id was the old one's
        retake(again, photo(0x3c));
        // A retaken photo drops the old search id, which belonged to the previous picture.
        assertFalse(again.getMap().containsKey("image_search_id"));
        pick(again, R.id.label_wrong_reason_rv, 0);
        pick(again, R.id.label_mastery_rv, 0);
        pick(again, R.id.upload_content_subject_rv, 2);
        assertTrue(Screens.waitFor(() -> again.getMap().containsKey("contentUrl"), 15000));
        again.findViewById(R.id.tv_commit).performClick();
        // The over-quota dialog's button shows the quota toast and opens the membership page.
        Pupil.inDialog(R.id.btn_open_vip).performClick();
        assertTrue(Pupil.toast(), Pupil.toast().startsWith("免费用户最多可存1道错题"));
        assertEquals("https://www.vendor.example/cuotibenvip", Pupil.started(MainActivity.class).getStringExtra("url"));
    }

    @Test
    public void twoTabUploadFindsTheEarlierQuestionAndTakesGradeAndLabels() throws Exception {
        Pupil.logIn();
        // Granting the permissions up front lets the photo dialog go straight to the camera,
        // without a request step.
        shadowOf(Pupil.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UploadWrongQuestionActivity> screen = Robolectric.buildActivity(UploadWrongQuestionActivity.class).setup();
        UploadWrongQuestionActivity up = screen.get();
        up.findViewById(R.id.upload_content_topic_img).performClick();
        Pupil.inDialog(R.id.tv_take_photo).performClick();
        File picture = photo(0x99);
        // Stored before the photo is taken, so the search after upload finds this question.
        storeEarlier(picture, 4);
        retake(up, picture);
        // The map lives on the fragment's companion object, so it is read there rather than from
        // the activity.
        assertTrue(Screens.waitFor(() -> UploadContentFragment.Companion.getMap().containsKey("contentUrl"), 15000));
        up.findViewById(R.id.ll_use_orc).performClick();
        // The search fills the point section with the earlier question's subject and records its
        // image_search_id.
        assertTrue(Screens.waitFor(() -> up.findViewById(R.id.ll_point).isShown(), 8000));
        assertEquals("物理", ((TextView) up.findViewById(R.id.upload_content_point_text)).getText().toString());
        assertTrue(UploadContentFragment.Companion.getMap().containsKey("image_search_id"));

        up.findViewById(R.id.upload_content_parse_img).performClick();   // the answer, from the album
        Pupil.inDialog(R.id.tv_take_pic).performClick();
        Intent album = Pupil.started(imagepicker.activity.ImagePickerActivity.class);
        ArrayList<MediaFile> chosen = new ArrayList<>(Collections.singletonList(new MediaFile(photo(0x0f).getPath(), "image/jpeg")));
        // The album result is a list of MediaFile under "selectItems". The screen then starts the
        // camera screen with that picture, whose result is passed back without playing the camera.
        shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectItems", chosen));
        Intent take = Pupil.started(TakePhotoActivity.class);
        TakePhotoActivity answer = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        shadowOf(up).receiveResult(take, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        assertTrue(Screens.waitFor(() -> UploadContentFragment.Companion.getMap().containsKey("answerUrl"), 15000));

        up.findViewById(R.id.upload_content_grade_select).performClick();
        GradeSelectActivity grades = Robolectric.buildActivity(GradeSelectActivity.class, Pupil.started(GradeSelectActivity.class)).setup().get();
        Pupil.clickItem(grades.findViewById(R.id.select_grade_rv), 7, 0);   // 初二
        assertTrue(Screens.waitFor(() -> "初二".equals(((TextView) up.findViewById(R.id.upload_content_grade_text)).getText().toString()), 8000));

        up.findViewById(R.id.upload_content_next).performClick();
        assertTrue(Screens.waitFor(() -> up.findViewById(R.id.upload_label_next) != null, 8000));
        commitSays(up, R.id.upload_label_next, "请选择错题原因");
        pick(up, R.id.label_wrong_reason_rv, 0);
        pick(up, R.id.label_question_form_rv, 0);
        pick(up, R.id.upload_content_subject_rv, 3);   // 初二: physics
        up.findViewById(R.id.upload_label_next).performClick();
        Pupil.started(UploadSuccessActivity.class);
        assertTrue(up.isFinishing());
        // Destroying the first screen leaves the still-posted grade event for the next upload
        // screen to pick up.
        screen.pause().stop().destroy();   // the grade change, still posted, reaches the next upload screen
        List<Throwable> crashes = new ArrayList<>();
        // Undelivered RxJava errors are collected here instead of going to the default handler.
        RxJavaPlugins.setErrorHandler(crashes::add);   // what would close the app on a device
        ActivityController<UploadWrongQuestionActivity> again = Robolectric.buildActivity(UploadWrongQuestionActivity.class).setup();
        assertEquals("初二", ((TextView) again.get().findViewById(R.id.upload_content_grade_text)).getText().toString());
        // Any EventBus dispatch failure naming UploadContentFragment would show up in its log.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.startsWith("Could not dispatch") && log.msg.contains("UploadContentFragment")));
        // Opening labels then destroying at once leaves the subject request to finish after the
        // screen is gone. No RxJava error may come of it within the second of waiting.
        again.get().findViewById(R.id.upload_item_label).performClick();   // left before the labels' subjects come
        again.pause().stop().destroy();
        Screens.waitFor(() -> false, 1000);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void successScreenContinuesWithANewPhotoOrFinishes() {
        UploadSuccessActivity done = Robolectric.buildActivity(UploadSuccessActivity.class).setup().get();
        // Back is ignored on the success screen, so it stays open.
        done.onBackPressed();
        assertFalse(done.isFinishing());
        // Continuing starts the camera screen again and closes this one.
        done.findViewById(R.id.jixu_paisuo).performClick();
        Pupil.started(TakePhotoActivity.class);
        assertTrue(done.isFinishing());
        UploadSuccessActivity end = Robolectric.buildActivity(UploadSuccessActivity.class).setup().get();
        // Ending closes the screen and notifies a refresh to the SDK listeners.
        end.findViewById(R.id.jieshu_upload).performClick();
        assertTrue(end.isFinishing());
        assertTrue(heard.events.contains("refresh"));
    }
}
