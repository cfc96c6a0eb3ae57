/*
 * Robolectric tests cover the older home screens, the partner deep-link log-in, the update dialog
 * and the download list, each run against stub pages that Pages starts and closes. Pages.ScriptLog
 * is installed as a shadow, so the scripts that pages run and any debugging switch can be checked
 * afterwards. Tests open screens through Pages.open, drive views and JavaScript bridges directly,
 * and compare loaded paths, clipboard text, preferences, logs and row texts. The update and
 * download tests serve seeded random bytes from StubServer and compare the written files with them
 * byte for byte.
 */
package com.nordeza.gkwrong.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.nordeza.gkwrong.GuideActivity;
import com.nordeza.gkwrong.HomeActivity;
import com.nordeza.gkwrong.LaunchUtilsPartner;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.MainFragment;
import com.nordeza.gkwrong.NativeMainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.account.Accounts;
import com.nordeza.gkwrong.adapter.BaseHolder;
import com.nordeza.gkwrong.download.data.DownloadData;
import com.nordeza.gkwrong.download.download.DownloadManager;
import com.nordeza.gkwrong.download.ui.DownloadListAdapter;
import com.nordeza.gkwrong.mjj.LazyViewPager;
import com.nordeza.gkwrong.mjj.PagerBottomTabStrip;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.DUtil;
import com.nordeza.gkwrong.utils.SimpleDownloadCallback;
import com.nordeza.gkwrong.view.UpdateVersionDialog;
import com.nordeza.gkwrong.web.Pages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F2 to F5 (issue 11): HomeActivity, NativeMainActivity, partner log-in, the update dialog and downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.ScriptLog.class)
public class OtherHomesTest {

    @Before
    public void setUp() throws Exception {
        Pages.start();
    }

    @After
    public void tearDown() {
        Pages.close();
    }

