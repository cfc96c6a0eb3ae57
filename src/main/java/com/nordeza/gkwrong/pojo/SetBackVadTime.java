/*
 * Holds backVadTime as a long plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class SetBackVadTime implements Serializable {

    public long backVadTime;

    public String onSuccess;

    public String onError;
}
