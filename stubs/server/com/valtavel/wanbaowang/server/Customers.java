// Part of the backend stand-in (see Server): the shops' customer CRM (customers, customer logs with their bills,
// the managers' settlements, the shops' customer managers) under /android/customer/.
package com.valtavel.wanbaowang.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Customers {
    /** "Near me" on the customer map: within this many metres. */
    private static final double NEARBY_METRES = 10000;
    private static final String LOG = "SELECT l.id, l.cid, l.shopid, l.userid, l.content, l.images, l.video, l.addtime,"
            + " l.latitude, l.longitude, " + Server.nickname("u") + " AS nickname, u.headimg, l.money,"
            + " l.nopay FROM customerlogs l JOIN users u ON u.userid = l.userid ";
    private static final String BILL = "SELECT l.id, l.userid AS muserid, l.shopid, l.cid AS customerid, l.addtime, l.money,"
            + " l.nopay, c.name, " + Server.nickname("u") + " AS wxnickname FROM customerlogs l"
            + " JOIN customers c ON c.id = l.cid JOIN users u ON u.userid = l.userid WHERE l.shopid = ? AND l.money <> 0 ";

    private final Server server;

    Customers(final Server server) throws SQLException {
        this.server = server;
        // customermanagers: a shop's staff besides its boss (for the hotel desk and the coupons too).
        server.ddl("CREATE TABLE customermanagers (shopid BIGINT, userid BIGINT, addtime BIGINT, PRIMARY KEY (shopid, userid))",
                "CREATE TABLE customers (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, muserid BIGINT,"
                        + " name VARCHAR(60), company VARCHAR(255), mobile VARCHAR(30), sex VARCHAR(1), age INT,"
                        + " address VARCHAR(255), latitude VARCHAR(30), longitude VARCHAR(30), rank INT,"
                        + " beizhu VARCHAR(2048), headimg VARCHAR(255), addtime BIGINT)",
                "CREATE TABLE customerlogs (id BIGINT AUTO_INCREMENT PRIMARY KEY, cid BIGINT, shopid BIGINT, userid BIGINT,"
                        + " content VARCHAR(10000), images VARCHAR(4000), video VARCHAR(255), money DECIMAL(12,2),"
                        + " nopay INT, latitude VARCHAR(30), longitude VARCHAR(30), addtime BIGINT,"
                        + " paytime BIGINT, paylatitude VARCHAR(30), paylongitude VARCHAR(30))");

        // An uploaded head image (a customer's here) is kept; the answer is its site-relative path.
        server.on("/android/uploadqunheadimg.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return call.userid() == null ? "-1" : call.store("headimg");
            }
        });
        // The publish tab's gate: yes for a shop's boss or customer manager.
        on("isIcustomermanager", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return myShops(call.userid()).isEmpty() ? "no" : "yes";
            }
        });
        // The shops whose CRM the user may enter, the shop id under userid.
        on("getmycustomermanagerofshops", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "-1" : Server.json(myShops(me));
            }
        });
        on("isshopboss", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "-1" : boss(server, me, call.param("shopid")) ? "bossself" : "notboss";
            }
        });
        on("getcustomerofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return customers(call, "", new Object[0]);
            }
        });
        on("getnearbysearchcustomerlistofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return customers(call, "", new Object[0]);
            }
        });
        on("searchcustomerofshop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String like = "%" + call.param("keyword") + "%";
                return customers(call, " AND (name LIKE ? OR mobile LIKE ? OR company LIKE ? OR address LIKE ? OR beizhu LIKE ?)",
                        new Object[]{like, like, like, like, like});
            }
        });
        // The shop's customers within NEARBY_METRES of the given point, nearest first.
        on("getcustomerlistdata", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(server, me, call.param("shopid"))) return "0";
                final double lat = Double.parseDouble(call.param("latitude"));
                final double lng = Double.parseDouble(call.param("longitude"));
                return Server.json(Server.within(lat, lng, NEARBY_METRES, server.rows("SELECT id, name, headimg, mobile AS phone,"
                        + " longitude, latitude, address FROM customers WHERE shopid = ? AND latitude <> '' AND longitude <> ''",
                        call.param("shopid"))));
            }
        });
        on("addcustomerAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(server, me, call.param("shopid"))) return "0";
                return String.valueOf(server.insert("INSERT INTO customers (shopid, muserid, name, company, mobile, sex, age,"
                                + " address, latitude, longitude, rank, beizhu, headimg, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        call.param("shopid"), me, call.param("name"), call.param("company"), call.param("mobile"),
                        "true".equals(call.param("sex")) ? "1" : "0", number(call.param("age")), call.param("address"),
                        call.param("latitude"), call.param("longitude"), number(call.param("rank")), call.param("beizhu"),
                        call.param("headimg"), Server.now()));
            }
        });
        on("getcustomerbycid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> c = server.row("SELECT * FROM customers WHERE id = ?", call.param("cid"));
                return c != null && staff(server, me, c.get("shopid")) ? Server.json(c) : "0";
            }
        });
        // Integer replies are failures here (the caller reads them so); success is a sentence.
        on("customerUpdateAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String cid = call.param("cid");
                if (!staff(server, me, call.param("shopid")) || server.row("SELECT id FROM customers WHERE id = ? AND shopid = ?",
                        cid, call.param("shopid")) == null) return "1";
                server.update("UPDATE customers SET name = ?, mobile = ?, company = ?, address = ?, beizhu = ?, sex = ?, age = ?,"
                                + " rank = ? WHERE id = ?", call.param("name"), call.param("mobile"), call.param("company"),
                        call.param("address"), call.param("beizhu"), "true".equals(call.param("sex")) ? "1" : "0",
                        number(call.param("age")), number(call.param("rank")), cid);
                if (!call.param("headimg").isEmpty()) {
                    server.update("UPDATE customers SET headimg = ? WHERE id = ?", call.param("headimg"), cid);
                }
                if ("1".equals(call.param("isupdatelocation"))) {
                    server.update("UPDATE customers SET latitude = ?, longitude = ? WHERE id = ?",
                            call.param("latitude"), call.param("longitude"), cid);
                }
                return "更新客户信息成功";
            }
        });
        // Deletes the customer with all its logs.
        on("masterdeletecustomer", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!boss(server, me, call.param("shopid"))) return "notboss";
                if (server.update("DELETE FROM customers WHERE id = ? AND shopid = ?", call.param("cid"), call.param("shopid")) == 0) {
                    return "0";
                }
                server.update("DELETE FROM customerlogs WHERE cid = ?", call.param("cid"));
                return "delok";
            }
        });
        // The shop's customers as an Excel (SpreadsheetML) workbook, for the boss.
        on("getcustomertoexcel", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String shopid = call.param("shopid");
                if (!boss(server, me, shopid)) return "notboss";
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workbook"
                        + " xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">"
                        + "<Worksheet ss:Name=\"customers\"><Table>");
                cells(x, "名称", "电话", "单位", "地址", "性别", "年龄", "级别", "备注", "添加时间");
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (Map<String, String> c : server.rows("SELECT * FROM customers WHERE shopid = ? ORDER BY id", shopid)) {
                    cells(x, c.get("name"), c.get("mobile"), c.get("company"), c.get("address"), "1".equals(c.get("sex")) ? "男" : "女",
                            c.get("age"), c.get("rank"), c.get("beizhu"), day.format(new Date(Long.parseLong(c.get("addtime")) * 1000)));
                }
                x.append("</Table></Worksheet></Workbook>");
                return new Call.Download("customers" + shopid + ".xls", x.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        // A log entry: text (as the app encodes it), an amount and its paid flag, images0..N or a video (images0) with its
        // thumbnail (images1). Answers the new log's id.
        on("fabucustomerlogAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String shopid = call.param("shopid");
                String cid = call.param("customerid");
                if (!staff(server, me, shopid) || server.row("SELECT id FROM customers WHERE id = ? AND shopid = ?", cid, shopid) == null) {
                    return "0";
                }
                String video = "";
                StringBuilder images = new StringBuilder();
                if ("video".equals(call.param("video"))) {
                    video = call.store("images0");
                    images.append(call.store("images1"));
                } else {
                    images.append(call.images(10));
                }
                return String.valueOf(server.insert("INSERT INTO customerlogs (cid, shopid, userid, content, images, video, money,"
                                + " nopay, latitude, longitude, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", cid, shopid, me,
                        call.param("content"), images.toString(), video, new BigDecimal(number(call.param("money"))),
                        "1".equals(call.param("nopay")) ? 1 : 0, call.param("latitude"), call.param("longitude"), Server.now()));
            }
        });
        on("getcustomerLogbycid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> c = server.row("SELECT shopid FROM customers WHERE id = ?", call.param("cid"));
                if (c == null || !staff(server, me, c.get("shopid"))) return "0";
                return Server.json(server.rows(LOG + "WHERE l.cid = ? ORDER BY l.id DESC", call.param("cid")));
            }
        });
        on("getmanagerLogbyuid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(server, me, call.param("shopid"))) return "0";
                return Server.json(server.rows(LOG + "WHERE l.shopid = ? AND l.userid = ? ORDER BY l.id DESC",
                        call.param("shopid"), call.param("muserid")));
            }
        });
        on("getallmanagerLogbyshopid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(server, me, call.param("shopid"))) return "0";
                return Server.json(server.rows(LOG + "WHERE l.shopid = ? ORDER BY l.id DESC", call.param("shopid")));
            }
        });
        // The bill of a log entry is received: it is paid from now on, where the user stood is kept.
        on("payactnopaybill", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> l = server.row("SELECT shopid FROM customerlogs WHERE id = ? AND nopay = 1", call.param("id"));
                if (l == null || !staff(server, me, l.get("shopid"))) return "0";
                server.update("UPDATE customerlogs SET nopay = 0, paytime = ?, paylatitude = ?, paylongitude = ? WHERE id = ?",
                        Server.now(), call.param("latitude"), call.param("longitude"), call.param("id"));
                return "ok";
            }
        });
        // The bills (log entries with an amount) of the shop, of one manager (muserid) or one customer (cid), oldest first.
        on("getbillLogbycid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return bills(call, false);
            }
        });
        on("getbillispaybycid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return bills(call, true);
            }
        });
        // The managers' daily settlements: per day, manager and paid flag, the sum of the bills, oldest first.
        on("getmanagerbillLogbyshopid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!staff(server, me, call.param("shopid"))) return "0";
                String nopay = call.param("nopay");
                List<Map<String, String>> rows = nopay.isEmpty()
                        ? server.rows(BILL + "ORDER BY l.addtime, l.id", call.param("shopid"))
                        : server.rows(BILL + "AND l.nopay = ? ORDER BY l.addtime, l.id", call.param("shopid"), nopay);
                Map<String, Map<String, String>> days = new LinkedHashMap<>();
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
                for (Map<String, String> b : rows) {
                    String time = day.format(new Date(Long.parseLong(b.get("addtime")) * 1000));
                    String key = time + "/" + b.get("muserid") + "/" + b.get("nopay");
                    Map<String, String> d = days.get(key);
                    if (d == null) {
                        d = new LinkedHashMap<>();
                        d.put("moneys", "0.00");
                        d.put("muserid", b.get("muserid"));
                        d.put("time", time);
                        d.put("nopay", b.get("nopay"));
                        d.put("wxnickname", b.get("wxnickname"));
                        days.put(key, d);
                    }
                    d.put("moneys", new BigDecimal(d.get("moneys")).add(new BigDecimal(b.get("money"))).toString());
                }
                return Server.json(new ArrayList<>(days.values()));
            }
        });
        // The shop's customer managers, for its boss.
        on("getmanagergridlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!boss(server, me, call.param("shopid"))) return "0";
                return Server.json(server.rows("SELECT " + Server.PERSON + " FROM customermanagers m JOIN users u ON u.userid = m.userid"
                        + " WHERE m.shopid = ? ORDER BY m.addtime", call.param("shopid")));
            }
        });
        on("deletemymanager", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!boss(server, me, call.param("shopid"))) return "0";
                return server.update("DELETE FROM customermanagers WHERE shopid = ? AND userid = ?",
                        call.param("shopid"), call.param("uid")) > 0 ? "delok" : "0";
            }
        });
        // The boss's fans who don't manage the shop's customers yet.
        on("getmyfriendnotmanagerlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (!boss(server, me, call.param("shopid"))) return "0";
                return Server.json(server.rows("SELECT " + Server.PERSON + " FROM fans f JOIN users u ON u.userid = f.fansuid"
                        + " WHERE f.userid = ? AND f.fansuid <> ? AND f.fansuid NOT IN (SELECT userid FROM customermanagers"
                        + " WHERE shopid = ?) ORDER BY f.addtime", me, me, call.param("shopid")));
            }
        });
        // A fan of the boss becomes a customer manager of the shop; the caller reads "alreadyexist" as done.
        on("setfriendtocustomer", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String shopid = call.param("shopid");
                String uid = call.param("uid");
                if (!boss(server, me, shopid) || server.row("SELECT userid FROM fans WHERE userid = ? AND fansuid = ?", me, uid) == null) {
                    return "0";
                }
                if (server.row("SELECT userid FROM customermanagers WHERE shopid = ? AND userid = ?", shopid, uid) == null) {
                    server.update("INSERT INTO customermanagers (shopid, userid, addtime) VALUES (?, ?, ?)", shopid, uid, Server.now());
                }
                return "alreadyexist";
            }
        });
    }

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/customer/" + action + ".php", endpoint);
    }

    /** The shops the user is the boss of or manages the customers of, in the form of the caller's QuitQunBean. */
    private List<Map<String, String>> myShops(String me) throws SQLException {
        return server.rows("SELECT id AS userid, name AS nickname, '' AS wxnickname, headimg, '' AS wxheadimgurl FROM shops"
                + " WHERE userid = ? OR id IN (SELECT shopid FROM customermanagers WHERE userid = ?) ORDER BY id", me, me);
    }

    static boolean boss(Server server, String me, String shopid) throws SQLException {
        return server.row("SELECT id FROM shops WHERE id = ? AND userid = ?", shopid, me) != null;
    }

    /** The boss or a customer manager of the shop. */
    static boolean staff(Server server, String me, String shopid) throws SQLException {
        return boss(server, me, shopid) || server.row("SELECT userid FROM customermanagers WHERE shopid = ? AND userid = ?", shopid, me) != null;
    }

    /** The shop's customers, newest first, narrowed by the given condition. */
    private Object customers(Call call, String where, Object[] args) throws SQLException {
        String me = call.userid();
        if (me == null) return "-1";
        if (!staff(server, me, call.param("shopid"))) return "0";
        Object[] all = new Object[args.length + 1];
        all[0] = call.param("shopid");
        System.arraycopy(args, 0, all, 1, args.length);
        return Server.json(server.rows("SELECT * FROM customers WHERE shopid = ?" + where + " ORDER BY addtime DESC, id DESC", all));
    }

    /** Bills of the shop; muserid and cid narrow them unless 0, and nopay (1 unpaid, 0 paid) when asked. */
    private Object bills(Call call, boolean byNopay) throws SQLException {
        String me = call.userid();
        if (me == null) return "-1";
        if (!staff(server, me, call.param("shopid"))) return "0";
        List<Object> args = new ArrayList<>();
        args.add(call.param("shopid"));
        StringBuilder sql = new StringBuilder(BILL);
        if (!"0".equals(call.param("muserid"))) {
            sql.append("AND l.userid = ? ");
            args.add(call.param("muserid"));
        }
        if (!"0".equals(call.param("cid"))) {
            sql.append("AND l.cid = ? ");
            args.add(call.param("cid"));
        }
        if (byNopay) {
            sql.append("AND l.nopay = ? ");
            args.add("1".equals(call.param("nopay")) ? 1 : 0);
        }
        return Server.json(server.rows(sql.append("ORDER BY l.addtime, l.id").toString(), args.toArray()));
    }

    private static void cells(StringBuilder x, String... values) {
        x.append("<Row>");
        for (String v : values) {
            x.append("<Cell><Data ss:Type=\"String\">").append(v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;")).append("</Data></Cell>");
        }
        x.append("</Row>");
    }

    private static String number(String s) {
        return s.isEmpty() ? "0" : s;
    }
}
