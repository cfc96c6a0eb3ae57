/*
 * Builds one tab per page of a LazyViewPager and keeps the highlight in step with the pager.
 * builder() stores the pager, the Builder setters collect icons and sizes, and build() reads the
 * pager's adapter to create each cell: a TextView plus a hidden dot. The tabs and news lists are
 * parallel and indexed by page position; select() and setNews() both rely on that. The pager must
 * have its adapter before build() runs, since a missing adapter yields zero tabs.
 */
package com.nordeza.gkwrong.mjj;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of a LazyViewPager: one tab per page (icon over the page title), the selected
 * tab showing its click icon. A tap selects the page; a second tap on the same tab within
 * DOUBLE_CLICK_TIME reports a double click. Each tab has a red news dot (setNews).
 */
public class PagerBottomTabStrip extends LinearLayout {
    /**
     * Measured against SystemClock.uptimeMillis, so two taps on one tab less than 500 ms apart
     * count as a double click.
     */
    private static final long DOUBLE_CLICK_TIME = 500;
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF2F80ED;

    private LazyViewPager viewPager;
    /**
     * Empty until TabIcon or TabClickIcon is called; select() gives a tab whose index is past the
     * array's end no icon (resource 0) rather than throwing.
     */
    private int[] icons = new int[0];
    private int[] clickIcons = new int[0];
    /**
     * Cleared and refilled by build(), entry i being page i's title view.
     */
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> news = new ArrayList<>();
    private OnDoubleClickListener onDoubleClickListener;
    /**
     * -1 means no tab is waiting for a second tap; it is reset after a double click so a third
     * quick tap starts a new pair.
     */
    private int lastClickIndex = -1;
    private long lastClickTime;

    public PagerBottomTabStrip(Context context) {
        this(context, null);
    }

    public PagerBottomTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Must run before build(), which reads this pager's adapter and current item; onTabClick also
     * pages through it.
     */
    public Builder builder(LazyViewPager viewPager) {
        this.viewPager = viewPager;
        return new Builder();
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /** Shows or hides the news dot of the tab at index. */
    public void setNews(int index, boolean show) {
        // Indexes outside the built tabs, including any call before build(), are ignored.
        if (index >= 0 && index < news.size()) {
            news.get(index).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void select(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            // Example with three tabs and index 1: tab 1 gets clickIcons[1] and the blue colour,
            // while tabs 0 and 2 get icons[0] and icons[2] in grey.
            int[] res = i == index ? clickIcons : icons;
            // The icon goes in the top slot, so it sits above the title.
            tabs.get(i).setCompoundDrawablesWithIntrinsicBounds(0, i < res.length ? res[i] : 0, 0, 0);
            tabs.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void onTabClick(int index) {
        long now = SystemClock.uptimeMillis();
        // Example: tab 2 tapped at 1000 ms and again at 1300 ms gives 300 < 500, so the listener
        // fires; a tap at 1400 ms finds -1 and arms again. A tap on a different tab only re-arms
        // for that tab.
        if (index == lastClickIndex && now - lastClickTime < DOUBLE_CLICK_TIME) {
            lastClickIndex = -1;
            if (onDoubleClickListener != null) {
                onDoubleClickListener.OnClick(index);
            }
        } else {
            lastClickIndex = index;
            lastClickTime = now;
        }
        // Runs on every tap, double clicks included, and jumps without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    public interface OnDoubleClickListener {
        void OnClick(int index);
    }

    public class Builder {
        private int padding;
        /**
         * Default title size of 12 sp when TabTextSize is not called.
         */
        private int textSize = 12;

        /** The default look: icon over title, tabs of equal width. */
        public Builder DefaultMode() {
            return this;
        }

        public Builder TabIcon(int[] icons) {
            PagerBottomTabStrip.this.icons = icons;
            return this;
        }

        public Builder TabClickIcon(int[] clickIcons) {
            PagerBottomTabStrip.this.clickIcons = clickIcons;
            return this;
        }

        /** Padding above and below each tab, in dp. */
        public Builder TabPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /** Title size in sp. */
        public Builder TabTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public void build() {
            // Clearing views and both lists first keeps a repeated build() from doubling the tabs.
            removeAllViews();
            tabs.clear();
            news.clear();
            float density = getResources().getDisplayMetrics().density;
            // Converts dp to pixels; for example 6 dp at density 3 gives 18 px.
            int pad = (int) (padding * density);
            int dotSize = (int) (8 * density);
            PagerAdapter adapter = viewPager.getAdapter();
            // With no adapter the loop makes no tabs.
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                FrameLayout cell = new FrameLayout(getContext());
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setText(adapter.getPageTitle(i));
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tab.setPadding(0, pad, 0, pad);
                // The icon-to-title gap is half the padding, e.g. 9 px for 18 px.
                tab.setCompoundDrawablePadding(pad / 2);
                cell.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(Color.RED);
                dot.setBackground(shape);
                dot.setVisibility(GONE);
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // In a FrameLayout, a centred child is shifted right by its left margin, so the
                // dot sits two dot widths (16 dp) right of the cell's centre, level with the top
                // padding.
                dotParams.leftMargin = dotSize * 2;
                dotParams.topMargin = pad;
                cell.addView(dot, dotParams);

                // A final copy of the loop index is needed for the lambda to capture.
                final int index = i;
                cell.setOnClickListener(v -> onTabClick(index));
                // Zero width with weight 1 gives every cell an equal share of the strip.
                addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                tabs.add(tab);
                news.add(dot);
            }
            // Keeps the highlight right when the page changes by swipe or from code, not only by
            // tap.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
            // Sets the first highlight without waiting for a page change.
            select(viewPager.getCurrentItem());
        }
    }
}
