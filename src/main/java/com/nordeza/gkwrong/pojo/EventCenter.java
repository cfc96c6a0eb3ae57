package com.nordeza.gkwrong.pojo;

/**
 * An EventBus event: a code that names it and the data it carries.
 */
public class EventCenter<T> {
    private final String eventCode;
    private final T data;

    public EventCenter(String eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public String getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
