/*
 * Order-placement screen for one goods item: it reads the goods id, quantity, chosen option, group
 * flag and delivery type from the launching Intent, then fires four independent GET requests
 * (promotion check, shop info, goods info, default address) whose replies fill the views in
 * whatever order they arrive. The goods and shop replies both feed the delivery fee and the total,
 * so each of them reprices when it lands. The submit button only gets a listener through
 * submitorder: after the promotion check says "yes" with no countdown pending, after a goods reply
 * with no pending flash sale, or when the countdown ends. Submitting posts the order, posts the
 * returned order id for payment data, hands that to WeChat pay and closes the screen.
 */
package com.valtavel.wanbaowang.market.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.ShopBean;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 买国内商品的时候,下单页面
 */
public class OrderActivtiy extends Activity {
	private ImageView backLeft;
	private ImageView saveRight;
	private TextView title;
	private TextView geshutv;
	private TextView goodsname;
	private TextView order_price;
	private ImageView goodsimgfirst;
	private ImageView jian;
	private ImageView jia;
	private String goodsid;
	/**
	 * Quantity: seeded from the Intent, then re-read from geshutv on every plus or minus tap.
	 */
	private int geshu;
	private String customselect;
	/**
	 * "0" selects the goods' aloneprice; any other value selects alongprice, both for the shown
	 * unit price and for the total.
	 */
	private String he;
	private TextView customselecttv;
	private String area;
	private String address;
	private String mobile;
	private String name;
	private ImageView shop_img;
	private EditText edittext_liuyang;
	private TextView payorder_money;
	private TextView shouhuo_nickname;
	private TextView shouhuo_mobilephone;
	private TextView shouhuo_address;
	private TextView submit_order;
	private LinearLayout tohometoshoplabel;
	private TextView shopphone;
	private TextView shopaddress;
	private TextView shoptitle;
	private TextView tomejuli;
	/**
	 * Stays null until the goods reply arrives; the minus button and showsummoney depend on it
	 * being set.
	 */
	private String payprice;
	private String isfaqi;
	private String oid;
	private Context context;
	private String uid;
	private AddressMoBean addressMoBean;
	private String liuyan;
	private String shouhuo_name;
	private String shouhuo_phone;
	private String shouhuoaddress;
	/**
	 * "1" means delivery to an address: the address block is shown, the receiver fields are
	 * required on submit and a delivery fee may apply.
	 */
	private String stype;
	private GoodsBean goodsBean;
	private LinearLayout ll_youhui;
	private LinearLayout ll_yunfee;
	private LinearLayout ll_address;
	private TextView tv_yunfee;

	private double yunfeekm = 0;// 原始值km
	private double yunfee = 0;// 最后显示值元

