package com.nordeza.gkwrong.utils;

import android.content.Context;

import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

/**
 * App facts that the web pages get in their user agent.
 */
public class AmbassadorUtils {

    public static String getVersionName(Context context) {
        return SPUtils.getVersionName(context);
    }
}
