// Stands in for the web place search, address autocomplete, place details and reverse geocode
// services (the JSON services under /maps/api/place/search/json, /maps/api/place/autocomplete/json,
// /maps/api/place/details/json and /maps/api/geocode/json), and for the street view and static map
// pictures (/maps/api/streetview, /maps/api/staticmap: a plain picture of the size asked, the place's
// marker on one solid ground). It answers on a loopback port from the places listed in places.txt
// beside this file, and points the app's settings hello.places.host and hello.maps.host at itself.
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceService {
    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    public PlaceService(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                places.add(line.split("\\|"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/place/search/json", ex -> answer(ex, search(query(ex))));
        server.createContext("/maps/api/geocode/json", ex -> answer(ex, geocode(query(ex))));
        server.createContext("/maps/api/place/autocomplete/json", ex -> answer(ex, autocomplete(query(ex))));
        server.createContext("/maps/api/place/details/json", ex -> answer(ex, details(query(ex))));
        server.createContext("/maps/api/streetview", PlaceService::picture);
        server.createContext("/maps/api/staticmap", PlaceService::picture);
        server.start();
        System.setProperty("hello.places.host", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("hello.maps.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        System.clearProperty("hello.places.host");
        System.clearProperty("hello.maps.host");
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Places with every word of name (when given) within the radius (metres) of location=lat,lng (when given). */
    private JSONObject search(Map<String, String> q) throws IOException {
        try {
        double radius = Double.parseDouble(q.getOrDefault("radius", "500"));
        JSONArray results = new JSONArray();
        for (String[] p : places) {
            if (hasWords(p, q.get("name")) && (!q.containsKey("location") || distance(q.get("location").split(","), p) <= radius)) {
                results.put(place(p));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Places with every word of input, each as "name, vicinity" and its line number as the reference. */
    private JSONObject autocomplete(Map<String, String> q) throws IOException {
        try {
        JSONArray predictions = new JSONArray();
        for (int i = 0; i < places.size(); i++) {
            if (hasWords(places.get(i), q.get("input"))) {
                predictions.put(new JSONObject().put("description", places.get(i)[0] + ", " + places.get(i)[1])
                        .put("reference", String.valueOf(i)));
            }
        }
        return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The place that reference names, with its street (the vicinity before its first comma), city, state and country. */
    private JSONObject details(Map<String, String> q) throws IOException {
        try {
        int i = q.getOrDefault("reference", "").matches("\\d{1,9}") ? Integer.parseInt(q.get("reference")) : -1;
        if (i < 0 || i >= places.size()) {
            return new JSONObject().put("status", "NOT_FOUND");
        }
        String[] p = places.get(i);
        JSONArray parts = components(p).put(component(p[1].split(",")[0], p[1].split(",")[0], "route"));
        return new JSONObject().put("status", "OK").put("result", place(p).put("reference", String.valueOf(i))
                .put("address_components", parts));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject place(String[] p) throws JSONException {
        return new JSONObject().put("name", p[0]).put("vicinity", p[1]).put("geometry",
                new JSONObject().put("location", new JSONObject().put("lat", Double.parseDouble(p[2]))
                        .put("lng", Double.parseDouble(p[3]))));
    }

    /** Whether the place's name or vicinity holds every word of text (any place when text has none). */
    private static boolean hasWords(String[] p, String text) {
        String all = (p[0] + " " + p[1]).toLowerCase(Locale.ROOT);
        for (String word : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The address of the nearest listed place to latlng=lat,lng. */
    private JSONObject geocode(Map<String, String> q) throws IOException {
        try {
        String[] ll = q.getOrDefault("latlng", "0,0").split(",");
        String[] best = null;
        for (String[] p : places) {
            if (best == null || distance(ll, p) < distance(ll, best)) {
                best = p;
            }
        }
        JSONArray results = new JSONArray();
        if (best != null) {
            results.put(new JSONObject().put("formatted_address", best[1]).put("address_components", components(best))
                    .put("types", new JSONArray().put("street_address")));
        }
        return new JSONObject().put("status", best != null ? "OK" : "ZERO_RESULTS").put("results", results);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONArray components(String[] p) throws JSONException {
        return new JSONArray().put(component(p[4], p[4], "locality"))
                .put(component(p[5], p[5], "administrative_area_level_1"))
                .put(component(p[6], p[6], "country"));
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray().put(type));
    }

    /** Metres between lat,lng and a listed place, on a sphere. */
    private static double distance(String[] ll, String[] p) {
        double la1 = Math.toRadians(Double.parseDouble(ll[0])), la2 = Math.toRadians(Double.parseDouble(p[2]));
        double dLat = la2 - la1, dLng = Math.toRadians(Double.parseDouble(p[3]) - Double.parseDouble(ll[1]));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A PNG of the size asked (size=WxH): a light ground with the place's marker, a red dot, in its middle. */
    private static void picture(HttpExchange ex) throws IOException {
        String[] size = query(ex).getOrDefault("size", "").split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE5E3DF));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.RED);
        g.fillOval(width / 2 - 8, height / 2 - 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private static void answer(HttpExchange ex, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

}
