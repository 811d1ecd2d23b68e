/*
 * These tests check the CRM's rules: what a manager may not do, what another user cannot see, and
 * which customers count as nearby. They also cover the error paths: a lost session, a failed
 * removal or upload, and no location. They reuse the CrmScreens set-up and helpers, and change the
 * surroundings where needed with standAt, session and server settings, the cached position,
 * location providers or direct SQL. Each then checks toasts, screen state and database rows.
 */
package com.valtavel.wanbaowang.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.baidu.mapapi.map.Marker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the CRM's jobs rest on (who may do what, what is near), its error paths, and the mended slips. */
public class CustomerRulesTest extends CrmScreens {
    @Test
    public void aManagerMayNeitherDeleteNorExport() throws Exception {
        // The boss adds the customer before wang is appointed, so wang finds one row.
        addCustomer(openShop(), "张三", "13800000001");
        appoint("wang");
        signInAs("wang");
        CustomerListActivity list = openShop();
        ListView rows = awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_map_common).performClick();
        // The delete is refused with a toast rather than a confirm dialog.
        awaitToast("只有老板才能删除");
        menu(list, R.id.excel);
        awaitToast("只有老板才能下载");
        // Neither refusal changed the data: the customer is still there.
        assertEquals("1", value("SELECT COUNT(*) FROM customers"));
    }

    @Test
    public void someoneElseSeesNoShopAndNoneOfItsCustomers() throws Exception {
        addCustomer(openShop(), "张三", "13800000001");
        signInAs("li");
        // li has no shop, so the picker shows its no-data view.
        SelectCustomerSystemOfShop pick = Robolectric.buildActivity(SelectCustomerSystemOfShop.class).setup().get();
        awaitVisible(pick.findViewById(R.id.tv_nodata));
        // Even with the boss's shop id handed straight to the list, li gets the empty message
        // instead of the customer.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent(app, CustomerListActivity.class).putExtra("shopid", shopid)).setup().get();
        awaitText(list, R.id.tv_nodata, "本店还没有添加客户");
    }

    @Test
    public void theMapShowsOnlyTheCustomersNearby() throws Exception {
        CustomerListActivity list = openShop();
        // Each standAt comes before addCustomer, so its awaitFix waits for that position and the
        // customer is saved there.
        standAt(39.90, 116.40);
        addCustomer(list, "远客", "13800000001");
        standAt(34.26, 108.94);
        addCustomer(list, "近客", "13900000002");
        list.findViewById(R.id.customeronmap).performClick();
        View mapView = follow(list, CustomerListonMapActivity.class).findViewById(R.id.bmapView);
        // After the first marker shows, a short sleep and an idle give any late reply time to
        // land; the second wait then checks that still only one marker is there.
        awaitMarkers(mapView, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = awaitMarkers(mapView, 1);
        // The one marker is the near customer, at longitude 108.94.
        assertEquals(108.94, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void anUnknownSessionIsAskedToSignInAgain() {
        CustomerListActivity list = openShop();
        // The server drops its sessions while the app still holds its own, so the next request is
        // refused.
        Rows.forgetSessions(rule.server);
        list.findViewById(R.id.addcustomer).performClick();
        AddCustomerActivity add = follow(list, AddCustomerActivity.class);
        type(add, R.id.et_id_name, "张三");
        type(add, R.id.et_id_phone, "13800000001");
        awaitFix();
        add.findViewById(R.id.btn_newcustomer).performClick();
        // When the session is refused, the form asks for a new sign-in and closes.
        awaitToast("请重新登入后，再操作");
        assertTrue(add.isFinishing());
    }

    @Test
    public void aManagerStaysListedWhenHisRemovalFails() throws Exception {
        appoint("wang");
        // Two copies of the removal list are loaded while wang is still a manager.
        MyManagerSelectListActivity first = managers();
        MyManagerSelectListActivity second = managers();
        shadowOf(awaitRows((ListView) first.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        awaitToast("已删除此客户经理了");
        // The second copy still shows wang, who has already been removed.
        ListView stale = awaitRows((ListView) second.findViewById(R.id.QunMemberSelectList), 1);
        shadowOf(stale).performItemClick(0);
        awaitReplies();
        // The failing removal shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The row stays in the list.
        assertEquals(1, stale.getAdapter().getCount());
    }

    @Test
    public void postingAShortVideoKeepsThePickedFile() throws Exception {
        CustomLogFabuActivity fabu = logScreen();
        ((Switch) fabu.findViewById(R.id.switch_selectimgorvideo)).setChecked(true);
        laidOut((RecyclerView) fabu.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // 2048 zero bytes stand in for a clip; only its name and existence are checked.
        Files.write(clip.toPath(), new byte[2048]);
        pick(fabu, clip);
        // The picker works on a copy in its own cache folder, found here by the name's ending.
        File picked = PictureFileUtils.getPictureCacheDir(app).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith("clip.mp4");
            }
        })[0];
        // Gives the retriever a frame for that file, so the form can make a thumbnail from it.
        ShadowMediaMetadataRetriever.addFrame(picked.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        type(fabu, R.id.qun_comment, "试穿视频");
        submit(fabu);
        // The picked file still exists after the post.
        assertTrue(picked.exists());
        assertTrue(value("SELECT video FROM customerlogs").endsWith("clip.mp4"));
    }

    @Test
    public void aRetryAfterAFailedUploadSendsEachImageOnce() throws Exception {
        CustomLogFabuActivity fabu = logScreen();
        laidOut((RecyclerView) fabu.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        pick(fabu, photo("a.png"));
        type(fabu, R.id.qun_comment, "样品图");
        awaitFix();
        // Nothing listens on port 1 of the loopback address, so the upload fails.
        System.setProperty("wanbaowang.server", "http://127.0.0.1:1");
        fabu.findViewById(R.id.submit_right).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form's progress dialog closes once the failed request is handled.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // With the server address restored, the same form is submitted again with its picture
        // still picked.
        System.setProperty("wanbaowang.server", rule.server.url());
        submit(fabu);
        // LOCATE gives 0 when no | is there, so the saved log holds a single image path.
        assertEquals("one image, no second path", "0", value("SELECT LOCATE('|', images) FROM customerlogs"));
    }

    @Test
    public void customersOfAnotherYearGetTheirOwnDateHeader() throws Exception {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        String li = addCustomer(list, "李四", "13900000002");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // No screen adds a customer at a past date: 张三's row is dated back a year, to the same day.
        sql("UPDATE customers SET addtime = ? WHERE id <> ?", lastYear.getTimeInMillis() / 1000, li);
        // A new list is opened so it loads the changed dates.
        ListView rows = awaitRows((ListView) openShop().findViewById(R.id.customerList), 2);
        // Row 1 is 张三, now in a different year from 李四, so it gets its own date header.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tv_time_date).getVisibility());
    }

    @Test
    public void withNoLocationYetTheMapAndTheFormSaySo() {
        // the boss opened his shop on another phone: this one has had no fix yet
        for (String key : new String[]{"latitude", "longitude"}) {
            // Both the text and the float copies of the cached position are blanked, so no cached
            // fix is left.
            CacheUtils.putString(app, key, "");
            CacheUtils.putFloat(app, key + "_", 0);
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, no new fix can arrive.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, false);
        CustomerListActivity list = openShop();
        list.findViewById(R.id.customeronmap).performClick();
        // The map screen closes at once when it has no position.
        assertTrue(follow(list, CustomerListonMapActivity.class).isFinishing());
        awaitToast("请开位置信息及权限");
        list.findViewById(R.id.addcustomer).performClick();
        AddCustomerActivity add = follow(list, AddCustomerActivity.class);
        type(add, R.id.et_id_name, "张三");
        type(add, R.id.et_id_phone, "13800000001");
        // The save is tapped without awaitFix, since no fix will ever come.
        add.findViewById(R.id.btn_newcustomer).performClick();
        awaitToast("没有位置信息");
    }

    /**
     * Goes from a new customer to an empty log form for that customer.
     */
    private CustomLogFabuActivity logScreen() {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        CustomerActivity customer = openCustomer(list, 0);
        customer.findViewById(R.id.addcustomerlog).performClick();
        return follow(customer, CustomLogFabuActivity.class);
    }
}
