/*
 * Receives system broadcasts for the clock screen and turns them into calls on DockClockActivity.
 * Time ticks and time or zone changes refresh the display. Battery updates store a percentage and
 * refresh only on the first report. Dock and power-disconnect events, filtered by the
 * activate_mode preference and the activity's launchMode, start or stop the clock through
 * onDockStateChanged. Phone-state changes toggle keepVolumes.
 */
package com.galvenia.dockclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

class ClockEventReceiver extends BroadcastReceiver {
    final DockClockActivity activity;

    ClockEventReceiver(DockClockActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A finishing activity gets no more refreshes or state changes from late broadcasts.
        if (activity.isFinishing()) {
            return;
        }

        if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            activity.refreshDisplay("tick");
        }
        else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            float currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float totalLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // A stored level of zero marks that no battery report has been taken yet.
            boolean firstReport = activity.batteryLevel == 0;

            // Float division gives the percentage: level 45 with scale 100 stores 45.0, and level
            // 3 with scale 4 stores 75.0.
            activity.batteryLevel = (currentLevel / totalLevel) * 100;

            // only refresh the first time we get battery info
            if (firstReport) {
                activity.refreshDisplay("battery");
            }
        }
        else {
            // Read for every action not handled above; an unset preference counts as Dock mode.
            String activationMode = activity.prefs.getString("activate_mode", "Dock");

            if (action.equals(Intent.ACTION_DOCK_EVENT)) {
                int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);

                // Docking starts the clock only from IDLE in "Dock" mode. Inside the active
                // period (06:00 to activate_after), onDockStateChanged(false) is called instead.
                if ((activity.launchMode == LaunchMode.IDLE && activationMode.equals("Dock")) && (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED)) {
                    if (!activity.isOutsideActivePeriod()) {
                        activity.onDockStateChanged(false);
                        return;
                    }

                    activity.launchMode = LaunchMode.DOCKED;
                    activity.onDockStateChanged(true);

                    return;
                }

                // Undocking stops the clock whether docking started it or it is a preview; an
                // undock seen while IDLE matches nothing and does nothing.
                if ((activity.launchMode == LaunchMode.DOCKED || activity.launchMode == LaunchMode.PREVIEW) && dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {

                    activity.onDockStateChanged(false);

                    return;
                }

            }

            if (activationMode.equals("Power connected") && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                activity.onDockStateChanged(false);
            }
            else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // call vs ring states

                String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                // Ringing sets keepVolumes and only IDLE clears it, so it stays set through an
                // answered (off-hook) call.
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    activity.keepVolumes = true;
                }
                else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                }
                else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    activity.keepVolumes = false;
                }
            }
        }
    }

}
