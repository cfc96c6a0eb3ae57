/*
 * Robolectric tests that open WebActivity on an ad address and then act as its page would. Each
 * test pulls the WebView and the object registered as "JsBridgeApp" through Pages, calls bridge
 * methods or the WebView clients directly, and checks the load headers, WebView settings, started
 * activities, toasts and the scripts the activity runs back into the page. The ScriptLog shadow
 * named in @Config records every evaluateJavascript call and the debugging switch. setUp and
 * tearDown reset StubServer, FileProvider and EventBus state around each test, so scripts and
 * toasts come only from the current test.
 */
package com.nordeza.gkwrong.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.WebActivity;
import com.nordeza.gkwrong.record.RecordVoiceActivity;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.BaseFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job E5: the ad's page in WebActivity and its bridge calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.ScriptLog.class)
public class AdPageTest {
    /**
     * Log-in headers go only to this address's loads; the news.other.example address used below
     * gets none, which the first two tests set side by side.
     */
    private static final String AD = "https://www.app.example/activity/spring?from=ad";

    @Before
    public void setUp() throws Exception {
        // Must run before any helper that talks to StubServer. It also empties FileProvider's
        // static root cache, so storage roots kept from an earlier test are not reused.
        Pages.start();
    }

    @After
    public void tearDown() {
        // Unregisters the screens this test opened from EventBus and clears the recorded scripts;
        // otherwise a later test's events would reach stale activities, and an old script could
        // satisfy Pages.script.
        Pages.close();
    }

    /** WebActivity as the ad opens it. */
    private static WebActivity ad() {
        return ad(AD);
    }

    private static WebActivity ad(String url) {
        // WebActivity reads the page address from the "url" extra; Pages.open runs the full
        // lifecycle, so the first load has already happened when it returns.
        Bundle extras = new Bundle();
        extras.putString("url", url);
        return Pages.open(WebActivity.class, new Intent(Pages.app(), WebActivity.class).putExtras(extras));
    }

