// Stand-in for the com.archie.netlibrary HTTP library (no published artifact): request parameters.
package com.archie.netlibrary.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();

    /** A null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
