/*
 * Static screen-measurement helpers that read pixel sizes from the window manager, system
 * resources or an activity's window. The private constructor stops instantiation.
 */
package com.nordeza.gkwrong.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * ScreenUtils
     *
     * @throws UnsupportedOperationException ScreenUtils cannot be instantiated
     */
    private ScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取屏幕宽
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Sizes come from the default display and are in pixels.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    public static int getStatusHeight(Context context) {

        // -1 is returned when any reflective step fails, for example when the internal class or
        // field is absent.
        int statusHeight = -1;
        try {
            // 通过反射读取系统内部资源 status_bar_height
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The field holds a resource id, not a size, and getDimensionPixelSize converts that
            // dimension to pixels for this context.
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    public static int getVirtualBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The content view's top minus the visible frame's top, e.g. 200 - 63 = 137. The window
        // must already be laid out, since getTop is 0 before layout.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - rect.top;
    }

}
