/*
 * Holds an image name and URL plus a share type and share content, all as Strings.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class ShareImageBean implements Serializable {

    public String imageName;

    public String imageUrl;

    public String shareType;

    public String shareContent;

}
