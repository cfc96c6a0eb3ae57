/*
 * Fills each grid item from its subject model when the list binds it. The icon loads
 * asynchronously through Glide, so a recycled item shows the placeholder until its own image
 * arrives.
 */
package com.nordeza.gkwrong.cuotibensdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.cuotibensdk.model.SubjectModel;

import java.util.List;

/**
 * The notebook home's subject grid: icon, name and the subject's question count. A tap on the
 * item reaches the child click listener.
 */
public class CuotibenMainAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {

    public CuotibenMainAdapter(List<SubjectModel> data) {
        super(R.layout.item_cuotiben_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {
        ((TextView) helper.getView(R.id.tv_subject_name)).setText(item.getName());
        ((TextView) helper.getView(R.id.tv_subject_num)).setText((item.getNum() == null ? "0" : item.getNum()) + "题");
        ImageView icon = helper.getView(R.id.iv_subject_icon);
        Glide.with(icon).load(item.getIcon()).placeholder(R.drawable.cuoti_subject_default).into(icon);
        // Registered on every bind so that taps on the container reach the adapter's child click
        // listener with the item's position.
        helper.addOnClickListener(R.id.ll_subject);
    }
}
