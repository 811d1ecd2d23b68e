/*
 * Lists the shop's manager daily settlement bill log and offers a menu that opens paid or unpaid
 * bill lists. onCreate takes shopid, muserid and cid from the intent, binds the views, then posts
 * shopid to the server. A body longer than 20 characters is parsed into ManagerBillBean items
 * shown in a RecyclerView; otherwise the list is hidden and a no-data message appears. The "菜单"
 * text opens a popup whose two items start CustomerBillIsPayOfShopActivity with the same shopid
 * and a "nopay" flag.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.customer.bean.CustomerBillManagerAdapter;
import com.valtavel.wanbaowang.customer.bean.ManagerBillBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class CustomerManagerBillActivity extends Activity
{

    private Context context;
    private ArrayList<ManagerBillBean> customerLogBeans;
    private RecyclerView customerlogList;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView tv_nodata;
    private CustomerBillManagerAdapter logadapter;
    /**
     * The "0" defaults are replaced in onCreate by getStringExtra, which returns null when an
     * extra is missing.
     */
    private String shopid="0";   //接收传递过来的店铺id
    private String muserid="0";  //接收传递过来的muserid
    private String cid="0";  //接收传递过来的客户id


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_manager);

        context = this;


        //接收传递过来的id
        Intent intent=getIntent();
        shopid=intent.getStringExtra("shopid");
        muserid=intent.getStringExtra("muserid");
        cid=intent.getStringExtra("cid");
        LogUtil.e("shopid====|"+shopid+"|"+"   muserid====|"+muserid+"||"+"   cid====|"+cid+"|");

        // findview must run before getData because the response callback uses customerlogList and
        // tv_nodata.
        findview();
        getData();
    }

    //获取本店的经理日结账单日志
    private void getData()
    {
        // Only shopid is sent with this request.
        PostRequest<String> request = OkGo.<String>post("https://www.app-host.example/android/customer/getmanagerbillLogbyshopid.php?action=getmanagerbillLogbyshopid")

                .params("shopid",shopid);

        request.execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {

                String result = response.body();
                LogUtil.e(result);
                // Same 20-character threshold as the map screen: e.g. a 10-character reply shows
                // the no-data text instead of the list.
                if (response.body().length()>20)
                {
                    binddatatolist(result);
                    customerlogList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                }else
                    {
                        customerlogList.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);   //提示还没有任何账单日志
                        tv_nodata.setText("还没有任何账单日志!");
                    }

            }

        });

    }
    //绑定列表的适配器
    private void binddatatolist(String result)
    {

        // Each call builds a new list and a new adapter that also receives the shop id, replacing
        // whatever the RecyclerView showed before.
        customerLogBeans= ManagerBillBean.arrayManagerBillBeanFromData(result);

        customerlogList.setNestedScrollingEnabled(false); //禁用嵌套滚动
        logadapter=new CustomerBillManagerAdapter(context,customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // A RecyclerView lays out nothing without a layout manager, so this must be set for rows
        // to appear.
        customerlogList.setLayoutManager(manager);

    }


    private void showPopupMenu()   //显示账单菜单
    {
        // The popup is anchored to the right-hand "菜单" text that opens it.
        PopupMenu popupMenu = new PopupMenu(this,right_text);
        popupMenu.inflate(R.menu.menucustomerbill);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // The two items differ only in the "nopay" value, "0" for paid and "1" for unpaid;
                // returning true marks the click handled, and other ids fall through to false.
                switch (item.getItemId())
                {
                    case R.id.moneybill:
                    {
                        Intent intent =new Intent(context,CustomerBillIsPayOfShopActivity.class);
                        intent.putExtra("shopid",shopid);
                        intent.putExtra("nopay", "0"); //传递已支付的
                        startActivity(intent);
                            return true;
                        }


                    case R.id.nopaybill:
                        {

                            Intent intent =new Intent(context,CustomerBillIsPayOfShopActivity.class);
                            intent.putExtra("shopid",shopid);
                            intent.putExtra("nopay", "1"); //传递未支付的

                            startActivity(intent);
                            return true;
                        }



                        default:break;

                    }
                return false;
            }


        });
        popupMenu.show();
    }


    /**
     * 初始化控件
     */
    private void findview()
    {

        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });


        title = (TextView) findViewById(R.id.title);
        title.setText("本店经理日结账单");

        search = (ImageView) findViewById(R.id.search);
        // The search icon is hidden on this screen.
        search.setVisibility(View.GONE);


        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Full alpha makes the menu label visible, since it serves as the popup trigger here.
        right_text.setAlpha(1f);
        right_text.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                showPopupMenu();
            }
        });


        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);





    }
    
    
}
