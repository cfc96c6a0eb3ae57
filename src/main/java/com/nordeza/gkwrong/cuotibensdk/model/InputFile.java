package com.nordeza.gkwrong.cuotibensdk.model;

import java.util.List;

/**
 * The web page's inputFile request: the JS callbacks to answer, allowed types and count, the
 * upload bucket and the pickers to offer ("file", "photo").
 */
public class InputFile {
    public String onSelected;
    public String onUploading;
    public String onUploadComplete;
    public String onError;
    public String fileTypes;
    public int filesLimit;
    public String uploadbucket;
    public String bucketdomain;
    public String bucketkey;
    public List<String> fileCategory;
}
