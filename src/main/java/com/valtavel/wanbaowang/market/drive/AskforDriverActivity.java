/*
 * Shows the user's delivery rider status and lets them either apply to become a rider or move on
 * to the rider order list. On creation it binds its views. It then posts the cached city, district
 * and coordinates to the driver-info endpoint. The plain-text reply decides which of the two
 * layouts is visible, what the tips text says and which click handler is attached. Applying posts
 * the same location fields to a second endpoint. On success the screen switches to the submitted
 * state without asking for the status again.
 */
package com.valtavel.wanbaowang.market.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class AskforDriverActivity extends Activity
{
    private TextView title, askfordriver_tv,tv_standbydriver,tv_tips;
    private ImageView backLeft, saveRight;
    private Context context;
    private RelativeLayout rl_standbydriver,rl_askfordriver;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askfor_driver);
        // Kept in a field so the anonymous callbacks can pass the activity to CacheUtils,
        // LoginWithWeixin, Toast and Intent.
        context=this;
        // findView runs first so every view field is assigned before any response callback writes
        // to it.
        findView();
        initData();
    }

    private void initData() {
        // The zone parameter is city and district joined with no separator. For example, city "A"
        // and district "B" give "AB".
        OkGo.<String>post("https://www.market-app.example/android/market/getDriverInfor.php?action=getDriverInfor")
                .params("zone",
                        CacheUtils.getString(context, "city") + CacheUtils.getString(context, "district"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        LogUtil.e(response.body());
                        // The reply is checked in this order: negative number, exact "0", positive
                        // number, then non-numeric text longer than 10 characters. So "-1" starts
                        // login again, "0" offers the application button, "3" shows the submitted
                        // tips, and a long record shows the standby button. Any other reply, such
                        // as short non-numeric text, changes no view.
                        if(Utils.isString2int(response.body())&& Integer.parseInt(response.body())<0){//登陆异常，重新登陆
                            LoginWithWeixin loginWithWeixin=new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            // Closes this screen once login has started; no views are changed in
                            // this branch.
                            finish();
                        }else if("0".equals(response.body())){ //0表示用户还没有申请过外卖骑手,需要申请,显示申请骑手按钮
                            rl_askfordriver.setVisibility(View.VISIBLE);
                            rl_standbydriver.setVisibility(View.GONE);
                            // The apply button gets a click handler only in this branch, so in the
                            // other states tapping it does nothing here.
                            askfordriver_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OkGo.<String>post("https://www.market-app.example/android/market/askfordriver.php?action=askfordriver")
                                            .params("zone",
                                                    CacheUtils.getString(context, "city") + CacheUtils.getString(context, "district"))
                                            .params("latitude", CacheUtils.getString(context, "latitude"))
                                            .params("longitude", CacheUtils.getString(context, "longitude"))
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    LogUtil.e(response.body() + "    @@@@@@@@@@@@@@@@@@@");
                                                    // A positive reply puts the screen in the same state
                                                    // as the already-applied status branch: the apply
                                                    // button is hidden and the tips explain the next
                                                    // steps.
                                                    if(Utils.isString2int(response.body())&& Integer.parseInt(response.body())>0){
                                                        Toast.makeText(context, "申请已提交,请去当地运营商面试,并办理入职手续,才可接单", Toast.LENGTH_SHORT).show();
                                                        rl_askfordriver.setVisibility(View.VISIBLE);
                                                        rl_standbydriver.setVisibility(View.GONE);
                                                        askfordriver_tv.setVisibility(View.GONE);
                                                        tv_tips.setText("您的骑手申请已提交,请到当地运营商面试,并办理入职手续,才可接单");
                                                    }else if(Utils.isString2int(response.body())&& Integer.parseInt(response.body())==0){
                                                        Toast.makeText(context, "请在我的中填入手机号并且在我的钱包中绑定真实姓名,申请骑手需要手机号与真实姓名", Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                            });
                                }
                            });
                        }else if(Utils.isString2int(response.body())&& Integer.parseInt(response.body())>0){  //已经申请的骑手
                            rl_askfordriver.setVisibility(View.VISIBLE);
                            rl_standbydriver.setVisibility(View.GONE);
                            askfordriver_tv.setVisibility(View.GONE);
                            tv_tips.setText("您的骑手申请已提交,请到当地运营商面试,并办理入职手续,才可接单");
                        }else if(!Utils.isString2int(response.body())&&response.body().length()>10){//显示骑手待命接单按钮
                            rl_askfordriver.setVisibility(View.GONE);
                            rl_standbydriver.setVisibility(View.VISIBLE);
                            tv_standbydriver.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, DriveOrderActivity.class);
                                    startActivity(intent);
                                    // Finishing here means going back from the order list does not
                                    // return to this screen.
                                    finish();
                                }
                            });
                        }

                    }
                });
    }

    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("外卖骑手");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 makes the right-hand icon invisible while it keeps its place in the title bar.
        saveRight.setAlpha(0.0f);
        rl_standbydriver=(RelativeLayout) findViewById(R.id.rl_standbydriver);
        rl_askfordriver = (RelativeLayout) findViewById(R.id.rl_askfordriver);
        askfordriver_tv = (TextView)findViewById(R.id.askfordriver_tv);
        tv_standbydriver = (TextView) findViewById(R.id.tv_standbydriver);
        tv_tips=(TextView) findViewById(R.id.tv_tips);
    }
}
