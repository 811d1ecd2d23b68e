/*
 * Shows one shop's manager daily-settlement bill log as a list, filtered by the paid or unpaid
 * flag passed in. onCreate reads shopid, muserid, cid and nopay from the launching intent.
 * findview binds the views and sets a default title, then getData posts shopid with a 0 or 1 nopay
 * value. On a reply longer than 20 characters, binddatatolist parses it into ManagerBillBean rows
 * and attaches an adapter; otherwise an empty-state text is shown. findview must run before
 * getData, because getData and its callback write to the views.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 本店经理日结账单(已收/未收)
 */

public class CustomerBillIsPayOfShopActivity extends Activity {

	private ImageView backLeft;

	private TextView title;

	private ImageView search;

	private TextView right_text;

	/**
	 * These "0" defaults are overwritten in onCreate by getStringExtra, which yields null when the
	 * extra is absent.
	 */
	private String shopid="0";

	private String muserid="0";

	private String cid="0";
	private RecyclerView customerlogList;
	private ArrayList<ManagerBillBean> customerLogBeans;
	private CustomerBillManagerAdapter logadapter;
	private String nopay="0";

	private TextView tv_nodata;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		context=this;
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		muserid = intent.getStringExtra("muserid");
		cid = intent.getStringExtra("cid");
		// Only the exact string "1" selects unpaid bills in getData; any other value, including
		// null, sends nopay 0.
		nopay = intent.getStringExtra("nopay");

		LogUtil.e("shopid===="+"|"+shopid+"|"+"   "+"muserid===="+"|"+muserid+"|"+"||   "+"cid===="+"|"+cid+"|"+"||   "+"nopay===="+"|"+nopay+"|");

		findview();
		getData();

	}

	private void getData() {
		PostRequest<String> request = OkGo.<String>post("https://www.shop.example/android/customer/getmanagerbillLogbyshopid.php?action=getmanagerbillLogbyshopid")
				.params("shopid", shopid);
		if("1".equals(nopay)){
			request.params("nopay", 1);
			// The title is replaced only when both cid and muserid are null or empty; otherwise
			// the "本店全部账单" title set in findview stays.
			if(TextUtils.isEmpty(cid)&&TextUtils.isEmpty(muserid)){
				title.setText(("本店经理日结未收账单"));
			}
		}else{
			request.params("nopay", 0);
			if(TextUtils.isEmpty(cid)&&TextUtils.isEmpty(muserid)){
				title.setText(("本店经理日结已收账单"));
			}

		}
		request.execute(new StringCallback() {

							@Override
							public void onSuccess(Response<String> response) {
								String data = response.body();
								LogUtil.e(data);
								// A body of 20 characters or fewer counts as no data, so the list
								// is hidden and the placeholder text is shown instead.
								if (response.body().length() > 20){
									binddatatolist(data);
									customerlogList.setVisibility(View.VISIBLE);
									tv_nodata.setVisibility(View.GONE);
								}else {
									customerlogList.setVisibility(View.GONE);
									tv_nodata.setVisibility(View.VISIBLE);
									tv_nodata.setText(("还没有任何账单日志!"));

								}
							}
						}
		);
	}

	private void binddatatolist(String data){
		// A new adapter and layout manager are built on each successful load, and the parsed list
		// replaces any earlier one.
		customerLogBeans = ManagerBillBean.arrayManagerBillBeanFromData(data);
		customerlogList.setNestedScrollingEnabled(false);
		// shopid is handed on so each row can use it.
		logadapter = new CustomerBillManagerAdapter(context,customerLogBeans,shopid);
		customerlogList.setAdapter(logadapter);
		LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
		customerlogList .setLayoutManager(layoutmanager);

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
		title.setText("本店全部账单");
		search =(ImageView) findViewById(R.id.search);
		search.setVisibility(View.GONE);
		right_text =(TextView) findViewById(R.id.right_text);
		right_text.setText("菜单");
		right_text.setAlpha(0);

		customerlogList = (RecyclerView)findViewById(R.id.customerlogList);
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
	}

}
