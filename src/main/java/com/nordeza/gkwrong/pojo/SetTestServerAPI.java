/*
 * Holds a testServerAPI string plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SetTestServerAPI implements Serializable {

    public String testServerAPI;

    public String onSuccess;

    public String onError;
}
