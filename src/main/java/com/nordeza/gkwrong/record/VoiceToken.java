/*
 * Result of the upload-token request; `success` with `token` allows uploading.
 */
package com.nordeza.gkwrong.record;

import java.io.Serializable;

public class VoiceToken implements Serializable {
    public boolean success;
    public boolean error;
    public String token;
    public String message;

}
