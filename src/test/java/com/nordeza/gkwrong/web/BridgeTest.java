/*
 * Robolectric tests of MainActivity's "JsBridgeApp" calls, made with the same arguments the page
 * sends. Each test opens MainActivity on a subject page, takes the bridge object from its WebView,
 * and checks the activities, dialogs, clipboard, files, toasts and page scripts that follow. Calls
 * that work in the background (downloads, uploads, audio, log-in) are observed through
 * Screens.waitFor polling inside the Pages helpers. setUp starts StubServer and resets
 * FileProvider, and tearDown detaches the opened screens from EventBus and drops recorded scripts.
 */
package com.nordeza.gkwrong.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.nordeza.gkwrong.Constants;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory;
import com.nordeza.gkwrong.cuotibensdk.listeners.GKWrongquestionSdkListener;
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.nordeza.gkwrong.view.Share;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.BaseFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E2 and E3: the page's "JsBridgeApp" calls in MainActivity, made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.ScriptLog.class)
public class BridgeTest {
    /**
     * The subject page every test opens MainActivity on.
     */
    private static final String URL = "https://www.studyhub.example/p-cuotiben/subject/3";
    /**
     * Left without a closing brace, so each test appends either a fileCategory member or just "}".
     * The upload URL is expected to start with bucketdomain followed by "/" and uploadbucket.
     */
    private static final String FILE_CALL = "{\"onSelected\":\"sel\",\"onUploading\":\"up\",\"onUploadComplete\":\"done\","
            + "\"onError\":\"err\",\"fileTypes\":\"png,pdf,doc\",\"filesLimit\":1,\"uploadbucket\":\"work-files\","
            + "\"bucketdomain\":\"https://upload-tiku.example\"";

    @Before
    public void setUp() throws Exception {
        Pages.start();
    }

    @After
    public void tearDown() {
        Pages.close();
    }

    /**
     * MainActivity registers itself as the bridge object, so the cast returns the activity's own
     * instance.
     */
    private static MainActivity js(Activity page) {
        return Pages.bridge(page);
    }

    @Test
    public void pageOpensPagesAndTheCameraAndTellsTheSdkCaller() throws Exception {
        MainActivity page = Pages.main(URL);
        // navigateWebPage starts another MainActivity and passes the address through its "url"
        // extra.
        js(page).navigateWebPage("{\"url\":\"https://www.studyhub.example/p-cuotiben/subject/4\"}");
        assertEquals("https://www.studyhub.example/p-cuotiben/subject/4", Pages.started(MainActivity.class).getStringExtra("url"));
        Pages.grant(MANAGE_EXTERNAL_STORAGE, CAMERA);
        // Needs the camera and storage permissions granted above, or TakePhotoActivity would not
        // start.
        js(page).uploadWrongQuestion();
        Pages.started(TakePhotoActivity.class);
        List<String> events = new ArrayList<>();
        // Only onSdkEvent records anything; the other callbacks are empty because this test does
        // not trigger them.
        GKWrongquestionSdkListener listener = new GKWrongquestionSdkListener() {
            public void onSdkEvent(String type) {
                events.add(type);
            }

            public void onRefresh() {
            }

            public void onRefreshMainData() {
            }

            public void onSetting(android.content.Context context) {
            }
        };
        GKWrongquestionDataFactory.getInstance().addGKWrongquestionSdkListener(listener);
        js(page).sendNordezaSdkEvent("{\"type\":\"vip\"}");
        // The listener is removed before the assertion, so a failing check cannot leave it
        // registered on the shared factory for later tests.
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(listener);
        // The listener receives the page's JSON text unchanged, not just the value of its type
        // member.
        assertEquals("{\"type\":\"vip\"}", events.get(0));
    }

