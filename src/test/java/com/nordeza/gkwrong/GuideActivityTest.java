/*
 * Robolectric checks of the launcher's guide screen. Each test builds it from the package's launch
 * intent, then either inspects the pager, page dots and buttons, or drives a tap or swipe and
 * reads the next started activity from the shadow. Robolectric gives each test a fresh
 * application, so the channel stored in one test does not reach the others.
 */
package com.nordeza.gkwrong;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private GuideActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nordeza.gkwrong");
        // Fails early, before any screen is built, if the manifest's launcher is not
        // GuideActivity.
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void defaultChannelShowsTwoPagesAndButtons() {
        GuideActivity activity = launch();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_guide)).getAdapter().getCount());
        // One dot per page, matching the adapter's two pages.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_guide_points)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_partner_hint).getVisibility());
        activity.findViewById(R.id.register_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guide", next.getStringExtra("from"));
    }

    @Test
    public void aihuiChannelHidesButtonsAndShowsHint() {
        // Written before launch so that setup already sees the channel.
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("channel", "aihui");
        GuideActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.register_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_partner_hint).getVisibility());
    }

    @Test
    public void swipePastLastPageOpensLogin() {
        GuideActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        // Jumps to the last page without animation, so the swipe starts there.
        pager.setCurrentItem(1, false);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width and up at 10% 50 ms later make a fast leftward fling, for
        // example from 972 to 108 px on a 1080 px screen, asking for a page past the last.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Opening Login also closes the guide.
        assertEquals(true, activity.isFinishing());
    }
}
