// Stand-in for the com.archie.netlibrary HTTP library (no published artifact): listener plus the
// class the answer is parsed into (null: the body is handed over as a String).
package com.archie.netlibrary.okhttp.listener;

public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }
}
