// Stand-in for xUtils' LogUtil (no Maven artifact here): logs through android.util.Log.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "xutils";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
