/*
 * Stand-in for the app's backend, not the real service: a small JDK HTTP server on 127.0.0.1 that
 * answers every path of network/Request.java and Post.POST_URL in the BaseBean form {code, msg, obj}
 * (code 0 is success), working on the users, devices and pages of stubs/data/backend.json. Its
 * address comes from the setting bighealth.host, the one Const.HOST reads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Working replacement of the app backend: SMS codes issued and checked, tokens handed out by login,
 * and each user's detail, devices, file, reports, questionnaires and pop-ups read and written in
 * memory for the server's lifetime.
 */
public class BackendServer {

    private static final String DATA_FILE = "stubs/data/backend.json";
    /** Issued codes are also published as system properties, which every class loader sees. */
    private static final String CODE_PROPERTY = "standin.backend.code.";

    private static final Random RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static JsonObject data;

    /**
     * Starts the server on the port of bighealth.host. When the port is already taken (a copy of
     * this class in another class loader runs it), the running server is kept.
     */
    public static synchronized void start() {
        String host = System.getProperty("bighealth.host", "http://127.0.0.1:18080/");
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        if (!LocalServer.listen(host, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        })) {
            return;
        }
        data = load(host);
        System.out.println("[backend] listening on " + host);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The SMS code last issued for the phone and not yet used, or null. */
    public static String lastCode(String phone) {
        return System.getProperty(CODE_PROPERTY + phone);
    }

    private static JsonObject load(String host) {
        JsonObject root = LocalServer.load(DATA_FILE, host);
        JsonObject policy = root.getAsJsonObject("policy");
        for (String map : policy.keySet()) {
            if (policy.get(map).isJsonObject()) {
                markClickPoints(policy.getAsJsonObject(map));
            }
        }
        return root;
    }

