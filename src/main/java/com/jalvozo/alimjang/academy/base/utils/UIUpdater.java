package com.jalvozo.alimjang.academy.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread now and then every interval until stopUpdates.
 */
public class UIUpdater {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStatusChecker;

    public UIUpdater(final Runnable uiUpdater, final long interval) {
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // The next tick is queued first, so a task that calls stopUpdates removes it.
                mHandler.postDelayed(this, interval);
                uiUpdater.run();
            }
        };
    }

    /**
     * A second call while running restarts the schedule instead of adding a second one.
     */
    public void startUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.post(mStatusChecker);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }
}
