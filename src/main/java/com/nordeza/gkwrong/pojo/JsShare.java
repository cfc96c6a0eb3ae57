/*
 * Carries share content: a title, description, link URL and image URL.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class JsShare implements Serializable {

    public String title;

    public String des;

    public String url;

    public String imageUrl;

}
