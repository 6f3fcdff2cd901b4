/*
 * Bridges a dialog button to the activity: whichever button is wired here, onClick calls
 * openPreferences on the activity given at construction.
 */
package com.galvenia.dockclock;

import android.content.DialogInterface;

/**
 * Dialog button handler that opens settings; the clicked button id is ignored.
 */
class OpenPreferencesClickListener implements DialogInterface.OnClickListener {
    final DockClockActivity activity;

    OpenPreferencesClickListener(DockClockActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.openPreferences();
    }
}
