// Stand-in for the com.stomhong.library secure keyboard (no published artifact): on touch-up on a
// field it opens the (system) keyboard through KeyboardUtil; the touch itself goes on to the field.
package com.stomhong.library;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardTouchListener implements View.OnTouchListener {
    private final KeyboardUtil keyboardUtil;
    private final int keyboardType;
    private final int scrollTo;

    public KeyboardTouchListener(KeyboardUtil util, int keyboardType, int scrollTo) {
        this.keyboardUtil = util;
        this.keyboardType = keyboardType;
        this.scrollTo = scrollTo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && keyboardUtil != null && v instanceof EditText) {
            keyboardUtil.showKeyBoardLayout((EditText) v, keyboardType, scrollTo);
        }
        return false;
    }
}
