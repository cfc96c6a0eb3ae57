package com.nordeza.gkwrong.cuotibensdk;

import android.content.Context;

import com.nordeza.gkwrong.cuotibensdk.listeners.GKWrongquestionSdkListener;

import java.util.ArrayList;
import java.util.List;

public class GKWrongquestionDataFactory {

    private List<GKWrongquestionSdkListener> mGkEnglishSdkListeners = new ArrayList<>();

    private GKWrongquestionDataFactory() {
    }

    private static GKWrongquestionDataFactory gkEnglishDataFactory;

    public static GKWrongquestionDataFactory getInstance() {
        if (gkEnglishDataFactory == null) {
            synchronized (GKWrongquestionDataFactory.class) {
                if (gkEnglishDataFactory == null)
                    gkEnglishDataFactory = new GKWrongquestionDataFactory();
            }
        }
        return gkEnglishDataFactory;
    }

    public void addGKWrongquestionSdkListener(GKWrongquestionSdkListener gkEnglishSdkListener) {
        if (gkEnglishSdkListener != null) {
            if (!mGkEnglishSdkListeners.contains(gkEnglishSdkListener))
                mGkEnglishSdkListeners.add(gkEnglishSdkListener);
        }

    }

    public void removeGKWrongquestionSdkListener(GKWrongquestionSdkListener gkEnglishSdkListener) {
        if (gkEnglishSdkListener != null) {
            mGkEnglishSdkListeners.remove(gkEnglishSdkListener);
        }
    }

    public void notifyGKWrongquestionSdkListener(String type) {
        for (int i = 0; i < mGkEnglishSdkListeners.size(); i++) {
            mGkEnglishSdkListeners.get(i).onSdkEvent(type);
        }
    }

    public void notifyGKWrongquestionRefreshListener() {
        for (int i = 0; i < mGkEnglishSdkListeners.size(); i++) {
            mGkEnglishSdkListeners.get(i).onRefresh();
        }
    }

    public void notifyGKWrongquestionRefreshMainDataListener() {
        for (int i = 0; i < mGkEnglishSdkListeners.size(); i++) {
            mGkEnglishSdkListeners.get(i).onRefreshMainData();
        }
    }

    /** Returns false when no caller listens. */
    public boolean notifyGKWrongquestionSettingListener(Context activity) {
        for (int i = 0; i < mGkEnglishSdkListeners.size(); i++) {
            mGkEnglishSdkListeners.get(i).onSetting(activity);
        }
        return !mGkEnglishSdkListeners.isEmpty();
    }

}
