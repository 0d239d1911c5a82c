/*
 * Stand-in for the LifeShare backend (not available here): a small in-memory
 * HTTP server on 127.0.0.1 answering <any host>/api/webservices/<name> (query
 * string, url-encoded, multipart or JSON parameters) and serving uploaded
 * profile pictures at /uploads/<name>. The state lives in Store, fresh per start().
 */
package com.lanlerel.lifeshare.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class BackendServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=(?:\"([^\"]*)\"|([^;\\s]+))",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("filename=(?:\"([^\"]*)\"|([^;\\s]+))",
            Pattern.CASE_INSENSITIVE);

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final int port;

    private BackendServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.port = http.getAddress().getPort();
        this.store = new Store("127.0.0.1:" + port);
    }

    /** Starts a fresh server on a free port of 127.0.0.1. */
    public static BackendServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "lifeshare-backend");
                t.setDaemon(true);
                return t;
            });
            final BackendServer server = new BackendServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Answers web service {@code name} exactly as the HTTP path does (without a file upload). */
    public JSONObject post(String name, Map<String, String> params) {
        return store.call(name, params, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Store.Upload file = store.upload(path.substring("/uploads/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType == null ? "image/jpeg" : file.contentType, file.data);
                }
                return;
            }
            String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            name = name.substring(name.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = Store.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            String lower = type.toLowerCase(Locale.US);
            Store.Upload picture = null;
            if (lower.startsWith("multipart/")) {
                picture = readMultipart(body, type, params);
            } else if (body.length > 0) {
                readForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject answer = store.call(name, params, picture);
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            String json = "{\"success\":\"0\",\"errorMessage\":" + JSONObject.quote("Bad request: " + e) + "}";
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void readForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    /** Puts the text parts into params; returns the "profilepic" file part, if any. */
    private static Store.Upload readMultipart(byte[] body, String type, Map<String, String> params) {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) {
            throw new IllegalArgumentException("multipart body without boundary");
        }
        byte[] delimiter = ("--" + (b.group(1) != null ? b.group(1) : b.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload picture = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            if (start < next && body[start] == '\r') {
                start++;
            }
            if (start < next && body[start] == '\n') {
                start++;
            }
            int end = next;
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int gap = 4;
            if (split < 0 || split > end) {
                split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                gap = 2;
            }
            if (split >= 0 && split <= end) {
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                int from = Math.min(split + gap, end);
                String name = null;
                String fileName = null;
                String partType = null;
                for (String line : headers.split("\r?\n")) {
                    String l = line.toLowerCase(Locale.US);
                    if (l.startsWith("content-disposition:")) {
                        String v = line.substring(line.indexOf(':') + 1);
                        name = group(PART_NAME.matcher(v));
                        fileName = group(FILE_NAME.matcher(v));
                    } else if (l.startsWith("content-type:")) {
                        partType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null && fileName == null) {
                    params.put(name, new String(body, from, end - from, StandardCharsets.UTF_8));
                } else if ("profilepic".equals(name) && end > from) {
                    byte[] data = new byte[end - from];
                    System.arraycopy(body, from, data, 0, data.length);
                    picture = new Store.Upload(fileName, partType, data);
                }
            }
            pos = next;
        }
        return picture;
    }

    private static String group(Matcher m) {
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
