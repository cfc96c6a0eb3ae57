/*
 * Builds one row per grade into the popup's LinearLayout. Each row's click handler captures that
 * row's own id and name. The handler reads the listener field when the row is tapped, so a
 * listener set after construction through the chained setter is still called.
 */
package com.nordeza.gkwrong.cuotibensdk.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.utils.GradeUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * Lists the twelve grades, ticks the one at position pos (grade id - 1) and reports the picked
 * grade's id and name to the listener, then closes.
 */
public class CheckGradePopup extends BasePopupWindow {

    private OnClickChangeListener listener;

    public CheckGradePopup setOnClickChangeListener(OnClickChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public CheckGradePopup(Context context, int pos) {
        super(context);
        setContentView(createPopupById(R.layout.popup_check_grade));
        LinearLayout list = findViewById(R.id.ll_grade_list);
        // Cancel closes the popup without calling the listener.
        findViewById(R.id.tv_grade_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // i is the 0-based row index and the grade id is i + 1. So pos 0 ticks grade 1, pos 11
        // ticks grade 12, and any pos outside 0 to 11 ticks no row.
        for (int i = 0; i < 12; i++) {
            final int id = i + 1;
            final String name = GradeUtil.getGradeName(id);
            View item = View.inflate(context, R.layout.item_grade_select, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) item.findViewById(R.id.item_grade_name)).setText(name);
            if (i == pos) {
                ((ImageView) item.findViewById(R.id.item_grade_yes)).setVisibility(View.VISIBLE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a tap only closes the popup.
                    if (listener != null) {
                        listener.onChange(id, name);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
    }

    public interface OnClickChangeListener {
        void onChange(int id, String name);
    }
}