	private ShopBean shopBean;
	/**
	 * Non-null only while a flash sale start is still ahead; the promotion-check reply uses this
	 * to avoid attaching the submit listener early.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		context = this;
		// Extras are read before findView because findView branches on stype, so stype must be
		// present in the Intent.
		goodsid = getIntent().getExtras().getString("goodsid");
		geshu = getIntent().getExtras().getInt("geshu");
		customselect = getIntent().getExtras().getString("customselect");
		he = getIntent().getExtras().getString("he");
		isfaqi = getIntent().getExtras().getString("isfaqi");
		uid = getIntent().getExtras().getString("uid");
		stype = getIntent().getExtras().getString("stype");
		oid = getIntent().getExtras().getString("oid");
		findView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onFinish from touching views and attaching listeners after the
		// screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	// 提交订单 生成支付请求
	private void submitorder() {
		// Each call replaces the button's listener, so reaching this from several replies leaves
		// exactly one active listener.
		submit_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击下订单
				liuyan = edittext_liuyang.getText().toString().trim();
				shouhuo_name = shouhuo_nickname.getText().toString().trim();
				shouhuo_phone = shouhuo_mobilephone.getText().toString()
						.trim();
				shouhuoaddress = shouhuo_address.getText().toString().trim();
				// Only delivery orders are checked: name non-empty, phone at least 11 characters,
				// address at least 2 characters; on failure the address picker opens with request
				// 175 and the order is not sent.
				if (stype.equals("1")) {
					if (TextUtils.isEmpty(shouhuo_name)
							|| shouhuo_name.length() < 1
							|| TextUtils.isEmpty(shouhuo_phone)
							|| shouhuo_phone.length() < 11
							|| TextUtils.isEmpty(shouhuoaddress)
							|| shouhuoaddress.length() < 2) {
						Toast.makeText(context, "收货姓名、手机、地址不能为空",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,
								AddAddressActivtiy.class);
						startActivityForResult(intent, 175);
						return;
					}
				}
				// The zone parameter joins the cached province, city and district with single
				// spaces.
				OkGo.<String> post(
						"https://www.market-app.example/android/market/orderandpay.php?action=orderandpay")
						.tag(this)//
						.params("goodsid", goodsid)//
						.params("geshu", geshu)//
						.params("customselect", customselect)//
						.params("ishe", he)//
						.params("isfaqi", isfaqi)//
						.params("oid", oid)//
						.params("heuserid", uid)//
						.params("stype", stype)//
						.params("yunfee", yunfee)//
						.params("liuyan", liuyan)//
						.params("name", shouhuo_name)//
						.params("phone", shouhuo_phone)//
						.params("address", shouhuoaddress)//
						.params(
								"longitude",
								CacheUtils.getString(context, "longitude"))//
						.params("latitude",
								CacheUtils.getString(context, "latitude"))//
						.params(
								"zone",
								CacheUtils.getString(context, "province")
										+ " "
										+ CacheUtils
												.getString(context, "city")
										+ " "
										+ CacheUtils.getString(context,
												"district"))//
						.execute(new StringCallback() {

							@Override
							public void onSuccess(Response<String> response) {
								LogUtil.e(response.body());
								String body = response.body();
								// A positive integer reply is the new order id; it is cached as
								// "oid" and sent to the second endpoint to fetch payment data.
								if (Utils.isString2int(body)
										&& Integer.parseInt(response.body()) > 0) {
									CacheUtils.putString(context, "oid",
											body);

									OkGo.<String> post(
											"https://www.market-app.example/android/market/orderandpaying.php?action=orderandpaying")
											.tag(this)//
											.params("oid", body)//
											.execute(new StringCallback() {

												@Override
												public void onSuccess(
														Response<String> response) {
													// 微信支付
													if (response.body()
															.length() > 20) {
														WXAppStartPay
																.proceedData(
																		context,
																		response.body());
														// Records that this payment came from buying goods
														// before the screen finishes.
														CacheUtils
																.putString(
																		context,
																		"payfrom",
																		"buygoods");
														OrderActivtiy.this
																.finish();
													}
												}
											});
								} else if (body.equals("-9")) {
									Toast.makeText(context,
											"库存不足,下单失败,不能购买",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						});
			}
		});
	}

	private void initData() {

		// 检测本店的促销品三天只能购买1次
		String checkPromotionPingUrl = "https://www.market-app.example/android/market/checkuserisboughtchuxiaopingthreedays.php?action=checkuserisboughtchuxiaopingthreedays&goodsid="
				+ goodsid;
		OkGo.<String> get(checkPromotionPingUrl).execute(new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				LogUtil.e(response.body());
				String body = response.body();
				// A negative integer reply sends the user to WeChat login and closes this screen;
				// "yes" allows ordering; any other reply means the promotion item was bought
				// recently and the screen closes.
				if (Utils.isString2int(body) && Integer.parseInt(body) < 0) {
					new LoginWithWeixin(context).login();
					OrderActivtiy.this.finish();
				} else if (response.body().equals("yes")) {
					// If the goods reply already started a flash-sale countdown, the listener is
					// left to MyCount.onFinish. If this reply comes first, bindData later clears
					// the listener again when the sale has not started.
					if (countDownTimer == null) {
						submitorder();
					}
				} else {
					Toast.makeText(context,
							"本店的促销品3天内只能购买1件,您已买过了,不能重复购买!谢谢", Toast.LENGTH_LONG)
							.show();
					OrderActivtiy.this.finish();
				}

			}
		});

		// 件数增加++
		jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the goods reply has been parsed.
				if (goodsBean == null) {
					return;
				}
				geshu = Integer.parseInt(geshutv.getText().toString());
				// Promotion items are pinned to a quantity of 1.
				if (goodsBean.ischuxiaoping.equals("1")) {
					geshutv.setText("1");
					geshu = 1;
					Toast.makeText(context, "促销品只能买一件", Toast.LENGTH_SHORT)
							.show();

				} else if (geshu >= 10 || geshu >= Integer.parseInt(goodsBean.kuchunshu)) {
					geshutv.setText("" + geshu);
					Toast.makeText(context, "已经到最大值了,不能再加了",
							Toast.LENGTH_SHORT).show();
				} else {
					geshu++;
					geshutv.setText("" + geshu);
				}
				showsummoney();
			}
		});
		jian.setOnClickListener(new OnClickListener() {
			// 件数减少--
			@Override
			public void onClick(View v) {
				// Waits for the goods reply, because showsummoney parses payprice.
				if (payprice == null) {
					return;
				}
				geshu = Integer.parseInt(geshutv.getText().toString());
				// The quantity never drops below 1.
				if (geshu <= 1) {
					geshutv.setText("1");
					geshu = 1;
					Toast.makeText(context, "已经到最小值了,不能再减了",
							Toast.LENGTH_SHORT).show();
				} else {
					geshu--;
					geshutv.setText("" + geshu);
				}
				showsummoney();
			}
		});

		// 获取获取店铺信息
		String shopInfoUrl = "https://www.market-app.example/android/market/getshopinforbygoodsid.php?action=getshopinforbygoodsid&goodsid="
				+ goodsid;
		// Shop replies of 20 characters or less are treated as no data and leave the shop block
		// empty.
		OkGo.<String> get(shopInfoUrl).execute(new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				if (isDestroyed()) return;
				LogUtil.e(response.body());
				if (response.body().length() > 20) {
					bindshopData(response.body());
				}
			}

		});

		// 根据商品ID 获取商品信息
		String goodsURl = "https://www.market-app.example/android/market/getGoodsInfor.php?action=getGoodsInfor&goodsid="
				+ goodsid;
		OkGo.<String> get(goodsURl).execute(new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				if (isDestroyed()) return;
				LogUtil.e(response.body());
				String body = response.body();
				// A negative integer means the user must log in first; replies of 20 characters or
				// less are otherwise ignored.
				if ((Utils.isString2int(body) && Integer.parseInt(body) < 0)) {
					new LoginWithWeixin(context).login();
					OrderActivtiy.this.finish();
				} else if (response.body().length() > 20) {
					bindData(response.body());
				}

			}
		});
		// 绑定默认地址
		String getUserAddressURl = "https://www.market-app.example/android/market/getusershouhuoaddressmo.php?action=getusershouhuoaddressmo";

		// The default address is only a prefill; the picker result in onActivityResult overwrites
		// the same fields.
		OkGo.<String> get(getUserAddressURl).execute(new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				LogUtil.e(response.body());
				if (response.body().length() > 20) {
					bindaddress(response.body());
				}
			}
		});
		// Both this tap and a failed submit use request code 175, so both results go through
		// onActivityResult.
		ll_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivtiy.class);
				startActivityForResult(intent, 175);

			}
		});

	}

	private void bindaddress(String body) {
		addressMoBean = AddressMoBean.addressMoBeanFromData(body);
		shouhuo_nickname.setText(addressMoBean.name);
		shouhuo_mobilephone.setText(addressMoBean.mobile);
		// Area and street address are concatenated with no separator, and submit later sends this
		// combined text as the address.
		shouhuo_address.setText(addressMoBean.area + addressMoBean.address);
	}

	private void bindshopData(String body) {
		shopBean = ShopBean.objectFromData(body);
		String newsname = Uri.decode(shopBean.name);
		shoptitle.setText(newsname);
		Glide.with(context)//
				.load("https://www.market-app.example/" + shopBean.headimg)//
				.into(shop_img);
		shopphone.setText(shopBean.phone);
		shopaddress.setText(shopBean.address);
		// 测量目前位置和店铺的距离
		String xtoy = Utils.GetJWDistance(//
				CacheUtils.getString(context, "longitude"),//
				CacheUtils.getString(context, "latitude"), //
				shopBean.longitude,//
				shopBean.latitude);
		// The numeric kilometre value drives the delivery fee; the string from GetJWDistance is
		// only for display.
		yunfeekm = Utils.GetJWDistanceKm(//
				CacheUtils.getString(context, "longitude"),//
				CacheUtils.getString(context, "latitude"), //
				shopBean.longitude,//
				shopBean.latitude);
		tomejuli.setText("距我" + xtoy);
		// The goods reply may have come first and priced the delivery before the distance was
		// known: price it again now.
		if (goodsBean != null) {
			showyunfee();
			showsummoney();
		}
	}

	private void bindData(String body) {
		goodsBean = GoodsBean.objectFromData(body);

		// 如果是秒杀商品
		if (!goodsBean.miaostarttime.equals("0")
				&& (Long.parseLong(goodsBean.miaostarttime) * 1000) > System
						.currentTimeMillis()) {

			// 触发倒计时
			// 从此刻，到秒杀时间之间的间隔
			long ceshi_miaostarttime = (Long.parseLong(goodsBean.miaostarttime) * 1000)
					- System.currentTimeMillis();

			submit_order.setOnClickListener(null);
			countDownTimer = new MyCount(ceshi_miaostarttime, 100, submit_order);
			countDownTimer.start();
			LogUtil.e("" + ceshi_miaostarttime);
		}
		// 秒杀已开始且未超过一天
		else if (!goodsBean.miaostarttime.equals("0")
				&& Long.parseLong(goodsBean.miaostarttime) * 1000 > System
						.currentTimeMillis() - (1000 * 60 * 60 * 24)) {
			submitorder();
			submit_order.setText("秒杀正在进行...\n抢完即止");
			submit_order.setTextSize(14);
			Drawable drawable = getResources().getDrawable(R.drawable.fire);
			drawable.setBounds(0, 0, DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40));
			submit_order.setCompoundDrawables(drawable,null,null,null);
		}

		// 没有秒杀的商品
		else {
			submitorder();
		}
		goodsname.setText(goodsBean.goodsname);
		// Unit price shown per piece, picked by the group flag he.
		order_price.setText("0".equals(he) ? "¥" + goodsBean.aloneprice
				+ "元/件" : "¥" + goodsBean.alongprice + "元/件");
		if (TextUtils.isEmpty(customselect)) {
			customselecttv.setVisibility(View.GONE);
		} else {
			customselecttv.setVisibility(View.VISIBLE);
			customselecttv.setText("已选择：" + customselect);
		}
		// 图片集合
		String[] images_arr = goodsBean.images.split("\\|");
		Glide.with(context)//
				.load("https://www.market-app.example/" + images_arr[0])//
				.into(goodsimgfirst);
		geshutv.setText("" + geshu);

		// 隐藏优惠信息
		ll_youhui.setVisibility(View.GONE);

		// The fee is computed before payprice is set, but showsummoney runs only after both are
		// known.
		showyunfee();
		payprice = "0".equals(he)?goodsBean.aloneprice:goodsBean.alongprice;
		// 合计
		showsummoney();
	}

	private void showyunfee() {
		// 运费(如果商品是外卖的商品并且用户选择外卖就显示运费信息)
		if ("1".equals(goodsBean.waimai) && stype.equals("1")) {
			ll_yunfee.setVisibility(View.VISIBLE);
			// 运费 公式
			if (yunfeekm > 2) {
				// Beyond 2 km each started kilometre adds 2 yuan: 3.2 km gives 4 + 2 × ceil(1.2) =
				// 8 yuan, and exactly 2 km gives 4 yuan.
				yunfee = 4 + 2 * Math.ceil(yunfeekm - 2);
			} else {// 不超过2公里都给固定的4元
				yunfee = 4;
			}
			tv_yunfee.setText(yunfee + "元");
		} else {
			// 隐藏运费
			ll_yunfee.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示支付总额合计
	 */
	private void showsummoney() {
		// Total is unit price × quantity + delivery fee, for example 12.5 × 2 + 8 = 33, formatted
		// by Utils.format2 and shown in red between grey labels.
		String monenyTotal = Utils.format2(Float.parseFloat(payprice) * geshu + yunfee);
		String monenyTv = "<font color='#333333'>实付款:</font>"
				+ "<font color='#FF0000'><small>¥</small><big><b>" + monenyTotal + "</b></big></font>"
				+ "<font color='#333333'>元</font>";
		payorder_money.setText(Html.fromHtml(monenyTv));
	}

