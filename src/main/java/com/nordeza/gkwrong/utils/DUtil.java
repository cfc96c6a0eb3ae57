/*
 * Collects a download's url, folder, file name and child task count into one DownloadData, then
 * hands it with a callback to the DownloadManager singleton. Each init makes a fresh builder and
 * data object, and build() changes nothing, so the setters can be called in any order before
 * start.
 */
package com.nordeza.gkwrong.utils;

import android.content.Context;

import com.nordeza.gkwrong.download.callback.DownloadCallback;
import com.nordeza.gkwrong.download.data.DownloadData;
import com.nordeza.gkwrong.download.download.DownloadManager;

/**
 * Builds one download: DUtil.init(context).url(..).path(..).name(..).build().start(callback).
 * The file lands in path + name; the work is DownloadManager's.
 */
public class DUtil {
    private final Context context;
    private final DownloadData data = new DownloadData();

    private DUtil(Context context) {
        this.context = context;
    }

    public static DUtil init(Context context) {
        return new DUtil(context);
    }

    public DUtil url(String url) {
        data.setUrl(url);
        return this;
    }

    public DUtil path(String path) {
        data.setPath(path);
        return this;
    }

    public DUtil name(String name) {
        data.setName(name);
        return this;
    }

    public DUtil childTaskCount(int count) {
        data.setChildTaskCount(count);
        return this;
    }

    public DUtil build() {
        return this;
    }

    /**
     * Returns the same data object that was passed to the manager, so the caller keeps a reference
     * to the download's record.
     */
    public DownloadData start(DownloadCallback callback) {
        DownloadManager.getInstance(context).start(data, callback);
        return data;
    }
}
