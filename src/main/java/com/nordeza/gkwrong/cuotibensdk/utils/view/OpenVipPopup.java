package com.nordeza.gkwrong.cuotibensdk.utils.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nordeza.gkwrong.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Tells a user without the notebook membership that the feature needs it. The open button reports
 * to btnClick (the callers open the membership page); cancel only closes.
 */
public class OpenVipPopup extends BasePopupWindow {

    private BtnClick btnClick;

    public OpenVipPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public OpenVipPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.popup_open_vip));
        TextView btnOpen = findViewById(R.id.btn_open_vip);
        TextView btnCancel = findViewById(R.id.btn_vip_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
        setPopupGravity(Gravity.CENTER);
    }

    public interface BtnClick {
        void click();
    }
}