    /** Gives each click point the start and end of its text inside the dialog's content. */
    private static void markClickPoints(JsonObject popup) {
        String content = popup.get("content").getAsString();
        for (JsonElement e : popup.getAsJsonArray("clickpoint")) {
            JsonObject point = e.getAsJsonObject();
            int start = content.indexOf(point.get("text").getAsString());
            point.addProperty("start", start);
            point.addProperty("end", start + point.get("text").getAsString().length());
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            JsonObject file = data.getAsJsonObject("files").getAsJsonObject(path);
            if (file != null) {
                type = file.get("type").getAsString();
                out = file.has("base64") ? Base64.getDecoder().decode(file.get("base64").getAsString())
                        : file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonObject in = body.startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
                JsonObject reply = answer(path, exchange.getRequestHeaders().getFirst("Authorization"), in);
                if (reply == null) {
                    status = 404;
                    reply = reply(404, "no such path: " + path, null);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = reply(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " /" + path + " -> " + status + " "
                + (type.startsWith("application/json") ? new String(out, StandardCharsets.UTF_8) : out.length + " bytes"));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The reply to one API call, or null for a path the backend does not have. */
    private static synchronized JsonObject answer(String path, String token, JsonObject in) {
        switch (path) {
            case "auth/nt/sendCode":
                return sendCode(text(in, "phone"));
            case "auth/nt/login":
                return login(text(in, "phone"), text(in, "code"));
            case "cgm/appConfig/cgmPolicy":
                return ok(data.get("policy"));
            default:
                break;
        }
        JsonObject user = token == null ? null : userByPhone(tokens.get(token));
        if (user == null) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "cgm/cgmUser/detail":
                return ok(user.get("detail"));
            case "cgm/deviceUser/list":
                return ok(list(user, "devices"));
            case "cgm/deviceUser/bind":
                return bind(user, text(in, "deviceType"));
            case "cgm/deviceUser/cancelAuthorization":
                return cancelBand(user);
            case "cgm/infoUser/detail":
                return ok(user.get("file"));
            case "cgm/user/cancelAccount":
                return writeOff(user);
            case "cgm/deviceUser/cgm":
                if (in.has("cgmDataList")) {
                    list(user, "cgmData").addAll(in.getAsJsonArray("cgmDataList"));
                }
                return ok(null);
            case "cgm/appConfig/cgmConfig":
                return ok(data.get("config"));
            case "cgm/app/tlcUpgrade":
                JsonElement update = data.getAsJsonObject("update").get(text(in, "clientId"));
                return update == null ? reply(1, "未知的客户端", null) : ok(update);
            case "cgm/reportUser/list":
                return ok(list(user, "reports"));
            case "cgm/questionnaire/list":
                return questionnaires(list(user, "questionnaires"), in);
            case "cgm/pop/commonPop":
                JsonObject pops = user.has("pops") ? user.getAsJsonObject("pops") : new JsonObject();
                JsonElement page = pops.get(text(in, "pageCode"));
                return ok(page == null ? new JsonArray() : page);
            default:
                return null;
        }
    }

    /** Issues a 4-digit code for the phone; a phone not known yet gets a new account without detail. */
    private static JsonObject sendCode(String phone) {
        if (phone == null || phone.isEmpty()) {
            return reply(1, "请输入手机号", null);
        }
        if (userByPhone(phone) == null) {
            JsonObject user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("kind", "registered by sendCode");
            data.getAsJsonArray("users").add(user);
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(phone, code);
        System.setProperty(CODE_PROPERTY + phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private static JsonObject login(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return reply(1, "验证码错误", null);
        }
        codes.remove(phone);
        System.clearProperty(CODE_PROPERTY + phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JsonObject obj = new JsonObject();
        obj.addProperty("accessToken", token);
        return ok(obj);
    }

    /** Marks the user's device of that type bound, adding it to the list when it is not there. */
    private static JsonObject bind(JsonObject user, String deviceType) {
        JsonElement code = deviceType == null ? null : data.getAsJsonObject("deviceTypes").get(deviceType);
        if (code == null) {
            return reply(1, "未知的设备类型", null);
        }
        JsonObject device = device(user, code.getAsString());
        if (device == null) {
            JsonObject detail = new JsonObject();
            detail.add("deviceCode", code);
            JsonObject other = new JsonObject();
            other.add("deviceDetail", detail);
            device = new JsonObject();
            device.add("otherInformation", other);
            list(user, "devices").add(device);
        }
        device.addProperty("bindStatus", 1);
        return ok(null);
    }

    private static JsonObject cancelBand(JsonObject user) {
        JsonObject band = device(user, data.getAsJsonObject("deviceTypes").get("wristband").getAsString());
        if (band == null || band.get("bindStatus").getAsInt() != 1) {
            return reply(1, "未绑定手环", null);
        }
        band.addProperty("bindStatus", 0);
        return ok(null);
    }

    /** Removes the account and ends all of its tokens; the phone may register again later. */
    private static JsonObject writeOff(JsonObject user) {
        String phone = user.get("phone").getAsString();
        data.getAsJsonArray("users").remove(user);
        Iterator<String> it = tokens.values().iterator();
        while (it.hasNext()) {
            if (it.next().equals(phone)) {
                it.remove();
            }
        }
        return ok(null);
    }

    /** One page of the list; pageNum counts from 1 and may come as text or number. */
    private static JsonObject questionnaires(JsonArray all, JsonObject in) {
        int num = in.has("pageNum") ? in.get("pageNum").getAsInt() : 1;
        int size = in.has("pageSize") ? in.get("pageSize").getAsInt() : 10;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (num - 1) * size); i < Math.min(all.size(), num * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("total", all.size());
        obj.add("rows", rows);
        return ok(obj);
    }

    private static JsonObject userByPhone(String phone) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject device(JsonObject user, String deviceCode) {
        for (JsonElement e : list(user, "devices")) {
            JsonObject d = e.getAsJsonObject();
            String code = d.getAsJsonObject("otherInformation").getAsJsonObject("deviceDetail").get("deviceCode").getAsString();
            if (code.equals(deviceCode)) {
                return d;
            }
        }
        return null;
    }

    /** The user's array under that name, created empty when absent. */
    private static JsonArray list(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    private static String text(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok(JsonElement obj) {
        return reply(0, "操作成功", obj);
    }

    private static JsonObject reply(int code, String msg, JsonElement obj) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("obj", obj == null ? JsonNull.INSTANCE : obj);
        return r;
    }
}
