/*
 * Looks up place ids for a free-text location and fetches current conditions for one place id over
 * HTTP, turning the XML reply into a display string, a condition text and a drawable id. getWoeid
 * is static and returns candidate ids with their addresses. A Weather built with one of those ids
 * then calls fetch, which runs getHttpXml and extractWeather and leaves its results in fields read
 * by the getters. The units string set in the constructor drives both converters, and the icon
 * table built from a string array resource drives the icon choice. Until a fetch succeeds, the
 * data and condition getters return null and getIcon returns 0.
 */
package com.galvenia.dockclock.core;

import android.content.Context;
import android.content.res.Resources;

import com.galvenia.dockclock.R;
import com.galvenia.weather.WeatherException;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches weather data from Yahoo!
 */
public class Weather
{

  private static final String TAG = "com.galvenia.dockclock";

  private static final String URL_TEMPLATE     =
      "http://weather.yahooapis.com/forecastrss?w=%s&u=c";
  private static final String URL_PLACEFINDER_TEMPLATE =
      "http://where.yahooapis.com/geocode?q=%s&appid=" + Weather.YAHOO_APP_ID;

  /**
   * fetch returns ERROR_OK, ERROR_HTTP or ERROR_EXTRACT.
   */
  public static final int ERROR_OK        = 0;
  public static final int ERROR_HTTP      = 1;
  public static final int ERROR_XMLDOC    = 2;
  public static final int ERROR_NOTFOUND  = 3;
  public static final int ERROR_EXTRACT   = 4;
  public static final int ERROR_UNDEFINED = -1;

  /**
   * Milliseconds: the connection must open within 3 s and each socket read must finish within 5 s,
   * as applied in getHttpXml.
   */
  private static final int TIMEOUT_CONNECTION = 3000;
  private static final int TIMEOUT_SOCKET = 5000;

  private final Context context;
  private final Resources resources;
  private final String location;
  private final String woeid;

  /**
   * The first character is the output temperature unit and the next three are the speed unit, as
   * read by the two converters; the constructor always overwrites this default.
   */
  private String units       = "Ckph";
  private String conditions;
  private String weatherData;
  private int icon           = 0;
  private int conditionCode;

  /**
   * Maps a condition code to the part after the bar of a weather_icon_map entry, either one
   * drawable suffix or a day,night pair.
   */
  private final HashMap<Integer, String> weatherIconMap = new HashMap<Integer, String>();

  public Weather(Context context, String location, String woeid, String units)
  {
    // Single letters are widened to the four-character form; any other value is stored as given.
    if (units.equals("C"))
      units = "Ckph";
    if (units.equals("F"))
      units = "Fmph";

    this.location = location;
    this.woeid = woeid;
    this.units = units;
    this.context = context;
    this.resources = context.getResources();

    // Each entry reads codes|icons, e.g. "1,2|x,y" puts both 1 and 2 to "x,y"; a code listed in
    // two entries keeps the later one.
    String[] stringArray = resources.getStringArray(R.array.weather_icon_map);
    for (String map : stringArray) {
      String[] appMap = map.split("\\|");
      String[] codeMap = appMap[0].split(",");
      for (String code : codeMap) {
        weatherIconMap.put(Integer.parseInt(code), appMap[1]);
      }
    }
  }

  static private final String YAHOO_APP_ID = "YOUR_YAHOO_APP_ID";

  public int fetch()
  {
    // The feed is asked for metric values, but extractWeather still reads the units the feed
    // reports and converts from those.
    String url = String.format(URL_TEMPLATE, URLEncoder.encode(woeid));
    Document doc;

    try {
      // Network, status and parse failures all arrive as WeatherException and map to ERROR_HTTP.
      doc = getHttpXml(url);
    } catch (WeatherException e) {
      return ERROR_HTTP;
    }

    return extractWeather(doc) ? ERROR_OK : ERROR_EXTRACT;
  }

