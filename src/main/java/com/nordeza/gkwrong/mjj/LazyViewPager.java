/*
 * Adds nothing to ViewPager beyond its two standard constructors, so paging, adapters and page
 * listeners work exactly as in ViewPager.
 */
package com.nordeza.gkwrong.mjj;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of HomeActivity's tabs, driven by PagerBottomTabStrip.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
