// Stand-in for the Umeng analytics SDK (no Maven artifact here): analytics calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }
}
