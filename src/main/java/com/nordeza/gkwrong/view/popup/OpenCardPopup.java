/*
 * Shows a centered check-in card popup whose title, tip text and images are chosen in the
 * constructor from a type code. Its single button notifies an optional listener, calls
 * DensityUtils.hideInput and closes the popup.
 */
package com.nordeza.gkwrong.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.utils.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class OpenCardPopup extends BasePopupWindow implements View.OnClickListener {

    private ImageView btn_gogogo,tv_text_content;

    private TextView tv_title,tv_text_tips;
    private LinearLayout ll_open_card;

    private BtnClick btnClick;

    public BtnClick getBtnClick() {
        return btnClick;
    }

    public OpenCardPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public OpenCardPopup(Context context,int type) {
        super(context);
        setContentView(createPopupById(R.layout.dialog_open_card));
        btn_gogogo=findViewById(R.id.btn_gogogo);
        tv_text_content=findViewById(R.id.tv_text_content);
        tv_title=findViewById(R.id.tv_title);
        tv_text_tips=findViewById(R.id.tv_text_tips);
        ll_open_card=findViewById(R.id.ll_open_card);
        // Type 1, 2 and 3 each set a title, a tip string from resources and three background
        // images. Any other value, such as 0, leaves every view with its layout defaults.
        switch (type){
            case 1:
                tv_title.setText("开始打卡");
                tv_text_tips.setText(context.getText(R.string.tips_10));
                btn_gogogo.setBackgroundResource(R.mipmap.iv_open_card);
                ll_open_card.setBackgroundResource(R.mipmap.iv_card10);
                tv_text_content.setBackgroundResource(R.mipmap.iv_card_open);
                break;
            case 2:
                tv_title.setText("休息时刻");
                tv_text_tips.setText(context.getText(R.string.tips_30));
                btn_gogogo.setBackgroundResource(R.mipmap.iv_rest_well);
                ll_open_card.setBackgroundResource(R.mipmap.iv_card_30);
                tv_text_content.setBackgroundResource(R.mipmap.iv_card_sleep);
                break;
            case 3:
                tv_title.setText("完成学习");
                tv_text_tips.setText(context.getText(R.string.tips_60));
                btn_gogogo.setBackgroundResource(R.mipmap.iv_keep_study);
                ll_open_card.setBackgroundResource(R.mipmap.iv_card_green);
                tv_text_content.setBackgroundResource(R.mipmap.iv_card_result);
            break;
        }
        // Child clipping is turned off and the popup is centered after the content is styled; both
        // are set only once, here in the constructor.
        setClipChildren(false);
        setPopupGravity(Gravity.CENTER);
        bindEvent();
    }
    private void bindEvent(){
        btn_gogogo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the popup is dismissed, and DensityUtils.hideInput is called
        // with the popup's context before closing.
        switch (v.getId()){
            case R.id.btn_gogogo:
                if (btnClick!=null){
                    btnClick.click();
                }
                DensityUtils.hideInput(getContext());
                dismiss();
                break;
        }
    }

    public interface BtnClick {
        void click();
    }

}
