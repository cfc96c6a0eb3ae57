/*
 * Hosts three MainFragment pages in a LazyViewPager with a bottom tab strip, and turns the back
 * key into an EventBus event. onCreate binds the two views and adds a double-click handler to the
 * strip, then calls initAdapter. initAdapter creates the fragments and hands them to the pager
 * through the inner Adapter. It then builds the strip on that same pager, using normal and
 * selected icons.
 */
package com.nordeza.gkwrong;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nordeza.gkwrong.mjj.LazyViewPager;
import com.nordeza.gkwrong.mjj.PagerBottomTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeActivity extends AppCompatActivity {

    private MainFragment fragment1;
    private MainFragment fragment2;
    private MainFragment fragment3;
    /**
     * Unselected tab icons: entry i goes with iconResidClick[i] and with pager page i, so both
     * arrays hold three entries to match the three fragments.
     */
    private int[] iconResid=new int[]{R.mipmap.z_1,R.mipmap.z_3,R.mipmap.z_5};
    private int[] iconResidClick=new int[]{R.mipmap.z_2,R.mipmap.z_4,R.mipmap.z_6};

    LazyViewPager noViewPager;
    PagerBottomTabStrip pagerBottomTabStrip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        noViewPager = findViewById(R.id.no_viewpager);
        pagerBottomTabStrip=findViewById(R.id.pager_bottom_tab_strip);
        // Only a double click on tab index 1, the second tab, does anything: it calls
        // setNews(1,false) for that tab.
        pagerBottomTabStrip.setOnDoubleClickListener(new PagerBottomTabStrip.OnDoubleClickListener() {
            @Override
            public void OnClick(int index) {
                if(index==1) {
                    pagerBottomTabStrip.setNews(1,false);
                }
            }
        });
        initAdapter();
    }

    private void initAdapter(){
        // Each page is a MainFragment given its own address; the order of adds below sets page and
        // tab order.
        fragment1= MainFragment.newInstance("https://www.gankaodashi.com/getTuition");
        fragment2= MainFragment.newInstance("https://www.gankaodashi.com/myShop");
        fragment3= MainFragment.newInstance("https://www.gankaodashi.com/myIntroduceOrders");

        List<Fragment> datas = new ArrayList<>();
        datas.add(fragment1);
        datas.add(fragment2);
        datas.add(fragment3);
        Adapter adapter = new Adapter(getSupportFragmentManager(), datas);
        noViewPager.setAdapter(adapter);
        pagerBottomTabStrip.builder(noViewPager)
                .DefaultMode()
                .TabIcon(iconResid)
                .TabClickIcon(iconResidClick)
                .TabPadding(8)
                .TabTextSize(10)
                .build();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the activity is never closed by it. Instead a sticky
        // "backPress" string goes to the default EventBus, where subscribers that register later
        // still receive it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                EventBus.getDefault().postSticky("backPress");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * viewPager的适配器
     */
    private class Adapter extends FragmentPagerAdapter {

        /**
         * Holds the list passed in, not a copy, so later changes to it show up in getCount and
         * getItem.
         */
        private List<Fragment> mFragmentList;
        private final static int TAB_COUNT = 2;
        private String[] titles = new String[]{"首页", "我的店铺", "订单"};

        public Adapter(FragmentManager fm, List<Fragment> datas) {
            super(fm);
            mFragmentList = datas;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list or one with fewer than TAB_COUNT entries makes every position yield
            // null; with the three fragments here, positions 0 to 2 map straight to the list.
            if (mFragmentList == null || mFragmentList.size() < TAB_COUNT) {
                return null;
            }
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the list size rather than TAB_COUNT or titles, so three
            // fragments give three pages.
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        /**
         * 设置选项卡文字
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly; a position past its three entries would throw
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        /**
         * Overridden without calling super, so pages that leave the offscreen range are never
         * detached and their fragments keep their state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的Fragment
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
