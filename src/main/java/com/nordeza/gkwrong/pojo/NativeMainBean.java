package com.nordeza.gkwrong.pojo;

/**
 * A tile of the native home screen: its title and image.
 */
public class NativeMainBean {
    private String title;
    private int img;

    public NativeMainBean(String title, int img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
