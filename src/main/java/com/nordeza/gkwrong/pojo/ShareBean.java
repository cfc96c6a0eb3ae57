/*
 * Four strings with getters only; nothing here sets them, so any value not filled from the page
 * stays null.
 */
package com.nordeza.gkwrong.pojo;

/**
 * What a page's getPageWXShareInfo() returns.
 */
public class ShareBean {
    private String title;
    private String content;
    private String imgurl;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLink() {
        return link;
    }
}
