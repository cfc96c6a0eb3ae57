/*
 * A keyboard helper that needs an Activity context to find a window token.
 */
package com.nordeza.gkwrong.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen helpers.
 */
public class DensityUtils {

    /** Hides the soft keyboard of the activity that the context belongs to. */
    public static void hideInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        // With no focused view, the decor view's token still names the activity's window, so the
        // keyboard can still be hidden.
        if (view == null) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If getSystemService gives null, nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
