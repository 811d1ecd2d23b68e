// Part of the backend stand-in (see Server): coupons (kaquan) under /android/kaquan/. A shop's boss or customer manager
// writes a coupon (table kaquan) and issues it: issuing makes `amount` coupon items (table kaquanitems) in the shop's
// pool. From the pool an item is forwarded to a user, who accepts (holds it) or rejects it; a holder forwards it on,
// and a forward not yet accepted can be withdrawn. Items an agent moved into the timed-grab pool (isqiang = 1) are
// grabbed in the daily rounds. The shop's staff redeem a held item by scanning its QR code. Every step is logged
// (table kaquanlogs).
//   kaquanitems: userid = holder (NULL while in a pool), touserid = user it is forwarded to and not yet accepted,
//   proxyid = agent (daili) it was allocated to (0: the shop's own pool), state 0 in a pool, 1 held, 2 redeemed.
package com.valtavel.wanbaowang.server;

import java.sql.SQLException;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Map;

/**
 * The constructor creates the three tables through the shared Server and then registers every
 * handler, so a Kaquan must be built once, before requests arrive. Most handlers first check the
 * session ("-1" when there is none) and then, where the shop is involved, check Customers.staff
 * ("0" or "no" when that fails). They then read or change rows through server.row, rows, update
 * and insert, and answer with a status string or with Server.list or json output. An item's place
 * is set only by its userid, touserid and state columns, and forward, takeBack, holding and
 * HOLD_LIMIT guard those moves. Each move writes a log row, and all times come from the settable
 * clock, in seconds through now().
 */
final class Kaquan {
    /** How many unredeemed coupons (held or offered) one user may have. */
    static final int HOLD_LIMIT = 10;
    private static final int PAGE = 10;
    /** The grab rounds, daily in China time: [start hour, end hour). */
    private static final int[][] ROUNDS = {{13, 15}, {20, 22}};
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** The server's clock (tests set it to a moment in or out of a round). */
    static volatile Clock clock = Clock.systemUTC();

    private static final String REMAINDER = "CASE WHEN k.isfabu = 1 THEN (SELECT COUNT(*) FROM kaquanitems r WHERE r.kaid = k.id"
            + " AND r.proxyid = 0 AND r.isqiang = 0 AND r.state = 0 AND r.userid IS NULL AND r.touserid IS NULL) ELSE k.amount END";
    /** A coupon with its shop's title. */
    private static final String TEMPLATE = "SELECT k.id, s.name AS shoptitle, k.shopid, k.kaquanname, k.userid, k.goodstype, k.money,"
            + " k.minmoney, k.starttime, k.endtime, k.beizhu, k.amount, k.addtime, k.isover, k.isdelete, k.isfabu, k.background"
            + " FROM kaquan k JOIN shops s ON s.id = k.shopid ";
    /** A coupon as a list row of the shop's distribution (with its remainder in the shop's pool). */
    private static final String FENFA = "SELECT k.id, s.headimg, k.isfabu, k.shopid, s.name, s.longitude, s.latitude, s.district,"
            + " k.kaquanname, k.amount, " + REMAINDER + " AS remainder, k.money, k.minmoney, k.goodstype, k.starttime, k.endtime,"
            + " k.background, k.beizhu, k.addtime FROM kaquan k JOIN shops s ON s.id = k.shopid ";
    /** An item as a list row; %s is the column of the user shown as its "touser" (the forward's target or the holder). */
    private static final String ITEM = "SELECT i.id, i.userid, i.proxyid, i.kano, s.name, k.money, k.minmoney, k.starttime, k.endtime,"
            + " %1$s AS touserid, k.isfabu, i.addtime, k.isdelete, k.isover, k.kaquanname, k.goodstype, k.amount, k.beizhu,"
            + " k.background, i.shopid, s.address AS shopaddress, s.phone AS shoptel, s.longitude, s.latitude, s.headimg,"
            + " s.district, " + Server.nickname("t") + " AS tousername, t.headimg AS touserheadimg"
            + " FROM kaquanitems i JOIN kaquan k ON k.id = i.kaid JOIN shops s ON s.id = i.shopid LEFT JOIN users t ON t.userid = %1$s ";
    private static final String LOG = "SELECT l.id, l.proxyid, l.userid, l.shopid, l.kaid, l.kaitemid, l.addtime, l.content,"
            + " " + Server.nickname("u") + " AS nickname, u.headimg, l.touserid, " + Server.nickname("t") + " AS tousernick,"
            + " t.headimg AS touserheadimg FROM kaquanlogs l JOIN users u ON u.userid = l.userid LEFT JOIN users t ON t.userid = l.touserid ";