    @Test
    public void adPageLoadsWithTheLoginHeadersAndClosesWhenThePageLogsIn() throws Exception {
        // Logging in first puts the auth token in preferences, so the load can carry it as "App "
        // plus the token.
        Pages.logIn();
        WebActivity page = ad();
        WebView view = Pages.webView(page);
        String auth = Pages.sp().getAuth_token();
        assertEquals(AD, shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("App " + auth, headers.get("Authorization"));
        assertEquals("nordeza", headers.get("gchannel"));
        // the user agent goes to every host the page fetches from, so it names the app but holds no token
        assertTrue(view.getSettings().getUserAgentString().endsWith(" nordezaHD/ GKChannel/ nordeza/ "));
        assertFalse(view.getSettings().getUserAgentString().contains(auth));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(Pages.ScriptLog.debugging);
        // an ad on another host gets neither the log-in headers, the token nor the bridge
        WebView other = Pages.webView(ad("https://news.other.example/activity/spring"));
        assertNull(shadowOf(other).getLastAdditionalHttpHeaders());
        assertFalse(other.getSettings().getUserAgentString().contains(auth));
        assertNull(shadowOf(other).getJavascriptInterface("JsBridgeApp"));
        WebActivity js = Pages.bridge(page);
        // A reply with status 200 but data.code "400" leaves the page open; only data.code "200"
        // finishes the activity and destroys its WebView.
        js.setLoginInfo("{\"status\":200,\"data\":{\"code\":\"400\"}}");
        assertFalse(page.isFinishing());
        js.setLoginInfo("{\"status\":200,\"data\":{\"code\":\"200\"}}");
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void loginLinksOpenTheLoginScreenOrLogInWithWhatItHolds() throws Exception {
        // register posts straight to the server without touching preferences, so the phone reaches
        // them only through the log-in screen filled in on the next line.
        String mobile = Pages.register("abc123");
        Pages.loginScreen(mobile, "abc123");
        // Marks the app as logged out, so the log-in links below are handled as they would be for
        // a visitor.
        WEApplication.isLogin = false;
        WebActivity page = ad();
        WebView view = Pages.webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A /user/login link is consumed (returns true) and opens LoginActivity instead of loading
        // in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.sample-host.example/user/login"));
        Pages.started(LoginActivity.class);
        // A link to another host is also consumed, but it is reloaded without any additional
        // headers, so nothing from the log-in leaks to that host.
        assertTrue(client.shouldOverrideUrlLoading(view, Pages.request("https://news.other.example/next")));
        assertEquals("https://news.other.example/next", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders());
        // appLoginRedirect finishes the page and logs in in the background; the wait below allows
        // up to 8 seconds for is_login to turn true.
        assertTrue(client.shouldOverrideUrlLoading(view, Pages.request("https://www.vip.example/user/appLoginRedirect?to=pay")));
        assertTrue(page.isFinishing());
        assertTrue(Screens.waitFor(() -> Pages.sp().getBoolean("is_login"), 8000));
        assertEquals(mobile, Pages.sp().getString("mobile"));
    }

    @Test
    public void fileDownloadSavesTheFileAndRefusesAPathOutOfTheFolder() throws Exception {
        WebActivity js = Pages.bridge(ad());
        byte[] doc = "rules of the game".getBytes(StandardCharsets.UTF_8);
        String url = StubServer.putFile("docs/rules.doc", doc);
        String added = "文件已添加下载，请您至缓存中心查看下载详情！";
        // "/../../rules" would climb out of the download folder, so no download starts and the
        // "added" toast never appears.
        js.fileDownload("{\"fileUrl\":\"" + url + "\",\"fileName\":\"/../../rules\",\"fileSize\":\"17\",\"fileSuffixName\":\".doc\"}");
        assertNotEquals(added, Pages.toast());
        js.fileDownload("{\"fileUrl\":\"" + url + "\",\"fileName\":\"rules\",\"fileSize\":\"17\",\"fileSuffixName\":\".doc\"}");
        assertEquals(added, Pages.toast());
        // The saved path is the SD card path plus the folder name plus fileName and
        // fileSuffixName, so "rules" with ".doc" becomes "rules.doc".
        File saved = new File(ImageUtils.getSDCardPath() + "大使文件目录rules.doc");
        // The download runs in the background; the wait ends once the file holds all 17 bytes of
        // "rules of the game".
        assertTrue(Screens.waitFor(() -> saved.length() == doc.length, 8000));
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void inputCallsOpenThePickerOfTheirOneCategoryOrTheRecorder() {
        // Permissions are granted first so each call opens its picker straight away instead of
        // asking for them.
        Pages.grant(MANAGE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO);
        WebActivity page = ad();
        WebActivity js = Pages.bridge(page);
        String call = "{\"onSelected\":\"sel\",\"onError\":\"err\",\"fileTypes\":\"jpg,pdf\",\"filesLimit\":3";
        // Without fileCategory nothing starts on this page.
        js.inputFile(call + "}");
        assertNull(shadowOf(page).getNextStartedActivity());
        js.inputFile(call + ",\"fileCategory\":[\"photo\"]}");
        // MaxNumber takes the filesLimit of 3.
        assertEquals(3, Pages.started(ImagePickActivity.class).getIntExtra("MaxNumber", 0));
        js.inputFile(call + ",\"fileCategory\":[\"file\"]}");
        // Of "jpg,pdf" only "pdf" reaches the file picker as a suffix.
        assertArrayEquals(new String[]{"pdf"}, Pages.started(NormalFilePickActivity.class).getStringArrayExtra("Suffix"));
        js.inputVoice("{\"onSuccess\":\"ok\",\"onError\":\"err\",\"voiceLengthLimit\":20}");
        assertEquals(20, Pages.started(RecordVoiceActivity.class).getIntExtra("voiceLengthLimit", 0));
        // the page's photo chooser is answered once: a second cancelled picker does not answer it again
        Uri[][] given = {new Uri[0]};
        // given starts non-null so the test can see whether the chooser's callback has run.
        shadowOf(Pages.webView(page)).getWebChromeClient().onShowFileChooser(Pages.webView(page), uris -> given[0] = uris, null);
        // The first cancelled result answers the callback with null.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(given[0]);
        given[0] = new Uri[0];
        // The callback is already spent, so this second cancelled result must leave given
        // untouched.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNotNull(given[0]);
    }

    @Test
    public void inputFileUploadsThePickedFileAndTellsThePage() throws Exception {
        Pages.logIn();
        Pages.grant(MANAGE_EXTERNAL_STORAGE);
        // The folder name contains a dot, while the file's own extension is ".pdf".
        File notes = new File(Environment.getExternalStorageDirectory(), "Docs.2024/plan.pdf");
        notes.getParentFile().mkdirs();
        byte[] bytes = "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8);
        Files.write(notes.toPath(), bytes);
        WebActivity page = ad();
        Pages.<WebActivity>bridge(page).inputFile("{\"onSelected\":\"sel\",\"onUploading\":\"up\",\"onUploadComplete\":\"done\","
                + "\"onError\":\"err\",\"fileTypes\":\"pdf\",\"filesLimit\":1,\"fileCategory\":[\"file\"]}");
        ArrayList<BaseFile> picked = new ArrayList<>();
        // The picked entry is named "plan", yet the page must be told 'plan.pdf', so the reported
        // name has to come from the path's last segment and not from the folder's dot.
        picked.add(new BaseFile("plan", notes.getPath(), bytes.length));
        shadowOf(page).receiveResult(Pages.started(NormalFilePickActivity.class), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
        Pages.script("sel([{filename:'plan.pdf',filesize:" + bytes.length + "}])");
        // The group captures the uploaded file's URL; fetching it must return the same bytes that
        // were picked.
        Matcher done = Pattern.compile("done\\(\\{filename:'plan.pdf',fileurl:'([^']+)',filesize:" + bytes.length + "\\}\\)")
                .matcher(Pages.script("done("));
        assertTrue(done.find());
        assertArrayEquals(bytes, Pages.get(done.group(1)));
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatPayAnswersThroughItsEntryScreen() {
        WebActivity js = Pages.bridge(ad());
        js.startPay("{\"payType\":\"Alipay\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"orderInfo\":\"biz=vip\"}}");
        // In this environment the Alipay call fails, and the onError callback receives a result
        // whose resultStatus is "6001".
        assertTrue(Pages.script("javascript:unpaid(").contains("\"resultStatus\":\"6001\""));
        js.startPay("{\"payType\":\"Weixin\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"appid\":\"wx1\","
                + "\"partnerid\":\"p1\",\"prepayid\":\"prepay-1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        // Sends the pay response with errCode 0 through the SDK channel and opens the pay entry
        // screen, which relays it to the page's onResult callback.
        Pages.weChatPays(0);
        assertTrue(Pages.script("javascript:paid(").contains("\"errCode\":0"));
    }
}
