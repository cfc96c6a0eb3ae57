package com.nordeza.gkwrong.download.callback;

import java.io.File;

/**
 * What a download tells its listener, on the main thread. Sizes are in bytes, progress is a
 * percentage (0 to 100).
 */
public interface DownloadCallback {
    void onStart(long currentLength, long totalLength, float progress);

    void onProgress(long currentLength, long totalLength, float progress);

    void onPause();

    void onCancel();

    void onFinish(File file);

    void onWait();

    void onError(String msg);
}
