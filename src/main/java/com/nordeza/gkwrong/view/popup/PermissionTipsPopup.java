/*
 * Shows a permission notice popup whose message can be replaced through the constructor. The
 * confirm button notifies an optional listener and closes the popup, while cancel only closes it.
 */
package com.nordeza.gkwrong.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordeza.gkwrong.R;

import razerdp.basepopup.BasePopupWindow;

public class PermissionTipsPopup extends BasePopupWindow {

    private View view;
    private TextView btn_gogogo,btn_cancel,tv_text_content;

    private BtnClick btnClick;

    public PermissionTipsPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }


    public PermissionTipsPopup(Context context, String text) {
        super(context);
        setContentView(createPopupById(R.layout.dialog_permission_tips));

        btn_gogogo=findViewById(R.id.btn_login_gogogo);
        btn_cancel=findViewById(R.id.btn_login_cancel);
        tv_text_content=findViewById(R.id.tv_text_content);
        // A null or empty text keeps the message defined in the layout.
        if (text!=null&&!text.isEmpty()){
            tv_text_content.setText(text);
        }
        bindEvent();
    }
    private void bindEvent(){
        // Cancel calls no listener method, so the host learns of a refusal only from the popup
        // closing.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
    }

    public interface BtnClick {
        void click();
    }

}
