package com.galvenia.dockclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galvenia.dockclock.ui.ClockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Builds the clock from the launcher intent that the manifest declares, as the launcher does. */
    static ActivityController<DockClockActivity> launch(Context context) {
        ActivityController<DockClockActivity> controller = create(context).start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static ActivityController<DockClockActivity> create(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(DockClockActivity.class, launch).create();
    }

    static String text(DockClockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void sendBattery(Context context, int level) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTimeDateAlarmAndBattery() {
        Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 07:00");
        sendBattery(context, 80);
        prefs.edit().putString("text_color", "#ff8800").putBoolean("24_hour", false).commit();

        ActivityController<DockClockActivity> controller = create(context);
        DockClockActivity activity = controller.get();
        // fades in from launch
        assertNotNull(activity.findViewById(R.id.container).getAnimation());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new SimpleDateFormat("EEE, MMM d").format(new Date()), text(activity, R.id.textDate1));
        assertEquals("Wed 07:00", text(activity, R.id.textAlarm1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textAlarm1).getVisibility());
        assertEquals("80 %", text(activity, R.id.textBattery1));
        ClockView clock = activity.findViewById(R.id.clock1);
        assertEquals("#ff8800", clock.getColor());
        assertEquals(0xffff8800, ((TextView) activity.findViewById(R.id.textDate1)).getCurrentTextColor());
        assertFalse(clock.getTime24hrs());
        assertNotNull(clock.getTypeface());
        assertTrue(clock.getMeasuredWidth() > 0);
    }

    @Test
    public void noAlarmSetIsHidden() {
        DockClockActivity activity = launch(context).get();

        assertEquals("No alarm", text(activity, R.id.textAlarm1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textAlarm1).getVisibility());
    }

    @Test
    public void widgetTypesShowTheirViews() {
        prefs.edit().putString("widget", "2").commit();
        DockClockActivity activity = launch(context).get();
        assertEquals(View.GONE, activity.findViewById(R.id.widget1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget2).getVisibility());
        assertEquals(new SimpleDateFormat("EEE, MMM d").format(new Date()), text(activity, R.id.textDate2));

        prefs.edit().putString("widget", "3").commit();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widget2).getVisibility());

        prefs.edit().putString("widget", "4").commit();
        assertEquals(View.GONE, activity.findViewById(R.id.widget3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock1).getVisibility());
    }
}
