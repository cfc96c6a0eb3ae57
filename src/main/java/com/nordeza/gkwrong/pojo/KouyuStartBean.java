/*
 * Holds a user id, a request with core type, reference text and rank, and String fields named
 * onResult, onUpdateVolume, onFrontVadTimeOut, onBackVadTimeOut and onError.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;

public class KouyuStartBean implements Serializable{

    public int userId;

    public Request request;

    /**
     * Inner class, so creating one needs an enclosing KouyuStartBean instance.
     */
    public class Request  implements Serializable{

        public String coreType;

        public String refText;

        public int rank;

    }
    //识别结果

    public String onResult;

    public String onUpdateVolume;

    public String onFrontVadTimeOut;

    public String onBackVadTimeOut;


    public String onError;


}
