// Part of the backend stand-in (see Server): the tabs' own data: chat groups (qun) and their members, messages and
// red packets, the wallet (money bag) with its statement, withdrawals and WeChat Pay orders, user levels (annual
// fees) and their grant by a zone agent, the robot chat, nearby people, work and business posts, the publish screens'
// posts, comments, "my posts" with their red-packet rounds and ranking bids (jingjia), favourites, the zone agent's
// handling of reported posts and the city partner applications (dailishenqin, pending until a back office decides).
package com.valtavel.wanbaowang.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the app's endpoints for group chat, wallet, levels, posts, zone agents and partners on
 * the shared Server, mostly under /android/<action>.php plus /bot, and creates their tables when
 * it is built. Each handler finds the caller through call.userid(), checks membership or ownership
 * with small queries, and answers a plain string or JSON. Money always moves through debit and
 * credit: they read the wallet row (which bag makes on first use), write the new balance and add a
 * moneylog line that holds the balance after it. Red packets are split into cent parts when they
 * are sent and handed out one unclaimed part row at a time. Sending a message unhides the chat for
 * every member and marks it read for the sender; joining sets lastread to the group's latest
 * message, so older messages don't count as unread.
 */
final class Chats {
    /** Nearby groups and people: within this many metres. */
    private static final double NEARBY_METRES = 50000;
    /** The wallet reward of a user someone invited, paid once. */
    private static final BigDecimal NEW_USER_REWARD = new BigDecimal("1.00");
    /** Annual fee in fen by level (1 gold brick, 2 diamond, 3 crown). */
    private static final int[] YEAR_FEE = {0, 160000, 320000, 640000};
    private static final String SENDER = Server.nickname("u");
    private static final String HEAD = Server.headimg("u");
    /** A post with its author, as the favourite, report and nearby lists read it. */
    private static final String AD = "SELECT a.id, a.userid, " + SENDER + " AS nickname, u.wxnickname AS username,"
            + " COALESCE(NULLIF(u.headimg, ''), u.wxheadimgurl, '') AS headimg, a.content, a.images, a.video, a.advclass,"
            + " a.advclassnumber, a.province, a.city, a.district, a.district AS zone, a.town, a.longitude, a.latitude, a.addtime,"
            + " a.isonline FROM adv a JOIN users u ON u.userid = a.userid";
    /** The post (a) is in a zone whose agent is the parameter. */
    private static final String AGENT_OF_POST = "EXISTS (SELECT 1 FROM daili d JOIN zones z ON z.id = d.zoneid WHERE"
            + " CAST(d.userid AS VARCHAR) = ? AND a.city = z.city AND a.district = z.district)";
    /** The user (u) lives in a zone whose agent is the parameter. */
    private static final String AGENT_OF_USER = "EXISTS (SELECT 1 FROM daili d JOIN zones z ON z.id = d.zoneid WHERE"
            + " CAST(d.userid AS VARCHAR) = ? AND u.city = z.city AND u.district = z.district)";
    /** The recruiting categories (job posts) and the franchise and partner categories (business posts). */
    private static final String[] WORK = {"5", "10", "13", "16", "30", "50"};
    private static final String[] BUSINESS = {"720", "850"};

    private final Server server;
    private final SecureRandom random = new SecureRandom();

    Chats(final Server server) throws SQLException {
        this.server = server;
        // qun: groups; issi 1 is a private chat of two. allow 1: entry needs the owner (master_shenpi).
        // qunmembers: one line per member (lid), lastread the last message id he has had, hidden when he took the
        // group off his chat list (until the next message). msgs: ctype as sent (0 text, 2 image, 4 voice, 6 video,
        // 8 location, 10 red packet, 12 system).
        server.ddl("CREATE TABLE qun (id BIGINT AUTO_INCREMENT PRIMARY KEY, gname VARCHAR(255), gheadimg VARCHAR(255) DEFAULT '',"
                        + " summary VARCHAR(2000) DEFAULT '', userid BIGINT, allow VARCHAR(1) DEFAULT '0', issi VARCHAR(1) DEFAULT '0',"
                        + " sixin_idid VARCHAR(64) DEFAULT '', district VARCHAR(50) DEFAULT '', latitude VARCHAR(30) DEFAULT '',"
                        + " longitude VARCHAR(30) DEFAULT '', visiblebynearby VARCHAR(1) DEFAULT '1', qunkey VARCHAR(32), vtime BIGINT)",
                "CREATE TABLE qunmembers (lid BIGINT AUTO_INCREMENT PRIMARY KEY, qunid BIGINT, userid BIGINT, lastread BIGINT DEFAULT 0,"
                        + " hidden INT DEFAULT 0, addtime BIGINT, UNIQUE (qunid, userid))",
                "CREATE TABLE msgs (id BIGINT AUTO_INCREMENT PRIMARY KEY, qunid BIGINT, sendid BIGINT, ctype VARCHAR(2),"
                        + " content VARCHAR(4000), recordinglength VARCHAR(20) DEFAULT '', latitude VARCHAR(30) DEFAULT '',"
                        + " longitude VARCHAR(30) DEFAULT '', sendtime BIGINT)",
                "CREATE TABLE hongbao (oid VARCHAR(32) PRIMARY KEY, qunid BIGINT, userid BIGINT, money DECIMAL(12,2), amount INT,"
                        + " message VARCHAR(255), addtime BIGINT)",
                "CREATE TABLE hongbaoparts (id BIGINT AUTO_INCREMENT PRIMARY KEY, oid VARCHAR(32), money DECIMAL(12,2), userid BIGINT,"
                        + " qiangtime BIGINT)",
                "CREATE TABLE moneybag (userid BIGINT PRIMARY KEY, money DECIMAL(12,2) DEFAULT 0, truename VARCHAR(50) DEFAULT '',"
                        + " ppwd VARCHAR(32) DEFAULT '', faceimg VARCHAR(255) DEFAULT '', pullnewpaid INT DEFAULT 0)",
                "CREATE TABLE moneylog (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, summary VARCHAR(255),"
                        + " income DECIMAL(12,2), pay DECIMAL(12,2), money DECIMAL(12,2), donetime BIGINT)",
                "CREATE TABLE tixian (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, fee BIGINT, ispay VARCHAR(1) DEFAULT '0',"
                        + " message VARCHAR(255), addtime BIGINT)",
                "CREATE TABLE payorders (out_trade_no VARCHAR(32) PRIMARY KEY, userid BIGINT, payfrom VARCHAR(20), fee BIGINT,"
                        + " level INT DEFAULT 0, paid INT DEFAULT 0, addtime BIGINT)",
                // user levels: a paid (ispay 1) annual fee in fen makes its level hold from starttime to endtime
                "CREATE TABLE yearfees (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid BIGINT, level INT, fee DECIMAL(12,2),"
                        + " ispay INT DEFAULT 0, paytime BIGINT, starttime BIGINT, endtime BIGINT,"
                        // empower 1: a zone agent granted the level (ispay 1 without WeChat Pay); an unpaid row is the user's order
                        + " empower INT DEFAULT 0)",
                // a post's ranking bids, paid from the wallet: dayprice yuan a day for timelong days from starttime
                "CREATE TABLE jingjia (id BIGINT AUTO_INCREMENT PRIMARY KEY, advid BIGINT, userid BIGINT, pricetype VARCHAR(1) DEFAULT '0',"
                        + " dayprice DECIMAL(12,2), timelong INT, money DECIMAL(12,2), starttime BIGINT, endtime BIGINT, addtime BIGINT)",
                // city partner applications: state 0 pending, 2 answered, 4 approved (by the back office, which makes the
                // daili row); the partner policy text the back office writes
                "CREATE TABLE dailishenqin (id BIGINT AUTO_INCREMENT PRIMARY KEY, muserid VARCHAR(20) DEFAULT '', userid BIGINT,"
                        + " answer VARCHAR(1000) DEFAULT '', sheng VARCHAR(50), shi VARCHAR(50), quxian VARCHAR(50),"
                        + " content VARCHAR(1000) DEFAULT '', state VARCHAR(1) DEFAULT '0', starttime BIGINT, endtime BIGINT,"
                        + " isdelete VARCHAR(1) DEFAULT '0', addtime BIGINT)",
                "CREATE TABLE dailizhence (id BIGINT AUTO_INCREMENT PRIMARY KEY, content VARCHAR(10000), addtime BIGINT)");

        groups();
        messages();
        redPackets();
        wallet();
        levels();
        posts();
        people();
        comments();
        myPosts();
        proxy();
        partners();
    }

