// Stand-in for the com.archie.netlibrary HTTP library (no published artifact): builds okhttp3
// requests. GET parameters go in the query, POST parameters as a form body; the extra strings
// go as headers named after them (empty ones are left out).
package com.archie.netlibrary.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class CommonRequest {

    public static Request createPostRequest(String url, RequestParams params) {
        return post(url, params).build();
    }

    public static Request createPostRequestandHead(String url, RequestParams params, String source) {
        return header(post(url, params), "source", source).build();
    }

    public static Request createPostRequestandHeadPinTuan(String url, RequestParams params, String packages, String channel) {
        return header(header(post(url, params), "packages", packages), "channel", channel).build();
    }

    public static Request createGetRequest(String url, RequestParams params, String strskv, String strskv2) {
        return header(header(get(url, params), "strskv", strskv), "strskv2", strskv2).build();
    }

    public static Request createGetRequestString(String url, String strskv) {
        return header(get(url, null), "strskv", strskv).build();
    }

    public static Request createGetRequestString(String url, String packages, String channel, String strskv) {
        return header(header(header(get(url, null), "packages", packages), "channel", channel), "strskv", strskv).build();
    }

    private static Request.Builder post(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(url).post(body.build());
    }

    private static Request.Builder get(String url, RequestParams params) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                u.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(u.build()).get();
    }

    private static Request.Builder header(Request.Builder b, String name, String value) {
        return value == null || value.isEmpty() ? b : b.header(name, value);
    }
}
