package com.nordeza.gkwrong.cuotibensdk.listeners;

import android.content.Context;

/**
 * What the calling app hands in to hear from the notebook (see GKWrongquestionDataFactory).
 */
public interface GKWrongquestionSdkListener {

    /** An event sent by a notebook web page (sendNordezaSdkEvent). */
    void onSdkEvent(String type);

    /** The grade or the notebook's data changed. */
    void onRefresh();

    /** The notebook's home has loaded its data. */
    void onRefreshMainData();

    /** The user opened the settings from the notebook. */
    void onSetting(Context context);
}
