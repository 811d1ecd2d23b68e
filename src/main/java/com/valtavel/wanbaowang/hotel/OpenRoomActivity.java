/*
 * Collects guest and stay details for one room of one shop and posts them to the server to open
 * that room. onCreate reads shopid and roomid from the launching intent, binds the views, requests
 * the room's details and installs listeners; the fetched RoomOpenBean is kept in bean and later
 * read by the hour-room switch and the day-count watcher to prefill price and deposit. A phone
 * lookup can fill the guest fields from a stored customer, and a gallery pick uploads a compressed
 * photo whose returned path is sent with the form. A positive reply opens the order screen, and
 * onDestroy posts a request with the same shop and room ids every time the screen is destroyed.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.CustomerBean;
import com.valtavel.wanbaowang.hotel.bean.RoomOpenBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OpenRoomActivity extends Activity {

	private Context context;
	/**
	 * Shop id from the "shopid" intent extra; it is sent with every request made here, as is
	 * roomid.
	 */
	private String shopid;
	private EditText et_address;
	private EditText et_card_id;
	private SeekBar seekBar_rank;
	private SeekBar seekBar_age;
	private TextView tv_age;
	private String roomid;
	/**
	 * Null until the room details request succeeds; the day-count watcher returns early while it
	 * is null.
	 */
	private RoomOpenBean bean;
	private TextView roomhao;
	private TextView idroomtype;
	private EditText daylong;
	private EditText income_money;
	private EditText id_phone;
	private EditText id_name;
	private ImageView id_headimg;
	private Switch switch_sex;
	// 性别
	private boolean sex = true;
	private Button btn_openroom;
	private EditText et_beizhu;
	private TextView tv_wordnum;
	private EditText et_company;
	private TextView tv_rank;
	/**
	 * Default only; uploadData overwrites it from seekBar_age before posting.
	 */
	private int age = 20;
	private int rank = 0;
	private Switch switch_3hourroom;
	private TextView searchcustomer;
	private EditText et_roomprice;
	/**
	 * "0" for a normal stay and "1" for an hour room, set by switch_3hourroom and sent as the
	 * ishourroom parameter.
	 */
	private String ishourroom = "0";
	private RadioGroup rg_paytype;
	private RadioGroup rg_fromwhere;
	/**
	 * Code 0 to 4 from rg_paytype; stays 0 until a different button is checked.
	 */
	private int paytype = 0;
	/**
	 * Code 0 to 4 from rg_fromwhere; stays 0 until a different button is checked.
	 */
	private int fromwhere = 0;
	private ImageView backLeft;
	private TextView title;
	private ImageView search;
	private TextView right_text;
	/**
	 * Result of the last gallery pick; only its first element is used.
	 */
	private List<LocalMedia> selectList;
	private String customer_headimg_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findview must run first because getData's callback and every listener touch the view
		// fields; getData is asynchronous, so the listeners are installed before bean exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_room);
		context = this;
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		roomid = intent.getStringExtra("roomid");
		findview();
		getData();
		setlistener();
	}

	/**
	 * 上传表单
	 */
	private void uploadData() {
		String days = daylong.getText().toString().trim(); // 入住天数
		String price = et_roomprice.getText().toString().trim(); // 房间价格
		String money = income_money.getText().toString().trim(); // 预授权金额
		String mobile = id_phone.getText().toString().trim(); // 手机号码
		String name = id_name.getText().toString().trim(); // 名字
		// Age and rank are read back from the seek bars so the upload matches the bars even when
		// they were set by a customer lookup.
		age = seekBar_age.getProgress(); // 年龄
		rank = seekBar_rank.getProgress(); // 顾客评级
		String address = et_address.getText().toString().trim(); // 地址
		String card_id = et_card_id.getText().toString().trim(); // 身份证号
		String company = et_company.getText().toString().trim(); // 公司
		String beizhu = et_beizhu.getText().toString().trim(); // 备注

		// 判断信息合格
		if (TextUtils.isEmpty(days) || (Integer.parseInt(days) > 31)) {
			Toast.makeText(context, "入住时长不正确", Toast.LENGTH_SHORT).show();
			daylong.setFocusable(true);
			return;
		}
		// Price must lie between 0 and 9999999 inclusive; for example "188" passes and "-1" is
		// rejected.
		if (TextUtils.isEmpty(price) || (Float.parseFloat(price) < 0) || (Float.parseFloat(price) > 9999999)) {
			Toast.makeText(context, "房价不正确", Toast.LENGTH_SHORT).show();
			et_roomprice.setFocusable(true);
			return;
		}
		if (TextUtils.isEmpty(money) || (Float.parseFloat(money) < 0) || (Float.parseFloat(money) > 100000000)) {
			Toast.makeText(context, "收费不正确", Toast.LENGTH_SHORT).show();
			income_money.setFocusable(true);
			return;
		}
		// Name must be 2 to 30 characters after trimming, so a single character such as "A" is
		// rejected.
		if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 30) {
			Toast.makeText(context, "姓名不能为空或太短太长", Toast.LENGTH_SHORT).show();
			id_name.setFocusable(true);
			return;
		}

		// headimg is null here unless a customer lookup or a photo upload has set
		// customer_headimg_url.
		OkGo.<String>post("https://www.hotelapp.example/android/hotel/openroomAct.php?action=openroomAct").params("shopid", shopid)
				.params("roomid", roomid).params("ishourroom", ishourroom) // 是否钟点房
				.params("days", days) // 入住天数
				.params("price", price).params("money", money).params("paytype", paytype) // 收款方式
				.params("fromwhere", fromwhere) // 客户来自哪里
				.params("mobile", mobile).params("headimg", customer_headimg_url).params("name", name)
				.params("sex", sex ? 1 : 0).params("age", age).params("address", address).params("cardid", card_id)
				.params("company", company).params("beizhu", beizhu).params("rank", rank)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String s = response.body();
						LogUtil.e(s);
						// The body is read as an integer code: below zero asks for a fresh login
						// and closes, above zero opens the order screen for the same shop and
						// room, and "0" reports failure and closes. Any other body does nothing
						// and leaves the form open.
						if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
							Toast.makeText(context, "请重新登入后，再操作", Toast.LENGTH_SHORT).show();
							finish();
						} else if (Utils.isString2int(s) && Integer.parseInt(s) > 0) {
							Toast.makeText(context, "开房成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, RoomOrderInforActivity.class);
							intent.putExtra("shopid", shopid); // 酒店号码
							intent.putExtra("roomid", roomid); // 房间号码
							startActivity(intent);

							finish();
						} else if ("0".equals(s)) {
							Toast.makeText(context, "开房失败0", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 这时候得告诉云端，订单取消掉了。
		OkGo.<String>post("https://www.hotelapp.example/android/hotel/noopenroomactreturnroomstate.php?action=noopenroomactreturnroomstate").params("shopid", shopid)
				.params("roomid", roomid).execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						LogUtil.e(response.body());
						String s = response.body();
						if ("ok".equals(s)) {

						}
					}
				});
	}

	private void setlistener() {
		// 搜索顾客
		searchcustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup only runs once Utils.isMobile accepts the trimmed number.
				String mobile = id_phone.getText().toString().trim();
				if (TextUtils.isEmpty(mobile) || !Utils.isMobile(mobile)) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				OkGo.<String>post("https://www.hotelapp.example/android/hotel/getcustomerinfor.php?action=getcustomerinfor").params("shopid", shopid).params("mobile", mobile)
						.execute(new StringCallback() {
							@Override
							public void onSuccess(Response<String> response) {
								// The reply can arrive after the screen has closed; returning
								// early avoids filling destroyed views.
								if (isDestroyed()) return;
								LogUtil.e(response.body());
								// A body longer than 20 characters is treated as a customer
								// record, anything shorter as not found.
								if (response.body().length() > 20) {
									Toast.makeText(context, "找到此手机号的顾客", Toast.LENGTH_SHORT).show();
									bindDatatoform(response.body());
								} else {
									Toast.makeText(context, "没有此手机号的顾客", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		// 开房
		btn_openroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadData();
			}
		});

		// 顾客头像添加
		id_headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single-image picker with camera and compression enabled; the choice comes back
				// through onActivityResult under PictureConfig.CHOOSE_REQUEST.
				PictureSelector.create(OpenRoomActivity.this).openGallery(PictureMimeType.ofImage())
						.theme(R.style.picture_default_style).maxSelectNum(1).minSelectNum(1).imageSpanCount(3)
						.selectionMode(PictureConfig.SINGLE).previewImage(true).isCamera(true).isZoomAnim(true)
						.compress(true).synOrAsy(true).glideOverride(160, 160).isGif(true).openClickSound(true)
						.minimumCompressSize(100).forResult(PictureConfig.CHOOSE_REQUEST);
			}
		});

		// 是不是钟点房
		switch_3hourroom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 不选中则为钟点房
				if (isChecked) {
					ishourroom = "0"; // 房间类型为普通房型;
					daylong.setText("");
					daylong.setEnabled(true);
					et_roomprice.setText(bean.price);
					income_money.setText(bean.premoney);

				} else {
					ishourroom = "1"; // 房间类型为钟点房;
					daylong.setText("0"); // 入住天数设置为0天
					daylong.setEnabled(false); // 不可编辑
					et_roomprice.setText(bean.threehoursprice); // 设置价格为钟点房价格
					income_money.setText(bean.premoney); // 设置为预授权金额
				}
			}
		});

		// 性别开关
		switch_sex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sex = isChecked;
			}
		});

		// 年龄调节条
		seekBar_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// onProgressChanged also fires when bindDatatoform calls setProgress and the value
				// changes, so the label tracks lookups as well as drags.
				age = progress;
				tv_age.setText("" + age + "岁");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// 顾客等级
		seekBar_rank.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rank = progress;
				tv_rank.setText("" + rank + "★");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// 备注监听器
		et_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Counts down from 1024; for example 24 characters shows 1000 remaining.
				tv_wordnum.setText("还可输入" + (1024 - s.length()) + "个字");
			}
		});

		// 入住天数
		daylong.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String days = daylong.getText().toString().trim(); // 入住天数
				if (bean == null) {
					return;
				}
				// An emptied field restores the deposit to the room's default pre-authorisation.
				if (TextUtils.isEmpty(days)) {
					income_money.setText(bean.premoney);
					return;
				}
				int daylong = Integer.parseInt(days); // 入住天数
				// The rate always comes from bean.price, not from the editable price field, so an
				// edited price does not change the suggested deposit.
				float max_money = Float.parseFloat(bean.price); // 收费
				// Zero days leaves the deposit as it is, which keeps the hour-room deposit set by
				// the switch.
				if (daylong > 0) {
					// 预收金额为天数乘房价再加半天房价,向上取整到百
					int roundmoney = (int) (Math.ceil((daylong * max_money + max_money * 0.5) / 100) * 100);
					income_money.setText(roundmoney + "");
				}
			}
		});

		// 收款方式选项
		rg_paytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				// Maps the checked button to the uploaded code: cash 0, WeChat 1, Alipay 2, card
				// 3, online 4; an unknown id keeps the previous code.
				if (checkedId == R.id.rb_xianjing) {
					paytype = 0;
				} else if (checkedId == R.id.rb_weixin) {
					paytype = 1;
				} else if (checkedId == R.id.rb_alipay) {
					paytype = 2;
				} else if (checkedId == R.id.rb_card) {
					paytype = 3;
				} else if (checkedId == R.id.rb_onlinepay) {
					paytype = 4;
				}
				LogUtil.e("" + paytype);
			}
		});
		// 客户来源选项
		rg_fromwhere.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				// Maps the checked source to the uploaded code 0 to 4 in the order of these
				// buttons; an unknown id keeps the previous code.
				if (checkedId == R.id.rb_fromshop) {
					fromwhere = 0;
				} else if (checkedId == R.id.rb_frommeituan) {
					fromwhere = 1;
				} else if (checkedId == R.id.rb_fromxiecheng) {
					fromwhere = 2;
				} else if (checkedId == R.id.rb_frompig) {
					fromwhere = 3;
				} else if (checkedId == R.id.rb_fromyilong) {
					fromwhere = 4;
				}
				LogUtil.e("" + fromwhere);
			}
		});
	}

	/**
	 * Fetches the room by shop and room id; a body longer than 20 characters is parsed as room
	 * data, otherwise the screen closes with an error toast.
	 */
	private void getData() {
		OkGo.<String>post("https://www.hotelapp.example/android/hotel/getroominforbyid.php?action=getroominforbyid").params("shopid", shopid)
				.params("roomid", roomid).execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						LogUtil.e(response.body());
						if (response.body().length() > 20) {
							bindDatatoView(response.body());
						} else {
							Toast.makeText(context, "没有此房,信息错误", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	/**
	 * Stores the parsed room in bean, which the switch and day watcher then rely on.
	 */
	private void bindDatatoView(String s) {
		bean = RoomOpenBean.objectFromData(s);
		// Only state "0" may be opened; finish() does not return, so the views below are still
		// filled before the screen closes.
		if (!"0".equals(bean.state)) {
			Toast.makeText(context, "此房不是待销售状态,不能开房!", Toast.LENGTH_SHORT).show();
			finish();
		}
		roomhao.setText(bean.roomname);
		String s1 = "";
		// Example label for an hour-capable room: type "单人间", price 188, hour price 68, premoney
		// 300 shows "单人间 ¥188/¥68 预授权:¥300".
		if ("1".equals(bean.ishourroom)) {
			s1 = "/¥" + bean.threehoursprice;
			switch_3hourroom.setVisibility(View.VISIBLE);
		} else {
			switch_3hourroom.setVisibility(View.GONE);
		}
		idroomtype.setText(bean.roomtype + " ¥" + bean.price + s1 + " 预授权:¥" + bean.premoney);

		// Prefills price and deposit; daylong is still empty, so the day watcher is not involved
		// yet.
		et_roomprice.setText(bean.price);
		income_money.setText(bean.premoney);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty results are ignored, and only the picker's request code is
		// handled.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case PictureConfig.CHOOSE_REQUEST:
			selectList = PictureSelector.obtainMultipleResult(data);
			// 使用压缩后的图片路径
			LogUtil.e(selectList.get(0).getCompressPath());

			try {
				// If converting the compressed image throws IOException, the trace is printed and
				// no upload is made, so customer_headimg_url keeps its earlier value.
				String finish = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
				PostRequest<String> post = OkGo.post("https://www.hotelapp.example/android/uploadqunheadimg.php?action=newqun");
				// The file is sent as the multipart "headimg" field; the reply body is the stored
				// path.
				post.params("headimg", new File(finish));
				post.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if (isDestroyed()) return;
						// The body is a path relative to the site root. It is shown with the host
						// prefixed and later sent as "headimg" when opening the room. Without an
						// upload it is the looked-up customer's, or null.
						customer_headimg_url = response.body();
						LogUtil.e(customer_headimg_url + "     -----------");
						Glide.with(OpenRoomActivity.this).load("https://www.hotelapp.example/" + customer_headimg_url)
								.apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)).into(id_headimg);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Binds every view field and sets up the title bar; the search icon is hidden and the right
	 * text is made fully transparent while still taking its space.
	 */
	private void findview() {
		backLeft = (ImageView) findViewById(R.id.back_left);
		backLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("开房");
		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.GONE);
		search.setImageResource(R.drawable.rizhi);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText("菜单");
		right_text.setAlpha(0f);

		roomhao = (TextView) findViewById(R.id.roomhao);
		idroomtype = (TextView) findViewById(R.id.idroomtype);
		daylong = (EditText) findViewById(R.id.daylong);
		income_money = (EditText) findViewById(R.id.income_money);

		id_phone = (EditText) findViewById(R.id.et_id_phone);
		id_headimg = (ImageView) findViewById(R.id.id_headimg);
		id_name = (EditText) findViewById(R.id.et_id_name);
		switch_sex = (Switch) findViewById(R.id.switch_sex);

		et_beizhu = (EditText) findViewById(R.id.beizhu);
		et_address = (EditText) findViewById(R.id.et_address);
		seekBar_age = (SeekBar) findViewById(R.id.seekBar_age);
		seekBar_rank = (SeekBar) findViewById(R.id.seekBar_rank);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		btn_openroom = (Button) findViewById(R.id.btn_openroom);
		et_company = (EditText) findViewById(R.id.et_company);
		switch_3hourroom = (Switch) findViewById(R.id.switch_3hourroom);

		searchcustomer = (TextView) findViewById(R.id.searchcustomer);
		et_card_id = (EditText) findViewById(R.id.et_card_id);
		et_roomprice = (EditText) findViewById(R.id.et_roomprice);

		rg_paytype = (RadioGroup) findViewById(R.id.rg_paytype);
		rg_fromwhere = (RadioGroup) findViewById(R.id.rg_fromwhere);
	}

	/**
	 * Fills the form from a looked-up customer; an empty headimg shows the default avatar yet
	 * still sets customer_headimg_url to that empty value.
	 */
	private void bindDatatoform(String s) {
		CustomerBean customerBean = CustomerBean.objectHotelCustomerFromData(s);
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
		String url = "https://www.hotelapp.example/android/user/himg.jpg";
		if (!TextUtils.isEmpty(customerBean.headimg)) {
			url = "https://www.hotelapp.example/" + customerBean.headimg;
		}
		Glide.with(context).load(url).apply(options).into(id_headimg);
		customer_headimg_url = customerBean.headimg;

		id_name.setText(customerBean.name);
		// setChecked fires the sex listener only when the state changes, and when it does not, sex
		// already matches the switch.
		switch_sex.setChecked(("1".equals(customerBean.sex)) ? true : false);
		// Age comes from Utils.getage on the stored birth time; the seek bar listener and the next
		// line both write the age label.
		seekBar_age.setProgress(Utils.getage(customerBean.birthtime));
		tv_age.setText(Utils.getage(customerBean.birthtime) + "岁");

		et_address.setText(customerBean.address);
		et_card_id.setText(customerBean.cardid);
		et_company.setText(customerBean.company);
		et_beizhu.setText(customerBean.beizhu);

		// rank must be an integer string; setProgress updates the rank field through the seek bar
		// listener.
		seekBar_rank.setProgress(Integer.parseInt(customerBean.rank));
		tv_rank.setText(customerBean.rank + "★");
	}
}
