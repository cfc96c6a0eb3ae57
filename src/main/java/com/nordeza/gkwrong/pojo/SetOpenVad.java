/*
 * Holds a boolean vad flag plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SetOpenVad implements Serializable {

    public boolean vad;

    public String onSuccess;

    public String onError;
}
