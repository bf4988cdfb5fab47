// Replacement for the app's API server, which can't be had here: the twelve calls of ApiInterface
// on 127.0.0.1, written from the app's callers, over its own data file api-data.json. It is a
// billing stand-in too: no member has a paid ticket until a test's own call gives one.
package com.fentetec.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every handler runs under the server's own lock, and test-facing calls such as giveTicket, logs
 * and resetCode take that same lock, so a test can read or change state while the app's requests
 * are in flight.
 */
public class ApiServer {
    /** The system properties that ApiClient and the picture loaders read their hosts from. */
    public static final String API_URL = "api.base.url";
    public static final String MEDIA_URL = "media.base.url";
    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final String DATA = "stubs/server/api-data.json";

    private static ApiServer instance;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private JsonObject data;
    /** bearer token -> member email */
    private final Map<String, String> tokens = new HashMap<>();
    /** email -> reset code */
    private final Map<String, String> resetCodes = new HashMap<>();
    /**
     * Synchronized on its own because handle records each path before it takes the server lock.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final JsonArray logs = new JsonArray();

    /**
     * Starts the server once in this class loader, points the app's hosts at it and (re)loads the
     * data file, so every caller starts from the same data.
     */
    public static synchronized ApiServer start() throws IOException {
        if (instance == null) {
            instance = new ApiServer();
        }
        // Reloading on every start resets passwords, tickets and devices and clears tokens, so a
        // token from before a restart is answered with 401; the port and URL properties stay the
        // same.
        instance.load();
        return instance;
    }

