/*
 * Holds a file name, URL and size, and can travel through an Android Parcel. The Parcel
 * constructor and writeToParcel must handle the fields in the same order: string, string, long.
 */
package com.nordeza.gkwrong.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfoBean implements Parcelable {
    private String filename;
    private String fileurl;
    private long filesize;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public FileInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering one side alone would swap the
     * name and URL, or misread the long.
     */
    protected FileInfoBean(Parcel in) {
        filename = in.readString();
        fileurl = in.readString();
        filesize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(fileurl);
        dest.writeLong(filesize);
    }

    @Override
    public int describeContents() {
        // Returning 0 flags no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects. newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<FileInfoBean> CREATOR = new Creator<FileInfoBean>() {
        @Override
        public FileInfoBean createFromParcel(Parcel in) {
            return new FileInfoBean(in);
        }

        @Override
        public FileInfoBean[] newArray(int size) {
            return new FileInfoBean[size];
        }
    };
}
