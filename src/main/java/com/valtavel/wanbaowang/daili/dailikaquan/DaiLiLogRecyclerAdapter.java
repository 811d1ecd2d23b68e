/*
 * Binds each KaQuanLogBean to a kaquan_log_item row: author nickname and avatar, content,
 * formatted addtime, and an optional recipient block. Avatar images load through Glide from the
 * server base address followed by the stored path. The ids given to the five-argument constructor
 * decide whether tapping an author avatar opens DaiLiManagerLogActivity for that author, and both
 * log activities pass their own ids in.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.bean.KaQuanLogBean;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class DaiLiLogRecyclerAdapter extends RecyclerView.Adapter<DaiLiLogRecyclerAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<KaQuanLogBean> datas;
	private String dailiid;
	private String shopid;
	private String kaid;

	/**
	 * Leaves dailiid, shopid and kaid null, which onBindViewHolder treats as empty, so avatar taps
	 * do nothing.
	 */
	public DaiLiLogRecyclerAdapter(Context context, ArrayList<KaQuanLogBean> customerLogBeans) {
		this.context = context;
		datas = customerLogBeans;
	}

	public DaiLiLogRecyclerAdapter(Context context, ArrayList<KaQuanLogBean> customerLogBeans, String dailiid, String shopid, String kaid) {
		this.context = context;
		datas = customerLogBeans;
		this.dailiid = dailiid;
		this.shopid = shopid;
		this.kaid = kaid;
	}

	@Override
	public DaiLiLogRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.kaquan_log_item, viewGroup, false);
		MyViewHolder myViewHolder = new MyViewHolder(view);
		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(DaiLiLogRecyclerAdapter.MyViewHolder myViewHolder, int i) {

		final KaQuanLogBean logBean = datas.get(i);
		myViewHolder.tv_username_manager.setText(logBean.nickname);
		// circleCropTransform cuts each avatar to a circle whatever the source image's shape.
		Glide.with(context).load("https://www.server.example/" + logBean.headimg).apply(RequestOptions.circleCropTransform()).into(myViewHolder.userheadimg);
		// With both ids empty the avatar gets a listener that does nothing; otherwise a tap opens
		// DaiLiManagerLogActivity with the row's userid as muserid plus this adapter's dailiid,
		// shopid and kaid.
		if (TextUtils.isEmpty(dailiid) && TextUtils.isEmpty(shopid)) {
			myViewHolder.userheadimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			myViewHolder.userheadimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DaiLiManagerLogActivity.class);
					intent.putExtra("muserid",logBean.userid);//logbean对象中的userid
					intent.putExtra("dailiid",dailiid);
					intent.putExtra("shopid",shopid);
					intent.putExtra("kaid",kaid);
					context.startActivity(intent);
				}
			});
		}
		myViewHolder.tv_logcontent.setText(logBean.content);
		myViewHolder.tv_fabulogtime.setText(Utils.getFormatedDateTime2(logBean.addtime));

		// Recipient block: hidden when touserid is "0", shown only when nickname and avatar path
		// are both non-empty, hidden otherwise. Each branch sets visibility because RecyclerView
		// reuses row views. A null touserid skips the first branch and falls through to the
		// nickname check.
		if ("0".equals(logBean.touserid)) {//touserid不为0 显示指定的user
			myViewHolder.touserlinearlayout.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(logBean.tousernick) && !TextUtils.isEmpty(logBean.touserheadimg)) {
			myViewHolder.touserlinearlayout.setVisibility(View.VISIBLE);
			myViewHolder.tousernickname.setText(logBean.tousernick);
			Glide.with(context).load("https://www.server.example/" + logBean.touserheadimg).apply(RequestOptions.circleCropTransform()).into(myViewHolder.touserheadimg);
			myViewHolder.touserlinearlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the recipient's home screen keyed by touserid.
					Intent intent = new Intent(context, UserHomeActivity.class);
					intent.putExtra("userid", logBean.touserid);
					context.startActivity(intent);
				}
			});
		} else {
			myViewHolder.touserlinearlayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// datas must be non-null whenever RecyclerView asks for the count.
		return datas.size();
	}

	/**
	 * Looks up the row's child views once per inflated row so each binding reuses them instead of
	 * calling findViewById again.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_username_manager;
		public TextView tousernickname;
		public TextView tv_fabulogtime;
		public TextView tv_logcontent;
		public ImageView userheadimg;
		public ImageView touserheadimg;
		public LinearLayout touserlinearlayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			userheadimg = (ImageView) itemView.findViewById(R.id.userheadimg);
			touserheadimg = (ImageView) itemView.findViewById(R.id.touserheadimg);
			tv_username_manager = (TextView) itemView.findViewById(R.id.tv_username_manager);
			tousernickname = (TextView) itemView.findViewById(R.id.tousernickname);
			tv_fabulogtime = (TextView) itemView.findViewById(R.id.tv_fabulogtime);
			tv_logcontent = (TextView) itemView.findViewById(R.id.tv_logcontent);
			touserlinearlayout = (LinearLayout) itemView.findViewById(R.id.touserlinearlayout);
		}
	}
}
