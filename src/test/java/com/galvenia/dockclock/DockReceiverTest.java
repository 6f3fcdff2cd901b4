/*
 * Robolectric tests that send dock and power broadcasts from the application context and check
 * which activity, if any, the manifest-registered receiver starts. Each broadcast call idles the
 * main looper and returns the next started activity, so null means nothing was launched for that
 * broadcast. Time-dependent cases move the default zone with setLocalHour, and tearDown restores
 * it.
 */
package com.galvenia.dockclock;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static com.galvenia.dockclock.ClockScreenTest.dockEvent;
import static com.galvenia.dockclock.ClockScreenTest.idle;
import static com.galvenia.dockclock.ClockScreenTest.setLocalHour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DockReceiver reached through the manifest by broadcasts sent with the context. */
@RunWith(RobolectricTestRunner.class)
public class DockReceiverTest {

    Application context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void tearDown() {
        // Puts back the zone that setLocalHour changed, using the value ClockScreenTest saved when
        // it loaded.
        TimeZone.setDefault(ClockScreenTest.ZONE);
    }

    Intent broadcast(Intent intent) {
        context.sendBroadcast(intent);
        idle();
        // getNextStartedActivity consumes the intent it returns, so each broadcast is judged on
        // its own.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void dockModeLaunchesNothing() {
        // Under the default activate mode, neither a desk dock nor a power connect starts the
        // clock through the receiver.
        assertNull(broadcast(dockEvent(Intent.EXTRA_DOCK_STATE_DESK)));
        assertNull(broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void powerConnectedModeLaunchesTheClock() {
        // Power-connected mode makes a plug-in launch the clock.
        prefs.edit().putString("activate_mode", "Power connected").commit();

        Intent launch = broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(DockClockActivity.class.getName(), launch.getComponent().getClassName());
        // The start comes from a non-activity context, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(LaunchMode.POWER_CONNECTED, launch.getIntExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE", -1));

        // In the same mode a desk dock also launches, tagged DOCK instead; an undock launches
        // nothing.
        launch = broadcast(dockEvent(Intent.EXTRA_DOCK_STATE_DESK));
        assertEquals(LaunchMode.DOCK, launch.getIntExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE", -1));
        assertNull(broadcast(dockEvent(Intent.EXTRA_DOCK_STATE_UNDOCKED)));
    }

    @Test
    public void nothingLaunchesBetweenSixAndActivateAfter() {
        prefs.edit().putString("activate_mode", "Power connected").putString("activate_after", "22:00").commit();

        // 12:30 falls outside the period that starts at 22:00, so no launch.
        setLocalHour(12);
        assertNull(broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));

        // 23:30 falls inside it, so the power event launches the clock.
        setLocalHour(23);
        assertEquals(LaunchMode.POWER_CONNECTED, broadcast(new Intent(Intent.ACTION_POWER_CONNECTED))
                .getIntExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE", -1));
    }
}
