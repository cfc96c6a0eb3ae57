/*
 * First-run guide pager. The stored channel string picks two guide images and which buttons show:
 * "aihui", "jiaodian" or the default set. initViews must run before initData because initData
 * reads the chosen image ids; it builds one ImageView and one dot per image. After layout, the gap
 * between the first two dots is measured, and the red dot is moved by that gap times the scroll
 * position. A leftward swipe of at least a quarter of the screen width on the last page opens
 * LoginActivity, and the register and login buttons open their screens with "from" set to "guide".
 */
package com.nordeza.gkwrong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.EasyDialog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private List<ImageView> guides;
    private View v_guide_redpoint;
    private ViewPager vp_guide;
    /**
     * Pixels between the left edges of the first two dots; it stays 0 until the layout callback
     * runs, so the red dot does not move before then.
     */
    private int pointDistance = 0;
    private LinearLayout ll_guide_points;
    private TextView register_tv,login_tv,tv_partner_hint;
    private GuideAdapter mguideAdapter;
    /**
     * Every branch below assigns exactly two ids, so there are two pages and two dots.
     */
    private int[] guideImageIds;
    /**
     * Updated by onPageSelected and read by the touch handler to detect the last page.
     */
    private int currentItem=0;
    private EasyDialog easyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initData();
        initEvent();
    }

    private void initViews() {
        //6.0以上使用深色状态栏文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        v_guide_redpoint = findViewById(R.id.v_guide_redpoint);
        ll_guide_points = (LinearLayout) findViewById(R.id.ll_guide_points);
        register_tv=findViewById(R.id.register_tv);
        login_tv=findViewById(R.id.login_tv);
        tv_partner_hint=findViewById(R.id.tv_partner_hint);
        register_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        // Channel is read again in each branch; only the "aihui" branch shows the partner hint.
        if ("aihui".equals(SPUtils.getChannel(this))) {
            tv_partner_hint.setVisibility(View.VISIBLE);
            register_tv.setVisibility(View.GONE);
            login_tv.setVisibility(View.GONE);
            guideImageIds = new int[]{R.drawable.aihui_guide_one, R.drawable.aihui_guide_two};
        } else if ("jiaodian".equals(SPUtils.getChannel(this))){
            register_tv.setVisibility(View.GONE);
            login_tv.setVisibility(View.GONE);
            guideImageIds = new int[]{R.drawable.jiaodian_guide_one, R.drawable.jiaodian_guide_two};
        }else {
            guideImageIds = new int[]{R.drawable.guide_one, R.drawable.guide_two};
            tv_partner_hint.setVisibility(View.GONE);
        }
    }


    private void initData() {
        mguideAdapter = new GuideAdapter(guides);
        guides = new ArrayList<ImageView>();
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(guideImageIds[i]);
            guides.add(img);
            View point = new View(getApplicationContext());
            point.setBackgroundResource(R.drawable.point_simple);
            // Dots are 10 dp squares; the 47 margin between them is raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dip2px(GuideActivity.this, 10), UiUtils.dip2px(GuideActivity.this, 10));
            if (i != 0) {
                params.leftMargin = 47;
            }
            point.setLayoutParams(params);
            ll_guide_points.addView(point);
        }
        // The adapter wraps the same list object filled above, so its count is the number of
        // images.
        mguideAdapter = new GuideAdapter(guides);
        //设置适配器的数据
         vp_guide.setAdapter(mguideAdapter);
    }

    private void initEvent() {
        // Measuring waits for layout because getLeft returns 0 before views are positioned.
        v_guide_redpoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Removing the listener first stops it from recomputing on every later layout pass;
            // reading child 1 needs at least two dots, which every branch supplies.
            @Override
            public void onGlobalLayout() {
                // 当布局完成后回调
                // 布局完成后移除事件
                v_guide_redpoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //得到两个点之间的间距 = 第一个点距离左边的距离 - 第零个点距离左边的距离
                pointDistance = ll_guide_points.getChildAt(1).getLeft() - ll_guide_points.getChildAt(0).getLeft();
            }


        });
        vp_guide.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            // Example: with pointDistance 80, position 0 and offset 0.5, the margin is 40; at
            // position 1 with offset 0 it is 80, under the second dot. The cast assumes the red
            // dot's parent is a RelativeLayout.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //移动的距离
                float leftMargin = pointDistance * (position + positionOffset);
                //修改参数
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_guide_redpoint.getLayoutParams();
                // Rounding keeps the dot from truncating toward the left mid-swipe.
                params.leftMargin = Math.round(leftMargin);
                //重新设置参数
                v_guide_redpoint.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Returning false leaves the ViewPager to handle its own swipe as well.
        vp_guide.setOnTouchListener(new View.OnTouchListener() {
            // Kept in the listener so ACTION_UP can compare against the preceding ACTION_DOWN.
            float startX;//起始坐标
            float endX;//结束坐标
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        endX = motionEvent.getX();

                        WindowManager systemService = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point point = new Point();
                        systemService.getDefaultDisplay().getSize(point);
                        // Example: width 1080 gives a threshold of 270 by integer division; a
                        // swipe from x 900 to 600 is 300, so on the last page it opens login.
                        int width = point.x;

                        //在最后一页继续向左滑动超过屏幕宽度的四分之一时进入登录页
                        if (currentItem ==  (guides.size()-1)
                                && (startX-endX) >= width / 4) {
                            Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
                            startActivity(intent);
                            // Plays platform slide animations for the move to login.
                            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                            finish();
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Returns the prebuilt ImageViews instead of creating views per position.
     */
    class GuideAdapter extends PagerAdapter {

        private List<ImageView> mGuides;

        public GuideAdapter(List<ImageView> guides) {
            this.mGuides = guides;
        }

        @Override
        public int getCount() {
            return mGuides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view on destroy lets instantiateItem add the same ImageView again later
            // without it already having a parent.
            container.removeView((View) object);
        }

        //初始化条目显示的内容
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //返回一个对象，这个对象就是你当前要显示的条目
            ImageView view = mGuides.get(position);
            // The returned view is the page key that isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

    }

    /**
     * Reused by both button branches.
     */
    Intent intent;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each button passes "from" as "guide" and finishes this screen, so back does not
            // return to the guide.
            case R.id.register_tv:
                intent = new Intent(GuideActivity.this, RegisterActivity.class);
                intent.putExtra("from","guide");
                startActivity(intent);
                finish();
                break;
            case R.id.login_tv:
                intent = new Intent(GuideActivity.this, LoginActivity.class);
                intent.putExtra("from","guide");
                startActivity(intent);
                finish();
                break;
        }
    }
}
