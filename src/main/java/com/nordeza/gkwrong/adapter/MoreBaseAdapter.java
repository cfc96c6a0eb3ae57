/*
 * Base list adapter that inflates one of two or three item layouts by view type and leaves binding
 * to the subclass through onBindItemHolder. It owns its data list: setDataList replaces the
 * contents, addAll appends, and remove and clear drop items, each sending the matching change
 * notice. Click and long-click listeners are attached at bind time, and a click on the same
 * position twice in a row is passed on only once.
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
public abstract class MoreBaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context mContext;
    /**
     * Created non-null and owned by the adapter; setDataList and addAll copy the given elements
     * into it, so later changes to the caller's collection don't show.
     */
    protected List<T> mDataList = new ArrayList<>();

    private LayoutInflater mInflater;
    private MoreBaseAdapter.OnItemLongClickListener mLongClickListener;
    private MoreBaseAdapter.OnItemClickListener mClickListener;

    private View itemView;
    private int mCount; // 几种不同的布局
    // 防止连续点击导致list错乱
    private int nowClick = -1; // 记录当前的position，-1：还没有点过
    private int lastClick = 0; // 记录上一次的position
    private BaseHolder holder;

    public MoreBaseAdapter(Context context, int count) {
        mContext = context;
        mCount = count;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType indexes getLayoutId(), so that array needs an entry
        // for each type used.
        if (mCount == 2) {
            switch (viewType) {
                case 0:
                    itemView = mInflater.inflate(getLayoutId()[0], parent, false);
                    break;
                case 1:
                    itemView = mInflater.inflate(getLayoutId()[1], parent, false);
                    break;
            }
        } else if (mCount == 3) {
            switch (viewType) {
                case 0:
                    itemView = mInflater.inflate(getLayoutId()[0], parent, false);
                    break;
                case 1:
                    itemView = mInflater.inflate(getLayoutId()[1], parent, false);
                    break;
                case 2:
                    itemView = mInflater.inflate(getLayoutId()[2], parent, false);
                    break;

            }
        }
        holder = new BaseHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        onBindItemHolder(holder, position);
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat click on the same position is dropped until another position is
                    // clicked: tapping 2, 2, 5, 2 reports 2, 5, 2.
                    if (position == nowClick) {
                        return;
                    }
                    lastClick = nowClick;
                    nowClick = position;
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
        // Empty payloads mean a full bind with listeners; otherwise only the partial hook runs,
        // and it does nothing unless overridden.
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
     * The collection must be non-null; its contents replace the list and every item is redrawn.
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
        // The old size is where the new items start: with 10 items, adding 5 notifies inserts at
        // 10 to 14. Adding an empty collection notifies nothing.
        int lastIndex = mDataList.size();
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
        // An out-of-range position throws from the list. Example: removing position 1 of 5 leaves
        // 4 items and refreshes positions 1 to 3, while removing position 4 of 5 skips that
        // refresh.
        this.mDataList.remove(position);
        notifyItemRemoved(position);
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

    public void setOnItemClickListener(MoreBaseAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(MoreBaseAdapter.OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public abstract int[] getLayoutId();

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    public void onBindItemHolder(BaseHolder holder, int position, List<Object> payloads) {
    }

}
