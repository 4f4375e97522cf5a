// Stands in for the web place search and reverse geocode services (the JSON services under
// /maps/api/place/search/json and /maps/api/geocode/json). It answers on a loopback port from the
// places listed in places.txt beside this file, and points the app's setting hello.places.host at
// itself.
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Map;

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
        server.start();
        System.setProperty("hello.places.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        System.clearProperty("hello.places.host");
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

    /** Places within the radius (metres) of location=lat,lng. */
    private JSONObject search(Map<String, String> q) throws IOException {
        try {
        String[] ll = q.getOrDefault("location", "0,0").split(",");
        double radius = Double.parseDouble(q.getOrDefault("radius", "500"));
        JSONArray results = new JSONArray();
        for (String[] p : places) {
            if (distance(ll, p) <= radius) {
                results.put(new JSONObject().put("name", p[0]).put("vicinity", p[1]).put("geometry",
                        new JSONObject().put("location", new JSONObject().put("lat", Double.parseDouble(p[2]))
                                .put("lng", Double.parseDouble(p[3])))));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
        } catch (JSONException e) {
            throw new IOException(e);
        }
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
            JSONArray parts = new JSONArray()
                    .put(component(best[4], best[4], "locality"))
                    .put(component(best[5], best[5], "administrative_area_level_1"))
                    .put(component(best[6], best[6], "country"));
            results.put(new JSONObject().put("formatted_address", best[1]).put("address_components", parts)
                    .put("types", new JSONArray().put("street_address")));
        }
        return new JSONObject().put("status", best != null ? "OK" : "ZERO_RESULTS").put("results", results);
        } catch (JSONException e) {
            throw new IOException(e);
        }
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

    private static void answer(HttpExchange ex, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

}
