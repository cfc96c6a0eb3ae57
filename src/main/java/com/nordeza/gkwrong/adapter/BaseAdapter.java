/*
 * Generic RecyclerView adapter that keeps a list of items of type T and leaves the row layout and
 * binding to subclasses. It inflates the one layout from getLayoutId() for every row, wraps it in
 * a BaseHolder, then binds it through onBindItemHolder and attaches any click or long-click
 * listener that reports the row position. Its list methods change mDataList and then send the
 * matching RecyclerView notify call.
 */
package com.nordeza.gkwrong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础adapter
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context mContext;
    /**
     * Created non-null and never replaced here. getDataList hands out this same list, so a caller
     * who changes it directly must send the notify call.
     */
    protected List<T> mDataList = new ArrayList<>();

    private LayoutInflater mInflater;
    private OnItemLongClickListener mLongClickListener;
    private OnItemClickListener mClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
        // The inflater is fetched once from the context and reused for every row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout. attachToRoot is false because
        // RecyclerView attaches the view itself.
        final View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new BaseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        // The subclass binds first. Both listeners capture position at bind time, which is why
        // remove() rebinds the rows after a removed item.
        onBindItemHolder(holder, position);

        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 用于处理全局更新
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, including the listeners. Otherwise only the
        // three-argument hook runs, which does nothing unless a subclass overrides it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onBindItemHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Copies into the existing list instead of replacing the reference, so getDataList() keeps
     * returning the same object.
     */
    public void setDataList(Collection<T> list) {
        if (mDataList == null) {
            return;
        }
        this.mDataList.clear();
        this.mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        if (mDataList == null) {
            return;
        }
        int lastIndex = mDataList.size();
        // For example, with 5 items, adding 3 notifies an insert of 3 rows at index 5. An empty
        // collection makes addAll return false, so nothing is notified.
        if (this.mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    /**
     * 删除指定位置的数据并局部刷新；
     * 若删除的不是最后一条，同时刷新其后各项，使其绑定的position保持正确
     */
    public void remove(int position) {
        if (mDataList == null) {
            return;
        }
        this.mDataList.remove(position);
        notifyItemRemoved(position);
        // For example, removing position 1 from 4 items leaves 3, so rows 1 to 2 are rebound with
        // their new positions. Removing position 3 leaves a size of 3, so nothing is rebound.
        // List.remove throws if the position is out of range.
        if (position != getDataList().size()) { // 如果移除的是最后一个，忽略
            notifyItemRangeChanged(position, this.mDataList.size() - position);
        }
    }

    public void clear() {
        if (mDataList == null) {
            return;
        }
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(BaseAdapter.OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The layout resource inflated for every row.
     */
    public abstract int getLayoutId();

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    /**
     * Partial-update hook; it does nothing unless overridden.
     */
    public void onBindItemHolder(BaseHolder holder, int position, List<Object> payloads) {
    }

}
