/*
 * Shows the log for one user, named by the muserid extra, within the dailiid or shopid scope and
 * with a kaid, all read from the launching Intent. getData posts all four values to one of three
 * endpoints and, as in AllDaiLiManagersLogActivity, treats a body of more than 20 characters as
 * data for DaiLiLogRecyclerAdapter. Tapping an author avatar in the list relaunches this screen
 * for that author. The right-hand label replaces this screen with the full log of the same scope.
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

public class DaiLiManagerLogActivity extends Activity {
	private Context context;
	private RecyclerView customerlogList;
	private TextView tv_nodata;

	private ArrayList<KaQuanLogBean> customerLogBeans;
	private DaiLiLogRecyclerAdapter logadapter;
	private ImageView backLeft;
	private ImageView search;
	private TextView title;
	private TextView right_text;
	private String dailiid;
	private String muserid;
	private String shopid;
	private String kaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		context = this;
		Intent intent = getIntent();
		// Any missing extra leaves its field null; the endpoint choice and the adapter test these
		// with TextUtils.isEmpty.
		dailiid = intent.getStringExtra("dailiid");
		muserid = intent.getStringExtra("muserid");
		shopid = intent.getStringExtra("shopid");
		shopid = intent.getStringExtra("shopid");
		kaid = intent.getStringExtra("kaid");
		findview();
		getData();
	}

	private void getData() {
		String url;
		// Only dailiid set selects the first endpoint, only shopid the second, and both or neither
		// the third; muserid and kaid are sent in every case.
		if (!TextUtils.isEmpty(dailiid) && TextUtils.isEmpty(shopid)) {
			url = "https://www.server.example/android/daili/getkaquanmanagerLogbyuid.php?action=getkaquanmanagerLogbyuid";
		} else if (TextUtils.isEmpty(dailiid) && !TextUtils.isEmpty(shopid)) {
			url = "https://www.server.example/android/kaquan/getonemanagerLogbyshopid.php?action=getonemanagerLogbyshopid";
		} else {
			url = "https://www.server.example/android/kaquan/getkaquanLogbyid.php?action=getkaquanLogbyid";
		}
		OkGo.<String>post(url)
				.params("dailiid", dailiid, new boolean[0])
				.params("muserid", muserid, new boolean[0])
				.params("shopid", shopid, new boolean[0])
				.params("kaid", kaid, new boolean[0])
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						LogUtil.e(json);
						// For a body such as "[]", length 2, the list is hidden and the no-record
						// message is shown instead.
						if (response.body().length() > 20) {
							binddatatolist(json);
							customerlogList.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
						} else {
							customerlogList.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText("此客户经理还没有登录过卡券系统!");
						}

					}
				});
	}

	/**
	 * Passes dailiid, shopid and kaid on so a tapped avatar opens this activity again for that
	 * row's user.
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
		right_text.setText("所有");
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到新的activity中 查询所有的 卡券日志
				Intent intent = new Intent(context, AllDaiLiManagersLogActivity.class);
				// Only dailiid and shopid go to the full log; finish then removes this per-user
				// screen so it is not left beneath the full log on the back stack.
				intent.putExtra("dailiid", dailiid);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
				finish();
			}
		});
		customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}
}
