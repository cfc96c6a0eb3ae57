/*
 * Builds an alert dialog entirely in code. It is a white, padded vertical column holding an
 * optional tick, a title, a text and a centred row of three buttons, with setters that return the
 * dialog so calls can be chained before show(). Only the last button can carry a caller's action;
 * the other two only dismiss. Any alertType other than SUCCESS_TYPE gives the plain layout.
 */
package com.nordeza.gkwrong.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert with a title, a text and buttons. Type 0 is a plain alert, 2 a success alert (a tick
 * above the title).
 */
public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int SUCCESS_TYPE = 2;

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private final Button confirm1Button;
    /**
     * Null until setConfirmClickListener is called; while null, the confirm button just dismisses
     * the dialog.
     */
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp of padding on every side, converted to pixels by screen density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        if (alertType == SUCCESS_TYPE) {
            TextView tick = new TextView(context);
            tick.setText("✓");
            tick.setTextSize(40);
            tick.setTextColor(Color.parseColor("#2E7D32"));
            layout.addView(tick);
        }
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor("#333333"));
        layout.addView(titleView);
        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#666666"));
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(v -> dismiss());
        // A second OK button that only dismisses. Like the cancel button, it is visible until
        // hidden with its show method.
        confirm1Button = new Button(context);
        confirm1Button.setText("确定");
        confirm1Button.setOnClickListener(v -> dismiss());
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        // With a listener set, the dialog stays open unless the listener dismisses it itself.
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(SweetAlertDialog.this);
            } else {
                dismiss();
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirm1Button);
        buttons.addView(confirmButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    /**
     * Renames only the last button; the middle OK button keeps its label.
     */
    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog showConfirm1Button(boolean show) {
        confirm1Button.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Passing null brings back the plain dismiss on confirm.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }
}
