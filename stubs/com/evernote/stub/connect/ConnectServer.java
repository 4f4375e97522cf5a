// Stands in for the phone-to-phone connect server (the DiscoverEncountersServlet that
// EncounterService.discoverPeople posts to). It serves on a loopback port, keeps each caller's
// last request (PIN, location and the contact JSON of HelloConnectJson) and answers with the
// callers that sent the same PIN from within 500 metres in the last 20 seconds. Point the app at
// it with the system property hello.connect.url set to the url that start returns.
package com.evernote.stub.connect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ConnectServer {
    static final long FRESH_MILLIS = 20000;
    static final double RANGE_METRES = 500;

    /** The last request of each caller, by auth token. */
    private final Map<String, Participant> participants = new HashMap<String, Participant>();
    private final String base;

    private static final class Participant {
        String pin;
        double latitude;
        double longitude;
        long seen;
        JSONObject contact;
    }

    private ConnectServer(HttpServer server) {
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/DiscoverEncountersServlet", this::handle);
    }

    /** Starts the stand-in (port 0 picks a free one) and returns its base url. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ConnectServer standIn = new ConnectServer(server);
        server.start();
        return standIn.base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            answer = discover(body);
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Body: auth=..&code=..&longitude=..&latitude=..&message=JSON (the JSON is not form-encoded). */
    private synchronized String discover(String body) throws Exception {
        int split = body.indexOf("&message=");
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.substring(0, split).split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Participant me = new Participant();
        me.pin = form.get("code");
        me.latitude = Double.parseDouble(form.get("latitude"));
        me.longitude = Double.parseDouble(form.get("longitude"));
        me.seen = System.currentTimeMillis();
        me.contact = decode(new JSONObject(body.substring(split + 9)));
        participants.put(form.get("auth"), me);

        JSONArray near = new JSONArray();
        for (Participant other : participants.values()) {
            if (other != me && other.pin.equals(me.pin) && me.seen - other.seen < FRESH_MILLIS
                    && distance(me, other) <= RANGE_METRES) {
                near.put(other.contact);
            }
        }
        return new JSONObject().put("uri", base).put("near", near).toString();
    }

    /** The app URL-encodes the text values (all but lpu and fpu); the answer carries them plain. */
    private static JSONObject decode(JSONObject contact) throws Exception {
        for (Iterator<String> keys = contact.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = contact.get(key);
            if (value instanceof JSONArray) {
                JSONArray list = (JSONArray) value;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    entry.put("v", URLDecoder.decode(entry.getString("v"), "UTF-8"));
                }
            } else if (value instanceof String && !key.equals("lpu") && !key.equals("fpu")) {
                contact.put(key, URLDecoder.decode((String) value, "UTF-8"));
            }
        }
        return contact;
    }

    private static double distance(Participant a, Participant b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
