/*
 * Implements WeatherProvider for Yahoo's weather RSS feed and its place-finder query service. The
 * constructor loads the Yahoo icon map. updateWeather builds the feed URL, fetches it with
 * fetchXml, and passes the Document to parseWeather, which writes conditions, sun times, night
 * flag, icon and forecasts into WeatherData. searchLocations turns a text or coordinate query into
 * a map from woeid to a readable place name. The only state is the inherited iconMap, which is
 * read during parsing.
 */
package com.galvenia.weather;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galvenia.resources.PreferenceIds;

/**
 * The Class YahooWeatherProvider.
 *
 * This is the weather provider for Yahoo! Weather.
 */
public class YahooWeatherProvider extends WeatherProvider
{
    
    /**
     * Instantiates a new Yahoo weather provider.
     *
     * @param context the context
     */
    public YahooWeatherProvider(Context context)
    {
        // Runs after the base constructor has created iconMap, so the map is filled before any
        // update. A malformed map item makes construction throw.
        loadIconMap(context, PreferenceIds.weather_icon_map_yahoo);
    }
    
    /**
     * Parses the weather response.
     *
     * @param doc the weather xml document.
     * @param weatherData the weather data object to save the results to.
     * @param night if the time of day is night time.
     * @param iconResourceMap the icon resource map
     *
     * @return true if parsed correctly, false otherwise.
     */
    private boolean parseWeather(Document doc, WeatherData weatherData, boolean night, SparseIntArray iconResourceMap)
    {
        // Stays true unless a required element is missing. A present but non-numeric attribute
        // throws NumberFormatException out of this method instead of returning false.
        boolean success = true;
        
        String temperatureUnit;
        
        // Only the first element with each name is read. lastBuildDate is optional; the other five
        // are required.
        Element unitsTag = (Element)doc.getElementsByTagName("yweather:units").item(0);
        Element atmosphereTag = (Element)doc.getElementsByTagName("yweather:atmosphere").item(0);
        Element astronomyTag =  (Element)doc.getElementsByTagName("yweather:astronomy").item(0);
        Element windTag = (Element)doc.getElementsByTagName("yweather:wind").item(0);
        Element conditionTag = (Element)doc.getElementsByTagName("yweather:condition").item(0);
        Element lastBuildDateTag = (Element)doc.getElementsByTagName("lastBuildDate").item(0);
        
        if ((unitsTag == null) || (atmosphereTag == null) || (astronomyTag == null) || (windTag == null) || (conditionTag == null))
        {
            success = false;
        }
        else
        {
            // Units
            temperatureUnit = unitsTag.getAttribute("temperature");
            // Unit strings go to the converter exactly as the feed gives them. The current
            // temperature, wind chill and forecast temperatures all use the one temperature unit.
            String distanceUnit = unitsTag.getAttribute("distance");
            String speedUnit = unitsTag.getAttribute("speed");
            String pressureUnit = unitsTag.getAttribute("pressure");
            
            // Parse weather stats
            if (conditionTag.getAttribute("temp").length() > 0)
            {
                // Each value is set only when its attribute is non-empty, so a missing value
                // leaves that WeatherData field unchanged.
                float temperatureC = Float.parseFloat(conditionTag.getAttribute("temp"));
                weatherData.setTemperature(temperatureC, temperatureUnit);
            }
            
            if (atmosphereTag.getAttribute("humidity").length() > 0)
            {
                float humidity = Float.parseFloat(atmosphereTag.getAttribute("humidity"));
                weatherData.setHumidity(humidity);
            }
            
            if (atmosphereTag.getAttribute("pressure").length() > 0)
            {
                float pressureHpa = Float.parseFloat(atmosphereTag.getAttribute("pressure"));
                weatherData.setPressure(pressureHpa, pressureUnit);
            }
            
            if (atmosphereTag.getAttribute("visibility").length() > 0)
            {
                float visibilityMi = Float.parseFloat(atmosphereTag.getAttribute("visibility"));
                weatherData.setVisibility(visibilityMi, distanceUnit);
            }
            
            if (windTag.getAttribute("speed").length() > 0)
            {
                float windSpeedMph = Float.parseFloat(windTag.getAttribute("speed"));
                weatherData.setWindSpeed(windSpeedMph, speedUnit);
            }
            
            if (windTag.getAttribute("chill").length() > 0)
            {
                float windChillC = Float.parseFloat(windTag.getAttribute("chill"));
                weatherData.setWindChill(windChillC, temperatureUnit);
            }
            
            if ((astronomyTag.getAttribute("sunrise").length() > 0) && (astronomyTag.getAttribute("sunset").length() > 0))
            {
                try
                {
                    // Both times are parsed with one US-locale pattern, such as "6:45 PM". Only
                    // hour and minute matter later, because isNightTime ignores the date part.
                    SimpleDateFormat formatter = new SimpleDateFormat("h:mm aa", Locale.US);
                    // If sunset fails to parse, sunrise has already been stored. The exception is
                    // dropped, and isNightTime falls back to its text range when either value is
                    // still null.
                    weatherData.setSunrise(formatter.parse(astronomyTag.getAttribute("sunrise")));
                    weatherData.setSunset(formatter.parse(astronomyTag.getAttribute("sunset")));
                }
                catch (ParseException e) 
                { 
                }
            }
            
            Date date = null;
            
            if ((lastBuildDateTag != null) && (lastBuildDateTag.getFirstChild() != null))
            {
                String lastBuildDateString = lastBuildDateTag.getFirstChild().getNodeValue();
                
                // parse reads from the start of the text and ignores anything after the am/pm
                // marker, so a trailing zone name is not applied. A build time ending in "6:50 pm"
                // is seen by isNightTime as 18:50 in the device's default zone.
                try
                {
                    // Parse the last update date time (day, date and time only)
                    date = new SimpleDateFormat("EEE, dd MMM yyyy h:mm aa", Locale.US).parse(lastBuildDateString);
                    weatherData.setLastUpdated(date);
                }
                catch (ParseException e)
                {
                    Log.d("com.galvenia.weather.weatherprovideryahoo", "parse date parseexception (" + lastBuildDateString + ")", e);
                }
                
                // Night is judged from the feed's build time, not the device clock. Without a
                // parsable date, the night value passed in by the caller is kept for the icon.
                if (date != null)
                {
                    night = isNightTime(date, weatherData.getSunrise(), weatherData.getSunset(), null);
                    weatherData.setNight(night);
                }
            }
            
            // A missing code attribute keeps this default, and a code that is not in the icon map
            // shows weather_none.
            int conditionCode = 3200; // Default when no code is given
            
            String conditionCodeString = conditionTag.getAttribute("code");
            if (conditionCodeString.length() > 0)
            {
                conditionCode = Integer.parseInt(conditionCodeString);
            }
            
            weatherData.setConditions(conditionTag.getAttribute("text"));
            weatherData.setConditionCode(conditionCode);
            // The icon key depends on night, so the day and night variants come from the same
            // code, with code + 1000 used at night.
            weatherData.setIconId(getIconResource(conditionCode, night, iconResourceMap));
            
            NodeList forecastTags = doc.getElementsByTagName("yweather:forecast");
            int numberForecast = forecastTags.getLength();
            
            if (numberForecast > 0)
            {
                // Forecasts are added in document order. Only the first one also sets today's low
                // and high on WeatherData.
                for (int i = 0; i <= numberForecast - 1; i++)
                {
                    Element forecastTag = (Element)forecastTags.item(i);
                    
                    String day = forecastTag.getAttribute("day");
                    String text = forecastTag.getAttribute("text");
                    
                    // Each ForecastDay shares WeatherData's converter, so forecast temperatures
                    // are converted the same way as current ones. Forecast days get a condition
                    // code but no icon id.
                    ForecastDay forecast = new ForecastDay(day, text, weatherData.getUnits());
                    
                    if (forecastTag.getAttribute("low").length() > 0)
                    {
                        float low = Float.parseFloat(forecastTag.getAttribute("low"));
                        forecast.setLow(low, temperatureUnit);
                        
                        if (i == 0)
                        {
                            weatherData.setLow(low, temperatureUnit);
                        }
                    }
                    
                    if (forecastTag.getAttribute("high").length() > 0)
                    {
                        float high = Float.parseFloat(forecastTag.getAttribute("high"));
                        forecast.setHigh(high, temperatureUnit);
                        
                        if (i == 0)
                        {
                            weatherData.setHigh(high, temperatureUnit);
                        }
                    }
                    
                    int forecastConditionCode = 3200; // Default when no code is given
                    String forecastConditionCodeString = forecastTag.getAttribute("code");
                    if (forecastConditionCodeString.length() > 0)
                    {
                        forecastConditionCode = Integer.parseInt(forecastConditionCodeString);
                    }
                    forecast.setConditionCode(forecastConditionCode);
                    
                    weatherData.addForecast(forecast);     
                }
            }
        }
        
        return success;
    }
    
