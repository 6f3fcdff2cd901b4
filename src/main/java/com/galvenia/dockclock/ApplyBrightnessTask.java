/*
 * A Runnable that keeps one activity reference and, when run, only calls that activity's
 * applyBrightness.
 */
package com.galvenia.dockclock;

/**
 * Posted after a touch-brighten to put brightness back to the configured level.
 */
class ApplyBrightnessTask implements Runnable {
    final DockClockActivity activity;

    ApplyBrightnessTask(DockClockActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.applyBrightness();
    }
}
