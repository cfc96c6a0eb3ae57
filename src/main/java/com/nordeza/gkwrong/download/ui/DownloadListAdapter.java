/*
 * Shows download items in a list and keeps each row in step with its download. Each bind tags the
 * row view with its item and registers a callback with the shared DownloadManager. That callback
 * writes the state text, sizes, percentage and progress into the row, but only while the tag still
 * holds the same item. The five buttons hand the item at the bound position to an outside
 * DownloadActionListener.
 */
package com.nordeza.gkwrong.download.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.adapter.BaseAdapter;
import com.nordeza.gkwrong.adapter.BaseHolder;
import com.nordeza.gkwrong.download.Utils.Utils;
import com.nordeza.gkwrong.download.callback.DownloadCallback;
import com.nordeza.gkwrong.download.data.DownloadData;
import com.nordeza.gkwrong.download.download.DownloadManager;

import java.io.File;

public class DownloadListAdapter extends BaseAdapter<DownloadData> {
    /**
     * Stays null until setActionListener is called, and every button handler calls it without a
     * check, so it must be set before any button is tapped.
     */
    private DownloadActionListener actionListener;

    public void setActionListener(DownloadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public DownloadListAdapter(Context context) {
        super(context);
    }

    /**
     * Registers a manager callback for this item that writes into the given holder while the
     * holder still shows this item. Each state shows as the item name followed by a status string.
     */
    private void setListener(final BaseHolder holder, final DownloadData downloadData) {
        // Set before the callback is registered, because rebound compares this tag by reference.
        // For example, a holder bound to item A and then reused for B carries tag B, so A's later
        // events see B != A and change nothing.
        holder.itemView.setTag(downloadData);
        DownloadManager.getInstance(mContext).setOnDownloadCallback(downloadData, new DownloadCallback() {
            // A recycled holder may have been bound to another item since.
            private boolean rebound() {
                return holder.itemView.getTag() != downloadData;
            }

            @Override
            public void onStart(long currentSize, long totalSize, float progress) {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.in_preparation));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, float progress) {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.downloads));
                // Shows both sizes through Utils.formatSize, joined as current then total with a
                // slash between them.
                holder.setText(R.id.download_size, Utils.formatSize(currentSize) + "/" + Utils.formatSize(totalSize));
                // The float is appended as it is, so a progress of 42.5 shows as "42.5%".
                holder.setText(R.id.percentage, progress + "%");
                ProgressBar progressBar = holder.getView(R.id.progress_bar);
                // The cast drops the fraction, so the same 42.5 sets the bar to 42.
                progressBar.setProgress((int) progress);
            }

            @Override
            public void onPause() {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.suspended));

            }

            @Override
            public void onCancel() {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.cancelled));
            }

            @Override
            public void onFinish(File file) {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.completed));

            }

            @Override
            public void onWait() {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.waiting));
            }

            @Override
            public void onError(String errorInfo) {
                if (rebound()) return;
                holder.setText(R.id.name, downloadData.getName() + mContext.getString(R.string.error));

            }
        });
    }

    @Override
    public void onBindItemHolder(BaseHolder holder, final int position) {
        // Reads the item for this position once, so the callback and the tag both refer to the
        // same object.
        DownloadData downloadData = getDataList().get(position);
        setListener(holder, downloadData);

        holder.getView(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the bind-time position and reads the list again at click time, so the
                // listener gets whatever item sits at that index when the tap happens.
                actionListener.start(getDataList().get(position));
            }
        });

        holder.getView(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.pause(getDataList().get(position));
            }
        });

        holder.getView(R.id.resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.resume(getDataList().get(position));
            }
        });

        holder.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.cancel(getDataList().get(position));
            }
        });

        holder.getView(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.restart(getDataList().get(position));
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The layout must contain the ids used above: name, download_size, percentage,
        // progress_bar and the five button ids. The view under progress_bar is used as a
        // ProgressBar.
        return R.layout.item_download_layout;
    }

    /**
     * Receives the item for each button tap. The adapter does not start, pause, resume, cancel or
     * restart downloads itself; those actions are left to the implementer.
     */
    public interface DownloadActionListener {
        void start(DownloadData downloadData);

        void pause(DownloadData downloadData);

        void resume(DownloadData downloadData);

        void cancel(DownloadData downloadData);

        void restart(DownloadData downloadData);
    }
}
