package com.galvenia.dockclock;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so the UI work is handed to the main handler.
 */
class OrbitTimerTask extends TimerTask {
    final DockClockActivity activity;

    OrbitTimerTask(DockClockActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Dropping any still-pending orbitTickTask stops 100 ms ticks piling up if the main
        // thread lags.
        activity.handler.removeCallbacks(activity.orbitTickTask);
        activity.handler.post(activity.orbitTickTask);
    }
}
