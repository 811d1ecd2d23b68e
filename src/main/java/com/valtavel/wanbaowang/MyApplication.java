/*
 * Sets up the process-wide services once at start and holds the publishing categories as three
 * parallel tables of 66 entries (id, name, icon), where one index names one category in all three.
 * onCreate builds the HTTP client whose cookie jar carries the sign-in session, starts xUtils and
 * the push registration, and gives NineGridView a Glide loader. Channel pages read the tables
 * through the getters. The getArrType methods cut the tables into one slice per channel, using the
 * ranges in typeRanges.
 */
package com.valtavel.wanbaowang;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.NineGridView;
import com.lzy.okgo.OkGo;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The application: sets up the HTTP client with a cookie jar (the server knows the user by the
 * session cookie set at sign-in), xUtils, the push registration (its device token is kept as
 * "deviceToken"), the NineGridView image loader, and holds the publishing categories that the publish
 * grid and the channel pages read.
 */
public class MyApplication extends Application {

    /** The publishing categories: ids, names and icons, parallel. */
    private final int[] arrSortid = {
            5, 10, 13, 16, 30, 50, 70, 90, 110, 130, 150, 210,
            230, 250, 310, 330, 350, 370, 410, 430, 450, 470, 490, 505,
            510, 515, 520, 610, 620, 625, 630, 640, 650, 660, 670, 680,
            690, 695, 710, 720, 730, 740, 750, 810, 820, 830, 840, 850,
            860, 870, 905, 910, 920, 930, 1005, 1010, 1015, 1020, 1025, 1030,
            1035, 1040, 1045, 1050, 1150, 1200};
    /**
     * Must stay the same length and order as arrSortid and arrImages, because name k belongs to id
     * k; adding a category means adding it at the same index in all three.
     */
    private final String[] arrText = {
            "公招考录入编", "国企招聘", "民企招聘", "快速招工", "兼职招聘", "短工招聘",
            "发简历求职", "短工求职", "住房出租", "商业招租", "生意转让", "二手房买卖",
            "房地产出售", "新开楼盘", "二手车买卖", "新车出售", "货车工程车", "汽车服务",
            "二轮三轮车", "手机", "数码电器", "家具设备", "售其他物品", "人找车",
            "车找人", "有货找车运", "货车找货运", "教育培训", "婚庆摄影", "宾馆酒店",
            "附近旅游", "休闲娱乐", "餐饮美食", "美容美发", "保姆保洁", "搬家开锁",
            "修水电家电", "外卖快送", "商务服务", "招商加盟", "装修建材", "招牌广告",
            "雕塑园艺", "找男友", "找女友", "找红娘", "找朋友", "找合作者",
            "收学徒", "拜师", "狗", "猫", "花鸟鱼虫", "宠物服务",
            "通知公告", "调查研究", "寻人寻物", "打听问事", "人肉搜索", "本地见闻",
            "技能交流", "生活经验", "小城故事", "文章作品", "推介促销", "三农产品"};
    /**
     * Icons in the same order as arrSortid; drawable and mipmap ids mix freely here since both are
     * plain resource ints.
     */
    private final int[] arrImages = {
            R.drawable.kao, R.drawable.guo, R.mipmap.zhaoping, R.drawable.zhaopingexpress,
            R.mipmap.jian1, R.mipmap.zhaoping1, R.mipmap.qiouzhi, R.mipmap.renliziyuan,
            R.mipmap.zhufang, R.mipmap.money, R.mipmap.shop, R.mipmap.ershoufang,
            R.mipmap.fang, R.mipmap.loupan, R.mipmap.car, R.mipmap.h10,
            R.mipmap.huoche, R.mipmap.carservice, R.mipmap.moto, R.mipmap.mobile,
            R.mipmap.notepc, R.mipmap.jiazhuang, R.mipmap.payment, R.mipmap.dache,
            R.mipmap.pingche2, R.mipmap.loadedtruck, R.mipmap.pingchehuo, R.mipmap.jiaoyu3,
            R.mipmap.hunqing1, R.mipmap.hotel1, R.mipmap.lvyou, R.mipmap.ktv,
            R.mipmap.h2, R.mipmap.meifa, R.mipmap.baojie, R.mipmap.kaishuo,
            R.mipmap.b6, R.mipmap.waimaikuai, R.mipmap.shangwu, R.mipmap.zhaoshang,
            R.mipmap.jiazhuang2, R.mipmap.adv6, R.mipmap.diaoshu, R.mipmap.findboy,
            R.mipmap.findgirl, R.mipmap.hongniang, R.mipmap.friend, R.mipmap.shoutu,
            R.mipmap.jiaoyu2, R.mipmap.baishi, R.mipmap.dog, R.mipmap.cat,
            R.mipmap.fish, R.mipmap.congwufuwu, R.mipmap.gonggao1, R.mipmap.diaoca,
            R.mipmap.xunren, R.mipmap.ask, R.mipmap.renrousearch, R.mipmap.jianwen,
            R.mipmap.jineng, R.mipmap.shenghuoshare, R.mipmap.gushi, R.mipmap.wenzhang1,
            R.mipmap.baibaoxiang, R.mipmap.farmer};

