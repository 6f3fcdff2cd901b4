/*
 * Stand-in for the Yahoo weather servers, which no longer exist: weather.yahooapis.com
 * (forecastrss), query.yahooapis.com (YQL geo.placefinder) and where.yahooapis.com (geocode).
 * stubs/hosts points those names at 127.0.0.1, where this serves them on port 80 from the places
 * in stubs/places.txt. It answers only what the app's weather code reads. Test builds only.
 * Tests may have it fail the next requests with 503 or edit its forecast feed.
 */
package stubs.yahoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YahooStandIn {

    private static final Pattern TEXT = Pattern.compile("text=\"([^\"]*)\"");

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>();
    private int serverErrors;

    /** Changes each forecast feed before it is sent. */
    public volatile UnaryOperator<String> editForecast = UnaryOperator.identity();

    private YahooStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/places.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                places.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/forecastrss", exchange -> reply(exchange, editForecast.apply(forecast(query(exchange)))));
        server.createContext("/v1/public/yql", exchange -> reply(exchange, placefinder(query(exchange))));
        server.createContext("/geocode", exchange -> reply(exchange, geocode(query(exchange))));
    }

    /** Starts serving on 127.0.0.1:80. */
    public static YahooStandIn start() throws IOException {
        YahooStandIn standIn = new YahooStandIn();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers the next requests with 503 Service Unavailable. */
    public synchronized void failNext(int requests) {
        serverErrors = requests;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    private synchronized void reply(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(serverErrors-- > 0 ? 503 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String[] place(String woeid) {
        for (String[] place : places) {
            if (place[0].equals(woeid)) {
                return place;
            }
        }
        return null;
    }

    /** The place's weather as an RSS feed in the asked units; an unknown id has no weather elements. */
    private String forecast(Map<String, String> query) {
        String[] p = place(query.get("w"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>");
        if (p != null) {
            boolean f = "f".equals(query.get("u"));
            xml.append(String.format(Locale.ROOT, "<lastBuildDate>%s</lastBuildDate>"
                    + "<yweather:units temperature=\"%s\" distance=\"%s\" pressure=\"%s\" speed=\"%s\"/>"
                    + "<yweather:wind chill=\"%s\" speed=\"%s\"/>"
                    + "<yweather:atmosphere humidity=\"%s\" visibility=\"%s\" pressure=\"%s\"/>"
                    + "<yweather:astronomy sunrise=\"%s\" sunset=\"%s\"/>"
                    + "<item><yweather:condition text=\"%s\" code=\"%s\" temp=\"%s\"/>",
                    new SimpleDateFormat("EEE, dd MMM yyyy h:mm a z", Locale.US).format(new Date()),
                    f ? "F" : "C", f ? "mi" : "km", f ? "in" : "mb", f ? "mph" : "km/h",
                    temperature(p[12], f), distance(p[11], f), p[8], distance(p[10], f),
                    f ? String.format(Locale.ROOT, "%.2f", Float.parseFloat(p[9]) / 33.863888f) : p[9],
                    p[13], p[14], p[6], p[5], temperature(p[7], f)));
            for (String day : p[15].split(";")) {
                String[] d = day.split(",");
                xml.append(String.format("<yweather:forecast day=\"%s\" low=\"%s\" high=\"%s\" code=\"%s\" text=\"%s\"/>",
                        d[0], temperature(d[1], f), temperature(d[2], f), d[3], d[4]));
            }
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String temperature(String celsius, boolean fahrenheit) {
        float value = Float.parseFloat(celsius);
        return String.valueOf(Math.round(fahrenheit ? value * 9f / 5f + 32f : value));
    }

    private static String distance(String km, boolean miles) {
        float value = Float.parseFloat(km);
        return String.format(Locale.ROOT, "%.1f", miles ? value / 1.609344f : value);
    }

    private static String result(String[] p) {
        return String.format("<Result><line1>%s</line1><line2>%s</line2><line3>%s</line3><line4>%s</line4>"
                + "<woeid>%s</woeid></Result>", p[1], p[2], p[3], p[4], p[0]);
    }

    /** Result elements of the places whose address contains the text, ignoring case. */
    private String results(String text) {
        StringBuilder xml = new StringBuilder();
        for (String[] p : places) {
            String address = String.join(", ", Arrays.stream(p, 1, 5).filter(line -> !line.isEmpty()).toArray(String[]::new));
            if (address.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                xml.append(result(p));
            }
        }
        return xml.toString();
    }

    /** Result element of the place nearest to "latitude,longitude". */
    private String nearest(String text) {
        String[] point = text.split(",");
        String[] nearest = null;
        double least = Double.MAX_VALUE;
        for (String[] p : places) {
            String[] at = p[16].split(",");
            double distance = Math.hypot(Double.parseDouble(at[0]) - Double.parseDouble(point[0]),
                    Double.parseDouble(at[1]) - Double.parseDouble(point[1]));
            if (distance < least) {
                least = distance;
                nearest = p;
            }
        }
        return result(nearest);
    }

    private String placefinder(Map<String, String> query) {
        String q = query.getOrDefault("q", "");
        Matcher text = TEXT.matcher(q);
        String results = !text.find() ? "" : q.endsWith("gflags=\"R\"") ? nearest(text.group(1)) : results(text.group(1));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query>"
                + (results.isEmpty() ? "<results/>" : "<results>" + results + "</results>") + "</query>";
    }

    private String geocode(Map<String, String> query) {
        String results = results(query.getOrDefault("q", ""));
        int found = results.split("<Result>", -1).length - 1;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResultSet><Found>" + found + "</Found>" + results + "</ResultSet>";
    }
}
