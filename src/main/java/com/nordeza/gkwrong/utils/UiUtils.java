/*
 * Static helpers for toasts, colors, pixel sizes, phone numbers, network state and starting
 * screens. The helpers that take no Context argument use the application context from
 * WEApplication.
 */
package com.nordeza.gkwrong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.WEApplication;

import java.util.List;
import java.util.regex.Pattern;

/** Small helpers the screens share. */
public class UiUtils {

    /**
     * Eleven digits, the first a 1 and the second 3 to 9: 13812345678 matches, while 12812345678
     * and 1381234567 do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A toast; a duration over 0 shows it long. */
    public static void makeText(String text, int duration) {
        Toast.makeText(WEApplication.getContext(), text,
                duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static int getColor(int colorRes) {
        return WEApplication.getContext().getResources().getColor(colorRes);
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating, so a positive value rounds: 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The eye-protection tint: a warm yellow at the given alpha percent. */
    public static int getBlueEyeColor(int alphaPercent) {
        // The percent is scaled with integer math: 50 gives 50 * 255 / 100 = 127.
        return Color.argb(alphaPercent * 255 / 100, 180, 140, 20);
    }

    public static boolean checkPhoneNumber(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }

    /** 13812345678 -> 138****5678 */
    public static String maskPhoneNumber(String mobile) {
        // Null, or any length other than 11, comes back unchanged.
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static boolean isEmpty(String text) {
        // The four-letter text "null" counts as empty, along with null and "".
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static boolean netIsConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWeixinAvailable(Context context) {
        // Scans every installed package for that one package name and returns true at the first
        // match.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if ("com.tencent.mm".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static void configRecycleView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static void startActivity(Context context, Intent intent) {
        // A context that is not an activity has no task of its own, so the new-task flag is added
        // before starting.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
