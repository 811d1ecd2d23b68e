// Test support: reads the server stand-in's rows and, through its own helpers, writes rows directly (what no screen
// makes, such as a row dated back), or forgets its sessions.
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
