/*
 * Full-screen clock screen that sets up the views, screen brightness and audio while it is shown,
 * and undoes them on leaving. onCreate reads the default preferences, picks one of three widget
 * layouts and styles it. onResume saves the current ringer state, applies the configured ringer
 * mode and brightness, listens for time, dock, power, battery and phone broadcasts, and redraws.
 * onPause reverses the brightness, the audio (unless keepVolumes is set) and the receiver
 * registration. refreshDisplay is the shared redraw path: it fills the date, alarm, battery and
 * weather views the chosen layout has and shifts the clock along a slow circular orbit, while any
 * preference change outside the saved audio keys rebuilds views and appearance.
 */
package com.galvenia.dockclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenia.dockclock.ui.ClockView;
import com.galvenia.time.TimeUtils;
import com.galvenia.weather.WeatherData;
import com.galvenia.weather.WeatherProvider;
import com.galvenia.weather.YahooWeatherProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

@SuppressLint("NewApi")
public class DockClockActivity
        extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String LOG_TAG = "Dock Clock";

    /**
     * Preference keys under which saveAudioState keeps the ringer mode and volumes found before
     * the clock changed them; the "old_" prefix lets onSharedPreferenceChanged ignore writes to
     * them.
     */
    private static final String OLD_RINGER_MODE = "old_ringer_mode";
    private static final String OLD_RINGER_VOLUME = "old_ringer_volume";
    private static final String OLD_NOTIFICATION_VOLUME = "old_notification_volume";
    private static final String OLD_SYSTEM_VOLUME = "old_system_volume";

    /**
     * Launch reason taken from the starting intent's EXTRA_LAUNCH_MODE extra; it stays at the int
     * default of zero when the intent has none.
     */
    int launchMode;

    Context activityContext;
    private ClockView clockView;
    private TextView batteryView;
    private TextView alarmView;
    TextView locationView;
    TextView tempView;
    TextView conditionsView;
    private ImageView weatherIcon;
    private RelativeLayout containerParent;
    private LinearLayout container;
    SharedPreferences prefs;
    /**
     * True on API 14 and later, where applyAppearance requests the low-profile system UI.
     */
    private boolean systemUiSupported;

    WeatherProvider weatherProvider;
    WeatherData weatherData;

    /**
     * Battery percentage shown by refreshDisplay; a negative value is replaced by 100 before
     * display.
     */
    float batteryLevel;

    private TextView dateView;
    private RelativeLayout dimmingOverlay;
    private int sdkVersion;

    /**
     * Set after the first fade-in, so later applyAppearance calls after rotation or a preference
     * change don't fade the screen in again.
     */
    private boolean fadeInDone;
    /**
     * Layout chosen by the "widget" preference: 1 has date, weather, alarm and battery views, 2
     * has date, alarm and battery, 3 has only the date.
     */
    private int widgetType;

    int orbitPreviewEnd;
    Timer timer;

    int orbitPreviewMinute;
    final Handler handler = new Handler();


    private final BroadcastReceiver clockEventReceiver = new ClockEventReceiver(this);
    /**
     * Reset to false on every resume; when it is true at pause time, onPause leaves the clock's
     * ringer settings in place instead of restoring the saved ones.
     */
    boolean keepVolumes;

    GestureDetector.SimpleOnGestureListener gestureListener = new ClockGestureListener(this);

    GestureDetector gestureDetector = new GestureDetector(gestureListener);

    boolean orbitPreviewRunning;

    boolean forceWidget1;
    /**
     * showPlusDialogIfDue removes any pending run of this task from handler right after resetting
     * the brightness.
     */
    final Runnable applyBrightnessTask = new ApplyBrightnessTask(this);

    private void logMessage(final String message) {
    }

    /**
     * Read by refreshDisplay to choose between redrawing the cached weatherData and starting a new
     * WeatherLoadTask.
     */
    boolean weatherLoaded;
    boolean weatherLoading;

    /** Handler for when the weather location is changed/missing - if it is, we assume the weather provider has been changed and show a message */
    private void checkProviderChanged() {
        String currentLocation = prefs.getString("weather_location", "");
        String currentProvider = prefs.getString("weather_provider", "");
        // An empty stored location means nothing was set up yet, so only a location saved under a
        // different provider name triggers the reset.
        if (currentLocation.length() > 0 && !currentProvider.equals(weatherProvider.getProviderName())) {
            // delete old settings so clock doesn't try to download the weather on startup
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("weather_location");
            editor.remove("weather_location_id");
            editor.remove("weather_provider");
            // The listener is registered in onCreate before this check runs, so these removals
            // also reach onSharedPreferenceChanged and rebuild the views.
            editor.commit();
            // inform the user the location must be re-entered
            showDialog(this, LOG_TAG, "Weather Provider has changed, please re-enter your weather location", new OpenPreferencesClickListener(this));
        }
    }

    /**
     * Moves the clock container around a circle, one full turn every orbit_time minutes, with
     * orbit_size as the radius in percent of the free space on each axis. Example with orbit_time
     * 15, minute 20, orbit_size 50 and 100 px free per axis: drift is 20/15 % 1 = 0.333, minus
     * 0.25 gives 0.083 of a turn (30 degrees), so marginX = cos 30° × 100 × 0.5 ≈ 43 and marginY =
     * sin 30° × 100 × 0.5 = 25.
     */
    void applyOrbit(final int minute) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // Half of the slack on each axis, e.g. a parent 800 px wide holding a container 600 px
        // wide gives 100.
        final int maxmarginX = (containerParent.getWidth() - container.getWidth()) / 2;
        final int maxmarginY = (containerParent.getHeight() - container.getHeight()) / 2;

        float marginX = 0F;
        float marginY = 0F;

        // Both values are zero before the first layout pass, when getWidth still returns 0, or
        // when the container fills an axis; the margins are then left as they are.
        if (maxmarginX != 0 && maxmarginY != 0) {
            if (prefs.getBoolean("orbit", true)) {
                float orbitTime = Integer.parseInt(prefs.getString("orbit_time", "15"));
                float orbitSize = Integer.parseInt(prefs.getString("orbit_size", "50")) / 100F;

                float drift = (minute / orbitTime) % 1F;
                // Subtracting a quarter turn makes minute 0 land at -90 degrees, where cos is 0
                // and sin is -1, so marginX is 0 and marginY is the full negative radius.
                final float offset = 0.25F; // start position (fraction of a full turn)
                drift -= offset;

                marginX = (float) Math.cos(drift * 2 * Math.PI) * maxmarginX * orbitSize;
                marginY = (float) Math.sin(drift * 2 * Math.PI) * maxmarginY * orbitSize;
            }
            // Opposite margins on opposite sides (x left, -x right, y top, -y bottom) shift the
            // container by the offset; with orbit turned off all four margins are zero.
            params.setMargins((int) marginX, (int) marginY, (int) -marginX, (int) -marginY);
            containerParent.updateViewLayout(container, params);
        }


    }

    /**
     * setCancelable(false) stops back or an outside tap from dismissing the alert, so it closes
     * only through the OK button and its clickListener; being static, it needs only a context.
     */
    public static void showDialog(final Context parentContext, final String title, final String message, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
        builder.setMessage(message).setTitle(title).setCancelable(false)
                .setNeutralButton(android.R.string.ok, clickListener).show();
    }

    /**
     * Undocking closes the clock; docking only redraws it.
     */
    void onDockStateChanged(boolean docked) {
        if (docked) {
            refreshDisplay("docked");
        } else {
            finish();
        }

    }

    /**
     * The fixed window "20:00-07:00" wraps past midnight, so a minute counts as night when it is
     * at or before the end or at or after the start, e.g. 23:00 and 06:30 are night and 12:00 is
     * not.
     */
    public static boolean isNightTime(Context context) {
        final boolean isNight;
        final String nightHours = "20:00-07:00";
        // minutes since midnight
        String[] hours = nightHours.split("-");
        int minuteOfDay = TimeUtils.toMinutes(null);
        int nightStart = TimeUtils.parseMinutes(hours[0]);
        int nightEnd = TimeUtils.parseMinutes(hours[1]);
        isNight = (minuteOfDay <= nightEnd || minuteOfDay >= nightStart);
        return isNight;

    }

    /**
     * True only when Integer.parseInt accepts the string; null, empty or "1.5" give false.
     */
    private static boolean isInteger(final String value) {
        boolean isValid = false;
        try {
            Integer.parseInt(value);
            isValid = true;
        } catch (NumberFormatException exception) {
            // swallow this exception
        }
        return isValid;
    }

    final void openPreferences() {
        Intent preferencesIntent = new Intent(activityContext, PreferencesActivity.class);
        startActivity(preferencesIntent);
    }

    /**
     * Redraws everything the current widget layout shows; reason names the caller's event, such as
     * "resume" or "rotated".
     */
    final void refreshDisplay(final String reason) {
        Date now = new Date();
        int minute = now.getMinutes();

        clockView.invalidate();

        // These widgetType thresholds match findViews: date views exist for types 1 to 3, alarm
        // and battery views for 1 and 2, weather views only for 1.
        if (widgetType < 4) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, MMM d");
            dateView.setText(dateFormatter.format(now));
        }


        if (widgetType < 3) {
            String nextAlarm = Settings.System.getString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            if (nextAlarm != null && nextAlarm.length() > 0) {
                alarmView.setText(nextAlarm);
                alarmView.setVisibility(View.VISIBLE);
            } else {
                alarmView.setText("No alarm");
                alarmView.setVisibility(View.INVISIBLE);
            }

            if (batteryLevel < 0) {
                batteryLevel = 100F;
            }
            batteryView.setText((int) batteryLevel + " %");
        }

        if (widgetType == 1) {
            // reload the weather unless an update is not yet due, otherwise show the current data
            if ((weatherLoaded && minute % 30 != 0) || weatherLoading) {
                if (weatherLoaded) {
                    updateWeatherViews();
                }
            } else {
                new WeatherLoadTask(this).execute();
            }
        }

        // The offset is computed from the wall-clock minute on each refresh, so the same minute
        // always gives the same position.
        applyOrbit(minute);
    }

    /**
     * Stores the current time on every call before checking, so the prompt shows only when the
     * previous call was more than two days earlier; the very first call only stores the time.
     */
    private void showPlusDialogIfDue() {

        long plusDialogLaunch = prefs.getLong("dock_clock_plus_dialog_shown", 0L);

        final long now = System.currentTimeMillis();

        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putLong("dock_clock_plus_dialog_shown", now);
        editPrefs.commit();

        // 172,800,000 ms, which fits in an int, so the int multiplication does not overflow before
        // widening to long.
        final long twoDays = 1000 * 60 * 60 * 24 * 2;
        if (plusDialogLaunch != 0L && now - plusDialogLaunch > twoDays) {

            // The window returns to system brightness without keep-screen-on while the prompt is
            // open; cancel is wired to ApplyBrightnessClickListener.
            resetBrightness();
            handler.removeCallbacks(applyBrightnessTask);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_get_dock_clock_plus)
                    .setMessage(R.string.message_get_dock_clock_plus).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, new ApplyBrightnessClickListener(this))
                    .setPositiveButton(R.string.button_get_dock_clock_plus, new GetPlusDialogListener(this));

            builder.create().show();

        }
    }

    /**
     * Acts only when the toast_messages preference is on; the text reaches toastHandler as msg.obj
     * instead of being shown here.
     */
    final void showToast(final String message) {
        if (prefs.getBoolean("toast_messages", false)) {
            Message msg = new Message();
            msg.obj = message;
            toastHandler.sendMessage(msg);
        }
    }

    /**
     * Created during construction, so this Handler is bound to the thread that built the activity,
     * the main thread.
     */
    private final Handler toastHandler = new ToastHandler(this);

    /**
     * Leaves the views unchanged while weatherData is null; the temperature line is temperature
     * and unit without a space, then humidity and wind speed, comma separated.
     */
    final void updateWeatherViews() {
        if (weatherData != null) {
            String tempText = String.format("%s%s, %s, %s",
                    weatherData.formatTemperature(),
                    weatherData.getUnits().getTemperatureUnit(),
                    weatherData.formatHumidity(),
                    weatherData.formatWindSpeed());
            locationView.setText(weatherData.getLocationName());
            conditionsView.setText(weatherData.getConditions());
            tempView.setText(tempText);

            // getIconId must give a drawable resource id, since it goes straight to
            // setImageResource.
            weatherIcon.setImageResource(weatherData.getIconId());
        }
    }


    /**
     * Maps the ringer_mode preference to an audio setup: 1 sets the ring volume to 1 in normal
     * mode, 2 vibrate, 3 silent, and any other integer leaves audio untouched; a non-numeric value
     * falls back to "1".
     */
    private void applyRingerMode() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        String ringerModeText = prefs.getString("ringer_mode", "1");
        if (!isInteger(ringerModeText)) {
            ringerModeText = "1";
        }

        int ringerMode = Integer.parseInt(ringerModeText);
        int newGlobalMode = -1;
        // Stays 0 for modes 1 to 3, which mutes the system and notification streams; the default
        // case sets -1 to skip that step.
        int newStreamVolume = 0;
        String message;

        switch (ringerMode) {
            case 1:
                message = "Soft ringer set";
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_ALLOW_RINGER_MODES);
                newGlobalMode = AudioManager.RINGER_MODE_NORMAL;
                break;
            case 2:
                message = "Ringer set to vibrate";
                newGlobalMode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case 3:
                message = "Ringer set to silent";
                newGlobalMode = AudioManager.RINGER_MODE_SILENT;
                break;
            default:
                message = "Ringer unchanged";
                newStreamVolume = -1;
                break;
        }

        if (newStreamVolume >= 0) {
            // apply the volume to the system and notification streams
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, newStreamVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newStreamVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        }

        // -1 means no mode was chosen; the mode is written only when it differs from the current
        // one.
        if (newGlobalMode >= 0 && audioManager.getRingerMode() != newGlobalMode) {
            audioManager.setRingerMode(newGlobalMode);
        }

        // Every branch sets a non-empty message, so a toast is always requested and shown only if
        // toast_messages is on.
        if (message.length() > 0) {
            showToast(message);
        }
    }


    /**
     * Captures the state found before the clock only once: while the saved keys exist, a later
     * resume doesn't overwrite them with the clock's own settings.
     */
    private void saveAudioState() {

        // save old ringer state
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!prefs.contains(OLD_RINGER_VOLUME)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(OLD_RINGER_MODE, audioManager.getRingerMode());
            editor.putInt(OLD_RINGER_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_RING));
            editor.putInt(OLD_NOTIFICATION_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            editor.putInt(OLD_SYSTEM_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
            editor.commit();
        }

    }

    /**
     * Writes back the saved volumes and ringer mode; missing keys fall back to normal mode and
     * each stream's maximum volume.
     */
    private void restoreAudioState() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // retrieve the old ringer mode/volumes from the app preferences
        int oldRingerMode = prefs.getInt(OLD_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
        int oldRingerVolume = prefs.getInt(OLD_RINGER_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        int oldNotificationVolume = prefs.getInt(OLD_NOTIFICATION_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        int oldSystemVolume = prefs.getInt(OLD_SYSTEM_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));

        // set the ringer/notification/system volumes
        audioManager.setStreamVolume(AudioManager.STREAM_RING, oldRingerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, oldNotificationVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, oldSystemVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);

        // reset the global ringer mode
        audioManager.setRingerMode(oldRingerMode);

        showToast("Dock Clock - restored audio volumes");

        // Clearing the keys lets the next saveAudioState record fresh values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(OLD_RINGER_MODE);
        editor.remove(OLD_RINGER_VOLUME);
        editor.remove(OLD_NOTIFICATION_VOLUME);
        editor.remove(OLD_SYSTEM_VOLUME);
        editor.commit();
    }

    /**
     * brightness is a percentage of full window brightness, e.g. the default "2" gives 0.02;
     * dimming is the alpha of a black overlay, e.g. 128 covers the screen at about half opacity
     * and 0 hides it.
     */
    final void applyBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();

        int brightness = Integer.valueOf(prefs.getString("brightness", "2"));
        int dimming = Integer.valueOf(prefs.getString("dimming", "0"));

        boolean applyNightBrightness = true;
        // when dimming at night only, skip the settings during the active period and the day
        if (prefs.getBoolean("dim_at_night", false)) {
            // With dim_at_night on, the settings apply only outside the active period, and the
            // daytime check below then vetoes them; with it off they always apply.
            applyNightBrightness = isOutsideActivePeriod();
            if (currentMinuteOfDay() > 360 && currentMinuteOfDay() < 1140) // between 6:00AM and 7:00PM
                applyNightBrightness = false;
        }

        // enable keep screen awake window flag
        layout.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // When skipped, brightness and overlay keep whatever values they already had and only
        // keep-screen-on is set.
        if (applyNightBrightness) {
            layout.screenBrightness = (brightness / 100f);
            // turn the keypad off
            layout.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;

            if (dimming > 0) {
                dimmingOverlay.setBackgroundColor(Color.argb(dimming, 0, 0, 0));
                dimmingOverlay.setVisibility(View.VISIBLE);
            } else {
                dimmingOverlay.setVisibility(View.GONE);
            }
        }

        getWindow().setAttributes(layout);
    }

    /**
     * Undoes applyBrightness, so the system controls the screen and button brightness again.
     */
    final void resetBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();

        // XOR toggles the bit, so it runs only when the flag is set; otherwise it would switch
        // keep-screen-on on.
        if ((layout.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) > 0) {
            layout.flags = layout.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        if (dimmingOverlay.getVisibility() == View.VISIBLE) {
            dimmingOverlay.setVisibility(View.GONE);
        }

        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layout.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        getWindow().setAttributes(layout);
    }

    /**
     * activate_after is "HH:MM", and the active period runs from 6:00 through that minute. Example
     * with "22:30" (1350): 21:00 (1260) is inside and gives false, while 23:00 (1380) and 05:00
     * (300) give true; without the preference the result is true.
     */
    final boolean isOutsideActivePeriod() {
        boolean outsideActivePeriod = true; // default to outside the active period
        final String activateAfter = prefs.getString("activate_after", null);
        if (activateAfter != null) {
            String[] hoursMins = activateAfter.split(":");
            int hours = Integer.valueOf(hoursMins[0]) * 60;
            int mins = Integer.valueOf(hoursMins[1]) + hours;
            outsideActivePeriod = !(currentMinuteOfDay() <= mins && currentMinuteOfDay() >= 360);
        }
        return outsideActivePeriod;
    }

    /**
     * Hours times 60 plus minutes in the default time zone, e.g. 14:25 gives 865.
     */
    private int currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        minuteOfDay += calendar.get(Calendar.MINUTE);
        return minuteOfDay;
    }

    /**
     * Must run after setContentView, since references into a replaced layout would otherwise
     * remain, and after prefs is set, because the widget preference is read here.
     */
    private void findViews() {
        containerParent = (RelativeLayout) findViewById(R.id.containerParent);
        dimmingOverlay = (RelativeLayout) findViewById(R.id.dimmingOverlay);
        container = (LinearLayout) findViewById(R.id.container);

        widgetType = Integer.parseInt(prefs.getString("widget", "1"));

        // Only the chosen layout's views are looked up; fields for the other layouts keep their
        // earlier values.
        switch (widgetType) {
            case 1:
                dateView = (TextView) findViewById(R.id.textDate1);
                locationView = (TextView) findViewById(R.id.textLocation);
                tempView = (TextView) findViewById(R.id.textTemp);
                conditionsView = (TextView) findViewById(R.id.textConditions);
                weatherIcon = (ImageView) findViewById(R.id.imageWeather);
                alarmView = (TextView) findViewById(R.id.textAlarm1);
                batteryView = (TextView) findViewById(R.id.textBattery1);
                break;
            case 2:
                dateView = (TextView) findViewById(R.id.textDate2);
                alarmView = (TextView) findViewById(R.id.textAlarm2);
                batteryView = (TextView) findViewById(R.id.textBattery2);
                break;
            case 3:
                dateView = (TextView) findViewById(R.id.textDate3);
                break;
        }

        clockView = (ClockView) findViewById(R.id.clock1);
    }


    /**
     * Styles the current layout: low-profile system bars, a black or darkened wallpaper
     * background, which widget block shows, and the font, size, 12/24-hour mode and text color.
     */
    private void applyAppearance() {

        if (systemUiSupported) {
            // on SDK 14+ the system UI can be dimmed
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        // set black background
        container.setBackgroundColor(Color.BLACK);

        if (prefs.getBoolean("wallpaper", false)) {
            WallpaperManager wpm = WallpaperManager.getInstance(this);

            if (wpm != null) {
                Drawable d = wpm.getDrawable();

                if (d != null) {
                    // darken towards black
                    d.setColorFilter(0x77000000, PorterDuff.Mode.DARKEN);

                    container.setBackgroundDrawable(d);
                }
            }
        }

        // setup widget type
        findViewById(R.id.widget1).setVisibility((widgetType == 1) ? View.INVISIBLE : View.GONE);
        findViewById(R.id.widget2).setVisibility((widgetType == 2) ? View.VISIBLE : View.GONE);
        findViewById(R.id.widget3).setVisibility((widgetType == 3) ? View.VISIBLE : View.GONE);

        // Widget 1 starts INVISIBLE, keeping its space without being drawn, and becomes visible
        // only while forceWidget1 is true.
        if (forceWidget1 && widgetType == 1) {
            findViewById(R.id.widget1).setVisibility(View.VISIBLE);
        }

        // ------------------- fonts & color ------------------------------
        Typeface padFont = Typeface.createFromAsset(this.getAssets(), prefs.getString("text_font", "AndroidClock.ttf"));
        // Example: text_size "1.5" scales the clock text by 1.5.
        clockView.setTextSizeAdjust(Float.parseFloat(prefs.getString("text_size", "1.0")));
        clockView.setTypeface(padFont);
        clockView.setTime24hrs(prefs.getBoolean("24_hour", true));
        clockView.setHideAmPm(prefs.getBoolean("hide_am_pm", false));

        PorterDuffColorFilter colorFilter = null;
        String colorCode = prefs.getString("text_color", "#ffffff");

        // Parsed once for the text colors; the same string is handed to clockView below.
        int textColor = Color.parseColor(colorCode);

        // White gets no filter because a MULTIPLY by white leaves colors unchanged; passing the
        // null filter below clears any earlier tint.
        if (!colorCode.equals("#ffffff")) {
            colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        }


        // color the main clock area
        clockView.setColor(colorCode);


        if (widgetType == 1) {
            conditionsView.setTextColor(textColor);
            locationView.setTextColor(textColor);
            tempView.setTextColor(textColor);
            weatherIcon.setColorFilter(colorFilter);
        }

        // color the bottom (alarm/battery) area
        if (widgetType <= 2) {
            alarmView.setTextColor(textColor);
            batteryView.setTextColor(textColor);

            // Index 0 of getCompoundDrawables is the left drawable, the icon beside each text.
            Drawable alarmIcon = alarmView.getCompoundDrawables()[0];
            Drawable batteryIcon = batteryView.getCompoundDrawables()[0];

            // color the battery/alarm icons
            alarmIcon.setColorFilter(colorFilter);
            batteryIcon.setColorFilter(colorFilter);
        }

        if (widgetType <= 3) {
            dateView.setTextColor(textColor);
        }

        // apply a fade in to the screen when being launched
        if (!fadeInDone) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            container.startAnimation(anim);
            fadeInDone = true;
        }

    }


    /**
     * Called instead of recreation for the changes the activity handles itself, so it rebuilds the
     * layout here; views, appearance and brightness are reapplied in that order because the new
     * layout starts unstyled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // re-display the activity view for the new configuration
        setContentView(R.layout.main);

        // re-find the view controls (as the orientation has changed)
        findViews();

        // re-apply all existing values (eg. wallpaper) to the new configuration
        applyAppearance();
        applyBrightness();

        refreshDisplay("rotated");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Present when a launcher such as DockReceiver started the clock.
        if (getIntent().hasExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE")) {
            launchMode = getIntent().getIntExtra("com.galvenia.dockclock.EXTRA_LAUNCH_MODE", LaunchMode.NONE);
            logMessage("Received EXTRA_LAUNCH_MODE " + launchMode);
        }


        // check if SDK >= 14 where system UI can be modified
        sdkVersion = Build.VERSION.SDK_INT;
        // The low-profile system UI flag needs API 14.
        systemUiSupported = sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception ex) {
                // ignore, the default policy stays in place
            }
        }


        // ask for full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView, so the title bar is removed
        // at this point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // cache the activity context
        activityContext = this;

        // obtain the application's default SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before checkProviderChanged, so the preference removals made there are also
        // seen.
        prefs.registerOnSharedPreferenceChangeListener(this);


        // Must exist before checkProviderChanged, which compares against its provider name.
        weatherProvider = new YahooWeatherProvider(this);


        findViews();

        checkProviderChanged();

        applyAppearance();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Menu opens preferences and back closes the clock; any other key returns false so the
        // default handling still runs.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                openPreferences();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reverses onResume: brightness goes back to the system, saved audio is restored unless
        // keepVolumes is set, and the receiver registered there is removed.
        resetBrightness();
        if (!keepVolumes) {
            restoreAudioState();
        }

        // unregister the clock event receiver
        unregisterReceiver(clockEventReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on each resume, so a keepVolumes request covers only the next pause.
        keepVolumes = false;

        // Saving before applying the ringer mode keeps the user's own volumes, not the clock's, as
        // the values to restore.
        saveAudioState();
        applyRingerMode();
        applyBrightness();

        // register for time, dock, power, battery and phone state broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed is a sticky broadcast, so registering delivers the current level right
        // away.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        registerReceiver(clockEventReceiver, filter);

        // draw the clock
        refreshDisplay("resume");

        // Runs last, so when the prompt shows, its resetBrightness overrides the brightness
        // applied above.
        showPlusDialogIfDue();
    }

    /**
     * Any preference change rebuilds the views and appearance. While widget 1 (the only one with
     * weather views) shows, keys containing "weather" also start an immediate load.
     */
    @Override
    public synchronized void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // ignore the 'old_*' settings that keep track of the ringer mode/volumes
        if (!key.startsWith("old_")) {
            findViews();
            applyAppearance();

            if (key.contains("weather") && widgetType == 1) {
                // reload the weather immediately
                new WeatherLoadTask(this).execute();
            }

            // Redraws at the end so the date, alarm and orbit reflect the new settings at once.
            refreshDisplay("prefs: " + key);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent t) {
        // Every touch goes to the gesture detector, and its result becomes the return value.
        return gestureDetector.onTouchEvent(t);
    }


    final Runnable orbitTickTask = new OrbitTickTask(this);

}
