/*
 * Holds a serverAPI string plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SetServerAPI implements Serializable {

    public String serverAPI;

    public String onSuccess;

    public String onError;
}