    @Test
    public void shareDialogCopiesTheLinkOrGoesToWeChat() {
        MainActivity page = Pages.main(URL);
        js(page).share("https://www.studyhub.example/p/3", "题目", "一道错题", "https://img.sharehost.example/static/s.png", "u1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_copy).performClick();
        // Idling the main looper for a second lets the copy handler's queued work run and the
        // dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        // With no query in the link, the referrer is appended as "?fxrefer=u1".
        assertEquals("https://www.studyhub.example/p/3?fxrefer=u1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
        js(page).share("https://www.studyhub.example/p/88?x=1", "题目", "一道错题", "https://img.sharehost.example/static/s.png", "u9");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When the link already has a query (?x=1), the referrer is joined with "&" instead.
        assertEquals("https://www.studyhub.example/p/88?x=1&fxrefer=u9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        js(page).webShare("{\"url\":\"https://www.studyhub.example/p/4\",\"title\":\"t\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // Without the com.tencent.mm package installed, tapping the first share target only shows
        // this toast.
        assertEquals("微信未安装", Pages.toast());
        installWeChat();
        js(page).webShare("{\"url\":\"https://www.studyhub.example/p/4\",\"title\":\"t\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.wechatclub).performClick();
        // The second share target sets the share scene to "onMenuShareTimeline" and marks the
        // share as coming from the web page.
        assertEquals("onMenuShareTimeline", WEApplication.shareScene);
        assertEquals("正在打开微信...", Pages.toast());
        assertTrue(Share.isShareFromWeb);
        MainActivity.uploadShareResult("-2", "用户取消");
        // The static result call passes the code and the message to the page's
        // __onUserDoShareResult in that order.
        assertEquals("javascript:__onUserDoShareResult(-2,\"用户取消\")", Pages.script("__onUserDoShareResult"));
    }

    @Test
    public void shareImageToSpecifyAppSavesThePicturesImageAndHandsItToWeChat() {
        Pages.grant(MANAGE_EXTERNAL_STORAGE);
        MainActivity page = Pages.main(URL);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is encoded as a base64 data URL, the same shape of imageUrl the page
        // sends.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String call = "{\"imageName\":\"card.jpg\",\"shareType\":\"ShareAppMessage\",\"imageUrl\":\"data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}";
        js(page).shareImageToSpecifyApp(call);
        // Before the package is installed the call stops at this toast, and nothing is chosen.
        assertEquals("您需要安装微信客户端", Pages.toast());
        installWeChat();
        js(page).shareImageToSpecifyApp(call);
        // The chooser wraps the send intent, which targets the ShareImgUI component.
        Intent send = Pages.started("chooser", i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        // The decoded image is saved under its imageName in the album folder before it is handed
        // on.
        assertTrue(new File(ImageUtils.getSDCardPath() + "示例相册", "card.jpg").length() > 0);
    }

    @Test
    public void playAudioDownloadsThenPlaysAndTellsThePageWhenDone() {
        MainActivity page = Pages.main(URL);
        byte[] audio = "ID3 a short word".getBytes(StandardCharsets.UTF_8);
        String url = StubServer.putFile("audio/word-7.mp3", audio);
        File local = new File(SPUtils.getAudioPath() + "word-7.mp3");
        // ShadowMediaPlayer needs media info registered for the downloaded file's path before
        // playback; this gives 1500 ms of audio with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        js(page).playAudio("{\"uri\":\"" + url + "\",\"name\":\"word-7.mp3\",\"onSuccess\":\"played\"}");
        assertTrue(Screens.waitFor(() -> {
            // Each pass idles the main looper 200 ms, so the 1500 ms of playback can reach its end
            // and trigger the onSuccess script.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return Pages.scripts.contains("javascript:played()");
        }, 10000));
        assertEquals(audio.length, local.length());
        page.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // getCurrentVolume reads the STREAM_MUSIC level set just above.
        assertEquals(6, js(page).getCurrentVolume());
    }

    @Test
    public void fileDownloadSavesTheFileAndRefusesANameWithASlash() throws Exception {
        MainActivity page = Pages.main(URL);
        byte[] pdf = "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8);
        String url = StubServer.putFile("docs/plan-1.pdf", pdf);
        String added = "文件已添加下载，请您至缓存中心查看下载详情！";
        // "../plan" contains a slash, so no download starts and the "added" toast never appears.
        js(page).fileDownload("{\"fileUrl\":\"" + url + "\",\"fileName\":\"../plan\",\"fileSize\":\"13\",\"fileSuffixName\":\".pdf\"}");
        assertNotEquals(added, Pages.toast());
        js(page).fileDownload("{\"fileUrl\":\"" + url + "\",\"fileName\":\"plan\",\"fileSize\":\"13\",\"fileSuffixName\":\".pdf\"}");
        assertEquals(added, Pages.toast());
        File saved = new File(ImageUtils.getSDCardPath() + "大使文件目录plan.pdf");
        // The folder name plus "plan" plus ".pdf" gives the path; the wait ends once all 13 bytes
        // of "%PDF-1.4 plan" are written.
        assertTrue(Screens.waitFor(() -> saved.length() == pdf.length, 8000));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatPaysAnswerThroughItsEntryScreen() {
        MainActivity page = Pages.main(URL);
        js(page).startPay("{\"payType\":\"Alipay\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"orderInfo\":\"biz=vip\"}}");
        assertTrue(Pages.script("javascript:unpaid(").contains("\"resultStatus\":\"6001\""));
        js(page).startPay("{\"payType\":\"Weixin\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"appid\":\"wx1\","
                + "\"partnerid\":\"p1\",\"prepayid\":\"prepay-1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        // A response with errCode 0 reaches the page through onResult ("paid").
        Pages.weChatPays(0);
        assertTrue(Pages.script("javascript:paid(").contains("\"errCode\":0"));
        // errCode -2 goes to onError ("unpaid") instead; the first script containing it must be
        // the unpaid call.
        Pages.weChatPays(-2);
        assertTrue(Pages.script("\"errCode\":-2").startsWith("javascript:unpaid("));
    }

    @Test
    public void inputFileUploadsThePickedFileAndTellsThePage() throws Exception {
        Pages.logIn();
        Pages.grant(MANAGE_EXTERNAL_STORAGE);
        byte[] notes = "%PDF-1.4 my notes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.pdf").toPath(), notes);
        MainActivity page = Pages.main(URL);
        js(page).inputFile(FILE_CALL + ",\"fileCategory\":[\"file\"]}");
        Intent pick = Pages.started(NormalFilePickActivity.class);
        // From "png,pdf,doc", the file picker gets only "pdf" and "doc".
        assertArrayEquals(new String[]{"pdf", "doc"}, pick.getStringArrayExtra("Suffix"));
        // The real picker runs here; the wait below gives it up to 8 seconds to list the one
        // matching file, notes.pdf.
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, pick).setup().get();
        ListView list = picker.findViewById(com.vincent.filepicker.R.id.vw_filepicker_list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 8000));
        list.performItemClick(null, 0, 0);
        picker.findViewById(com.vincent.filepicker.R.id.vw_filepicker_done).performClick();
        // The picker's own result code and intent go back to the page, just as a finished pick
        // would.
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Pages.script("sel([{filename:'notes.pdf',filesize:" + notes.length + "}])");
        // Upload progress is reported as proc 0 before the completion callback.
        Pages.script("up({filename:'notes.pdf',proc:0})");
        Matcher done = Pattern.compile("done\\(\\{filename:'notes.pdf',fileurl:'([^']+)',filesize:" + notes.length + "\\}\\)")
                .matcher(Pages.script("done("));
        assertTrue(done.find());
        // The upload URL starts with bucketdomain followed by "/work-files", taken from the call's
        // bucket members.
        assertTrue(done.group(1).startsWith("https://upload-tiku.example/work-files"));
        assertArrayEquals(notes, Pages.get(done.group(1)));
    }

    @Test
    public void inputFileWithoutCategoryOffersPhotoOrFileAndAFailedTokenTellsThePage() throws Exception {
        Pages.grant(MANAGE_EXTERNAL_STORAGE, CAMERA);
        MainActivity page = Pages.main(URL);
        js(page).inputFile(FILE_CALL + "}");
        // With no fileCategory a dialog offers a photo or a file; the photo choice opens the image
        // picker with MaxNumber equal to filesLimit, 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_image).performClick();
        assertEquals(1, Pages.started(ImagePickActivity.class).getIntExtra("MaxNumber", 0));
        js(page).inputFile(FILE_CALL + "}");
        ShadowDialog.getLatestDialog().findViewById(R.id.select_file).performClick();
        Intent pick = Pages.started(NormalFilePickActivity.class);
        File photo = new File(Environment.getExternalStorageDirectory(), "p");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<BaseFile> picked = new ArrayList<>();
        picked.add(new BaseFile("p", photo.getPath(), 3));
        String api = Constants.Companion.getAPI_WORK();
        // Pointing the work API at port 9 makes the upload token request fail; finally puts the
        // old address back so later tests are unaffected.
        Constants.Companion.setAPI_WORK("https://work.example:9/");
        try {
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
            Pages.script("sel([{filename:'p',filesize:3}])");
            // The failure reaches the page as the onError callback inside try/catch, carrying the
            // upload-failed message.
            assertEquals("try{javascript:err('很遗憾，上传失败，请重试')}catch(e){}", Pages.script("err("));
        } finally {
            Constants.Companion.setAPI_WORK(api);
        }
    }

    /**
     * Registers a com.tencent.mm package, with the same name on its ApplicationInfo, so the app's
     * installed-package check finds it.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(Pages.app().getPackageManager()).installPackage(weChat);
    }
}
