/*
 * Holds one day of a forecast: the day label and condition text as given, a condition code, and
 * high and low temperatures. The temperatures pass through a shared UnitConverter when set.
 * YahooWeatherProvider builds one per forecast element, gives it WeatherData's converter, sets
 * values in the feed's unit, then adds it to WeatherData. It is Serializable like WeatherData,
 * which keeps a list of these.
 */
package com.galvenia.weather;

import java.io.Serializable;

/**
 * The Class ForecastDay.
 *
 * This is a wrapper class containing the forecast for a day.
 */
public class ForecastDay implements Serializable
{
    private float high;
    private float low;
    private String text;
    private String day;
    private int conditionCode;
    /**
     * Comes from the owning WeatherData, not built here. It must be non-null before setHigh or
     * setLow is called.
     */
    private UnitConverter units;
    
    /**
     * Instantiates a new forecast day.
     *
     * @param day the day to give the forecast for.
     * @param text the text description for the forecast (condition).
     * @param units the unit converter object that will convert the Units Of Measure to the proper unit.
     */
    public ForecastDay(String day, String text, UnitConverter units)
    {
        this.day = day;
        this.text = text;
        this.units = units;
    }
    
    /**
     * Sets the high temperature for the day.
     *
     * @param value the high temperature value.
     * @param from the Unit Of Measure for the value.
     */
    public void setHigh(float value, String from)
    {
        this.high = units.convert(UnitType.TEMPERATURE, value, from);
    }
    
    /**
     * Sets the low temperature for the day.
     *
     * @param value the low temperature value.
     * @param from the Unit Of Measure for the value.
     */
    public void setLow(float value, String from)
    {
        this.low = units.convert(UnitType.TEMPERATURE, value, from);
    }
    
    /**
     * Sets the condition code from the weather service.
     *
     * @param conditionCode the condition code.
     */
    public void setConditionCode(int conditionCode)
    {
        this.conditionCode = conditionCode;
    }
}
