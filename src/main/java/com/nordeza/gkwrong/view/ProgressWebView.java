/*
 * Adds a horizontal ProgressBar as a child of the WebView itself, pinned to the top-left and as
 * wide as the view, and hands it out so page clients can drive it. Each of the three constructors
 * runs the same setup after the superclass is built.
 */
package com.nordeza.gkwrong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top edge. The pages' chrome clients move it
 * (getProgressbar().setProgress) and hide it at 100.
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressbar;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp in pixels, truncated: at density 2.75 this gives 8 px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        // A maximum of 100 fits WebView's 0–100 page progress, so values can be passed straight
        // through.
        progressbar.setMax(100);
        addView(progressbar);
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }
}