  private boolean extractWeather(Document doc)
  {
    // Only the first element of each kind is used; if any of the four is absent, no field is
    // changed and fetch reports ERROR_EXTRACT.
    Element yweatherUnits =
        (Element) doc.getElementsByTagName("yweather:units").item(0);
    Element yweatherAtmosphere =
        (Element) doc.getElementsByTagName("yweather:atmosphere").item(0);
    Element yweatherWind =
        (Element) doc.getElementsByTagName("yweather:wind").item(0);
    Element yweatherCondition =
        (Element) doc.getElementsByTagName("yweather:condition").item(0);

    if ((yweatherUnits == null) || (yweatherAtmosphere == null)
        || (yweatherWind == null) || (yweatherCondition == null)) {
      return false;
    }

    String feedTempUnit = yweatherUnits.getAttribute("temperature");
    String feedSpeedUnit = yweatherUnits.getAttribute("speed");

    // Empty attributes count as 0, so a missing humidity or wind speed shows as 0 rather than
    // failing.
    double feedHumidity =
        yweatherAtmosphere.getAttribute("humidity").length() > 0
            ? Float.parseFloat(yweatherAtmosphere.getAttribute("humidity"))
            : 0;

    double feedWindSpeed =
        yweatherWind.getAttribute("speed").length() > 0
            ? Float.parseFloat(yweatherWind.getAttribute("speed")) : 0;

    conditions = yweatherCondition.getAttribute("text");
    // A missing code falls back to 3200, which then goes through the same icon-map lookup.
    conditionCode =
        yweatherCondition.getAttribute("code").length() > 0
            ? Integer.parseInt(yweatherCondition.getAttribute("code")) : 3200;

    double feedTemp =
        yweatherCondition.getAttribute("temp").length() > 0
            ? Float.parseFloat(yweatherCondition.getAttribute("temp")) : 0;

    String temperature = convertAndFormatTemperature(feedTemp, feedTempUnit);
    String windSpeed = convertAndFormatWindSpeed(feedWindSpeed, feedSpeedUnit);
    // With 20 C reported, output units Fmph, humidity 55 and 10 km/h wind, this gives "68°F, 55%,
    // 6 mph".
    weatherData =
        String.format("%s, %.0f%%, %s", temperature, feedHumidity, windSpeed);

    if (weatherIconMap.containsKey(conditionCode)) {
      // This local array shadows the Resources field, so the drawable lookup below must go through
      // this.resources.
      String[] resources = weatherIconMap.get(conditionCode).split(",");
      String resource;
      if (resources.length > 1) {
        // A day,night pair is chosen by the device clock via isNight; a single name is used at any
        // hour.
        if (!isNight()) {
          resource = resources[0]; // day
        } else {
          resource = resources[1]; // night
        }
      } else {
        resource = resources[0]; // any icon
      }
      // getIdentifier yields 0 when no drawable named weather_ plus the chosen name exists in this
      // package, which the next check catches.
      icon =
          this.resources.getIdentifier("weather_" + resource, "drawable",
              this.context.getPackageName());
    }
    // A zero id falls back to the weather_none drawable.
    if (icon == 0)
      icon = R.drawable.weather_none;

    return true;
  }

  private String convertAndFormatTemperature(double temperature,
      String inputUnit)
  {
    // Only C to F and F to C are converted; any other pair leaves the number unchanged and labels
    // it with the output letter. For example, 77 F shown as C gives 5/9 of 45, which is 25,
    // formatted "25°C".
    String outputUnit = units.substring(0, 1);

    if (inputUnit.equals("C") && outputUnit.equals("F")) {
      temperature = 9.0 / 5.0 * temperature + 32;
    } else if (inputUnit.equals("F") && outputUnit.equals("C")) {
      temperature = 5.0 / 9.0 * (temperature - 32);
    }

    return String.format("%.0f\u00B0%s", temperature, outputUnit);
  }

  private String convertAndFormatWindSpeed(double windSpeed, String inputUnit)
  {
    // The feed labels speed km/h or mph while the output label is kph or mph, so the first branch
    // matches km/h against mph. For example, 5 mph shown as kph gives 8.05, formatted "8 kph".
    String outputUnit = units.substring(1, 4);

    if (inputUnit.equals("km/h") && outputUnit.equals("mph")) {
      windSpeed *= 0.6213711900810628; // 1km == .62 mile
    } else if (inputUnit.equals("mph") && outputUnit.equals("kph")) {
      windSpeed *= 1.6093440055847168;
    }

    return String.format("%.0f %s", windSpeed, outputUnit);
  }

