/*
 * Shows the whole log list for the dailiid or shopid passed in the launching Intent. onCreate
 * binds the header views before getData posts the ids, because the response callback writes to
 * customerlogList and tv_nodata. A response body longer than 20 characters is parsed into
 * KaQuanLogBean objects and shown through DaiLiLogRecyclerAdapter; a shorter one hides the list
 * and shows the empty-state message. DaiLiManagerLogActivity opens this screen and then finishes
 * itself.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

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
import com.valtavel.wanbaowang.daili.bean.KaQuanLogBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class AllDaiLiManagersLogActivity extends Activity {
	private Context context;
	private RecyclerView customerlogList;
	private TextView tv_nodata;

	private ArrayList<KaQuanLogBean> customerLogBeans;
	private DaiLiLogRecyclerAdapter logadapter;
	private ImageView backLeft;
	private ImageView search;
	private TextView title;
	private TextView right_text;
	private String dailiid = "";
	private String shopid = "";
	private String kaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		context = this;
		Intent intent = getIntent();
		// A missing extra replaces the "" default with null; getData treats null and empty alike
		// through TextUtils.isEmpty.
		dailiid = intent.getStringExtra("dailiid");
		shopid = intent.getStringExtra("shopid");
		findview();
		getData();
	}

	private void getData() {
		String url;
		// Picks the endpoint from which id is present: only dailiid gives the first, only shopid
		// the second, both or neither the third. For dailiid "12" and shopid null the first is
		// used.
		if (!TextUtils.isEmpty(dailiid) && TextUtils.isEmpty(shopid)) {
			url = "https://www.server.example/android/daili/getallmanagerLogbydaili.php?action=getallmanagerLogbydaili";
		} else if (TextUtils.isEmpty(dailiid) && !TextUtils.isEmpty(shopid)) {
			url = "https://www.server.example/android/kaquan/getallmanagerLogbyshopid.php?action=getallmanagerLogbyshopid";
		} else {
			url = "https://www.server.example/android/kaquan/getkaquanLogbyid.php?action=getkaquanLogbyid";
		}
		OkGo.<String>post(url)
				.params("dailiid", dailiid, new boolean[0])
				.params("shopid", shopid, new boolean[0])
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						LogUtil.e(json);
						// Bodies of 20 characters or fewer, such as "[]" with length 2, count as
						// no logs.
						if (response.body().length() > 20) {
							binddatatolist(json);
							customerlogList.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
						} else {
							customerlogList.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText("还没有卡券日志!");
						}

					}
				});
	}

	/**
	 * Builds a new adapter and layout manager on each call; dailiid and shopid travel to the
	 * adapter so its avatar taps can open DaiLiManagerLogActivity.
	 */
	private void binddatatolist(String json) {
		customerLogBeans = KaQuanLogBean.arrayKaQuanLogBeanFromData(json);
		customerlogList.setNestedScrollingEnabled(false);
		logadapter = new DaiLiLogRecyclerAdapter(context, customerLogBeans, dailiid, shopid, kaid);
		customerlogList.setAdapter(logadapter);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		customerlogList.setLayoutManager(manager);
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
		title.setText("卡券日志");
		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.GONE);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText("修改");
		// The edit label is made transparent and removed from layout, so it neither shows nor
		// takes space on this screen.
		right_text.setAlpha(0);
		right_text.setVisibility(View.GONE);
		customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}
}
