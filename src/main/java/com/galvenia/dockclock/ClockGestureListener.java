/*
 * Turns touch gestures on the clock into actions. Any touch shows a hint toast and, if
 * touch_brighten is on, lifts brightness for 12 seconds. A long press opens preferences. A fast
 * downward fling starts an orbit preview driven by a 100 ms Timer.
 */
package com.galvenia.dockclock;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Date;
import java.util.Timer;

class ClockGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DockClockActivity activity;

    ClockGestureListener(DockClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        activity.showToast("Long press or menu button for settings, swipe down to preview orbit");

        boolean touchBrighten = activity.prefs.getBoolean("touch_brighten", true);

        if (touchBrighten) {
            activity.resetBrightness();

            // schedule reset, this also resets if already scheduled
            activity.handler.removeCallbacks(activity.applyBrightnessTask);
            activity.handler.postDelayed(activity.applyBrightnessTask, 12000);
        }

        return super.onDown(e);
    }

    public void onLongPress(MotionEvent e) {
        activity.openPreferences();
        super.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive Y velocity is downward. The orbitPreviewRunning check blocks a second preview
        // while one runs.
        if (velocityY > 200 && !activity.orbitPreviewRunning) {
            Date date = new Date();
            activity.orbitPreviewMinute = date.getMinutes();
            // The end minute is the start minute plus orbit_time and may pass 59: at minute 50
            // with "15" it is 65, and OrbitTickTask stops after applying 50 to 64. A non-numeric
            // orbit_time throws NumberFormatException here.
            activity.orbitPreviewEnd = activity.orbitPreviewMinute + Integer.parseInt(activity.prefs.getString("orbit_time", "15"));

            activity.orbitPreviewRunning = true;
            activity.timer = new Timer();
            // The Timer is kept on the activity so OrbitTickTask can cancel it; each firing posts
            // one tick to the main thread.
            activity.timer.schedule(new OrbitTimerTask(activity), 0, 100);
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
