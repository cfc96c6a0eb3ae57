/*
 * Adds one full-size state view over its children the first time a status is set. Each later
 * setStatus call shows either the children or that view, with the text and spinner of the state.
 * Nothing is shown over the content until the first setStatus call. The reload listener is asked
 * only while the last status set was 2 or 3.
 */
package com.nordeza.gkwrong.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a page's content and shows one state over it: 0 the content, 1 empty, 2 error,
 * 3 no network, 4 loading. In the error and no-network states a tap asks the reload listener.
 */
public class LoadingLayout extends FrameLayout {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private LinearLayout stateView;
    private ProgressBar progressBar;
    private TextView stateText;
    private String errorText = "加载失败，点击重试";
    /**
     * The last status passed to setStatus, 0 before any call. The tap listener and setErrorText
     * both read it.
     */
    private int status;
    private OnReloadListener onReloadListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the state view only once; later calls return at once, so it is added to the layout a
     * single time.
     */
    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        stateView = new LinearLayout(getContext());
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(getContext());
        stateView.addView(progressBar);
        stateText = new TextView(getContext());
        stateText.setTextColor(Color.parseColor("#666666"));
        stateView.addView(stateText);
        stateView.setOnClickListener(v -> {
            if ((status == 2 || status == 3) && onReloadListener != null) {
                onReloadListener.onReload(v);
            }
        });
        // Added last, so it is drawn above the content children.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStatus(int status) {
        ensureStateView();
        this.status = status;
        // Every child except the state view is shown only for status 0 and hidden for any other
        // status.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                child.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
            }
        }
        stateView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        // Only the loading state shows the spinner.
        progressBar.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        switch (status) {
            case 1:
                stateText.setText("暂无数据");
                break;
            case 2:
                stateText.setText(errorText);
                break;
            case 3:
                stateText.setText("网络不可用，点击重试");
                break;
            case 4:
                stateText.setText("加载中...");
                break;
            // Status 0 and unknown values keep the previous text; for an unknown value the state
            // view is still shown.
            default:
                break;
        }
    }

    public void setErrorText(String text) {
        errorText = text;
        // The new text shows at once only while the error state is on screen; otherwise it is kept
        // for the next setStatus(2).
        if (status == 2 && stateText != null) {
            stateText.setText(text);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }
}