    @Override
    public String getProviderName()
    {
        return "yahoo";
    }
    
    @Override
    public int updateWeather(WeatherData weatherData)
    {
        // The feed URL carries the URL-encoded location id as w and the converter's temperature
        // unit in lower case as u. The status starts at 1 and becomes 5 when required elements are
        // missing, or 2 when fetchXml throws. It is both stored on weatherData and returned.
        int status = 1;
        
        // Weather query
        String query = String.format("http://weather.yahooapis.com/forecastrss?w=%s&u=%s", URLEncoder.encode(weatherData.getLocationId()), weatherData.getUnits().getTemperatureUnit().toLowerCase());
        
        // The stored night value becomes the fallback that parseWeather keeps when the feed has no
        // usable build time.
        boolean night = weatherData.getNight();
        
        try
        {
            // An XML parse error also arrives as WeatherException, so it reports status 2 like a
            // network failure, not 5.
            Document weatherDoc = fetchXml(query);
            if (!parseWeather(weatherDoc, weatherData, night, iconMap))
            {
                status = 5;
            }
        }
        catch (WeatherException ex)
        {
            status = 2;
        }
        
        weatherData.setStatus(status);
        
        return status;
    }
    
    @Override
    public LinkedHashMap searchLocations(String query, double latitude, double longitude)
    {
        // Stays an empty map when fetching fails, and is replaced by null when the reply has no
        // results element or no Result entries. Callers must handle all three outcomes.
        LinkedHashMap locationMap = new LinkedHashMap();
        String url;
        
        if (query != null)
        {
            // %%22 in the pattern writes %22, the URL-encoded double quote, around the encoded
            // text.
            url = String.format("http://query.yahooapis.com/v1/public/yql?q=select+line1,line2,line3,line4,woeid+from+geo.placefinder+where+text=%%22%s%%22", URLEncoder.encode(query));
        }
        else
        {
            // Locale.US keeps a dot as the decimal separator. Coordinates get four decimals, so
            // 51.5 and -0.12 become 51.5000,-0.1200, and gflags R is added to the query.
            url = String.format(Locale.US, "http://query.yahooapis.com/v1/public/yql?q=select+line1,line2,line3,line4,woeid+from+geo.placefinder+where+text=%%22%1.4f,%1.4f%%22+and+gflags=%%22R%%22", latitude, longitude);
        }
        
        try
        {
            Document searchDoc = fetchXml(url);
            NodeList nodes = searchDoc.getElementsByTagName("results");
            if ((nodes != null) && (nodes.getLength() >= 1))
            {
                Element root = (Element)nodes.item(0);
                NodeList locations = root.getElementsByTagName("Result");
                if (locations.getLength() == 0)
                {
                    Log.d("com.galvenia.weather.weatherprovideryahoo", "No id found for: '" + query + "'");
                    locationMap = null;
                }
                else
                {
                    // Each Result becomes one entry keyed by its woeid, in document order because
                    // the map is a LinkedHashMap. A repeated woeid replaces the earlier text but
                    // keeps its first position.
                    for (int i = 0; i < locations.getLength(); i++)
                    {
                        Element location = (Element)locations.item(i);
                        
                        String woeid = getTagText(location, "woeid");
                        
                        String resultText = "";
                        // line1 to line4 are joined with ", " and absent lines are skipped. So
                        // "Paris", missing, "France", missing gives "Paris, France".
                        for (int j = 1; j <= 4; j++)
                        {
                            String locationText = getTagText(location, "line" + j);
                            if (locationText != null)
                            {
                                if (resultText.length() > 0)
                                {
                                    resultText += ", ";
                                }
                                resultText += locationText;
                            }
                        }
                        // A result without a woeid is dropped, even if it has text.
                        if (woeid != null)
                        {
                            locationMap.put(woeid, resultText);
                        }
                    }
                }
            }
            else
            {
                locationMap = null;
            }
        }
        catch (WeatherException ex)
        {
        }
        
        return locationMap;
    }
}
