/*
 * Wraps android.util.Log so that long messages are logged in pieces. Each level splits the text
 * into slices of LOG_MAXLENGTH characters and logs each slice with the tag suffixed by its index.
 * The one-argument overloads use the tag "LogUtil", so their slices appear as "LogUtil0",
 * "LogUtil1" and so on. All output depends on isPrintLog, which nothing in this class changes.
 */
package com.nordeza.gkwrong.utils;

import android.util.Log;

public class LogUtil {
    // 是否打印日志
    private static boolean isPrintLog = true;

    /**
     * This is the slice size in characters. Combined with the 100-iteration cap, at most 200,000
     * characters are logged, and any text past that is dropped without notice.
     */
    private static int LOG_MAXLENGTH = 2000;

    public static void v(String tag, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            // Trace for 4,500 characters: 0–2000 is logged as tag0, 2000–4000 as tag1, then
            // 4000–4500 as tag2, and the loop breaks. A message of exactly 2000 characters logs
            // once, an empty one logs "" under tag0, and a null msg throws at msg.length().
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.v(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.v(tag + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void v(String msg) {
        LogUtil.v("LogUtil", msg);
    }

    /**
     * This uses the same slicing as v at debug level, and i, w and e below repeat it for their
     * levels.
     */
    public static void d(String tag, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.d(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.d(tag + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void d(String msg) {
        LogUtil.d("LogUtil", msg);
    }

    public static void i(String tag, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.i(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.i(tag + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void i(String msg) {
        LogUtil.i("LogUtil", msg);
    }

    public static void w(String tag, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.w(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.w(tag + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void w(String msg) {
        LogUtil.w("LogUtil", msg);
    }

    public static void e(String tag, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.e(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e(tag + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void e(String msg) {
        LogUtil.e("LogUtil", msg);
    }
}
