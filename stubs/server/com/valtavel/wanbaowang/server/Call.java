// Part of the backend stand-in (see Server): one request's params (query, form or multipart), files and session.
package com.valtavel.wanbaowang.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Call {
    /** A file the caller downloads, under the name it is saved as. */
    static final class Download {
        final String name;
        final byte[] bytes;

        Download(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private final Server server;
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    Call(Server server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A param, or "" when it wasn't sent (as PHP's empty $_REQUEST value reads). */
    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    File file(String name) {
        return files.get(name);
    }

    /** The signed-in user's id, or null when the session is unknown. */
    String userid() {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session")) return server.sessions.get(kv[1]);
        }
        return null;
    }

    void startSession(String userid) {
        String token = UUID.randomUUID().toString();
        server.sessions.put(token, userid);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
    }

    /** Keeps an uploaded file among the server's files and gives its site-relative path. */
    String store(String name) throws IOException {
        File f = files.get(name);
        return f == null ? "" : server.keep(f);
    }

    /** Keeps the images images0..images(count - 1) that were sent; their paths "|"-joined. */
    String images(int count) throws IOException {
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (files.get("images" + i) == null) continue;
            images.append(images.length() > 0 ? "|" : "").append(store("images" + i));
        }
        return images.toString();
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            // Names are kept exactly as sent, so a name holding a dot, a space or brackets stays
            // as it is in this stub, unlike PHP, which turns dots and spaces in a name into
            // underscores and gathers name[] params into an array.
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(headers, "name=\"", "\"");
            String filename = between(headers, "filename=\"", "\"");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                File f = new File(Files.createTempDirectory("part").toFile(), new File(filename).getName());
                Files.write(f.toPath(), bytes);
                files.put(name, f);
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) return null;
        int j = s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
