// Part of the backend stand-in (see Server): the market under /android/market/ (shops, goods and their videos, orders
// with joint buys, WeChat Pay requests, shipping, reviews, shipping addresses, delivery riders) and the courier
// tracking lookup /android/kd/KdApiSearch1.php.
package com.valtavel.wanbaowang.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class Market {
    /** Orders: unpaid, paid (to ship), shipped (to receive), received (to review), reviewed. */
    private static final int UNPAID = 0, PAID = 1, SENT = 2, RECEIVED = 3, REVIEWED = 4;
    /** A rider's delivery: waiting for a rider, taken (to pick up), picked up (to hand over), handed over. */
    private static final int WAITING = 1, TAKEN = 2, PICKED = 3, HANDED = 4;
    private static final int PAGE = 10;
    private static final long DAY = 24 * 60 * 60;
    /** Riders see deliveries of shops within this many metres. */
    private static final double RIDER_METRES = 10000;
    /** The WeChat Pay merchant of orders, hotel bookings and wallet payments (placeholders, as the app's own app id). */
    static final String WX_APPID = "YOUR_WECHAT_APP_ID", WX_MCH_ID = "YOUR_WECHAT_MCH_ID", WX_KEY = "YOUR_WECHAT_PAY_KEY";
    private static final String SOLD = "(SELECT COALESCE(SUM(so.geshu), 0) FROM orders so WHERE so.goodsid = g.id AND so.state >= 1)";
    private static final String SHOP = "SELECT id, userid, name, address, phone, worktime, headimg, information, zone, latitude,"
            + " longitude, rate, images, video, haswaimai, firstkm, afterkm, addtime, isnavigation FROM shops ";
    private static final String GOODSLIST = "SELECT g.id, g.images, g.goodsname, g.alongprice, " + SOLD + " AS goodscount,"
            + " g.issell, g.kuchunshu, g.ischuxiaoping, g.miaostarttime FROM goods g ";
    private static final String SHOPPOSTS = "SELECT a.*, u.nickname, u.wxnickname AS username, " + Server.headimg("u")
            + " AS headimg FROM adv a JOIN users u ON u.userid = a.userid WHERE a.userid = (SELECT userid FROM shops WHERE id = ?)"
            + " AND a.isdelete = '0' ";
    private static final String GOODS = "SELECT g.id, g.goodsname, g.aloneprice, g.alongprice, " + SOLD + " AS goodscount,"
            + " g.ischuxiaoping, g.miaostarttime, g.kuchunshu, g.customeroption, g.goodscontent, g.images, g.shopid,"
            + " s.userid, s.information, g.iswaimai, g.waimai, g.category FROM goods g JOIN shops s ON s.id = g.shopid ";
    /** The paid partner order of a joint buy: the one it joined, or the one that joined it. */
    private static final String PARTNER = " FROM orders p JOIN users pu ON pu.userid = p.userid WHERE o.ishe = 1 AND o.state >= 1"
            + " AND p.state >= 1 AND p.isdelete = 0 AND (p.id = o.heoid OR p.heoid = o.id) ORDER BY p.id FETCH FIRST 1 ROWS ONLY";
    private static final String ORDER = "SELECT o.id, o.shopid, o.name, o.phone, o.address, s.address AS saddress, o.kuaidiname,"
            + " o.kuaidicomid, o.kuaididanhao, o.kuaididanlabel, o.kuaididanlabel2, o.sendtime, o.receivetime, o.goodsid, o.geshu,"
            + " o.customselect, g.kuchunshu AS gkuchunshu, o.paymoney, o.price, o.yunfee, o.youhui, o.addtime,"
            + " CASE WHEN o.state > 0 THEN 1 ELSE 0 END AS ispay, o.paytime, o.state, s.userid AS suid, s.id AS sid, s.latitude,"
            + " s.longitude, o.zone, o.ordersn, o.isdelete, o.ishe, o.keycode, g.goodsname, g.images AS gimages, o.stype, o.userid,"
            + " " + Server.headimg("u") + " AS headimg1, o.userid AS userid1,"
            + " COALESCE((SELECT " + Server.headimg("pu") + PARTNER + "), '') AS headimg2,"
            + " COALESCE((SELECT CAST(p.userid AS VARCHAR)" + PARTNER + "), '') AS userid2,"
            + " s.headimg AS sheadimg, g.isdelete AS gisdelete, g.issell AS gissell, s.name AS sname, s.phone AS sphone,"
            + " s.userid AS shopuid, o.heuserid, o.liuyan, o.dispute, o.errorci, o.pingstar, o.pingcontent, o.pingimgs,"
            + " o.pingvideo, o.pingtime, " + Server.nickname("u") + " AS buynickname1"
            + " FROM orders o JOIN goods g ON g.id = o.goodsid JOIN shops s ON s.id = o.shopid JOIN users u ON u.userid = o.userid ";
    private static final String DRIVE = "SELECT o.id, o.id AS orderid, o.goodsid, o.addtime, 1 AS ispay, o.shopid,"
            + " s.userid AS selleruid, CASE WHEN o.driveruid IS NULL THEN 1 ELSE o.drivestate END AS state, g.goodsname,"
            + " CASE WHEN LOCATE('|', g.images) > 0 THEN LEFT(g.images, LOCATE('|', g.images) - 1) ELSE g.images END AS goodsimg,"
            + " o.geshu, o.userid AS buyeruid, " + Server.headimg("u") + " AS buyerheadimg, " + Server.nickname("u")
            + " AS buyernickname, o.liuyan, o.customselect, o.isdelete, " + Server.nickname("su") + " AS sellernickname, "
            + Server.headimg("su") + " AS sellerheadimg, o.name AS receivename, o.phone AS receivephone, o.receivetime,"
            + " o.sendtime, o.address AS receiveaddress, o.zone AS receivezone, s.name AS shopname, s.phone AS shopphone,"
            + " s.address AS shopaddress, s.headimg AS shopheadimg, s.latitude AS shoplatitude, s.longitude AS shoplongitude,"
            + " o.latitude AS receivelatitude, o.longitude AS receivelongitude, o.ordersn AS expresssn, o.drivetime AS expresstime,"
            + " COALESCE(" + Server.headimg("du") + ", '') AS expressheadimg, COALESCE(CAST(o.driveruid AS VARCHAR), '')"
            + " AS expressuid, COALESCE(du.mobile, '') AS expressphone, COALESCE(w.truename, '') AS expresstruename, o.ordersn,"
            + " o.yunfee AS expressfee, CAST(o.id AS VARCHAR) AS simplesn FROM orders o JOIN goods g ON g.id = o.goodsid"
            + " JOIN shops s ON s.id = o.shopid JOIN users u ON u.userid = o.userid JOIN users su ON su.userid = s.userid"
            + " LEFT JOIN users du ON du.userid = o.driveruid LEFT JOIN moneybag w ON w.userid = o.driveruid ";

    private final Server server;
    private final Random random = new Random();

    Market(final Server server) throws SQLException {
        this.server = server;
        // shops: one a user (its boss); the other areas read and join them (the hotel desk, coupons, customers, zones).
        server.ddl("CREATE TABLE shops (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT,"
                        + " name VARCHAR(100) DEFAULT '', headimg VARCHAR(255) DEFAULT '', addtime BIGINT,"
                        + " phone VARCHAR(30) DEFAULT '', address VARCHAR(255) DEFAULT '', longitude VARCHAR(30) DEFAULT '',"
                        + " latitude VARCHAR(30) DEFAULT '', information VARCHAR(2048) DEFAULT '', password VARCHAR(64) DEFAULT '',"
                        + " district VARCHAR(50) DEFAULT '', worktime VARCHAR(100) DEFAULT '', zone VARCHAR(50) DEFAULT '',"
                        + " province VARCHAR(50) DEFAULT '', city VARCHAR(50) DEFAULT '', rate VARCHAR(10) DEFAULT '0',"
                        + " images VARCHAR(4000) DEFAULT '', video VARCHAR(255) DEFAULT '', haswaimai VARCHAR(1) DEFAULT '0',"
                        + " firstkm VARCHAR(12) DEFAULT '0', afterkm VARCHAR(12) DEFAULT '0', isnavigation VARCHAR(1) DEFAULT '1')",
                "CREATE TABLE goods (id BIGINT AUTO_INCREMENT PRIMARY KEY, shopid BIGINT, userid BIGINT, category VARCHAR(50),"
                        + " categoryid INT, goodsname VARCHAR(100), aloneprice DECIMAL(12,2), alongprice DECIMAL(12,2),"
                        + " kuchunshu INT DEFAULT 0, iswaimai INT DEFAULT 0, waimai INT DEFAULT 0,"
                        + " customeroption VARCHAR(1000) DEFAULT '', goodscontent VARCHAR(10000) DEFAULT '',"
                        + " images VARCHAR(4000) DEFAULT '', issell INT DEFAULT 1, isdelete INT DEFAULT 0,"
                        + " ischuxiaoping INT DEFAULT 0, miaostarttime BIGINT DEFAULT 0, addtime BIGINT, updatetime BIGINT DEFAULT 0)",
                "CREATE TABLE goodsvideos (id BIGINT AUTO_INCREMENT PRIMARY KEY, goodsid BIGINT, shopid BIGINT, userid BIGINT,"
                        + " content VARCHAR(2048) DEFAULT '', image VARCHAR(255) DEFAULT '', video VARCHAR(255), addtime BIGINT)",
                "CREATE TABLE goodsviews (goodsid BIGINT, userid BIGINT, addtime BIGINT, PRIMARY KEY (goodsid, userid))",
                "CREATE TABLE addresses (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, name VARCHAR(60),"
                        + " mobile VARCHAR(30), area VARCHAR(150), address VARCHAR(255), status INT DEFAULT 0, addtime BIGINT)",
                "CREATE TABLE orders (id BIGINT AUTO_INCREMENT PRIMARY KEY, ordersn VARCHAR(32), userid BIGINT, shopid BIGINT,"
                        + " goodsid BIGINT, geshu INT, customselect VARCHAR(100) DEFAULT '', price DECIMAL(12,2),"
                        + " yunfee DECIMAL(12,2) DEFAULT 0, youhui DECIMAL(12,2) DEFAULT 0, paymoney DECIMAL(12,2),"
                        + " ishe VARCHAR(1) DEFAULT '0', isfaqi VARCHAR(1) DEFAULT '0', heoid BIGINT DEFAULT 0,"
                        + " heuserid VARCHAR(20) DEFAULT '0', stype VARCHAR(1) DEFAULT '0', liuyan VARCHAR(1000) DEFAULT '',"
                        + " name VARCHAR(60) DEFAULT '', phone VARCHAR(30) DEFAULT '', address VARCHAR(255) DEFAULT '',"
                        + " longitude VARCHAR(30) DEFAULT '', latitude VARCHAR(30) DEFAULT '', zone VARCHAR(150) DEFAULT '',"
                        + " state INT DEFAULT 0, keycode VARCHAR(10), prepayid VARCHAR(64) DEFAULT '', addtime BIGINT,"
                        + " paytime BIGINT DEFAULT 0, sendtime BIGINT DEFAULT 0, receivetime BIGINT DEFAULT 0,"
                        + " pingtime BIGINT DEFAULT 0, isdelete INT DEFAULT 0, dispute INT DEFAULT 0, errorci INT DEFAULT 0,"
                        + " kuaidiname VARCHAR(50) DEFAULT '', kuaidicomid VARCHAR(20) DEFAULT '', kuaididanhao VARCHAR(50) DEFAULT '',"
                        + " kuaididanlabel VARCHAR(20) DEFAULT '', kuaididanlabel2 VARCHAR(20) DEFAULT '',"
                        + " pingstar VARCHAR(8) DEFAULT '', pingcontent VARCHAR(2048) DEFAULT '', pingimgs VARCHAR(4000) DEFAULT '',"
                        + " pingvideo VARCHAR(255) DEFAULT '', driveruid BIGINT, drivestate INT DEFAULT 0, drivetime BIGINT DEFAULT 0)",
                // the couriers a seller picks from (as the back office keeps them), with their tracking codes
                "CREATE TABLE expresscoms (id INT PRIMARY KEY, name VARCHAR(50), code VARCHAR(20))",
                "INSERT INTO expresscoms VALUES (1, '顺丰速运', 'SF'), (2, '中通快递', 'ZTO'), (3, '圆通速递', 'YTO'),"
                        + " (4, '申通快递', 'STO'), (5, '韵达速递', 'YD'), (6, '邮政快递包裹', 'YZPY'), (7, '京东快递', 'JD')",
                "CREATE TABLE drivers (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT UNIQUE, zone VARCHAR(100),"
                        + " latitude VARCHAR(30), longitude VARCHAR(30), state INT DEFAULT 0, addtime BIGINT)");

        shopEndpoints();
        goodsEndpoints();
        orderEndpoints();
        addressEndpoints();
        riderEndpoints();
    }

    // ---- shops ----

    private void shopEndpoints() {
        // A new shop of the signed-in user, one per user; the answer is its id.
        on("openshopAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (myShop(me) != null || call.param("name").isEmpty()) return "0";
                return String.valueOf(server.insert("INSERT INTO shops (userid, name, address, phone, worktime, headimg,"
                                + " information, zone, province, city, district, latitude, longitude, isnavigation, images, addtime)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", me, plain(call.param("name")),
                        call.param("address"), call.param("phone"), call.param("worktime"), call.param("headimg"),
                        plain(call.param("information")), call.param("zone"), call.param("province"), call.param("city"),
                        call.param("district"), call.param("latitude"), call.param("longitude"), flag(call.param("isnavigation")),
                        call.images(20), Server.now()));
            }
        });
        // The user's shop updated; a new head image or new images replace the old ones only when sent.
        on("updateshopAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> shop = myShop(me);
                if (shop == null || call.param("name").isEmpty()) return "0";
                String images = call.images(20);
                server.update("UPDATE shops SET name = ?, address = ?, phone = ?, worktime = ?, information = ?, zone = ?,"
                                + " province = ?, city = ?, district = ?, latitude = ?, longitude = ?, isnavigation = ?,"
                                + " haswaimai = ?, firstkm = ?, afterkm = ?, headimg = ?, images = ? WHERE id = ?",
                        plain(call.param("name")), call.param("address"), call.param("phone"), call.param("worktime"),
                        plain(call.param("information")), call.param("zone"), call.param("province"), call.param("city"),
                        call.param("district"), call.param("latitude"), call.param("longitude"), flag(call.param("isnavigation")),
                        flag(call.param("haswaimai")), number(call.param("firstkm")), number(call.param("afterkm")),
                        call.param("headimg").isEmpty() ? shop.get("headimg") : call.param("headimg"),
                        images.isEmpty() ? shop.get("images") : images, shop.get("id"));
                return shop.get("id");
            }
        });
        // A shop by id (its home page); the user's own shop (updateshop); or the user's shop id, 0 for none.
        on("selectUserShop", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (!call.param("shopid").isEmpty()) {
                    Map<String, String> shop = server.row(SHOP + "WHERE id = ?", id(call.param("shopid")));
                    return shop == null ? "0" : Server.json(shop);
                }
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> shop = myShop(me);
                if (shop == null) return "0";
                return call.param("updateshop").isEmpty() ? shop.get("id") : Server.json(server.row(SHOP + "WHERE id = ?", shop.get("id")));
            }
        });
        // The shop's goods on sale, newest first.
        on("getshopGoodsList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.list(server.rows(GOODSLIST + "WHERE g.shopid = ? AND g.issell = 1 AND g.isdelete = 0 ORDER BY g.id DESC",
                        id(call.param("shopid"))));
            }
        });
        // The shop's news (posts its boss published as 店铺资讯, sort 5000) and its videos, newest first.
        server.on("/android/getshopadvList.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.list(server.rows(SHOPPOSTS + "AND CAST(a.advclassnumber AS VARCHAR) = '5000' ORDER BY a.id DESC", id(call.param("shopid"))));
            }
        });
        server.on("/android/getshopvideoList.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.list(server.rows(SHOPPOSTS + "AND a.video <> '' ORDER BY a.id DESC", id(call.param("shopid"))));
            }
        });
        // The shop's authorisation password, kept as the MD5 the app sends.
        on("setshoppasswordact", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (call.param("password").isEmpty()) return "0";
                return server.update("UPDATE shops SET password = ? WHERE id = ? AND userid = ?", call.param("password"),
                        id(call.param("shopid")), me) > 0 ? "ok" : "0";
            }
        });
        // The shop of a goods item.
        on("getshopinforbygoodsid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> shop = server.row(SHOP + "WHERE id = (SELECT shopid FROM goods WHERE id = ?)", id(call.param("goodsid")));
                return shop == null ? "0" : Server.json(shop);
            }
        });
        // "goods on sale|items sold" of the goods item's shop.
        on("getshopsellinfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String shopid = server.value("SELECT shopid FROM goods WHERE id = ?", id(call.param("goodsid")));
                if (shopid == null) return "0";
                return server.value("SELECT COUNT(*) FROM goods WHERE shopid = ? AND issell = 1 AND isdelete = 0", shopid) + "|"
                        + server.value("SELECT COALESCE(SUM(geshu), 0) FROM orders WHERE shopid = ? AND state >= 1", shopid);
            }
        });
    }

    // ---- goods ----

    private void goodsEndpoints() {
        on("newgoodsAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> shop = myShop(me);
                if (shop == null || !goodsValid(call)) return "0";
                return String.valueOf(server.insert("INSERT INTO goods (shopid, userid, category, categoryid, goodsname,"
                                + " aloneprice, alongprice, kuchunshu, iswaimai, waimai, customeroption, goodscontent, images, addtime)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shop.get("id"), me, call.param("category"),
                        (int) id(call.param("categoryid")), call.param("goodsname"), call.param("aloneprice"), call.param("alongprice"),
                        (int) id(call.param("kuchunshu")), flag(call.param("iswaimai")), flag(call.param("waimai")),
                        call.param("customeroption"), call.param("goodscontent"), call.images(20), Server.now()));
            }
        });
        // The boss's own goods, on sale or not, newest first.
        on("getGoodsListself", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.list(server.rows(GOODSLIST + "JOIN shops s ON s.id = g.shopid WHERE s.userid = ? AND g.isdelete = 0"
                        + " ORDER BY g.id DESC", me));
            }
        });
        on("deletegoods", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE goods SET isdelete = 1 WHERE id = ? AND shopid IN (SELECT id FROM shops WHERE userid = ?)",
                        id(call.param("goodsid")), me) > 0 ? "ok" : "0";
            }
        });
        // The boss's goods goes on or off sale; the answer is its new state (1 on sale).
        on("updateissellgoods", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                long goodsid = id(call.param("goodsid"));
                if (server.update("UPDATE goods SET issell = 1 - issell WHERE id = ? AND isdelete = 0 AND shopid IN"
                        + " (SELECT id FROM shops WHERE userid = ?)", goodsid, me) == 0) return "no";
                return server.value("SELECT issell FROM goods WHERE id = ?", goodsid);
            }
        });
        // The goods tab of the find page: a category (key 2-13, the publish tab's sorts 100, 150, ... 650) or "hot"
        // (promotions first, then the best sellers), goods on sale and in stock, a page at a time.
        on("getGoodsList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                long offset = Math.max(0, id(call.param("p"))) * PAGE;
                String sale = "WHERE g.issell = 1 AND g.isdelete = 0 AND g.kuchunshu > 0 ";
                if ("hot".equals(call.param("key"))) {
                    return Server.list(server.rows(GOODSLIST + sale + "ORDER BY g.ischuxiaoping DESC, goodscount DESC, g.id DESC"
                            + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", offset, PAGE));
                }
                return Server.list(server.rows(GOODSLIST + sale + "AND g.categoryid = ? ORDER BY g.id DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
                        100 + 50 * (id(call.param("key")) - 2), offset, PAGE));
            }
        });
        // One of the user's own goods, for editing.
        on("getGoodsInforself", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row(GOODS + "WHERE g.id = ? AND s.userid = ? AND g.isdelete = 0",
                        id(call.param("goodsid")), me);
                return goods == null ? "0" : Server.json(goods);
            }
        });
        // One of the user's own goods changed, at most once a minute; new images replace the old ones only when sent.
        on("updategoodsAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row("SELECT g.* FROM goods g JOIN shops s ON s.id = g.shopid"
                        + " WHERE g.id = ? AND s.userid = ? AND g.isdelete = 0", id(call.param("goodsid")), me);
                if (goods == null || !goodsValid(call)) return "0";
                if (Server.now() - Long.parseLong(goods.get("updatetime")) < 60) return "tooquickly";
                String images = call.images(20);
                server.update("UPDATE goods SET goodsname = ?, aloneprice = ?, alongprice = ?, kuchunshu = ?, iswaimai = ?,"
                                + " waimai = ?, ischuxiaoping = ?, miaostarttime = ?, customeroption = ?, goodscontent = ?, images = ?,"
                                + " updatetime = ? WHERE id = ?", call.param("goodsname"), call.param("aloneprice"),
                        call.param("alongprice"), (int) id(call.param("kuchunshu")), flag(call.param("iswaimai")),
                        flag(call.param("waimai")), flag(call.param("ischuxiaoping")), Math.max(0, id(call.param("miaostarttime"))),
                        call.param("customeroption"), call.param("goodscontent"), images.isEmpty() ? goods.get("images") : images,
                        Server.now(), goods.get("id"));
                return goods.get("id");
            }
        });
        // A goods item on sale and in stock, for a signed-in viewer, who is kept among its viewers.
        on("getGoodsInfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row(GOODS + "WHERE g.id = ? AND g.issell = 1 AND g.isdelete = 0 AND g.kuchunshu > 0",
                        id(call.param("goodsid")));
                if (goods == null) return "0";
                server.update("MERGE INTO goodsviews (goodsid, userid, addtime) KEY (goodsid, userid) VALUES (?, ?, ?)",
                        goods.get("id"), me, Server.now());
                return Server.json(goods);
            }
        });
        // Who is looking at, ordering, paying for, receiving or reviewing the goods item, newest first.
        on("showbuyingstateslist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                long goodsid = id(call.param("goodsid"));
                List<Map<String, String>> states = server.rows("SELECT CAST(v.goodsid AS VARCHAR) AS id, v.userid, v.goodsid,"
                        + " " + Server.nickname("u") + " AS nickname, " + Server.headimg("u") + " AS headimg, '0' AS state,"
                        + " v.addtime FROM goodsviews v JOIN users u ON u.userid = v.userid WHERE v.goodsid = ?", goodsid);
                states.addAll(server.rows("SELECT CAST(o.id AS VARCHAR) AS id, o.userid, o.goodsid, " + Server.nickname("u")
                        + " AS nickname, " + Server.headimg("u") + " AS headimg, CASE WHEN o.state = 4 AND o.pingstar = '5.0'"
                        + " THEN 5 WHEN o.state = 4 THEN 4 ELSE o.state + 1 END AS state, GREATEST(o.addtime, o.paytime, o.sendtime,"
                        + " o.receivetime, o.pingtime) AS addtime FROM orders o JOIN users u ON u.userid = o.userid"
                        + " WHERE o.goodsid = ? AND o.isdelete = 0", goodsid));
                Collections.sort(states, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return Long.compare(Long.parseLong(b.get("addtime")), Long.parseLong(a.get("addtime")));
                    }
                });
                return Server.list(states.subList(0, Math.min(20, states.size())));
            }
        });
        on("goodspingjiatiaoshu", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return server.value("SELECT COUNT(*) FROM orders WHERE goodsid = ? AND pingtime > 0", id(call.param("goodsid")));
            }
        });
        // The goods item's reviews, newest first.
        on("pingjiagoodslist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                return Server.list(server.rows("SELECT o.userid, " + Server.headimg("u") + " AS headimg, " + Server.nickname("u")
                        + " AS nickname, o.pingtime, o.pingstar, o.pingcontent, o.pingimgs, o.customselect, o.pingvideo"
                        + " FROM orders o JOIN users u ON u.userid = o.userid WHERE o.goodsid = ? AND o.pingtime > 0"
                        + " ORDER BY o.pingtime DESC, o.id DESC", id(call.param("goodsid"))));
            }
        });
        on("gethebuyuserslistcount", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return String.valueOf(openJointBuys(id(call.param("goodsid"))).size());
            }
        });
        on("gethebuyuserslist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.list(openJointBuys(id(call.param("goodsid"))));
            }
        });
        // The best sellers of the goods item's shop besides it.
        on("getgoodssellstars3", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.userid() == null) return "-1";
                long goodsid = id(call.param("goodsid"));
                return Server.list(server.rows(GOODSLIST + "WHERE g.shopid = (SELECT shopid FROM goods WHERE id = ?) AND g.id <> ?"
                        + " AND g.issell = 1 AND g.isdelete = 0 ORDER BY goodscount DESC, g.id DESC FETCH FIRST 3 ROWS ONLY", goodsid, goodsid));
            }
        });
        on("goodsshortvideo", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.list(server.rows("SELECT v.id, v.userid, v.goodsid, v.content, v.image, v.video, v.addtime, v.shopid,"
                        + " s.userid AS bossid FROM goodsvideos v JOIN shops s ON s.id = v.shopid WHERE v.goodsid = ?"
                        + " ORDER BY v.id DESC", id(call.param("goodsid"))));
            }
        });
        // A video (images0) with its thumbnail (images1) and caption added to one of the boss's goods.
        on("addgoodsvideo", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row("SELECT g.id, g.shopid FROM goods g JOIN shops s ON s.id = g.shopid"
                        + " WHERE g.id = ? AND s.userid = ? AND g.isdelete = 0", id(call.param("goodsid")), me);
                if (goods == null || call.file("images0") == null) return "0";
                return String.valueOf(server.insert("INSERT INTO goodsvideos (goodsid, shopid, userid, content, image, video, addtime)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", goods.get("id"), goods.get("shopid"), me, call.param("content"),
                        call.store("images1"), call.store("images0"), Server.now()));
            }
        });
        // A video of the boss's goods removed.
        on("deletegoodsvideo", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("DELETE FROM goodsvideos WHERE id = ? AND shopid IN (SELECT id FROM shops WHERE userid = ?)",
                        id(call.param("vid")), me) > 0 ? "ok" : "0";
            }
        });
    }

    // ---- orders ----

    private void orderEndpoints() {
        // "yes" unless the goods item is a promotion and the user paid for a promotion of the same shop in 3 days.
        on("checkuserisboughtchuxiaopingthreedays", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row("SELECT * FROM goods WHERE id = ?", id(call.param("goodsid")));
                return goods != null && boughtPromotion(me, goods, 0) ? "no" : "yes";
            }
        });
        // A new unpaid order: bought alone (ishe 0), starting a joint buy (ishe 1, isfaqi 1) or joining the paid joint
        // buy oid of heuserid; the total is the unit price by count plus, for delivery of take-away goods, the fee for
        // the distance from the shop. -9 when the stock is short.
        on("orderandpay", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> goods = server.row("SELECT g.*, s.latitude AS slat, s.longitude AS slng FROM goods g"
                        + " JOIN shops s ON s.id = g.shopid WHERE g.id = ? AND g.issell = 1 AND g.isdelete = 0", id(call.param("goodsid")));
                long geshu = id(call.param("geshu"));
                if (goods == null || geshu < 1 || ("1".equals(goods.get("ischuxiaoping")) && geshu > 1)) return "0";
                if (geshu > Long.parseLong(goods.get("kuchunshu"))) return "-9";
                if (boughtPromotion(me, goods, 0)) return "0";
                boolean he = "1".equals(call.param("ishe"));
                boolean faqi = he && "1".equals(call.param("isfaqi"));
                long heoid = 0;
                if (he && !faqi) {
                    Map<String, String> open = null;
                    for (Map<String, String> o : openJointBuys(Long.parseLong(goods.get("id")))) {
                        if (o.get("id").equals(call.param("oid")) && o.get("userid").equals(call.param("heuserid"))) open = o;
                    }
                    if (open == null || open.get("userid").equals(me)) return "0";
                    heoid = Long.parseLong(open.get("id"));
                }
                boolean delivery = "1".equals(call.param("stype"));
                double fee = 0;
                if (delivery && "1".equals(goods.get("waimai"))) {
                    double km = metres(call.param("longitude"), call.param("latitude"), goods.get("slng"), goods.get("slat")) / 1000;
                    fee = km > 2 ? 4 + 2 * Math.ceil(km - 2) : 4;
                }
                java.math.BigDecimal price = new java.math.BigDecimal(goods.get(he ? "alongprice" : "aloneprice"));
                java.math.BigDecimal pay = price.multiply(java.math.BigDecimal.valueOf(geshu)).add(java.math.BigDecimal.valueOf(fee));
                long now = Server.now();
                return String.valueOf(server.insert("INSERT INTO orders (ordersn, userid, shopid, goodsid, geshu, customselect,"
                                + " price, yunfee, paymoney, ishe, isfaqi, heoid, heuserid, stype, liuyan, name, phone, address, longitude,"
                                + " latitude, zone, keycode, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + (100000 + random.nextInt(900000)),
                        me, goods.get("shopid"), goods.get("id"), geshu, call.param("customselect"), price, fee, pay, he ? "1" : "0",
                        faqi ? "1" : "0", heoid, he && !faqi ? call.param("heuserid") : "0", delivery ? "1" : "0",
                        call.param("liuyan"), delivery ? call.param("name") : "", delivery ? call.param("phone") : "",
                        delivery ? call.param("address") : "", call.param("longitude"), call.param("latitude"), call.param("zone"),
                        String.valueOf(100000 + random.nextInt(900000)), now));
            }
        });
        // The WeChat Pay request of the user's new unpaid order.
        on("orderandpaying", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row("SELECT * FROM orders WHERE id = ? AND userid = ? AND state = ? AND isdelete = 0",
                        id(call.param("oid")), me, UNPAID);
                return order == null ? "0" : payRequest(server, "orders", order);
            }
        });
        // Paying an unpaid order later: 0 when the goods item is off sale or short, boughtcxp past the promotion limit.
        on("repayorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row("SELECT * FROM orders WHERE id = ? AND userid = ? AND state = ? AND isdelete = 0",
                        id(call.param("oid")), me, UNPAID);
                if (order == null) return "0";
                Map<String, String> goods = server.row("SELECT * FROM goods WHERE id = ?", order.get("goodsid"));
                if (!"1".equals(goods.get("issell")) || !"0".equals(goods.get("isdelete"))
                        || Long.parseLong(goods.get("kuchunshu")) < Long.parseLong(order.get("geshu"))) return "0";
                if (boughtPromotion(me, goods, Long.parseLong(order.get("id")))) return "boughtcxp";
                return payRequest(server, "orders", order);
            }
        });
        // The buyer's orders of a tab (0 unpaid, 1 to ship, 2 to receive, 3 to review, 4 all), a page at a time.
        on("getOrderList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return orders("o.userid = ?", me, call);
            }
        });
        on("getSellList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return orders("s.userid = ?", me, call);
            }
        });
        // An unpaid order of the buyer's is deleted.
        on("deleteorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE orders SET isdelete = 1 WHERE id = ? AND userid = ? AND state = ? AND isdelete = 0",
                        id(call.param("oid")), me, UNPAID) > 0 ? "delok" : "0";
            }
        });
        on("queryorderstate", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row(ORDER + "WHERE o.id = ? AND o.userid = ? AND o.isdelete = 0", id(call.param("oid")), me);
                return order == null ? "delete" : Server.json(order);
            }
        });
        on("querysellorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row(ORDER + "WHERE o.id = ? AND s.userid = ? AND o.isdelete = 0", id(call.param("oid")), me);
                return order == null ? "delete" : Server.json(order);
            }
        });
        // The buyer receives a shipped order; this ends a dispute.
        on("confirmreceivegoods", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE orders SET state = ?, receivetime = ?, dispute = 0 WHERE id = ? AND userid = ? AND state = ?",
                        RECEIVED, Server.now(), id(call.param("oid")), me, SENT) > 0 ? "ok" : "0";
            }
        });
        // The buyer asks for mediation of an order shipped more than 10 days ago; the trade is frozen.
        on("dispute", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE orders SET dispute = 1 WHERE id = ? AND userid = ? AND state = ? AND dispute = 0"
                        + " AND sendtime < ?", id(call.param("oid")), me, SENT, Server.now() - 10 * DAY) > 0 ? "ok" : "0";
            }
        });
        // The seller receives for the buyer an order shipped more than 20 days ago and not in dispute.
        on("confirmreceivegoodsbyseller", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE orders SET state = ?, receivetime = ? WHERE id = ? AND state = ? AND dispute = 0"
                                + " AND sendtime < ? AND shopid IN (SELECT id FROM shops WHERE userid = ?)",
                        RECEIVED, Server.now(), id(call.param("oid")), SENT, Server.now() - 20 * DAY, me) > 0 ? "ok" : "0";
            }
        });
        on("queryexpresscom", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                StringBuilder names = new StringBuilder();
                for (Map<String, String> c : server.rows("SELECT name FROM expresscoms ORDER BY id")) {
                    names.append(names.length() > 0 ? "," : "").append(c.get("name"));
                }
                return names.toString();
            }
        });
        // The seller ships a paid order (or changes the courier of a shipped one) with the courier and its number.
        on("sendgoodsAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row("SELECT o.* FROM orders o JOIN shops s ON s.id = o.shopid WHERE o.id = ?"
                        + " AND s.userid = ? AND o.state IN (?, ?) AND o.isdelete = 0", id(call.param("oid")), me, PAID, SENT);
                if (order == null || call.param("expresscom").isEmpty() || call.param("expressdanhao").isEmpty()) return "0";
                String code = server.value("SELECT code FROM expresscoms WHERE name = ?", call.param("expresscom"));
                server.update("UPDATE orders SET state = ?, sendtime = ?, kuaidiname = ?, kuaididanhao = ?, kuaididanlabel = ?"
                                + " WHERE id = ?", SENT, PAID == Integer.parseInt(order.get("state")) ? Server.now() : Long.parseLong(order.get("sendtime")),
                        call.param("expresscom"), call.param("expressdanhao"), code == null ? "" : code, order.get("id"));
                return "ok";
            }
        });
        // The order as the buyer or the seller tracks it.
        on("querywuliuinfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row(ORDER + "WHERE o.id = ? AND (o.userid = ? OR s.userid = ?)", id(call.param("oid")), me, me);
                return order == null ? "0" : Server.json(order);
            }
        });
        // The steps of a parcel, newest first, as far as this backend saw them: shipped, changed hands, received.
        server.on("/android/kd/KdApiSearch1.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if (call.param("danhao").isEmpty()) return "0";
                Map<String, String> o = server.row("SELECT * FROM orders WHERE kuaididanhao = ? AND kuaididanlabel = ?"
                        + " ORDER BY id DESC FETCH FIRST 1 ROWS ONLY", call.param("danhao"), call.param("comname"));
                if (o == null) return "0";
                List<Map<String, String>> traces = new ArrayList<>();
                if (Long.parseLong(o.get("receivetime")) > 0) trace(traces, "已签收,签收人:" + o.get("name"), o.get("receivetime"));
                trace(traces, o.get("kuaidiname") + "已揽收,运单号:" + o.get("kuaididanhao"), o.get("sendtime"));
                return Server.json(traces);
            }
        });
        // The buyer's review of a received order: stars, text, and images0..N or a video (images0) with its thumbnail.
        on("pingjiagoodsAct", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> order = server.row("SELECT * FROM orders WHERE id = ? AND userid = ? AND state = ?",
                        id(call.param("oid")), me, RECEIVED);
                if (order == null) return "0";
                String video = "";
                String images;
                if ("video".equals(call.param("video")) && call.file("images0") != null) {
                    video = call.store("images0");
                    images = call.store("images1");
                } else {
                    images = call.images(20);
                }
                float star = Math.max(1, Math.min(5, (float) number(call.param("pingstar"), 5)));
                server.update("UPDATE orders SET state = ?, pingstar = ?, pingcontent = ?, pingimgs = ?, pingvideo = ?, pingtime = ?"
                        + " WHERE id = ?", REVIEWED, String.valueOf(star), call.param("pingcontent"), images, video, Server.now(), order.get("id"));
                return "ok";
            }
        });
    }

    // ---- shipping addresses ----

    private void addressEndpoints() {
        on("getusershouhuoaddress", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return addresses(me);
            }
        });
        // The default address, or 0.
        on("getusershouhuoaddressmo", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> address = server.row("SELECT * FROM addresses WHERE userid = ? AND status = 1", me);
                return address == null ? "0" : Server.json(address);
            }
        });
        // A new address becomes the default; the answer is the addresses, the default first.
        on("addnewAddress", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (call.param("name").isEmpty() || call.param("mobile").isEmpty() || call.param("address").isEmpty()) return "0";
                server.update("UPDATE addresses SET status = 0 WHERE userid = ?", me);
                server.insert("INSERT INTO addresses (userid, name, mobile, area, address, status, addtime) VALUES (?, ?, ?, ?, ?, 1, ?)",
                        me, call.param("name"), call.param("mobile"), call.param("area"), call.param("address"), Server.now());
                return addresses(me);
            }
        });
        on("setdefaultaddress", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                long id = id(call.param("id"));
                if (server.row("SELECT id FROM addresses WHERE id = ? AND userid = ?", id, me) == null) return "0";
                server.update("UPDATE addresses SET status = CASE WHEN id = ? THEN 1 ELSE 0 END WHERE userid = ?", id, me);
                return addresses(me);
            }
        });
        // An address other than the default is deleted.
        on("deladdress", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (server.update("DELETE FROM addresses WHERE id = ? AND userid = ? AND status = 0", id(call.param("id")), me) == 0) return "0";
                return addresses(me);
            }
        });
    }

    // ---- delivery riders ----

    private void riderEndpoints() {
        // 0 never applied, the application's id while pending, the rider (as JSON) once the zone's operator took them on.
        on("getDriverInfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> driver = server.row("SELECT d.*, u.mobile, COALESCE(w.truename, '') AS truename FROM drivers d"
                        + " JOIN users u ON u.userid = d.userid LEFT JOIN moneybag w ON w.userid = d.userid WHERE d.userid = ?", me);
                if (driver == null) return "0";
                return "1".equals(driver.get("state")) ? Server.json(driver) : driver.get("id");
            }
        });
        // An application, which needs the user's phone and the wallet's real name; the answer is its id.
        on("askfordriver", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> driver = server.row("SELECT id FROM drivers WHERE userid = ?", me);
                if (driver != null) return driver.get("id");
                if (server.row("SELECT u.userid FROM users u JOIN moneybag w ON w.userid = u.userid WHERE u.userid = ?"
                        + " AND u.mobile <> '' AND w.truename <> ''", me) == null) return "0";
                return String.valueOf(server.insert("INSERT INTO drivers (userid, zone, latitude, longitude, addtime) VALUES (?, ?, ?, ?, ?)",
                        me, call.param("zone"), call.param("latitude"), call.param("longitude"), Server.now()));
            }
        });
        // Paid take-away deliveries no rider took yet, of shops near the rider, nearest first.
        on("getDriveOrderList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (rider(me) == null) return "0";
                List<Map<String, String>> near = new ArrayList<>();
                final Map<Map<String, String>, Double> away = new java.util.IdentityHashMap<>();
                for (Map<String, String> d : server.rows(DRIVE + "WHERE o.state = ? AND o.yunfee > 0 AND o.driveruid IS NULL"
                        + " AND o.isdelete = 0", PAID)) {
                    double m = metres(call.param("longitude"), call.param("latitude"), d.get("shoplongitude"), d.get("shoplatitude"));
                    if (m >= 0 && m <= RIDER_METRES) {
                        away.put(d, m);
                        near.add(d);
                    }
                }
                Collections.sort(near, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return Double.compare(away.get(a), away.get(b));
                    }
                });
                return Server.list(near);
            }
        });
        // The rider takes a delivery; 0 when another rider was quicker.
        on("sureChengyunDriverOrder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (rider(me) == null) return "0";
                return server.update("UPDATE orders SET driveruid = ?, drivestate = ?, drivetime = ? WHERE id = ? AND state = ?"
                                + " AND yunfee > 0 AND driveruid IS NULL AND isdelete = 0", me, TAKEN, Server.now(), id(call.param("oid")), PAID) > 0
                        ? "ok" : "0";
            }
        });
        on("getDriverQunhuoOrderList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.list(server.rows(DRIVE + "WHERE o.driveruid = ? AND o.drivestate = ? ORDER BY o.drivetime", me, TAKEN));
            }
        });
        on("getDriverJiaohuoOrderList", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return Server.list(server.rows(DRIVE + "WHERE o.driveruid = ? AND o.drivestate = ? ORDER BY o.drivetime", me, PICKED));
            }
        });
        // The rider picked the goods up at the shop: the order is shipped.
        on("sureQuHuoSuccess", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                long oid = id(call.param("oid"));
                if (server.update("UPDATE orders SET drivestate = ?, drivetime = ? WHERE id = ? AND driveruid = ? AND drivestate = ?",
                        PICKED, Server.now(), oid, me, TAKEN) == 0) return "0";
                server.update("UPDATE orders SET state = ?, sendtime = ? WHERE id = ? AND state = ?", SENT, Server.now(), oid, PAID);
                return "ok";
            }
        });
        // The rider handed the goods over; the buyer confirms receipt.
        on("sureJiaoHuoSuccess", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return server.update("UPDATE orders SET drivestate = ?, drivetime = ? WHERE id = ? AND driveruid = ? AND drivestate = ?",
                        HANDED, Server.now(), id(call.param("oid")), me, PICKED) > 0 ? "ok" : "0";
            }
        });
    }

    // ---- helpers ----

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/market/" + action + ".php", endpoint);
    }

    private Map<String, String> myShop(String me) throws SQLException {
        return server.row("SELECT * FROM shops WHERE userid = ? ORDER BY id FETCH FIRST 1 ROWS ONLY", me);
    }

    private Map<String, String> rider(String me) throws SQLException {
        return server.row("SELECT * FROM drivers WHERE userid = ? AND state = 1", me);
    }

    /** Paid joint buys of the goods item started in the last 24 hours that nobody joined yet, newest first. */
    private List<Map<String, String>> openJointBuys(long goodsid) throws SQLException {
        return server.rows("SELECT o.userid, " + Server.nickname("u") + " AS nickname, " + Server.headimg("u") + " AS headimg,"
                + " o.paytime, o.id FROM orders o JOIN users u ON u.userid = o.userid WHERE o.goodsid = ? AND o.ishe = '1'"
                + " AND o.isfaqi = '1' AND o.state >= 1 AND o.isdelete = 0 AND o.paytime > ? AND NOT EXISTS (SELECT p.id FROM orders p"
                + " WHERE p.heoid = o.id AND p.state >= 1) ORDER BY o.paytime DESC", goodsid, Server.now() - DAY);
    }

    /** A promotion of the goods item's shop the user paid for in the last 3 days (other than the given order). */
    private boolean boughtPromotion(String me, Map<String, String> goods, long exceptOrder) throws SQLException {
        return "1".equals(goods.get("ischuxiaoping")) && server.row("SELECT o.id FROM orders o JOIN goods g ON g.id = o.goodsid"
                + " WHERE o.userid = ? AND o.shopid = ? AND g.ischuxiaoping = 1 AND o.state >= 1 AND o.paytime > ? AND o.id <> ?",
                me, goods.get("shopid"), Server.now() - 3 * DAY, exceptOrder) != null;
    }

    private Object orders(String whose, String me, Call call) throws SQLException {
        long tab = id(call.param("tab"));
        long offset = Math.max(0, id(call.param("p"))) * PAGE;
        if (tab < UNPAID || tab > RECEIVED) {
            return Server.list(server.rows(ORDER + "WHERE " + whose + " AND o.isdelete = 0 ORDER BY o.id DESC"
                    + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", me, offset, PAGE));
        }
        return Server.list(server.rows(ORDER + "WHERE " + whose + " AND o.isdelete = 0 AND o.state = ? ORDER BY o.id DESC"
                + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", me, tab, offset, PAGE));
    }

    private Object addresses(String me) throws SQLException {
        return Server.list(server.rows("SELECT * FROM addresses WHERE userid = ? ORDER BY status DESC, id DESC", me));
    }

    private static boolean goodsValid(Call call) {
        double alone = number(call.param("aloneprice"), -1), along = number(call.param("alongprice"), -1);
        return call.param("goodsname").length() >= 3 && along >= 0.01 && along < alone;
    }

    /**
     * The WeChat Pay request for an order (of the table given: the market's orders or the hotel's bookings), signed as
     * WeChat Pay signs it (MD5 of the sorted fields and the merchant key). The prepay id stands for the one WeChat Pay's
     * unified order gives; the order stays unpaid until WeChat Pay reports.
     */
    static String payRequest(Server server, String table, Map<String, String> order) throws Exception {
        String prepayid = order.get("prepayid");
        if (prepayid.isEmpty()) {
            // Made here from a random UUID, with no request to WeChat Pay, unlike the live
            // service, where only its unified order call issues a prepay id; it is saved on the
            // row so that later pay requests for the same order (repayorder, or a hotel booking
            // through the same helper) get the same id back.
            prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
            server.update("UPDATE " + table + " SET prepayid = ? WHERE id = ?", prepayid, order.get("id"));
        }
        Map<String, String> req = new TreeMap<>();
        req.put("appid", WX_APPID);
        req.put("partnerid", WX_MCH_ID);
        req.put("prepayid", prepayid);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(Server.now()));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.append("key=").append(WX_KEY);
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        req.put("sign", sign.toString());
        return Server.json(req);
    }

    private static void trace(List<Map<String, String>> traces, String station, String seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Map<String, String> t = new LinkedHashMap<>();
        t.put("AcceptStation", station);
        t.put("AcceptTime", format.format(new Date(Long.parseLong(seconds) * 1000)));
        traces.add(t);
    }

    /** The text of a value the app sent Uri-encoded. */
    private static String plain(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String flag(String s) {
        return "1".equals(s) ? "1" : "0";
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as sent, or 0. */
    private static String number(String s) {
        return Double.isNaN(number(s, Double.NaN)) ? "0" : s.trim();
    }

    private static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Metres between two points given as text (longitude first, as the app passes them), or -1 when one isn't known. */
    private static double metres(String lng1, String lat1, String lng2, String lat2) {
        double x1 = number(lng1, Double.NaN), y1 = number(lat1, Double.NaN), x2 = number(lng2, Double.NaN), y2 = number(lat2, Double.NaN);
        if (Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(x2) || Double.isNaN(y2)) return -1;
        double a = Math.toRadians(y1) - Math.toRadians(y2);
        double b = Math.toRadians(x1) - Math.toRadians(x2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }
}
