/*
 * Holds one ad's fields and lets them cross component boundaries as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order, because the Parcel carries no names.
 * CREATOR is what Android uses to rebuild the object on the receiving side.
 */
package com.nordeza.gkwrong.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ad that the log-in answer carries (_adDic); handed to AddicDialogActivity and kept in the
 * close list.
 */
public class AdDicBean implements Parcelable {

    private String id;
    private String name;
    private String img;
    private String link;
    private int needLogin;
    private int forceView;

    /**
     * Leaves the strings null and the ints 0 until the setters fill them.
     */
    public AdDicBean() {
    }

    /**
     * Reads id, name, img, link, needLogin and forceView in the order writeToParcel writes them;
     * changing either side alone shifts every later field.
     */
    protected AdDicBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        img = in.readString();
        link = in.readString();
        needLogin = in.readInt();
        forceView = in.readInt();
    }

    /**
     * Parcelable requires a public static field with exactly this name for unparcelling, for
     * example from an Intent extra.
     */
    public static final Creator<AdDicBean> CREATOR = new Creator<AdDicBean>() {
        @Override
        public AdDicBean createFromParcel(Parcel in) {
            return new AdDicBean(in);
        }

        @Override
        public AdDicBean[] newArray(int size) {
            return new AdDicBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(link);
        dest.writeInt(needLogin);
        dest.writeInt(forceView);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public int getForceView() {
        return forceView;
    }

    public void setForceView(int forceView) {
        this.forceView = forceView;
    }
}
