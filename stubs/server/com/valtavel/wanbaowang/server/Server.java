// Stand-in for the app's backend (PHP endpoints under many placeholder hosts, one backend), which can't be had:
// a small HTTP server on loopback that dispatches on the path alone, over an in-memory H2 database whose
// schema each area creates at start. The user is known by the session cookie set at sign-in. It serves the uploaded
// files and, from site/, the site's own pictures that the app names (placeholders).
package com.valtavel.wanbaowang.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Each area's constructor creates its tables through ddl() and registers its paths through on()
 * before the HTTP server starts, so no request meets a half-built schema. dispatch runs every
 * endpoint under a lock on the one connection and turns any thrown exception into a 500 carrying
 * its text. When no endpoint matches the path, it falls back to an uploaded file or a bundled site
 * file. The row helpers give text maps with lower-cased keys, which the areas edit and then write
 * out with Gson.
 */
public final class Server {
    /** One endpoint: answers a call with the body its caller reads (a String, or a Call.Download). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Connection db;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final java.io.File files;

    private Server(int port) throws IOException, SQLException {
        org.h2.Driver.load(); // in this class loader: each Robolectric sandbox has its own
        db = DriverManager.getConnection("jdbc:h2:mem:wbw" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", "sa", "");
        files = java.nio.file.Files.createTempDirectory("wanbaowang-server").toFile();
        // Each table is made by one area; the owners come first: users, fans, shops (and goods, orders), posts, the
        // wallet and annual fees, then the areas that only read those.
        new Accounts(this);
        new Users(this);
        new Market(this);
        new Advs(this);
        new Chats(this);
        new Customers(this);
        new Kaquan(this);
        new Hotel(this);
        new Daili(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static Server start(int port) throws IOException, SQLException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("server stand-in at " + server.url());
    }

    /** Keeps a file among the uploads, served at its site-relative path, which it gives. */
    String keep(java.io.File file) throws IOException {
        java.io.File dir = new java.io.File(files, "upload");
        dir.mkdirs();
        java.io.File kept = new java.io.File(dir, UUID.randomUUID() + "_" + file.getName());
        java.nio.file.Files.copy(file.toPath(), kept.toPath());
        return "upload/" + kept.getName();
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        byte[] body;
        try {
            if (endpoint == null) {
                body = file(path);
                if (body == null) {
                    status = 404;
                    body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Call call = new Call(this, exchange);
                Object answer;
                synchronized (db) {
                    answer = endpoint.handle(call);
                }
                if (answer instanceof Call.Download) {
                    Call.Download download = (Call.Download) answer;
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + download.name + "\"");
                    body = download.bytes;
                } else {
                    body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The bytes of an uploaded file, or of a site picture the app names, at the path; null when there is none. */
    private byte[] file(String path) throws IOException {
        java.io.File upload = new java.io.File(files, path);
        if (path.startsWith("/upload/") && upload.isFile()) return java.nio.file.Files.readAllBytes(upload.toPath());
        try (java.io.InputStream site = Server.class.getResourceAsStream("site" + path)) {
            return site == null ? null : Call.readAll(site);
        }
    }

    // ---- database helpers, values always as parameters ----

    void ddl(String... statements) throws SQLException {
        try (Statement st = db.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    private PreparedStatement prepare(String sql, Object[] args, boolean keys) throws SQLException {
        PreparedStatement ps = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** Rows with lower-case column names and values as text, the way the app's beans read them. */
    List<Map<String, String>> rows(String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c).toLowerCase(), rs.getString(c));
                rows.add(row);
            }
        }
        return rows;
    }

    Map<String, String> row(String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    String value(String sql, Object... args) throws SQLException {
        Map<String, String> row = row(sql, args);
        return row == null ? null : row.values().iterator().next();
    }

    int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args, false)) {
            return ps.executeUpdate();
        }
    }

    long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args, true)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    static String json(Object value) {
        return GSON.toJson(value);
    }

    // ---- helpers the areas share ----

    /** A user's columns as the people lists read them (u is the users table). */
    static final String PERSON = "u.userid, u.nickname, u.wxnickname, u.headimg, u.wxheadimgurl";

    /** SQL of the name a user is shown by: his own nickname, else WeChat's (u: the users table's alias). */
    static String nickname(String u) {
        return "COALESCE(NULLIF(" + u + ".nickname, ''), " + u + ".wxnickname)";
    }

    /** SQL of the head image a user is shown with: his own, else WeChat's. */
    static String headimg(String u) {
        return "COALESCE(NULLIF(" + u + ".headimg, ''), " + u + ".wxheadimgurl)";
    }

    /** A list as JSON, or 0 for none (the callers read a short body as no data). */
    static String list(List<? extends Map<String, ?>> rows) {
        return rows.isEmpty() ? "0" : json(rows);
    }

    /** The server's time in seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1) / 2;
        double q = Math.toRadians(lng2 - lng1) / 2;
        double a = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q) * Math.sin(q);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * The rows (with their latitude and longitude) within the given metres of the point, nearest first, each with its
     * distance in whole metres (juli).
     */
    static List<Map<String, String>> within(double lat, double lng, double limit, List<Map<String, String>> rows) {
        List<Map<String, String>> near = new ArrayList<>();
        for (Map<String, String> row : rows) {
            double d = metres(lat, lng, Double.parseDouble(row.get("latitude")), Double.parseDouble(row.get("longitude")));
            if (d > limit) continue;
            row.put("juli", String.valueOf(Math.round(d)));
            near.add(row);
        }
        sortByDistance(near);
        return near;
    }

    /** Sorts rows by their distance in whole metres (juli), nearest first. */
    static void sortByDistance(List<Map<String, String>> rows) {
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Long.compare(Long.parseLong(a.get("juli")), Long.parseLong(b.get("juli")));
            }
        });
    }
}
