/*
 * Base screen that registers each instance with WEApplication's activity tracking and with the
 * default EventBus in onCreate, and undoes both in onDestroy. When the stored "is_protect_eyes"
 * flag is true, it tints the status bar and lays a translucent full-window view over the activity.
 * Dialogs opened through dialogShow are kept in a list, so a logout event can cancel them all
 * before showing its own dialog. A UserLogout event received on the main thread leads to a
 * non-cancelable dialog whose buttons clear tracked activities and store "is_login" as false. It
 * also offers time-based click throttling and status bar helpers.
 */
package com.nordeza.gkwrong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.utils.Events;
import com.nordeza.gkwrong.utils.UiUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类
 *
 */
public class BaseActivity extends AppCompatActivity{
    /**
     * Assigned on the first logout event that passes the throttle and never set back to null, so
     * later logout events on this activity return early.
     */
    private AlertDialog dialog_logout;
    /**
     * Shared by both isFastClick overloads, so the 5000 ms check in getEvent also counts a click
     * recorded less than 5 s earlier. Starting at 0 makes the first call return false.
     */
    private long lastClickTime;

    /**
     * Copy-on-write lets dialogClear remove entries while iterating, because the loop walks a
     * snapshot.
     */
    private CopyOnWriteArrayList<DialogInterface> dialogs = new CopyOnWriteArrayList<DialogInterface>();

    private Window window;
    private WindowManager mWindowManager = null;
    /**
     * Non-null only when eye-protection mode added the overlay; onDestroy uses this to decide
     * whether to remove it.
     */
    private TextView eyeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WEApplication.getInstance().activityCreate(this);
        EventBus.getDefault().register(this);

        // The overlay is added only when the key exists and its stored value is true.
        boolean contains = SPUtils.getInstance(BaseActivity.this).contains("is_protect_eyes");
        if (contains && SPUtils.getInstance(BaseActivity.this).getBoolean("is_protect_eyes")) {
            //护眼模式：在页面上叠加一层半透明蒙层
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            //修改状态栏背景颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = getWindow();
                int statusColor = getResources().getColor(R.color.protect_eye);
                window.setStatusBarColor(statusColor);
            }
            // Not focusable and not touchable, so key focus and touches pass through to the
            // activity below; the translucent pixel format lets a partly transparent color blend
            // with the content.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_FULLSCREEN,PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            params.y = 10;
            TextView textView = new TextView(BaseActivity.this);
            textView.setBackgroundColor(UiUtils.getBlueEyeColor(30));
            // Added through the WindowManager rather than the layout, so it stays until onDestroy
            // removes it.
            mWindowManager.addView(textView, params);
            eyeView = textView;
        }
        //浅色状态栏（深色文字）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    //将状态栏设置成通用的彩色
    protected void setColor(int color){
        Window window = getWindow();
        // Clearing translucent status and requesting system bar backgrounds lets setStatusBarColor
        // take effect; the argument is a color resource id, not a color value.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }


    @Override
    protected void onResume() {
        super.onResume();
        WEApplication.getInstance().activityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WEApplication.getInstance().activityDestroy(this);
        EventBus.getDefault().unregister(this);
        if (eyeView != null) {
            mWindowManager.removeView(eyeView);
        }
    }


    /**
     * The dialog stays in the list until dialogCancel or dialogClear removes it.
     */
    public void dialogShow(Dialog dialog) {
        dialog.show();
        dialogs.add(dialog);
    }

    public void dialogCancel(DialogInterface dialog) {
        dialog.dismiss();
        dialog.cancel();
        dialogs.remove(dialog);
    }

    public void dialogClear() {
        // Each dialog is cancelled and dropped from the list, which ends empty.
        for (DialogInterface dialog : dialogs) {
            dialog.cancel();
            dialogs.remove(dialog);
        }
    }
    //接收EventBus传过来的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.UserLogout userLogout) {
        if(isFastClick(5000))return;
        //弹窗只显示一次
        if (dialog_logout != null){
            return;
        }
        WEApplication.loginStatus = true;
        dialogClear();
        // Cancelling tracked dialogs first leaves only this one on screen. Both buttons clear
        // activities and reset "is_login"; only the positive one opens LoginActivity. Because it
        // is not cancelable, back and outside taps do not close it.
        dialog_logout = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout_button1, (dialogInterface, i) -> {
                    dialogCancel(dialogInterface);
                    WEApplication.getInstance().activityClear();
                    SPUtils.getInstance(BaseActivity.this).put("is_login",false);
                    //跳转到登录页面
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                })
                .setNegativeButton(R.string.logout_button2, (dialogInterface, i) -> {
                    dialogCancel(dialogInterface);
                    WEApplication.getInstance().activityClear();
                    SPUtils.getInstance(BaseActivity.this).put("is_login",false);
                })
                .setCancelable(false)
                .create();
        dialogShow(dialog_logout);
        // The window size is set after show, in dp converted to pixels, and only when a window
        // exists.
        if (dialog_logout.getWindow() != null) {
            dialog_logout.getWindow().setLayout(SizeUtils.dp2px(350),SizeUtils.dp2px(230));
        }
    }

    /**
     * Records the time only when it returns false. Example: calls at 1000 and 1500 ms: the second
     * is within 800 ms, returns true and keeps 1000; a call at 1900 returns false.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    public boolean isFastClick(long time) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD < time) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    /**
     * Static, so callers pass any window; on API levels below 21 it does nothing.
     */
    public static void setTransparent(Window window) {
        //5.0以上全透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * API 21 and up gets a layout behind a transparent status bar; API 19 and 20 fall back to a
     * translucent status flag; older versions are left as they are.
     */
    protected void fullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                View decorView = window.getDecorView();

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_LAYOUT_STABLE);

                // 需要设置这个才能设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // 透明状态栏
                Window window = this.getWindow();
                // The flag is OR-ed into the current attributes, so other window flags stay set.
                WindowManager.LayoutParams attributes = window.getAttributes();

                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }

    }
}
