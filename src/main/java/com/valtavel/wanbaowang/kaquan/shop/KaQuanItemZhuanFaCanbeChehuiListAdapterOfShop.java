/*
 * Binds each forwarded coupon in the list to a row. A row shows the shop avatar and name, the
 * distance from the cached device position, the coupon name, amount, usage condition, validity
 * range, recipient and number. Tapping the shop avatar or name opens the shop home, and tapping
 * the recipient's avatar or name opens that user's home. The withdraw button asks for confirmation
 * and posts the coupon id and recipient id. If the server answers "yes", the row is removed from
 * the list, which is the same instance the owning fragment appends to and clears.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.ListViewDialog.SelectUserAdapter;
import com.valtavel.wanbaowang.daili.ListViewDialog.SetHeight;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class KaQuanItemZhuanFaCanbeChehuiListAdapterOfShop extends RecyclerView.Adapter<KaQuanItemZhuanFaCanbeChehuiListAdapterOfShop.MyViewHolder> {

	private Context context;
	private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;

	private String touserid;
	private ArrayList<UserBeans> reslist;
	private SelectUserAdapter selectUserAdapter;
	private SetHeight SetHeight;

	private String shopid;

	/**
	 * The list is kept by reference, not copied, so the fragment's later additions show up once it
	 * calls a notify method.
	 */
	public KaQuanItemZhuanFaCanbeChehuiListAdapterOfShop(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String shopid) {
		this.context = context;
		this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
		this.shopid = shopid;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui, parent, false);
		MyViewHolder myViewHolder = new MyViewHolder(view);
		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);

		// Image paths in the bean are relative and are prefixed with the site root. CircleCrop
		// crops them into round avatars.
		Glide.with(context).load("https://www.shop.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);

		holder.shopimg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(context, ShopHomeActivity.class);
				intent.putExtra("shopid", bean.shopid);
				context.startActivity(intent);
			}
		});


		// The name arrives percent-encoded, and Uri.decode turns it into display text.
		holder.shoptitle.setText(Uri.decode(bean.name));


		holder.shoptitle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(context, ShopHomeActivity.class);
				intent.putExtra("shopid", bean.shopid);
				context.startActivity(intent);
			}
		});

		holder.shoptitle2.setText(Uri.decode(bean.name));


		// Distance is computed from the longitude and latitude strings cached under those keys and
		// the shop's coordinates in the bean. The formatted string Utils returns is shown as is.
		String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude);
		holder.itoshopjuli.setText(xtoy);
		holder.kaquanname.setText(bean.kaquanname);
		holder.money.setText(bean.money);

		// A minmoney of exactly "0" shows the no-threshold wording. An empty goodstype falls back
		// to "全品类", so an empty goodstype with minmoney "50" reads "全品类,满50元可用".
		if ("0".equals(bean.minmoney)) {

			holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + "无门槛" + bean.kaquanname);


		} else {

			holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + ",满" + bean.minmoney + "元可用");

		}


		// Start and end times go through the same formatter and are joined with "~" after the
		// "有效期:" label.
		holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));


		holder.zhuanfatousername.setText(bean.tousername);


		Glide.with(context).load("https://www.shop.example/" + bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);


		holder.zhuanfatousername.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(context, UserHomeActivity.class);
				// Concatenating with "" passes the recipient id as a String extra under "userid",
				// whatever its field type.
				intent.putExtra("userid", "" + bean.touserid);
				context.startActivity(intent);
			}
		});


		holder.zhuanfatouserheadimg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(context, UserHomeActivity.class);
				intent.putExtra("userid", "" + bean.touserid);
				context.startActivity(intent);
			}
		});


		holder.tv_zhuanfa.setText("撤回转发");

		holder.tv_zhuanfa.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

				alertDialog.setTitle("是否要撤回转发给他");

				alertDialog.setIcon(R.mipmap.ic_launcher);

				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {


						// Both ids come from the bean captured at bind time, so the request
						// targets the coupon whose button was tapped.
						OkGo.<String>post("https://www.shop.example/" + "android/kaquan/kaquanptouserchehuiact.php" + "?action=kaquanptouserchehuiact")
								.params("kaid", bean.id)
								.params("userid", bean.touserid)
								.execute(new StringCallback() {
									@Override
									public void onSuccess(Response<String> response) {

										LogUtil.e(response.body()+"     *******************");

										dialog.dismiss();

										// Only the exact body "yes" counts as success. Any other
										// reply leaves the row in place and shows no message.
										if("yes".equals(response.body())){


											Toast.makeText(context,"此卡券已辙回",Toast.LENGTH_SHORT).show();

											// Removing by object rather than by position stays
											// correct even if rows have shifted since this row was
											// bound.
											kaQuanFenFaListBeans.remove(bean);

											// A full notify rebinds every row, so the positions
											// captured by other rows' listeners never go stale.
											notifyDataSetChanged();


										}

									}
								});


					}
				});


				alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override

					public void onClick(DialogInterface dialog, int which) {


						dialog.dismiss();

					}

				});


				alertDialog.create().show();


			}
		});

		// Visibility is set on every bind so that a recycled row always shows the number,
		// formatted as "No." followed by kano.
		holder.kaquanitemno.setVisibility(View.VISIBLE);

		holder.kaquanitemno.setText("No."+bean.kano);

	}

	@Override
	public int getItemCount() {
		// The count follows the shared list, so both removals here and appends in the fragment
		// change it.
		return kaQuanFenFaListBeans.size();
	}


	/**
	 * Looks up each child view once per row so that onBindViewHolder can reuse the references
	 * without searching again.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView shopimg;
		TextView shoptitle;
		ImageView fabued;
		TextView itoshopjuli;
		TextView kaquanname;
		TextView shoptitle2;
		TextView money;
		TextView youhui_condition;
		TextView times;
		TextView amount;
		TextView fenfashu;
		TextView tv_zhuanfa;
		TextView tv_dingshiqiang;
		LinearLayout kaquan_ll_bgimg;
		TextView kaquanremainder;
		ImageView zhuanfatouserheadimg;
		TextView zhuanfatousername;

		TextView kaquanitemno;

		public MyViewHolder(View itemView) {
			super(itemView);
			shopimg = (ImageView) itemView.findViewById(R.id.shopimg);
			shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);
			fabued = (ImageView) itemView.findViewById(R.id.fabued);
			itoshopjuli = (TextView) itemView.findViewById(R.id.itoshopjuli);
			kaquanname = (TextView) itemView.findViewById(R.id.kaquanname);
			shoptitle2 = (TextView) itemView.findViewById(R.id.shoptitle2);
			money = (TextView) itemView.findViewById(R.id.money);
			youhui_condition = (TextView) itemView.findViewById(R.id.youhui_condition);
			times = (TextView) itemView.findViewById(R.id.times);
			amount = (TextView) itemView.findViewById(R.id.amount);
			fenfashu = (TextView) itemView.findViewById(R.id.fenfashu);
			tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);
			tv_dingshiqiang = (TextView) itemView.findViewById(R.id.tv_dingshiqiang);
			kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);
			kaquanremainder = (TextView) itemView.findViewById(R.id.kaquanremainder);
			zhuanfatouserheadimg = (ImageView) itemView.findViewById(R.id.zhuanfatouserheadimg);
			zhuanfatousername = (TextView) itemView.findViewById(R.id.zhuanfatousername);

			kaquanitemno = (TextView) itemView.findViewById(R.id.kaquanitemno);

		}
	}
}
