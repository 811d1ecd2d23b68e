// Part of the backend stand-in (see Server): the hotel desk of a shop (room types and rooms with their states, room
// openings with stays, renewals, room changes and check-out, goods and services consumed in a room, the hotel's
// customers, staff logs, bills and takings) and the guests' online bookings with their reviews, under /android/hotel/.
package com.valtavel.wanbaowang.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Hotel {
    /** "Nearby" rooms for guests: within this many metres. */
    private static final double NEARBY_METRES = 50000;
    /** Room states as the room board reads them. */
    private static final int FREE = 0, BUSY = 1, DIRTY = 2, LOCKED = 4;
    /** Online bookings: unpaid, paid, confirmed by the shop, checked in, confirmed by the guest, reviewed. */
    private static final int UNPAID = 0, PAID = 1, CONFIRMED = 2, CHECKED_IN = 3, GUEST_CONFIRMED = 4, REVIEWED = 5;
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String NICK = Server.nickname("u");
    private static final String ROOMTYPE = "SELECT id, shopid, roomtype, price, premoney, roominformation, ishourroom,"
            + " threehoursprice, isonline, onlineroomshu, roomimages, addtime FROM hotelroomtypes ";
    private static final String PREORDER = "SELECT p.id, p.userid, p.shopid, p.roomtypeid, p.days, p.price, p.money, p.toshoptime,"
            + " p.beizhu, p.state, p.addtime, p.suretime, p.intoshoptime, p.pingtime, t.roomtype, t.roomimages, t.premoney,"
            + " t.roominformation, s.name, s.address, s.longitude, s.latitude, s.phone, s.headimg, s.userid AS bossuid,"
            + " " + NICK + " AS nickname, u.wxheadimgurl AS wxheadimg, u.mobile FROM hotelpreorders p"
            + " JOIN hotelroomtypes t ON t.id = p.roomtypeid JOIN shops s ON s.id = p.shopid JOIN users u ON u.userid = p.userid ";

    private final Server server;

    Hotel(final Server server) throws SQLException {
        this.server = server;
        // The desk is a shop's (the market's shops); its staff are the shop's boss and customer managers (Customers').
        server.ddl("CREATE TABLE hotelroomtypes (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, roomtype VARCHAR(60),"
                        + " price VARCHAR(12), premoney VARCHAR(12), roominformation VARCHAR(2048), ishourroom INT,"
                        + " threehoursprice VARCHAR(12), isonline INT, onlineroomshu INT, roomimages VARCHAR(4000),"
                        + " addtime BIGINT, isdelete INT DEFAULT 0)",
                "CREATE TABLE hotelrooms (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, roomtypeid BIGINT,"
                        + " roomname VARCHAR(30), state INT DEFAULT 0, orderid BIGINT, lockuid BIGINT, addtime BIGINT,"
                        + " isdelete INT DEFAULT 0)",
                "CREATE TABLE hotelcustomers (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, muserid BIGINT,"
                        + " name VARCHAR(60), mobile VARCHAR(30), sex VARCHAR(1), age INT, birthtime BIGINT,"
                        + " address VARCHAR(255), cardid VARCHAR(30), company VARCHAR(255), beizhu VARCHAR(2048), rank INT,"
                        + " headimg VARCHAR(255), addtime BIGINT, isdelete INT DEFAULT 0)",
                // A room opening: a stay from intime to prelefttime, money is all that was taken for it.
                "CREATE TABLE hotelorders (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, roomid BIGINT,"
                        + " roomtypeid BIGINT, customerid BIGINT, muserid BIGINT, preorderid BIGINT, ishourroom INT,"
                        + " days INT, price VARCHAR(12), money DECIMAL(12,2), paytype INT, fromwhere INT, intime BIGINT,"
                        + " prelefttime BIGINT, lefttime BIGINT DEFAULT 0, state INT DEFAULT 0,"
                        + " trueroomfee DECIMAL(12,2), consumemoney DECIMAL(12,2), allmoney DECIMAL(12,2))",
                "CREATE TABLE hotelgoods (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, goodsname VARCHAR(60),"
                        + " goodsprice VARCHAR(12), goodsimage VARCHAR(255), addtime BIGINT, isdelete INT DEFAULT 0)",
                "CREATE TABLE hotelconsume (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, orderid BIGINT,"
                        + " roomid BIGINT, goodsid BIGINT, goodsname VARCHAR(60), goodsimg VARCHAR(255),"
                        + " price DECIMAL(12,2), goodsshu INT, muserid BIGINT, addtime BIGINT)",
                "CREATE TABLE hotellogs (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, muserid BIGINT,"
                        + " content VARCHAR(10000), images VARCHAR(4000), video VARCHAR(255), money DECIMAL(12,2),"
                        + " nopay INT, addtime BIGINT, paytime BIGINT DEFAULT 0)",
                // The desk's money: taken (positive) or paid out (negative), paid (nopay 0) or still owed (nopay 1).
                "CREATE TABLE hotelbills (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, muserid BIGINT,"
                        + " customerid BIGINT DEFAULT 0, orderid BIGINT DEFAULT 0, logid BIGINT DEFAULT 0, name VARCHAR(60),"
                        + " money DECIMAL(12,2), nopay INT DEFAULT 0, beizhu VARCHAR(255) DEFAULT '', addtime BIGINT)",
                "CREATE TABLE hotelpreorders (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, shopid BIGINT,"
                        + " roomtypeid BIGINT, days INT, price VARCHAR(12), money DECIMAL(12,2), toshoptime BIGINT,"
                        + " beizhu VARCHAR(2048), state INT DEFAULT 0, prepayid VARCHAR(64) DEFAULT '', orderid BIGINT DEFAULT 0,"
                        + " addtime BIGINT, suretime BIGINT DEFAULT 0, intoshoptime BIGINT DEFAULT 0, pingtime BIGINT DEFAULT 0,"
                        + " isdelete INT DEFAULT 0)",
                "CREATE TABLE hotelreviews (id BIGINT AUTO_INCREMENT PRIMARY KEY, preorderid BIGINT, userid BIGINT,"
                        + " shopid BIGINT, pingstar VARCHAR(8), pingcontent VARCHAR(2048), images VARCHAR(4000),"
                        + " video VARCHAR(255), addtime BIGINT)");

        // The shop's authorisation password (kept as the MD5 the app sends), asked before its important changes.
        server.on("/android/market/getshoppassword.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                Map<String, String> shop = server.row("SELECT password FROM shops WHERE id = ?", call.param("shopid"));
                return shop != null && !shop.get("password").isEmpty() && shop.get("password").equalsIgnoreCase(call.param("password"))
                        ? "ok" : "0";
            }
        });

        // ---- room board ----
        // The shop's room types, each with its rooms and their states.
        on("gethotelroominforation", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                List<Map<String, Object>> types = new ArrayList<>();
                for (Map<String, String> t : server.rows("SELECT id AS roomtypeid, roomtype, price FROM hotelroomtypes"
                        + " WHERE shopid = ? AND isdelete = 0 ORDER BY id", shopid)) {
                    Map<String, Object> type = new LinkedHashMap<String, Object>(t);
                    type.put("roomdata", server.rows("SELECT r.id, r.shopid, r.roomtypeid, r.roomname, r.state, r.orderid,"
                            + " t.roomtype, t.price, t.premoney FROM hotelrooms r JOIN hotelroomtypes t ON t.id = r.roomtypeid"
                            + " WHERE r.roomtypeid = ? AND r.isdelete = 0 ORDER BY r.id", t.get("roomtypeid")));
                    types.add(type);
                }
                return Server.list(types);
            }
        });
        // A free room is locked for the user about to open it; anything else can't be opened.
        on("getroomstateforenteropenroom", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return server.update("UPDATE hotelrooms SET state = ?, lockuid = ? WHERE id = ? AND shopid = ? AND isdelete = 0"
                        + " AND state = ?", LOCKED, me, call.param("roomid"), shopid, FREE) > 0 ? "ok" : "0";
            }
        });
        on("setroomstatetocleanedokact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return server.update("UPDATE hotelrooms SET state = ? WHERE id = ? AND shopid = ? AND state = ?",
                        FREE, call.param("roomid"), shopid, DIRTY) > 0 ? "ok" : "0";
            }
        });
        // Unlocks a locked room (an opened room stays as it is).
        on("noopenroomactreturnroomstate", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return server.update("UPDATE hotelrooms SET state = ?, lockuid = NULL WHERE id = ? AND shopid = ? AND state = ?",
                        FREE, call.param("roomid"), shopid, LOCKED) > 0 ? "ok" : "0";
            }
        });

        // ---- opening a room ----
        // The room with its type's prices; a room locked by the caller reads as free to the caller.
        on("getroominforbyid", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> room = server.row("SELECT r.id, r.shopid, r.roomtypeid, r.roomname, r.state, r.lockuid,"
                        + " r.addtime, t.roomtype, t.price, t.premoney, t.ishourroom, t.threehoursprice, t.isonline"
                        + " FROM hotelrooms r JOIN hotelroomtypes t ON t.id = r.roomtypeid WHERE r.id = ? AND r.shopid = ?"
                        + " AND r.isdelete = 0", call.param("roomid"), shopid);
                if (room == null) return "0";
                if (openableBy(room, me)) room.put("state", String.valueOf(FREE));
                room.remove("lockuid");
                return Server.json(room);
            }
        });
        on("getcustomerinfor", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> c = server.row("SELECT * FROM hotelcustomers WHERE shopid = ? AND mobile = ? AND mobile <> ''"
                        + " AND isdelete = 0", shopid, call.param("mobile"));
                return c == null ? "0" : Server.json(c);
            }
        });
        // A walk-in stay: the guest is kept among the shop's customers, what was taken goes into the bills.
        on("openroomAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> room = server.row("SELECT * FROM hotelrooms WHERE id = ? AND shopid = ? AND isdelete = 0",
                        call.param("roomid"), shopid);
                if (room == null || !openableBy(room, me)) return "0";
                boolean hourroom = "1".equals(call.param("ishourroom"));
                int days = hourroom ? 0 : integer(call.param("days"));
                BigDecimal money = money(call.param("money"));
                if (!hourroom && days < 1 || !isNumber(call.param("price")) || money == null) return "0";
                String cid = customer(call, me, shopid);
                long now = Server.now();
                long orderid = server.insert("INSERT INTO hotelorders (shopid, roomid, roomtypeid, customerid, muserid,"
                                + " ishourroom, days, price, money, paytype, fromwhere, intime, prelefttime) VALUES"
                                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shopid, room.get("id"), room.get("roomtypeid"), cid, me,
                        hourroom ? 1 : 0, days, call.param("price"), money, integer(call.param("paytype")),
                        integer(call.param("fromwhere")), now, leaveBy(now, days));
                occupy(room.get("id"), orderid);
                bill(shopid, me, cid, orderid, 0, call.param("name"), money, "开房");
                return String.valueOf(orderid);
            }
        });

        // ---- the stay ----
        on("getroomopeninfor", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                if (o == null) return "0";
                Map<String, String> info = new LinkedHashMap<>();
                for (String k : new String[]{"id", "shopid", "roomtypeid", "customerid", "muserid", "paytype", "fromwhere",
                        "ishourroom", "days", "price", "money", "intime", "prelefttime", "state"}) {
                    info.put(k, o.get(k));
                }
                info.put("orderid", o.get("id"));
                info.put("roomname", o.get("roomname"));
                info.put("roomtypename", o.get("roomtype"));
                info.put("roomprice", o.get("typeprice"));
                info.put("premoney", o.get("premoney"));
                info.put("canhourroom", o.get("typehourroom"));
                info.put("threehoursprice", o.get("threehoursprice"));
                info.put("roomimage", o.get("roomimages").split("\\|")[0]);
                info.put("day", String.valueOf(day(o)));
                info.put("yu", owed(o).negate().setScale(2, RoundingMode.HALF_UP).toPlainString());
                info.put("nickname", o.get("nickname"));
                Map<String, String> c = server.row("SELECT * FROM hotelcustomers WHERE id = ?", o.get("customerid"));
                for (String k : new String[]{"name", "sex", "birthtime", "mobile", "address", "company", "cardid", "rank",
                        "beizhu", "headimg"}) {
                    info.put(k, c == null ? "" : c.get(k));
                }
                Map<String, String> shop = server.row("SELECT name, phone, address FROM shops WHERE id = ?", shopid);
                info.put("shoptitle", shop.get("name"));
                info.put("shopphone", shop.get("phone"));
                info.put("shopaddress", shop.get("address"));
                return Server.json(info);
            }
        });
        on("getroomaddconsume", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                if (o == null) return "0";
                List<Map<String, String>> items = server.rows("SELECT id, shopid, orderid, goodsid, goodsname, goodsimg, price,"
                        + " goodsshu, muserid, addtime FROM hotelconsume WHERE orderid = ? ORDER BY addtime, id", o.get("id"));
                return Server.list(items);
            }
        });
        // More nights, paid for now.
        on("jiaofeixufangact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                int days = integer(call.param("days"));
                BigDecimal money = money(call.param("money"));
                if (o == null || !o.get("id").equals(call.param("oid")) || days < 0 || money == null || money.signum() <= 0) {
                    return "0";
                }
                server.update("UPDATE hotelorders SET days = days + ?, prelefttime = prelefttime + ?, money = money + ? WHERE id = ?",
                        days, days * 86400L, money, o.get("id"));
                bill(shopid, me, o.get("customerid"), Long.parseLong(o.get("id")), 0, customerName(o.get("customerid")), money, "续房");
                return "ok";
            }
        });
        // The free rooms a stay can move to; for an online booking (no roomid), the free rooms of its room type.
        on("getallfreeroomforexchangerroom", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String sql = "SELECT r.id, r.roomname, r.roomtypeid, t.roomtype, t.price FROM hotelrooms r"
                        + " JOIN hotelroomtypes t ON t.id = r.roomtypeid WHERE r.shopid = ? AND r.isdelete = 0 AND r.state = ? ";
                List<Map<String, String>> rooms;
                if (call.param("roomid").isEmpty()) {
                    Map<String, String> p = server.row("SELECT roomtypeid FROM hotelpreorders WHERE id = ? AND shopid = ?",
                            call.param("oid"), shopid);
                    if (p == null) return "0";
                    rooms = server.rows(sql + "AND r.roomtypeid = ? ORDER BY r.id", shopid, FREE, p.get("roomtypeid"));
                } else {
                    rooms = server.rows(sql + "AND r.id <> ? ORDER BY r.id", shopid, FREE, call.param("roomid"));
                }
                return Server.list(rooms);
            }
        });
        // The stay moves to a free room; the room left is to be cleaned. Answers the room moved to.
        on("exchangeroomAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                Map<String, String> to = server.row("SELECT * FROM hotelrooms WHERE id = ? AND shopid = ? AND isdelete = 0"
                        + " AND state = ?", call.param("toroomid"), shopid, FREE);
                if (o == null || to == null || !o.get("id").equals(call.param("oid"))) return "0";
                server.update("UPDATE hotelrooms SET state = ?, orderid = NULL WHERE id = ?", DIRTY, o.get("roomid"));
                occupy(to.get("id"), Long.parseLong(o.get("id")));
                server.update("UPDATE hotelorders SET roomid = ?, roomtypeid = ? WHERE id = ?", to.get("id"), to.get("roomtypeid"), o.get("id"));
                server.update("UPDATE hotelconsume SET roomid = ? WHERE orderid = ?", to.get("id"), o.get("id"));
                return to.get("id");
            }
        });
        // Check-out: the nights used and what was consumed are charged, the change is paid back from the desk, and
        // the room is to be cleaned. Answers ok with the check-out time.
        on("confirmoffchecklefthotel", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                if (o == null || !o.get("id").equals(call.param("oid"))) return "0";
                BigDecimal change = owed(o).negate();
                if (change.signum() < 0) return "0";
                BigDecimal roomfee = new BigDecimal(o.get("price")).multiply(BigDecimal.valueOf(day(o)));
                BigDecimal consumed = consumed(o.get("id"));
                long now = Server.now();
                server.update("UPDATE hotelorders SET state = 1, lefttime = ?, trueroomfee = ?, consumemoney = ?, allmoney = ?"
                        + " WHERE id = ?", now, roomfee, consumed, roomfee.add(consumed), o.get("id"));
                server.update("UPDATE hotelrooms SET state = ?, orderid = NULL WHERE id = ?", DIRTY, o.get("roomid"));
                if (change.signum() > 0) {
                    bill(shopid, me, o.get("customerid"), Long.parseLong(o.get("id")), 0, customerName(o.get("customerid")),
                            change.negate(), "退房找零");
                }
                return "ok" + now;
            }
        });

        // ---- goods and services, consumed in rooms ----
        on("gethotelgoodsofshop", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows("SELECT id, goodsname, goodsprice, goodsimage FROM hotelgoods WHERE shopid = ?"
                        + " AND isdelete = 0 ORDER BY id DESC", shopid));
            }
        });
        on("searchhotelgoodsofshop", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows("SELECT id, goodsname, goodsprice, goodsimage FROM hotelgoods WHERE shopid = ?"
                        + " AND isdelete = 0 AND goodsname LIKE ? ORDER BY id DESC", shopid, "%" + call.param("keyword") + "%"));
            }
        });
        on("addgoodsact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                if (call.param("goodsname").isEmpty() || !isNumber(call.param("goodsprice"))) return "0";
                server.insert("INSERT INTO hotelgoods (shopid, goodsname, goodsprice, goodsimage, addtime) VALUES (?, ?, ?, ?, ?)",
                        shopid, call.param("goodsname"), call.param("goodsprice"), call.param("goodsimage"), Server.now());
                return "ok";
            }
        });
        on("deletegoodsact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return server.update("UPDATE hotelgoods SET isdelete = 1 WHERE id = ? AND shopid = ?", call.param("goodsid"), shopid) > 0
                        ? "ok" : "0";
            }
        });
        // The goods ("5|8") in their counts ("2|1") are consumed in the room's stay, at today's prices.
        on("addordergoodsact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> o = stay(shopid, call.param("roomid"));
                String[] ids = call.param("goodsid").split("\\|");
                String[] counts = call.param("goodsshu").split("\\|");
                if (o == null || ids.length != counts.length) return "0";
                List<Map<String, String>> goods = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    Map<String, String> g = server.row("SELECT * FROM hotelgoods WHERE id = ? AND shopid = ? AND isdelete = 0", ids[i], shopid);
                    if (g == null || integer(counts[i]) < 1) return "0";
                    goods.add(g);
                }
                long now = Server.now();
                for (int i = 0; i < ids.length; i++) {
                    Map<String, String> g = goods.get(i);
                    server.insert("INSERT INTO hotelconsume (shopid, orderid, roomid, goodsid, goodsname, goodsimg, price, goodsshu,"
                                    + " muserid, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shopid, o.get("id"), o.get("roomid"),
                            g.get("id"), g.get("goodsname"), g.get("goodsimage"), new BigDecimal(g.get("goodsprice")),
                            integer(counts[i]), me, now);
                }
                return "ok";
            }
        });

        // ---- room types and rooms ----
        on("getroomtypelist", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows(ROOMTYPE + "WHERE shopid = ? AND isdelete = 0 ORDER BY id", shopid));
            }
        });
        // A room type with its images (images0..8); answers its id.
        on("addroomtypeAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String images = call.images(10);
                if (!roomtypeValid(call) || images.isEmpty()) return "0";
                return String.valueOf(server.insert("INSERT INTO hotelroomtypes (shopid, roomtype, price, premoney, roominformation,"
                                + " ishourroom, threehoursprice, isonline, onlineroomshu, roomimages, addtime) VALUES"
                                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shopid, call.param("roomtype"), call.param("price"),
                        call.param("premoney"), call.param("roominformation"), flag(call.param("ishourroom")),
                        call.param("threehoursprice"), flag(call.param("isonline")), integer(call.param("onlineroomshu")),
                        images, Server.now()));
            }
        });
        // The images are replaced only when new ones are sent; answers the room type's id.
        on("updateroomtypeAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String id = call.param("roomtypeid");
                if (!roomtypeValid(call) || server.row("SELECT id FROM hotelroomtypes WHERE id = ? AND shopid = ? AND isdelete = 0",
                        id, shopid) == null) return "0";
                server.update("UPDATE hotelroomtypes SET roomtype = ?, price = ?, premoney = ?, roominformation = ?, ishourroom = ?,"
                                + " threehoursprice = ?, isonline = ?, onlineroomshu = ? WHERE id = ?", call.param("roomtype"),
                        call.param("price"), call.param("premoney"), call.param("roominformation"), flag(call.param("ishourroom")),
                        call.param("threehoursprice"), flag(call.param("isonline")), integer(call.param("onlineroomshu")), id);
                String images = call.images(10);
                if (!images.isEmpty()) server.update("UPDATE hotelroomtypes SET roomimages = ? WHERE id = ?", images, id);
                return id;
            }
        });
        // Asked by id alone: the room type with its shop's name, for the shop's staff.
        on("getroomtypebyid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> t = server.row("SELECT t.*, s.name FROM hotelroomtypes t JOIN shops s ON s.id = t.shopid"
                        + " WHERE t.id = ? AND t.isdelete = 0", call.param("roomtypeid"));
                if (t == null || !Customers.staff(server, me, t.get("shopid"))) return "0";
                t.remove("isdelete");
                return Server.json(t);
            }
        });
        on("getroomlistsametype", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows("SELECT id, shopid, roomtypeid, roomname, state, addtime FROM hotelrooms WHERE shopid = ?"
                        + " AND roomtypeid = ? AND isdelete = 0 ORDER BY id", shopid, call.param("roomtypeid")));
            }
        });
        // A room number is the shop's once.
        on("addroomact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String name = call.param("roomname").trim();
                if (name.isEmpty() || server.row("SELECT id FROM hotelroomtypes WHERE id = ? AND shopid = ? AND isdelete = 0",
                        call.param("roomtypeid"), shopid) == null) return "0";
                if (server.row("SELECT id FROM hotelrooms WHERE shopid = ? AND roomname = ? AND isdelete = 0", shopid, name) != null) {
                    return "alreadyexist";
                }
                server.insert("INSERT INTO hotelrooms (shopid, roomtypeid, roomname, addtime) VALUES (?, ?, ?, ?)",
                        shopid, call.param("roomtypeid"), name, Server.now());
                return "ok";
            }
        });
        // A room with a guest in it, or being opened, stays.
        on("deleteroomhao", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return server.update("UPDATE hotelrooms SET isdelete = 1 WHERE id = ? AND shopid = ? AND roomtypeid = ?"
                        + " AND state IN (?, ?)", call.param("roomid"), shopid, call.param("roomtypeid"), FREE, DIRTY) > 0 ? "ok" : "0";
            }
        });
        on("deleteroomtype", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String id = call.param("roomtypeid");
                if (server.row("SELECT id FROM hotelrooms WHERE roomtypeid = ? AND isdelete = 0", id) != null) return "0";
                return server.update("UPDATE hotelroomtypes SET isdelete = 1 WHERE id = ? AND shopid = ?", id, shopid) > 0 ? "ok" : "0";
            }
        });

        // ---- staff logs and bills ----
        // A log entry: text (as the app encodes it), an amount with its paid flag (a bill), images0..N or a video
        // (images0) with its thumbnail (images1). Answers the new log's id.
        on("fabuhotellogAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String video = "";
                String images;
                if ("video".equals(call.param("video"))) {
                    video = call.store("images0");
                    images = call.store("images1");
                } else {
                    images = call.images(10);
                }
                BigDecimal money = call.param("money").isEmpty() ? BigDecimal.ZERO : money(call.param("money"));
                if (money == null) return "0";
                int nopay = "1".equals(call.param("nopay")) ? 1 : 0;
                long id = server.insert("INSERT INTO hotellogs (shopid, muserid, content, images, video, money, nopay, addtime)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", shopid, me, call.param("content"), images, video, money, nopay, Server.now());
                if (money.signum() != 0) {
                    server.insert("INSERT INTO hotelbills (shopid, muserid, logid, name, money, nopay, beizhu, addtime)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", shopid, me, id, "日志", money, nopay, "日志", Server.now());
                }
                return String.valueOf(id);
            }
        });
        on("getallhotelLogbyshopid", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows(logs("l.shopid = ?"), shopid));
            }
        });
        // One staff member's logs (the caller's own when none is named).
        on("getstaffLogofshopbyuid", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String muserid = call.param("muserid").isEmpty() ? me : call.param("muserid");
                return Server.list(server.rows(logs("l.shopid = ? AND l.muserid = ?"), shopid, muserid));
            }
        });
        // An owed amount of a log is received.
        on("payactnopaybill", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                String id = call.param("id");
                if (server.update("UPDATE hotellogs SET nopay = 0, paytime = ? WHERE id = ? AND shopid = ? AND nopay = 1",
                        Server.now(), id, shopid) == 0) return "0";
                server.update("UPDATE hotelbills SET nopay = 0 WHERE logid = ?", id);
                return "ok";
            }
        });
        // The bills, oldest first: of one staff member (muserid), one customer (cid, unless 0), paid or owed (nopay).
        on("getbillofhotelbythis", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(bills(call, shopid));
            }
        });
        // The bills summed per day, staff member and paid flag, oldest first.
        on("getbillofhotelgroupby", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, Map<String, String>> days = new LinkedHashMap<>();
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
                for (Map<String, String> b : bills(call, shopid)) {
                    String time = day.format(new Date(Long.parseLong(b.get("addtime")) * 1000));
                    String key = time + "/" + b.get("muserid") + "/" + b.get("nopay");
                    Map<String, String> d = days.get(key);
                    if (d == null) {
                        d = new LinkedHashMap<>();
                        d.put("moneys", "0.00");
                        d.put("time", time);
                        d.put("muserid", b.get("muserid"));
                        d.put("nickname", b.get("nickname"));
                        d.put("nopay", b.get("nopay"));
                        days.put(key, d);
                    }
                    d.put("moneys", new BigDecimal(d.get("moneys")).add(new BigDecimal(b.get("money"))).toPlainString());
                }
                return Server.list(new ArrayList<>(days.values()));
            }
        });
        // Stays checked out, in the order they left.
        on("getfinishorderlist", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows("SELECT o.id, o.customerid, o.roomid, o.roomtypeid, o.state, o.days, o.intime AS addtime,"
                        + " o.shopid, r.roomname, o.price, o.lefttime, o.paytype, o.allmoney, o.money, 0 AS nopay, o.fromwhere,"
                        + " o.consumemoney, o.trueroomfee, o.muserid, t.roomtype AS roomtypename FROM hotelorders o"
                        + " JOIN hotelrooms r ON r.id = o.roomid JOIN hotelroomtypes t ON t.id = o.roomtypeid"
                        + " WHERE o.shopid = ? AND o.state = 1 ORDER BY o.lefttime, o.id", shopid));
            }
        });
        // The desk's takings not yet handed in, "total|whole yuan that can be handed in"; 0 when there is nothing.
        on("getmoneyshopyue", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                BigDecimal total = takings(shopid);
                BigDecimal whole = total.setScale(0, RoundingMode.DOWN);
                return whole.signum() > 0 ? total.toPlainString() + "|" + whole.toPlainString() : "0";
            }
        });
        // Takings handed in leave the desk.
        on("submitmoneyact", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                BigDecimal money = money(call.param("money"));
                if (money == null || money.compareTo(BigDecimal.ONE) < 0 || money.compareTo(takings(shopid)) > 0) return "0";
                server.insert("INSERT INTO hotelbills (shopid, muserid, name, money, nopay, beizhu, addtime) VALUES (?, ?, ?, ?, 0, ?, ?)",
                        shopid, me, "上交营业款", money.negate(), call.param("beizhu"), Server.now());
                return "ok";
            }
        });

        // ---- online bookings (guests) ----
        // The online room types of the shops within NEARBY_METRES of the guest, nearest first, with the rooms left.
        on("getroomnearbylist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (!isNumber(call.param("latitude")) || !isNumber(call.param("longitude"))) return "0";
                final double lat = Double.parseDouble(call.param("latitude"));
                final double lng = Double.parseDouble(call.param("longitude"));
                List<Map<String, String>> near = Server.within(lat, lng, NEARBY_METRES, server.rows("SELECT t.*, s.name, s.address,"
                        + " s.longitude, s.latitude, s.headimg, s.phone, s.userid AS bossuid FROM hotelroomtypes t JOIN shops s"
                        + " ON s.id = t.shopid WHERE t.isdelete = 0 AND t.isonline = 1 AND s.latitude <> '' AND s.longitude <> ''"));
                for (Map<String, String> t : near) t.put("onlineroomshu", String.valueOf(roomsLeft(t.get("id"))));
                return Server.list(near);
            }
        });
        on("getroomtypeinfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> t = server.row("SELECT t.*, t.shopid, s.name, s.headimg, s.longitude, s.latitude, s.address, s.phone,"
                        + " s.information, s.userid FROM hotelroomtypes t JOIN shops s ON s.id = t.shopid WHERE t.id = ?"
                        + " AND t.isdelete = 0 AND t.isonline = 1", call.param("roomtypeid"));
                if (t == null) return "0";
                t.put("onlineroomshu", String.valueOf(roomsLeft(t.get("id"))));
                return Server.json(t);
            }
        });
        // A booking of nights from the arrival time, to be paid now with WeChat Pay; -9 when no room is left.
        on("orderandpay", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> t = server.row("SELECT * FROM hotelroomtypes WHERE id = ? AND isdelete = 0 AND isonline = 1",
                        call.param("roomtypeid"));
                int days = integer(call.param("days"));
                if (t == null || days < 1 || days > 31 || integer(call.param("toshoptime")) < 1) return "0";
                if (roomsLeft(t.get("id")) < 1) return "-9";
                return String.valueOf(server.insert("INSERT INTO hotelpreorders (userid, shopid, roomtypeid, days, price, money,"
                                + " toshoptime, beizhu, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", me, t.get("shopid"), t.get("id"),
                        days, t.get("price"), new BigDecimal(t.get("price")).multiply(BigDecimal.valueOf(days)),
                        integer(call.param("toshoptime")), call.param("beizhu"), Server.now()));
            }
        });
        // The WeChat Pay request for the guest's unpaid booking (the booking stays unpaid until WeChat Pay reports it).
        on("orderandpaying", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> p = server.row("SELECT * FROM hotelpreorders WHERE id = ? AND userid = ? AND state = ?"
                        + " AND isdelete = 0", call.param("oid"), me, UNPAID);
                return p == null ? "0" : Market.payRequest(server, "hotelpreorders", p);
            }
        });
        on("repayorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> p = server.row("SELECT * FROM hotelpreorders WHERE id = ? AND userid = ? AND state = ?"
                        + " AND isdelete = 0", call.param("oid"), me, UNPAID);
                if (p == null || server.row("SELECT id FROM hotelroomtypes WHERE id = ? AND isdelete = 0 AND isonline = 1",
                        p.get("roomtypeid")) == null || roomsLeft(p.get("roomtypeid")) < 1) return "0";
                return Market.payRequest(server, "hotelpreorders", p);
            }
        });
        on("getmyhotelroompreorderlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.list(server.rows(PREORDER + "WHERE p.userid = ? AND p.isdelete = 0 ORDER BY p.id DESC", me));
            }
        });
        // A booking, for its guest or its shop's staff; "delete" once the guest deleted it.
        on("getpreorderroominfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> p = server.row(PREORDER + "WHERE p.id = ?", call.param("oid"));
                if (p == null || !p.get("userid").equals(me) && !Customers.staff(server, me, p.get("shopid"))) return "0";
                if (server.row("SELECT id FROM hotelpreorders WHERE id = ? AND isdelete = 1", p.get("id")) != null) return "delete";
                return Server.json(p);
            }
        });
        on("deleteorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE hotelpreorders SET isdelete = 1 WHERE id = ? AND userid = ? AND state = ?",
                        call.param("oid"), me, UNPAID) > 0 ? "delok" : "0";
            }
        });
        // The guest confirms having checked in, and the money paid for the booking goes to the shop's boss, into the
        // wallet (the tabfragment area's moneybag and moneylog, Chats').
        on("confirmruzhuact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (server.update("UPDATE hotelpreorders SET state = ? WHERE id = ? AND userid = ? AND state = ?",
                        GUEST_CONFIRMED, call.param("oid"), me, CHECKED_IN) == 0) return "0";
                Map<String, String> p = server.row("SELECT p.money, s.userid FROM hotelpreorders p JOIN shops s ON s.id = p.shopid"
                        + " WHERE p.id = ?", call.param("oid"));
                Chats.credit(server, p.get("userid"), new BigDecimal(p.get("money")), "酒店订房款");
                return "ok";
            }
        });
        // The guest's review of the stay: stars, text, images0..8 or a video (images0) with its thumbnail (images1).
        on("pingjiahotelAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> p = server.row("SELECT * FROM hotelpreorders WHERE id = ? AND userid = ? AND state = ?",
                        call.param("oid"), me, GUEST_CONFIRMED);
                if (p == null || !isNumber(call.param("pingstar"))) return "0";
                String video = "";
                String images;
                if ("video".equals(call.param("video"))) {
                    video = call.store("images0");
                    images = call.store("images1");
                } else {
                    images = call.images(10);
                }
                long now = Server.now();
                server.insert("INSERT INTO hotelreviews (preorderid, userid, shopid, pingstar, pingcontent, images, video, addtime)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", p.get("id"), me, p.get("shopid"), call.param("pingstar"),
                        call.param("pingcontent"), images, video, now);
                server.update("UPDATE hotelpreorders SET state = ?, pingtime = ? WHERE id = ?", REVIEWED, now, p.get("id"));
                return "ok";
            }
        });

        // ---- online bookings (the shop) ----
        on("getonlineorderlistofshop", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                return Server.list(server.rows(PREORDER + "WHERE p.shopid = ? AND p.state >= ? AND p.isdelete = 0 ORDER BY p.id DESC",
                        shopid, PAID));
            }
        });
        on("surepreorderact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> p = server.row("SELECT shopid FROM hotelpreorders WHERE id = ? AND isdelete = 0", call.param("oid"));
                if (p == null || !Customers.staff(server, me, p.get("shopid"))) return "0";
                return server.update("UPDATE hotelpreorders SET state = ?, suretime = ? WHERE id = ? AND state = ?",
                        CONFIRMED, Server.now(), call.param("oid"), PAID) > 0 ? "sureok" : "0";
            }
        });
        // The booked guest arrives: a stay in the room chosen, for the nights booked and the money paid online.
        on("openroomforpreorderAct", new Staff() {
            @Override
            Object handle(Call call, String me, String shopid) throws Exception {
                Map<String, String> p = server.row("SELECT * FROM hotelpreorders WHERE id = ? AND shopid = ? AND state = ?"
                        + " AND isdelete = 0", call.param("oid"), shopid, CONFIRMED);
                Map<String, String> room = server.row("SELECT * FROM hotelrooms WHERE id = ? AND shopid = ? AND isdelete = 0",
                        call.param("roomid"), shopid);
                if (p == null || room == null || !openableBy(room, me) || call.param("name").trim().length() < 2) return "0";
                String cid = customer(call, me, shopid);
                long now = Server.now();
                int days = Integer.parseInt(p.get("days"));
                long orderid = server.insert("INSERT INTO hotelorders (shopid, roomid, roomtypeid, customerid, muserid, preorderid,"
                                + " ishourroom, days, price, money, paytype, fromwhere, intime, prelefttime) VALUES"
                                + " (?, ?, ?, ?, ?, ?, 0, ?, ?, ?, 4, 0, ?, ?)", shopid, room.get("id"), room.get("roomtypeid"), cid, me,
                        p.get("id"), days, p.get("price"), new BigDecimal(p.get("money")), now, leaveBy(now, days));
                occupy(room.get("id"), orderid);
                server.update("UPDATE hotelpreorders SET state = ?, intoshoptime = ?, orderid = ? WHERE id = ?",
                        CHECKED_IN, now, orderid, p.get("id"));
                return String.valueOf(orderid);
            }
        });
    }

    /** An endpoint of a shop's desk: the caller must be signed in (-1) and the shop's boss or staff (0). */
    private abstract class Staff implements Server.Endpoint {
        @Override
        public Object handle(Call call) throws Exception {
            String me = call.userid();
            if (me == null) return "-1";
            String shopid = call.param("shopid");
            return Customers.staff(server, me, shopid) ? handle(call, me, shopid) : "0";
        }

        abstract Object handle(Call call, String me, String shopid) throws Exception;
    }

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/hotel/" + action + ".php", endpoint);
    }

    /** A room the user may open: free, or locked by the user on the way to opening it. */
    private static boolean openableBy(Map<String, String> room, String me) {
        return String.valueOf(FREE).equals(room.get("state"))
                || String.valueOf(LOCKED).equals(room.get("state")) && me.equals(room.get("lockuid"));
    }

    private void occupy(String roomid, long orderid) throws SQLException {
        server.update("UPDATE hotelrooms SET state = ?, orderid = ?, lockuid = NULL WHERE id = ?", BUSY, orderid, roomid);
    }

    /** The guest of a stay among the shop's customers (by mobile, when given): updated, or added. Gives the id. */
    private String customer(Call call, String me, String shopid) throws SQLException {
        int age = integer(call.param("age"));
        Calendar birth = Calendar.getInstance(CHINA);
        birth.add(Calendar.YEAR, -age);
        String mobile = call.param("mobile").trim();
        Map<String, String> c = mobile.isEmpty() ? null
                : server.row("SELECT id, headimg FROM hotelcustomers WHERE shopid = ? AND mobile = ? AND isdelete = 0", shopid, mobile);
        String headimg = call.param("headimg").isEmpty() && c != null ? c.get("headimg") : call.param("headimg");
        Object[] values = {call.param("name").trim(), mobile, "1".equals(call.param("sex")) ? "1" : "0", age,
                birth.getTimeInMillis() / 1000, call.param("address"), call.param("cardid"), call.param("company"),
                call.param("beizhu"), integer(call.param("rank")), headimg};
        if (c != null) {
            Object[] args = java.util.Arrays.copyOf(values, values.length + 1);
            args[values.length] = c.get("id");
            server.update("UPDATE hotelcustomers SET name = ?, mobile = ?, sex = ?, age = ?, birthtime = ?, address = ?, cardid = ?,"
                    + " company = ?, beizhu = ?, rank = ?, headimg = ? WHERE id = ?", args);
            return c.get("id");
        }
        Object[] args = java.util.Arrays.copyOf(values, values.length + 3);
        args[values.length] = shopid;
        args[values.length + 1] = me;
        args[values.length + 2] = Server.now();
        return String.valueOf(server.insert("INSERT INTO hotelcustomers (name, mobile, sex, age, birthtime, address, cardid, company,"
                + " beizhu, rank, headimg, shopid, muserid, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args));
    }

    private String customerName(String cid) throws SQLException {
        String name = server.value("SELECT name FROM hotelcustomers WHERE id = ?", cid);
        return name == null ? "" : name;
    }

    /** Check-out is due by noon (China time), the given nights after the day of arrival; an hour room's after 3 hours. */
    private static long leaveBy(long intime, int days) {
        if (days == 0) return intime + 3 * 3600;
        Calendar c = Calendar.getInstance(CHINA);
        c.setTimeInMillis(intime * 1000);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    /** The room's current stay, with its room, type and the staff member who opened it. */
    private Map<String, String> stay(String shopid, String roomid) throws SQLException {
        return server.row("SELECT o.*, r.roomname, t.roomtype, t.price AS typeprice, t.premoney, t.ishourroom AS typehourroom,"
                + " t.threehoursprice, t.roomimages, " + NICK + " AS nickname FROM hotelrooms r JOIN hotelorders o ON o.id = r.orderid"
                + " JOIN hotelroomtypes t ON t.id = o.roomtypeid JOIN users u ON u.userid = o.muserid WHERE r.id = ? AND r.shopid = ?"
                + " AND r.state = ? AND o.state = 0", roomid, shopid, BUSY);
    }

    /** The night of the stay it is now (an hour room counts 3-hour periods), at least 1. */
    private static long day(Map<String, String> o) {
        long stayed = Server.now() - Long.parseLong(o.get("intime"));
        long period = "1".equals(o.get("ishourroom")) ? 3 * 3600 : 86400;
        return Math.max(1, (stayed + period - 1) / period);
    }

    private BigDecimal consumed(String orderid) throws SQLException {
        String sum = server.value("SELECT SUM(price * goodsshu) FROM hotelconsume WHERE orderid = ?", orderid);
        return sum == null ? BigDecimal.ZERO : new BigDecimal(sum);
    }

    /** What the stay costs so far beyond what was taken (negative: the guest's balance). */
    private BigDecimal owed(Map<String, String> o) throws SQLException {
        return new BigDecimal(o.get("price")).multiply(BigDecimal.valueOf(day(o))).add(consumed(o.get("id")))
                .subtract(new BigDecimal(o.get("money")));
    }

    private void bill(String shopid, String me, String cid, long orderid, long logid, String name, BigDecimal money, String beizhu)
            throws SQLException {
        server.insert("INSERT INTO hotelbills (shopid, muserid, customerid, orderid, logid, name, money, nopay, beizhu, addtime)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?, ?)", shopid, me, cid == null ? "0" : cid, orderid, logid, name, money, beizhu, Server.now());
    }

    private List<Map<String, String>> bills(Call call, String shopid) throws SQLException {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT b.id, b.shopid, b.muserid, b.customerid, b.name, b.money, b.nopay, b.addtime,"
                + " " + NICK + " AS nickname FROM hotelbills b JOIN users u ON u.userid = b.muserid WHERE b.shopid = ? ");
        args.add(shopid);
        if (!call.param("muserid").isEmpty() && !"0".equals(call.param("muserid"))) {
            sql.append("AND b.muserid = ? ");
            args.add(call.param("muserid"));
        }
        if (!call.param("cid").isEmpty() && !"0".equals(call.param("cid"))) {
            sql.append("AND b.customerid = ? ");
            args.add(call.param("cid"));
        }
        if (!call.param("nopay").isEmpty()) {
            sql.append("AND b.nopay = ? ");
            args.add("1".equals(call.param("nopay")) ? 1 : 0);
        }
        return server.rows(sql.append("ORDER BY b.addtime, b.id").toString(), args.toArray());
    }

    /** The money at the desk: every paid bill, hand-ins included. */
    private BigDecimal takings(String shopid) throws SQLException {
        String sum = server.value("SELECT SUM(money) FROM hotelbills WHERE shopid = ? AND nopay = 0", shopid);
        return sum == null ? new BigDecimal("0.00") : new BigDecimal(sum).setScale(2, RoundingMode.HALF_UP);
    }

    private static String logs(String where) {
        return "SELECT l.id, l.shopid, l.muserid, l.content, l.images, l.video, l.money, l.nopay, l.addtime, " + NICK
                + " AS nickname, u.headimg FROM hotellogs l JOIN users u ON u.userid = l.muserid WHERE " + where + " ORDER BY l.id DESC";
    }

    /** The rooms of an online room type that can still be booked: those put online less the paid bookings not yet in. */
    private int roomsLeft(String roomtypeid) throws SQLException {
        String online = server.value("SELECT onlineroomshu FROM hotelroomtypes WHERE id = ?", roomtypeid);
        String held = server.value("SELECT COUNT(*) FROM hotelpreorders WHERE roomtypeid = ? AND state IN (?, ?) AND isdelete = 0",
                roomtypeid, PAID, CONFIRMED);
        return Integer.parseInt(online) - Integer.parseInt(held);
    }

    private static boolean roomtypeValid(Call call) {
        return !call.param("roomtype").trim().isEmpty() && isNumber(call.param("price")) && isNumber(call.param("premoney"))
                && isNumber(call.param("threehoursprice"));
    }

    private static boolean isNumber(String s) {
        return money(s) != null;
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int flag(String s) {
        return "1".equals(s) ? 1 : 0;
    }
}
