// Stand-in for the com.archie.netlibrary HTTP library (no published artifact): the request callback.
package com.archie.netlibrary.okhttp.listener;

public interface DisposeDataListener {
    /** The response body (a String), or the object parsed from it when a class was given. */
    void onSuccess(Object responseObj);

    /** A message that tells what went wrong. */
    void onFailure(Object reasonObj);
}
