/*
 * Process-wide singleton holding the SDK listeners that GKWrongquestion adds and removes. Each
 * notify method calls one callback on every registered listener, in the order they were added.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.content.Context;

import com.nordeza.gkwrong.cuotibensdk.listeners.GKWrongquestionSdkListener;

import java.util.ArrayList;
import java.util.List;

public class GKWrongquestionDataFactory {

    /**
     * Shared by every GKWrongquestion instance in the process.
     */
    private List<GKWrongquestionSdkListener> mSdkListeners = new ArrayList<>();

    private GKWrongquestionDataFactory() {
    }

    private static GKWrongquestionDataFactory instance;

    /**
     * Created lazily on first use, with a check inside a class lock so that two threads cannot
     * both create it.
     */
    public static GKWrongquestionDataFactory getInstance() {
        if (instance == null) {
            synchronized (GKWrongquestionDataFactory.class) {
                if (instance == null)
                    instance = new GKWrongquestionDataFactory();
            }
        }
        return instance;
    }

    public void addGKWrongquestionSdkListener(GKWrongquestionSdkListener listener) {
        if (listener != null) {
            // contains() compares with equals, so a second registration of the same listener is
            // ignored.
            if (!mSdkListeners.contains(listener))
                mSdkListeners.add(listener);
        }

    }

    public void removeGKWrongquestionSdkListener(GKWrongquestionSdkListener listener) {
        if (listener != null) {
            mSdkListeners.remove(listener);
        }
    }

    public void notifyGKWrongquestionSdkListener(String type) {
        // Listeners are called in the order they were registered.
        for (int i = 0; i < mSdkListeners.size(); i++) {
            mSdkListeners.get(i).onSdkEvent(type);
        }
    }

    public void notifyGKWrongquestionRefreshListener() {
        for (int i = 0; i < mSdkListeners.size(); i++) {
            mSdkListeners.get(i).onRefresh();
        }
    }

    public void notifyGKWrongquestionRefreshMainDataListener() {
        for (int i = 0; i < mSdkListeners.size(); i++) {
            mSdkListeners.get(i).onRefreshMainData();
        }
    }

    /** Returns false when no caller listens. */
    public boolean notifyGKWrongquestionSettingListener(Context activity) {
        for (int i = 0; i < mSdkListeners.size(); i++) {
            mSdkListeners.get(i).onSetting(activity);
        }
        // True when at least one listener was registered and so received onSetting.
        return !mSdkListeners.isEmpty();
    }

}
