package com.nordeza.gkwrong.cuotibensdk.model;

/**
 * The web page's inputVoice request: the JS callbacks, the upload bucket and the longest recording
 * in seconds.
 */
public class InputVoice {
    public String onSuccess;
    public String onError;
    public String uploadbucket;
    public String bucketdomain;
    public String bucketkey;
    public int voiceLengthLimit;
}
