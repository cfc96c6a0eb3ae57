/*
 * Holds one OkHttp client for the whole process, created by the first getInstance call.
 */
package com.nordeza.gkwrong.cuotibensdk.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The SDK's shared OkHttp client; cancelTag stops the queued and running calls with that tag.
 */
public class OkHttp3Manager {

    private static OkHttp3Manager instance;
    private final OkHttpClient client = new OkHttpClient();

    private OkHttp3Manager() {
    }

    public static synchronized OkHttp3Manager getInstance() {
        if (instance == null) {
            instance = new OkHttp3Manager();
        }
        return instance;
    }

    /**
     * tag must be non-null, since equals is called on it. Queued calls are cancelled first, then
     * running ones; calls with other tags or no tag are left alone.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