    @Test
    public void homeActivityTabsShowTheirPagesShareAndPayAndBackGoesBackInThePage() {
        HomeActivity a = Pages.open(HomeActivity.class, new Intent(Pages.app(), HomeActivity.class));
        PagerBottomTabStrip strip = a.findViewById(R.id.pager_bottom_tab_strip);
        LazyViewPager pager = a.findViewById(R.id.no_viewpager);
        String[] titles = {"首页", "我的店铺", "订单"};
        String[] pages = {"getTuition", "myShop", "myIntroduceOrders"};
        assertEquals(3, strip.getChildCount());
        // Tabs are tapped from last to first so each tap changes the pager, ending with the return
        // to tab 0.
        for (int i = 2; i >= 0; i--) {
            ViewGroup tab = (ViewGroup) strip.getChildAt(i);
            assertEquals(titles[i], ((TextView) tab.getChildAt(0)).getText().toString());
            tab.performClick();
            // The condition is never true, so this is a short pause that lets the lazy pager
            // create and load the tab.
            Screens.waitFor(() -> false, 50);
            assertEquals(i, pager.getCurrentItem());
            // Only the path is compared, not the host or the query of the loaded page.
            assertEquals("/" + pages[i], Uri.parse(shadowOf(web(a, pages[i])).getLastLoadedUrl()).getPath());
        }
        // a double tap on the second tab clears its news dot
        strip.setNews(1, true);
        strip.getChildAt(1).performClick();
        strip.getChildAt(1).performClick();
        assertEquals(View.GONE, ((ViewGroup) strip.getChildAt(1)).getChildAt(1).getVisibility());

        WebView shop = web(a, "myShop");
        // The object registered as the bridge is the tab's MainFragment itself.
        MainFragment js = (MainFragment) shadowOf(shop).getJavascriptInterface("JsBridgeApp");
        // The goods link keeps the shop page's scheme and host and replaces only the path.
        String goods = Uri.parse(shadowOf(shop).getLastLoadedUrl()).buildUpon().path("goods/9").build().toString();
        js.share(goods, "好课", "推荐", "https://img.sharehost.example/static/g.png", "u7");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy).performClick();
        Screens.waitFor(() -> false, 1000);
        // Copying appends fxrefer with the sharer's id passed as the last share argument.
        assertEquals(goods + "?fxrefer=u7",
                a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // A payment the stub cannot complete must call the page's onError function, named here
        // unpaid.
        js.startPay("{\"payType\":\"Alipay\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"orderInfo\":\"biz=shop\"}}");
        assertTrue(Pages.script("javascript:unpaid(").contains("\"resultStatus\":\"6001\""));
        // A static call: the result reaches the page as a script with the code and the quoted
        // message.
        MainFragment.uploadShareResult("-2", "用户取消");
        assertEquals("javascript:__onUserDoShareResult(-2,\"用户取消\")", Pages.script("__onUserDoShareResult"));
        // a photo chooser answered empty when the picker gives no photo, and only once
        Uri[][] given = {new Uri[0]};
        shadowOf(shop).getWebChromeClient().onShowFileChooser(shop, uris -> given[0] = uris, null);
        // Request code 102 with OK and an empty intent delivers null to the chooser.
        js.onActivityResult(102, Activity.RESULT_OK, new Intent());
        assertNull(given[0]);
        // Reseeded: a second result, with another code and canceled, must not call the
        // already-answered callback again.
        given[0] = new Uri[0];
        js.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNotNull(given[0]);
        // the page's settings, and a link to another host leads to a page without the bridge
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, shop.getSettings().getMixedContentMode());
        assertFalse(shop.getSettings().getAllowUniversalAccessFromFileURLs());
        // This page does not turn on web contents debugging.
        assertFalse(Pages.ScriptLog.debugging);
        // A link to another host removes the bridge; loading the goods page again restores it.
        shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, Pages.request("http://news.other.example/next"));
        assertNull(shadowOf(shop).getJavascriptInterface("JsBridgeApp"));
        shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, Pages.request(goods));
        assertNotNull(shadowOf(shop).getJavascriptInterface("JsBridgeApp"));

        shadowOf(shop).setCanGoBack(true);
        // With back history, the back key goes back inside the page and does not finish the
        // activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(shop).getGoBackInvocations());
        assertFalse(a.isFinishing());
    }

    @Test
    public void nativeMainTilesOpenTheirOwnPages() throws Exception {
        Pages.logIn();
        // Granting these up front keeps permission prompts out of the way of the tiles.
        Pages.grant(MANAGE_EXTERNAL_STORAGE, RECORD_AUDIO);
        NativeMainActivity a = Pages.open(NativeMainActivity.class, new Intent(Pages.app(), NativeMainActivity.class));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.banner)).getChildCount());
        RecyclerView grid = a.findViewById(R.id.gv_view);
        // Lays out the grid so that every tile has a view holder that can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        String[] pages = {"index", "work/worklist", "mock", "myPracticeLog", "work/myworks", "mock/record", "classlist", "my"};
        assertEquals(pages.length, grid.getAdapter().getItemCount());
        // Keeps the last tile's intent, which is opened afterwards.
        Intent opened = null;
        for (int i = 0; i < pages.length; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened = Pages.started(MainActivity.class);
            assertEquals("https://app.example/" + pages[i], opened.getStringExtra("url"));
        }
        // the page opens through the app-token log-in and lands on the tile's page
        MainActivity page = Pages.open(MainActivity.class, opened);
        // Opening the intent goes through the app-token log-in, and the web view must end on the
        // tile's page.
        assertEquals("https://app.example/my", Pages.load(Pages.webView(page)));
    }

    @Test
    public void partnerLinkLogsInThroughTheDeviceLoginAndOpensTheHome() throws Exception {
        JSONObject partner = partnerSession();
        GuideActivity caller = Pages.open(GuideActivity.class, new Intent(Pages.app(), GuideActivity.class));
        // jump returns true for the partner link carrying the token, member number and auth code.
        assertTrue(LaunchUtilsPartner.jump(caller, "gankaokouyu://loginFromPartner?auth_token=" + partner.getString("auth_token")
                + "&member_no=" + partner.getString("user_id") + "&auth_code=" + partner.getString("auth_code")));
        assertEquals(Api.APP_HOME, Pages.started(MainActivity.class).getStringExtra("url"));
        assertEquals(partner.getString("user_id"), Pages.sp().getUserId());
        // Both the token and the auth code must be stored and non-empty.
        assertFalse(Pages.sp().getAuth_token().isEmpty() || Pages.sp().getString("auth_code").isEmpty());
        // No log line may contain the stored auth token.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(Pages.sp().getAuth_token()));
        }
        assertTrue(caller.isFinishing());
    }

    @Test
    public void refusedPartnerLoginSaysWhyAndClosesTheCaller() throws Exception {
        JSONObject partner = partnerSession();
        GuideActivity caller = Pages.open(GuideActivity.class, new Intent(Pages.app(), GuideActivity.class));
        // The same session with a wrong auth code must be refused.
        assertTrue(LaunchUtilsPartner.jump(caller, "gankaokouyu://loginFromPartner?auth_token=" + partner.getString("auth_token")
                + "&member_no=" + partner.getString("user_id") + "&auth_code=wrong"));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(Accounts.withText(root, "无法获取用户信息（错误信息：登录信息已失效）") != null);
        // The token stays empty because the refusal stores nothing.
        assertTrue(Pages.sp().getAuth_token().isEmpty());
        // Acknowledging closes the dialog and finishes the caller.
        Accounts.withText(root, "我知道了").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void updateDialogShowsTheNewVersionDownloadsItAndOffersInstall() throws Exception {
        byte[] apk = new byte[300_000];
        // Seeding Random with 7 makes the bytes the same on every run. 300,000 / 1024 = 292.97,
        // which matches the size string "292.97KB".
        new Random(7).nextBytes(apk);
        String url = StubServer.putFile("app/gkwrong-2.1.0.apk", apk);
        GuideActivity a = Pages.open(GuideActivity.class, new Intent(Pages.app(), GuideActivity.class));
        // said[0] records the next button and said[1] the install button.
        boolean[] said = new boolean[2];
        UpdateVersionDialog later = new UpdateVersionDialog(a).setVersionName("2.1.0").setAppSize("292.97KB")
                .setUpdateTime("2026-12-01").setContent("修复已知问题")
                .setOnClickListenerNoForce(new UpdateVersionDialog.onClickListenerNoForce() {
                    public void update() {
                    }

                    public void next() {
                        said[0] = true;
                    }
                });
        later.show();
        assertEquals("2.1.0", text(later, R.id.tv_version_name));
        assertEquals("292.97KB", text(later, R.id.tv_app_size));
        assertEquals("2026-12-01", text(later, R.id.tv_update_time));
        assertEquals("修复已知问题", text(later, R.id.tv_content));
        // The current version shown comes from the app itself; the new one is the version name set
        // above.
        assertEquals("当前版本：1.0 升级版本:2.1.0", text(later, R.id.tv_now_version));
        later.findViewById(R.id.bt_next).performClick();
        assertTrue(said[0]);
        assertFalse(later.isShowing());

        // The download goes to the app's external cache under the APK's name.
        File apkFile = new File(a.getExternalCacheDir(), "gkwrong-2.1.0.apk");
        // A forced update hides the next button, so updating is the only way on.
        UpdateVersionDialog d = new UpdateVersionDialog(a).setVersionName("2.1.0").setForce(true);
        // The update click shows the download layout and starts the download. Progress feeds the
        // bar, and on finish the button text changes and the install layout shows.
        d.setOnClickListenerForce(() -> {
            d.showDownloadLayout();
            DUtil.init(a).url(url).path(apkFile.getParent()).name(apkFile.getName()).build().start(new SimpleDownloadCallback() {
                public void onProgress(long current, long total, float progress) {
                    d.setProgress(total, current, progress);
                }

                public void onFinish(File file) {
                    d.setUpdateText();
                    d.showInstallLayout();
                }
            });
        }).setOnClickListenerInstall(() -> said[1] = true);
        d.show();
        assertEquals(View.GONE, d.findViewById(R.id.bt_next).getVisibility());
        Button update = d.findViewById(R.id.bt_update);
        update.performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_download).getVisibility());
        // The download runs asynchronously; the button's text turning to the install wording marks
        // that it has finished.
        assertTrue(Screens.waitFor(() -> "马上安装".equals(update.getText().toString()), 8000));
        assertEquals(View.VISIBLE, ((LinearLayout) d.findViewById(R.id.ll_btn)).getVisibility());
        assertEquals(100, ((NumberProgressBar) d.findViewById(R.id.np_progress)).getProgress());
        // Both sides of the size text read 292.97KB, since all 300,000 bytes arrived.
        assertEquals("292.97KB / 292.97KB", text(d, R.id.tv_size));
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        // The same button, now in install mode, calls the install listener.
        update.performClick();
        assertTrue(said[1]);
    }

    @Test
    public void downloadRowsStartPauseResumeAndCancel() throws Exception {
        // 4 << 20 is 4,194,304 bytes, 4 MiB, which the row shows as "4.00MB".
        byte[] big = new byte[4 << 20];
        new Random(3).nextBytes(big);
        GuideActivity a = Pages.open(GuideActivity.class, new Intent(Pages.app(), GuideActivity.class));
        File dir = a.getExternalCacheDir();
        DownloadData first = new DownloadData(StubServer.putFile("docs/pack-1.zip", big), dir.getPath(), "pack-1.zip");
        DownloadData second = new DownloadData(StubServer.putFile("docs/pack-2.zip", big), dir.getPath(), "pack-2.zip");
        // The shared manager instance that every row action is forwarded to.
        DownloadManager manager = DownloadManager.getInstance(a);
        DownloadListAdapter adapter = new DownloadListAdapter(a);
        adapter.setActionListener(new DownloadListAdapter.DownloadActionListener() {
            public void start(DownloadData d) {
                manager.start(d);
            }

            public void pause(DownloadData d) {
                manager.pause(d);
            }

            public void resume(DownloadData d) {
                manager.resume(d);
            }

            public void cancel(DownloadData d) {
                manager.cancel(d);
            }

            public void restart(DownloadData d) {
                manager.restart(d);
            }
        });
        adapter.setDataList(Arrays.asList(first, second));
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
        a.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Pausing right after starting must leave no finished file under the final name.
        row.findViewById(R.id.start).performClick();
        row.findViewById(R.id.pause).performClick();
        assertTrue(Screens.waitFor(() -> "pack-1.zip：已暂停".equals(text(row, R.id.name)), 8000));
        assertFalse(new File(dir, "pack-1.zip").exists());
        row.findViewById(R.id.resume).performClick();
        // Resuming finishes the download, which must then match the served bytes.
        assertTrue(Screens.waitFor(() -> "pack-1.zip：已完成".equals(text(row, R.id.name)), 8000));
        assertEquals("4.00MB/4.00MB", text(row, R.id.download_size));
        assertEquals("100.0%", text(row, R.id.percentage));
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "pack-1.zip").toPath()));

        View other = list.findViewHolderForAdapterPosition(1).itemView;
        other.findViewById(R.id.start).performClick();
        // Cancelling must remove both the final file and its .tmp partial.
        other.findViewById(R.id.cancel).performClick();
        assertTrue(Screens.waitFor(() -> "pack-2.zip：已取消".equals(text(other, R.id.name)), 8000));
        assertFalse(new File(dir, "pack-2.zip").exists());
        assertFalse(new File(dir, "pack-2.zip.tmp").exists());

        // the first row, downloading again, is recycled for the second item: it shows the second's state alone
        row.findViewById(R.id.restart).performClick();
        adapter.bindViewHolder((BaseHolder) list.findViewHolderForAdapterPosition(0), 1);
        row.findViewById(R.id.cancel).performClick();
        // Waits until the first item stops downloading; the short pause after it lets any late
        // update reach the row.
        assertTrue(Screens.waitFor(() -> !manager.isDownloading(first), 8000));
        Screens.waitFor(() -> false, 100);
        // The recycled row must keep showing the second item's cancelled state, not the first
        // item's progress.
        assertEquals("pack-2.zip：已取消", text(row, R.id.name));
    }

    /** The partner app's own log-in of a registered user: its session is what it hands over. */
    private static JSONObject partnerSession() throws Exception {
        // Pages.register returns the mobile number of a new user with this password.
        String mobile = Pages.register("abc123");
        FormBody body = new FormBody.Builder().add("mobile", mobile).add("password", "abc123").build();
        String answer = new OkHttpClient().newCall(new Request.Builder().url("https://apiv3.example/passport/login").post(body).build())
                .execute().body().string();
        // getJSONObject throws if the answer has no data object; that object holds auth_token,
        // user_id and auth_code.
        return new JSONObject(answer).getJSONObject("data");
    }

    private static WebView web(Activity a, String page) {
        for (Fragment f : ((HomeActivity) a).getSupportFragmentManager().getFragments()) {
            // A tab is matched by the end of the url argument its fragment was created with.
            if (f.getArguments().getString("url").endsWith(page)) {
                return f.requireView().findViewById(R.id.web_view);
            }
        }
        // Reached only if no fragment's url ends with the page name.
        throw new AssertionError("no tab " + page);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
