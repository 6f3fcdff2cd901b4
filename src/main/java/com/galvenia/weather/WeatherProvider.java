/*
 * Base class for weather services: it fetches XML over HTTP, maps service condition codes to
 * drawable icons, and decides whether a time counts as night. A subclass fills iconMap in its
 * constructor through loadIconMap. Its updateWeather then builds a URL, calls fetchXml (which
 * calls httpGet and parses the body), reads the Document, picks an icon with isNightTime and
 * getIconResource, and writes into WeatherData. The static helpers keep no state; iconMap is the
 * only per-instance state.
 */
package com.galvenia.weather;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.galvenia.resources.DrawableIds;
import com.galvenia.time.TimeUtils;

/**
 * The Class WeatherProvider.
 *
 * This is the class that handles all the retrieval and translation of data from a web service to the UI.
 */
public abstract class WeatherProvider
{
    /**
     * Indexed by status code 0 to 5; any other status throws ArrayIndexOutOfBoundsException. The
     * array is public and non-final, so any caller can replace it or its entries.
     */
    public static String errorMessages[] = new String[] {"Undefined","OK","Weather connection error","Weather data error","Weather not found", "Weather extract error"};
    /**
     * Keys are condition codes for day icons and code + 1000 for night icons; values are drawable
     * ids. SparseIntArray.get returns 0 for a missing key, so 0 means no entry.
     */
    protected SparseIntArray iconMap;
    
    /**
     * Instantiates a new weather provider.
     */
    public WeatherProvider()
    {
        // Created empty here so that a subclass constructor can fill it with loadIconMap after
        // super() returns.
        iconMap = new SparseIntArray();
    }
    
    /**
     * Perform an HTTP GET and an XML parse.
     *
     * @param query the full url/query to send to the weather server.
     *
     * @return a document object containing the xml of the response.
     * @throws WeatherException if an error occurs during the request or the parsing process.
     */
    protected static Document fetchXml(String query) throws WeatherException
    {
        Document doc;
        
        // Query the given url
        InputStream is;
        // An IOException while reading the response is wrapped here. A WeatherException from
        // httpGet, for a bad status or failed retries, passes through unchanged.
        try
        {
            is = httpGet(query);
        }
        catch (IOException e)
        {
            throw new WeatherException("getHttpXml InputStream error ", e);
        }
        
        // Parse xml
        try
        {
            // The factory keeps its defaults, which are not namespace aware, so subclasses look up
            // elements by prefixed names such as yweather:units.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(is);
        }
        catch (Exception e)
        {
            Log.d("com.galvenia.weather.weatherprovider", "getHttpXml XML error ", e);
            throw new WeatherException("getHttpXml XML error ", e);
        }
        finally
        {
            try
            {
                // The stream is closed whether or not parsing succeeded, which lets the HTTP
                // response go. A failure to close is ignored.
                is.close();
            }
            catch (IOException e)
            {
            }
        }
        
        return doc;
    }
    
    /**
     * Perform an HTTP GET.
     *
     * @param query the full url to query.
     *
     * @return a input stream of the response.
     * @throws IOException if the response content cannot be read.
     * @throws WeatherException if the request fails or the response is invalid.
     */
    protected static InputStream httpGet(String query) throws IOException, WeatherException
    {
        // Query the given url
        HttpClient client;
        HttpGet get;
        HttpResponse response = null;
        
        // Set network timeout to 5s
        HttpParams params = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout are 5000 ms, so an attempt can wait
        // that long for the connection and again for each pause in the reply.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        
        client = new DefaultHttpClient(params);
        
        get = new HttpGet(query);
        
        // Up to three attempts are made, and only a 5xx reply causes a retry. For example, 503,
        // 503, 200 returns the third body, while three 503 replies end the loop and fail the
        // status check below.
        int numRetries = 0;
        do 
        {
            numRetries++;
            
            try
            {
                // Execute the get request
                response = client.execute(get);
                // Integer division maps 500 to 599 to 5. Any other status, such as 404, stops
                // retrying and is checked after the loop.
                if (response.getStatusLine().getStatusCode() / 100 != 5)
                {
                    break;
                }
                // A server error's reply is read out before the request is retried
                response.getEntity().consumeContent();
            }
            catch (Exception e)
            {
                // Only retry on known server error
                if ((response == null) || (response.getStatusLine().getStatusCode() / 100 != 5))
                {
                    // An exception on the first attempt, or after a non-5xx reply, fails at once.
                    // After a 5xx reply the exception is swallowed and the loop tries again,
                    // keeping the older response.
                    Log.d("com.galvenia.weather.weatherprovider", "getHttp client.execute error ", e);
                    throw new WeatherException("Weather client.execute error ", e);
                }
            }
        }
        while(numRetries < 3);
        
        // Only 200 is accepted. If the last attempt threw after earlier 5xx replies, response
        // still holds that 5xx reply and fails here.
        if (response.getStatusLine().getStatusCode() != 200)
        {
            Log.d("com.galvenia.weather.weatherprovider", "getHttp HTTP error, invalid server status code: " + response.getStatusLine() + ": " + query);
            throw new WeatherException("getHttp HTTP error " + response.getStatusLine());
        }
        
        if (response.getEntity() == null)
        {
            throw new WeatherException("getHttp empty response");
        }
        
        // The caller owns the returned stream and must close it; fetchXml does this in its finally
        // block.
        return response.getEntity().getContent();
    }
    
