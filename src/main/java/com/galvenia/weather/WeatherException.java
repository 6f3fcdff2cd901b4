/*
 * Gathers failures from weather requests and XML parsing into one checked type. fetchXml and
 * httpGet throw it, and YahooWeatherProvider turns it into status 2 or an empty search result.
 */
package com.galvenia.weather;

/**
 * The Class WeatherException.
 *
 * This exception is thrown by the weather providers when any exception occurs.
 */
public class WeatherException extends Exception
{
    /**
     * Instantiates a new weather exception.
     *
     * @param message the message to what to log.
     */
    public WeatherException(String message) 
    { 
        super(message);
    }
    
    /**
     * Instantiates a new weather exception.
     *
     * @param message the message to what to log.
     * @param throwable the exception to wrap.
     */
    public WeatherException(String message, Throwable throwable) 
    { 
        super(message, throwable);
    }
}
