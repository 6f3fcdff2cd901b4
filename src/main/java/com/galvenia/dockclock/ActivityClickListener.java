package com.galvenia.dockclock;

import android.content.DialogInterface;

/**
 * Dialog button handler that opens settings; the clicked button id is ignored.
 */
class ActivityClickListener implements DialogInterface.OnClickListener {
    final DockClockActivity activity;

    ActivityClickListener(DockClockActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.openPreferences();
    }
}