    /** The channel pages by key: a big type and the range of categories under it. */
    private final String[] arrBigTypeText = {"招聘求职", "房屋租售", "车辆买售", "顺风车", "生活服务", "便民快讯"};
    /**
     * Each pair is a half-open [start, end) index range into the parallel tables, one per entry of
     * arrBigTypeText, in the same order. For example {8, 14} covers ids 110, 130, 150, 210, 230
     * and 250. Indices 20 to 22, 27 to 32 and 39 to 53 fall under no channel. An end above 66 pads
     * the slice with 0 or null rather than throwing.
     */
    private final int[][] typeRanges = {{0, 8}, {8, 14}, {14, 20}, {23, 27}, {33, 39}, {54, 66}};

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces OkGo's client with one carrying this cookie jar, so the session cookie from
        // sign-in goes out on every later OkGo request; the jar lives only in memory, so cookies
        // last as long as the process.
        OkGo.getInstance().init(this).setOkHttpClient(new OkHttpClient.Builder().cookieJar(new CookieJar() {
            // Cookies by host, then by name; a newer cookie with the same name on the same host
            // replaces the older one. Both methods are synchronized because OkHttp may call them
            // from several request threads at once.
            private final Map<String, Map<String, Cookie>> store = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Creates the host's map on first contact so the put below never meets null.
                if (!store.containsKey(url.host())) store.put(url.host(), new HashMap<String, Cookie>());
                for (Cookie cookie : cookies) store.get(url.host()).put(cookie.name(), cookie);
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                Map<String, Cookie> cookies = store.get(url.host());
                // Hands back a fresh list so OkHttp never iterates the live map while another
                // response saves into it; a host never seen gives an empty list.
                return cookies == null ? new ArrayList<Cookie>() : new ArrayList<>(cookies.values());
            }
        }).build());
        x.Ext.init(this);
        UMConfigure.init(this, "", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is only stored here; an onFailure leaves whatever token was cached
                // earlier.
                CacheUtils.putString(MyApplication.this, "deviceToken", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        // NineGridView draws no images itself; every grid in the app loads through this Glide
        // call.
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                Glide.with(context).load(url).into(imageView);
            }
        });
    }

    /**
     * The getters hand out the arrays themselves, not copies, so a caller writing into one changes
     * it for every later reader.
     */
    public int[] getArrSortid() {
        return arrSortid;
    }

    public String[] getArrText() {
        return arrText;
    }

    public int[] getArrImages() {
        return arrImages;
    }

    public String[] getArrBigTypeText() {
        return arrBigTypeText;
    }

    public int[][] getArrTypeId() {
        int[][] arr = new int[typeRanges.length][];
        // A new copy per call; with typeRanges {23, 27}, row 3 is ids 505, 510, 515 and 520.
        for (int k = 0; k < arr.length; k++) arr[k] = Arrays.copyOfRange(arrSortid, typeRanges[k][0], typeRanges[k][1]);
        return arr;
    }

    public String[][] getArrTypeText() {
        String[][] arr = new String[typeRanges.length][];
        for (int k = 0; k < arr.length; k++) arr[k] = Arrays.copyOfRange(arrText, typeRanges[k][0], typeRanges[k][1]);
        return arr;
    }

    public int[][] getArrTypeImages() {
        int[][] arr = new int[typeRanges.length][];
        for (int k = 0; k < arr.length; k++) arr[k] = Arrays.copyOfRange(arrImages, typeRanges[k][0], typeRanges[k][1]);
        return arr;
    }
}