    /**
     * Gets the tag text.
     *
     * @param parent the parent node/element.
     * @param tag the tag to find the text for.
     *
     * @return the tag text.
     */
    protected static String getTagText(Element parent, String tag)
    {
        String text = null;
        
        NodeList nodesTag = parent.getElementsByTagName(tag);
        if (nodesTag.getLength() > 0)
        {
            // getElementsByTagName searches all descendants, and only the first match and its
            // first child node are read. So <woeid>123</woeid> gives "123", while an element with
            // no children or an empty first text gives null.
            Node nodeToken = nodesTag.item(0).getFirstChild(); 
            if (nodeToken != null)
            {
                String value = nodeToken.getNodeValue();
                if (value.length() != 0)
                {
                    text = value;
                }
            }
        }
        
        return text;
    }
    
    /**
     * Loads the forecast icon resource id given from the location array resource id.
     *
     * @param context current context.
     * @param resourceId the resource id to load.
     */
    protected void loadIconMap(Context context, int resourceId)
    {
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        
        // Each item splits into codes and icons. For example, "1,2|sunny,clear_night" maps keys 1
        // and 2 to weather_sunny and keys 1001 and 1002 to weather_clear_night.
        for (String mapItem : resource.getStringArray(resourceId))
        {
            String split[] = mapItem.split("\\|");
            String codes[] = split[0].split(",");
            String icons[] = split[1].split(",");
            
            for (String codeItem : codes)
            {
                // A non-numeric code throws NumberFormatException, and an item without a bar
                // throws ArrayIndexOutOfBoundsException; both escape from the subclass
                // constructor.
                int code = Integer.valueOf(codeItem);
                
                int iconResourceDay = resource.getIdentifier("weather_" + icons[0], "drawable", packageName);
                // With a single icon name, the night key gets the day icon, so every code has both
                // a day and a night entry. getIdentifier gives 0 for an unknown name, and a
                // repeated code keeps the icons of the last item that lists it.
                int iconResourceNight = iconResourceDay;
                
                iconMap.put(code, iconResourceDay);
                
                if (icons.length > 1)
                {
                    iconResourceNight = resource.getIdentifier("weather_" + icons[1], "drawable", packageName);
                }
                
                iconMap.put(code + 1000, iconResourceNight);
            }
        }
    }
    
    /**
     * Gets the icon resource for a forecast code.
     *
     * @param code the code from the weather service.
     * @param night if it is night time
     * @param iconResourceMap the icon resource map
     *
     * @return the icon resource
     */
    protected int getIconResource(int code, boolean night, SparseIntArray iconResourceMap)
    {
        // At night the lookup key is code 30 plus 1000, so code 30 reads key 1030.
        if (night)
        {
            // Shift codes for night images as loaded by loadIconMap
            code += 1000;
        }
        
        int res = iconResourceMap.get(code);
        
        // A missing key and a stored 0 from an unknown drawable name both end up as weather_none.
        if (res == 0)
        {
            res = DrawableIds.weather_none;
        }
        return res;
    }
    
    /**
     * Checks if it is night time, based on sunset/sunrise or night time range.
     *
     * @param time the current time.
     * @param sunrise sunrise time.
     * @param sunset sunset time.
     * @param nightRange the night range.
     *
     * @return true it is night time, false otherwise.
     */
    protected boolean isNightTime(Date time, Date sunrise, Date sunset, String nightRange)
    {
        boolean night = false;
        
        // All times become minutes after midnight, so only hour and minute matter and the dates of
        // sunrise and sunset are ignored.
        int minutesFromMidnight = TimeUtils.toMinutes(time);
        int nightStart = 0;
        int nightEnd = 0;
        
        // Sunrise and sunset decide only when both are non-null; otherwise the text range decides,
        // with a fallback when it is null or has no dash.
        if ((sunrise != null) && (sunset != null))
        {
            // Use sunrise/sunset based times
            nightStart = TimeUtils.toMinutes(sunset);
            nightEnd = TimeUtils.toMinutes(sunrise);
        }
        else
        {
            // Use night range based times
            if ((nightRange == null) || !nightRange.contains("-"))
            {
                nightRange = "20:00-06:00"; // Default to 8 pm (20:00) to 6 am (06:00)
            }
            
            String nightTimes[] = nightRange.split("-");            
            nightStart = TimeUtils.parseMinutes(nightTimes[0]);
            nightEnd = TimeUtils.parseMinutes(nightTimes[1]);
        }
        
        // A time counts as night when it is at or after the start, or at or before the end, which
        // fits a range that wraps past midnight. With 20:00-06:00 the start is 1200 and the end is
        // 360, so 23:30 (1410) and 05:00 (300) are night and 12:00 (720) is not; both ends are
        // inclusive.
        if ((minutesFromMidnight <= nightEnd) || (minutesFromMidnight >= nightStart))
        {
            night = true;
        }
        
        return night;
    }
    
    /**
     * Gets the name of the provider.
     *
     * @return the provider name.
     */
    abstract public String getProviderName();
    
    /**
     * Update weather data.
     * 
     * This will retrieve all of the weather conditions and forecast for the location inside the weather data param.
     *
     * 0 - undefined. <br>
     * 1 - ok. <br>
     * 2 - weather connection error. <br>
     * 3 - weather data error. <br>
     * 4 - weather not found. <br>
     * 5 - weather extract error. <br>
     *
     * @param weatherData the weather data object that contains the current weather and forecast.
     *
     * @return the status code. errorMessages[status] gives a string representation of the status code. 
     */
    abstract public int updateWeather(WeatherData weatherData);
    
    /**
     * Gets the list of location based on the query or coordinates.
     *
     * @param query the location name/zip/country to search for.
     * @param latitude the latitude coordinates.
     * @param longitude the longitude coordinates.
     *
     * @return the list of locations matching the given query or coordinates.
     */
    abstract public LinkedHashMap searchLocations(String query, double latitude, double longitude);
}
