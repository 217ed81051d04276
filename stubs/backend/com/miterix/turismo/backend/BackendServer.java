/*
 * Stand-in for the app's backend, which cannot be reached here: a small HTTP server on 127.0.0.1
 * that answers the app's requests (utils/Constants' paths under /MT/services) from a data file,
 * stubs/backend/data.json unless another is given. Replies are a JSON object with one key whose
 * value is the payload, as services/Service reads them; catalog pictures are PNGs of one colour
 * at the size asked. The token in the query is taken as it comes.
 */
package com.miterix.turismo.backend;

import com.sun.net.httpserver.HttpExchange;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String DATA = "stubs/backend/data.json";

    private final JSONObject data;
    private final HttpServer server;

    private BackendServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/MT/services/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port, reading the given data file. */
    public static BackendServer start(String dataFile) throws IOException, JSONException {
        return new BackendServer(dataFile);
    }

    /** The base address that Constants.HOST takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MT";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/MT/services/".length()).split("/");
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String method = exchange.getRequestMethod();
            if (path[0].equals("Business") && path.length == 2 && method.equals("GET")) {
                JSONObject business = find(data.getJSONArray("Business"), "Id", Integer.parseInt(path[1]));
                if (business == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    reply(exchange, "Business", business);
                }
            } else if (!method.equals("POST")) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path[0].equals("Categories") && path.length == 1) {
                List<JSONObject> categories = new ArrayList<>();
                for (JSONObject category : list(data.getJSONArray("Categories"))) {
                    if (!form.containsKey("parentId") || category.getInt("ParentId") == Integer.parseInt(form.get("parentId"))) {
                        categories.add(category);
                    }
                }
                reply(exchange, "Categories", page(categories, form));
            } else if (path[0].equals("Branches") && path.length == 1) {
                List<JSONObject> branches = new ArrayList<>();
                for (JSONObject branch : list(data.getJSONArray("Branches"))) {
                    if (branch.getInt("CategoryId") == Integer.parseInt(form.get("categoryId"))) {
                        branches.add(branch);
                    }
                }
                if (form.containsKey("lat") && form.containsKey("lng")) {
                    double lat = Double.parseDouble(form.get("lat"));
                    double lng = Double.parseDouble(form.get("lng"));
                    branches.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
                }
                reply(exchange, "Branches", page(branches, form));
            } else if (path[0].equals("Branches") && path.length == 3 && path[2].equals("Phones")) {
                JSONArray phones = data.getJSONObject("Phones").optJSONArray(path[1]);
                reply(exchange, "Phones", phones == null ? new JSONArray() : phones);
            } else if (path[0].equals("Business") && path.length >= 3 && path[2].equals("Catalog")) {
                JSONArray catalog = data.getJSONObject("Catalog").optJSONArray(path[1]);
                if (catalog == null) {
                    catalog = new JSONArray();
                }
                if (path.length == 3) {
                    reply(exchange, "Catalog", catalog);
                } else {
                    JSONObject image = find(catalog, "Id", Integer.parseInt(path[3]));
                    if (image == null || !form.containsKey("width") || !form.containsKey("height")) {
                        send(exchange, image == null ? 404 : 400, "text/plain", new byte[0]);
                    } else {
                        send(exchange, 200, "image/png", picture(Color.decode(image.getString("Color")),
                                Integer.parseInt(form.get("width")), Integer.parseInt(form.get("height"))));
                    }
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONArray array, String key, int value) throws JSONException {
        for (JSONObject object : list(array)) {
            if (object.getInt(key) == value) {
                return object;
            }
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> form) throws JSONException {
        int size = Integer.parseInt(form.get("pageSize"));
        int from = Integer.parseInt(form.get("pageNumber")) * size;
        return new JSONArray(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
    }

    /** Great-circle distance in metres from a branch's location to the given point. */
    private static double distance(JSONObject branch, double lat, double lng) {
        JSONObject location = branch.optJSONObject("Location");
        double dLat = Math.toRadians(location.optDouble("Lat") - lat);
        double dLng = Math.toRadians(location.optDouble("Lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(location.optDouble("Lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static byte[] picture(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, String key, Object payload) throws IOException, JSONException {
        send(exchange, 200, "application/json", new JSONObject().put(key, payload).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