    // ---------------- groups ----------------

    private void groups() {
        // A new group with its owner as first member: its id, -1 for an unknown session, 0 without a name.
        on("newqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (call.param("qunname").trim().isEmpty()) return "0";
                long id = server.insert("INSERT INTO qun (gname, gheadimg, summary, userid, allow, district, latitude, longitude,"
                                + " visiblebynearby, qunkey, vtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", call.param("qunname"),
                        call.param("qun_Headimg"), call.param("qun_comment"), me, flag(call.param("master_shenpi")),
                        call.param("district"), call.param("latitude"), call.param("longitude"),
                        flag(call.param("visiblebynearby")), UUID.randomUUID().toString().replace("-", ""), Server.now());
                join(String.valueOf(id), me);
                return String.valueOf(id);
            }
        });
        // The owner changes his group.
        on("updatequndata", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (call.param("qunname").trim().isEmpty()) return "0";
                int n = server.update("UPDATE qun SET gname = ?, summary = ?, gheadimg = CASE WHEN ? = '' THEN gheadimg ELSE ? END,"
                                + " allow = ?, visiblebynearby = ?, district = ?, latitude = ?, longitude = ? WHERE CAST(id AS VARCHAR) = ?"
                                + " AND userid = ?", call.param("qunname"), call.param("qun_comment"), call.param("qun_Headimg"),
                        call.param("qun_Headimg"), flag(call.param("master_shenpi")), flag(call.param("visiblebynearby")),
                        call.param("district"), call.param("latitude"), call.param("longitude"), call.param("qunid"), me);
                return n > 0 ? "ok" : "0";
            }
        });
        // The public face of a group; a body of 20 characters or fewer means it is gone.
        on("getquninforofgonggong", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> qun = server.row("SELECT id, gname, gheadimg, summary, userid, allow, district AS zone, vtime,"
                        + " sixin_idid, district, latitude, longitude, visiblebynearby, qunkey FROM qun WHERE CAST(id AS VARCHAR) = ?"
                        + " AND issi = '0'", call.param("qunid"));
                return qun == null ? "0" : Server.json(qun);
            }
        });
        // The chat screen's title data; issi 1 for a private chat, named after the other person.
        on("getquninfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = server.row("SELECT id, gname AS qname, gheadimg AS qheadimg, issi FROM qun"
                        + " WHERE CAST(id AS VARCHAR) = ?", call.param("qunid"));
                if (qun == null) return "0";
                if ("1".equals(qun.get("issi")) && me != null) {
                    Map<String, String> him = other(qun.get("id"), me);
                    if (him != null) {
                        qun.put("qname", him.get("name"));
                        qun.put("qheadimg", him.get("head"));
                    }
                }
                return Server.json(qun);
            }
        });
        // The private chat of the caller and hisuserid, made on first use; 0 for himself, -1 for an unknown session.
        on("getsixinqunid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String him = call.param("hisuserid");
                if (him.equals(me) || server.row("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ?", him) == null) return "0";
                long a = Math.min(Long.parseLong(me), Long.parseLong(him));
                long b = Math.max(Long.parseLong(me), Long.parseLong(him));
                String key = a + "_" + b;
                String id = server.value("SELECT id FROM qun WHERE issi = '1' AND sixin_idid = ?", key);
                if (id == null) {
                    id = String.valueOf(server.insert("INSERT INTO qun (gname, userid, issi, sixin_idid, visiblebynearby, qunkey, vtime)"
                            + " VALUES ('', ?, '1', ?, '0', ?, ?)", me, key, UUID.randomUUID().toString().replace("-", ""), Server.now()));
                    join(id, me);
                    join(id, him);
                }
                return id;
            }
        });
        // Visible public groups near the caller, nearest first, with member count (gm) and distance in metres (juli).
        on("getnearbyqunlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                double[] here = point(call.param("latitude"), call.param("longitude"));
                if (here == null) return "0";
                return Server.list(near(here, server.rows("SELECT q.id, q.gname, q.summary, q.gheadimg, q.latitude, q.longitude,"
                        + " (SELECT COUNT(*) FROM qunmembers m WHERE m.qunid = q.id) AS gm FROM qun q WHERE q.issi = '0'"
                        + " AND q.visiblebynearby = '1'"), true));
            }
        });
        // May the caller open the group's page from the nearby list?
        on("isenterqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> qun = qun(call.param("qunid"));
                if (qun == null) return "0";
                return "1".equals(qun.get("allow")) && !member(qun.get("id"), call.userid()) ? "accessdenied" : "enterqun";
            }
        });
        // Enter a group: members and anyone in an open group (who joins then) get 1.
        on("intoqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = qun(call.param("qunid"));
                if (me == null || qun == null) return "0";
                if (member(qun.get("id"), me)) return "1";
                if ("1".equals(qun.get("allow"))) return "0";
                join(qun.get("id"), me);
                return "1";
            }
        });
        // A group's QR code scanned: join an open group.
        on("qrcode_qun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = server.row("SELECT id, allow FROM qun WHERE CAST(id AS VARCHAR) = ? AND qunkey = ?",
                        call.param("qunid"), call.param("k"));
                if (me == null || qun == null) return "0";
                if (member(qun.get("id"), me)) return "alreadyinqun";
                if ("1".equals(qun.get("allow"))) return "denyaccessintoqun";
                join(qun.get("id"), me);
                return "jiaqunsuccess";
            }
        });
        on("getnumberofqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return server.value("SELECT COUNT(*) FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?", call.param("qunid"));
            }
        });
        on("getqunmembergridlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return Server.json(server.rows("SELECT m.lid AS id, u.userid, " + SENDER + " AS nickname, " + HEAD + " AS headimg"
                        + " FROM qunmembers m JOIN users u ON u.userid = m.userid WHERE CAST(m.qunid AS VARCHAR) = ? ORDER BY m.lid",
                        call.param("qunid")));
            }
        });
        // The caller's follows and fans who are not in the group yet.
        on("getmyfriendlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, String>> rows = server.rows("SELECT " + Server.PERSON + " FROM users u WHERE u.userid IN"
                        + " (SELECT userid FROM fans WHERE fansuid = ? UNION SELECT fansuid FROM fans WHERE userid = ?)"
                        + " AND u.userid NOT IN (SELECT userid FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?) ORDER BY u.userid",
                        me, me, call.param("qunid"));
                return Server.list(rows);
            }
        });
        // A member brings uid in (the owner only, where entry needs him): the answer says uid is in the group now.
        on("inviteenterqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = qun(call.param("qunid"));
                if (me == null || qun == null || !member(qun.get("id"), me)) return "0";
                if ("1".equals(qun.get("allow")) && !me.equals(qun.get("userid"))) return "0";
                if (server.row("SELECT userid FROM users WHERE CAST(userid AS VARCHAR) = ?", call.param("uid")) == null) return "0";
                if (!member(qun.get("id"), call.param("uid"))) join(qun.get("id"), call.param("uid"));
                return "alreadyexistinqun";
            }
        });
        // Whom the caller may take out of the group: the owner everyone, a member himself.
        on("getquitqunmemberlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = qun(call.param("qunid"));
                if (me == null || qun == null || !member(qun.get("id"), me)) return "0";
                boolean owner = me.equals(qun.get("userid"));
                return Server.json(server.rows("SELECT " + Server.PERSON + " FROM qunmembers m JOIN users u ON u.userid = m.userid"
                        + " WHERE m.qunid = ? AND (? OR u.userid = ?) ORDER BY m.lid", qun.get("id"), owner, me));
            }
        });
        on("invitequitqun", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, String> qun = qun(call.param("qunid"));
                String uid = call.param("uid");
                if (me == null || qun == null) return "0";
                if (uid.equals(me)) {
                    return server.update("DELETE FROM qunmembers WHERE qunid = ? AND userid = ?", qun.get("id"), me) > 0 ? "selfquitqunok" : "0";
                }
                if (!me.equals(qun.get("userid"))) return "0";
                return server.update("DELETE FROM qunmembers WHERE qunid = ? AND CAST(userid AS VARCHAR) = ?", qun.get("id"), uid) > 0
                        ? "alreadyquitqun" : "0";
            }
        });
    }

    // ---------------- messages ----------------

    private void messages() {
        // The caller's chats, latest message first: name and msg URL-encoded, many unread, time in seconds, lid his line.
        on("getchatlistplus", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, String> m : server.rows("SELECT m.lid, m.lastread, q.id, q.gname, q.gheadimg, q.issi, q.vtime"
                        + " FROM qunmembers m JOIN qun q ON q.id = m.qunid WHERE m.userid = ? AND m.hidden = 0", me)) {
                    Map<String, String> last = server.row("SELECT ctype, content, sendtime FROM msgs WHERE qunid = ?"
                            + " ORDER BY id DESC LIMIT 1", m.get("id"));
                    String name = m.get("gname");
                    String head = m.get("gheadimg");
                    if ("1".equals(m.get("issi"))) {
                        Map<String, String> him = other(m.get("id"), me);
                        name = him == null ? "" : him.get("name");
                        head = him == null ? "" : him.get("head");
                    } else if (!head.isEmpty() && !head.startsWith("http")) {
                        head = "https://www.portal.example/" + head;
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("gid", m.get("id"));
                    // group names and text arrive URI-encoded already; a person's name is encoded here
                    row.put("name", "1".equals(m.get("issi")) ? URLEncoder.encode(name, "UTF-8").replace("+", "%20") : name);
                    row.put("msg", last == null ? "" : last.get("content"));
                    row.put("headimg", head);
                    row.put("ctype", last == null ? 0 : Integer.parseInt(last.get("ctype")));
                    row.put("many", Integer.parseInt(server.value("SELECT COUNT(*) FROM msgs WHERE qunid = ? AND id > ? AND sendid <> ?",
                            m.get("id"), m.get("lastread"), me)));
                    row.put("time", last == null ? Long.parseLong(m.get("vtime")) : Long.parseLong(last.get("sendtime")));
                    row.put("lid", m.get("lid"));
                    list.add(row);
                }
                Collections.sort(list, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare((Long) b.get("time"), (Long) a.get("time"));
                    }
                });
                return Server.list(list);
            }
        });
        // Takes the chat off the caller's list until its next message.
        on("delchatlistitembyqunmemberlineid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me != null && server.update("UPDATE qunmembers SET hidden = 1 WHERE CAST(lid AS VARCHAR) = ? AND userid = ?",
                        call.param("lid"), me) > 0 ? "delok" : "0";
            }
        });
        // A text or location message; the answer is its id.
        on("sendmsgtoqunid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String qunid = call.param("qunid").isEmpty() ? call.param("id") : call.param("qunid");
                if (!member(qunid, me)) return "0";
                return String.valueOf(send(qunid, me, call.param("ctype"), call.param("content"), "",
                        call.param("latitude"), call.param("longitude")));
            }
        });
        // An image (ctype 2) or voice clip (ctype 4) message: "path|id".
        on("uploadluyingfile", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String qunid = call.param("qunid");
                if (!member(qunid, me)) return "0";
                boolean voice = "4".equals(call.param("ctype"));
                String path = call.store(voice ? "soundfile" : "imgfile");
                if (path.isEmpty()) return "0";
                return path + "|" + send(qunid, me, voice ? "4" : "2", path, voice ? call.param("recordinglength") : "", "", "");
            }
        });
        // A video message: "path|id".
        on("uploadvideofile", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String qunid = call.param("qunid");
                if (!member(qunid, me)) return "0";
                String path = call.store("videofile");
                if (path.isEmpty()) return "0";
                return path + "|" + send(qunid, me, "6", path, "", "", "");
            }
        });
        // The caller's next unread message of the group from someone else, or "0"; it counts as read then.
        on("getmsgfromqunbyqunid", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> line = server.row("SELECT lid, lastread FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?"
                        + " AND userid = ?", call.param("gid"), me);
                if (line == null) return "0";
                Map<String, String> msg = server.row("SELECT m.id, m.ctype, m.sendid, m.sendtime, m.content, m.recordinglength,"
                        + " m.latitude, m.longitude, " + SENDER + " AS nickname, u.wxnickname AS username, " + HEAD + " AS headimg"
                        + " FROM msgs m LEFT JOIN users u ON u.userid = m.sendid WHERE CAST(m.qunid AS VARCHAR) = ? AND m.id > ?"
                        + " AND (m.sendid IS NULL OR m.sendid <> ?) ORDER BY m.id LIMIT 1", call.param("gid"), line.get("lastread"), me);
                if (msg == null) return "0";
                server.update("UPDATE qunmembers SET lastread = ? WHERE lid = ?", msg.remove("id"), line.get("lid"));
                return Server.json(msg);
            }
        });
        // Not the app's backend: a stand-in for the outside chat-robot service that ChatWithownthink calls (its form
        // {data:{info:{text}}}), which can't be had; it answers from the groups and posts kept here.
        server.on("/bot", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String spoken = Uri.decode(call.param("spoken")).trim();
                // group names are kept URI-encoded as the app sends them
                List<Map<String, String>> quns = new ArrayList<>();
                for (Map<String, String> q : server.rows("SELECT gname FROM qun WHERE issi = '0' ORDER BY id")) {
                    if (!spoken.isEmpty() && Uri.decode(q.get("gname")).contains(spoken)) quns.add(q);
                }
                String posts = server.value("SELECT COUNT(*) FROM adv WHERE isdelete = '0' AND content LIKE ?", "%" + spoken + "%");
                String text;
                if (spoken.isEmpty()) {
                    text = "您想问什么呢?";
                } else if (!quns.isEmpty() || !"0".equals(posts)) {
                    StringBuilder names = new StringBuilder();
                    for (Map<String, String> q : quns) names.append(names.length() > 0 ? "、" : "").append(Uri.decode(q.get("gname")));
                    text = "关于“" + spoken + "”: 有" + quns.size() + "个群" + (names.length() > 0 ? "(" + names + ")" : "")
                            + ",有" + posts + "条信息";
                } else {
                    text = "小宝还不知道“" + spoken + "”,换个说法试试";
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("text", text);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("type", 5000);
                data.put("info", info);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("message", "success");
                answer.put("data", data);
                return Server.json(answer);
            }
        });
    }

    // ---------------- red packets ----------------

    private void redPackets() {
        // Pays a red packet from the wallet into a group: the 32-character order number, or the reason it failed.
        on("hongbao_order", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                String qunid = call.param("qunid");
                if (!member(qunid, me)) return "您不在此群中";
                BigDecimal money = amount(call.param("money"));
                int amount = Integer.parseInt(call.param("amount"));
                int members = Integer.parseInt(server.value("SELECT COUNT(*) FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?", qunid));
                if (amount < 1 || money == null || money.compareTo(new BigDecimal("0.01").multiply(new BigDecimal(amount))) < 0
                        || money.compareTo(new BigDecimal(200 * amount)) > 0) return "红包金额不正确";
                if (amount > members - 1) return "最多能发" + (members - 1) + "个红包";
                String refused = debit(me, call.param("ppwd"), money, "发红包");
                if (refused != null) return refused;
                String oid = UUID.randomUUID().toString().replace("-", "");
                server.update("INSERT INTO hongbao (oid, qunid, userid, money, amount, message, addtime) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        oid, qunid, me, money, amount, call.param("msg"), Server.now());
                for (BigDecimal part : split(money, amount)) {
                    server.insert("INSERT INTO hongbaoparts (oid, money) VALUES (?, ?)", oid, part);
                }
                String msg = call.param("msg").isEmpty() ? "0" : call.param("msg");
                send(qunid, me, "10", qunid + "|" + oid + "|" + msg, "", "", "");
                return oid;
            }
        });
        // Grabs one part of a red packet for a member of its group: a sentence of more than 10 characters, or why not.
        on("hongbaoqiang", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                Map<String, String> hb = server.row("SELECT * FROM hongbao WHERE oid = ?", call.param("oid"));
                if (hb == null || !member(hb.get("qunid"), me)) return "红包不存在";
                if (server.row("SELECT id FROM hongbaoparts WHERE oid = ? AND userid = ?", hb.get("oid"), me) != null) return "您已经抢过了";
                Map<String, String> part = server.row("SELECT id, money FROM hongbaoparts WHERE oid = ? AND userid IS NULL"
                        + " ORDER BY id LIMIT 1", hb.get("oid"));
                if (part == null) return "红包已被抢完";
                server.update("UPDATE hongbaoparts SET userid = ?, qiangtime = ? WHERE id = ?", me, Server.now(), part.get("id"));
                credit(server, me, new BigDecimal(part.get("money")), "抢红包");
                return "恭喜您抢到红包" + part.get("money") + "元,已存入钱包";
            }
        });
        // A red packet with its sender and who grabbed what.
        on("hongbaoqianginfor", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Map<String, String> hb = server.row("SELECT h.userid, h.message, h.amount, h.money, u.nickname, u.wxnickname,"
                        + " " + HEAD + " AS wxheadimgurl FROM hongbao h JOIN users u ON u.userid = h.userid WHERE h.oid = ?",
                        call.param("oid"));
                if (hb == null) return "红包不存在";
                Map<String, Object> answer = new LinkedHashMap<String, Object>(hb);
                answer.put("qianglist", server.rows("SELECT " + HEAD + " AS wxheadimgurl, " + SENDER + " AS wxnickname, p.qiangtime,"
                        + " p.money, p.userid FROM hongbaoparts p JOIN users u ON u.userid = p.userid WHERE p.oid = ?"
                        + " ORDER BY p.qiangtime, p.id", call.param("oid")));
                return Server.json(answer);
            }
        });
    }

    // ---------------- wallet ----------------

    private void wallet() {
        // "money|truename|openid|ppwd", each "0" when unset; openid is the WeChat account the user signed in with.
        on("mymoneybag", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0|0|0|0";
                Map<String, String> bag = bag(server, me);
                String openid = server.value("SELECT wxunionid FROM users WHERE userid = ?", me);
                BigDecimal money = new BigDecimal(bag.get("money"));
                return (money.signum() == 0 ? "0" : money.toPlainString()) + "|" + orZero(bag.get("truename")) + "|"
                        + orZero(openid) + "|" + (bag.get("ppwd").isEmpty() ? "0" : "1");
            }
        });
        // The reward of a new user whom someone invited, paid once: ok when paid now.
        on("dowithpullnewmoney", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null || server.row("SELECT newuserid FROM pullnew WHERE newuserid = ?", me) == null) return "no";
                if (server.update("UPDATE moneybag SET pullnewpaid = 1 WHERE userid = ? AND pullnewpaid = 0", bagOf(me)) == 0) return "no";
                credit(server, me, NEW_USER_REWARD, "新人奖励");
                return "ok";
            }
        });
        on("bindtruename", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                String name = call.param("truename").trim();
                if (me == null || name.isEmpty()) return "0";
                server.update("UPDATE moneybag SET truename = ? WHERE userid = ?", name, bagOf(me));
                return name;
            }
        });
        // The face photo taken before setting the pay password.
        server.on("/android/shuafaceupdatepw.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                String face = call.store("faceimg");
                if (face.isEmpty()) return "没有收到照片";
                server.update("UPDATE moneybag SET faceimg = ? WHERE userid = ?", face, bagOf(me));
                return "ok";
            }
        });
        server.on("/android/shuafaceupdateppwd.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                if (bag(server, me).get("faceimg").isEmpty()) return "请先刷脸";
                if (!call.param("ppwd").matches("[0-9a-f]{32}")) return "密码格式不对";
                server.update("UPDATE moneybag SET ppwd = ? WHERE userid = ?", call.param("ppwd"), me);
                return "ok";
            }
        });
        // Withdraws the whole balance to WeChat: the request is kept; WeChat's transfer doesn't run here, so it stays unpaid.
        on("tixian", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                BigDecimal money = new BigDecimal(bag(server, me).get("money"));
                if (money.compareTo(new BigDecimal("0.30")) < 0) return "余额不足0.3元";
                String refused = debit(me, call.param("ppwd"), money, "提现");
                if (refused != null) return refused;
                server.insert("INSERT INTO tixian (userid, fee, message, addtime) VALUES (?, ?, ?, ?)", me,
                        money.movePointRight(2).longValueExact(), "等待微信转账", Server.now());
                return "提现申请已提交,提现" + money.toPlainString() + "元";
            }
        });
        on("tixiannoteslist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "0" : Server.list(server.rows("SELECT id, addtime, fee, ispay, message FROM tixian"
                        + " WHERE userid = ? ORDER BY id DESC", me));
            }
        });
        // Asks again for an unpaid withdrawal, with the pay password.
        on("tixianredo", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                if (!bag(server, me).get("ppwd").equals(call.param("ppwd"))) return "支付密码错误";
                int n = server.update("UPDATE tixian SET message = ?, addtime = ? WHERE CAST(id AS VARCHAR) = ? AND userid = ? AND ispay = '0'",
                        "已重新提交,等待微信转账", Server.now(), call.param("oid"), me);
                return n > 0 ? "已重新提交" : "没有这笔提现";
            }
        });
        // The statement, newest first; donetime yyyyMMddHHmmss, the running totals and balance after each line.
        on("shouzhizhangdanyue", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, String>> rows = server.rows("SELECT id, summary, income, pay, money, donetime FROM moneylog"
                        + " WHERE userid = ? ORDER BY id", me);
                if (rows.isEmpty()) return "0";
                BigDecimal in = BigDecimal.ZERO.setScale(2);
                BigDecimal out = BigDecimal.ZERO.setScale(2);
                List<Map<String, String>> list = new ArrayList<>();
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                for (Map<String, String> r : rows) {
                    in = in.add(new BigDecimal(r.get("income")));
                    out = out.add(new BigDecimal(r.get("pay")));
                    r.remove("id");
                    r.put("donetime", f.format(new Date(Long.parseLong(r.get("donetime")) * 1000)));
                    r.put("allincomemoney", in.toPlainString());
                    r.put("allpaymoney", out.toPlainString());
                    list.add(0, r);
                }
                return Server.json(list);
            }
        });
        // A WeChat Pay order to top up the wallet by money fen (0.01 to 20000 yuan).
        on("chongzhi", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                long fee = Long.parseLong(call.param("money"));
                if (fee < 1 || fee > 2000000) return "金额不正确";
                return payOrder(me, "chongzhi", fee, 0);
            }
        });
    }

    // ---------------- user levels ----------------

    private void levels() {
        // A WeChat Pay order of the annual fee of level 1, 2 or 3; the user's unpaid annual fee row (his one order, which
        // his zone's agent may grant) follows the level chosen last.
        on("createyearfeeorder", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                int level = call.param("user_level").matches("[123]") ? Integer.parseInt(call.param("user_level")) : 0;
                if (level == 0) return "0";
                if (server.update("UPDATE yearfees SET level = ?, fee = ?, paytime = ? WHERE userid = ? AND ispay = 0", level,
                        YEAR_FEE[level], Server.now(), me) == 0) {
                    server.insert("INSERT INTO yearfees (userid, level, fee, ispay, empower, paytime) VALUES (?, ?, ?, 0, 0, ?)", me,
                            level, YEAR_FEE[level], Server.now());
                }
                return payOrder(me, "yearfee", YEAR_FEE[level], level);
            }
        });
        // The level in force now (empty when none) and the annual fees paid.
        on("getjiaofeehistory", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("nowlevel", me == null ? "" : orEmpty(server.value("SELECT MAX(level) FROM yearfees WHERE userid = ?"
                        + " AND ispay = 1 AND starttime <= ? AND endtime > ?", me, Server.now(), Server.now())));
                answer.put("jiaofeelist", me == null ? new ArrayList<Object>() : server.rows("SELECT paytime, CAST(fee AS BIGINT) AS fee, level,"
                        + " starttime, endtime FROM yearfees WHERE userid = ? AND ispay = 1 ORDER BY paytime DESC", me));
                return Server.json(answer);
            }
        });
    }

    // ---------------- posts ----------------

    private void posts() {
        // A post from the publish screen (text, images0..N, or a video with its thumbnail): its id, or a negative code.
        on("uploadfile1", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String last = server.value("SELECT MAX(addtime) FROM adv WHERE userid = ? AND isdelete = '0'", me);
                if (last != null && Server.now() - Long.parseLong(last) < 600) return "-3";
                StringBuilder images = new StringBuilder();
                String video = "";
                boolean isVideo = "video".equals(call.param("video"));
                for (int i = 0; call.file("images" + i) != null; i++) {
                    String path = call.store("images" + i);
                    if (isVideo && i == 0) {
                        video = path;
                    } else {
                        images.append(images.length() > 0 ? "|" : "").append(path);
                    }
                }
                long id = server.insert("INSERT INTO adv (userid, advclass, advclassnumber, content, images, video, province, city,"
                                + " district, town, longitude, latitude, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", me,
                        call.param("advclass"), call.param("advclassnumber"), URLDecoder.decode(call.param("content"), "UTF-8"),
                        images.toString(), video, call.param("province"), call.param("city"), call.param("district"),
                        call.param("town"), call.param("longitude"), call.param("latitude"), Server.now());
                return String.valueOf(id);
            }
        });
        // Has the caller published anything (the publish tab's "my posts" row)?
        on("isuserfabu", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me != null && server.row("SELECT id FROM adv WHERE userid = ? AND isdelete = '0'", me) != null ? "yes" : "no";
            }
        });
        on("getmypublish", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "0" : Server.list(server.rows("SELECT id, addtime, isonline, advclass, content, images FROM adv WHERE userid = ?"
                        + " AND isdelete = '0' ORDER BY id DESC", me));
            }
        });
        on("deletemyadv", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me != null && server.update("UPDATE adv SET isdelete = '1' WHERE CAST(id AS VARCHAR) = ? AND userid = ?",
                        call.param("id"), me) > 0 ? "1" : "0";
            }
        });
    }

    // ---------------- people ----------------

    private void people() {
        // Job posts (the recruiting categories) and business posts (franchises, partners wanted) near the caller.
        on("mynearbywork", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return nearbyPosts(call, WORK);
            }
        });
        on("mynearbybusinessopportunity", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return nearbyPosts(call, BUSINESS);
            }
        });
        // The caller's shop, for the coupon publish page (the market's shop): its id, 0 without one.
        server.on("/android/kaquan/selectUserShop.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                return orZero(server.value("SELECT id FROM shops WHERE userid = ? ORDER BY id LIMIT 1", me));
            }
        });
        // Keeps where the caller is and lists the other users seen nearby, nearest first, with whether he follows each.
        on("mynearbyperson", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                double[] here = point(call.param("latitude"), call.param("longitude"));
                if (me == null || here == null) return "0";
                server.update("UPDATE users SET latitude = ?, longitude = ? WHERE userid = ?", call.param("latitude"),
                        call.param("longitude"), me);
                return Server.list(near(here, server.rows("SELECT " + Server.PERSON + ", u.latitude, u.longitude, CASE WHEN EXISTS"
                        + " (SELECT 1 FROM fans f WHERE f.userid = u.userid AND f.fansuid = ?) THEN '1' ELSE '' END AS isguanzhu"
                        + " FROM users u WHERE u.userid <> ?", me, me), true));
            }
        });
    }

    // ---------------- comments ----------------

    private void comments() {
        // A reply to a post (text Uri-encoded, images0..N): its id; -1 for an unknown session, 0 without such a post or
        // without anything to say.
        server.on("/android/PingLunMainTie.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                String mid = server.value("SELECT id FROM adv WHERE CAST(id AS VARCHAR) = ? AND isdelete = '0'", call.param("mid"));
                if (mid == null) return "0";
                StringBuilder images = new StringBuilder();
                for (int i = 0; call.file("images" + i) != null; i++) {
                    images.append(images.length() > 0 ? "|" : "").append(call.store("images" + i));
                }
                String content = Uri.decode(call.param("content")).trim();
                if (content.isEmpty() && images.length() == 0) return "0";
                return String.valueOf(server.insert("INSERT INTO comments (mid, userid, content, images, province, city, district,"
                                + " town, longitude, latitude, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", mid, me, content,
                        images.toString(), call.param("province"), call.param("city"), call.param("district"), call.param("town"),
                        call.param("longitude"), call.param("latitude"), Server.now()));
            }
        });
        // The posts the caller starred, last starred first.
        on("getmyfavoritelist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, String>> rows = server.rows(AD + " JOIN favorites f ON f.advid = a.id WHERE f.userid = ?"
                        + " AND a.isdelete = '0' ORDER BY f.addtime DESC, a.id DESC", me);
                return Server.list(rows);
            }
        });
    }

    // ---------------- my posts: red-packet rounds and ranking bids ----------------

    private void myPosts() {
        // A round of red packets on the caller's own post, paid from his wallet (0.01 to 1 yuan a packet, up to 100000):
        // ok, or why not. Its 32-character sn is what the post's readers grab by.
        on("adv_advhongbao_order", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                String advid = ownPost(call.param("advid"), me);
                if (advid == null) return "只能给自己的信息发红包";
                BigDecimal money = amount(call.param("money"));
                int amount = call.param("amount").matches("\\d{1,6}") ? Integer.parseInt(call.param("amount")) : 0;
                if (amount < 1 || amount > 100000 || money == null || money.compareTo(new BigDecimal("0.01").multiply(new BigDecimal(amount))) < 0
                        || money.compareTo(new BigDecimal(amount)) > 0) return "红包金额不正确";
                String refused = debit(me, call.param("ppwd"), money, "信息红包");
                if (refused != null) return refused;
                server.insert("INSERT INTO advhongbao (sn, advid, userid, money, amount, addtime) VALUES (?, ?, ?, ?, ?, ?)",
                        UUID.randomUUID().toString().replace("-", ""), advid, me, money, amount, Server.now());
                return "ok";
            }
        });
        // The bids on the caller's own post, latest first.
        on("adv_jingjiapaiminglist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                String advid = me == null ? null : ownPost(call.param("advid"), me);
                return advid == null ? "[]" : bids(advid);
            }
        });
        // A bid for the caller's own post, paid from his wallet: dayprice yuan a day for timelong days from now. The
        // post's bids then, or why not.
        on("adv_jingjiapaiming", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "请重新登录";
                String advid = ownPost(call.param("advid"), me);
                if (advid == null) return "只能为自己的信息竞价";
                if (!call.param("dayprice").matches("\\d{1,4}") || !call.param("timelong").matches("\\d{1,3}")) return "出价不正确";
                int dayprice = Integer.parseInt(call.param("dayprice"));
                int days = Integer.parseInt(call.param("timelong"));
                if (dayprice < 1 || days < 1) return "出价不正确";
                BigDecimal money = new BigDecimal(dayprice * days);
                String refused = debit(me, call.param("ppwd"), money, "竞价排名");
                if (refused != null) return refused;
                server.insert("INSERT INTO jingjia (advid, userid, dayprice, timelong, money, starttime, endtime, addtime)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", advid, me, dayprice, days, money, Server.now(), Server.now() + days * 86400L, Server.now());
                return bids(advid);
            }
        });
    }

    private String ownPost(String advid, String me) throws SQLException {
        return server.value("SELECT id FROM adv WHERE CAST(id AS VARCHAR) = ? AND userid = ? AND isdelete = '0'", advid, me);
    }

    private String bids(String advid) throws SQLException {
        return Server.json(server.rows("SELECT userid, advid, starttime, endtime, money, dayprice, timelong, addtime, pricetype"
                + " FROM jingjia WHERE advid = ? ORDER BY id DESC", advid));
    }

    // ---------------- the zone agent: reported posts, granted levels ----------------

    private void proxy() {
        // Reported posts of the zones the caller is agent of, most reported first.
        on("disposejubaoadv", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, String>> rows = server.rows(AD + " WHERE a.isdelete = '0' AND EXISTS (SELECT 1 FROM reports r"
                        + " WHERE r.advid = a.id) AND " + AGENT_OF_POST + " ORDER BY (SELECT COUNT(*) FROM reports r WHERE r.advid = a.id)"
                        + " DESC, a.id DESC", me);
                return Server.list(rows);
            }
        });
        // The agent deals with a reported post of his zone: overid bans its author (who is shown out) and deletes it,
        // serious deletes it, common restricts it (hidden, "restricted" to its author), cancel keeps it; the reports go.
        on("disposejubaoadving", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                String action = call.param("do");
                if (me == null || !action.matches("overid|serious|common|cancel")) return "0";
                Map<String, String> post = server.row("SELECT a.id, a.userid FROM adv a WHERE CAST(a.id AS VARCHAR) = ? AND"
                        + " a.isdelete = '0' AND EXISTS (SELECT 1 FROM reports r WHERE r.advid = a.id) AND " + AGENT_OF_POST,
                        call.param("advid"), me);
                if (post == null) return "0";
                if ("overid".equals(action) && server.row("SELECT userid FROM fenghao WHERE userid = ?", post.get("userid")) == null) {
                    server.update("INSERT INTO fenghao (userid, addtime) VALUES (?, ?)", post.get("userid"), Server.now());
                }
                if (action.matches("overid|serious")) server.update("UPDATE adv SET isdelete = '1' WHERE id = ?", post.get("id"));
                if ("common".equals(action)) server.update("UPDATE adv SET isonline = '0' WHERE id = ?", post.get("id"));
                server.update("DELETE FROM reports WHERE advid = ?", post.get("id"));
                return "1";
            }
        });
        // The annual fees of the users of the caller's zones: paid ones, granted ones and orders not paid yet.
        on("empowerVIPuserlist", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "0";
                List<Map<String, String>> rows = server.rows("SELECT f.id, f.userid, f.empower, f.level, f.starttime, f.endtime,"
                        + " f.ispay, f.paytime, CAST(f.fee AS BIGINT) AS fee, " + Server.PERSON.replace("u.userid, ", "") + " FROM yearfees f"
                        + " JOIN users u ON u.userid = f.userid WHERE " + AGENT_OF_USER + " ORDER BY f.id DESC", me);
                return Server.list(rows);
            }
        });
        // The agent grants an unpaid annual fee of a user of his zone (a year from now): 1; takes a grant back: 0; -1
        // for a fee paid through WeChat Pay or one not of his zone.
        on("empower_vip", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                Map<String, String> fee = server.row("SELECT f.id, f.ispay, f.empower FROM yearfees f JOIN users u ON u.userid = f.userid"
                        + " WHERE CAST(f.id AS VARCHAR) = ? AND " + AGENT_OF_USER, call.param("osvipoid"), me);
                if (fee == null || !fee.get("ispay").equals(fee.get("empower"))) return "-1";
                if ("0".equals(fee.get("ispay"))) {
                    server.update("UPDATE yearfees SET ispay = 1, empower = 1, paytime = ?, starttime = ?, endtime = ? WHERE id = ?",
                            Server.now(), Server.now(), Server.now() + 365 * 86400L, fee.get("id"));
                    return "1";
                }
                server.update("UPDATE yearfees SET ispay = 0, empower = 0, starttime = NULL, endtime = NULL WHERE id = ?", fee.get("id"));
                return "0";
            }
        });
    }

    // ---------------- city partner applications ----------------

    private void partners() {
        // The partner policy, as the back office wrote it last ("" when none).
        on("dailizhence", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return orEmpty(server.value("SELECT content FROM dailizhence ORDER BY id DESC LIMIT 1"));
            }
        });
        on("dailiinforofsomeone", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                return me == null ? "0" : Server.list(server.rows("SELECT * FROM dailishenqin WHERE userid = ? AND isdelete = '0'"
                        + " ORDER BY id DESC", me));
            }
        });
        // An application to be the partner (agent) of the caller's district: kept pending for the back office; it makes
        // no agent. ok, or 0 without a district or with an application already.
        on("dailishenqin", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String me = call.userid();
                if (me == null) return "-1";
                if (call.param("quxian").trim().isEmpty()) return "0";
                if (server.row("SELECT id FROM dailishenqin WHERE userid = ? AND isdelete = '0'", me) != null) return "0";
                server.insert("INSERT INTO dailishenqin (userid, sheng, shi, quxian, addtime) VALUES (?, ?, ?, ?, ?)", me,
                        call.param("sheng"), call.param("shi"), call.param("quxian"), Server.now());
                return "ok";
            }
        });
    }

    // ---------------- helpers ----------------

    /** Shown posts of the categories within NEARBY_METRES of the caller's point, nearest first. */
    private String nearbyPosts(Call call, String[] categories) throws SQLException {
        double[] here = point(call.param("latitude"), call.param("longitude"));
        if (call.userid() == null || here == null) return "0";
        List<Map<String, String>> near = near(here, server.rows(AD + " WHERE a.isdelete = '0' AND a.isonline = '1'"
                + " AND a.advclassnumber IN (" + String.join(", ", Collections.nCopies(categories.length, "?")) + ")",
                (Object[]) categories), false);
        return Server.list(near.subList(0, Math.min(50, near.size())));
    }

    /**
     * The rows within NEARBY_METRES of here, nearest first, each with its distance in whole metres (juli); drop: without
     * their own latitude and longitude.
     */
    private static List<Map<String, String>> near(double[] here, List<Map<String, String>> rows, boolean drop) {
        List<Map<String, String>> near = new ArrayList<>();
        for (Map<String, String> row : rows) {
            double[] there = drop ? point(row.remove("latitude"), row.remove("longitude")) : point(row.get("latitude"), row.get("longitude"));
            if (there == null) continue;
            double d = Server.metres(here[0], here[1], there[0], there[1]);
            if (d > NEARBY_METRES) continue;
            row.put("juli", String.valueOf(Math.round(d)));
            near.add(row);
        }
        Server.sortByDistance(near);
        return near;
    }

    private void on(String action, Server.Endpoint endpoint) {
        server.on("/android/" + action + ".php", endpoint);
    }

    private Map<String, String> qun(String qunid) throws SQLException {
        return server.row("SELECT id, userid, allow, issi FROM qun WHERE CAST(id AS VARCHAR) = ?", qunid);
    }

    private boolean member(String qunid, String userid) throws SQLException {
        return userid != null && server.row("SELECT lid FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ? AND CAST(userid AS VARCHAR) = ?",
                qunid, userid) != null;
    }

    private void join(String qunid, String userid) throws SQLException {
        String last = server.value("SELECT MAX(id) FROM msgs WHERE CAST(qunid AS VARCHAR) = ?", qunid);
        server.insert("INSERT INTO qunmembers (qunid, userid, lastread, addtime) VALUES (?, ?, ?, ?)", qunid, userid,
                last == null ? 0 : Long.parseLong(last), Server.now());
    }

    /** The other person of a private chat: name and head image. */
    private Map<String, String> other(String qunid, String me) throws SQLException {
        return server.row("SELECT " + SENDER + " AS name, " + HEAD + " AS head FROM qunmembers m JOIN users u ON u.userid = m.userid"
                + " WHERE m.qunid = ? AND m.userid <> ?", qunid, me);
    }

    private long send(String qunid, String sender, String ctype, String content, String length, String lat, String lng)
            throws SQLException {
        long id = server.insert("INSERT INTO msgs (qunid, sendid, ctype, content, recordinglength, latitude, longitude, sendtime)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", qunid, sender, ctype.isEmpty() ? "0" : ctype, content, length, lat, lng, Server.now());
        server.update("UPDATE qunmembers SET hidden = 0 WHERE CAST(qunid AS VARCHAR) = ?", qunid);
        server.update("UPDATE qunmembers SET lastread = ? WHERE CAST(qunid AS VARCHAR) = ? AND CAST(userid AS VARCHAR) = ?", id, qunid, sender);
        return id;
    }

    /** The user's wallet row, made on first use. */
    private static Map<String, String> bag(Server server, String userid) throws SQLException {
        Map<String, String> bag = server.row("SELECT * FROM moneybag WHERE userid = ?", userid);
        if (bag == null) {
            server.update("INSERT INTO moneybag (userid) VALUES (?)", userid);
            bag = server.row("SELECT * FROM moneybag WHERE userid = ?", userid);
        }
        return bag;
    }

    private String bagOf(String userid) throws SQLException {
        return bag(server, userid).get("userid");
    }

    /** Puts money into the user's wallet, with its line in his statement. */
    static void credit(Server server, String userid, BigDecimal money, String summary) throws SQLException {
        BigDecimal after = new BigDecimal(bag(server, userid).get("money")).add(money);
        server.update("UPDATE moneybag SET money = ? WHERE userid = ?", after, userid);
        server.insert("INSERT INTO moneylog (userid, summary, income, pay, money, donetime) VALUES (?, ?, ?, 0, ?, ?)",
                userid, summary, money, after, Server.now());
    }

    /** Takes money from the wallet after the pay password (MD5): null when paid, else why not. */
    private String debit(String userid, String ppwd, BigDecimal money, String summary) throws SQLException {
        Map<String, String> bag = bag(server, userid);
        if (bag.get("ppwd").isEmpty()) return "请先设置支付密码";
        if (!bag.get("ppwd").equals(ppwd)) return "支付密码错误";
        BigDecimal after = new BigDecimal(bag.get("money")).subtract(money);
        if (after.signum() < 0) return "余额不足,请给钱包中充值";
        server.update("UPDATE moneybag SET money = ? WHERE userid = ?", after, userid);
        server.insert("INSERT INTO moneylog (userid, summary, income, pay, money, donetime) VALUES (?, ?, 0, ?, ?, ?)",
                userid, summary, money, after, Server.now());
        return null;
    }

    /** Splits money into amount random parts of at least 0.01 each. */
    private List<BigDecimal> split(BigDecimal money, int amount) {
        long cents = money.movePointRight(2).longValue();
        long spare = cents - amount;
        long[] weights = new long[amount];
        long sum = 0;
        for (int i = 0; i < amount; i++) {
            weights[i] = 1 + random.nextInt(100);
            sum += weights[i];
        }
        List<BigDecimal> parts = new ArrayList<>();
        long given = 0;
        for (int i = 0; i < amount; i++) {
            long extra = i == amount - 1 ? spare - given : spare * weights[i] / sum;
            given += extra;
            parts.add(BigDecimal.valueOf(1 + extra, 2));
        }
        return parts;
    }

    /** Keeps an unpaid WeChat Pay order and answers the fields WeChat's PayReq takes. */
    private String payOrder(String userid, String payfrom, long fee, int level) throws SQLException {
        String no = UUID.randomUUID().toString().replace("-", "");
        server.update("INSERT INTO payorders (out_trade_no, userid, payfrom, fee, level, addtime) VALUES (?, ?, ?, ?, ?, ?)",
                no, userid, payfrom, fee, level, Server.now());
        Map<String, String> req = new LinkedHashMap<>();
        req.put("appid", Market.WX_APPID);
        req.put("partnerid", Market.WX_MCH_ID);
        req.put("prepayid", "wx" + no);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(Server.now()));
        req.put("sign", Integer.toHexString((no + fee).hashCode()));
        return Server.json(req);
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String flag(String bool) {
        return "true".equals(bool) || "1".equals(bool) ? "1" : "0";
    }

    private static String orZero(String s) {
        return s == null || s.isEmpty() ? "0" : s;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static double[] point(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat);
            double b = Double.parseDouble(lng);
            return a == 0 && b == 0 ? null : new double[]{a, b};
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Percent-decoding as Android's Uri.decode does it ('+' stays '+'). */
    private static final class Uri {
        static String decode(String s) {
            try {
                // A null string gives "" here, unlike Android's Uri.decode, which returns null. A
                // malformed escape makes this return the whole string undecoded, while Android
                // puts U+FFFD in place of the invalid octets and decodes the rest.
                return s == null ? "" : URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }
}