    private final Server server;

    Kaquan(final Server server) throws SQLException {
        this.server = server;
        server.ddl("CREATE TABLE kaquan (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, userid BIGINT, kaquanname VARCHAR(20),"
                        + " goodstype VARCHAR(100), money VARCHAR(10), minmoney VARCHAR(10), starttime BIGINT, endtime BIGINT,"
                        + " beizhu VARCHAR(2048), amount INT, background VARCHAR(255) DEFAULT '', isfabu INT DEFAULT 0,"
                        + " isover VARCHAR(1) DEFAULT '', isdelete INT DEFAULT 0, addtime BIGINT)",
                "CREATE TABLE kaquanitems (id BIGINT AUTO_INCREMENT PRIMARY KEY, kaid BIGINT, shopid BIGINT, kaquansn VARCHAR(40),"
                        + " kano INT, userid BIGINT, touserid BIGINT, proxyid BIGINT DEFAULT 0, state INT DEFAULT 0,"
                        + " isqiang INT DEFAULT 0, zhuanfatime BIGINT, duitime BIGINT, addtime BIGINT)",
                "CREATE TABLE kaquanlogs (id BIGINT AUTO_INCREMENT PRIMARY KEY, proxyid BIGINT DEFAULT 0, userid BIGINT, shopid BIGINT,"
                        + " kaid BIGINT DEFAULT 0, kaitemid BIGINT DEFAULT 0, touserid BIGINT DEFAULT 0, content VARCHAR(255), addtime BIGINT)");

        // (The coupon's background picture goes up through /android/uploadqunheadimg.php, the Customers class's.)

        // ---- the shop's coupons ----
        on("getkaquanofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                if (incomplete(call.param("shopid"))) return "updateshop";
                return Server.list(server.rows(TEMPLATE + "WHERE k.shopid = ? AND k.isdelete = 0 ORDER BY k.id DESC", call.param("shopid")));
            }
        });
        on("addkaquanAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                if (incomplete(call.param("shopid"))) return "updateshop";
                Long[] span = span(call);
                if (span == null) return "0";
                long id = server.insert("INSERT INTO kaquan (shopid, userid, kaquanname, goodstype, money, minmoney, starttime, endtime,"
                                + " beizhu, amount, background, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        call.param("shopid"), call.userid(), call.param("kaquanname"), call.param("goodstype"), call.param("money"),
                        call.param("minmoney"), span[0], span[1], call.param("beizhu"), Integer.parseInt(call.param("amount")),
                        call.param("background"), now());
                log(call.userid(), call.param("shopid"), id, 0, 0, "添加了卡券「" + call.param("kaquanname") + "」");
                return String.valueOf(id);
            }
        });
        on("getkaquanbykaid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> k = server.row(TEMPLATE + "WHERE k.id = ? AND k.shopid = ? AND k.isdelete = 0",
                        call.param("kaid"), call.param("shopid"));
                return k == null ? "0" : Server.json(k);
            }
        });
        // An unissued coupon may be edited; an empty background keeps the one it has.
        on("updatekaquanAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                Long[] span = span(call);
                if (span == null) return "0";
                int n = server.update("UPDATE kaquan SET kaquanname = ?, goodstype = ?, money = ?, minmoney = ?, starttime = ?,"
                                + " endtime = ?, beizhu = ?, amount = ?, background = COALESCE(NULLIF(?, ''), background)"
                                + " WHERE id = ? AND shopid = ? AND isfabu = 0 AND isdelete = 0",
                        call.param("kaquanname"), call.param("goodstype"), call.param("money"), call.param("minmoney"), span[0],
                        span[1], call.param("beizhu"), Integer.parseInt(call.param("amount")), call.param("background"),
                        call.param("kaid"), call.param("shopid"));
                if (n == 0) return "0";
                log(call.userid(), call.param("shopid"), Long.parseLong(call.param("kaid")), 0, 0, "修改了卡券「" + call.param("kaquanname") + "」");
                return call.param("kaid");
            }
        });
        // Issuing puts `amount` numbered items with their serials into the shop's pool; it can't be undone.
        on("fabukaquan", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                Map<String, String> k = unissued(call);
                if (k == null || server.update("UPDATE kaquan SET isfabu = 1 WHERE id = ? AND isfabu = 0", k.get("id")) == 0) return "no";
                server.update("INSERT INTO kaquanitems (kaid, shopid, kaquansn, kano, addtime)"
                                + " SELECT ?, ?, CAST(RANDOM_UUID() AS VARCHAR), X, ? FROM SYSTEM_RANGE(1, ?)",
                        k.get("id"), k.get("shopid"), now(), Integer.parseInt(k.get("amount")));
                log(call.userid(), k.get("shopid"), Long.parseLong(k.get("id")), 0, 0,
                        "发行了卡券「" + k.get("kaquanname") + "」" + k.get("amount") + "张");
                return "ok";
            }
        });
        on("deletekaquan", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                Map<String, String> k = unissued(call);
                if (k == null) return "no";
                server.update("UPDATE kaquan SET isdelete = 1 WHERE id = ?", k.get("id"));
                log(call.userid(), k.get("shopid"), Long.parseLong(k.get("id")), 0, 0, "删除了卡券「" + k.get("kaquanname") + "」");
                return "ok";
            }
        });

        // ---- the shop's distribution, by the items' state ----
        on("getfenfakaquanofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return page(server, call, FENFA + "WHERE k.shopid = ? AND k.isdelete = 0 ORDER BY k.id DESC", call.param("shopid"));
            }
        });
        on("getzhuanfakaquanofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return page(server, call, String.format(ITEM, "i.touserid") + "WHERE i.shopid = ? AND i.proxyid = 0 AND i.isqiang = 0"
                        + " AND i.state = 0 AND i.userid IS NULL AND i.touserid IS NULL ORDER BY i.kaid DESC, i.kano", call.param("shopid"));
            }
        });
        on("getzhuanfakaquancanbechehuiofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return page(server, call, String.format(ITEM, "i.touserid") + "WHERE i.shopid = ? AND i.userid IS NULL AND i.touserid IS NOT NULL"
                        + " ORDER BY i.zhuanfatime DESC, i.id", call.param("shopid"));
            }
        });
        on("getkaquanwaitduiofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return page(server, call, String.format(ITEM, "i.userid") + "WHERE i.shopid = ? AND i.state = 1 ORDER BY i.zhuanfatime DESC, i.id",
                        call.param("shopid"));
            }
        });
        on("getkaquanokoverofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return page(server, call, String.format(ITEM, "i.userid") + "WHERE i.shopid = ? AND i.state = 2 ORDER BY i.duitime DESC, i.id",
                        call.param("shopid"));
            }
        });

        // ---- forwarding ----
        // Whom the item may go to: the followers and the followed of the shop's boss (shopid sent) or of the holder.
        on("kaquanptowholist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String from = me;
                if (!call.param("shopid").isEmpty()) {
                    if (!Customers.staff(server, me, call.param("shopid"))) return "0";
                    from = server.value("SELECT userid FROM shops WHERE id = ?", call.param("shopid"));
                }
                return Server.list(server.rows("SELECT u.userid, u.wxnickname, u.nickname, u.headimg, u.wxheadimgurl FROM users u"
                        + " WHERE u.userid <> ? AND u.userid <> ? AND (u.userid IN (SELECT fansuid FROM fans WHERE userid = ?)"
                        + " OR u.userid IN (SELECT userid FROM fans WHERE fansuid = ?)) ORDER BY u.userid", from, me, from, from));
            }
        });
        on("kaquanptouseractforshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND proxyid = 0 AND isqiang = 0 AND state = 0"
                        + " AND userid IS NULL AND touserid IS NULL", call.param("kaid"));
                if (i == null || !Customers.staff(server, me, i.get("shopid"))) return "no";
                return forward(me, i, call.param("userid"));
            }
        });
        on("kaquanptouseract", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND userid = ? AND state = 1 AND touserid IS NULL",
                        call.param("kaid"), me);
                if (i == null) return "no";
                return forward(me, i, call.param("userid"));
            }
        });
        // The shop takes back what it forwarded from its pool and the target hasn't accepted yet.
        on("kaquanptouserchehuiact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND touserid = ? AND userid IS NULL",
                        call.param("kaid"), call.param("userid"));
                if (i == null || !Customers.staff(server, me, i.get("shopid"))) return "no";
                return takeBack(me, i);
            }
        });
        on("kaquanptouserchehuiactforuser", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND touserid = ? AND userid = ?",
                        call.param("kaid"), call.param("userid"), me);
                return i == null ? "no" : takeBack(me, i);
            }
        });
        on("usersurereceivekaquanact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND touserid = ?", call.param("kaid"), me);
                if (i == null) return "no";
                server.update("UPDATE kaquanitems SET userid = ?, touserid = NULL, state = 1, zhuanfatime = ? WHERE id = ?", me, now(), i.get("id"));
                log(server, me, i, 0, "接收了卡券");
                return "yes";
            }
        });
        // Rejected, the item goes back where it came from (the pool, or the user who forwarded it).
        on("usersurenotreceivekaquanact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE id = ? AND touserid = ?", call.param("kaid"), me);
                if (i == null) return "no";
                server.update("UPDATE kaquanitems SET touserid = NULL WHERE id = ?", i.get("id"));
                log(server, me, i, 0, "拒收了卡券");
                return "yes";
            }
        });

        // ---- a user's coupons ----
        // tab 1 held, 2 offered to me, 3 forwarded by me and not yet accepted, 4 redeemed.
        on("getuserownerkaquan", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                switch (call.param("tab")) {
                    case "1":
                        return page(server, call, String.format(ITEM, "i.touserid") + "WHERE i.userid = ? AND i.state = 1 AND i.touserid IS NULL"
                                + " ORDER BY i.zhuanfatime DESC, i.id", me);
                    case "2":
                        return page(server, call, String.format(ITEM, "i.touserid") + "WHERE i.touserid = ? ORDER BY i.zhuanfatime DESC, i.id", me);
                    case "3":
                        return page(server, call, String.format(ITEM, "i.touserid") + "WHERE i.userid = ? AND i.touserid IS NOT NULL"
                                + " ORDER BY i.zhuanfatime DESC, i.id", me);
                    case "4":
                        return page(server, call, String.format(ITEM, "i.userid") + "WHERE i.userid = ? AND i.state = 2 ORDER BY i.duitime DESC, i.id", me);
                    default:
                        return "0";
                }
            }
        });
        on("getkaquanitembyid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                Map<String, String> i = server.row("SELECT i.id, i.kaid, i.userid, i.kaquansn, k.kaquanname, s.headimg, k.money, k.minmoney,"
                        + " k.starttime, k.endtime, k.goodstype, i.kano, i.state, k.beizhu, i.addtime, i.shopid, k.background, k.amount,"
                        + " " + REMAINDER + " AS remainder, k.isover, k.isdelete, i.proxyid, i.zhuanfatime, i.touserid, k.isfabu,"
                        + " s.name AS shoptitle, s.address, s.phone, s.district FROM kaquanitems i JOIN kaquan k ON k.id = i.kaid"
                        + " JOIN shops s ON s.id = i.shopid WHERE i.id = ?", call.param("kaid"));
                return i == null ? "0" : Server.json(i);
            }
        });

        // ---- the logs ----
        on("getkaquanLogbyid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                return Server.list(server.rows(LOG + "WHERE l.kaitemid = ? ORDER BY l.id DESC", call.param("kaid")));
            }
        });
        on("getallmanagerLogbyshopid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return Server.list(server.rows(LOG + "WHERE l.shopid = ? ORDER BY l.id DESC", call.param("shopid")));
            }
        });
        on("getonemanagerLogbyshopid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Object refused = refuseStaff(call);
                if (refused != null) return refused;
                return Server.list(server.rows(LOG + "WHERE l.shopid = ? AND l.userid = ? ORDER BY l.id DESC", call.param("shopid"), call.param("muserid")));
            }
        });
        on("getkaquanLogforuser", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.list(server.rows(LOG + "WHERE l.userid = ? OR l.touserid = ? ORDER BY l.id DESC", me, me));
            }
        });

        // ---- the timed grab ----
        // "1|seconds to the end of this round" during a round, else "0|seconds to the next round's start".
        on("getnettime", new Server.Endpoint() {
            @Override
            public Object handle(Call call) {
                ZonedDateTime now = ZonedDateTime.now(clock.withZone(CHINA));
                ZonedDateTime day = now.toLocalDate().atStartOfDay(CHINA);
                for (int[] round : ROUNDS) {
                    ZonedDateTime start = day.plusHours(round[0]), end = day.plusHours(round[1]);
                    if (now.isBefore(start)) return "0|" + (start.toEpochSecond() - now.toEpochSecond());
                    if (now.isBefore(end)) return "1|" + (end.toEpochSecond() - now.toEpochSecond());
                }
                return "0|" + (day.plusDays(1).plusHours(ROUNDS[0][0]).toEpochSecond() - now.toEpochSecond());
            }
        });
        // The coupons with items left in the grab pool: how many are left and the share already grabbed.
        on("getkaquanitemofdingshiqiang", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                return page(server, call, "SELECT k.id, s.headimg, k.shopid, s.name, s.longitude, s.latitude, k.kaquanname, k.money, k.minmoney,"
                        + " k.goodstype, k.starttime, k.endtime, k.background, q.rest AS qiangshuliang,"
                        + " CAST(100 * (q.total - q.rest) / q.total AS INT) AS per FROM (SELECT kaid, COUNT(*) AS total,"
                        + " SUM(CASE WHEN userid IS NULL THEN 1 ELSE 0 END) AS rest FROM kaquanitems WHERE isqiang = 1 GROUP BY kaid) q"
                        + " JOIN kaquan k ON k.id = q.kaid JOIN shops s ON s.id = k.shopid WHERE q.rest > 0 AND k.endtime > ?"
                        + " ORDER BY k.id DESC", now());
            }
        });
        on("kaquandingshiqiangact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!inRound()) return "notime";
                if (holding(me) >= HOLD_LIMIT) return "overquantity" + HOLD_LIMIT;
                Map<String, String> i = server.row("SELECT * FROM kaquanitems WHERE kaid = ? AND isqiang = 1 AND userid IS NULL"
                        + " ORDER BY kano LIMIT 1", call.param("kaid"));
                if (i == null) return "no";
                server.update("UPDATE kaquanitems SET userid = ?, state = 1, zhuanfatime = ? WHERE id = ?", me, now(), i.get("id"));
                log(server, me, i, 0, "抢到了卡券");
                return i.get("id");
            }
        });

        // ---- redeeming: the QR code ct.php?sn=..&id=.. scanned by the shop's staff ----
        // -1 no such code, -2 redeemed already, -3 expired, -4 not yet valid, -5 not held; 0 the scanner isn't the shop's staff.
        on("shaomaduikaquanact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> i = server.row("SELECT i.*, k.starttime, k.endtime FROM kaquanitems i JOIN kaquan k ON k.id = i.kaid"
                        + " WHERE i.id = ? AND i.kaquansn = ?", call.param("id"), call.param("sn"));
                if (i == null) return "-1";
                if ("2".equals(i.get("state"))) return "-2";
                if (now() > Long.parseLong(i.get("endtime"))) return "-3";
                if (now() < Long.parseLong(i.get("starttime"))) return "-4";
                if (!"1".equals(i.get("state")) || i.get("touserid") != null) return "-5";
                String me = call.userid();
                if (me == null || !Customers.staff(server, me, i.get("shopid"))) return "0";
                server.update("UPDATE kaquanitems SET state = 2, duitime = ? WHERE id = ?", now(), i.get("id"));
                log(server, me, i, Long.parseLong(i.get("userid")), "兑付了卡券");
                return "duiquansuccess";
            }
        });
    }

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/kaquan/" + action + ".php", endpoint);
    }

    static long now() {
        return clock.millis() / 1000;
    }

    private static boolean inRound() {
        int hour = ZonedDateTime.now(clock.withZone(CHINA)).getHour();
        for (int[] round : ROUNDS) {
            if (hour >= round[0] && hour < round[1]) return true;
        }
        return false;
    }

    /** Page p (from the query) of a coupon list; "0" when the page is empty. */
    static String page(Server server, Call call, String sql, Object... args) throws SQLException {
        int p = call.param("p").matches("\\d{1,6}") ? Integer.parseInt(call.param("p")) : 0;
        Object[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = PAGE;
        all[args.length + 1] = p * PAGE;
        return Server.list(server.rows(sql + " LIMIT ? OFFSET ?", all));
    }

    /** "-1" for an unknown session, "0" for one who isn't the shop's boss or manager, null for the shop's staff. */
    private Object refuseStaff(Call call) throws SQLException {
        if (call.userid() == null) return "-1";
        return Customers.staff(server, call.userid(), call.param("shopid")) ? null : "0";
    }

    /** A shop must have its name, address and phone before it gives out coupons. */
    private boolean incomplete(String shopid) throws SQLException {
        return server.row("SELECT id FROM shops WHERE id = ? AND name <> '' AND address <> '' AND phone <> ''", shopid) == null;
    }

    /** The start (seconds) and end of a posted coupon, or null when the form's numbers are out of range. */
    private static Long[] span(Call call) {
        String amount = call.param("amount"), days = call.param("longdays"), start = call.param("starttime");
        if (call.param("kaquanname").isEmpty() || !amount.matches("\\d{1,5}") || !days.matches("\\d{1,3}") || !start.matches("-?\\d+")) {
            return null;
        }
        if (Integer.parseInt(amount) < 1 || Integer.parseInt(days) < 1 || Integer.parseInt(days) > 365) return null;
        return new Long[]{Long.parseLong(start), Long.parseLong(start) + Long.parseLong(days) * 86400};
    }

    private Map<String, String> unissued(Call call) throws SQLException {
        return server.row("SELECT * FROM kaquan WHERE id = ? AND shopid = ? AND isfabu = 0 AND isdelete = 0",
                call.param("kaid"), call.param("shopid"));
    }

    /** Unredeemed items a user holds or is offered. */
    private int holding(String userid) throws SQLException {
        return Integer.parseInt(server.value("SELECT COUNT(*) FROM kaquanitems WHERE (userid = ? AND state = 1) OR touserid = ?", userid, userid));
    }

    private String forward(String me, Map<String, String> item, String to) throws SQLException {
        if (to.equals(me) || !to.matches("\\d+") || server.row("SELECT userid FROM users WHERE userid = ?", to) == null) return "no";
        if (holding(to) >= HOLD_LIMIT) return "overquantity" + HOLD_LIMIT;
        server.update("UPDATE kaquanitems SET touserid = ?, zhuanfatime = ? WHERE id = ?", to, now(), item.get("id"));
        log(server, me, item, Long.parseLong(to), "转发了卡券");
        return "yes";
    }

    private String takeBack(String me, Map<String, String> item) throws SQLException {
        server.update("UPDATE kaquanitems SET touserid = NULL WHERE id = ?", item.get("id"));
        log(server, me, item, Long.parseLong(item.get("touserid")), "撤回了转发的卡券");
        return "yes";
    }

    /** Logs what the user did with an item (of a shop's pool or an agent's), and to whom. */
    static void log(Server server, String userid, Map<String, String> item, Object touserid, String what) throws SQLException {
        String name = server.value("SELECT kaquanname FROM kaquan WHERE id = ?", item.get("kaid"));
        server.insert("INSERT INTO kaquanlogs (proxyid, userid, shopid, kaid, kaitemid, touserid, content, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                item.get("proxyid"), userid, item.get("shopid"), item.get("kaid"), item.get("id"), touserid,
                what + "「" + name + "」No." + item.get("kano"), now());
    }

    private void log(String userid, String shopid, long kaid, long kaitemid, long touserid, String content) throws SQLException {
        server.insert("INSERT INTO kaquanlogs (userid, shopid, kaid, kaitemid, touserid, content, addtime) VALUES (?, ?, ?, ?, ?, ?, ?)",
                userid, shopid, kaid, kaitemid, touserid, content, now());
    }
}
