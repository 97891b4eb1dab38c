// Stand-in for the ERP/GPS server the app talks to (service.aspx, server_erp.txt, the APK, the notice list).
package com.cymeto.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on 127.0.0.1 that answers by path and query from stubs/server-data
 * (or the folder named by -Dstub.data). Requests come in proxy form (absolute URI) when the JVM's
 * http.proxyHost/http.proxyPort point at it; origin form works too. A plain socket server is
 * used because the app sends raw JSON in the query, which com.sun.net.httpserver rejects.
 * Query values holding a '%' are URL-decoded, others are taken as they are.
 * API: the README (Server).
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Path dataDir;
    private final JsonObject data;

    private StubServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("stub.data", "stubs/server-data")).toAbsolutePath();
        data = JsonParser.parseString(Files.readString(dataDir.resolve("data.json"))).getAsJsonObject();
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private record Answer(int code, String type, byte[] body) {
        static Answer json(int code, Object body) {
            return new Answer(code, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            int contentLength = 0;
            // Only Content-Length sizes the request body here. A chunked body, which HTTP/1.1
            // servers must accept, is not decoded: its bytes stay unread and the answer is sent
            // anyway.
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            in.readNBytes(contentLength);
            Answer a;
            // The method word is dropped and only the target between the first and last space is
            // used, so every method gets the same answer for the same target. In HTTP, the method
            // chooses what the request means.
            int first = requestLine == null ? -1 : requestLine.indexOf(' ');
            int last = requestLine == null ? -1 : requestLine.lastIndexOf(' ');
            if (first < 0 || last <= first) {
                a = error(400, "bad request line");
            } else {
                try {
                    a = answer(requestLine.substring(first + 1, last));
                } catch (RuntimeException | IOException e) {
                    a = error(400, String.valueOf(e.getMessage()));
                }
            }
            OutputStream out = s.getOutputStream();
            // Each connection serves one request and then closes, which the Connection: close
            // header announces. HTTP/1.1 by default keeps a connection open for further requests.
            String head = "HTTP/1.1 " + a.code + " " + reason(a.code) + "\r\nContent-Type: " + a.type
                    + "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(a.body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static String reason(int code) {
        return switch (code) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            default -> "Not Found";
        };
    }

    private Answer answer(String target) throws IOException {
        int scheme = target.indexOf("://");
        if (scheme > 0 && scheme < 6) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(key, value.contains("%") ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        if (path.endsWith("/service.aspx")) {
            return service(query.get("req"));
        } else if (path.endsWith("/server_erp.txt")) {
            return new Answer(200, JSON, Files.readAllBytes(dataDir.resolve("server_erp.txt")));
        } else if (path.endsWith(".apk")) {
            return new Answer(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(dataDir.resolve("dispatch.apk")));
        } else if (path.equals("/api/ERPWeb/MessageCenter/List")) {
            return notices(query.get("type"), query.get("access_token"));
        }
        return error(404, "no such path: " + path);
    }

    private static Answer error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return Answer.json(code, body);
    }

    private static Answer serviceError(int code, String cmd, String message) {
        return serviceAnswer(code, cmd, 1, "message", new JsonPrimitive(message));
    }

    /** A service.aspx answer: {"head":{"cmd":..,"result":..}, key: value}. */
    private static Answer serviceAnswer(int code, String cmd, int result, String key, JsonElement value) {
        JsonObject head = new JsonObject();
        head.addProperty("cmd", cmd);
        head.addProperty("result", result);
        JsonObject body = new JsonObject();
        body.add("head", head);
        body.add(key, value);
        return Answer.json(code, body);
    }

    private Answer service(String req) {
        if (req == null || req.isEmpty()) {
            return serviceError(400, "", "missing req");
        }
        JsonObject json;
        String cmd;
        try {
            json = JsonParser.parseString(req).getAsJsonObject();
            cmd = json.getAsJsonObject("head").get("cmd").getAsString();
        } catch (RuntimeException e) {
            return serviceError(400, "", "bad req: " + e.getMessage());
        }
        JsonObject content = new JsonObject();
        JsonArray lines = new JsonArray();
        switch (cmd) {
            case "get_safe_vehtree":
                for (JsonElement line : data.getAsJsonArray("lines")) {
                    lines.add(lineWith(line.getAsJsonObject(), "vehicles"));
                }
                content.add("lines", lines);
                break;
            case "get_line_tree_for_app":
                for (JsonElement line : data.getAsJsonArray("lines")) {
                    JsonObject l = lineWith(line.getAsJsonObject(), null);
                    l.addProperty("station_count", line.getAsJsonObject().getAsJsonArray("stations").size());
                    lines.add(l);
                }
                content.add("lines", lines);
                break;
            case "get_line_station":
            case "get_line_vehicle":
                JsonElement c = json.get("content");
                JsonElement id = c != null && c.isJsonObject() ? c.getAsJsonObject().get("line_id") : null;
                if (id == null || id.isJsonNull()) {
                    return serviceError(400, cmd, "missing content.line_id");
                }
                JsonObject line = findLine(id.getAsString());
                if (line == null) {
                    return serviceError(404, cmd, "unknown line_id: " + id.getAsString());
                }
                content = lineWith(line, cmd.equals("get_line_station") ? "stations" : "vehicles");
                break;
            default:
                return serviceError(400, cmd, "unknown cmd: " + cmd);
        }
        return serviceAnswer(200, cmd, 0, "content", content);
    }

    private JsonObject findLine(String lineId) {
        for (JsonElement line : data.getAsJsonArray("lines")) {
            if (line.getAsJsonObject().get("line_id").getAsString().equals(lineId)) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    /** line_id and line_name of the line, plus its "stations" or "vehicles" when asked. */
    private JsonObject lineWith(JsonObject line, String part) {
        JsonObject out = new JsonObject();
        out.add("line_id", line.get("line_id"));
        out.add("line_name", line.get("line_name"));
        if ("stations".equals(part)) {
            out.add("stations", line.getAsJsonArray("stations").deepCopy());
        } else if ("vehicles".equals(part)) {
            JsonArray vehicles = new JsonArray();
            for (JsonElement v : data.getAsJsonArray("vehicles")) {
                if (v.getAsJsonObject().get("line_id").equals(line.get("line_id"))) {
                    vehicles.add(v.deepCopy());
                }
            }
            out.add("vehicles", vehicles);
        }
        return out;
    }

    private Answer notices(String type, String token) {
        if (token == null || token.isEmpty()) {
            return error(401, "token required");
        }
        if (type == null || !type.matches("[1-4]")) {
            return error(400, "type must be 1..4");
        }
        JsonArray list = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("notices")) {
            JsonObject notice = n.getAsJsonObject().deepCopy();
            if (notice.remove("kind").getAsInt() == Integer.parseInt(type)) {
                list.add(notice);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("data", list);
        return Answer.json(200, body);
    }
}
