/*
 * Lists a shop's received or unpaid bills, chosen by the nopay extra and narrowed to one manager
 * or one customer when muserid or cid is given. onCreate stores the intent extras, binds views in
 * findview, then getData sends one POST request with those filters and a title that matches them;
 * the reply either fills the list or shows a no-data message.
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
import com.valtavel.wanbaowang.customer.bean.CustomerBillActivityLogRecyclerAdapter;
import com.valtavel.wanbaowang.customer.bean.CustomerBillBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class CustomerBillIsPayActivity extends Activity {

	private TextView  title,tv_nodata;
	private ImageView backLeft,search;
	private Context context;
	/**
	 * The "0" defaults are overwritten in onCreate by getStringExtra, so a missing extra leaves
	 * the field null.
	 */
	private String shopid="0",muserid="0",cid="0",nopay="0";
	private RecyclerView customerlogList;
	private CustomerBillActivityLogRecyclerAdapter logadapter;
	private ArrayList<CustomerBillBean> customerLogBeans;
	private TextView right_text;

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
		findview();
		getData();
	}

	private void getData() {
		PostRequest<String> request = OkGo.<String>post("https://www.shopapp.example/android/customer/getbillispaybycid.php?action=getbillispaybycid").params("shopid", shopid);
		// Only the string "1" selects unpaid bills; any other value, including null, sends nopay 0
		// and lists received bills.
		if ("1".equals(nopay)){
			request.params("nopay", 1);
			if (TextUtils.isEmpty(muserid)){
				request.params("muserid", 0);
			}else{
				request.params("muserid", muserid);
				title.setText("此经理全部未收账单");
			}
			// If both ids are given, the customer title wins because it is set last; if neither is
			// given, the shop-wide title below replaces the placeholder from findview.
			if (TextUtils.isEmpty(cid)){
				request.params("cid", 0);
			}else{
				request.params("cid", cid);
				title.setText("此客户全部未收账单");
			}
			if (TextUtils.isEmpty(cid)&&TextUtils.isEmpty(muserid)){
				title.setText("本店全部未收账单");
			}
		}else{
			request.params("nopay", 0);
			// Same filter rules as the unpaid branch: a null or empty id is sent as 0, and the
			// title follows whichever ids are present.
			if (TextUtils.isEmpty(muserid)){
				request.params("muserid", 0);
			}else{
				request.params("muserid", muserid);
				title.setText("此经理全部已收账单");
			}
			if (TextUtils.isEmpty(cid)){
				request.params("cid", 0);
			}else{
				request.params("cid", cid);
				title.setText("此客户全部已收账单");
			}
			if (TextUtils.isEmpty(cid)&&TextUtils.isEmpty(muserid)){
				title.setText("本店全部已收账单");
			}
		}
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				String s= response.body();
				LogUtil.e(s);
				// A body of 20 characters or fewer counts as no data: the list is hidden and the
				// message is shown instead.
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
		// A new adapter and vertical layout manager are attached on each successful reply.
		logadapter = new CustomerBillActivityLogRecyclerAdapter(context, customerLogBeans, shopid);
		customerlogList.setAdapter(logadapter);
		//传入上下文，实例化线性布局管理器--这种默认是垂直的布局
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		//设置布局管理器
		customerlogList.setLayoutManager(mLayoutManager);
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
		// The label is made fully transparent, and no click listener is attached to it on this
		// screen.
		right_text.setAlpha((float)0);
		customerlogList= findViewById(R.id.customerlogList);
		tv_nodata=findViewById(R.id.tv_nodata);
	}
}