	private void findView() {
		backLeft = (ImageView) findViewById(R.id.back_left);
		backLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderActivtiy.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("下订单");
		saveRight = (ImageView) findViewById(R.id.save_right);
		// The right-hand title icon is kept in the layout but made fully transparent.
		saveRight.setAlpha(0.0F);
		goodsname = (TextView) findViewById(R.id.goodsname);
		order_price = (TextView) findViewById(R.id.order_price);
		customselecttv = (TextView) findViewById(R.id.customselecttv);
		goodsimgfirst = (ImageView) findViewById(R.id.goodsimgfirst);
		geshutv = (TextView) findViewById(R.id.geshutv);
		ll_youhui = (LinearLayout) findViewById(R.id.ll_youhui);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		shoptitle = (TextView) findViewById(R.id.shoptitle);
		shop_img = (ImageView) findViewById(R.id.shop_img);
		edittext_liuyang = (EditText) findViewById(R.id.edittext_liuyang);
		payorder_money = (TextView) findViewById(R.id.payorder_money);
		shouhuo_nickname = (TextView) findViewById(R.id.shouhuo_nickname);
		shouhuo_mobilephone = (TextView) findViewById(R.id.shouhuo_mobilephone);
		shouhuo_address = (TextView) findViewById(R.id.shouhuo_address);
		jian = (ImageView) findViewById(R.id.jian);
		jia = (ImageView) findViewById(R.id.jia);
		submit_order = (TextView) findViewById(R.id.submit_order);
		tohometoshoplabel = (LinearLayout) findViewById(R.id.tohometoshoplabel);
		// Delivery orders show the receiver address block; other types show the shop's phone,
		// address and distance instead.
		if (stype.equals("1")) {
			tohometoshoplabel.setVisibility(View.GONE);
			ll_address.setVisibility(View.VISIBLE);
		} else {
			tohometoshoplabel.setVisibility(View.VISIBLE);
			ll_address.setVisibility(View.GONE);
		}
		shopphone = (TextView) findViewById(R.id.shopphone);
		shopaddress = (TextView) findViewById(R.id.shopaddress);
		tomejuli = (TextView) findViewById(R.id.tomejuli);
		tv_yunfee = (TextView) findViewById(R.id.tv_yunfee);
		ll_yunfee = (LinearLayout) findViewById(R.id.ll_yunfee);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick updates the receiver fields; the order request reads them back
		// from these views when submit is tapped.
		if (requestCode == 175) {
			if (resultCode == RESULT_OK) {
				area = data.getExtras().getString("area");
				address = data.getExtras().getString("address");
				mobile = data.getExtras().getString("mobile");
				name = data.getExtras().getString("name");
				shouhuo_nickname.setText(name);
				shouhuo_mobilephone.setText(mobile);
				shouhuo_address.setText(area + address);
			}
		}

	}

