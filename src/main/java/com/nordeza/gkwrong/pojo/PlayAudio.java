/*
 * Holds an audio URI and name plus String fields named onSuccess and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class PlayAudio implements Serializable {

    public String uri;

    public String name;

    public String onSuccess;

    public String onError;

}
