/*
 * Puts plain text on the system clipboard. A null text returns before the clipboard service is
 * touched, and each copy replaces the current primary clip under the label "Label".
 */
package com.nordeza.gkwrong.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StrUtils {

    /**
     * 复制文本到剪切板
     *
     * @param text
     * @param context
     */
    public static void copyContentToClipboard(String text, Context context) {
        if (text == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

}
