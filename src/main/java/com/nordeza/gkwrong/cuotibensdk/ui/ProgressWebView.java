package com.nordeza.gkwrong.cuotibensdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The notebook's web view: the app's ProgressWebView, whose bar follows the page load and hides
 * when it is done.
 */
public class ProgressWebView extends com.nordeza.gkwrong.view.ProgressWebView {

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                getProgressbar().setProgress(newProgress);
                getProgressbar().setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
