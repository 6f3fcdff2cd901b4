/*
 * Decides from a broadcast whether to start the clock activity. In any activate_mode other than
 * "Dock", it starts it for a docked dock event, or for power connection in "Power connected" mode,
 * unless the time is after 6:00 and before activate_after.
 */
package com.galvenia.dockclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class DockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        int launchMode = LaunchMode.NONE;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // In the default "Dock" mode nothing is started here.
        String activateMode = prefs.getString("activate_mode", "Dock");
        String activateAfter = prefs.getString("activate_after", null);



        // nothing is launched from here in "Dock" mode
        if (!activateMode.equals("Dock")) {

            // check if the activated time is set
            if (activateAfter != null) {

                // now in minute of day
                Date now = new Date();
                String[] hoursMins = activateAfter.split(":");

                int activateAfterMins = (Integer.valueOf(hoursMins[0]) * 60);
                activateAfterMins += Integer.valueOf(hoursMins[1]);

                int nowMins = (now.getHours() * 60);
                nowMins += now.getMinutes();

                // Example with activate_after "21:00" (1260): at 18:00 (1080) the receiver
                // returns, while at 22:00, at 05:00 or at exactly 6:00 (360) it goes on.
                if (nowMins < activateAfterMins && nowMins > (6 * 60)) {
                    // before the activate after time, but after 6am
                    return;
                }
            }

            // check for a dock event
            if (action.equals(Intent.ACTION_DOCK_EVENT)) {

                if (intent.hasExtra(Intent.EXTRA_DOCK_STATE)) {
                    int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
                    // Every docked state lies above the undocked one.
                    if (state > Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                        launchMode = LaunchMode.DOCK;
                    }
                }
            }

            if (action.equals(Intent.ACTION_POWER_CONNECTED) && activateMode.equals("Power connected")) {
                launchMode = LaunchMode.POWER_CONNECTED;
            }

            if (launchMode != LaunchMode.NONE) {
                Intent clockIntent = new Intent(context, DockClockActivity.class);
                // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // DockClockActivity.onCreate reads this extra back into launchMode.
                clockIntent.putExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE", launchMode);

                context.startActivity(clockIntent);
            }
        }
    }

}
