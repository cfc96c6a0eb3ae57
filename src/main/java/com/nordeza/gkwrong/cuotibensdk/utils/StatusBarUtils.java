/*
 * Stores an activity and a colour, and applies them only when init is called. Before Lollipop,
 * init does nothing. If setColor is never called, the colour is 0.
 */
package com.nordeza.gkwrong.cuotibensdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the status bar: StatusBarUtils.with(activity).setColor(color).init().
 */
public class StatusBarUtils {

    private final Activity activity;
    private int color;

    private StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtils with(Activity activity) {
        return new StatusBarUtils(activity);
    }

    public StatusBarUtils setColor(int color) {
        this.color = color;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This flag is needed for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
