/*
 * Shows a popup with an image option, a file option and a cancel button. The options report to an
 * optional listener through jump with a position code, and cancel closes the popup without a
 * callback.
 */
package com.nordeza.gkwrong.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordeza.gkwrong.R;

import razerdp.basepopup.BasePopupWindow;

public class SelectPopup extends BasePopupWindow {
    private TextView btn_cancel,select_image,select_file;
    private BtnClick btnClick;

    public SelectPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public SelectPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.dialog_select));
        btn_cancel=findViewById(R.id.btn_cancel);
        select_image=findViewById(R.id.select_image);
        select_file=findViewById(R.id.select_file);
        bindEvent();
    }

    private void bindEvent(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Picking the image option passes 1 and closes the popup.
        select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick!=null){
                    btnClick.jump(1);
                }
                dismiss();
            }
        });
        // Picking the file option passes 2 but does not dismiss, so the popup stays open unless
        // the listener closes it.
        select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick!=null){
                    btnClick.jump(2);
                }
            }
        });
    }
    public interface BtnClick {
        void jump(int position);
    }
}
