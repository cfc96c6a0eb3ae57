/*
 * Robolectric tests that open MainActivity on a web address through the helper Pages and check
 * what its WebView and clients do. They cover the token log-in load with its headers and user
 * agent, the routing of links to app screens or in-page loads, and the print button driven by a
 * script result. They also cover saving or sharing a long-pressed image, the file chooser,
 * full-screen video, and back and close handling. Each test runs between Pages.start and
 * Pages.close, and the Config annotation installs the Pages.ScriptLog shadow for every test.
 */
package com.nordeza.gkwrong.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.SettingActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;


import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job E1: a page in MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.ScriptLog.class)
public class WebPageTest {
    /**
     * Page address opened by every test; the link test expects a later address on this same
     * studyhub host to get the log-in headers and the bridge again.
     */
    private static final String URL = "https://www.studyhub.example/p-cuotiben/subject/2";

    /**
     * Runs before each test so every test begins from what Pages.start sets up; tearDown undoes it
     * with Pages.close after the test.
     */
    @Before
    public void setUp() throws Exception {
        Pages.start();
    }

    @After
    public void tearDown() {
        Pages.close();
    }

    /**
     * Logs in first so SPUtils holds an auth token; the first load must then go to the account
     * host's loginfromapptoken address rather than to URL itself.
     */
    @Test
    public void pageOpensThroughTheAppTokenLoginWithHeadersAndAgent() throws Exception {
        Pages.logIn();
        MainActivity page = Pages.main(URL);
        WebView view = Pages.webView(page);
        SPUtils sp = Pages.sp();
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://account.edu-app.example/loginfromapptoken?"));
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        // The Authorization header is the saved auth token after the word App and a space, and
        // sdk-token is the saved cuoti_sdk_token value unchanged.
        assertEquals("App " + sp.getAuth_token(), headers.get("Authorization"));
        assertEquals(sp.getString("cuoti_sdk_token"), headers.get("sdk-token"));
        // The user agent must end with the three app markers, the version name and one trailing
        // space, so a missing space fails the check.
        assertTrue(view.getSettings().getUserAgentString().endsWith("nordeza/ nordezaCuotiben/ nordezaSDKModule/" + SPUtils.getVersionName(page) + " "));
        // Mixed content is expected in compatibility mode, and pages loaded from file URLs must
        // not reach other origins.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        // ScriptLog.debugging is a static flag on the shadow installed for this class and must
        // still be false after the page opens.
        assertFalse(Pages.ScriptLog.debugging);
        // the stand-in takes the token and user id and leads on to the page, with the pupil's cookie
        assertEquals(URL, Pages.load(view));
        // After Pages.load the view's address is URL, so the student cookie must be stored for
        // that address.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(view.getUrl()).contains("student="));
    }

