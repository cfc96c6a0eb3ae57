/*
 * The setters only store values in fields. onCreate, which runs the first time the dialog is
 * shown, copies those fields into the views. A setter called after that first show therefore
 * changes nothing on screen. Each button just forwards its tap to the OnClickBottomListener.
 */
package com.nordeza.gkwrong.cuotibensdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordeza.gkwrong.R;

/**
 * A confirm dialog: title, message, and a positive and a negative button (the negative one hidden
 * when single). The buttons only report to the listener; the listener dismisses.
 */
public class CommonDialog extends Dialog {

    private String title;
    private String message;
    private boolean single;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Touching outside does not close the dialog. Back still can, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        TextView negative = findViewById(R.id.negtive);
        TextView positive = findViewById(R.id.positive);
        // In single mode the negative button is hidden. Its click handler is still attached below,
        // but it cannot be tapped.
        negative.setVisibility(single ? View.GONE : View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open, because
                // neither handler dismisses it.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegativeClick();
                }
            }
        });
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
