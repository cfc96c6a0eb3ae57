/*
 * Gives every DownloadCallback method an empty body so subclasses override only the events they
 * need. Being abstract, it is used through a subclass or an anonymous class.
 */
package com.nordeza.gkwrong.utils;

import com.nordeza.gkwrong.download.callback.DownloadCallback;

import java.io.File;

/**
 * 简单下载回调，不需要实现所有方法，只需要实现所需方法即可
 */
public abstract class SimpleDownloadCallback implements DownloadCallback {

    @Override
    public void onWait() {

    }

    @Override
    public void onStart(long currentLength, long totalLength, float progress) {

    }

    @Override
    public void onProgress(long currentLength, long totalLength, float progress) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish(File file) {

    }

    @Override
    public void onError(String msg) {

    }
}
