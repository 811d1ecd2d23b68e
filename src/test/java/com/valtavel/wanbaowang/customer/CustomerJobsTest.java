/*
 * Each test begins with the boss signed in and his shop opened, from the set-up in CrmScreens. It
 * then walks one CRM job through the screens the way a user would, with the helpers chaining list,
 * customer and log screens together. It checks what the screens show, the intents they start, the
 * toasts, and the rows value() reads from the server's database. Amounts of 100 unpaid and 50 paid
 * from customerWithLogs give the 150.00 subtotals and the 100.00 unpaid rows below.
 */
package com.valtavel.wanbaowang.customer;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the CRM (the way in is WayInTest), each from sign-in along the screens' own joins, against the server stand-in. */
public class CustomerJobsTest extends CrmScreens {
    @Test
    public void listsTheShopsCustomersAndDialsOne() {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        addCustomer(list, "李四", "13900000002");
        // The title counts the customers loaded, here 2.
        awaitText(list, R.id.title, "客户列表:2");
        ListView rows = awaitRows((ListView) list.findViewById(R.id.customerList), 2);
        // 李四 was added last and is shown first, so the list is newest first.
        assertEquals("李四", text(rows.getChildAt(0).findViewById(R.id.name)));
        // Both customers were added on the same day, so only the top row shows a date header.
        assertEquals("added the same day: one date header", View.GONE, rows.getChildAt(1).findViewById(R.id.tv_time_date).getVisibility());
        // A tap on the mobile number starts a dial intent whose data is tel: followed by that
        // row's number.
        rows.getChildAt(0).findViewById(R.id.mobile).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }

    @Test
    public void theBossDeletesACustomer() throws Exception {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        ListView rows = awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        // The long-press is sent to the list's own listener, because a shadow long-click would not
        // reach it with this row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // The latest popup is the one the long-press opened; its id_map_common entry leads to the
        // delete dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_map_common).performClick();
        confirm();
        awaitToast("已删除");
        assertEquals(0, rows.getAdapter().getCount());
        // Checks that the customer is gone from the database as well as from the list.
        assertEquals("0", value("SELECT COUNT(*) FROM customers"));
    }

