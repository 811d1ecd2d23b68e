// Test support: reads the server stand-in's rows and, through its own helpers, writes rows directly (what no screen in
// this build makes, such as a row dated back, a shop, a follow, an agent of a zone, a post or a red-packet round), forgets
// its sessions, keeps an uploaded picture, sets the coupon server's clock, and has an endpoint answer an error text.
package com.valtavel.wanbaowang.server;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.time.Clock;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public final class Rows {
    private Rows() {
    }

    public static long insert(Server server, String sql, Object... args) throws SQLException {
        return server.insert(sql, args);
    }

    public static int update(Server server, String sql, Object... args) throws SQLException {
        return server.update(sql, args);
    }

    public static String value(Server server, String sql, Object... args) throws SQLException {
        return server.value(sql, args);
    }

    /** A picture uploaded earlier: the server keeps the file and gives its site-relative path. */
    public static String upload(Server server, File file) throws IOException {
        return server.keep(file);
    }

    /** The server forgets every session, as after its restart. */
    public static void forgetSessions(Server server) {
        server.sessions.clear();
    }

    /** The coupon server's time stands still at the given moment. */
    public static void clockAt(ZonedDateTime moment) {
        Kaquan.clock = Clock.fixed(moment.toInstant(), ZoneOffset.UTC);
    }

    public static void systemClock() {
        Kaquan.clock = Clock.systemUTC();
    }

    /** The endpoint at the path answers only this text, as a failing backend prints its error. */
    public static void answer(Server server, String path, final String text) {
        server.on(path, new Server.Endpoint() {
            @Override
            public Object handle(Call call) {
                return text;
            }
        });
    }
}
