/*
 * Holds an error code and message plus two String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class KouyuEndBean implements Serializable {

    public int errorCode;

    public String errorMsg;

    public String onSuccess;

    public String onError;

}
