// Part of the backend stand-in (see Server): the agent zones (seeded from zones.csv, as a back office creates them),
// the zone agents (daili) and their staff (account managers), the zone's users, shops and paying users, and the
// agents' coupon distribution under /android/daili/ on the kaquan area's tables (see Kaquan): an agent or its staff
// takes items of the zone's shops' issued coupons from the shop's pool (proxyid = the agent), to forward them to
// users of the zone or to put them into the timed grab; a forward not yet accepted can be called back.
package com.valtavel.wanbaowang.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

final class Daili {
    private static final String NAME = Server.nickname("u");
    private static final String HEAD = "COALESCE(NULLIF(u.headimg, ''), 'android/user/himg.jpg')";
    /** Items of the coupon still in its shop's pool. */
    private static final String REMAINDER = "(SELECT COUNT(*) FROM kaquanitems r WHERE r.kaid = k.id AND r.proxyid = 0"
            + " AND r.isqiang = 0 AND r.state = 0 AND r.userid IS NULL AND r.touserid IS NULL)";
    /** A coupon with its shop, in the form of KaQuanFenFaBeans. */
    private static final String KAQUAN = "k.kaquanname, k.money, k.minmoney, k.goodstype, k.amount, k.beizhu, k.background,"
            + " k.starttime, k.endtime, k.isfabu, s.name, s.headimg, s.longitude, s.latitude, s.address AS shopaddress,"
            + " s.phone AS shoptel, s.district";
    /** An item an agent took; t is the user it was forwarded to, or who holds it. */
    private static final String ITEMS = "SELECT i.id, i.kano, i.kaid, i.proxyid, i.shopid, i.addtime, " + KAQUAN + ","
            + " t.userid AS touserid, " + Server.nickname("t") + " AS tousername,"
            + " COALESCE(NULLIF(t.headimg, ''), 'android/user/himg.jpg') AS touserheadimg"
            + " FROM kaquanitems i JOIN kaquan k ON k.id = i.kaid JOIN shops s ON s.id = i.shopid";
    private static final String LOGS = "SELECT l.id, l.proxyid, l.userid, l.shopid, l.kaid, l.kaitemid, l.touserid, l.content,"
            + " l.addtime, " + NAME + " AS nickname, " + HEAD + " AS headimg,"
            + " " + Server.nickname("t") + " AS tousernick,"
            + " COALESCE(NULLIF(t.headimg, ''), 'android/user/himg.jpg') AS touserheadimg"
            + " FROM kaquanlogs l JOIN users u ON u.userid = l.userid LEFT JOIN users t ON t.userid = l.touserid ";

    private final Server server;

