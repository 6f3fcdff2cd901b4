/*
 * Wraps one DockClockActivity so that a dialog button can call back into it. The reference is
 * final, and the listener holds no other state.
 */
package com.galvenia.dockclock;

import android.content.DialogInterface;

/**
 * Dialog button handler that reapplies brightness; the button id is ignored.
 */
class ApplyBrightnessClickListener implements DialogInterface.OnClickListener {
    final DockClockActivity activity;

    ApplyBrightnessClickListener(DockClockActivity activity) {
        // Keeps the activity so that onClick can reach it long after construction.
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Whichever button this listener is wired to, the result is the same call.
        activity.applyBrightness();
    }
}
