/*
 * Shows one customer's details and log entries for a shop. onCreate reads shopid and cid from the
 * launching intent, binds views in findview, then getData sends two POST requests tagged with this
 * activity: the first reply fills the detail fields through binddata, and the second fills the log
 * list through binddatatolist. customerBean is set only when the first reply arrives, so every
 * click handler that reads it is either attached inside binddata or returns early while it is
 * null. The menu and buttons open the log-entry, edit, bill and paid/unpaid bill screens, passing
 * shopid and a customer id.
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.customer.bean.CustomerBean;
import com.valtavel.wanbaowang.customer.bean.CustomerLogBean;
import com.valtavel.wanbaowang.customer.bean.CustomerLogRecyclerforCAInforAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class CustomerActivity extends Activity {
	private TextView addcustomerlog,beizhu,mobile,rank,company,address,age,sex,name,right_text,title;
	private ImageView backLeft,search,headimg,location;
	private Context context;
	/**
	 * Taken from the launching intent's extras; cid is the key sent to both lookup requests.
	 */
	private String shopid, cid;
	/**
	 * Null until the detail request succeeds; every read of it waits for that reply.
	 */
	private CustomerBean customerBean;
	private RecyclerView customerloglist;
	private CustomerLogRecyclerforCAInforAdapter logadapter;
	private ArrayList<CustomerLogBean> customerLogBeans;
	private LinearLayout ll_location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		context=this;
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		cid = intent.getStringExtra("cid");
		LogUtil.e("shopid====|"+shopid+"|   cid====|"+cid+"|");
		// findview must run before getData, because the reply callbacks write into the views it
		// looks up.
		findview();
		getData();
		setListener();
	}

	/**
	 * getData runs again here, so the details and log list are reloaded whenever this screen comes
	 * back to the front, including after the edit or log-entry screens opened from it close.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	protected void onDestroy() {
		// Both requests carry this activity as their tag, so cancelling the tag drops any reply
		// still pending and keeps its callback from touching views of a destroyed screen.
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	private void getData() {
		OkGo.<String>post("https://www.shopapp.example/android/customer/getcustomerbycid.php?action=getcustomerbycid")
				.tag(this)
				.params("cid", cid)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String s= response.body();
						LogUtil.e(s);
						// A body of 20 characters or fewer is treated as "customer not found": a
						// toast is shown and the screen closes, so a two-character body such as
						// "[]" ends the activity.
						if (response.body().length()>20){
							binddata(s);
						}else {
							Toast.makeText(context,"此客户不存在",Toast.LENGTH_SHORT).show();
							finish();
						}

					}
				});
		// Sent right after the detail request without waiting for it, so the two replies may
		// arrive in either order; the log list does not depend on customerBean.
		OkGo.<String>post("https://www.shopapp.example/android/customer/getcustomerLogbycid.php?action=getcustomerLogbycid")
				.tag(this)
				.params("cid", cid)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String s= response.body();
						LogUtil.e(s);
						// A short body leaves the list with whatever adapter it already had; no
						// empty-state message is shown here.
						if (response.body().length()>20){
							binddatatolist(s);
						}

					}
				});
	}

	private void binddatatolist(String result) {
		customerLogBeans = CustomerLogBean.arrayCustomerLogBeanFromData(result);
		//初始化adapter，传入上下文，和list
		customerloglist.setNestedScrollingEnabled(false);
		// A new adapter is built on every successful reply, so a reload from onResume replaces the
		// whole list rather than appending to it.
		logadapter = new CustomerLogRecyclerforCAInforAdapter(context, customerLogBeans, shopid);
		customerloglist.setAdapter(logadapter);
		//传入上下文，实例化线性布局管理器--这种默认是垂直的布局
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		//设置布局管理器
		customerloglist.setLayoutManager(mLayoutManager);
	}

	private void binddata(String result) {
		customerBean = CustomerBean.CustomerBeanFromData(result);
		// The menu listener is attached only here, so the menu cannot open before customerBean
		// exists and every menu action can read customerBean.id.
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		title.setText(customerBean.name);
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
		// An empty headimg loads the default avatar URL; a non-empty one is treated as a path
		// relative to the site root and prefixed with it. The image is drawn with 10-pixel rounded
		// corners.
		Glide
				.with(context)
				.load(TextUtils.isEmpty(customerBean.headimg) ? TextUtils.isEmpty(customerBean.headimg) ? "https://www.shopapp.example/android/user/himg.jpg" : customerBean.headimg : "https://www.shopapp.example/" + customerBean.headimg)
				.apply(options)
				.into(headimg);
		name.setText("名称:"+customerBean.name);
		mobile.setText("电话:"+customerBean.mobile);
		address.setText("地址:"+customerBean.address);
		// Only the string "1" gives the male label; any other value, including null or empty,
		// shows the female label.
		sex.setText("1".equals(customerBean.sex)?"性别:男":"性别:女");
		age.setText("年龄:"+customerBean.age+"岁");
		company.setText("单位:"+customerBean.company);
		beizhu.setText("备注:"+customerBean.beizhu);
		rank.setText("级别:"+customerBean.rank+"★");
		// The location row is hidden when either coordinate is empty. Both must be set to show
		// it.
		if (TextUtils.isEmpty(customerBean.latitude)||TextUtils.isEmpty(customerBean.longitude)){
			ll_location.setVisibility(View.GONE);
			location.setVisibility(View.GONE);
		}else{
			location.setVisibility(View.VISIBLE);
			ll_location.setVisibility(View.VISIBLE);
		}
		// The viewer opens with a one-element list at index 0, so only the avatar can be paged.
		headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ImagePagerActivity.class);
				ArrayList<String> images=new ArrayList<>();
				// The default path is written into customerBean itself, so after this click
				// headimg is no longer empty and later reads, such as the location click, build
				// the same default URL from it.
				if (TextUtils.isEmpty(customerBean.headimg)){
					customerBean.headimg = "android/user/himg.jpg";
				}
				images.add("https://www.shopapp.example/"+customerBean.headimg);
				intent.putExtra("image_urls", images);
				intent.putExtra("image_index",0);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Attached in onCreate, before any reply, which is why both handlers return early while
	 * customerBean is still null.
	 */
	private void setListener() {
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerBean == null) {
					return;
				}
				Intent intent = new Intent(context, ShowLocationMapActivity.class);
				// shopid, id, latitude and longitude are parsed from the bean's strings and passed
				// as doubles; the location button is shown only when both coordinates are
				// non-empty.
				intent.putExtra("shopid", Double.parseDouble(customerBean.shopid));
				intent.putExtra("cid", Double.parseDouble(customerBean.id));
				intent.putExtra("lat", Double.parseDouble(customerBean.latitude));
				intent.putExtra("lng", Double.parseDouble(customerBean.longitude));
				if (TextUtils.isEmpty(customerBean.headimg)){
					intent.putExtra("headimg","https://www.shopapp.example/android/user/himg.jpg");
				}else{
					intent.putExtra("headimg","https://www.shopapp.example/"+customerBean.headimg);
				}
				startActivity(intent);
			}
		});

		addcustomerlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerBean == null) {
					return;
				}
				Intent intent=new Intent(context, CustomLogFabuActivity.class);
				// The log-entry screen gets the id from the loaded bean, not the cid extra this
				// screen received.
				intent.putExtra("cid",customerBean.id);
				intent.putExtra("shopid",shopid);
				startActivity(intent);
			}
		});
	}


	private void showPopupMenu() {
		PopupMenu popupMenu = new PopupMenu(this, right_text);
		popupMenu.inflate(R.menu.menucustomerone);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// The first three items pass customerBean.id, while the two paid/unpaid items pass
				// the cid field from the intent.
				switch (menuItem.getItemId()) {
					case R.id.addlog:
						Intent intent=new Intent(context, CustomLogFabuActivity.class);
						intent.putExtra("cid",customerBean.id);
						intent.putExtra("shopid",shopid);
						startActivity(intent);
						return true;
					case R.id.updatecustomer:
						Intent intent1=new Intent(context, CustomerUpdateActivity.class);
						intent1.putExtra("cid",customerBean.id);
						intent1.putExtra("shopid",shopid);
						startActivity(intent1);
						return true;
					case R.id.bill:
						Intent intent2=new Intent(context, CustomerBillActivity.class);
						intent2.putExtra("cid",customerBean.id);
						intent2.putExtra("shopid",shopid);
						startActivity(intent2);
						return true;
					case R.id.paybill:
						Intent payintent=new Intent(context, CustomerBillIsPayActivity.class);
						payintent.putExtra("shopid",shopid);
						payintent.putExtra("cid",cid);
						// "0" selects received bills and "1" selects unpaid bills on the target
						// screen.
						payintent.putExtra("nopay","0");
						startActivity(payintent);
						return true;
					case R.id.nopaybill:
						Intent nopayintent=new Intent(context, CustomerBillIsPayActivity.class);
						nopayintent.putExtra("shopid",shopid);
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
		// This placeholder title is replaced by the customer's name once binddata runs.
		title.setText("客户详情");
		search=findViewById(R.id.search);
		search.setVisibility(View.GONE);
		right_text=findViewById(R.id.right_text);
		right_text.setText("菜单");
		headimg=findViewById(R.id.headimg);
		name=findViewById(R.id.name);
		sex=findViewById(R.id.sex);
		age=findViewById(R.id.age);
		address=findViewById(R.id.address);
		company=findViewById(R.id.company);
		rank=findViewById(R.id.rank);
		mobile=findViewById(R.id.mobile);
		beizhu=findViewById(R.id.beizhu);
		addcustomerlog=findViewById(R.id.addcustomerlog);
		customerloglist=findViewById(R.id.customerloglist);
		location=findViewById(R.id.location);
		ll_location=findViewById(R.id.ll_location);
	}
}
