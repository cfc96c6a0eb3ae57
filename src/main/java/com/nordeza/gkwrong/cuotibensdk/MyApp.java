/*
 * Chooses the API endpoints stored in CuotiApi's static fields, based on a saved preference flag.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.content.Context;

import com.nordeza.gkwrong.cuotibensdk.utils.CuotiApi;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

public class MyApp {

    /**
     * Static values shared across the process.
     */
    public static int nowSelect = 1;
    public static int isLocal = 0;

    public static void init(Context context) {
        // The test set of endpoints is used only when "change_test" is stored and true. When the
        // key is false or missing, the same default set is assigned.
        if (SPUtils.getInstance(context).contains("change_test")) {
            if (SPUtils.getInstance(context).getBoolean("change_test")) {
                CuotiApi.APP_DOMAIN = "http://apitest.example/";
                CuotiApi.APP_HOME = "https://kouyu-test.example";
                CuotiApi.WEBURLNEW = "https://account-test.example/loginfromapptoken";
            } else {
                CuotiApi.APP_DOMAIN = "https://apiv3.example/";
                CuotiApi.APP_HOME = "https://kouyu.example";
                CuotiApi.WEBURLNEW = "https://account.example/loginfromapptoken";
            }
        } else {
            CuotiApi.APP_DOMAIN = "https://apiv3.example/";
            CuotiApi.APP_HOME = "https://kouyu.example";
            CuotiApi.WEBURLNEW = "https://account.example/loginfromapptoken";
        }
    }
}
