// Stand-in for the com.stomhong.library secure keyboard (no published artifact): the system
// keyboard is used; touching a field shows it, scrolls the field into view and tells the state
// listener; leaving the field tells the input-finish listener.
package com.stomhong.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class KeyboardUtil {
    public static final int KEYBOARD_SHOW = 1;

    private final Activity activity;
    private final ScrollView scrollView;
    private EditText current;
    private int currentType;
    private KeyBoardStateChangeListener stateListener;
    private InputFinishListener finishListener;

    /**
     * The rootView and title arguments are not used here, because this stub builds no keyboard
     * view of its own and shows the system input method instead.
     */
    public KeyboardUtil(Activity activity, LinearLayout rootView, ScrollView scrollView, String title) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public void setKeyBoardStateChangeListener(KeyBoardStateChangeListener listener) {
        stateListener = listener;
    }

    public void setInputOverListener(InputFinishListener listener) {
        finishListener = listener;
    }

    /** Called by KeyboardTouchListener when a field is touched. */
    void showKeyBoardLayout(final EditText editText, int keyBoardType, int scrollTo) {
        if (current != null && current != editText && finishListener != null) {
            finishListener.inputHasOver(currentType, current);
        }
        current = editText;
        currentType = keyBoardType;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (scrollView != null) {
            scrollView.post(() -> scrollView.smoothScrollTo(0, Math.max(0, top(editText) - scrollView.getHeight() / 3)));
        }
        if (stateListener != null) stateListener.KeyBoardStateChange(KEYBOARD_SHOW, editText);
    }

    private int top(View v) {
        int y = 0;
        while (v != null && v != scrollView) {
            y += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return y;
    }

    public interface KeyBoardStateChangeListener {
        void KeyBoardStateChange(int state, EditText editText);
    }

    public interface InputFinishListener {
        void inputHasOver(int onclickType, EditText editText);
    }
}
