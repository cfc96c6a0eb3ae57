// Stand-in for the com.archie.netlibrary HTTP library (no published artifact): runs okhttp3 calls
// asynchronously and answers on the Android main thread.
package com.archie.netlibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.archie.netlibrary.okhttp.listener.DisposeDataHandle;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonOkHttpClient {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Call get(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    private static Call send(Request request, final DisposeDataHandle handle) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handle, "网络连接失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    fail(handle, "网络连接失败，请检查网络");
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(handle, "服务器错误(" + response.code() + ")");
                    return;
                }
                Object result = body;
                if (handle.mClass != null) {
                    try {
                        result = new Gson().fromJson(body, handle.mClass);
                    } catch (RuntimeException e) {
                        fail(handle, "数据解析失败");
                        return;
                    }
                }
                final Object answer = result;
                mainHandler.post(() -> {
                    if (handle.mListener != null) handle.mListener.onSuccess(answer);
                });
            }
        });
        return call;
    }

    private static void fail(final DisposeDataHandle handle, final String msg) {
        mainHandler.post(() -> {
            if (handle.mListener != null) handle.mListener.onFailure(msg);
        });
    }
}
