package com.galvenia.dockclock;

/**
 * One orbit step: applies the counter, advances it, and stops the timer once it reaches
 * orbitPreviewEnd.
 */
class OrbitTickTask implements Runnable {
    final DockClockActivity activity;

    OrbitTickTask(DockClockActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.applyOrbit(activity.orbitPreviewMinute);
        activity.orbitPreviewMinute++;
        // The exact-equal test relies on the counter starting below orbitPreviewEnd and growing
        // by 1. From 50 to 65 this makes 15 steps.
        if (activity.orbitPreviewMinute == activity.orbitPreviewEnd) {
            activity.timer.cancel();
            activity.orbitPreviewRunning = false;
        }
    }
}
