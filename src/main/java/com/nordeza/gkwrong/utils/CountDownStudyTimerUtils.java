package com.nordeza.gkwrong.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The study-time timer of the home tab: while started, it calls its listener once a minute on the
 * main thread. One timer for the app; startTime restarts it.
 */
public class CountDownStudyTimerUtils {

    private static final long INTERVAL = 60 * 1000;
    private static CountDownStudyTimerUtils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimeListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, INTERVAL);
            if (listener != null) {
                listener.onTime();
            }
        }
    };

    public static synchronized CountDownStudyTimerUtils getInstance() {
        if (instance == null) {
            instance = new CountDownStudyTimerUtils();
        }
        return instance;
    }

    public CountDownStudyTimerUtils setTime(OnTimeListener listener) {
        this.listener = listener;
        return this;
    }

    public void startTime() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL);
    }

    public void cancelTime() {
        handler.removeCallbacks(tick);
    }

    public interface OnTimeListener {
        void onTime();
    }
}
