/*
 * Shows the user's wallet: a balance, whether a real name and a WeChat link are on record, and
 * entry points to related screens. requestDatas fills four shared string fields from a
 * pipe-separated server reply, and "0" in any of them means unset or empty. The click handlers
 * read these fields, so they act on whatever the last reply held. onCreate builds the views first
 * and then starts two independent requests whose replies may arrive in either order. A reply of
 * "ok" from pullnewmoney triggers a second requestDatas and a popup dialog.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.valtavel.wanbaowang.view.paypwd.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.xutils.common.util.MD5;

public class MyMoneyBagActivity extends Activity {

	private TextView back_left;
	private TextView right_submit_text;
	private TextView title;
	private TextView mymoney;

	private Context context;
	private Button tixian;
	private ImageView tixianjilu;
	private Button chongzhi;
	/**
	 * Balance exactly as the server sent it; the tixian handler parses it with Double.parseDouble.
	 */
	private String money="0";
	private TextView tv_isbindtruename;
	/**
	 * "0" means no real name is bound; bindtruename sets it to "1" locally once the server
	 * confirms.
	 */
	private String turename="0";
	/**
	 * "0" means no WeChat link, which shows rl_bindweixin and blocks tixian.
	 */
	private String openid="0";
	/**
	 * "0" means no payment password has been set, which blocks tixian.
	 */
	private String ppwd="0";
	private RelativeLayout rl_bindtruename;
	private RelativeLayout rl_bindweixin;
	private ImageView linkup_weixin;
	private ImageView shuaface;
	private ImageView shouzimingxi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and callbacks below can reach the Activity.
        this.context =this;
		setContentView(R.layout.activity_my_money);
		// Must run before the requests, because their callbacks write into views that initView
		// looks up.
		initView();
		pullnewmoney();
		requestDatas();
	}
	
	private void pullnewmoney() {
		String url = "https://www.moneybag-app.example/android/dowithpullnewmoney.php?action=dowithpullnewmoney";
		OkGo.<String>post(url).execute(new StringCallback() {
			
			@Override
			public void onSuccess(Response<String> response) {
				// Only the exact body "ok" counts; any other reply is ignored, and no onError is
				// overridden.
				if (response.body().equals("ok")) {
					Toast.makeText(context, "新人奖励已到您的账户，请查账", Toast.LENGTH_LONG).show();
					// Fetches again so the shown balance includes the amount just credited.
					requestDatas();
					customDialog();
				}
			}
		});
	}

	//请求数据
		private void requestDatas() {
			String url="https://www.moneybag-app.example/android/mymoneybag.php?action=mbag";
			OkGo.<String>post(url).tag(this).execute(new StringCallback() {

				@Override
				public void onSuccess(Response<String> response) {
					LogUtil.e(response.body()+"     ~~~~~~~~~~");
					
					// split takes a regex, so the pipe is escaped; a bare "|" would split between
					// every character. For example, "12.5|name|oid|1" gives money "12.5", turename
					// "name", openid "oid" and ppwd "1".
					String[] str=  response.body().split("\\|");
					money=str[0];
					turename=str[1];
					openid=str[2];
					ppwd=str[3];
					
					String moneyled = "0.00";
					// A balance of "0" is shown as "¥0.00", and any other value is shown verbatim,
					// so "5" shows "¥5".
					if (money.equals("0")) {
						moneyled = "0.00";
					}else{
						moneyled = money;
					}
					
					mymoney.setText("¥"+moneyled);
					if (!turename.equals("0")) {
						tv_isbindtruename.setText("是");
						rl_bindtruename.setVisibility(View.GONE);
					}else {
						tv_isbindtruename.setText("否");
						rl_bindtruename.setVisibility(View.VISIBLE);
					}
					if (openid.equals("0")) {
						rl_bindweixin.setVisibility(View.VISIBLE);
					}else{
						rl_bindweixin.setVisibility(View.GONE);

					}
				}
			});
		}


	private void initView() {
		findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(TextView) findViewById(R.id.title);
		title.setText("我的钱包");
		right_submit_text=(TextView) findViewById(R.id.right_submit_text);
		// Alpha 0 hides the text but keeps its space in the layout.
		right_submit_text.setAlpha(0);
		mymoney=(TextView) findViewById(R.id.mymoney);
		tv_isbindtruename = (TextView) findViewById(R.id.tv_isbindtruename);
		tixianjilu=(ImageView) findViewById(R.id.tixianjilu);
		tixianjilu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,TiXianListActivity.class));
				// Finishing means Back from the list doesn't return here, and reopening this
				// screen fetches fresh data.
				finish();
			}
		});
		chongzhi = (Button) findViewById(R.id.chongzhi);
		chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,ChongzhiActivity.class));
				finish();
			}
		});
		tixian = (Button) findViewById(R.id.tixian);
		tixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order, and the first one that fails shows its toast
				// and stops. With money "0.25", the balance check fires even if nothing else is
				// bound. Before the first reply arrives, every field is still "0", so a click
				// stops at the balance check.
				if(Double.parseDouble(money)<0.3){
					Toast.makeText(context, "微信规定:余额不足0.3元,无法提现", Toast.LENGTH_SHORT).show();
					return;
				}
				if(openid.equals("0")){
					Toast.makeText(context, "提现到微信,您需要对接微信", Toast.LENGTH_SHORT).show();
					return;
				}
				if(turename.equals("0")){
					Toast.makeText(context, "请绑定真实姓名,提现时微信需要校验真实姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(ppwd.equals("0")){
					Toast.makeText(context, "请设置支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
			// PayDialog hands the entered password to passparam; nothing is sent until then.
			PayDialog payDialog = new PayDialog(context, new PayDialog.PriorityListener() {
					
					@Override
					public void passparam(String pwd) {
						String url="https://www.moneybag-app.example/android/tixian.php?action=tixian";
						// Only the MD5 hex digest of the password goes out, as parameter ppwd.
						PostRequest<String> request = OkGo.<String>post(url).params("ppwd",MD5.md5(pwd) );
						request.execute(new StringCallback() {
							
							@Override
							public void onSuccess(Response<String> response) {
								// Whatever body comes back is shown to the user, and the screen
								// always moves on to the list.
								Toast.makeText(context, response.body(), Toast.LENGTH_LONG).show();
								startActivity(new Intent(context,TiXianListActivity.class));
								finish();
							}
						});
						
					}
				});
							payDialog.show();
			}
		});
		
		shouzimingxi = (ImageView) findViewById(R.id.shouzimingxi);
		shouzimingxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so Back returns to it, but the fields are not
				// re-fetched.
				startActivity(new Intent(context,MoneyMingxiActivity.class));
			}
		});
		
		shuaface = (ImageView) findViewById(R.id.shuaface);
		shuaface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,ShuafaceActivity.class));
			}
		});
		
		linkup_weixin = (ImageView) findViewById(R.id.linkup_weixin);
		linkup_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,LinkupweixinActivity.class));
				finish();
			}
		});
		
		// This row and linkup_weixin open the same screen.
		rl_bindweixin = (RelativeLayout) findViewById(R.id.rl_bindweixin);
		rl_bindweixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,LinkupweixinActivity.class));
				finish();
			}
		});
		rl_bindtruename = (RelativeLayout) findViewById(R.id.rl_bindtruename);
		rl_bindtruename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindtruename();
			}
		});
	}

	/**
	 * Builds a dialog with a label and a text field in code, with no layout file, and posts the
	 * trimmed name on confirm.
	 */
	private void bindtruename() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		builder.setTitle("提现到微信时,微信校验");
		builder.setIcon(android.R.drawable.btn_star);
		
		// 把textView放入到ll布局中
		final TextView textView = new TextView(context);
		textView.setText("姓名:");
		textView.setTextColor(Color.parseColor("#383838"));
		textView.setTextSize(18);
		final EditText edit = new EditText(context);
		edit.setHint("请输入真实姓名");
		edit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// setWidth and setPadding take raw pixels, so the layout varies with screen density.
		edit.setWidth(550);
		edit.setTextColor(Color.parseColor("#383838"));
		edit.setTextSize(18);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setHorizontalGravity(Gravity.NO_GRAVITY);
		ll.addView(textView);
		ll.addView(edit);
		ll.setPadding(100, 0, 100, 20);
		
		builder.setView(ll);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String  edit_s = edit.getText().toString().trim();
				// Empty or whitespace-only input sends nothing, yet the dialog still closes.
				if (!TextUtils.isEmpty(edit_s)) {
					String url="https://www.moneybag-app.example/android/bindtruename.php?action=bindtruename";
					PostRequest<String> request = OkGo.<String>post(url).params("truename", edit_s);
					request.execute(new StringCallback() {
						
						@Override
						public void onSuccess(Response<String> response) {
							// Success counts only when the server echoes the trimmed name exactly.
							// Setting turename to "1" then lets the tixian check pass without a
							// new fetch.
							if (response.body().equals(edit_s)) {
								tv_isbindtruename.setText("是");
								rl_bindtruename.setVisibility(View.GONE);
								turename = "1";
								Toast.makeText(MyMoneyBagActivity.this, "姓名提交成功", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 弹出的提示dialog
	 */
	private void customDialog() {
		final Dialog dialog = new Dialog(this, R.style.NormalDialogStyle);
		View view = View.inflate(this, R.layout.dialog_normal, null);
		RelativeLayout confirm = (RelativeLayout) view.findViewById(R.id.confirm);
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// The minimum height is 23% of the screen height: 1920 px gives 441.6, which the int cast
		// truncates to 441.
		view.setMinimumHeight((int) (ScreenSizeUtils.getInstance(this).getScreenHeight() * 0.23f));
		
		// 获取对话框当前的参数值
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is 75% of the screen width, so 1080 px gives 810.
		lp.width = (int) (ScreenSizeUtils.getInstance(this).getScreenWidth() * 0.75f); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The only button just closes the dialog; tapping outside it does the same.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
