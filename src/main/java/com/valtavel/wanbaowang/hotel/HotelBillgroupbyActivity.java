/*
 * Lists a shop's bills from the getbillofhotelgroupby endpoint, narrowed by the muserid, cid and
 * nopay extras of the launching Intent. onCreate reads the extras, then findview binds the views
 * and sets the default daily-settled title. getData then sends one POST. On success,
 * binddatatolist parses the body with BillBeansgroupby into a HotelBillRecyclergroupbyAdapter; a
 * short body shows a no-data message instead. The header menu relaunches this activity with only
 * shopid and nopay, for unpaid or paid bills, so manager and customer filters do not carry over.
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
import com.valtavel.wanbaowang.hotel.bean.BillBeansgroupby;
import com.valtavel.wanbaowang.hotel.bean.HotelBillRecyclergroupbyAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class HotelBillgroupbyActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    private String shopid="0";
    /**
     * The "0" default is replaced in onCreate by getStringExtra, which gives null for a missing
     * extra; getData then sends 0 itself.
     */
    private String muserid="0";
    private String cid="0";
    /**
     * Null or empty sends no paid-state filter; "1" selects the unpaid title and any other
     * non-empty value selects the paid title.
     */
    private String nopay;
    private Context context;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private HotelBillRecyclergroupbyAdapter logadapter;
    private ArrayList<BillBeansgroupby> customerLogBeans;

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
        // findview has to come first, because getData sets title and its callback toggles
        // customerlogList and tv_nodata.
        findview();
        getData();
    }
    private void getData(){
        PostRequest<String> billofhotelgroupby = OkGo.<String>post("https://www.hotel-service.example/android/hotel/getbillofhotelgroupby.php?action=getbillofhotelgroupby").params("shopid", shopid);
        // Both muserid and cid fall back to 0 when empty, so this request always carries both
        // fields.
        if(TextUtils.isEmpty(muserid)){
            billofhotelgroupby.params("muserid",0);
        }else {
            billofhotelgroupby.params("muserid",muserid);
            // Title writes happen in the order muserid, cid, nopay, so the last filter present
            // wins: muserid "3" with cid "9" ends with the customer title.
            title.setText("此经理全部账单");
        }
        if(TextUtils.isEmpty(cid)){
            billofhotelgroupby.params("cid",0);
        }else {
            billofhotelgroupby.params("cid", cid);
            title.setText("此客户全部账单");
        }
        if(!TextUtils.isEmpty(nopay)){
            billofhotelgroupby.params("nopay",nopay);
            if("1".equals(nopay)){
                title.setText("全部未收账单");
            }else {
                title.setText("全部已收账单");
            }
        }
        // The request runs asynchronously, and only the success path updates the views.
        billofhotelgroupby.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtil.e(body);
                // A body of 20 characters or fewer counts as no bills: 12 characters shows the
                // message, while 300 characters goes to the parser.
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
     * A new adapter is created on each call and receives shopid together with the parsed group-by
     * beans.
     */
    private void binddatatolist(String body) {
        customerLogBeans = BillBeansgroupby.arrayBillBeansgbFromData(body);
        // Keeps the list from dispatching nested scroll events to an enclosing scrolling parent.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new HotelBillRecyclergroupbyAdapter(context, customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        customerlogList.setLayoutManager(layoutManager);
    }
    /**
     * Anchored to right_text; every choice opens a new HotelBillgroupbyActivity instead of
     * refreshing this one.
     */
    private void showPopupMenu() {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(HotelBillgroupbyActivity.this, right_text);
        // 获取布局文件
        popupMenu.inflate(R.menu.menucustomerbill);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nopaybill:
                        //未收菜单
                        Intent intent = new Intent(context,HotelBillgroupbyActivity.class);
                        intent.putExtra("shopid",shopid);
                        // Sending only shopid and nopay "1" leaves muserid and cid null there, so
                        // both are sent as 0 and the unpaid title is shown.
                        intent.putExtra("nopay","1");
                        startActivity(intent);
                        return true;
                    case R.id.moneybill:
                        //已收账单列表
                        Intent intent1 = new Intent(context,HotelBillgroupbyActivity.class);
                        intent1.putExtra("shopid",shopid);
                        // "0" is sent as the filter, and since it is not "1" the new screen shows
                        // the paid-bills title.
                        intent1.putExtra("nopay","0");
                        startActivity(intent1);
                        return true;
                }
                // Unhandled item ids return false so the click is not consumed.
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
        // The default daily-settled title stays only when getData finds none of the filters.
        title.setText("本店全部日结账单");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Fully opaque, so the menu label is visible and usable as the popup trigger.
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
