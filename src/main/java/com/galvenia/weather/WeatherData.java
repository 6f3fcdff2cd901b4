/*
 * Collects one location's current weather and forecast as a mutable record that a WeatherProvider
 * fills in. updateWeather reads the location id and converter, parses the response, calls the
 * setters, then records a status. Measured values pass through the UnitConverter in each setter
 * and are stored as units.convert returns them, so the format methods only round and add symbols.
 * The night flag carries over between updates and is read back as the fallback when a response has
 * no usable update time.
 */
package com.galvenia.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Class WeatherData.
 *
 * This an object that contains the current weather and forecast.
 */
public class WeatherData implements Serializable
{
    private String locationId;
    private String locationName;
    private Date lastUpdated;
    
    private float temperature;
    private float humidity;
    private float pressure;
    private float visibility;
    private float windSpeed;
    private float windChill;
    
    private Date sunrise;
    private Date sunset;
    
    private float high;
    private float low;
    
    /**
     * Entries are only added through addForecast, in call order; no method in this class removes
     * them.
     */
    private final List forecasts = new ArrayList();
    
    private String conditions;
    private int conditionCode;
    private int iconId;
    
    /**
     * Holds the status from the last updateWeather, used as an index into
     * WeatherProvider.errorMessages. It stays 0 ("Undefined") until an update sets it.
     */
    private int status;
    /**
     * Starts false. YahooWeatherProvider reads it before parsing and keeps it when the response
     * has no parsable update time.
     */
    private boolean night;
    
    /**
     * Shared with every ForecastDay created for this location, so all temperatures go through one
     * converter.
     */
    private UnitConverter units;
    
    /**
     * Instantiates a new weather data object.
     *
     * @param locationId the location id. This varies depending on the provider
     * @param locationName the location name.
     * @param units the unit converter object that will convert the Units Of Measure to the proper unit.
     */
    public WeatherData(String locationId, String locationName, UnitConverter units)
    {
        this.locationId = locationId;
        this.locationName = locationName ;
        this.units = units;
        night = false;
    }
    
    public void setLastUpdated(Date lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }
    
    public void setSunrise(Date sunrise)
    {
        this.sunrise = sunrise;
    }
    
    public void setSunset(Date sunset)
    {
        this.sunset = sunset;
    }
    
    public void setConditions(String conditions)
    {
        this.conditions = conditions;
    }
    
    public void setConditionCode(int conditionCode)
    {
        this.conditionCode = conditionCode;
    }
    
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }
    
    public void setNight(boolean night)
    {
        this.night = night;
    }
    
    /**
     * Stored as given: humidity has no unit and skips the converter.
     */
    public void setHumidity(float value)
    {
        this.humidity = value;
    }
    
    public void setHigh(float value, String unit)
    {
        this.high = units.convert(UnitType.TEMPERATURE, value, unit);
    }
    
    public void setLow(float value, String unit)
    {
        this.low = units.convert(UnitType.TEMPERATURE, value, unit);
    }
    
    /**
     * Each converting setter needs a non-null units and a source unit string the converter
     * accepts. Pressure, visibility and wind speed use their own UnitType, while high, low,
     * temperature and wind chill use TEMPERATURE.
     */
    public void setTemperature(float value, String unit)
    {
        this.temperature = units.convert(UnitType.TEMPERATURE, value, unit);
    }
    
    public void setPressure(float value, String unit)
    {
        this.pressure = units.convert(UnitType.PRESSURE, value, unit);
    }
    
    public void setVisibility(float value, String unit)
    {
        this.visibility = units.convert(UnitType.DISTANCE, value, unit);
    }
    
    public void setWindSpeed(float value, String unit)
    {
        this.windSpeed = units.convert(UnitType.SPEED, value, unit);
    }
    
    public void addForecast(ForecastDay forecast)
    {
        this.forecasts.add(forecast);
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public void setWindChill(float value, String unit)
    {
        this.windChill = units.convert(UnitType.TEMPERATURE, value, unit);
    }
    
    /**
     * Gets the location id.
     *
     * @return the location id. Varies based on the weather provider.
     */
    public String getLocationId()
    {
        return locationId;
    }
    
    /**
     * Gets the location name.
     *
     * @return the location name.
     */
    public String getLocationName()
    {
        String name = locationName;
        // Keeps the text before the first ", ", so "Springfield, IL, United States" becomes
        // "Springfield". A name without a comma and space is returned whole, and a null name
        // throws NullPointerException.
        if (name.contains(", "))
        {
            // Try to get just the area
            name = name.substring(0, name.indexOf(", "));
        }
        return name;
    }
    
    /**
     * Gets the sunrise.
     *
     * @return the sunrise date/time.
     */
    public Date getSunrise()
    {
        return sunrise;
    }
    
    /**
     * Gets the sunset.
     *
     * @return the sunset date/time.
     */
    public Date getSunset()
    {
        return sunset;
    }
    
    /**
     * Gets the conditions.
     *
     * @return the weather conditions.
     */
    public String getConditions()
    {
        return conditions;
    }
    
    /**
     * Gets the icon id.
     *
     * @return the icon id.
     */
    public int getIconId()
    {
        return iconId;
    }
    
    /**
     * Checks if is the time of day is night.
     *
     * @return true, if is night, false otherwise.
     */
    public boolean getNight()
    {
        return night;
    }
    
    /**
     * Returns the unit converter object.
     *
     * @return the unit converter object.
     */
    public UnitConverter getUnits()
    {
        return units;
    }
    
    /**
     * Format temperature.
     *
     * @return the formatted temperature with the degree symbol.
     */
    public String formatTemperature()
    {
        // %.0f rounds half up, so 21.5 gives "22°". Number formatting follows the default locale.
        return String.format("%.0f°", this.temperature, units.getTemperatureUnit());
    }
    
    /**
     * Format humidity.
     *
     * @return the formatted humidity.
     */
    public String formatHumidity()
    {
        // %% writes a literal percent sign, so 64.4 gives "64%".
        return String.format("%.0f%%", this.humidity);
    }
    
    /**
     * Format wind speed.
     *
     * @return the formatted wind speed with the Units Of Measure.
     */
    public String formatWindSpeed()
    {
        // A speed of 12.6 gives 13, then a space, then whatever getSpeedUnit returns.
        return String.format("%.0f %s", this.windSpeed, units.getSpeedUnit());
    }
}
