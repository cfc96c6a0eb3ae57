/*
 * Exercises the notebook home after a log-in through Pupil, against StubServer. The screens
 * covered are GKWrongquestionMainActivity, CuotibenMainFragment hosts, GradeSelectActivity and
 * JumpActivity. Before each test, a Heard listener is added to the GKWrongquestionDataFactory
 * singleton and it records the callbacks the notebook makes to its caller. After each test the
 * listener is removed and RxJavaPlugins is reset. Most tests click home views and check the
 * MainActivity URL started or the text shown, waiting on server answers with Screens.waitFor.
 * MainFragment's shared frag is cleared where a test needs a new host.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordeza.gkwrong.Paid;
import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.Screens;
import com.nordeza.gkwrong.SettingActivity;
import com.nordeza.gkwrong.account.Accounts;
import com.nordeza.gkwrong.cuotibensdk.fragment.CuotibenMainFragment;
import com.nordeza.gkwrong.cuotibensdk.fragment.MainFragment;
import com.nordeza.gkwrong.cuotibensdk.listeners.GKWrongquestionSdkListener;
import com.nordeza.gkwrong.cuotibensdk.model.MessageEvent;
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack;
import com.nordeza.gkwrong.cuotibensdk.ui.GradeSelectActivity;
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM;
import com.nordeza.gkwrong.pojo.UserDataBean;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notebook home (C1-C6, issue 6) against the server stand-in, after a log-in on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {
    /** What the notebook told the calling app. */
    static final class Heard implements GKWrongquestionSdkListener {
        /**
         * Calls are kept in arrival order. Tests check with contains, so repeats don't matter, and
         * the list is cleared to see only later calls.
         */
        final List<String> events = new ArrayList<>();

        public void onSdkEvent(String type) {
            events.add("event:" + type);
        }

        public void onRefresh() {
            events.add("refresh");
        }

        public void onRefreshMainData() {
            events.add("mainData");
        }

        /**
         * The context is ignored. Only the fact that the caller's settings were asked for is
         * recorded.
         */
        public void onSetting(Context context) {
            events.add("setting");
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty record.
     */
    private final Heard heard = new Heard();

    @Before
    public void setUp() {
        StubServer.start();
        // The factory is a singleton that outlives the test. Without the removal in tearDown, the
        // listeners of earlier tests would keep hearing events.
        GKWrongquestionDataFactory.getInstance().addGKWrongquestionSdkListener(heard);
    }

    @After
    public void tearDown() {
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(heard);
        // Undoes any error handler a test installed, so a later test's errors are not swallowed.
        RxJavaPlugins.reset();
    }

    private static String url(Intent page) {
        // Fails at once if the intent targets another screen, before the url extra is read.
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutTokenGoesToLogin() {
        GKWrongquestionMainActivity home = Robolectric.buildActivity(GKWrongquestionMainActivity.class).setup().get();
        // With no token, the home screen sends the user to Login and finishes itself, leaving
        // is_login false.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(Pupil.sp().getBoolean("is_login"));
    }

    @Test
    public void homeListsSubjectsAndOpensTheirPages() throws Exception {
        GKWrongquestionMainActivity home = Pupil.logIn().get();
        RecyclerView grid = home.findViewById(R.id.rv_cuotiben_subject);
        // grade 7 (the stand-in's default): Chinese, maths, English, biology, history, geography, politics
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("初一", text(home, R.id.top_title_select));
        assertTrue(heard.events.contains("mainData"));
        // Adapter position 1 is the second subject, and its page ends in subject/2.
        Pupil.clickItem(grid, 1, R.id.ll_subject);
        // A new pupil has no wrong questions in any subject.
        assertEquals("0题", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_subject_num)).getText());
        assertEquals("https://www.studyhub.example/p-cuotiben/subject/2", url(Pupil.started(MainActivity.class)));
        home.findViewById(R.id.xqbg_text).performClick();
        assertTrue(url(Pupil.started(MainActivity.class)).endsWith("/learningReport"));
        home.findViewById(R.id.iv_app_banner).performClick();
        // The banner opens WebViewUseActivity rather than a MainActivity page.
        Pupil.started(WebViewUseActivity.class);

        ViewPager pager = home.findViewById(R.id.view_pager);
        home.findViewById(R.id.ll_item_my).performClick();
        // The My tab is page 1 of the pager and the home tab is page 0.
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.ll_item_main).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void todaysReviewWithNothingDueOnlyShowsTheTip() throws Exception {
        GKWrongquestionMainActivity home = Pupil.logIn().get();
        // Nothing is due for a new pupil, so a tap only shows the tip toast.
        assertEquals("0题", text(home, R.id.tv_review_num));
        home.findViewById(R.id.ll_today_review).performClick();
        assertTrue(Screens.waitFor(() -> "今天没有需要复习的错题哦".equals(Pupil.toast()), 8000));
        // Null proves that no screen was started by the tap.
        assertNull(shadowOf(Pupil.app()).getNextStartedActivity());
    }

    @Test
    public void gradeChangesOnTheServerAndTellsTheCaller() throws Exception {
        ActivityController<GKWrongquestionMainActivity> c = Pupil.logIn();
        GKWrongquestionMainActivity home = c.get();
        RecyclerView grid = home.findViewById(R.id.rv_cuotiben_subject);
        home.findViewById(R.id.top_title_select).performClick();
        ((ViewGroup) Pupil.inDialog(R.id.ll_grade_list)).getChildAt(7).performClick();   // 初二
        // A list child at index n stands for grade id n+1. Index 7 is grade 8, and the list grows
        // from 7 to 8 subjects.
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getItemCount() == 8, 8000));   // physics joins
        assertTrue(heard.events.contains("refresh"));
        Pupil.sp().remove("cuoti_grade_id");
        // With the stored grade id removed, only the server can supply the grade shown after the
        // restart.
        c.pause().stop().restart().start().resume();   // userBaseDetail brings the server's grade back
        assertTrue(Screens.waitFor(() -> "初二".equals(Pupil.sp().getString("cuoti_grade_name")), 8000));
        assertEquals("初二", text(home, R.id.top_title_select));
        String[] grade = new String[1];   // the user-info request of the view model finds the same pupil
        // The failed branch writes the message so the wait ends either way. The assertion below
        // then shows what went wrong.
        MainVM.INSTANCE.requestUserInfo(Pupil.sp().getAuth_token(), Pupil.sp().getUserId(), new DesCallBack<UserDataBean>() {
            public void success(UserDataBean any) {
                grade[0] = any.getUser().getStudent().getGrade_id();
            }

            public void failed(Throwable e) {
                grade[0] = e.getMessage();
            }
        });
        assertTrue(Screens.waitFor(() -> grade[0] != null, 8000));
        // The grade id comes back from the server as the string "8", matching the choice made
        // above.
        assertEquals("8", grade[0]);

        // Cleared so that the refresh checked below can only come from the grade screen.
        heard.events.clear();
        GradeSelectActivity select = Robolectric.buildActivity(GradeSelectActivity.class, new Intent(Pupil.app(), GradeSelectActivity.class)
                .putExtra("cuoti_grade_id", 8).putExtra("cuoti_grade_name", "初二")).setup().get();
        // Position 9 stands for grade id 10, by the same n+1 rule as above.
        Pupil.clickItem(select.findViewById(R.id.select_grade_rv), 9, 0);   // 高一
        assertTrue(Screens.waitFor(select::isFinishing, 8000));
        assertEquals(10, Pupil.sp().getInt("cuoti_grade_id"));
        // MessageEvent is compared with equals against the sticky event the selection posted.
        assertEquals(new MessageEvent("高一", 10, 100), EventBus.getDefault().getStickyEvent(MessageEvent.class));
        assertTrue(heard.events.contains("refresh"));
        home.findViewById(R.id.ll_today_review).performClick();   // any reload now lists grade 10's nine subjects
        c.pause().resume();
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getItemCount() == 9, 8000));
    }

    @Test
    public void problemAndStudyTabsNeedTheMembership() throws Exception {
        ActivityController<GKWrongquestionMainActivity> c = Pupil.logIn();
        GKWrongquestionMainActivity home = c.get();
        // The membership text comes from a server answer, so it is polled.
        assertTrue(Screens.waitFor(() -> "未开通会员".equals(text(home, R.id.tv_my_vip)), 8000));
        home.findViewById(R.id.ll_item_problem).performClick();
        // For a non-member, the problem tab opens a membership dialog whose open button leads to
        // the VIP page.
        Pupil.inDialog(R.id.btn_open_vip).performClick();
        assertEquals("https://www.app.example/cuotibenvip", url(Pupil.started(MainActivity.class)));
        home.findViewById(R.id.ll_item_study).performClick();
        assertTrue(Pupil.inDialog(R.id.btn_vip_cancel).isShown());
        // For a non-member, the study tab shows its dialog and starts nothing.
        assertNull(shadowOf(Pupil.app()).getNextStartedActivity());

        Paid.member(Pupil.userId());
        // Stopping and restarting the screen makes it ask the server again after the membership
        // was granted.
        c.pause().stop().restart().start().resume();
        assertTrue(Screens.waitFor(() -> "已开通会员".equals(text(home, R.id.tv_my_vip)), 8000));
        home.findViewById(R.id.ll_item_problem).performClick();
        // Members go straight to the exercise and study pages.
        assertEquals("https://www.app.example/p-work/students/selfexercise", url(Pupil.started(MainActivity.class)));
        home.findViewById(R.id.ll_item_study).performClick();
        assertEquals("https://www.app.example/p-cuotiben/knowledgestudy", url(Pupil.started(MainActivity.class)));
    }

    @Test
    public void myTabShowsGradeAndOpensVipPageAndCallersSettings() throws Exception {
        GKWrongquestionMainActivity home = Pupil.logIn().get();
        home.findViewById(R.id.ll_item_my).performClick();
        assertEquals("初一", text(home, R.id.tv_my_grade));
        assertTrue(Screens.waitFor(() -> "未开通会员".equals(text(home, R.id.tv_my_vip)), 8000));
        home.findViewById(R.id.ll_my_vip).performClick();
        assertEquals("https://www.app.example/cuotibenvip", url(Pupil.started(MainActivity.class)));
        home.findViewById(R.id.ll_my_setting).performClick();
        // While a listener is registered, the settings item goes to the caller instead of opening
        // a screen.
        assertTrue(heard.events.contains("setting"));
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(heard);   // the app's own flow
        home.findViewById(R.id.ll_my_setting).performClick();
        Pupil.started(SettingActivity.class);
    }

    /** After another pupil used JumpActivity, a newly registered pupil's My tab shows their own name, and each grade change. */
    @Test
    public void myTabShowsTheCurrentPupilEachTimeItShows() throws Exception {
        Pupil.logIn();
        ActivityController<JumpActivity> jump = Robolectric.buildActivity(JumpActivity.class).setup();
        // JumpActivity shows the first pupil's home and is destroyed before the second pupil
        // registers.
        assertTrue(Screens.waitFor(() -> jump.get().findViewById(R.id.rv_cuotiben_subject) != null, 8000));
        jump.pause().stop().destroy();
        String mobile = Accounts.register();
        GKWrongquestionMainActivity home = Robolectric.buildActivity(GKWrongquestionMainActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> "初一".equals(text(home, R.id.top_title_select)), 8000));
        home.findViewById(R.id.ll_item_my).performClick();
        // For an 11-digit number, substring(7) is the last four digits, so the name is that suffix
        // after the prefix.
        assertTrue(Screens.waitFor(() -> ("用户" + mobile.substring(7)).equals(text(home, R.id.tv_my_name)), 8000));
        assertEquals("初一", text(home, R.id.tv_my_grade));
        home.findViewById(R.id.ll_item_main).performClick();
        home.findViewById(R.id.top_title_select).performClick();
        ((ViewGroup) Pupil.inDialog(R.id.ll_grade_list)).getChildAt(7).performClick();   // 初二
        home.findViewById(R.id.ll_item_my).performClick();
        // The My tab shows the new grade again on returning to it, without a restart.
        assertEquals("初二", text(home, R.id.tv_my_grade));
    }

    /** Leaving the notebook before its answers come, and coming back to its home from another page. */
    @Test
    public void leavingBeforeTheAnswersComeAndComingBackFromAnotherPage() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);   // what would close the app on a device
        ActivityController<GKWrongquestionMainActivity> home = Pupil.logIn();
        TestScheduler answers = new TestScheduler();   // the answers come once the screens are gone
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> answers);
        // The controller runs a full cycle to destroy before any answer can arrive.
        home.pause().resume().pause().stop().destroy();
        MainFragment.Companion.setFrag(null);   // a host of its own, whatever earlier screens left
        Robolectric.buildActivity(JumpActivity.class).setup().pause().stop().destroy();
        RxAndroidPlugins.reset();
        // The condition is always false, so actions are triggered repeatedly for the whole 1000
        // ms. This delivers the answers after every screen is gone, and the result is ignored.
        Screens.waitFor(() -> {
            answers.triggerActions();
            return false;
        }, 1000);
        // An empty list means no error reached RxJava's global handler.
        assertEquals("[]", crashes.toString());

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CuotibenMainFragment()).commitNow();
        // Replacing the fragment and putting it on the back stack takes the home's view away while
        // keeping the fragment.
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        // Lets the queued commit run before the back stack is popped.
        Screens.waitFor(() -> false, 500);
        host.get().getSupportFragmentManager().popBackStack();
        // Popping rebuilds the home's view, which must list the seven default subjects again.
        assertTrue(Screens.waitFor(() -> host.get().findViewById(R.id.rv_cuotiben_subject) != null
                && ((RecyclerView) host.get().findViewById(R.id.rv_cuotiben_subject)).getAdapter().getItemCount() == 7, 8000));
        host.pause().stop().destroy();
    }

    @Test
    public void jumpActivityWithoutASessionSaysWhy() {
        // Clears any host an earlier test left, so JumpActivity has to decide from the missing
        // session.
        MainFragment.Companion.setFrag(null);
        ActivityController<JumpActivity> jump = Robolectric.buildActivity(JumpActivity.class).setup();
        assertTrue(Screens.waitFor(() -> "请先登录".equals(Pupil.toast()), 8000));
        // Without a session, no subject list is built.
        assertNull(jump.get().findViewById(R.id.rv_cuotiben_subject));
        jump.pause().stop().destroy();
    }

    @Test
    public void jumpActivityHostsMainAndMyTabs() throws Exception {
        Pupil.logIn();
        ActivityController<JumpActivity> c = Robolectric.buildActivity(JumpActivity.class).setup();
        JumpActivity jump = c.get();
        assertTrue(Screens.waitFor(() -> jump.findViewById(R.id.rv_cuotiben_subject) != null
                && ((RecyclerView) jump.findViewById(R.id.rv_cuotiben_subject)).getAdapter().getItemCount() == 7, 8000));
        // JumpActivity stores the user id as a string under cuoti_user_id.
        assertEquals(String.valueOf(Pupil.userId()), Pupil.sp().getString("cuoti_user_id"));
        jump.findViewById(R.id.ll_item_my).performClick();
        assertTrue(Screens.waitFor(() -> jump.findViewById(R.id.tv_my_grade) != null && jump.findViewById(R.id.tv_my_grade).isShown(), 8000));
        assertFalse(jump.findViewById(R.id.rv_cuotiben_subject).isShown());
        jump.findViewById(R.id.ll_item_main).performClick();
        assertTrue(Screens.waitFor(() -> !jump.findViewById(R.id.tv_my_grade).isShown(), 8000));
        jump.findViewById(R.id.ll_item_main).performClick();   // the home tab again: the same home, not one more
        Screens.waitFor(() -> false, 200);
        // Two child fragments, home and My, prove that the second tap on the home tab added no
        // third.
        assertEquals(2, MainFragment.Companion.getFrag().getChildFragmentManager().getFragments().size());
        // Destroyed so that its host does not carry over into another test.
        c.pause().stop().destroy();
    }
}
