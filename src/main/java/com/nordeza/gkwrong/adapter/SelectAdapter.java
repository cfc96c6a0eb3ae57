/*
 * Grid adapter for option beans that highlights the row at the index passed to setDefItem. Every
 * other row gets the unselected style. It registers each text view so the quick-adapter's
 * child-click callback receives taps on it.
 */
package com.nordeza.gkwrong.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.cuotibensdk.model.MoreOptionsBean;

import java.util.List;

/**
 * 选择年级科目adapter
 */
public class SelectAdapter extends BaseQuickAdapter<MoreOptionsBean.FilterOptionsBean.OptionsBean, BaseViewHolder> {

    /**
     * Index of the highlighted row; -1 means no selection has been made.
     */
    private int defItem;

    public SelectAdapter(List<MoreOptionsBean.FilterOptionsBean.OptionsBean> data) {
        super(R.layout.layout_item_subject, data);
        defItem = -1;
    }

    public void setDefItem(int defItem) {
        this.defItem = defItem;
        // Rebinds every row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreOptionsBean.FilterOptionsBean.OptionsBean item) {
        TextView mSelect = helper.getView(R.id.tv_item_subject);
        mSelect.setText(item.getName());

        // While defItem is -1, the background and text color are left as the layout or an earlier
        // bind set them.
        if (defItem != -1) {
            // The row is compared by its layout position, so defItem must be an index into the
            // current list.
            if (defItem == helper.getLayoutPosition()) {
                mSelect.setBackgroundResource(R.drawable.cuoti_bg_login_button_select);
                mSelect.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else {
                mSelect.setBackgroundResource(R.drawable.cuoti_bg_login_button);
                mSelect.setTextColor(mContext.getResources().getColor(R.color.font_ff3333));
            }
        }

        // Taps on this view go to the adapter's item-child click listener, not to its item click
        // listener.
        helper.addOnClickListener(R.id.tv_item_subject);
    }
}
