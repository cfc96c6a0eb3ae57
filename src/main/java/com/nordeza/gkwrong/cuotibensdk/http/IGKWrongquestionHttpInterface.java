/*
 * Declares the SDK's network entry points: logging in with display options and a callback, and
 * cancelling outstanding requests.
 */
package com.nordeza.gkwrong.cuotibensdk.http;

import android.content.Context;

import com.nordeza.gkwrong.cuotibensdk.GKWrongquestion;

public interface IGKWrongquestionHttpInterface {
    void getSdkToken(Context context, String markID, String partnerCode, String h5module, String deviceID, String secret, int showType, int showIcon, int updateGrade, GKWrongquestion.GKWrongquestionCallback callback);
    void release();
}