    /**
     * Saves a mobile number first so the web log-in link can be seen to remove it; a single
     * WebViewClient then handles every kind of link in turn.
     */
    @Test
    public void linksOpenTheLoginOrTheAppScreensOrStayInThePage() {
        Pages.sp().put("mobile", "13700000000");
        MainActivity page = Pages.main(URL);
        WebView view = Pages.webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A web log-in link is taken over by the client instead of loading; it opens LoginActivity
        // and drops the saved mobile number.
        assertTrue(client.shouldOverrideUrlLoading(view, Pages.request("https://www.edu-app.example/user/login?back=1")));
        Pages.started(LoginActivity.class);
        assertFalse(Pages.sp().contains("mobile"));
        // Custom nordeza links open app screens, here SettingActivity for the setting link.
        assertTrue(client.shouldOverrideUrlLoading(view, "nordeza://setting?from=page"));
        Pages.started(SettingActivity.class);
        // For a weixin link the test checks only that the client takes it over.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
        // another host loads once, without the log-in headers and the bridge; the app's own pages get both
        assertTrue(client.shouldOverrideUrlLoading(view, Pages.request("http://news.other.example/next")));
        assertEquals("http://news.other.example/next", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders());
        assertNull(shadowOf(view).getJavascriptInterface("JsBridgeApp"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.studyhub.example/next"));
        assertEquals("https://www.studyhub.example/next", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        // The object registered under JsBridgeApp is the activity itself.
        assertEquals(page, shadowOf(view).getJavascriptInterface("JsBridgeApp"));
        // The nordeza login link opens LoginActivity and also finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "nordeza://login"));
        Pages.started(LoginActivity.class);
        assertTrue(page.isFinishing());
    }

    /**
     * On page finish the client evaluates a script that looks for the nordeza_showprintbutton tag,
     * and the script's result decides the button: the string 1 shows it and null hides it.
     */
    @Test
    public void printButtonFollowsThePagesMetaTag() {
        MainActivity page = Pages.main(URL);
        WebView view = Pages.webView(page);
        ShadowWebView web = shadowOf(view);
        View print = page.findViewById(R.id.tv_rigth_1);
        web.getWebViewClient().onPageFinished(view, URL);
        assertTrue(web.getLastEvaluatedJavascript().contains("nordeza_showprintbutton"));
        // The callback receives a JSON-encoded value, so the string 1 arrives with its quotes.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertEquals(View.VISIBLE, print.getVisibility());
        // The click has no assertion of its own; the page is then finished again, and its script
        // answers null, which must hide the button.
        print.performClick();
        web.getWebViewClient().onPageFinished(view, URL);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(View.GONE, print.getVisibility());
    }

    @Test
    public void longPressOnAnImageSavesOrSharesIt() {
        // Storage access is granted before the page opens; a long press then shows a dialog whose
        // item 1 saves the image and item 0 shares it.
        Pages.grant(MANAGE_EXTERNAL_STORAGE);
        MainActivity page = Pages.main(URL);
        WebView view = Pages.webView(page);
        // The hit test reports an image at this address, which the long-press listener reads.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "https://img.sharehost.example/static/board.png"));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The saved name is the image address's last segment plus .jpg, so board.png becomes
        // board.png.jpg in the 示例相册 folder under the SD card path.
        File saved = new File(ImageUtils.getSDCardPath() + "示例相册", "board.png.jpg");
        // The save completes asynchronously, so the test waits up to 8000 ms for the success toast
        // before checking that the file has bytes.
        assertTrue(Screens.waitFor(() -> "图片已保存至相册".equals(Pages.toast()), 8000));
        assertTrue(saved.length() > 0);
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Sharing starts a chooser that wraps an ACTION_SEND, whose stream is a content URI from
        // the app's provider pointing at the same saved file.
        Intent send = Pages.started("chooser", i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nordeza.gkwrong.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/示例相册/board.png.jpg"));
    }

    @Test
    public void fileChooserHandsThePickedPhotoToThePageOrNothing() {
        MainActivity page = Pages.main(URL);
        WebView view = Pages.webView(page);
        // Slot 0 receives the picked photo and slot 1 the answer to the cancelled pick.
        Uri[][] given = new Uri[2][];
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onShowFileChooser(view, uris -> given[0] = uris, null);
        // The chooser must start an ACTION_PICK for images and wait for its result.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, given[0][0]);
        // Slot 1 is set non-null first, so a cancel can be seen to answer with null rather than
        // leave the callback uncalled.
        given[1] = new Uri[0];
        chrome.onShowFileChooser(view, uris -> given[1] = uris, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(given[1]);
        // a later result of another picker does not answer the page's chooser again
        given[1] = new Uri[0];
        Pages.grant(MANAGE_EXTERNAL_STORAGE);
        // inputFile asks for one pdf and starts NormalFilePickActivity; after that picker's
        // cancel, slot 1 must keep the empty array it was given.
        Pages.<MainActivity>bridge(page).inputFile("{\"onSelected\":\"sel\",\"fileTypes\":\"pdf\",\"filesLimit\":1,\"fileCategory\":[\"file\"]}");
        shadowOf(page).receiveResult(Pages.started(NormalFilePickActivity.class), Activity.RESULT_CANCELED, null);
        assertNotNull(given[1]);
    }

    /**
     * Showing a custom view must turn the page landscape, add a holder around the video to the
     * decor view and set the full-screen flag; hiding it must restore portrait, remove the holder
     * and call the given callback.
     */
    @Test
    public void videoGoesFullScreenAndBack() {
        MainActivity page = Pages.main(URL);
        WebChromeClient chrome = shadowOf(Pages.webView(page)).getWebChromeClient();
        View video = new View(page);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // The video's parent is the holder, and the holder's parent must be the decor view.
        View holder = (View) video.getParent();
        assertEquals(page.getWindow().getDecorView(), holder.getParent());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertNull(holder.getParent());
        assertTrue(hidden[0]);
    }

    /**
     * While the WebView can go back, the back key and back_tv each call goBack, which gives two
     * calls; once it cannot, back_tv finishes the page.
     */
    @Test
    public void backGoesBackInThePageThenClosesAndThePageCanShowClose() {
        MainActivity page = Pages.main(URL);
        ShadowWebView web = shadowOf(Pages.webView(page));
        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.findViewById(R.id.back_tv).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.findViewById(R.id.back_tv).performClick();
        assertTrue(page.isFinishing());

        // A fresh page hides tv_close until the page sends hiddenclosebutton 0 through the
        // bridge's setUIOptions.
        MainActivity other = Pages.main(URL);
        View close = other.findViewById(R.id.tv_close);
        assertEquals(View.GONE, close.getVisibility());
        Pages.<MainActivity>bridge(other).setUIOptions("{\"hiddenclosebutton\":0,\"hiddenbackbutton\":0}");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(other.isFinishing());
        MainActivity third = Pages.main(URL);
        // closeCurrentWebview finishes the page even when given an empty JSON object.
        Pages.<MainActivity>bridge(third).closeCurrentWebview("{}");
        assertTrue(third.isFinishing());
    }
}
