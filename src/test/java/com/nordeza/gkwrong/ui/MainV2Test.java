/*
 * Robolectric tests drive MainV2Activity, the five-tab home, against stub pages that Pages starts
 * before each test and closes after it. Each test logs in through Pages (or leaves the session out
 * on purpose), builds the activity with a controller, and then checks views, started intents and
 * web view shadows. Small helpers read view text, find a shown popup by its heading, lay out
 * recycler rows and find fragments by class. The study helper moves the main looper forward one
 * minute at a time, asks the stub study-time service for the running total, and then takes the
 * activity through pause, stop, restart and resume so the home reloads. The field studied carries
 * that total across calls inside one test, so the study calls must run in order and their minutes
 * add up.
 */
package com.nordeza.gkwrong.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.account.Accounts;
import com.nordeza.gkwrong.adapter.MoreBaseAdapter;
import com.nordeza.gkwrong.ui.fragment.CourseFragment;
import com.nordeza.gkwrong.ui.fragment.HomeFragment;
import com.nordeza.gkwrong.ui.fragment.MockFragment;
import com.nordeza.gkwrong.ui.fragment.MyFragment;
import com.nordeza.gkwrong.ui.fragment.WorkFragment;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.web.Pages;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job F1 (issue 10): the five-tab home that the host starts after log-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainV2Test.Debugging.class)
public class MainV2Test {
    /**
     * Running total of study minutes in the current test. JUnit 4 builds a new instance for each
     * test method, so it starts at zero every time. For example, study(c, 10), then 20, then 30
     * expect totals of 10, 30 and 60.
     */
    private int studied;

    /** Remembers whether a screen turned on web contents debugging. */
    @Implements(WebView.class)
    public static class Debugging extends ShadowWebView {
        /**
         * Static, so it outlives one activity and one test. The shadow only ORs into it, which is
         * why the navigation test sets it to false before it builds the activity.
         */
        static boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // The OR keeps the flag true once any call passed true, so a later call with false
            // cannot hide an earlier enabling.
            on |= enabled;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets freshly started stub pages. JUnit runs the After method even when a test
        // fails, so they are always closed.
        Pages.start();
    }

    @After
    public void tearDown() {
        Pages.close();
    }

