// Test support: reads the server stand-in's rows, writes the few no screen in the build can write yet (a shop, a
// follow, the grab pool an agent fills), and sets the coupon server's clock.
package com.valtavel.wanbaowang.server;

import java.sql.SQLException;
import java.time.Clock;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public final class KaquanRows {
    private KaquanRows() {
    }

    public static int update(Server server, String sql, Object... args) throws SQLException {
        return server.update(sql, args);
    }

    public static String value(Server server, String sql, Object... args) throws SQLException {
        return server.value(sql, args);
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
}
