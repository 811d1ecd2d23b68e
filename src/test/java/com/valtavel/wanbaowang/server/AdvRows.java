// Test support: writes, through the server stand-in's own helpers, the rows no screen in this build can (a post, published
// by the tabfragment area's screen; a comment, written by its reply screen; a red-packet round, paid from its wallet;
// a shop, opened by the market area's screen; a zone agent, the daili area's), reads its rows, or forgets its sessions.
package com.valtavel.wanbaowang.server;

import java.sql.SQLException;

public final class AdvRows {
    private AdvRows() {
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

    /** The server forgets every session, as after its restart. */
    public static void forgetSessions(Server server) {
        server.sessions.clear();
    }
}
