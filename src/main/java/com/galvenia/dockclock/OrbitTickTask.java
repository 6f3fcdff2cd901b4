package com.galvenia.dockclock;

/**
 * One orbit step: applies the counter, advances it, and stops the timer once it reaches
 * lastUpdateMinute.
 */
class OrbitTickTask implements Runnable {
    final DockClockActivity activity;

    OrbitTickTask(DockClockActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.applyOrbit(activity.refreshCount);
        activity.refreshCount++;
        // The exact-equal test relies on the counter starting below lastUpdateMinute and growing
        // by 1. From 50 to 65 this makes 15 steps.
        if (activity.refreshCount == activity.lastUpdateMinute) {
            activity.timer.cancel();
            activity.docked = false;
        }
    }
}
