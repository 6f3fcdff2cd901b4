/*
 * Dialog button listener whose onClick does nothing; the dialog still closes because AlertDialog
 * buttons dismiss it.
 */
package com.galvenia.dockclock;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    CancelClickListener(PreferencesActivity activity) {
        this.activity = activity;

    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
