/*
 * A mutable record shared with DownloadManager. The manager reads url as its key and path plus
 * name for the target and part files. While a download runs, its worker thread writes
 * currentLength and totalLength here.
 */
package com.nordeza.gkwrong.download.data;

/**
 * One download: where from (url), where to (path folder + name), and how far it got.
 */
public class DownloadData {
    /**
     * Two DownloadData objects with the same url share one task and one callback in
     * DownloadManager, even if their path or name differ.
     */
    private String url;
    private String path;
    private String name;
    private int childTaskCount = 1;
    private long currentLength;
    /**
     * Stays 0 before a download starts, and becomes -1 when the server sends no content length.
     */
    private long totalLength;

    public DownloadData() {
    }

    public DownloadData(String url, String path, String name) {
        this.url = url;
        this.path = path;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChildTaskCount() {
        return childTaskCount;
    }

    public void setChildTaskCount(int childTaskCount) {
        this.childTaskCount = childTaskCount;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }
}
