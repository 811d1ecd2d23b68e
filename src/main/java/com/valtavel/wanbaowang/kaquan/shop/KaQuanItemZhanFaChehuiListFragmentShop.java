/*
 * Shows a paged, pull-to-refresh list of a shop's forwarded coupons that can still be withdrawn.
 * The shop id comes from the fragment arguments. Each refresh or load-more updates the page
 * counter and the isLoadmore flag and then calls initData. initData posts the page request.
 * processData then either rebuilds the list and adapter or appends to the list that the adapter
 * already holds. The fragment and the adapter share one ArrayList, so every change to it must be
 * followed by a notify call on the adapter.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * page is the zero-based page sent as the p query value, and isLoadmore tells processData whether
 * to replace or append.
 */
public class KaQuanItemZhanFaChehuiListFragmentShop extends BaseFragment {
	private TextView tv_nodata_orderlist;
	private RecyclerView recycler_view_order_list;
	private int page = 0;
	private LinearLayoutManager manager;
	private SmartRefreshLayout refreshLayout;
	private KaQuanItemZhuanFaCanbeChehuiListAdapterOfShop kaQuanadapter;
	private String shopid;
	private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
	private boolean isLoadmore = false;
	private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();

	/**
	 * Stores the given id under "shopid", the key onCreate reads back.
	 */
	public static KaQuanItemZhanFaChehuiListFragmentShop newInstance(String goodsId) {

		KaQuanItemZhanFaChehuiListFragmentShop kaQuanListFragment = new KaQuanItemZhanFaChehuiListFragmentShop();

		Bundle bundle = new Bundle();

		bundle.putString("shopid", goodsId);

		kaQuanListFragment.setArguments(bundle);

		return kaQuanListFragment;

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Needs the arguments set by newInstance; a fragment built another way has none and fails
		// here.
		shopid = getArguments().getString("shopid");
		page=0;
	}


	@Override
	public View initView() {

		View view = View.inflate(context, R.layout.order_list_recycler, null);

		recycler_view_order_list = view.findViewById(R.id.recycler_view_order_list);

		refreshLayout = view.findViewById(R.id.refreshLayout);

		tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist);


		// Each listener closes its own indicator after a fixed 1000 ms delay, whether or not the
		// request has answered by then.
		refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));//设置 Header 为 经典 样式
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A refresh goes back to page 0 and clears isLoadmore, so processData replaces the
				// list rather than appending.
				page = 0;
				isLoadmore = false;
				initData();
				refreshLayout.finishRefresh(1000);

			}
		});


		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {

				// With no adapter yet, load-more acts as a first load at page 0; otherwise it asks
				// for the next page, e.g. after page 0 it requests p=1 and appends.
				page = kaQuanadapter == null ? 0 : page + 1;
				isLoadmore = kaQuanadapter != null;
				initData();

				refreshLayout.finishLoadMore(1000);

			}
		});

		return view;
	}


	@Override
	public void initData() {

		// The page travels in the query string and the shop id as a POST parameter.
		OkGo.<String>post("https://www.shop.example/" + "android/kaquan/getzhuanfakaquancanbechehuiofshop.php" + "?action=getzhuanfakaquancanbechehuiofshop" + "&p=" + page)
				.params("shopid", shopid)
				.execute(new StringCallback() {


					@Override

					public void onSuccess(Response<String> response) {

						LogUtil.e(response.body());
						// A body that parses as a negative integer is treated as a login failure:
						// it calls LoginWithWeixin.login() and closes the host activity if the
						// fragment is still attached.
						if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {


							LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);

							loginWithWeixin.login();

							if (getActivity() != null) {
								getActivity().finish();
							}

						} else if (response.body().length() > 20) {


							// Only bodies longer than 20 characters are parsed as a list. Short
							// bodies other than "0" or a negative number change nothing.
							processData(response.body());

							tv_nodata_orderlist.setVisibility(View.GONE);
							recycler_view_order_list.setVisibility(View.VISIBLE);

						} else if (response.body().equals("0")) {

							// "0" means this page has no rows. A refresh empties the list, while an
							// empty load-more page keeps the current list visible.
							if (!isLoadmore || kaQuanFenFaListBeans.isEmpty()) {
								// Clearing in place keeps the ArrayList the adapter holds, so
								// notifyDataSetChanged shows the empty state.
								kaQuanFenFaListBeans.clear();
								if (kaQuanadapter != null) {
									kaQuanadapter.notifyDataSetChanged();
								}


								tv_nodata_orderlist.setVisibility(View.VISIBLE);
								recycler_view_order_list.setVisibility(View.GONE);

							}

						}


					}

				});

	}


	private void processData(String resbody) {

		// On a fresh load the parsed list replaces the field and a new adapter is built on that
		// same instance. The adapter and fragment stay in sync only because they share this
		// reference.
		if (!isLoadmore) {

			kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(resbody);

			kaQuanadapter = new KaQuanItemZhuanFaCanbeChehuiListAdapterOfShop(context, kaQuanFenFaListBeans,shopid);

			recycler_view_order_list.setAdapter(kaQuanadapter);//给RecyclerView设置adapter

			manager = new LinearLayoutManager(context);

			recycler_view_order_list.setLayoutManager(manager);

		} else {

			kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(resbody);

			// Appending to the shared list lets the existing adapter show the new rows after a
			// single notifyDataSetChanged.
			kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);

			kaQuanadapter.notifyDataSetChanged();

			// The flag is reset so that a later request not started by load-more rebuilds the list
			// instead of appending.
			isLoadmore = false;

		}


	}


}