	/**
	 * Drives the submit button while a flash sale is pending: grey countdown text on each tick,
	 * then red and orderable at the end.
	 */
	class MyCount extends CountDownTimer {
		private TextView textview;

		public MyCount(long millisInFuture, long countDownInterval,
				TextView textview) {
			super(millisInFuture, countDownInterval);
			this.textview = textview;
		}

		@Override
		public void onFinish() {
			// 时间完了,进入秒杀模式
			textview.setText("正在秒杀\n立即支付");
			// The submit listener is attached only here for sales that had not yet started when
			// the goods reply arrived.
			submitorder();

			// 立即抢购
			textview.setTextSize(14);
			textview.setBackgroundColor(Color.RED);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Date date = new Date();
			date.setTime(millisUntilFinished);
			SimpleDateFormat mformat = new SimpleDateFormat("HH:mm:ss.S");
			// GMT is used so the remaining milliseconds are formatted without the device's time
			// zone offset. Whole days are counted apart, as a date format has no day count.
			mformat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

			// Whole days come from integer division and the rest is formatted as HH:mm:ss.S; for
			// example 90061000 ms shows as 1 day and 01:01:01.0.
			textview.setText("秒杀即将开始\n距开始"+millisUntilFinished / (1000 * 60 * 60 * 24)+"天"+mformat.format(date));
			textview.setTextSize(10);
			textview.setBackgroundColor(Color.GRAY);
		}
	}
}
