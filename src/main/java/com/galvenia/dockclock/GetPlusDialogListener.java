package com.galvenia.dockclock;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that opens the store page of Dock Clock Plus; the button id is ignored.
 */
class GetPlusDialogListener implements DialogInterface.OnClickListener {
    final DockClockActivity activity;

    GetPlusDialogListener(DockClockActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Uri.parse builds the URI from the literal; only a handler of that scheme can open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galvenia.dockclockplus")));
    }
}
