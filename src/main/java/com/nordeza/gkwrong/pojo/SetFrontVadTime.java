/*
 * Holds frontVadTime as a long plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SetFrontVadTime implements Serializable {

    public long frontVadTime;

    public String onSuccess;

    public String onError;
}