    @Test
    public void homeTabGreetsCountsStudyTimeAndOffersClockInRestAndDone() throws Exception {
        Pages.logIn();
        // setup() takes the activity through create, start and resume, so the home's first
        // requests are already on their way when the assertions begin.
        ActivityController<MainV2Activity> c = Robolectric.buildActivity(MainV2Activity.class).setup();
        MainV2Activity a = c.get();
        // The greeting arrives asynchronously, so it is polled. The pattern accepts any of the
        // three time-of-day greetings followed by a full-width comma and at least one character of
        // name, so the test passes whatever the clock reads.
        assertTrue(Screens.waitFor(() -> text(a, R.id.tv_hello_name).matches("(早上|下午|晚上)好，.+"), 8000));
        assertEquals(Api.URL_MORE_BOOK, shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A fresh user has clocked in on zero days, has a 60-minute goal, is told 10 more minutes
        // allow clocking in, and has counted zero words.
        assertEquals("0", text(a, R.id.tv_card_day));
        assertEquals("/60min", text(a, R.id.tv_study_sum_time));
        assertEquals("再学习10分钟即可打卡", text(a, R.id.tv_study_tips));
        assertEquals("0个", text(a, R.id.tv_word_sum));
        // The clock-in button stays hidden until the 10 minutes are reached.
        assertEquals(View.GONE, a.findViewById(R.id.btn_open_card).getVisibility());
        // no book chosen yet: the select-book box opens the book list; a banner opens its link
        assertEquals(View.GONE, a.findViewById(R.id.cl_book_info).getVisibility());
        a.findViewById(R.id.tv_select_book).performClick();
        assertEquals(Api.URL_MORE_BOOK, Pages.started(MainActivity.class).getStringExtra("url"));
        ((ViewGroup) ((Banner) a.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://app.example/course", Pages.started(MainActivity.class).getStringExtra("url"));

        // the book list page picks a unit; ten minutes of study (one upload a minute), then back on the home:
        // the book card (opening the book's page) and the clock-in popup
        asStudent("https://app.example/book/choose?unitId=1101", null);
        // Ten minutes reach the clock-in threshold, which makes the button and the clock-in popup
        // appear.
        study(c, 10);
        assertEquals("Unit 1 Hello!", text(a, R.id.tv_book_name));
        assertEquals("单词 12 个", text(a, R.id.tv_book_word));
        assertEquals(View.GONE, a.findViewById(R.id.ll_select_book).getVisibility());
        a.findViewById(R.id.cl_book_info).performClick();
        assertEquals(Api.URL_BOOK, Pages.started(MainActivity.class).getStringExtra("url"));
        // Progress is the studied share of the 60-minute goal, cut down to a whole number: 10 ×
        // 100 / 60 = 16.67, shown as 16.
        assertEquals(16, ((ProgressBar) a.findViewById(R.id.progress_time)).getProgress());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_open_card).getVisibility());
        // The go button of the clock-in popup sends the clock-in, and the day count then rises to
        // 1 once the server answers.
        popup("开始打卡").findViewById(R.id.btn_gogogo).performClick();
        assertTrue(Screens.waitFor(() -> "1".equals(text(a, R.id.tv_card_day)), 8000));
        assertEquals(View.GONE, a.findViewById(R.id.btn_open_card).getVisibility());
        // at 30 minutes the rest popup, once; at 60 the done popup
        study(c, 20);
        popup("休息时刻").findViewById(R.id.btn_gogogo).performClick();
        // Thirty more minutes bring the total to 60: the goal is met, the tip changes and the done
        // popup appears.
        study(c, 30);
        assertEquals("今日学习目标已完成", text(a, R.id.tv_study_tips));
        popup("完成学习");
        // The rest popup, already answered at 30 minutes, must not be showing again after 60.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && hasTitle(d, "休息时刻")));
    }

    @Test
    public void answersArrivingAfterTheHomeIsClosedAreLeftAlone() throws Exception {
        Pages.logIn();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // RxJava sends errors it cannot deliver, such as answers to a disposed subscriber, to this
        // global handler. Collecting them here turns a late-answer crash into a failed assertion,
        // and the finally block restores the default handler for other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // the greetings, asked as the home opens, and the clock-in, asked by its button, answer after it closed
            Robolectric.buildActivity(MainV2Activity.class).setup().pause().stop().destroy();
            ActivityController<MainV2Activity> c = Robolectric.buildActivity(MainV2Activity.class).setup();
            assertTrue(Screens.waitFor(() -> text(c.get(), R.id.tv_hello_name).matches("(早上|下午|晚上)好，.+"), 8000));
            c.get().findViewById(R.id.btn_open_card).performClick();
            c.pause().stop().destroy();
            // The condition is never true, so this just waits out the full time and lets the late
            // answers arrive.
            Screens.waitFor(() -> false, 2000);
            // List.of() equals any empty list under the List equality contract, so this asserts
            // that nothing was collected.
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void withoutASessionTheHomeSendsTheUserToLogIn() {
        // No Pages.logIn here, so the home starts without a session.
        Robolectric.buildActivity(MainV2Activity.class).setup();
        Pages.started(LoginActivity.class);
        Accounts.toastShows("登录已过期，请重新登录");
    }

    @Test
    public void navigationAndWebTabsKeepInStepLoadTheirPagesAndRouteLinks() throws Exception {
        Pages.logIn();
        // Clears the static flag that earlier tests in the same process may have set.
        Debugging.on = false;
        ActivityController<MainV2Activity> c = Robolectric.buildActivity(MainV2Activity.class).setup();
        MainV2Activity a = c.get();
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Index 0 stands for the home tab; the loop starts at 1, so the index-0 entries of these
        // arrays are never read.
        int[] items = {0, R.id.fragment_page_mock, R.id.fragment_page_work, R.id.fragment_page_course, R.id.fragment_page_my};
        Class<?>[] tabs = {HomeFragment.class, MockFragment.class, WorkFragment.class, CourseFragment.class, MyFragment.class};
        String grade = Pages.sp().getString("user_grade");
        // The course tab's page is built from the course base plus the stored grade and a fixed
        // suffix.
        String[] pages = {null, Api.URL_MOCK, Api.URL_HOMEWORK_STUDENT, Api.URL_COURSE + grade + "-3-0-1", Api.URL_MY};
        String[] inside = {null, Api.URL_MOCK, Api.URL_HOMEWORK_STUDENT + "?page=2", "https://app.example/course/list", Api.URL_MY + "/orders"};
        // Expected title bar text after a null page title: each tab falls back to a fixed heading,
        // and the course tab's heading equals the one expected for the my tab.
        String[] titles = {null, "模考", "作业", "我的", "我的"};
        WebView[] webs = new WebView[5];
        for (int i = 1; i < 5; i++) {
            // Choosing a navigation item must move the pager to the same index, and check that
            // same menu item.
            nav.setSelectedItemId(items[i]);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(nav.getMenu().getItem(i).isChecked());
            View page = fragment(a, tabs[i]).requireView();
            WebView web = webs[i] = page.findViewById(R.id.web_view);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            // Every tab's first load carries an Authorization header built as "App " plus the
            // stored auth token.
            assertEquals("App " + Pages.sp().getAuth_token(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
            assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
            // A null title checks the fallback heading rather than an empty title bar.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, null);
            assertEquals(titles[i], text(page, R.id.tv_title));
            // the tab's own pages stay in it with the headers, loaded once; back steps back in it
            WebViewClient client = shadowOf(web).getWebViewClient();
            // True means the tab handled the link itself by loading it in its own web view.
            assertTrue(client.shouldOverrideUrlLoading(web, Pages.request(inside[i])));
            assertEquals(inside[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Authorization"));
            // With back history available, the back arrow must step back inside the web view
            // instead of leaving the tab.
            shadowOf(web).setCanGoBack(true);
            page.findViewById(R.id.iv_back).performClick();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            // The course tab is left out of the checks on outside links.
            if (i != 3) {
                assertTrue(client.shouldOverrideUrlLoading(web, Pages.request("https://app.example/news/1")));
                assertEquals("https://app.example/news/1", Pages.started(MainActivity.class).getStringExtra("url"));
                // another site that names the tab's page opens apart, without the log-in headers
                String other = "https://other.example/?from=" + pages[i];
                assertTrue(client.shouldOverrideUrlLoading(web, Pages.request(other)));
                assertEquals(other, Pages.started(MainActivity.class).getStringExtra("url"));
                // The outside link went to a new screen; the tab's web view still shows its own
                // last page.
                assertEquals(inside[i], shadowOf(web).getLastLoadedUrl());
            }
            // The bridge is looked up by its registered name and called by reflection. A
            // hiddenbackbutton value of 1 must hide the back arrow.
            Object bridge = shadowOf(web).getJavascriptInterface("JsBridgeApp");
            bridge.getClass().getMethod("setUIOptions", String.class).invoke(bridge, "{\"hiddenbackbutton\":1}");
            assertEquals(View.GONE, page.findViewById(R.id.iv_back).getVisibility());
        }
        // the manifest is not debuggable: no tab lets its pages be inspected
        assertFalse(Debugging.on);
        // Then the other direction: a pager change alone must move the navigation's check.
        nav.setSelectedItemId(R.id.fragment_page_home);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(nav.getMenu().getItem(2).isChecked());
        assertFalse(nav.getMenu().getItem(0).isChecked());

        // a teacher gets the teachers' work page
        Pages.sp().put("userType", "3");
        // A second home, built after the user type is stored as "3", gets the teachers' work page.
        MainV2Activity teacher = Robolectric.buildActivity(MainV2Activity.class).setup().get();
        WebView work = fragment(teacher, WorkFragment.class).requireView().findViewById(R.id.web_view);
        assertEquals(Api.URL_HOMEWORK_TEACHER, shadowOf(work).getLastLoadedUrl());

        // the site's log-in page ends the session
        WebView mock = fragment(a, MockFragment.class).requireView().findViewById(R.id.web_view);
        // Returning true means the log-in link is consumed; the stored mobile must be gone from
        // preferences afterwards.
        assertTrue(shadowOf(mock).getWebViewClient().shouldOverrideUrlLoading(mock, Pages.request("https://www.nordeza.com/user/login")));
        Pages.started(LoginActivity.class);
        assertFalse(Pages.sp().contains("mobile"));
        // Destroys the first home, whose four web views were kept in webs.
        c.pause().stop().destroy();
        // closed: the tabs' web views are destroyed, late page events are dropped, and links get no headers
        for (int i = 1; i < 5; i++) {
            assertTrue(shadowOf(webs[i]).wasDestroyCalled());
            // Events after destroy must be dropped; the test fails if they throw.
            shadowOf(webs[i]).getWebViewClient().onPageFinished(webs[i], pages[i]);
            shadowOf(webs[i]).getWebChromeClient().onReceivedTitle(webs[i], "标题");
        }
        // After destroy, an outside link is not loaded into the dead web view.
        shadowOf(webs[4]).getWebViewClient().shouldOverrideUrlLoading(webs[4], Pages.request("https://other.example/x"));
        assertNotEquals("https://other.example/x", shadowOf(webs[4]).getLastLoadedUrl());
    }

    @Test
    public void courseLinksOpenTheLessonsAndATapPlaysASection() throws Exception {
        Pages.logIn();
        MainV2Activity a = Robolectric.buildActivity(MainV2Activity.class).setup().get();
        CourseFragment course = fragment(a, CourseFragment.class);
        WebView web = course.requireView().findViewById(R.id.web_view);
        // The custom-scheme course link is intercepted and starts the video list screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Pages.request("learnapp://course?courseId=1001")));
        Pages.started(VideoListPlayActivity.class);
        // The bridge method takes a JSON string whose courseID names the course to open.
        course.openCourseVideo("{\"courseID\":\"1001\"}");
        VideoListPlayActivity v = Pages.open(VideoListPlayActivity.class, Pages.started(VideoListPlayActivity.class));
        RecyclerView rows = v.findViewById(R.id.rv_video);
        // Expected row texts in adapter order, six rows in all.
        String[] names = {"第一课 问候", "打招呼", "自我介绍", "第二课 日常交流", "购物", "问路"};
        assertEquals(names.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(rows, i), R.id.item_tv));
        }
        // the first section is prepared, not played
        JzvdStd player = v.findViewById(R.id.jzvdStd);
        // The player's data source is set asynchronously once the list loads.
        assertTrue(Screens.waitFor(() -> player.jzDataSource != null, 8000));
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("course/1001-1.mp4"));
        // STATE_NORMAL shows the first section is only prepared, not playing.
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        // Tapping row position 2 switches the source to the file ending in -2 and starts playback.
        row(rows, 2).performClick();
        assertTrue(Screens.waitFor(() -> player.jzDataSource.getCurrentUrl().toString().endsWith("course/1001-2.mp4"), 8000));
        assertEquals("自我介绍", player.jzDataSource.title);
        assertTrue(player.state != Jzvd.STATE_NORMAL);
        // a members' section is refused
        row(rows, 4).performClick();
        Accounts.toastShows("开通会员即可观看本节课程");
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("course/1001-2.mp4"));
        // an item listener hears a first tap on the first row too
        int[] tapped = {-1};
        ((MoreBaseAdapter<?>) rows.getAdapter()).setOnItemClickListener((view, position) -> tapped[0] = position);
        rows.getAdapter().notifyDataSetChanged();
        row(rows, 0).performClick();
        assertEquals(0, tapped[0]);
    }

    /** Minutes of study on the home tab (uploaded once a minute), then the user leaves it and comes back: it reloads. */
    private void study(ActivityController<MainV2Activity> c, int minutes) {
        // The looper moves one minute per step so each once-a-minute upload timer fires on its
        // own, rather than being skipped over in one jump.
        for (int i = 0; i < minutes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        // Adds to the field and keeps the new expected total as a string.
        String total = String.valueOf(studied += minutes);
        // The trailing comma after the total keeps a total of 1 from matching a server value of
        // 10.
        assertTrue(Screens.waitFor(() -> asStudent("https://kouyu.example/graphql", "{\"operationName\":\"t\",\"query\":"
                + "\"query t { indexGetTodayStudyTime }\"}").contains("\"alreadyStudyMinuteNum\":" + total + ","), 8000));
        // Leaving the home and coming back makes it reload the study time it shows.
        c.pause().stop().restart().resume();
        assertTrue(Screens.waitFor(() -> total.equals(text(c.get(), R.id.tv_study_time)), 8000));
    }

    /** What the student's pages ask the servers, with the student's cookie (a POST when a body is given). */
    private static String asStudent(String url, String json) {
        // The cookie value comes from the student cookie saved in preferences at log-in.
        Request.Builder request = new Request.Builder().url(url).header("Cookie", "student=" + Pages.sp().getString("cookieStudent"));
        if (json != null) {
            // A body makes the call a POST with a JSON content type; without one it stays a GET.
            request.post(RequestBody.create(json, MediaType.get("application/json")));
        }
        // try-with-resources closes the response. IOException is rethrown unchecked so callers can
        // use this inside waitFor lambdas.
        try (Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static View row(RecyclerView rows, int position) {
        // Measures at 1080 wide exactly and up to 3000 high, then lays out, so that view holders
        // exist. findViewHolderForAdapterPosition returns null for positions not laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog popup(String title) {
        Dialog[] found = new Dialog[1];
        // The array lets the lambda store its match. The waitFor result is ignored because the
        // assertion below reports which heading was missing.
        Screens.waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && hasTitle(d, title)).findFirst().orElse(null)) != null, 8000);
        assertTrue("no popup " + title, found[0] != null);
        return found[0];
    }

    private static boolean hasTitle(Dialog d, String title) {
        // Only dialogs that have a go button count; the heading is read from tv_title inside the
        // clock-in layout.
        return d.findViewById(R.id.btn_gogogo) != null && title.equals(text(d.findViewById(R.id.ll_open_card), R.id.tv_title));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainV2Activity a, Class<?> cls) {
        // Returns the first fragment of the class in the manager. get() throws
        // NoSuchElementException if there is none, and the cast is unchecked.
        return (T) a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
