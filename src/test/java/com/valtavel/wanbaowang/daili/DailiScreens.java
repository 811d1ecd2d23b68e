/*
 * Sets up a signed-in user for each test of the zone agent's screens. The user lives in zone 1's
 * district and holds a paid agency row, and the device position and place names the screens read
 * from CacheUtils are cached. Subclasses then seed residents, follows, the zone's single shop and
 * its coupons with direct SQL, and read the coupon pool back the same way. agentOfTheZone must run
 * before any helper that uses agent or dailiid. Every coupon hangs off the one shop that shop()
 * creates the first time it is called in a test.
 */
package com.valtavel.wanbaowang.daili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;

/** The zone agent's screens as they are reached: a signed-in agent of zone 1 (西安市雁塔区, from the seed), the device there. */
public abstract class DailiScreens extends Screens {
    /**
     * The agent's userid as signInAs returns it; it becomes the daili row's userid and is the user
     * followed in follows.
     */
    protected String agent;
    /**
     * Read back after the insert because the database generates the row's id.
     */
    protected String dailiid;
    /**
     * Null until shop() first runs, then "5", the id the insert forces; later calls reuse the shop
     * instead of inserting a second row with the same id.
     */
    protected String shopid;

    @Before
    public void agentOfTheZone() throws Exception {
        agent = signInAs("agent");
        live(agent, "西安市", "雁塔区");
        // Agents are made by the back office; no screen of the app makes one.
        sql("INSERT INTO daili (zoneid, userid, fee, ispay, paytime, starttime, endtime, addtime)"
                + " VALUES (1, ?, 3000, 1, 1600000000, 1600000000, 1900000000, 1600000000)", agent);
        // The row was inserted just above for this userid, so the lookup by userid returns its
        // generated id.
        dailiid = value("SELECT id FROM daili WHERE userid = ?", agent);
        // Position and place are cached as strings under the keys the screens read, all pointing
        // into the same district as the agent's home.
        CacheUtils.putString(app, "longitude", "108.94");
        CacheUtils.putString(app, "latitude", "34.22");
        // The main screen reports where the device is (freshlocation) as it opens.
        CacheUtils.putString(app, "province", "陕西省");
        CacheUtils.putString(app, "city", "西安市");
        CacheUtils.putString(app, "district", "雁塔区");
    }

    /** Where the user lives (as the home feed's freshlocation keeps it). */
    protected void live(String userid, String city, String district) throws Exception {
        // Only city and district vary; province and coordinates are fixed, so every user placed
        // with live stands at the same spot.
        sql("UPDATE users SET province = '陕西省', city = ?, district = ?, longitude = '108.95',"
                + " latitude = '34.22' WHERE userid = ?", city, district, userid);
    }

    /** A WeChat user who signed in once, living in the zone; gives the userid. */
    protected String resident(String name) throws Exception {
        // The userid is read back by wxunionid, which is "wx-" plus the name, so each name must be
        // used once per test.
        sql("INSERT INTO users (wxunionid, wxnickname, wxheadimgurl, userkey, addtime) VALUES (?, ?, ?, ?, ?)",
                "wx-" + name, name, "https://wx.example/" + name + ".png", name, 1700000000);
        String id = value("SELECT userid FROM users WHERE wxunionid = ?", "wx-" + name);
        live(id, "西安市", "雁塔区");
        return id;
    }

    /** A follow of the agent (as the user area's screen makes it). */
    protected void follows(String fan, String userid) throws Exception {
        // The followed user goes into userid and the fan into fansuid, the reverse of the
        // parameter order.
        sql("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, 0)", userid, fan);
    }

    /** A shop of the zone (as the market area's screen opens it). */
    protected String shop() throws Exception {
        // Lazy creation: the first call inserts the shop and its owner "boss", and later calls
        // return the cached id.
        if (shopid == null) {
            shopid = "5";
            sql("INSERT INTO shops (id, userid, name, headimg, address, phone, longitude, latitude,"
                    + " province, city, district, addtime) VALUES (5, ?, '老王小店', 'upload/shop.png', '小寨东路1号', '13900000000',"
                    + " '108.95', '34.22', '陕西省', '西安市', '雁塔区', 1700000000)", resident("boss"));
        }
        return shopid;
    }

    /** A coupon the zone's shop wrote and issued: its items in the shop's pool (as the kaquan area's screens make them). */
    protected String kind(String name, int amount) throws Exception {
        // The coupon row is published (isfabu 1) with amount items; shop() is called twice here,
        // but the second call only returns the cached id.
        sql("INSERT INTO kaquan (shopid, userid, kaquanname, money, minmoney, goodstype, amount, starttime,"
                + " endtime, isfabu, addtime) VALUES (?, 0, ?, '10', '100', '', ?, 1700000000, 1900000000, 1, 0)", shop(), name, amount);
        // MAX(id) is taken as the coupon just inserted, which holds while ids grow and nothing
        // else inserts in between.
        String kaid = value("SELECT MAX(id) FROM kaquan");
        // SYSTEM_RANGE(1, amount) yields one row per item, with X numbering them as kano: amount 3
        // gives items 1, 2 and 3, each with a random UUID serial, and amount 0 gives none.
        sql("INSERT INTO kaquanitems (kaid, shopid, kaquansn, kano, addtime)"
                + " SELECT ?, ?, CAST(RANDOM_UUID() AS VARCHAR), X, 0 FROM SYSTEM_RANGE(1, ?)", kaid, shop(), amount);
        return kaid;
    }

    /** Items of the coupon still in the shop's pool. */
    protected String pool(String kaid) throws Exception {
        // An item counts as in the pool only while no agent holds it (proxyid 0), it is not
        // grabbed and it has neither owner nor recipient; the count comes back as a string.
        return value("SELECT COUNT(*) FROM kaquanitems WHERE kaid = ? AND proxyid = 0 AND isqiang = 0"
                + " AND userid IS NULL AND touserid IS NULL", kaid);
    }

    /**
     * Throws NullPointerException when the position has no laid-out holder, so callers wait for
     * the rows first.
     */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