  private static String getElementChildString(Element e, String name)
  {
    // Returns the text of the first descendant with that tag, or null when the tag is absent, has
    // no child node or its text is empty.
    String value = null;

    NodeList list = e.getElementsByTagName(name);
    if (list.getLength() > 0) {
      Node node = list.item(0).getFirstChild();
      if (node != null) {
        value = node.getNodeValue();
        if (value.length() == 0) {
          value = null;
        }
      }
    }

    return value;
  }

  private static int getElementChildInteger(Element e, String name)
  {
    // Returns 0 when the tag or its text is absent, which getWoeid treats as no match.
    int value = 0;

    NodeList list = e.getElementsByTagName(name);
    if (list.getLength() > 0) {
      Node node = list.item(0).getFirstChild();
      if (node != null) {
        String s = node.getNodeValue();
        if (s != null) {
          value = Integer.parseInt(s);
        }
      }
    }

    return value;
  }

  /**
   * Returns null when the reply has no ResultSet or Found is 0, and an empty map when the request
   * or parse fails; otherwise the map holds ids and addresses in reply order.
   */
  public static LinkedHashMap<String, String> getWoeid(String location)
  {
    LinkedHashMap<String, String> loc = new LinkedHashMap<String, String>();

    String url = String.format(URL_PLACEFINDER_TEMPLATE, URLEncoder.encode(location));

    try {
      Document doc = getHttpXml(url);

      NodeList list = doc.getElementsByTagName("ResultSet");
      if ((list == null) || (list.getLength() < 1)) {
        return null;
      }

      Element e = (Element) list.item(0);
      int found = getElementChildInteger(e, "Found");
      if (found == 0) {
        return null;
      }

      // Results without a woeid are skipped; a repeated woeid keeps its first position but takes
      // the later address.
      list = e.getElementsByTagName("Result");

      for (int i = 0; i < list.getLength(); i++) {
        e = (Element) list.item(i);
        String woeid = getElementChildString(e, "woeid");

        String address = "";
        // The present lines among line1 to line4 are joined with commas, e.g. only line2 "A" and
        // line3 "B" give "A, B".
        for (int j = 1; j <= 4; j++) {
          String line = getElementChildString(e, "line" + j);
          if (line != null) {
            if (address.length() > 0) {
              address += ", ";
            }
            address += line;
          }
        }
        if (woeid != null) {
          loc.put(woeid, address);
        }
      }
    } catch (WeatherException e) {
      // a failed lookup yields an empty result
    }

    return loc;
  }

  public String getLocation()
  {
    return location;
  }

  public String getUnits()
  {
    return units;
  }

  public String getWeatherData()
  {
    return weatherData;
  }

  public String getConditions() {
    return conditions;
  }

  public int getIcon()
  {
    return icon;
  }

  private boolean isNight()
  {
    // Hours 0–5 and 19–23 count as night, so 18:59 is still day.
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    return hour < 6 || hour > 18;
  }

  /**
   * Performs a GET and parses the body as XML; any status other than 200 throws before parsing
   * starts.
   */
  private static Document getHttpXml(String url) throws WeatherException
  {
    HttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

    // A new client is made per call; its connection manager is shut down on both paths that get a
    // response, the non-200 branch and the finally after parsing.
    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
    HttpGet request = new HttpGet(url);

    HttpResponse resp;
    try {
      resp = client.execute(request);
    } catch (Exception e) {
      throw new WeatherException("Weather client.execute error ", e);
    }

    StatusLine status = resp.getStatusLine();
    if (status.getStatusCode() != HttpStatus.SC_OK) {
      client.getConnectionManager().shutdown();
      throw new WeatherException("Weather.getHttpXml HTTP error " + resp.getStatusLine());
    }

    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Entity references stay as nodes in the tree instead of being replaced by their text.
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.parse(resp.getEntity().getContent());
    } catch (Exception e) {
      throw new WeatherException("Weather.getHttpXml XML error ", e);
    } finally {
      client.getConnectionManager().shutdown();
    }

    return doc;
  }
}
