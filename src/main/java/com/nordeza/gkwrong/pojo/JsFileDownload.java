/*
 * Carries a file's URL, name, size and suffix, all as Strings, including the size.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class JsFileDownload implements Serializable {

    public String fileUrl;

    public String fileName;

    public String fileSize;

    public String fileSuffixName;
}
