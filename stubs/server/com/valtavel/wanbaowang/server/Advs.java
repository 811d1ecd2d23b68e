// Part of the backend stand-in (see Server): the posts (table adv) and what hangs on them: comments, likes, favorites,
// reports, red-packet rounds of a post (advhongbao) and their grabs (advhongbaoling), group pushes (advpush); the channel
// lists, the home feed and banner, the signed-in user's location, nearby people and nearby shops.
//   adv: a post as the publish screen (uploadfile1.php, the tabfragment area's) writes it: its text in content,
//   images '|'-separated site-relative paths (in video mode the cover), video a site-relative path, advclass the category
//   name and advclassnumber its sort id, where it was published, addtime in seconds and the counters share, comment
//   (comments are counted from their table, where PingLunMainTie.php writes them), zan and points (video plays).
//   advhongbao: a round of `amount` red packets worth `money` in all, paid by userid for post advid, known by its 32-char sn.
package com.valtavel.wanbaowang.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Advs {
    private static final int PAGE = 10;
    /** The channel tabs by key: the categories (sort ids) each lists; 16 lists posts with red packets, 17 videos. */
    private static final Map<String, int[]> CHANNELS = new HashMap<>();
    /** The channel pages with a category grid (keys 3, 4, 5): the categories under each. */
    private static final Map<String, int[]> NAVBAR = new HashMap<>();

    static {
        CHANNELS.put("1", new int[]{5, 10, 13, 16, 30, 50});             // 招聘
        CHANNELS.put("2", new int[]{70, 90});                            // 求职
        CHANNELS.put("25", new int[]{110, 130, 210, 230, 250});          // 房产
        CHANNELS.put("20", new int[]{150});                              // 转让
        CHANNELS.put("21", new int[]{310, 330, 350, 370, 410});          // 汽车
        CHANNELS.put("22", new int[]{430, 450, 470, 490});               // 二手
        CHANNELS.put("23", new int[]{610, 860, 870});                    // 教育
        CHANNELS.put("12", new int[]{810, 820, 830, 840});               // 婚恋交友
        CHANNELS.put("13", new int[]{905, 910, 920, 930});               // 宠物
        CHANNELS.put("19", new int[]{720, 850});                         // 创业圈
        CHANNELS.put("24", new int[]{});                                 // 收废旧: no category of the publish grid
        NAVBAR.put("3", new int[]{505, 510, 515, 520});                  // 顺风车
        NAVBAR.put("4", new int[]{660, 670, 680, 690, 695, 710});        // 生活服务
        NAVBAR.put("5", new int[]{1005, 1010, 1015, 1020, 1025, 1030, 1035, 1040, 1045, 1050, 1150, 1200}); // 便民快讯
    }

    private static final String NAME = Server.nickname("u");
    private static final String HEAD = Server.headimg("u");
    /** A post as the lists and the detail read it; the first ? is the signed-in user (for isguanzhu and favorite). */
    private static final String POST = "SELECT a.id, a.userid, u.nickname, u.wxnickname AS username, " + HEAD + " AS headimg,"
            + " a.content, a.images, a.video, a.advclass, a.advclassnumber, a.province, a.city, a.district, a.district AS zone,"
            + " a.town, a.longitude, a.latitude, a.addtime, a.share, (SELECT COUNT(*) FROM comments c WHERE c.mid = a.id) AS comment,"
            + " a.zan, a.points, a.isonline, a.isdelete,"
            + " CASE WHEN EXISTS (SELECT 1 FROM fans f WHERE f.userid = a.userid AND CAST(f.fansuid AS VARCHAR) = ?) THEN '1' ELSE '' END AS isguanzhu,"
            + " CASE WHEN EXISTS (SELECT 1 FROM favorites v WHERE v.advid = a.id AND CAST(v.userid AS VARCHAR) = ?) THEN '1' ELSE '0' END AS favorite"
            + " FROM adv a JOIN users u ON u.userid = a.userid WHERE a.isdelete = '0' AND a.isonline = '1'";
    private static final String NEWEST = " ORDER BY a.addtime DESC, a.id DESC LIMIT ? OFFSET ?";

    private final Server server;
    private final Random random = new Random();

    Advs(final Server server) throws SQLException {
        this.server = server;
        server.ddl("CREATE TABLE adv (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, advclass VARCHAR(10),"
                        + " content VARCHAR(10000) DEFAULT '', images VARCHAR(4000) DEFAULT '', video VARCHAR(255) DEFAULT '',"
                        + " isdelete VARCHAR(1) DEFAULT '0', addtime BIGINT, advclassnumber VARCHAR(10) DEFAULT '',"
                        + " province VARCHAR(50) DEFAULT '', city VARCHAR(50) DEFAULT '', district VARCHAR(50) DEFAULT '',"
                        + " town VARCHAR(50) DEFAULT '', longitude VARCHAR(30) DEFAULT '', latitude VARCHAR(30) DEFAULT '',"
                        + " isonline VARCHAR(1) DEFAULT '1', points INT DEFAULT 0, share INT DEFAULT 0, comment INT DEFAULT 0,"
                        + " zan INT DEFAULT 0)",
                // The detail screen takes an id of 1 or less for none.
                "ALTER TABLE adv ALTER COLUMN id RESTART WITH 10000",
                "CREATE TABLE comments (id BIGINT AUTO_INCREMENT PRIMARY KEY, mid BIGINT, userid BIGINT,"
                        + " content VARCHAR(4000) DEFAULT '', images VARCHAR(4000) DEFAULT '', province VARCHAR(50) DEFAULT '',"
                        + " city VARCHAR(50) DEFAULT '', district VARCHAR(50) DEFAULT '', town VARCHAR(50) DEFAULT '',"
                        + " longitude VARCHAR(30) DEFAULT '', latitude VARCHAR(30) DEFAULT '', zan INT DEFAULT 0, addtime BIGINT)",
                "CREATE TABLE likes (advid BIGINT, userid BIGINT, addtime BIGINT, PRIMARY KEY (advid, userid))",
                "CREATE TABLE favorites (advid BIGINT, userid BIGINT, addtime BIGINT, PRIMARY KEY (advid, userid))",
                "CREATE TABLE reports (id BIGINT AUTO_INCREMENT PRIMARY KEY, advid BIGINT, userid BIGINT, addtime BIGINT)",
                "CREATE TABLE advhongbao (id BIGINT AUTO_INCREMENT PRIMARY KEY, sn VARCHAR(32) UNIQUE, advid BIGINT,"
                        + " userid BIGINT, money DECIMAL(12, 2), amount INT, addtime BIGINT)",
                "CREATE TABLE advhongbaoling (id BIGINT AUTO_INCREMENT PRIMARY KEY, sn VARCHAR(32), advid BIGINT,"
                        + " userid BIGINT, money DECIMAL(12, 2), qiangtime BIGINT, UNIQUE (sn, userid))",
                "CREATE TABLE advpush (advid BIGINT, userid BIGINT, addtime BIGINT)");

        // One post (goto=adv) with the caller's favorite and follow, and the zone he is agent of when it is the post's
        // ("0", no zone's name, when he isn't); "0" when there is no such post. Its comments (goto=ping), newest first.
        server.on("/android/content.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = String.valueOf(call.userid());
                if ("ping".equals(call.param("goto"))) {
                    return Server.json(server.rows("SELECT c.id, c.userid, a.userid AS muid, u.nickname, u.wxnickname AS username,"
                            + " '0' AS pingci, c.zan, c.addtime, c.content, " + HEAD + " AS headimg, c.images FROM comments c"
                            + " JOIN adv a ON a.id = c.mid JOIN users u ON u.userid = c.userid WHERE CAST(c.mid AS VARCHAR) = ?"
                            + " ORDER BY c.addtime DESC, c.id DESC LIMIT ? OFFSET ?", call.param("id"), 20, 20 * page(call)));
                }
                Map<String, String> post = server.row(POST + " AND CAST(a.id AS VARCHAR) = ?", me, me, call.param("id"));
                if (post == null) return "0";
                String zone = server.value("SELECT z.district FROM daili d JOIN zones z ON z.id = d.zoneid"
                        + " WHERE CAST(d.userid AS VARCHAR) = ? AND z.district = ?", me, post.get("zone"));
                post.put("proxyzone", zone == null || zone.isEmpty() ? "0" : zone);
                return Server.json(post);
            }
        });
        // The home feed: every post, newest first; the caller's push token is kept. -1 for an unknown session.
        // A channel tab (index.php?key=<channel>) lists its categories' posts; 16 those with red packets, 17 the videos.
        server.on("/android/index.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String key = call.param("key");
                if ("firstpage".equals(key)) {
                    if (!call.param("deviceToken").isEmpty()) {
                        server.update("UPDATE users SET devicetoken = ? WHERE userid = ?", call.param("deviceToken"), me);
                    }
                    return posts(me, "", call);
                }
                if ("16".equals(key)) return posts(me, " AND EXISTS (SELECT 1 FROM advhongbao h WHERE h.advid = a.id)", call);
                if ("17".equals(key)) return posts(me, " AND a.video <> ''", call);
                if ("26".equals(key)) {
                    List<String> listed = new ArrayList<>();
                    for (int[] ids : CHANNELS.values()) for (int id : ids) listed.add(String.valueOf(id));
                    for (int[] ids : NAVBAR.values()) for (int id : ids) listed.add(String.valueOf(id));
                    return posts(me, " AND CAST(a.advclassnumber AS VARCHAR) NOT IN " + in(listed.size()), call, listed.toArray());
                }
                return categoryPosts(me, CHANNELS.get(key), call);
            }
        });
        server.on("/android/indexwithnavbar.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "-1" : categoryPosts(me, NAVBAR.get(call.param("key")), call);
            }
        });
        // One category's posts (key = its sort id).
        server.on("/android/index_detail.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "-1" : posts(me, " AND CAST(a.advclassnumber AS VARCHAR) = ?", call, call.param("key"));
            }
        });
        // The home banner: the newest posts with pictures, "img1|img2&id1|id2" (their first pictures); "0" when none.
        server.on("/android/getfirstpagebannerimgs.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                List<String> images = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (Map<String, String> row : server.rows("SELECT id, images FROM adv WHERE isdelete = '0' AND isonline = '1'"
                        + " AND images <> '' ORDER BY addtime DESC, id DESC LIMIT 5")) {
                    images.add(row.get("images").split("\\|")[0]);
                    ids.add(row.get("id"));
                }
                return images.isEmpty() ? "0" : String.join("|", images) + "&" + String.join("|", ids);
            }
        });
        // Where the signed-in user is now.
        server.on("/android/freshlocation.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                server.update("UPDATE users SET province = ?, city = ?, district = ?, town = ?, longitude = ?, latitude = ?,"
                        + " lasttime = ? WHERE userid = ?", call.param("province"), call.param("city"), call.param("district"),
                        call.param("town"), call.param("longitude"), call.param("latitude"), Server.now(), me);
                return "ok";
            }
        });
        // Likes a post once per user: the post's like count ("0" when there is no such post).
        server.on("/android/dianzan.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String id = call.param("id");
                String me = call.userid();
                if (me != null && server.value("SELECT id FROM adv WHERE CAST(id AS VARCHAR) = ?", id) != null
                        && server.row("SELECT advid FROM likes WHERE CAST(advid AS VARCHAR) = ? AND userid = ?", id, me) == null) {
                    server.update("INSERT INTO likes (advid, userid, addtime) VALUES (?, ?, ?)", id, me, Server.now());
                    server.update("UPDATE adv SET zan = zan + 1 WHERE CAST(id AS VARCHAR) = ?", id);
                }
                String zan = server.value("SELECT zan FROM adv WHERE CAST(id AS VARCHAR) = ?", id);
                return zan == null ? "0" : zan;
            }
        });
        // Stars a post, or takes the star off: 1 starred, 4 taken off.
        server.on("/android/updatefavorite.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String advid = call.param("advid");
                if (server.update("DELETE FROM favorites WHERE CAST(advid AS VARCHAR) = ? AND userid = ?", advid, me) > 0) return "4";
                if (server.value("SELECT id FROM adv WHERE CAST(id AS VARCHAR) = ?", advid) == null) return "0";
                server.update("INSERT INTO favorites (advid, userid, addtime) VALUES (?, ?, ?)", advid, me, Server.now());
                return "1";
            }
        });
        // Follows fansuid (the caller becomes his fan); ok also when he already does.
        server.on("/android/addguanzhu.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String him = call.param("fansuid");
                if (him.equals(me) || server.value("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ?", him) == null) return "0";
                if (server.row("SELECT userid FROM fans WHERE CAST(userid AS VARCHAR) = ? AND fansuid = ?", him, me) == null) {
                    server.update("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, ?)", him, me, Server.now());
                }
                return "ok";
            }
        });
        // One more play of the post's video: its play count.
        server.on("/android/videoplayjiayi.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                server.update("UPDATE adv SET points = points + 1 WHERE CAST(id AS VARCHAR) = ?", call.param("id"));
                String points = server.value("SELECT points FROM adv WHERE CAST(id AS VARCHAR) = ?", call.param("id"));
                return points == null ? "0" : points;
            }
        });
        // Likes a comment: its like count.
        server.on("/android/dianzantoping.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                server.update("UPDATE comments SET zan = zan + 1 WHERE CAST(id AS VARCHAR) = ?", call.param("id"));
                String zan = server.value("SELECT zan FROM comments WHERE CAST(id AS VARCHAR) = ?", call.param("id"));
                return zan == null ? "0" : zan;
            }
        });
        // Deletes a comment of the caller's, or one on his post: how many were deleted.
        server.on("/android/deletePingItem.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return String.valueOf(server.update("DELETE FROM comments WHERE CAST(id AS VARCHAR) = ? AND (userid = ?"
                        + " OR mid IN (SELECT id FROM adv WHERE userid = ?))", call.param("id"), me, me));
            }
        });
        // Reports a post (anyone may; the reporter is kept when known).
        server.on("/android/guestreportpolice.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String advid = server.value("SELECT id FROM adv WHERE CAST(id AS VARCHAR) = ?", call.param("advid"));
                if (advid == null) return "0";
                server.update("INSERT INTO reports (advid, userid, addtime) VALUES (?, ?, ?)", advid, call.userid(), Server.now());
                return "ok";
            }
        });
        // People near the given point (who told their location), nearest first, juli in metres; "0" when none.
        server.on("/android/mynearbypersonselectbaodan.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                List<Map<String, String>> people = server.rows("SELECT u.userid, u.nickname, u.wxnickname, u.headimg,"
                        + " u.wxheadimgurl, u.longitude, u.latitude, CASE WHEN EXISTS (SELECT 1 FROM fans f WHERE f.userid = u.userid"
                        + " AND f.fansuid = ?) THEN '1' ELSE '' END AS isguanzhu FROM users u WHERE u.userid <> ?"
                        + " AND u.longitude <> '' AND u.latitude <> ''", me, me);
                nearestFirst(people, call.param("longitude"), call.param("latitude"), "juli");
                return Server.list(people.subList(0, Math.min(100, people.size())));
            }
        });
        // The post's zone agent sends it to the chosen people (the push service delivers it to their devices): how many.
        server.on("/android/push/umengpush/umengpush.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请先登录";
                String advid = call.param("advid");
                if (server.value("SELECT d.id FROM daili d JOIN zones z ON z.id = d.zoneid JOIN adv a ON a.district = z.district"
                        + " WHERE CAST(a.id AS VARCHAR) = ? AND d.userid = ?", advid, me) == null) return "只有本区代理可以群发";
                int sent = 0;
                for (String user : call.param("users").split(",")) {
                    if (server.value("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ?", user) == null) continue;
                    sent += server.update("INSERT INTO advpush (advid, userid, addtime) VALUES (?, ?, ?)", advid, user, Server.now());
                }
                return String.valueOf(sent);
            }
        });
        // A post's open red-packet round, its sn; "0" when it has none with packets left. t=list: every round of the
        // post, newest first: money in all, amount of packets, tm grabbed so far, yushu packets grabbed.
        server.on("/android/getadvhongbaolistdata.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String advid = call.param("advid");
                if ("list".equals(call.param("t"))) {
                    return Server.json(server.rows("SELECT h.id, h.addtime, h.money, h.amount,"
                            + " (SELECT COALESCE(SUM(l.money), 0) FROM advhongbaoling l WHERE l.sn = h.sn) AS tm,"
                            + " (SELECT COUNT(*) FROM advhongbaoling l WHERE l.sn = h.sn) AS yushu FROM advhongbao h"
                            + " WHERE CAST(h.advid AS VARCHAR) = ? ORDER BY h.addtime DESC, h.id DESC", advid));
                }
                String sn = server.value("SELECT h.sn FROM advhongbao h WHERE CAST(h.advid AS VARCHAR) = ? AND h.amount >"
                        + " (SELECT COUNT(*) FROM advhongbaoling l WHERE l.sn = h.sn) ORDER BY h.addtime, h.id LIMIT 1", advid);
                return sn == null ? "0" : sn;
            }
        });
        // Grabs a packet of the round: the amount (into the wallet); pass for the round's sender, done when grabbed
        // before, nohb when none is left.
        server.on("/android/advhongbaoling.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> round = server.row("SELECT * FROM advhongbao WHERE sn = ? AND CAST(advid AS VARCHAR) = ?",
                        call.param("sn"), call.param("id"));
                if (round == null) return "nohb";
                if (round.get("userid").equals(me)) return "pass";
                if (server.row("SELECT id FROM advhongbaoling WHERE sn = ? AND userid = ?", round.get("sn"), me) != null) return "done";
                int left = Integer.parseInt(round.get("amount"))
                        - Integer.parseInt(server.value("SELECT COUNT(*) FROM advhongbaoling WHERE sn = ?", round.get("sn")));
                if (left <= 0) return "nohb";
                BigDecimal rest = new BigDecimal(round.get("money")).subtract(new BigDecimal(server.value(
                        "SELECT COALESCE(SUM(money), 0) FROM advhongbaoling WHERE sn = ?", round.get("sn"))));
                BigDecimal money = rest;
                if (left > 1) {
                    // At least 0.01 each, at most twice the mean of what is left, always leaving 0.01 for each other packet.
                    long cents = rest.movePointRight(2).longValue();
                    long max = Math.max(1, Math.min(cents - (left - 1), 2 * cents / left));
                    money = BigDecimal.valueOf(1 + (long) (random.nextDouble() * max), 2);
                }
                server.update("INSERT INTO advhongbaoling (sn, advid, userid, money, qiangtime) VALUES (?, ?, ?, ?, ?)",
                        round.get("sn"), round.get("advid"), me, money, Server.now());
                if (server.update("UPDATE moneybag SET money = money + ? WHERE userid = ?", money, me) == 0) {
                    server.update("INSERT INTO moneybag (userid, money) VALUES (?, ?)", me, money);
                }
                return money.setScale(2, RoundingMode.DOWN).toPlainString();
            }
        });
        // The round's sender with what he sent on the post: ci rounds, ge packets, mon in all. goto=ling: who grabbed
        // the round's packets, newest first, a page of 20.
        server.on("/android/getfaAdvhongbaoinfor.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                if ("ling".equals(call.param("goto"))) {
                    return Server.json(server.rows("SELECT u.headimg, COALESCE(u.wxheadimgurl, '') AS wxheadimgurl, u.nickname,"
                            + " u.wxnickname, l.userid, l.money, l.qiangtime FROM advhongbaoling l JOIN users u ON u.userid = l.userid"
                            + " WHERE l.sn = ? ORDER BY l.qiangtime DESC, l.id DESC LIMIT ? OFFSET ?", call.param("ordersn"), 20,
                            20 * page(call)));
                }
                Map<String, String> sender = server.row("SELECT " + NAME + " AS nickname, " + HEAD + " AS headimg, u.userid,"
                        + " h.advid FROM advhongbao h JOIN users u ON u.userid = h.userid WHERE h.sn = ?", call.param("ordersn"));
                if (sender == null) return "{}";
                sender.putAll(server.row("SELECT COUNT(*) AS ci, SUM(amount) AS ge, SUM(money) AS mon FROM advhongbao"
                        + " WHERE advid = ? AND userid = ?", sender.get("advid"), sender.get("userid")));
                return Server.json(sender);
            }
        });
        // Shops near the given point (for the map), nearest first; "0" when none.
        server.on("/android/getshoplistdata.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                List<Map<String, String>> shops = server.rows("SELECT id, name, headimg, address, phone, images, longitude, latitude"
                        + " FROM shops WHERE longitude <> '' AND latitude <> ''");
                nearestFirst(shops, call.param("longitude"), call.param("latitude"), null);
                return Server.list(shops);
            }
        });
        // Shops nearest first, those whose name or address holds the keyword when one is sent; "0" when none.
        server.on("/android/market/getnearbyshoplist.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String keyword = call.param("keyword");
                List<Map<String, String>> shops = new ArrayList<>();
                for (Map<String, String> shop : server.rows("SELECT * FROM shops")) {
                    String name = URLDecoder.decode(shop.get("name").replace("+", "%2B"), "UTF-8");
                    if (name.contains(keyword) || shop.get("address").contains(keyword)) shops.add(shop);
                }
                nearestFirst(shops, call.param("longitude"), call.param("latitude"), null);
                return Server.list(shops.subList(0, Math.min(50, shops.size())));
            }
        });
    }

    private Object categoryPosts(String me, int[] categories, Call call) throws SQLException {
        if (categories == null) return "[]";
        Object[] ids = new Object[categories.length];
        for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(categories[i]);
        return ids.length == 0 ? "[]" : posts(me, " AND CAST(a.advclassnumber AS VARCHAR) IN " + in(ids.length), call, ids);
    }

    /** A page of posts (POST plus the condition), newest first. */
    private String posts(String me, String condition, Call call, Object... args) throws SQLException {
        List<Object> all = new ArrayList<>(Arrays.asList(me, me));
        all.addAll(Arrays.asList(args));
        all.add(PAGE);
        all.add(PAGE * page(call));
        return Server.json(server.rows(POST + condition + NEWEST, all.toArray()));
    }

    private static String in(int n) {
        return n == 0 ? "(NULL)" : "(" + String.join(", ", Collections.nCopies(n, "?")) + ")";
    }

    private static int page(Call call) {
        try {
            return Math.max(0, Integer.parseInt(call.param("p")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sorts rows by their distance from the point; with a key, each row gets its distance in whole metres. */
    private static void nearestFirst(List<Map<String, String>> rows, String lng, String lat, String key) {
        final Map<Map<String, String>, Double> metres = new IdentityHashMap<>();
        for (Map<String, String> row : rows) {
            double m = metres(lng, lat, row.get("longitude"), row.get("latitude"));
            metres.put(row, m);
            if (key != null) row.put(key, String.valueOf(Math.round(m)));
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Double.compare(metres.get(a), metres.get(b));
            }
        });
    }

    /** Great-circle distance in metres; far beyond any real one when a coordinate is unknown. */
    private static double metres(String lng1, String lat1, String lng2, String lat2) {
        try {
            return Server.metres(Double.parseDouble(lat1), Double.parseDouble(lng1), Double.parseDouble(lat2), Double.parseDouble(lng2));
        } catch (NumberFormatException | NullPointerException e) {
            return 1e9;
        }
    }
}