    @Test
    public void theBossExportsTheCustomersToExcel() throws Exception {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        menu(list, R.id.excel);
        awaitToast("客户经理列表已下载");
        // The export goes to the public Downloads folder, in a file named customers followed by
        // the shop id and .xls.
        File sheet = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "customers" + shopid + ".xls");
        String xml = new String(Files.readAllBytes(sheet.toPath()), "UTF-8");
        // The file is a spreadsheet written as XML, so checking the text is enough to find the
        // sheet and the name and mobile cells.
        assertTrue(xml.contains("<Worksheet") && xml.contains(">张三</Data>") && xml.contains(">13800000001</Data>"));
    }

    @Test
    public void searchesTheCustomers() {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        String li = addCustomer(list, "李四", "13900000002");
        list.findViewById(R.id.search).performClick();
        CustomerSearchActivity search = follow(list, CustomerSearchActivity.class);
        // With no query typed, the search lists both customers.
        ListView rows = awaitRows((ListView) search.findViewById(R.id.customerList), 2);
        type(search, R.id.search_edittext, "1390");
        // Only 李四's mobile 13900000002 starts with 1390, so one row is left; tapping it opens that
        // customer.
        awaitRows(rows, 1).getChildAt(0).performClick();
        assertEquals(li, shadowOf(search).getNextStartedActivity().getStringExtra("cid"));
    }

    @Test
    public void showsTheCustomersNearMeOnTheMap() {
        CustomerListActivity list = openShop();
        String cid = addCustomer(list, "张三", "13800000001");
        list.findViewById(R.id.customeronmap).performClick();
        CustomerListonMapActivity map = follow(list, CustomerListonMapActivity.class);
        View mapView = map.findViewById(R.id.bmapView);
        // Only the one customer is near the place set in the set-up, so the map shows a single
        // marker.
        tap(mapView, awaitMarkers(mapView, 1).get(0));
        Intent customer = shadowOf(map).getNextStartedActivity();
        assertEquals(cid, customer.getStringExtra("cid"));
        // The marker opens the customer's screen with both ids, because that screen needs the shop
        // id as well.
        assertEquals(shopid, customer.getStringExtra("shopid"));
    }

    @Test
    public void addsACustomerWithHeadImage() throws Exception {
        CustomerListActivity list = openShop();
        list.findViewById(R.id.addcustomer).performClick();
        final AddCustomerActivity add = follow(list, AddCustomerActivity.class);
        add.findViewById(R.id.id_headimg).performClick();
        pick(add, photo("face.png"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Non-null once the head image's upload has replied with its path.
                return ReflectionHelpers.getField(add, "customer_headimg_url") != null;
            }
        });
        type(add, R.id.et_id_name, "张三");
        type(add, R.id.et_id_phone, "13800000001");
        awaitFix();
        add.findViewById(R.id.btn_newcustomer).performClick();
        await(finishing(add));
        Intent shown = shadowOf(add).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), shown.getComponent().getClassName());
        // Checks the saved row: sex is the form's value 1, the longitude 108.94 comes from
        // atAKnownPlace, and headimg is the upload path ending in face.png.
        assertTrue(value("SELECT name || '|' || sex || '|' || longitude || '|' || headimg FROM customers WHERE id = ?",
                shown.getStringExtra("cid")).matches("张三\\|1\\|108.94\\|upload/.*face.png"));
    }

    @Test
    public void showsTheCustomerWithItsLog() {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        // A log with no amount, marked paid.
        CustomerActivity customer = postLog(openCustomer(list, 0), "初次拜访", "", true);
        assertEquals("名称:张三", text(customer.findViewById(R.id.name)));
        assertEquals("性别:男", text(customer.findViewById(R.id.sex)));
        View log = awaitRows((RecyclerView) customer.findViewById(R.id.customerloglist), 1).getChildAt(0);
        assertEquals("初次拜访", text(log.findViewById(R.id.tv_advcontent_manager)));
        assertEquals("boss", text(log.findViewById(R.id.tv_username_manager)));
        // The button for marking a bill as received is hidden on a paid log.
        assertEquals(View.GONE, log.findViewById(R.id.nopay_payact).getVisibility());
    }

    @Test
    public void marksALogsBillAsReceived() throws Exception {
        CustomerActivity customer = customerWithLogs(false);
        View log = awaitRows((RecyclerView) customer.findViewById(R.id.customerloglist), 1).getChildAt(0);
        // The one log holds the unpaid bill of 100; the tap asks for confirmation first.
        log.findViewById(R.id.nopay_payact).performClick();
        confirm();
        awaitToast("确定此单已收账成功");
        // nopay drops to 0 once the bill is received.
        assertEquals("0", value("SELECT nopay FROM customerlogs"));
    }

    @Test
    public void postsALogWithImagesAndAnAmount() throws Exception {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        CustomerActivity customer = openCustomer(list, 0);
        customer.findViewById(R.id.addcustomerlog).performClick();
        CustomLogFabuActivity fabu = follow(customer, CustomLogFabuActivity.class);
        // The first tile of the images list opens the picker; both photos are picked in one go.
        laidOut((RecyclerView) fabu.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        pick(fabu, photo("a.png"), photo("b.png"));
        type(fabu, R.id.qun_comment, "看样品");
        type(fabu, R.id.money, "-20.5");
        customer = submit(fabu);
        awaitToast("客户日志发布成功");
        // -20.5 is stored with two decimals as -20.50; nopay is 0 since the switch was left alone;
        // the count is the number of | separators plus one, so a|b gives 1 + 1 = 2 images.
        assertEquals("-20.50|0|2", value("SELECT money || '|' || nopay || '|' || (LENGTH(images) - LENGTH(REPLACE(images, '|', '')) + 1) FROM customerlogs"));
        View log = awaitRows((RecyclerView) customer.findViewById(R.id.customerloglist), 1).getChildAt(0);
        assertEquals("看样品", text(log.findViewById(R.id.tv_advcontent_manager)));
    }

    @Test
    public void editsACustomer() throws Exception {
        CustomerListActivity list = openShop();
        String cid = addCustomer(list, "张三", "13800000001");
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        CustomerActivity customer = openCustomer(list, 0);
        menu(customer, R.id.updatecustomer);
        CustomerUpdateActivity edit = follow(customer, CustomerUpdateActivity.class);
        // The edit form loads the customer before it can be typed into, so typing waits for the
        // old name to appear.
        awaitText(edit, R.id.et_id_name, "张三");
        type(edit, R.id.et_id_name, "张三丰");
        type(edit, R.id.address, "西安南门");
        edit.findViewById(R.id.btn_newcustomer).performClick();
        awaitToast("更新客户信息成功");
        // After saving, the form opens the same customer again by its id.
        assertEquals(cid, shadowOf(edit).getNextStartedActivity().getStringExtra("cid"));
        assertEquals("张三丰|西安南门", value("SELECT name || '|' || address FROM customers WHERE id = ?", cid));
    }

    @Test
    public void showsTheBillsWithDayMonthAndYearSubtotals() throws Exception {
        CustomerActivity customer = customerWithLogs(true);
        menu(customer, R.id.bill);
        CustomerBillActivity bills = follow(customer, CustomerBillActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) bills.findViewById(R.id.customerlogList), 2);
        // Rows are newest first, so row 0 is the paid 50.
        View newest = rows.getChildAt(0);
        assertEquals("50.00", text(newest.findViewById(R.id.money)));
        // Day, month and year subtotals all add both logs: 100 + 50 = 150.00.
        assertEquals("150.00", text(newest.findViewById(R.id.daybillmoney)));
        assertEquals("150.00", text(newest.findViewById(R.id.monthbillmoney)));
        assertEquals("150.00", text(newest.findViewById(R.id.yearbillmoney)));
        // Both logs fall on the same day, so the second row shows no day block.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_day).getVisibility());
    }

    @Test
    public void showsTheUnpaidBills() throws Exception {
        CustomerActivity customer = customerWithLogs(true);
        menu(customer, R.id.nopaybill);
        CustomerBillIsPayActivity unpaid = follow(customer, CustomerBillIsPayActivity.class);
        // Only the unpaid 100 is listed; the paid 50 is left out.
        RecyclerView rows = awaitRows((RecyclerView) unpaid.findViewById(R.id.customerlogList), 1);
        assertEquals("此客户全部未收账单", text(unpaid.findViewById(R.id.title)));
        assertEquals("100.00", text(rows.getChildAt(0).findViewById(R.id.money)));
    }

    @Test
    public void showsTheManagersDailySettlements() throws Exception {
        customerWithLogs(true);
        // A fresh list is opened from the picker, because the settlements screen is reached from
        // the list's menu.
        CustomerListActivity list = openShop();
        menu(list, R.id.managerbill);
        CustomerManagerBillActivity settlements = follow(list, CustomerManagerBillActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) settlements.findViewById(R.id.customerlogList), 2);
        assertEquals("boss", text(rows.getChildAt(0).findViewById(R.id.managername)));
        // Both logs were written by the boss on one day, so his settlement for the day is 150.00.
        assertEquals("150.00", text(rows.getChildAt(0).findViewById(R.id.daybillmoney)));
    }

    @Test
    public void showsTheManagersUnpaidSettlements() throws Exception {
        customerWithLogs(true);
        CustomerListActivity list = openShop();
        menu(list, R.id.managerbill);
        CustomerManagerBillActivity settlements = follow(list, CustomerManagerBillActivity.class);
        // The unpaid settlements are reached from the settlements screen's own menu.
        menu(settlements, R.id.nopaybill);
        CustomerBillIsPayOfShopActivity unpaid = follow(settlements, CustomerBillIsPayOfShopActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) unpaid.findViewById(R.id.customerlogList), 1);
        assertEquals("本店经理日结未收账单", text(unpaid.findViewById(R.id.title)));
        assertEquals("100.00", text(rows.getChildAt(0).findViewById(R.id.money)));
    }

    @Test
    public void showsOneManagersLog() throws Exception {
        CustomerActivity customer = managerWritesToo();
        // Row 0 is wang's log, the newest; tapping its head image opens the log screen of that one
        // manager.
        awaitRows((RecyclerView) customer.findViewById(R.id.customerloglist), 2).getChildAt(0).findViewById(R.id.userheadimg).performClick();
        ManagerLogActivity own = follow(customer, ManagerLogActivity.class);
        View log = awaitRows((RecyclerView) own.findViewById(R.id.customerlogList), 1).getChildAt(0);
        // The manager's screen lists only wang's log, not the boss's.
        assertEquals("wang", text(log.findViewById(R.id.tv_username_manager)));
    }

    @Test
    public void showsAllManagersLogsOfTheShop() throws Exception {
        CustomerActivity customer = managerWritesToo();
        awaitRows((RecyclerView) customer.findViewById(R.id.customerloglist), 2).getChildAt(0).findViewById(R.id.userheadimg).performClick();
        ManagerLogActivity own = follow(customer, ManagerLogActivity.class);
        menu(own, R.id.alllog);
        AllManagersLogActivity all = follow(own, AllManagersLogActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) all.findViewById(R.id.customerlogList), 2);
        // The list is newest first, so the boss's earlier log is row 1 after wang's.
        assertEquals("boss", text(rows.getChildAt(1).findViewById(R.id.tv_username_manager)));
    }

    @Test
    public void appointsAFanAsManager() throws Exception {
        MyFrienttoManagerSelectListActivity fans = fansOfTheBoss("wang");
        ListView rows = awaitRows((ListView) fans.findViewById(R.id.QunMemberSelectList), 1);
        // wang became a fan in fansOfTheBoss and is the only one listed.
        assertEquals("wang", text(rows.getChildAt(0).findViewById(R.id.tv_nickname)));
        shadowOf(rows).performItemClick(0);
        awaitToast("设置客户经理成功");
        // An appointed fan drops out of the list of fans who can still be appointed.
        assertEquals(0, rows.getAdapter().getCount());
        signInAs("wang");
        // openShop waits for a shop row in the picker, so it passes only if wang now sees the
        // boss's shop.
        openShop();
    }

    @Test
    public void removesAManager() throws Exception {
        appoint("wang");
        // fromEnd 1 opens the removal list, which holds wang.
        ListView rows = awaitRows((ListView) managers().findViewById(R.id.QunMemberSelectList), 1);
        shadowOf(rows).performItemClick(0);
        awaitToast("已删除此客户经理了");
        assertEquals(0, rows.getAdapter().getCount());
        // The removal is checked in the database as well as in the list.
        assertEquals("0", value("SELECT COUNT(*) FROM customermanagers"));
    }

    @Test
    public void showsTheCustomersPlaceOnAMap() throws Exception {
        // The map takes a shop or customer id of 1 for none: the boss's shop is the first, so li opens a second one,
        // and the customer shown is the second.
        signInAs("li");
        // The form starts li's own shop, whose id replaces the boss's for the checks below.
        shopid = openShop(start(OpenShopActiviy.class), "李记小店");
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        String cid = addCustomer(list, "李四", "13900000002");
        awaitRows((ListView) list.findViewById(R.id.customerList), 2);
        // Row 0 is 李四, the newest, whose id is cid.
        CustomerActivity customer = openCustomer(list, 0);
        customer.findViewById(R.id.location).performClick();
        ShowLocationMapActivity place = follow(customer, ShowLocationMapActivity.class);
        View mapView = place.findViewById(R.id.bmapView);
        // The marker sits at the longitude the customer was added at, from atAKnownPlace.
        assertEquals(108.94, awaitMarkers(mapView, 1).get(0).getPosition().longitude, 1e-9);
        tap(mapView, awaitMarkers(mapView, 1).get(0));
        Intent back = shadowOf(place).getNextStartedActivity();
        assertEquals(cid, back.getStringExtra("cid"));
        // Tapping the marker opens the customer's screen again, with its customer and shop ids.
        assertEquals(shopid, back.getStringExtra("shopid"));
    }
}
