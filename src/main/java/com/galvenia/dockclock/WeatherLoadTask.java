/*
 * Loads weather in the background and shows the outcome on the clock screen. onPreExecute reads
 * the location and unit preferences on the UI thread and installs a fresh WeatherData on the
 * activity. doInBackground asks the activity's weather provider to fill it, or reports 0 when no
 * location id is stored. onPostExecute clears the loading flag and shows the data, a not-set text
 * or an error text. The first completion also fades in the widget1 layout.
 */
package com.galvenia.dockclock;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galvenia.weather.UnitConverter;
import com.galvenia.weather.WeatherData;

class WeatherLoadTask extends AsyncTask<Void, Void, Integer> {

    final DockClockActivity activity;

    String weatherLocation;
    String weatherLocationId;
    String weatherUnits;

    WeatherLoadTask(DockClockActivity activity) {
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.weatherLoading = true;

        weatherLocation = activity.prefs.getString("weather_location", "");
        weatherLocationId = activity.prefs.getString("weather_location_id", "");
        // weather_units must be non-empty, since the substring calls below throw on an empty
        // string.
        weatherUnits = activity.prefs.getString("weather_units", "Fmph");

        // The first char is the temperature unit and the rest the wind speed unit. "Fmph" gives
        // "F" and "mi"; any suffix other than "mph" means km. Pressure is always mbar.
        String distanceUnit = weatherUnits.substring(1).equals("mph") ? "mi" : "km";

        UnitConverter unitConverter = new UnitConverter(weatherUnits.substring(0, 1), distanceUnit, "mbar");
        activity.weatherData = new WeatherData(weatherLocationId, weatherLocation, unitConverter);
        activity.weatherData.setNight(DockClockActivity.isNightTime(activity.activityContext));
    }

    @Override
    protected Integer doInBackground(Void... value) {

        if (weatherLocationId.length() == 0) {
            return 0;
        }
        else {
            // The provider's result code drives onPostExecute: 1 means loaded, and any value other
            // than 0 or 1 shows the error text.
            return activity.weatherProvider.updateWeather(activity.weatherData);
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.weatherLoading = false;

        if (result == 1) {
            activity.weatherLoaded = true;
            activity.updateWeatherViews();
        }
        else if (result == 0) {
            // not set
            activity.locationView.setText("Weather location not set");
            activity.conditionsView.setText("");
            activity.tempView.setText("");
        }
        else {
            activity.locationView.setText("Weather error occurred");
            activity.conditionsView.setText("");
            activity.tempView.setText("");

        }

        // forceWidget1 makes the fade-in happen once; later loads leave the layout as it is.
        if (!activity.forceWidget1) {
            LinearLayout widget1layout = (LinearLayout) activity.findViewById(R.id.widget1);
            Animation fadeIn = AnimationUtils.loadAnimation(activity.activityContext, R.anim.fade_in);
            widget1layout.setVisibility(View.VISIBLE);
            widget1layout.startAnimation(fadeIn);

            activity.forceWidget1 = true;
        }

    }

}
