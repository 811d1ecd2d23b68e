/*
 * Builds a card-coupon publishing panel whose rows are shown, hidden and wired from two server
 * replies fetched in initData. initView must run first, because both request callbacks write to
 * the views it looks up. The first reply decides whether the user has a shop: a positive integer
 * reveals the shop rows and links them to their screens, and anything else hides them and wires
 * only the open-shop row. The second reply can only hide the coupon list.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopYuanGongActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class FabuKaQuanFragment extends BaseFragment {

	private RelativeLayout rl_goto_open_mshop;//如果没有商店 显示
	private RelativeLayout rl_goto_update_mshop;
	/**
	 * The code here never makes this list visible; either request callback may hide it, and
	 * otherwise it keeps its layout state.
	 */
	private RecyclerView update_kaquan_list;

	private RelativeLayout rl_goto_add_kaquan;//如果已经有商店 显示
	private RelativeLayout rl_goto_mshop_yuangong;


	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.faquanopenshop, null);
		rl_goto_open_mshop = (RelativeLayout) view
				.findViewById(R.id.rl_goto_open_mshop);

		rl_goto_add_kaquan = (RelativeLayout) view
				.findViewById(R.id.rl_goto_add_kaquan);

		update_kaquan_list = (RecyclerView) view.findViewById(R.id.update_kaquan_list);

		rl_goto_update_mshop = (RelativeLayout) view
				.findViewById(R.id.rl_goto_update_mshop);

		rl_goto_mshop_yuangong = (RelativeLayout) view
				.findViewById(R.id.rl_goto_mshop_yuangong);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		OkGo.<String>get("https://www.app-server.example/android/kaquan/selectUserShop.php?action=selectUserShop")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						 final String s = response.body();
						LogUtil.e(s);
						//已经有商店，显示发布卡券 和修改商店内容
						//如果已经有商店
						if (Utils.isString2int(s)&&Integer.parseInt(s) > 0) {
							rl_goto_add_kaquan.setVisibility(View.VISIBLE);
							rl_goto_add_kaquan.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
							rl_goto_update_mshop.setVisibility(View.VISIBLE);
							rl_goto_update_mshop.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(context,UpdateShopActiviy.class);
									context.startActivity(intent);
								}
							});
							rl_goto_mshop_yuangong.setVisibility(View.VISIBLE);
							rl_goto_mshop_yuangong.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(context,ShopYuanGongActivity.class);
									// The extra carries the raw body string, not the parsed int,
									// so the next screen receives text such as "12".
									intent.putExtra("shopid",s);
									context.startActivity(intent);
								}
							});
						} else {
							//隐藏 修改商店按钮
							rl_goto_update_mshop.setVisibility(View.GONE);
							//隐藏按钮
							rl_goto_add_kaquan.setVisibility(View.GONE);
							//隐藏已经发布的卡券列表
							update_kaquan_list.setVisibility(View.GONE);
							//没有商店 让其开通商店
							rl_goto_open_mshop.setOnClickListener(new View.OnClickListener() {
								// The open-shop row's visibility is left as the layout sets it;
								// only its click target is set, and only when no positive id came
								// back.
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, OpenShopActiviy.class);
									context.startActivity(intent);
								}
							});
						}
					}
				});
		// This request runs independently of the first one, so either callback may finish first.
		OkGo.<String>get("https://www.app-server.example/android/market/getGoodsListself.php?action=getGoodsListself")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String s = response.body();
						LogUtil.e(s);
						// A body of 20 characters or fewer hides the list; for example a
						// two-character "[]" hides it, while a longer reply leaves the list
						// unchanged.
						if (s.length() <= 20) {
							//隐藏里面内容
							update_kaquan_list.setVisibility(View.GONE);
						}

					}
				});
	}

}
