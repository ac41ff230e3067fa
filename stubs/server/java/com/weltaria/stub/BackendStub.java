/*
 * Backend stand-in: one plain HTTP server on 127.0.0.1 for all of the product's own servers (online
 * parameters, update, feedback, login, pay, statistics, ads...). It answers from the files in
 * stubs/server/data/ and from what it has received, in the envelopes the SDK uses, and keeps every
 * request it receives, decoded, so a run can show it. Start it with the port to use (0: any free
 * one) and point the SDK's BackendHost setting at url().
 */
package com.weltaria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {

    /** One request as received: its path, query and form fields, and the decoded payload. */
    public static class Received {
        public final String path;
        public final Map<String, String> params;
        public final String payload;

        Received(String path, Map<String, String> params, String payload) {
            this.path = path;
            this.params = params;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return path + " " + (payload != null ? payload : params);
        }
    }

    /** What a route answers. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String body) {
            return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Reply handle(BackendStub stub, String path, Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> dataOverrides = new ConcurrentHashMap<>();

    private BackendStub(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        Routes.install(this);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, Paths.get("stubs/server/data"));
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void keep(String path, Map<String, String> params, String payload) {
        received.add(new Received(path, params, payload));
    }

    /** Everything received on a path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return Collections.unmodifiableList(list);
    }

    public List<Received> receivedAll() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    private final Map<String, String> users = new ConcurrentHashMap<>();

    /** The login server's user of that channel id, made on first sign-in when create is set. */
    synchronized String user(String channel, String openId, boolean create) {
        String key = channel + "/" + openId;
        if (!users.containsKey(key) && create) {
            int n = users.size() + 1;
            users.put(key, "{\"userId\":\"u" + (10000 + n) + "\",\"openId\":\"" + openId + "\",\"nickName\":\"游客"
                    + n + "\",\"userName\":\"guest" + n + "\"}");
        }
        return users.get(key);
    }

    private final Map<String, String> orders = new ConcurrentHashMap<>();

    /** Keeps a new pay order and gives its number. */
    synchronized String newOrder(String data) {
        String orderNo = "DBT" + (100000 + orders.size() + 1);
        orders.put(orderNo, data);
        return orderNo;
    }

    String order(String orderNo) {
        return orderNo == null ? null : orders.get(orderNo);
    }

    /** Replaces a data file's content for this server's life (a test's own call). */
    public void setData(String file, String content) {
        dataOverrides.put(file, content);
    }

    /**
     * A data file's text: {HOST} in it stands for this server's url, {MD5:name} for the MD5 of the
     * data file of that name.
     */
    String data(String file) throws IOException {
        String override = dataOverrides.get(file);
        String text = override != null ? override : new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{MD5:([^}]+)}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, md5(dataBytes(m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString().replace("{HOST}", url());
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] dataBytes(String file) throws IOException {
        return Files.readAllBytes(dataDir.resolve(file));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), params);
                } else {
                    params.put("body", new String(body, StandardCharsets.UTF_8));
                }
            }
            Route route = null;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.equals(e.getKey()) || e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
            reply = route == null ? Reply.notFound() : route.handle(this, path, params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }
}
