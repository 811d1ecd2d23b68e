package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.ServerRule;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The zone agent's screens as they are reached: a signed-in agent of zone 1 (西安市雁塔区, from the seed), the device there. */
@RunWith(RobolectricTestRunner.class)
public abstract class DailiScreens {
    @Rule
    public ServerRule rule = new ServerRule();
    protected Application app;
    protected String agent;
    protected String dailiid;
    protected String shopid;
    /** The image URLs Glide was asked for. */
    protected final List<String> images = new CopyOnWriteArrayList<>();

    @Before
    public void agentOfTheZone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        imagesFromTheHosts();
        agent = signInAs("agent");
        live(agent, "西安市", "雁塔区");
        // Agents are made by the back office; no screen of the app makes one.
        Rows.update(rule.server, "INSERT INTO daili (zoneid, userid, fee, ispay, paytime, starttime, endtime, addtime)"
                + " VALUES (1, ?, 3000, 1, 1600000000, 1600000000, 1900000000, 1600000000)", agent);
        dailiid = Rows.value(rule.server, "SELECT id FROM daili WHERE userid = ?", agent);
        CacheUtils.putString(app, "longitude", "108.94");
        CacheUtils.putString(app, "latitude", "34.22");
    }

    @After
    public void forgetImages() {
        Glide.tearDown();
    }

    protected String signInAs(String code) {
        CacheUtils.putString(app, "userid", "");
        return rule.signIn(code);
    }

    /** Where the user lives (the home feed's freshlocation keeps it; that screen is not in the build yet). */
    protected void live(String userid, String city, String district) throws Exception {
        Rows.update(rule.server, "UPDATE users SET province = '陕西省', city = ?, district = ?, longitude = '108.95',"
                + " latitude = '34.22' WHERE userid = ?", city, district, userid);
    }

    /** A WeChat user who signed in once, living in the zone; gives the userid. */
    protected String resident(String name) throws Exception {
        Rows.update(rule.server, "INSERT INTO users (wxunionid, wxnickname, wxheadimgurl, userkey, addtime) VALUES (?, ?, ?, ?, ?)",
                "wx-" + name, name, "https://wx.example/" + name + ".png", name, 1700000000);
        String id = Rows.value(rule.server, "SELECT userid FROM users WHERE wxunionid = ?", "wx-" + name);
        live(id, "西安市", "雁塔区");
        return id;
    }

    /** A follow of the agent (the user area's screen, not in the build yet). */
    protected void follows(String fan, String userid) throws Exception {
        Rows.update(rule.server, "INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, 0)", userid, fan);
    }

    /** A shop of the zone (opened by the market area's screen, not in the build yet). */
    protected String shop() throws Exception {
        if (shopid == null) {
            shopid = "5";
            Rows.update(rule.server, "INSERT INTO shops (id, userid, name, headimg, address, phone, longitude, latitude,"
                    + " province, city, district, addtime) VALUES (5, ?, '老王小店', 'upload/shop.png', '小寨东路1号', '13900000000',"
                    + " '108.95', '34.22', '陕西省', '西安市', '雁塔区', 1700000000)", resident("boss"));
        }
        return shopid;
    }

    /** A coupon the zone's shop wrote and issued: its items in the shop's pool (the kaquan area's screens, not in the build yet). */
    protected String kind(String name, int amount) throws Exception {
        Rows.update(rule.server, "INSERT INTO kaquan (shopid, userid, kaquanname, money, minmoney, goodstype, amount, starttime,"
                + " endtime, isfabu, addtime) VALUES (?, 0, ?, '10', '100', '', ?, 1700000000, 1900000000, 1, 0)", shop(), name, amount);
        String kaid = Rows.value(rule.server, "SELECT MAX(id) FROM kaquan");
        Rows.update(rule.server, "INSERT INTO kaquanitems (kaid, shopid, kaquansn, kano, addtime)"
                + " SELECT ?, ?, CAST(RANDOM_UUID() AS VARCHAR), X, 0 FROM SYSTEM_RANGE(1, ?)", kaid, shop(), amount);
        return kaid;
    }

    /** Items of the coupon still in the shop's pool. */
    protected String pool(String kaid) throws Exception {
        return Rows.value(rule.server, "SELECT COUNT(*) FROM kaquanitems WHERE kaid = ? AND proxyid = 0 AND isqiang = 0"
                + " AND userid IS NULL AND touserid IS NULL", kaid);
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static AlertDialog dialog() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** Waits until no request is out and every reply has been handed to the screens. */
    protected static void awaitQuiet() {
        final okhttp3.Dispatcher requests = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.runningCallsCount() + requests.queuedCallsCount() == 0;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void await(Callable<Boolean> condition) {
        ServerRule.await(condition);
    }

    protected static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text);
            }
        });
        ShadowToast.reset();
    }

    protected static void awaitText(final View view, final String start) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view).startsWith(start);
            }
        });
    }

    /** Waits for a list or a RecyclerView to show the given number of rows, and lays it out. */
    protected static <V extends View> V awaitRows(final V list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = list instanceof RecyclerView
                        ? ((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount()
                        : ((AdapterView<?>) list).getAdapter() == null ? -1 : ((AdapterView<?>) list).getAdapter().getCount();
                return n == count;
            }
        });
        return laidOut(list);
    }

    /** The image hosts, which can't be had here: every http(s) image Glide loads comes back as a small picture. */
    private void imagesFromTheHosts() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] png = out.toByteArray();
        Glide.get(app).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factories) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(final String url, int width, int height, Options options) {
                        return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                            @Override
                            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                images.add(url);
                                callback.onDataReady(new ByteArrayInputStream(png));
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public Class<InputStream> getDataClass() {
                                return InputStream.class;
                            }

                            @Override
                            public DataSource getDataSource() {
                                return DataSource.REMOTE;
                            }
                        });
                    }

                    @Override
                    public boolean handles(String url) {
                        return url.startsWith("http");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
