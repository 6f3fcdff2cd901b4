/*
 * Robolectric tests that drive DockClockActivity through launch, broadcasts, touches and keys.
 * After each step they read its views, window attributes, audio state and default
 * SharedPreferences. The static helpers here (launch, create, idle, setLocalHour, dockEvent) are
 * shared with the other test classes in the package. setLocalTime moves the JVM default time zone
 * so that the clock's day, night and active-period logic sees a chosen hour, and tearDown restores
 * the zone after each test. Every helper that posts a broadcast or starts the activity calls idle,
 * so tasks queued on the main looper run before the assertions.
 */
package com.galvenia.dockclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenia.dockclock.ui.ClockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

    /**
     * Captured once when the class loads, before any test moves the zone; DockReceiverTest
     * restores the same value.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    Context context;
    SharedPreferences prefs;
    AudioManager audio;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same default preferences the activity reads, so values committed here are the ones
        // it applies.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        // Undoes setLocalTime; without this, a shifted zone would carry into later tests that read
        // the date or the hour.
        TimeZone.setDefault(ZONE);
    }

    /** Moves the default time zone so that the local time now is hour:30. */
    static void setLocalHour(int hour) {
        // Always uses minute 30, the middle of the hour.
        setLocalTime(hour, 30);
    }

    /** Moves the default time zone so that the local time now is hour:minute (for 5 s at least). */
    static void setLocalTime(int hour, int minute) {
        // Spins while more than 55 s of the current UTC minute have passed. The offset computed
        // below is exact only within the minute it was computed in.
        while (System.currentTimeMillis() % 60000 > 55000) {
            Thread.yield();
        }
        // Minute of the UTC day: epoch milliseconds divided into whole minutes, modulo the 1440
        // minutes of a day.
        int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Folds the offset into -720..719 minutes, so it is always a GMT offset within twelve
        // hours of UTC. Example: a target of 03:30 is 210. At 20:00 UTC, utcMinute is 1200, and
        // 210 - 1200 + 720 = -270. floorMod 1440 gives 1170, and minus 720 gives 450, which is
        // +07:30. Check: 20:00 plus 7:30 is 03:30.
        int offset = Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
        // Builds a custom ID such as GMT+07:30 or GMT-04:30. The hours and minutes are printed
        // from the absolute value, so the sign must be added explicitly.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    static void idle() {
        // Runs every main-looper task already due without moving the looper clock; delayed tasks
        // wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the clock from the launcher intent that the manifest declares, as the launcher does. */
    static ActivityController<DockClockActivity> launch(Context context) {
        // Drives the activity to visible, then runs what its callbacks posted, so the views hold
        // their first data when the caller reads them.
        ActivityController<DockClockActivity> controller = create(context).start().resume().visible();
        idle();
        return controller;
    }

    static ActivityController<DockClockActivity> create(Context context) {
        // Asks the package manager for the launcher intent declared in the manifest. That intent
        // carries no launch-mode extra, which is why a launched clock reports LaunchMode.IDLE.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Stops after onCreate, so a caller can inspect the state before start and resume, as the
        // fade-in check does.
        return Robolectric.buildActivity(DockClockActivity.class, launch).create();
    }

    static String text(DockClockActivity activity, int id) {
        // Reads a TextView's current text as a String for equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String today() {
        // Uses the JVM default zone and locale at call time, so it follows setLocalTime. It can
        // differ from the screen only if the day turns over between the two reads.
        return new SimpleDateFormat("EEE, MMM d").format(new Date());
    }

    void sendSticky(Intent intent) {
        // A sticky broadcast stays with the system, so a receiver registered later, at launch,
        // still gets it. Battery and dock state are sent this way before launching.
        context.sendStickyBroadcast(intent);
        idle();
    }

    void send(Intent intent) {
        // Non-sticky: only receivers registered at this moment see it.
        context.sendBroadcast(intent);
        idle();
    }

    static Intent dockEvent(int state) {
        // Dock event carrying one EXTRA_DOCK_STATE value, such as desk or undocked.
        return new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, state);
    }

    static Intent phoneState(String state) {
        // Phone-state broadcast carrying one TelephonyManager EXTRA_STATE_* string.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    float screenBrightness(DockClockActivity activity) {
        // BRIGHTNESS_OVERRIDE_NONE (-1) means the system level; values 0..1 are a fixed fraction
        // of full brightness.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    MotionEvent touch(int action, long downTime, long time, float y) {
        // x is fixed at 100 and metaState at 0; only y varies. Passing the same downTime to DOWN,
        // MOVE and UP marks them as one gesture.
        return MotionEvent.obtain(downTime, time, action, 100f, y, 0);
    }

    // ---- launch

    @Test
    public void launchShowsTimeDateAlarmAndBattery() {
        // The alarm line reads this system setting, so it must be set before launch.
        Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 07:00");
        // Level 80 over scale 100 must appear as 80 %.
        sendSticky(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Orange text and 12-hour mode, checked below on both the clock and the date view.
        prefs.edit().putString("text_color", "#ff8800").putBoolean("24_hour", false).commit();

        ActivityController<DockClockActivity> controller = create(context);
        DockClockActivity activity = controller.get();
        // fades in from launch
        assertNotNull(activity.findViewById(R.id.container).getAnimation());
        controller.start().resume().visible();
        idle();

        assertEquals(today(), text(activity, R.id.textDate1));
        assertEquals("Wed 07:00", text(activity, R.id.textAlarm1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textAlarm1).getVisibility());
        assertEquals("80 %", text(activity, R.id.textBattery1));
        ClockView clock = activity.findViewById(R.id.clock1);
        assertEquals("#ff8800", clock.getColor());
        // The #ff8800 preference becomes an opaque ARGB int, with alpha ff added in front.
        assertEquals(0xffff8800, ((TextView) activity.findViewById(R.id.textDate1)).getCurrentTextColor());
        assertFalse(clock.getTime24hrs());
        assertNotNull(clock.getTypeface());
        // A positive width shows the clock was measured with its typeface and text.
        assertTrue(clock.getMeasuredWidth() > 0);
    }

    @Test
    public void showingTheAmPmMarkerWidensTheClock() {
        prefs.edit().putBoolean("24_hour", false).putBoolean("hide_am_pm", true).commit();
        ClockView clock = launch(context).get().findViewById(R.id.clock1);
        // Width measured at launch with the AM/PM marker hidden.
        int hidden = clock.getMeasuredWidth();

        // The measured width only changes after a new measure pass.
        clock.setHideAmPm(false);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its own natural width rather
        // than one imposed by its parent.
        clock.measure(0, 0);
        assertTrue(clock.getMeasuredWidth() > hidden);
    }

    @Test
    public void noAlarmSetIsHidden() {
        DockClockActivity activity = launch(context).get();

        // With no next-alarm setting, the text still reads No alarm, but the view is INVISIBLE
        // (keeping its layout space) rather than GONE.
        assertEquals("No alarm", text(activity, R.id.textAlarm1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textAlarm1).getVisibility());
    }

    // ---- widget types, settings changed while open

    @Test
    public void settingsChangedWhileOpenRebuildTheViews() {
        // Widget 2 is chosen before launch, so widget1 must be hidden.
        prefs.edit().putString("widget", "2").commit();
        DockClockActivity activity = launch(context).get();
        assertEquals(View.GONE, activity.findViewById(R.id.widget1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget2).getVisibility());
        assertEquals(today(), text(activity, R.id.textDate2));

        // Committed while the activity is open. The next assertions run with no relaunch or idle,
        // so the views already show the change when commit returns.
        prefs.edit().putString("widget", "3").commit();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widget2).getVisibility());

        // A colour change reaches both the clock view and the date text of the widget now shown.
        prefs.edit().putString("text_color", "#00ff00").commit();
        assertEquals("#00ff00", ((ClockView) activity.findViewById(R.id.clock1)).getColor());
        assertEquals(0xff00ff00, ((TextView) activity.findViewById(R.id.textDate3)).getCurrentTextColor());

        // the ringer bookkeeping keys rebuild nothing
        ((TextView) activity.findViewById(R.id.textDate3)).setText("stale");
        prefs.edit().putInt("old_ringer_mode", 1).commit();
        // The stale text proves that writing the bookkeeping key did not rerun the date refresh.
        assertEquals("stale", text(activity, R.id.textDate3));

        // Widget 4 hides widget 3, while clock1 stays visible.
        prefs.edit().putString("widget", "4").commit();
        assertEquals(View.GONE, activity.findViewById(R.id.widget3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock1).getVisibility());
    }

    // ---- broadcasts

    @Test
    public void timeTickRefreshesAndBatteryShowsLevel() {
        DockClockActivity activity = launch(context).get();
        ((TextView) activity.findViewById(R.id.textDate1)).setText("stale");

        // A time tick rewrites the date, replacing the stale text set just before.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(today(), text(activity, R.id.textDate1));

        // A second sticky battery broadcast reaches the receiver registered at launch and replaces
        // 80 % with 45 %.
        sendSticky(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals("45 %", text(activity, R.id.textBattery1));
    }

    @Test
    public void unplugClosesOnlyInPowerConnectedMode() {
        DockClockActivity activity = launch(context).get();
        // Under the default activate mode, an unplug leaves the clock open.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(activity.isFinishing());

        // The mode is changed while the clock is open. The next unplug finishes the activity, so
        // the mode is read when the broadcast arrives, not only at launch.
        prefs.edit().putString("activate_mode", "Power connected").commit();
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(activity.isFinishing());
    }

    // ---- dock while open

    @Test
    public void dockKeepsIdleClockOpenUntilUndocked() {
        DockClockActivity activity = launch(context).get();
        // Started from the launcher intent, so no launch mode was passed in.
        assertEquals(LaunchMode.IDLE, activity.launchMode);

        // Docking while open switches the mode to DOCKED; the later undock then closes the clock.
        sendSticky(dockEvent(Intent.EXTRA_DOCK_STATE_DESK));
        assertEquals(LaunchMode.DOCKED, activity.launchMode);
        assertFalse(activity.isFinishing());

        sendSticky(dockEvent(Intent.EXTRA_DOCK_STATE_UNDOCKED));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activePeriodDecidesWhetherDockingKeepsTheClock() {
        // The active period starts at 23:00.
        prefs.edit().putString("activate_after", "23:00").commit();
        // The dock state is sticky before both launches, so each new activity finds the device
        // docked from the start.
        sendSticky(dockEvent(Intent.EXTRA_DOCK_STATE_DESK));

        // 03:30 lies inside the active period, so the docked clock stays open.
        setLocalHour(3);
        DockClockActivity night = launch(context).get();
        assertEquals(LaunchMode.DOCKED, night.launchMode);
        assertFalse(night.isFinishing());

        // 12:30 lies outside it, so this second, separately built activity finishes at once.
        setLocalHour(12);
        DockClockActivity day = launch(context).get();
        assertTrue(day.isFinishing());
    }

    // ---- ringer

    @Test
    public void ringerModeAppliedOnResumeAndRestoredOnPause() {
        // The user's state to be saved: normal mode with ring volume 5. ringer_mode 2 asks the
        // clock for vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        prefs.edit().putString("ringer_mode", "2").commit();

        ActivityController<DockClockActivity> controller = launch(context);
        // Resume switched to vibrate and stored the user's mode and ring volume under
        // old_ringer_mode and old_ringer_volume.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, prefs.getInt("old_ringer_mode", -1));
        assertEquals(5, prefs.getInt("old_ringer_volume", -1));

        // Pause writes both values back and removes the stored volume key.
        controller.pause();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(prefs.contains("old_ringer_volume"));
    }

    @Test
    public void ringingKeepsClockVolumesAndTheUsersStayStored() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // ringer_mode 3 selects silent.
        prefs.edit().putString("ringer_mode", "3").commit();
        ActivityController<DockClockActivity> controller = launch(context);

        // While the phone rings, the pause leaves the clock's silent mode in place instead of
        // restoring the user's mode.
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        controller.pause();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // saved once: the second resume keeps the user's mode, not the clock's
        controller.resume();
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, prefs.getInt("old_ringer_mode", -1));
        // Once the phone state is idle again, the next pause restores the user's normal mode.
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        controller.pause();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void ringerModeZeroLeavesTheRinger() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
        // Mode 0 means no ringer change, so both the mode and the notification volume set here
        // must survive the launch.
        prefs.edit().putString("ringer_mode", "0").commit();

        launch(context);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    // ---- brightness

    @Test
    public void brightnessAndDimmingApplyOnResume() {
        // brightness 50 maps to a window brightness of 0.5 (percent over 100). dimming 128 becomes
        // the overlay's alpha out of 255.
        prefs.edit().putString("brightness", "50").putString("dimming", "128").commit();
        DockClockActivity activity = launch(context).get();

        assertEquals(0.5f, screenBrightness(activity), 0.001f);
        View overlay = activity.findViewById(R.id.dimmingOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(128, ((ColorDrawable) overlay.getBackground()).getAlpha());
        // The screen is kept on while the clock shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void dimAtNightAppliesOnlyAtNight() {
        prefs.edit().putString("brightness", "50").putString("dimming", "128").putBoolean("dim_at_night", true).commit();

        // At 12:30, dim at night leaves the system brightness alone (override NONE) and hides the
        // overlay with GONE.
        setLocalHour(12);
        DockClockActivity day = launch(context).get();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, screenBrightness(day), 0.001f);
        assertEquals(View.GONE, day.findViewById(R.id.dimmingOverlay).getVisibility());

        // At 22:30, a new activity applies the configured 0.5.
        setLocalHour(22);
        DockClockActivity night = launch(context).get();
        assertEquals(0.5f, screenBrightness(night), 0.001f);
    }

    @Test
    public void tapBrightensForTwelveSeconds() {
        DockClockActivity activity = launch(context).get();
        // With no brightness setting, the clock's default override is 0.02.
        assertEquals(0.02f, screenBrightness(activity), 0.001f);

        long now = SystemClock.uptimeMillis();
        // A 50 ms tap whose down and up share one downTime, so it is a single short gesture, not a
        // long press.
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, now, now, 100f));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, now, now + 50, 100f));
        // The tap lifts the override, so the system brightness shows.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, screenBrightness(activity), 0.001f);

        // Still bright after 11 s of looper time. One more second brings back 0.02, so the restore
        // falls due after 11 s and no later than 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, screenBrightness(activity), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.02f, screenBrightness(activity), 0.001f);
    }

    // ---- orbit

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void refreshMovesContainerAroundTheOrbit() {
        DockClockActivity activity = launch(context).get();
        View parent = activity.findViewById(R.id.containerParent);
        View container = activity.findViewById(R.id.container);
        // The free vertical room on each side of the centred container; the orbit radius is a
        // share of it.
        int maxY = (parent.getHeight() - container.getHeight()) / 2;
        // The landscape 640x360 dp layout must leave room on both axes, or the margin checks below
        // would pass trivially.
        assertTrue(maxY > 0 && parent.getWidth() > container.getWidth());

        // A tick moves the container to the orbit point for the current minute.
        send(new Intent(Intent.ACTION_TIME_TICK));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Each axis uses one offset, with opposite signs on its two sides.
        assertEquals(-params.leftMargin, params.rightMargin);
        assertEquals(-params.topMargin, params.bottomMargin);
        // At minute 0 the left offset is 0 but the top offset is not, so some offset is non-zero
        // at the current minute.
        assertTrue(params.leftMargin != 0 || params.topMargin != 0);

        // minute 0 is straight above the centre, at half the free room (orbit_size 50)
        activity.applyOrbit(0);
        // The assertions read the params object fetched before the call, so applyOrbit must update
        // that object in place rather than set a new one.
        assertEquals(0, params.leftMargin);
        // Example: maxY 100 gives a top margin of -50. The product is cast after negation, so
        // 100.5 would truncate to -50.
        assertEquals((int) (-maxY * 0.5f), params.topMargin);

        // Turning orbit off while open recentres the container at once, through the same params
        // object.
        prefs.edit().putBoolean("orbit", false).commit();
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void downwardSwipeRunsOrbitPreview() throws InterruptedException {
        // The preview advances through 5 minutes of orbit.
        prefs.edit().putString("orbit_time", "5").commit();
        DockClockActivity activity = launch(context).get();

        long now = SystemClock.uptimeMillis();
        // A downward drag from y 50 to y 250 within 40 ms counts as a swipe, not a tap.
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, now, now, 50f));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, now, now + 20, 150f));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, now, now + 40, 250f));
        assertTrue(activity.orbitPreviewRunning);
        // The starting minute, kept for the +5 check at the end.
        int first = activity.orbitPreviewMinute;

        // Real time passes here. Each round sleeps 50 ms and then runs due main-looper tasks, for
        // at most 100 rounds (about 5 s), before the flag must be clear.
        for (int i = 0; i < 100 && activity.orbitPreviewRunning; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(activity.orbitPreviewRunning);
        // The preview stops exactly orbit_time minutes after its start.
        assertEquals(first + 5, activity.orbitPreviewMinute);
    }

    // ---- keys and gestures

    @Test
    public void menuKeyAndLongPressOpenSettingsBackCloses() {
        DockClockActivity activity = launch(context).get();

        // The menu key-up is consumed and starts the settings activity.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        long now = SystemClock.uptimeMillis();
        // A down with no up, held for 1 s of looper time, counts as a long press and opens
        // settings too.
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, now, now, 100f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A key the clock does not use returns false, leaving it to the system.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Back is consumed and finishes the clock.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    // ---- toasts

    @Test
    public void toastsShowOnlyWhenTurnedOn() {
        // Vibrate mode gives the clock a ringer message to show.
        prefs.edit().putString("ringer_mode", "2").commit();
        launch(context);
        // With toast_messages off, the launch shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        prefs.edit().putBoolean("toast_messages", true).commit();
        // A second launch with toast_messages on shows the ringer message.
        launch(context);
        assertEquals("Ringer set to vibrate", ShadowToast.getTextOfLatestToast());
    }

    // ---- "Get Dock Clock Plus" dialog

    @Test
    public void plusDialogShowsAfterTwoDays() {
        // First launch, then pause: no dialog is shown, but a non-zero time is stored under
        // dock_clock_plus_dialog_shown.
        launch(context).pause();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs.getLong("dock_clock_plus_dialog_shown", 0L) > 0L);

        // Backdates the stored time by 3 days (259,200,000 ms), so the next launch shows the
        // dialog.
        prefs.edit().putLong("dock_clock_plus_dialog_shown", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        DockClockActivity activity = launch(context).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_get_dock_clock_plus), shadowOf(dialog).getTitle());
        assertEquals(context.getString(R.string.message_get_dock_clock_plus), shadowOf(dialog).getMessage());
        // While the dialog is up, the override is NONE and the system brightness shows.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, screenBrightness(activity), 0.001f);

        // Dismissing with the negative button brings back the 0.02 override.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0.02f, screenBrightness(activity), 0.001f);
    }

    @Test
    public void plusDialogPositiveButtonOpensTheStorePage() {
        prefs.edit().putLong("dock_clock_plus_dialog_shown", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        DockClockActivity activity = launch(context).get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.galvenia.dockclockplus"), store.getData());
    }

    // ---- rotation

    @Test
    public void rotationRebuildsViewsWithTheSameSettings() {
        prefs.edit().putString("widget", "2").putString("text_color", "#3366ff").commit();
        ActivityController<DockClockActivity> controller = launch(context);
        DockClockActivity activity = controller.get();
        View before = activity.findViewById(R.id.clock1);

        // Copy of the current configuration with only the orientation changed, delivered through
        // the controller.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();

        // activity is the reference taken before the change, yet it now finds a different clock1.
        // So the views were rebuilt in this same object, with the colour and widget reapplied.
        assertNotSame(before, activity.findViewById(R.id.clock1));
        assertEquals("#3366ff", ((ClockView) activity.findViewById(R.id.clock1)).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget2).getVisibility());
        assertEquals(today(), text(activity, R.id.textDate2));
    }

    // ---- provider changed

    @Test
    public void locationFromAnotherProviderIsClearedAndAskedAgain() {
        // A stored location tagged with a provider other than the one in use.
        prefs.edit().putString("weather_location", "London").putString("weather_location_id", "44418")
                .putString("weather_provider", "google").commit();
        DockClockActivity activity = launch(context).get();

        // Launch removes all three location keys, not only the provider tag, and then asks for a
        // new location.
        assertFalse(prefs.contains("weather_location"));
        assertFalse(prefs.contains("weather_location_id"));
        assertFalse(prefs.contains("weather_provider"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weather Provider has changed, please re-enter your weather location", shadowOf(dialog).getMessage());

        // The neutral button leads to the settings screen, where the location can be entered
        // again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
