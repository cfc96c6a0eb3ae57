/*
 * Inflates the subclass's layout for each view type and passes each bound item, with its type and
 * position, to convert. Holders cache views by id, and the item count follows the caller's list at
 * each call.
 */
package com.nordeza.gkwrong.cuotibensdk.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over the caller's own list (changes to that list show after notify...). Subclasses
 * name the item layout and bind each item in convert. defItem is the highlighted position, -1 for
 * none.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseVH> {

    private final List<T> mData;
    public int defItem = -1;

    public BaseRecyclerAdapter(List<T> data) {
        mData = data;
    }

    /**
     * viewType comes from getItemViewType, which is 0 for every item unless a subclass overrides
     * it.
     */
    public abstract int getItemLayoutId(int viewType);

    public abstract void convert(BaseVH viewHolder, int viewType, T data, int position);

    @NonNull
    @Override
    public BaseVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new BaseVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseVH holder, int position) {
        // The item is read from the caller's list at bind time, so the list must still hold that
        // position.
        convert(holder, getItemViewType(position), mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return mData == null ? 0 : mData.size();
    }

    public static class BaseVH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BaseVH(View itemView) {
            super(itemView);
        }

        /**
         * Caches the same way as the app's BaseHolder: the first lookup of an id is stored, and a
         * wrong requested type fails where the result is used.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
