// Stand-in for the radio API server, which can't be had here. On 127.0.0.1 it answers the app's
// endpoints (stations, continents, apps, appDetails, version) from each request and the data in
// stubs/radio-api/radio-api.json, and serves the placeholder images that its replies link to.
package radioapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class RadioApiServer {

    private static final String[] DETAIL_FIELDS = {"name", "deep_link", "icon", "screen_shot_1", "screen_shot_2", "screen_shot_3"};

    private final JSONObject data;
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1, answering from dataJson (radio-api.json's form). */
    public RadioApiServer(String dataJson) throws IOException, JSONException {
        data = new JSONObject(dataJson);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/radio-api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath().substring("/radio-api/".length()),
                            new JSONObject(body), exchange.getRequestHeaders().getFirst("Host")).toString();
                } catch (JSONException e) {
                    reply = error(e.getMessage()).toString();
                }
                send(exchange, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "image/png", placeholder(exchange.getRequestURI().getPath()));
            }
        });
        server.start();
    }

    public static String readData() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/radio-api/radio-api.json")), StandardCharsets.UTF_8);
    }

    /** The value for the app's "apiBaseUrl" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/radio-api";
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String endpoint, JSONObject request, String host) throws JSONException {
        if (endpoint.equals("version")) {
            return new JSONObject().put("status", 1).put("version", data.getString("version"));
        }
        if (request.optString("key").isEmpty()) {
            return error("missing key");
        }
        switch (endpoint) {
            case "stations":
                JSONArray cities = data.getJSONObject("stations").optJSONArray(request.optString("appId"));
                return cities == null ? error("unknown app") : new JSONObject().put("stations", cities);
            case "continents":
                return new JSONObject().put("status", 1).put("continents", data.getJSONArray("continents"));
            case "apps":
                int continentId = request.optInt("continentId", -1);
                if (find(data.getJSONArray("continents"), continentId) == null) {
                    return error("unknown continent");
                }
                JSONArray apps = new JSONArray();
                JSONArray allApps = data.getJSONArray("apps");
                for (int i = 0; i < allApps.length(); i++) {
                    JSONObject app = allApps.getJSONObject(i);
                    if (app.getInt("continentId") == continentId) {
                        apps.put(new JSONObject().put("id", app.getInt("id")).put("name", app.getString("name"))
                                .put("flag", "http://" + host + app.getString("flag")));
                    }
                }
                return new JSONObject().put("status", 1).put("apps", apps);
            case "appDetails":
                JSONObject app = find(data.getJSONArray("apps"), request.optInt("appId", -1));
                if (app == null) {
                    return error("unknown app");
                }
                JSONObject details = new JSONObject();
                for (String field : DETAIL_FIELDS) {
                    if (app.has(field)) {
                        String value = app.getString(field);
                        details.put(field, value.startsWith("/") ? "http://" + host + value : value);
                    }
                }
                return new JSONObject().put("status", 1).put("app", new JSONArray().put(details));
            default:
                return error("unknown endpoint " + endpoint);
        }
    }

    private static JSONObject find(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", 0).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid square PNG whose colour follows from the image's path. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xFFFFFF).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
