/*
 * Shows a login prompt popup with confirm, cancel and jump controls that report to one optional
 * BtnClick listener. The confirm and cancel buttons trigger the same callback and then close the
 * popup, while the jump link leaves it open.
 */
package com.nordeza.gkwrong.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordeza.gkwrong.R;

import razerdp.basepopup.BasePopupWindow;

public class LoginTipsPopup extends BasePopupWindow {

    private View view;
    private TextView btn_gogogo,btn_cancel,tv_jump;

    private BtnClick btnClick;

    public LoginTipsPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }


    public LoginTipsPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.dialog_login_tips));
        btn_gogogo=findViewById(R.id.btn_login_gogogo);
        btn_cancel=findViewById(R.id.btn_login_cancel);
        tv_jump=findViewById(R.id.tv_login_jump);
        bindEvent();
    }
    /**
     * Cancel and confirm are wired identically, so the listener's click() cannot tell which of the
     * two was pressed.
     */
    private void bindEvent(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick!=null){
                    btnClick.click();
                }
                dismiss();
            }
        });
        btn_gogogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick!=null){
                    btnClick.click();
                }
                dismiss();
            }
        });
        // jump() runs without dismissing, so the popup stays visible unless the listener closes
        // it.
        tv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnClick!=null){
                    btnClick.jump();
                }
            }
        });
    }

    public interface BtnClick {
        void click();
        void jump();
    }

}
