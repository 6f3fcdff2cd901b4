/*
 * Shows each message's text as a long toast on the handler's thread, then starts a thread running
 * a ToastDelayTask.
 */
package com.galvenia.dockclock;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {

    final DockClockActivity activity;

    ToastHandler(DockClockActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        // message.obj must hold a String; the cast fails otherwise.
        Toast.makeText(activity.getApplicationContext(), (String) message.obj, Toast.LENGTH_LONG).show();
        new Thread(new ToastDelayTask(this)).start();
    }
}
