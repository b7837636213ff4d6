/*
 * Stand-in for the glucose meter's cloud, not the real service: a small JDK HTTP server on
 * 127.0.0.1 that answers the form posts the visible meter SDK code makes (init check, sensor
 * QR-code check, transmitter BLE-id check, end and continue of a monitoring period) in the
 * one-line {code, message, result} form the SDK parses, working on the sensors, transmitters and
 * periods of stubs/data/metercloud.json. Its address comes from the setting jalrevo.host, the one
 * com.jalrevo.app.mqlibrary.Url reads. The init check is a licence check and always refuses.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Working replacement of the meter cloud: sensors and transmitters are checked against the data
 * file, and ending or continuing a monitoring period changes the period, its sensor and its
 * transmitter in memory for the server's lifetime.
 */
public class MeterCloudServer {

    private static final String DATA_FILE = "stubs/data/metercloud.json";

    private static JsonObject data;

    /**
     * Starts the server on the port of jalrevo.host. When the port is already taken (a copy of this
     * class in another class loader runs it), the running server is kept.
     */
    public static synchronized void start() {
        String host = System.getProperty("jalrevo.host", "http://127.0.0.1:18081/");
        if (!LocalServer.listen(host, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        })) {
            return;
        }
        data = LocalServer.load(DATA_FILE, host);
        System.out.println("[metercloud] listening on " + host);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int status = 200;
        JsonObject reply;
        try {
            reply = "POST".equals(exchange.getRequestMethod()) ? answer(path, form(body)) : null;
            if (reply == null) {
                status = 404;
                reply = reply(404, "no such form post: " + exchange.getRequestMethod() + " " + path, null);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = reply(500, String.valueOf(e), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("[metercloud] " + exchange.getRequestMethod() + " " + path + " " + body + " -> " + status + " " + reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The reply to one form post, or null for a path the meter cloud does not have. */
    private static synchronized JsonObject answer(String path, Map<String, String> in) {
        switch (path) {
            case "/agentSDK/check":
                // Licence check of sdkId and sdkKey: no key is accepted here.
                return reply(401, "SDK licence refused", null);
            case "/agentSDK/checkQrCode":
                return checkQrCode(in.get("qrCode"));
            case "/agentSDK/checkPhoneAndBleId":
                return checkBleId(in.get("bleId"));
            case "/agentSDK/continueMonitoring":
                return continuePeriod(in.get("snapshotId"));
            case "/agentSDK/endMonitoring":
                return endPeriod(in.get("qrCode"), in.get("bleId"));
            default:
                return null;
        }
    }

    /** Whether the sensor may start or go on with a period ("use") and its days of use. */
    private static JsonObject checkQrCode(String qrCode) {
        JsonObject sensor = find("sensors", "qrCode", qrCode);
        if (sensor == null) {
            return reply(404, "no such sensor", null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("use", String.valueOf(!"ended".equals(text(sensor, "state"))));
        result.add("day", sensor.get("day"));
        return reply(200, "success", result);
    }

    /** Looks the transmitter up by its BLE id or its MAC (the SDK sends either). */
    private static JsonObject checkBleId(String bleId) {
        JsonObject transmitter = find("transmitters", "bleId", bleId);
        if (transmitter == null) {
            transmitter = find("transmitters", "mac", bleId);
        }
        if (transmitter == null) {
            return reply(404, "no such transmitter", null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", text(transmitter, "type"));
        result.addProperty("use", String.valueOf(!"disabled".equals(text(transmitter, "state"))));
        return reply(200, "success", result);
    }

    /** Resumes a period that is not ended: 300 when there is no such period, 301 when it ended. */
    private static JsonObject continuePeriod(String snapshotId) {
        JsonObject period = find("periods", "id", snapshotId);
        if (period == null) {
            return reply(300, "no such monitoring period", null);
        }
        if ("ended".equals(text(period, "state"))) {
            return reply(301, "monitoring period has ended", null);
        }
        period.addProperty("state", "running");
        return reply(200, "success", record(period));
    }

    /**
     * Ends the running period of the sensor whose transmitter has this BLE id or MAC: the sensor
     * is used up and the transmitter free again. 320 when no such period runs.
     */
    private static JsonObject endPeriod(String qrCode, String bleId) {
        if (qrCode == null || bleId == null) {
            return reply(400, "qrCode and bleId are required", null);
        }
        for (JsonElement e : data.getAsJsonArray("periods")) {
            JsonObject period = e.getAsJsonObject();
            if ("running".equals(text(period, "state")) && qrCode.equalsIgnoreCase(text(period, "qrCode"))
                    && (bleId.equalsIgnoreCase(text(period, "bleId")) || bleId.equalsIgnoreCase(text(period, "mac")))) {
                period.addProperty("state", "ended");
                JsonObject sensor = find("sensors", "qrCode", qrCode);
                if (sensor != null) {
                    sensor.addProperty("state", "ended");
                }
                JsonObject transmitter = find("transmitters", "bleId", text(period, "bleId"));
                if (transmitter != null) {
                    transmitter.addProperty("state", "free");
                }
                return reply(200, "success", record(period));
            }
        }
        return reply(320, "no running monitoring period for this sensor and transmitter", null);
    }

    /** The period as the SDK reads it: id, bleId, mac and qrCode. */
    private static JsonObject record(JsonObject period) {
        JsonObject r = new JsonObject();
        for (String key : new String[]{"id", "bleId", "mac", "qrCode"}) {
            r.add(key, period.get(key));
        }
        return r;
    }

    /** The entry of the named list whose field equals value, ignoring case, or null. */
    private static JsonObject find(String list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (value.equalsIgnoreCase(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static JsonObject reply(int code, String message, JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("result", result == null ? JsonNull.INSTANCE : result);
        return r;
    }
}
