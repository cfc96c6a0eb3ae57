/*
 * Caches the views of one list item by id, so each id that is found is looked up in the item only
 * once. Offers chained setters for text and click listeners.
 */
package com.nordeza.gkwrong.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of BaseAdapter and MoreBaseAdapter: finds the item's views by id, once each.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with a ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    /**
     * Returns the holder so that calls can be chained.
     */
    public BaseHolder setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BaseHolder setClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