    Daili(final Server server) throws IOException, SQLException {
        this.server = server;
        server.ddl("CREATE TABLE zones (id BIGINT PRIMARY KEY, province VARCHAR(50), city VARCHAR(50), district VARCHAR(50),"
                        + " code VARCHAR(12))",
                "CREATE TABLE daili (id BIGINT AUTO_INCREMENT PRIMARY KEY, zoneid BIGINT, userid BIGINT, fee DECIMAL(12,2),"
                        + " paytime BIGINT, ispay INT DEFAULT 0, starttime BIGINT, endtime BIGINT, addtime BIGINT)",
                "CREATE TABLE dailiyuangong (id BIGINT AUTO_INCREMENT PRIMARY KEY, dailiid BIGINT, userid BIGINT,"
                        + " addtime BIGINT, UNIQUE (dailiid, userid))");
        seedZones();

        // ---- zones and staff ----

        // The agent's own zones; the id is the agent's (dailiid).
        server.on("/android/daiLiZoneSelect.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.json(server.rows("SELECT d.id, d.id AS dailiid, d.userid, d.fee, d.paytime, d.ispay, d.starttime,"
                        + " d.endtime, d.addtime, z.province, z.city, z.district, z.code FROM daili d JOIN zones z ON z.id = d.zoneid"
                        + " WHERE d.userid = ? ORDER BY d.id", me));
            }
        });
        // The zones whose coupons the user hands out: as their agent or one of the agent's account managers.
        on("daiLiZoneSelect", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.json(server.rows("SELECT d.id, d.id AS dailiid, z.province, z.city, z.district, z.code FROM daili d"
                        + " JOIN zones z ON z.id = d.zoneid WHERE d.userid = ? OR d.id IN (SELECT dailiid FROM dailiyuangong"
                        + " WHERE userid = ?) ORDER BY d.id", me, me));
            }
        });
        // The publish tab's gate to the zones' coupons.
        on("isdailiyuangong", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.row("SELECT id FROM daili WHERE userid = ? UNION SELECT id FROM dailiyuangong WHERE userid = ?",
                        me, me) == null ? "no" : "yes";
            }
        });
        on("getdailiyuangonggridlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                // The grid shows nickname alone: WeChat's name stands in for an empty one.
                return Server.json(server.rows("SELECT y.id, u.userid, " + NAME + " AS nickname, u.wxnickname, u.headimg,"
                        + " u.wxheadimgurl FROM dailiyuangong y JOIN users u ON u.userid = y.userid"
                        + " WHERE y.dailiid = ? ORDER BY y.addtime, y.id", call.param("dailiid")));
            }
        });
        on("deletemymanager", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                return server.update("DELETE FROM dailiyuangong WHERE dailiid = ? AND userid = ?", call.param("dailiid"),
                        call.param("uid")) > 0 ? "delok" : "0";
            }
        });
        // The agent's fans who aren't its account managers yet.
        on("getmyfriendnotmanagerlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows("SELECT " + Server.PERSON + " FROM fans f JOIN users u ON u.userid = f.fansuid"
                        + " WHERE f.userid = ? AND f.fansuid <> ? AND f.fansuid NOT IN (SELECT userid FROM dailiyuangong"
                        + " WHERE dailiid = ?) ORDER BY f.addtime", me, me, call.param("dailiid")));
            }
        });
        // A fan of the agent becomes its account manager; the caller reads "alreadyexist" as done.
        on("setfriendtocustomer", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String dailiid = call.param("dailiid");
                String uid = call.param("uid");
                if (!agent(me, dailiid) || server.row("SELECT userid FROM fans WHERE userid = ? AND fansuid = ?", me, uid) == null) {
                    return "0";
                }
                if (server.row("SELECT id FROM dailiyuangong WHERE dailiid = ? AND userid = ?", dailiid, uid) == null) {
                    server.insert("INSERT INTO dailiyuangong (dailiid, userid, addtime) VALUES (?, ?, ?)", dailiid, uid, Kaquan.now());
                }
                return "alreadyexist";
            }
        });

        // ---- the zone's users, shops and paying users ----

        on("getzonealluserlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows("SELECT u.userid, " + NAME + " AS nickname, u.headimg, u.wxheadimgurl,"
                        + " u.addtime AS regtime, u.lasttime, u.longitude, u.latitude FROM users u" + IN_ZONE
                        + " ORDER BY u.addtime DESC, u.userid DESC", call.param("dailiid")));
            }
        });
        // Shops of the zone with the size of each of their systems: goods, customers and their logs, rooms.
        on("getzoneshoplist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows("SELECT s.id, s.userid, s.name, s.headimg, s.address, s.phone, s.longitude,"
                        + " s.latitude, s.province, s.city, s.district, s.addtime, z.id AS proxyid,"
                        + " (SELECT COUNT(*) FROM goods g WHERE g.shopid = s.id) AS gshu,"
                        + " (SELECT COUNT(*) FROM customers c WHERE c.shopid = s.id) AS cshu,"
                        + " (SELECT COUNT(*) FROM customerlogs cl WHERE cl.shopid = s.id) AS clshu,"
                        + " (SELECT COUNT(*) FROM hotelrooms r WHERE r.shopid = s.id) AS rshu"
                        + " FROM shops s JOIN daili z ON z.id = ? JOIN zones zz ON zz.id = z.zoneid"
                        + " WHERE s.city = zz.city AND s.district = zz.district ORDER BY s.addtime DESC, s.id DESC",
                        call.param("dailiid")));
            }
        });
        // Users of the zone with a paid annual fee, each paid period a row, latest first.
        on("getzonepayuserlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!agent(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows("SELECT u.userid, " + NAME + " AS nickname, u.headimg, u.wxheadimgurl,"
                        + " u.addtime AS regtime, u.lasttime, u.longitude, u.latitude, f.starttime, f.endtime FROM users u"
                        + " JOIN yearfees f ON f.userid = u.userid AND f.ispay = 1" + IN_ZONE
                        + " ORDER BY u.addtime DESC, u.userid DESC, f.starttime DESC", call.param("dailiid")));
            }
        });

        // ---- the agent's coupons ----

        // Issued coupons of the zone's shops with items left in the shop's pool.
        on("getfenfakaquanofdaili", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return page(call, "SELECT k.id, k.shopid, k.addtime, " + KAQUAN + ", " + REMAINDER + " AS remainder FROM kaquan k"
                        + " JOIN shops s ON s.id = k.shopid" + SHOP_IN_ZONE + " AND k.isfabu = 1 AND k.isdelete = 0 AND "
                        + REMAINDER + " > 0 ORDER BY k.id DESC");
            }
        });
        // Takes a number of the coupon's items from the pool, to forward to users.
        on("kaquanptopzhuanfa", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return handOut(call, 0, "分发了卡券");
            }
        });
        // Takes a number of the coupon's items from the pool into the timed grab.
        on("kaquandingshiqiang", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return handOut(call, 1, "分发了定时抢卡券");
            }
        });
        on("getzhuanfakaquanofdaili", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return page(call, ITEMS + " LEFT JOIN users t ON t.userid = i.touserid WHERE i.proxyid = ? AND i.isqiang = 0"
                        + " AND i.state = 0 AND i.userid IS NULL AND i.touserid IS NULL ORDER BY i.kaid DESC, i.kano");
            }
        });
        // Forwarded, not yet accepted: the agent may still call them back.
        on("getzhuanfakaquancanbechehuiofdaili", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return page(call, ITEMS + " JOIN users t ON t.userid = i.touserid WHERE i.proxyid = ? AND i.userid IS NULL"
                        + " ORDER BY i.zhuanfatime DESC, i.id");
            }
        });
        // Taken by a user (accepted or grabbed): the holder is the row's touser.
        on("getkaquanitemokover", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return page(call, ITEMS + " JOIN users t ON t.userid = i.userid WHERE i.proxyid = ? ORDER BY i.zhuanfatime DESC, i.id");
            }
        });
        // Whom the agent may forward a coupon to: the zone's users but the caller.
        on("kaquanptowholist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> item = server.row("SELECT proxyid FROM kaquanitems WHERE id = ?", call.param("kaid"));
                if (item == null || !staff(me, item.get("proxyid"))) return "0";
                return Server.json(server.rows("SELECT " + Server.PERSON + " FROM users u" + IN_ZONE + " AND u.userid <> ?"
                        + " ORDER BY u.userid", item.get("proxyid"), me));
            }
        });
        // As the kaquan area's forward: to a user of the zone holding or offered fewer than Kaquan.HOLD_LIMIT coupons.
        on("kaquanptouseract", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String to = call.param("userid");
                Map<String, String> item = server.row("SELECT * FROM kaquanitems WHERE id = ? AND proxyid <> 0 AND isqiang = 0"
                        + " AND state = 0 AND userid IS NULL AND touserid IS NULL", call.param("kaid"));
                if (item == null || !staff(me, item.get("proxyid"))) return "0";
                if (to.equals(me) || server.row("SELECT u.userid FROM users u" + IN_ZONE + " AND u.userid = ?",
                        item.get("proxyid"), to) == null) {
                    return "no";
                }
                String held = server.value("SELECT COUNT(*) FROM kaquanitems WHERE (userid = ? AND state = 1) OR touserid = ?", to, to);
                if (Integer.parseInt(held) >= Kaquan.HOLD_LIMIT) return "overquantity" + Kaquan.HOLD_LIMIT;
                server.update("UPDATE kaquanitems SET touserid = ?, zhuanfatime = ? WHERE id = ?", to, Kaquan.now(), item.get("id"));
                Kaquan.log(server, me, item, to, "转发了卡券");
                return "yes";
            }
        });
        on("kaquanptouserchehuiact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> item = server.row("SELECT * FROM kaquanitems WHERE id = ? AND proxyid <> 0 AND userid IS NULL"
                        + " AND touserid = ?", call.param("kaid"), call.param("userid"));
                if (item == null || !staff(me, item.get("proxyid"))) return "no";
                server.update("UPDATE kaquanitems SET touserid = NULL WHERE id = ?", item.get("id"));
                Kaquan.log(server, me, item, item.get("touserid"), "撤回了转发的卡券");
                return "yes";
            }
        });

        // ---- coupon logs ----

        on("getallmanagerLogbydaili", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows(LOGS + "WHERE l.proxyid = ? ORDER BY l.addtime DESC, l.id DESC",
                        call.param("dailiid")));
            }
        });
        on("getkaquanmanagerLogbyuid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(me, call.param("dailiid"))) return "0";
                return Server.json(server.rows(LOGS + "WHERE l.proxyid = ? AND l.userid = ? ORDER BY l.addtime DESC, l.id DESC",
                        call.param("dailiid"), call.param("muserid")));
            }
        });
    }

    /** Users living in the zone of the agent given as the first parameter. */
    private static final String IN_ZONE = " JOIN daili d ON d.id = ? JOIN zones z ON z.id = d.zoneid"
            + " WHERE u.city = z.city AND u.district = z.district";
    /** Shops (s) in the zone of the agent given as the first parameter. */
    private static final String SHOP_IN_ZONE = " JOIN daili d ON d.id = ? JOIN zones z ON z.id = d.zoneid"
            + " WHERE s.city = z.city AND s.district = z.district";

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/daili/" + action + ".php", endpoint);
    }

    private void seedZones() throws IOException, SQLException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Daili.class.getResourceAsStream("zones.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(",", -1);
                server.update("INSERT INTO zones (id, province, city, district, code) VALUES (?, ?, ?, ?, ?)",
                        f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim());
            }
        }
    }

    /** The user is the agent. */
    private boolean agent(String me, String dailiid) throws SQLException {
        return server.row("SELECT id FROM daili WHERE id = ? AND userid = ?", dailiid, me) != null;
    }

    /** The user is the agent or one of its account managers. */
    private boolean staff(String me, String dailiid) throws SQLException {
        return agent(me, dailiid) || server.row("SELECT id FROM dailiyuangong WHERE dailiid = ? AND userid = ?", dailiid, me) != null;
    }

    /** Page p (from the query) of an agent's coupon list; "0" when the page is empty. */
    private Object page(Call call, String sql) throws SQLException {
        String me = call.userid();
        if (me == null) return "-1";
        if (!staff(me, call.param("dailiid"))) return "0";
        return Kaquan.page(server, call, sql, call.param("dailiid"));
    }

    /** Takes shuliang items of the coupon from its shop's pool for the agent (into the timed grab or not), and logs it. */
    private Object handOut(Call call, int qiang, String what) throws SQLException {
        String me = call.userid();
        if (me == null) return "-1";
        String dailiid = call.param("dailiid");
        Map<String, String> kind = server.row("SELECT k.* FROM kaquan k JOIN shops s ON s.id = k.shopid" + SHOP_IN_ZONE
                + " AND k.id = ? AND k.isfabu = 1 AND k.isdelete = 0", dailiid, call.param("kaquanid"));
        if (kind == null || !staff(me, dailiid) || !call.param("shuliang").matches("\\d{1,6}")) return "0";
        int n = Integer.parseInt(call.param("shuliang"));
        List<Map<String, String>> pool = server.rows("SELECT id FROM kaquanitems WHERE kaid = ? AND proxyid = 0 AND isqiang = 0"
                + " AND state = 0 AND userid IS NULL AND touserid IS NULL ORDER BY kano LIMIT ?", kind.get("id"), n);
        if (n < 1 || pool.size() < n) return "0";
        for (Map<String, String> item : pool) {
            server.update("UPDATE kaquanitems SET proxyid = ?, isqiang = ? WHERE id = ?", dailiid, qiang, item.get("id"));
        }
        server.insert("INSERT INTO kaquanlogs (proxyid, userid, shopid, kaid, content, addtime) VALUES (?, ?, ?, ?, ?, ?)",
                dailiid, me, kind.get("shopid"), kind.get("id"), what + "「" + kind.get("kaquanname") + "」" + n + "张", Kaquan.now());
        return "ok";
    }
}
