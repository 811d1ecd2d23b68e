/*
 * Lists a shop's bill log entries, narrowed to one manager or one customer when the launching
 * intent supplies muserid or cid. onCreate stores the intent extras, binds views in findview, then
 * getData sends one POST request whose reply either fills the list through binddatatolist or shows
 * a no-data message. The header menu opens the received and unpaid bill screens, forwarding
 * shopid, muserid and cid.
 */
package com.valtavel.wanbaowang.customer;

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
import com.valtavel.wanbaowang.customer.bean.CustomerBillActivityLogRecyclerAdapter;
import com.valtavel.wanbaowang.customer.bean.CustomerBillBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class CustomerBillActivity extends Activity {

	private TextView right_text,title,tv_nodata;
	private ImageView backLeft,search;
	private Context context;
	/**
	 * The "0" defaults are overwritten in onCreate by getStringExtra, so a missing extra leaves
	 * the field null rather than "0".
	 */
	private String shopid="0",muserid="0",cid="0",nopay="0";
	private RecyclerView customerlogList;
	private CustomerBillActivityLogRecyclerAdapter logadapter;
	private ArrayList<CustomerBillBean> customerLogBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		context = this;
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		muserid = intent.getStringExtra("muserid");
		cid = intent.getStringExtra("cid");
		nopay = intent.getStringExtra("nopay");
		LogUtil.e("shopid====|" + shopid + "|   muserid====|" + muserid + "||   cid====|" + cid + "||   nopay====|" + nopay + "|");
		// findview must run before getData, because getData writes the title view.
		findview();
		getData();
	}

	private void getData() {
		PostRequest<String> request = OkGo.<String>post("https://www.shopapp.example/android/customer/getbillLogbycid.php?action=getbillLogbycid").params("shopid", shopid);
		// TextUtils.isEmpty covers both null and "", so a missing muserid or cid is sent as 0.
		if (TextUtils.isEmpty(muserid)){
			request.params("muserid", 0);
		}else{
			request.params("muserid", muserid);
			title.setText("此经理全部账单");
		}
		// When both muserid and cid are given, both are sent and the customer title set here
		// overwrites the manager title; when neither is given, the shop-wide title from findview
		// stays.
		if (TextUtils.isEmpty(cid)){
			request.params("cid", 0);
		}else{
			request.params("cid", cid);
			title.setText("此客户全部账单");
		}
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				String s= response.body();
				LogUtil.e(s);
				// A body of 20 characters or fewer counts as no data: the list is hidden and the
				// message is shown in its place.
				if (response.body().length()>20){
					binddatatolist(s);
					customerlogList.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
				}else{
					customerlogList.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("还没有任何账单日志!");
				}
			}
		});
	}

	private void binddatatolist(String result) {
		customerLogBeans = CustomerBillBean.arrayCustomerBillBeanFromData(result);
		//初始化adapter，传入上下文，和list
		customerlogList.setNestedScrollingEnabled(false);
		// A fresh adapter replaces any earlier one; the list is vertical through the
		// LinearLayoutManager set below.
		logadapter = new CustomerBillActivityLogRecyclerAdapter(context, customerLogBeans, shopid);
		customerlogList.setAdapter(logadapter);
		//传入上下文，实例化线性布局管理器--这种默认是垂直的布局
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		//设置布局管理器
		customerlogList.setLayoutManager(mLayoutManager);
	}


	private void showPopupMenu() {
		PopupMenu popupMenu = new PopupMenu(this, right_text);
		popupMenu.inflate(R.menu.menucustomerbill);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					// Both menu items open the same screen and differ only in the nopay flag: "0"
					// for received bills and "1" for unpaid bills. muserid and cid are forwarded
					// as received, possibly null.
					case R.id.moneybill:
						Intent payintent=new Intent(context, CustomerBillIsPayActivity.class);
						payintent.putExtra("shopid",shopid);
						payintent.putExtra("muserid",muserid);
						payintent.putExtra("cid",cid);
						payintent.putExtra("nopay","0");
						startActivity(payintent);
						return true;
					case R.id.nopaybill:
						Intent nopayintent=new Intent(context, CustomerBillIsPayActivity.class);
						nopayintent.putExtra("shopid",shopid);
						nopayintent.putExtra("muserid",muserid);
						nopayintent.putExtra("cid",cid);
						nopayintent.putExtra("nopay","1");
						startActivity(nopayintent);
						return true;
				}
				return false;
			}
		});

		popupMenu.show();
	}

	private void findview() {
		backLeft=findViewById(R.id.back_left);
		backLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=findViewById(R.id.title);
		title.setText("本店全部账单");
		search=findViewById(R.id.search);
		search.setVisibility(View.GONE);
		right_text=findViewById(R.id.right_text);
		right_text.setText("菜单");
		// The menu label is made fully opaque here, because this screen's layout is also used by
		// the paid/unpaid screen, which sets it to transparent.
		right_text.setAlpha((float)1.0);
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		customerlogList= findViewById(R.id.customerlogList);
		tv_nodata=findViewById(R.id.tv_nodata);
	}
}
