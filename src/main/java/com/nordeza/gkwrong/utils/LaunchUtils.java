package com.nordeza.gkwrong.utils;

import android.app.Activity;
import android.content.Intent;

import com.nordeza.gkwrong.LoginActivity;
import com.nordeza.gkwrong.SettingActivity;
import com.nordeza.gkwrong.WEApplication;

public class LaunchUtils {

    public static boolean jump(Activity activity, String uri) {
        Intent intent = null;
        if (uri.contains("nordeza://")) {
            String dataString;
            if (uri.contains("?")) {
                dataString = uri.substring(10, uri.indexOf("?"));
            } else {
                dataString = uri.substring(10, uri.length());
            }

            if ("setting".equals(dataString)) {    //设置界面
                intent = new Intent(activity, SettingActivity.class);
                UiUtils.startActivity(activity, intent);
                return true;
            } else if ("login".equals(dataString)) {    //登录界面

                // With a null activity the login link is still reported as consumed.
                if (activity != null) {
                    intent = new Intent(activity, LoginActivity.class);
                    UiUtils.startActivity(activity, intent);
                    WEApplication.getInstance().activityClear();
                }
                return true;
            }
        }
        return false;
    }
}