    private ApiServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address; the actual port is read
        // back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            // Daemon threads, so the running server does not keep the test JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(API_URL, root);
        System.setProperty(MEDIA_URL, root + "media/");
    }

    private synchronized void load() throws IOException {
        // Later requests and giveTicket change the parsed data in place, so each change lasts
        // until the next start().
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        resetCodes.clear();
        received.clear();
        while (logs.size() > 0) logs.remove(0);
    }

    /** The billing side: gives the member a paid ticket. Only a test's own call does this. */
    public synchronized void giveTicket(String email, int type, String startTime, String endTime) {
        JsonObject ticket = new JsonObject();
        // The ticket reuses the member's id, and member() throws IllegalArgumentException for an
        // unknown email. Times should be ISO local date-times such as 2099-12-31T23:59:59, which
        // login parses; add replaces any earlier ticket.
        ticket.addProperty("id", member(email).get("id").getAsInt());
        ticket.addProperty("uuid", UUID.randomUUID().toString());
        ticket.addProperty("start_time", startTime);
        ticket.addProperty("end_time", endTime);
        ticket.addProperty("is_upsell", false);
        ticket.addProperty("type", type);
        member(email).add("ticket", ticket);
    }

    /** The paths of the requests received since the last start, oldest first. */
    public List<String> received() {
        synchronized (received) {
            // A snapshot copy taken under the list's lock, so later requests don't change what the
            // caller holds.
            return new ArrayList<>(received);
        }
    }

    /** The scan logs uploaded since the last start. */
    public synchronized JsonArray logs() {
        return logs.deepCopy();
    }

    public synchronized String deviceFcmToken(String email, String deviceUuid) {
        // Null when that device has not logged in; device_fcm always exists here because
        // findMember creates it.
        JsonElement token = member(email).getAsJsonObject("device_fcm").get(deviceUuid);
        return token == null ? null : token.getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Recorded first, so media fetches and requests that end in 401, 404 or 500 appear in
        // received() too.
        received.add(path);
        try {
            if (path.startsWith("/media/")) {
                send(exchange, 200, "image/png", placeholder());
                return;
            }
            JsonObject body = new JsonObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                // A body that is not an object, such as the array of logs, is wrapped under items,
                // which the log upload reads.
                if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
                else body.add("items", parsed);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Answer answer;
            synchronized (this) {
                answer = answer(path, body, auth == null ? null : auth.replaceFirst("^Bearer ", ""));
            }
            send(exchange, answer.status, "application/json; charset=utf-8", new Gson().toJson(answer.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer answer(String path, JsonObject body, String token) {
        String email = token == null ? null : tokens.get(token);
        // A token that is sent but unknown fails even on public routes, for example the category
        // list after a restart; only a request with no token at all reaches them without signing
        // in.
        if (token != null && email == null) return new Answer(401, error(401));
        switch (path) {
            case "/api/v1/base/category/list": return ok(data.get("categories"));
            case "/api/v1/base/action/all": return ok(data.get("actions"));
            case "/api/v1/base/news/user": return ok(data.get("news"));
            case "/api/v1/base/message/user": return ok(data.get("messages"));
            case "/api/v1/base/faq/list": return ok(data.get("faqs"));
            case "/api/v1/base/emergency/list": return ok(data.get("emergencies"));
            case "/api/v1/auth/user": return login(body);
            case "/api/v1/password/forgot": return forgot(text(body, "email"));
            case "/api/v1/password/reset": return reset(text(body, "email"), text(body, "code"), text(body, "password"));
            default: break;
        }
        if (email == null) return new Answer(401, error(401));
        switch (path) {
            case "/api/v1/user/detail": {
                // Stores the FCM token sent for this device, then answers with fresh login data
                // under the same token.
                member(email).getAsJsonObject("device_fcm").addProperty(text(body, "device_uuid"), text(body, "fcm_token"));
                return ok(loginData(member(email), text(body, "device_uuid"), token));
            }
            case "/api/v1/auth/logout": {
                // Removing the device frees one of the member's device slots; the token is then
                // dropped, so later calls with it get 401.
                member(email).getAsJsonObject("device_fcm").remove(text(body, "device_uuid"));
                tokens.remove(token);
                return success();
            }
            case "/api/v1/base/log/upload": {
                logs.addAll(body.getAsJsonArray("items"));
                return success();
            }
            default: return new Answer(404, error(404));
        }
    }

    private Answer login(JsonObject body) {
        String deviceUuid = text(body, "device_uuid");
        // The checks run in this order, so the first failing one picks the error code: a missing
        // device uuid gives 100 even when the password is also wrong.
        if (deviceUuid.isEmpty()) return fail(100);
        JsonObject member = findMember(text(body, "email"));
        if (member == null) return fail(103);
        if (!member.get("password").getAsString().equals(text(body, "password"))) return fail(101);
        if (!member.get("active").getAsBoolean()) return fail(102);
        JsonObject ticket = member.getAsJsonObject("ticket");
        if (ticket == null) return fail(104);
        // end_time is read as a local date-time and compared with the current UTC time; an end
        // time in the past gives 105.
        if (LocalDateTime.parse(ticket.get("end_time").getAsString()).isBefore(LocalDateTime.now(ZoneOffset.UTC))) return fail(105);
        JsonObject devices = member.getAsJsonObject("device_fcm");
        // A known device may always log in again, and a new one only while fewer devices are
        // registered than allowed. With devices 2 and two uuids stored, a third uuid gets 106 and
        // either stored one succeeds.
        if (!devices.has(deviceUuid) && devices.size() >= member.get("devices").getAsInt()) return fail(106);
        if (!devices.has(deviceUuid)) devices.addProperty(deviceUuid, "");
        // Each login issues a new token; earlier tokens stay valid until logout or restart.
        String token = UUID.randomUUID().toString();
        tokens.put(token, member.get("email").getAsString());
        return ok(loginData(member, deviceUuid, token));
    }

    private Answer forgot(String email) {
        if (email.isEmpty()) return fail(100);
        if (findMember(email) == null) return fail(101);
        // Six digits, zero-padded, so 42 becomes 000042; a second request replaces the first code.
        String code = String.format("%06d", random.nextInt(1000000));
        // Keyed by the email exactly as sent, while members match ignoring case, so reset must use
        // the same spelling as forgot.
        resetCodes.put(email, code);
        // Stands in for the mail that would carry the code.
        System.out.println("[api-server] password reset code for " + email + ": " + code);
        return success();
    }

    private Answer reset(String email, String code, String password) {
        if (email.isEmpty()) return fail(100);
        if (code.isEmpty()) return fail(102);
        JsonObject member = findMember(email);
        if (member == null) return fail(103);
        // A wrong code leaves the stored one in place; a right one is removed, so each code works
        // once.
        if (!code.equals(resetCodes.get(email))) return fail(101);
        resetCodes.remove(email);
        member.addProperty("password", password);
        return success();
    }

    /** The code last sent to the email, as the person would read it from the mail. */
    public synchronized String resetCode(String email) {
        return resetCodes.get(email);
    }

    private JsonObject loginData(JsonObject member, String deviceUuid, String token) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"id", "email", "phone", "first_name", "last_name"}) {
            user.add(key, member.get(key));
        }
        JsonObject device = new JsonObject();
        List<String> uuids = new ArrayList<>(member.getAsJsonObject("device_fcm").keySet());
        // The device id is the member id × 100 plus the uuid's 1-based place in device_fcm, whose
        // keys keep insertion order, so member 7's second device gets 702. Logging out an earlier
        // device shifts the ids of later ones.
        device.addProperty("id", member.get("id").getAsInt() * 100 + uuids.indexOf(deviceUuid) + 1);
        device.addProperty("device_uuid", deviceUuid);
        device.add("fcm_token", member.getAsJsonObject("device_fcm").get(deviceUuid));
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("devices", member.get("devices"));
        result.addProperty("token", token);
        result.add("user", user);
        result.add("ticket", member.get("ticket"));
        result.add("device", device);
        return result;
    }

    private JsonObject member(String email) {
        JsonObject member = findMember(email);
        if (member == null) throw new IllegalArgumentException("no member " + email);
        return member;
    }

    private JsonObject findMember(String email) {
        for (JsonElement element : data.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("email").getAsString().equalsIgnoreCase(email)) {
                // Creates an empty device map on the first lookup, so callers can use device_fcm
                // without a null check.
                if (!member.has("device_fcm")) member.add("device_fcm", new JsonObject());
                return member;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        // A field that is absent or JSON null reads as an empty string, which the handlers treat
        // as missing; a nested object throws and becomes a 500.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        return error;
    }

    private static Answer fail(int code) {
        // All refusals share status 400 and differ only in error_code.
        return new Answer(400, error(code));
    }

    private static Answer success() {
        return ok(new JsonPrimitive("success"));
    }

    private static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    private static byte[] placeholder() throws IOException {
        // Builds the same 64×64 single-colour PNG for every media path, anew on each request.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(255, 143, 0));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        // Headers must be set before sendResponseHeaders, which fixes the length from the byte
        // count; closing the body stream ends the exchange.
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }
}
