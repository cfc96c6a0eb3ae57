/*
 * Tracks which activity is current and which are open, for code that asks the application for an
 * activity or a context. Lifecycle callbacks set the current activity for every screen, and
 * BaseActivity's calls to activityCreate, activityResume and activityDestroy also keep the open
 * list. When the current activity is destroyed, the most recent one left in the list takes its
 * place. The static log-in and WeChat fields are shared by the screens, and activityClear finishes
 * the listed screens before a fresh log-in.
 */
package com.nordeza.gkwrong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities (BaseActivity registers each one), the current
 * activity, and the log-in and WeChat state that the screens share.
 */
public class WEApplication extends Application {

    public static boolean loginStatus = false;
    /**
     * Set to false on log-out in SettingActivity, together with the stored log-in flag.
     */
    public static boolean isLogin = false;
    public static boolean isExitLoginBtn = true;
    public static boolean IS_WX_LOGIN = false;
    /** Set by wxapi.WXEntryActivity from WeChat's answer, read in LoginActivity.onResume. */
    public static String _WX_CODE = "";
    public static String _WX_ERRCODE = "";
    public static String _WX_APP_ID = "wx0000000000000000";
    public static String _WX_APP_SECRET = "0000000000000000";
    public static String shareScene = "";
    public static String shareResult = "";

    /**
     * Set in onCreate, so getInstance and getContext return null before the application is
     * created.
     */
    private static WEApplication instance;
    private static Activity currentActivity;
    /**
     * Holds only the screens passed to activityCreate; the lifecycle callbacks never add to it.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Screens that don't extend BaseActivity (Feedback, AccountDelete, ...) are the current one too.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }
        });
    }

    public static WEApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public void activityCreate(Activity activity) {
        activities.add(activity);
        currentActivity = activity;
    }

    public void activityResume(Activity activity) {
        currentActivity = activity;
    }

    public void activityDestroy(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            // Example: with A, B and C listed and C current, destroying C makes B current;
            // destroying the last one leaves null.
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** Finishes every open activity, as before a fresh log-in. */
    public void activityClear() {
        // The loop runs over a copy, so the list can be emptied in one step after every listed
        // screen has been asked to finish.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** Finishes every open activity but keep, which waits for the log-in's result. */
    public void activityClear(Activity keep) {
        // keep stays in the list, while every other listed screen is finished and removed.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
