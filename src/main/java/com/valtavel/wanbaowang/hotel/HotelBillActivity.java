/*
 * Shows a shop's bills in a list, narrowed by the optional muserid, cid and nopay extras of the
 * launching Intent. onCreate stores those extras, findview binds the views and sets a default
 * title, and getData builds one POST request from the extras and replaces the title for each
 * filter present. On success the reply either goes through binddatatolist into the RecyclerView
 * or, when short, a no-data message is shown instead. The header menu reopens this same activity
 * for the shop's unpaid or paid bills, passing only shopid and nopay, so any manager or customer
 * filter is dropped in the new screen.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.BillBeans;
import com.valtavel.wanbaowang.hotel.bean.HotelBillRecyclerAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class HotelBillActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    /**
     * The initial "0" is overwritten in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String shopid="0";
    private String muserid;
    /**
     * Same as shopid: the "0" default never survives onCreate, so an absent extra leaves null
     * here.
     */
    private String cid="0";
    /**
     * Null or empty means no paid-state filter; "1" gives the unpaid title, and any other
     * non-empty value gives the paid title, while the raw value is sent unchanged.
     */
    private String nopay;
    private Context context;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private HotelBillRecyclerAdapter logadapter;
    private ArrayList<BillBeans> customerLogBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context=this;
        Intent intent = getIntent();
        shopid=intent.getStringExtra("shopid");
        muserid=intent.getStringExtra("muserid");
        cid=intent.getStringExtra("cid");
        nopay=intent.getStringExtra("nopay");
        // findview must run before getData, because getData writes to title and its callback uses
        // customerlogList and tv_nodata.
        findview();
        getData();
    }
    /**
     * The title is set in the order muserid, cid, nopay, so the last filter present wins: with cid
     * "7" and nopay "1" the title ends as the unpaid-bills text.
     */
    private void getData(){
        PostRequest<String> billofhotelbythis = OkGo.<String>post("https://www.hotel-service.example/android/hotel/getbillofhotelbythis.php?action=getbillofhotelbythis").params("shopid", shopid);
        // muserid is sent only when non-empty, so without it the request carries no muserid field
        // at all.
        if(!TextUtils.isEmpty(muserid)){
            billofhotelbythis.params("muserid",muserid);
            title.setText("此经理全部账单");
        }
        // An empty or missing cid is sent as 0 rather than left out.
        if(TextUtils.isEmpty(cid)){
            billofhotelbythis.params("cid",0);
        }else {
            billofhotelbythis.params("cid", cid);
            title.setText("此客户全部账单");
        }
        if(!TextUtils.isEmpty(nopay)){
            billofhotelbythis.params("nopay",nopay);
            if("1".equals(nopay)){
                title.setText("全部未收账单");
            }else {
                title.setText("全部已收账单");
            }
        }
        // The request runs asynchronously and the views are updated from onSuccess only.
        billofhotelbythis.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtil.e(body);
                // Bodies of 20 characters or fewer are treated as having no bills: a 15-character
                // reply hides the list and shows the message, while a 200-character one is parsed.
                if(response.body().length()>20) {
                    binddatatolist(body);
                    customerlogList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                }else {
                    customerlogList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("还没有任何账单日志!");
                }

            }
        });
    }

    /**
     * Builds a new adapter on every call and hands it shopid along with the parsed beans.
     */
    private void binddatatolist(String body) {
        customerLogBeans = BillBeans.arrayBillBeansFromData(body);
        // Stops the RecyclerView from passing nested scroll events to a scrolling parent.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new HotelBillRecyclerAdapter(context, customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        customerlogList.setLayoutManager(layoutManager);
    }
    /**
     * The menu is anchored to right_text, and each item starts a fresh HotelBillActivity on top of
     * this one instead of reloading the current list.
     */
    private void showPopupMenu() {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(HotelBillActivity.this, right_text);
        // 获取布局文件
        popupMenu.inflate(R.menu.menucustomerbill);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nopaybill:
                        //未收菜单
                        Intent intent = new Intent(context,HotelBillActivity.class);
                        intent.putExtra("shopid",shopid);
                        // Only shopid and nopay "1" are passed, so muserid and cid are null in the
                        // new screen and it requests all of the shop's unpaid bills.
                        intent.putExtra("nopay","1");
                        startActivity(intent);
                        return true;
                    case R.id.moneybill:
                        //已收账单列表
                        Intent intent1 = new Intent(context,HotelBillActivity.class);
                        intent1.putExtra("shopid",shopid);
                        // nopay "0" is not "1", so the new screen shows the paid-bills title and
                        // sends 0 as the filter.
                        intent1.putExtra("nopay","0");
                        startActivity(intent1);
                        return true;
                }
                // Items other than these two return false, so the click is not consumed.
                return false;
            }

        });
        // 显示菜单
        popupMenu.show();
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // This is the default all-bills title; getData may overwrite it once the filters are
        // known.
        title.setText("本店全部账单");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Full opacity makes the menu label visible as the popup trigger.
        right_text.setAlpha(1);
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();            }
        });
        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }
}
