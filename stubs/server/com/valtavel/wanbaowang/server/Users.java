// Part of the backend stand-in (see Server): a user's profile as others see it, follows (fans), clients and invited
// users (pull-new), the user QR, the own avatar, the ban check, the short-video pager and the app's update notice.
package com.valtavel.wanbaowang.server;

import com.valtavel.wanbaowang.BuildConfig;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates its tables and registers its endpoints from the constructor. The users, shops and adv
 * tables it queries come from the other areas, all made before the server takes requests.
 * Endpoints that need the caller read call.userid() and answer "-1" without a session. people()
 * and follows() add isguanzhu to each listed person: the earliest follow time, or "" when there is
 * none.
 */
final class Users {
    private final Server server;

    Users(final Server server) throws SQLException {
        this.server = server;
        // fans: fansuid follows userid. clients: clientid became a client of userid by scanning userid's QR.
        // pullnew: userid invited newuserid (the first QR of someone else a user scans). fenghao: banned users
        // (a back office's list). appversions: the releases a back office stores for the update notice.
        // The shops (Market's), posts (Advs') and groups (Chats') are read here as their owners make them.
        server.ddl("CREATE TABLE fans (userid BIGINT, fansuid BIGINT, addtime BIGINT)",
                "CREATE TABLE clients (userid BIGINT, clientid BIGINT, addtime BIGINT, PRIMARY KEY (userid, clientid))",
                "CREATE TABLE pullnew (userid BIGINT, newuserid BIGINT PRIMARY KEY, pullnewtime BIGINT)",
                "CREATE TABLE fenghao (userid BIGINT PRIMARY KEY, addtime BIGINT)",
                "CREATE TABLE pullnewrule (id BIGINT AUTO_INCREMENT PRIMARY KEY, rule VARCHAR(1000))",
                "CREATE TABLE appversions (id BIGINT AUTO_INCREMENT PRIMARY KEY, version VARCHAR(20), apk_file_url VARCHAR(255),"
                        + " update_log VARCHAR(2000), target_size VARCHAR(20), md5 VARCHAR(32), addtime BIGINT)");

        // Someone's profile with the counts of his posts, fans, follows, clients and invited users; isguanzhu is
        // non-empty when the caller follows him.
        server.on("/android/userinfor.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String him = call.param("hisuserid");
                Map<String, String> user = server.row("SELECT userid, nickname, wxnickname, headimg, wxheadimgurl, credit, city,"
                        + " district FROM users WHERE CAST(userid AS VARCHAR) = ?", him);
                if (user == null) return "0";
                user.put("address1", server.value("SELECT COUNT(*) FROM adv WHERE userid = ? AND isdelete = '0'", him));
                user.put("address2", server.value("SELECT COUNT(*) FROM fans WHERE userid = ?", him));
                user.put("address3", server.value("SELECT COUNT(*) FROM fans WHERE fansuid = ?", him));
                user.put("address4", server.value("SELECT COUNT(*) FROM clients WHERE userid = ?", him));
                user.put("address", server.value("SELECT COUNT(*) FROM pullnew WHERE userid = ?", him));
                user.put("isguanzhu", follows(me, him));
                return Server.json(user);
            }
        });
        // The id of the user's shop, 0 when he has none.
        server.on("/android/market/selectUsershopbyanyone.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String shop = server.value("SELECT MIN(id) FROM shops WHERE CAST(userid AS VARCHAR) = ?", call.param("hisuserid"));
                return shop == null ? "0" : shop;
            }
        });
        // Follows fansuid, or stops following him: +ok / -ok.
        server.on("/android/addcancelguanzhu.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String him = call.param("fansuid");
                if (him.equals(me) || server.row("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ?", him) == null) return "0";
                if (server.update("DELETE FROM fans WHERE userid = ? AND fansuid = ?", him, me) > 0) return "-ok";
                server.update("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, ?)", him, me, Server.now());
                return "+ok";
            }
        });
        // The user's fans, or (s=focus) whom he follows, newest first; isguanzhu tells whether the caller follows each.
        server.on("/android/getsomeonefans.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                boolean focus = "focus".equals(call.param("s"));
                String sql = "SELECT " + Server.PERSON + ", f.addtime FROM fans f JOIN users u ON u.userid = "
                        + (focus ? "f.userid WHERE f.fansuid = ?" : "f.fansuid WHERE f.userid = ?") + " ORDER BY f.addtime DESC, f._ROWID_ DESC";
                return people(call.userid(), server.rows(sql, call.param("userid")));
            }
        });
        server.on("/android/getsomeoneclients.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return people(call.userid(), server.rows("SELECT " + Server.PERSON + ", c.addtime FROM clients c JOIN users u"
                        + " ON u.userid = c.clientid WHERE c.userid = ? ORDER BY c.addtime DESC", call.param("userid")));
            }
        });
        server.on("/android/getsomeonepullnew.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                List<Map<String, String>> rows = server.rows("SELECT " + Server.PERSON + ", p.pullnewtime FROM pullnew p JOIN users u"
                        + " ON u.userid = p.newuserid WHERE p.userid = ? ORDER BY p.pullnewtime DESC", call.param("userid"));
                return Server.list(rows);
            }
        });
        // The user's posts, newest first.
        server.on("/android/getsomeonepublish.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                List<Map<String, String>> rows = server.rows("SELECT a.*, u.nickname, u.headimg FROM adv a JOIN users u"
                        + " ON u.userid = a.userid WHERE a.userid = ? AND a.isdelete = '0' ORDER BY a.addtime DESC, a.id DESC",
                        call.param("userid"));
                return Server.list(rows);
            }
        });
        // The reward for inviting, as the back office last set it ("" when none).
        server.on("/android/pullnewusernow__rewardrule.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String rule = server.value("SELECT rule FROM pullnewrule ORDER BY id DESC LIMIT 1");
                return rule == null ? "" : rule;
            }
        });
        // A scanned user QR (qrcode_user.php?a=q&kk=<his userkey>&uu=<his userid>): the scanner becomes his client,
        // and his invitee when nobody invited the scanner before; the answer is his userid, or what went wrong.
        server.on("/android/qrcode_user.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String him = call.param("uu");
                Map<String, String> owner = server.row("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ? AND userkey = ?",
                        him, call.param("kk"));
                if (owner == null) return "二维码已失效";
                if (him.equals(me)) return "不能加自己为客户";
                if (server.row("SELECT userid FROM clients WHERE userid = ? AND clientid = ?", him, me) == null) {
                    server.update("INSERT INTO clients (userid, clientid, addtime) VALUES (?, ?, ?)", him, me, Server.now());
                }
                if (server.row("SELECT userid FROM pullnew WHERE newuserid = ?", me) == null) {
                    server.update("INSERT INTO pullnew (userid, newuserid, pullnewtime) VALUES (?, ?, ?)", him, me, Server.now());
                }
                return him;
            }
        });
        // The own avatar: kept, and its site-relative path is the answer.
        server.on("/android/uploadheadimg.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null || call.file("headimg") == null) return "-1";
                String path = call.store("headimg");
                server.update("UPDATE users SET headimg = ? WHERE userid = ?", path, me);
                return path;
            }
        });
        server.on("/android/checkuseridfenghao.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.row("SELECT userid FROM fenghao WHERE userid = ?", me) != null ? "thisisabaduserwithoverid" : "ok";
            }
        });
        // The p-th short video (1 the newest; the pager's page 0 is the one it was opened with), its site-relative
        // path; "" past the last.
        server.on("/android/getshortvideo.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                int p = call.param("p").isEmpty() ? 1 : Integer.parseInt(call.param("p"));
                String video = server.value("SELECT video FROM adv WHERE video <> '' AND isdelete = '0'"
                        + " ORDER BY addtime DESC, id DESC LIMIT 1 OFFSET ?", Math.max(p - 1, 0));
                return video == null ? "" : video;
            }
        });
        // The update notice: the newest stored release when it is newer than the app, else the app's own version.
        server.on("/android/download/json.txt", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> newest = null;
                for (Map<String, String> release : server.rows("SELECT * FROM appversions")) {
                    String than = newest == null ? BuildConfig.VERSION_NAME : newest.get("version");
                    if (compareVersion(release.get("version"), than) > 0) newest = release;
                }
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("update", newest == null ? "No" : "Yes");
                notice.put("new_version", newest == null ? BuildConfig.VERSION_NAME : newest.get("version"));
                if (newest != null) {
                    notice.put("apk_file_url", newest.get("apk_file_url"));
                    notice.put("update_log", newest.get("update_log"));
                    notice.put("target_size", newest.get("target_size"));
                    notice.put("new_md5", newest.get("md5"));
                    notice.put("constraint", false);
                }
                return Server.json(notice);
            }
        });
    }

    /** The rows with isguanzhu for the caller; "0" (no data) when there are none. */
    private String people(String me, List<Map<String, String>> rows) throws SQLException {
        if (rows.isEmpty()) return "0";
        for (Map<String, String> row : rows) row.put("isguanzhu", me == null ? "" : follows(me, row.get("userid")));
        return Server.json(rows);
    }

    /** When me started following him, or "" when he doesn't. */
    private String follows(String me, String him) throws SQLException {
        String since = server.value("SELECT MIN(addtime) FROM fans WHERE CAST(userid AS VARCHAR) = ? AND fansuid = ?", him, me);
        return since == null ? "" : since;
    }

    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) return x > y ? 1 : -1;
        }
        return 0;
    }
}
