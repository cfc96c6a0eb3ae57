package com.nordeza.gkwrong.record;

/**
 * A sent voice answer: key is its address, time its length in seconds.
 */
public class AudioInputBean {
    private String key;
    private int time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
