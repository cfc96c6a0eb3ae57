/*
 * A lazily created singleton list of screens. addActivity and removeActivity keep the list, clear
 * forgets it, and finishAllActivity finishes each screen that isn't already finishing and then
 * empties the list.
 */
package com.nordeza.gkwrong.cuotibensdk.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notebook's open screens so that the SDK can close them all.
 */
public class GKWrongquestionActivityManager {

    private static GKWrongquestionActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private GKWrongquestionActivityManager() {
    }

    public static synchronized GKWrongquestionActivityManager getInstance() {
        if (instance == null) {
            instance = new GKWrongquestionActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Null and already-listed screens are ignored, so each screen appears once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Forgets the screens without closing them. */
    public void clear() {
        activities.clear();
    }

    public void finishAllActivity() {
        // The loop runs over a copy, so removeActivity calls made while screens finish can't
        // disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied even of screens that were skipped because they were already
        // finishing.
        activities.clear();
    }
}
