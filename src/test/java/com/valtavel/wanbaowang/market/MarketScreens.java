package com.valtavel.wanbaowang.market;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.valtavel.wanbaowang.market.goods.OrderActivtiy;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The market as its users reach it: signed in through WeChat, the device at a known place, the screens' own joins. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketScreens {
    /** Where the tests stand, and a shop 3.2 km north of it. */
    protected static final double LAT = 34.26, LNG = 108.94, FAR_LAT = 34.2888;
    @Rule
    public ServerRule rule = new ServerRule();
    protected Application app;

    @Before
    public void atAKnownPlace() {
        app = RuntimeEnvironment.getApplication();
        imagesFromTheHosts();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        standAt(LAT, LNG);
        CacheUtils.putString(app, "longitude", "" + LNG);
        CacheUtils.putString(app, "latitude", "" + LAT);
        CacheUtils.putString(app, "province", "陕西省");
        CacheUtils.putString(app, "city", "西安市");
        CacheUtils.putString(app, "district", "雁塔区");
        // the device plays any sound (the new-delivery ring): 800 ms each
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(800, 0);
            }
        });
    }

    @After
    public void forgetImages() {
        Glide.tearDown();
    }

    /** Signs in anew as the WeChat user of the code (the cached userid is dropped first, so the new one is awaited). */
    protected String signInAs(String code) {
        CacheUtils.putString(app, "userid", "");
        return rule.signIn(code);
    }

    /** Where the device is: Android's last known location, which the Baidu location stand-in hands on. */
    protected void standAt(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    // ---- what no screen in this build makes: rows written as the screens of other areas (or WeChat Pay) would ----

    /** A shop of the user, at the given place; gives its id. */
    protected String shop(String boss, String name, double lat) throws Exception {
        Rows.update(rule.server, "INSERT INTO shops (userid, name, address, phone, worktime, headimg, latitude, longitude, images,"
                + " addtime) VALUES (?, ?, '长安路1号', '02988886666', '9:00-21:00', 'upload/head.png', ?, ?, 'upload/a.png', 0)",
                boss, name, "" + lat, "" + LNG);
        return Rows.value(rule.server, "SELECT MAX(id) FROM shops");
    }

    /** A goods item of the shop: single and joint price, stock, take-away (waimai) and promotion flags; gives its id. */
    protected String goods(String shopid, String name, String alone, String along, int stock, int waimai, int promo) throws Exception {
        Rows.update(rule.server, "INSERT INTO goods (shopid, userid, category, categoryid, goodsname, aloneprice, alongprice, kuchunshu,"
                + " waimai, ischuxiaoping, customeroption, images, addtime) SELECT id, userid, '美食', 1, ?, ?, ?, ?, ?, ?, '小份,大份',"
                + " 'upload/g1.png|upload/g2.png', 0 FROM shops WHERE id = ?", name, alone, along, stock, waimai, promo, shopid);
        return Rows.value(rule.server, "SELECT MAX(id) FROM goods");
    }

    /** WeChat Pay's report to the backend that the order was paid (WeChat Pay can't be had here). */
    protected void paid(String oid) throws Exception {
        Rows.update(rule.server, "UPDATE orders SET state = 1, paytime = ? WHERE id = ?", System.currentTimeMillis() / 1000, oid);
    }

    protected String value(String sql, Object... args) throws Exception {
        return Rows.value(rule.server, sql, args);
    }

    /** The order page as the goods page opens it: buying alone or starting a joint buy, to the shop or home. */
    protected OrderActivtiy order(String goodsid, int geshu, String he, String stype) {
        OrderActivtiy order = start(OrderActivtiy.class, new Intent().putExtra("goodsid", goodsid).putExtra("geshu", geshu)
                .putExtra("customselect", "大份").putExtra("he", he).putExtra("isfaqi", he).putExtra("uid", "0")
                .putExtra("stype", stype).putExtra("oid", "0"));
        awaitText(order.findViewById(R.id.payorder_money), "实付款");
        return order;
    }

    protected String submit(OrderActivtiy order) throws Exception {
        order.findViewById(R.id.submit_order).performClick();
        await(finishing(order));
        return CacheUtils.getString(app, "oid");
    }

    // ---- driving the screens ----

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks files in the system picker the screen started for a result. */
    protected static void pick(Activity screen, File... files) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            data.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(files[0])));
            for (int i = 1; i < files.length; i++) data.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** The "add" cell of a picture grid, which opens the picker. */
    protected static void addPictures(RecyclerView grid) {
        laidOut(grid);
        grid.getChildAt(grid.getAdapter().getItemCount() - 1).performClick();
    }

    protected File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    protected static void confirm() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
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

    protected static void awaitText(final View view, final String part) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view).contains(part);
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
                    public LoadData<InputStream> buildLoadData(String url, int width, int height, Options options) {
                        return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                            @Override
                            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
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
