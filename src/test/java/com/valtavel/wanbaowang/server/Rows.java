// Test support: reads the server stand-in's rows, and writes the few that no screen in the build can create yet
// (a shop, opened by the market area's screen; a follow, made by the user area's screen), through its own helpers.
package com.valtavel.wanbaowang.server;

import java.sql.SQLException;

public final class Rows {
    private Rows() {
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
}
