/*
 * Shows the list of users invited by the user whose id comes in the launching Intent, and offers
 * two ways to invite more: a WeChat web-page share to a chat and a QR-code dialog. onCreate binds
 * views in initView, reads the cached head-image URL, then getHisPullNew fires two independent
 * OkGo requests. Their callbacks fill either the list (through proceedData) or an empty-state
 * text, and fill the reward banner whose text the share later reuses as its title. The QR code is
 * drawn on a worker thread into the shared mBitmap field, and handler then sets it on the image
 * view created for the dialog.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.LinkupweixinActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 显示某个用户邀请的新用户列表，并提供微信分享和二维码邀请
 */
public class HisPullNewActivity extends Activity {

    private Context context;
    private String userid;
    /**
     * Parsed invitee list, kept as a field so the item-click listener can map a clicked position
     * back to a user id.
     */
    private ArrayList<HisPullnewsBean> hisPullnewsBeans;
    private TextView tv_nodatatext;
    private ListView listview_hispullnew;
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    public Button pullnewuserbutton;
    /**
     * Reward text from the server; when non-empty it replaces the default share title.
     */
    private String pullnewuser_adv;
    private TextView pullnewuserreward;
    public Button pullnewuserbuttonqrcode;
    private ImageView imageViewheadimg;
    /**
     * Cached head-image URL read in onCreate; it decides whether the QR code gets the user's
     * avatar or the app logo in its centre.
     */
    private String headimg;
    /**
     * Written by the QR worker thread and read on the main thread by handler.
     */
    private Bitmap mBitmap;
    /**
     * Bound to the main thread's Looper because the field is created during construction. It
     * ignores the message code and only shows mBitmap, so createQrcode must have created
     * imageViewheadimg before posting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            imageViewheadimg.setImageBitmap(mBitmap);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_pull_new);
        // Reset before any callback can fill it, so a share made before the reward arrives uses
        // the default title.
        this.pullnewuser_adv ="";
        this.context = this;
        // Must run before getHisPullNew, which writes to title, tv_nodatatext, pullnewuserreward
        // and pullnewuserbutton.
        initView();
        headimg = CacheUtils.getString(context, "wxheadimgurl");
        getHisPullNew();
    }

    /**
     * Sets the title by comparing the requested id with the cached own id, then sends the list and
     * reward requests in parallel. The two callbacks may finish in either order because they touch
     * different views.
     */
    private void getHisPullNew() {
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        String myuserid = CacheUtils.getString(context, "userid");
        if(userid.equals(myuserid)){
            title.setText("我邀请的");
        }else{
            title.setText("Ta邀请的");
        }
        OkGo.<String> post("https://www.pullnew-app.example/android/getsomeonepullnew.php?action=getsomeonepullnew").params("userid",userid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Bodies of 20 characters or fewer are treated as no invitees; e.g. a body of "[]"
                // (2 characters) shows the empty-state text instead of being parsed.
                if(response.body().length()>20){
                    proceedData(response.body());
                }else{
                    tv_nodatatext.setVisibility(View.VISIBLE);
                    if(userid.equals(CacheUtils.getString(context,"userid"))){
                        tv_nodatatext.setText("我还没有邀请别人");
                    }else{
                        tv_nodatatext.setText("Ta还没有邀请别人");
                    }

                }
            }
        });
        OkGo.<String> get("https://www.pullnew-app.example/android/pullnewusernow__rewardrule.php?action=pullnewusernow__rewardrule").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Bodies longer than 5 characters are shown as the reward and stored for the share
                // title; shorter ones hide the banner and leave pullnewuser_adv unchanged.
                if(response.body().length() > 5){
                    pullnewuserreward.setVisibility(View.VISIBLE);
                    pullnewuserreward.setText(response.body());
                    pullnewuser_adv = response.body();
                }else{
                    pullnewuserreward.setVisibility(View.GONE);
                }
            }
        });

        // Attached right after the requests are sent, so a tap before the reward text arrives
        // shares with the default title.
        pullnewuserbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeixinfriendPullnewUser();
            }
        });
    }



    /**
     * Builds a web-page message whose link carries the cached user key, user id and a random
     * notice value, and sends it to a single WeChat chat. When WeChat is not installed it only
     * shows a toast asking the user to install it.
     */
    private void shareWeixinfriendPullnewUser() {
        IWXAPI mWXApi;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        if (mWXApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            // Math.random() is in [0,1), so notice is an int from 1 to 10; e.g. 0.37*10+1 = 4.7
            // truncates to 4.
            int notice = (int) (Math.random() * (10) + 1);
            webpage.webpageUrl = "https://www.pullnew-app.example/android/user/m.php?kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid") + "&notice=" + notice;

            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.description = "您的好友 " + CacheUtils.getString(context, "wxnickname") + " 分享的信息在万宝网App上,请您赏阅!";
            if (!TextUtils.isEmpty(pullnewuser_adv)) {
                msg.title = "" + pullnewuser_adv + "";
            } else {
                msg.title = "万宝网:专门看您附近有用信息的App,招聘房产汽车家政商业打折等信息全在万宝网";
            }
            // The bundled thumbnail image is decoded and turned into bytes for the message
            // preview.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_thumb);


            msg.thumbData = LinkupweixinActivity.bmpToByteArray(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction id is "webpage" followed by the current millisecond clock.
            req.transaction = buildTransction("webpage");
            req.message = msg;
            // WXSceneSession sends to a chat conversation rather than the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;


            mWXApi.sendReq(req);
        } else {
            Toast.makeText(HisPullNewActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    //按消息类型生成唯一的transaction
    public String buildTransction(final String type) {
        // A null type yields only the millisecond count as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Parses the JSON array with Gson and binds it to the list; tapping a row opens
     * UserHomeActivity for that invitee.
     */
    private void proceedData(String jsonString) {
        hisPullnewsBeans = HisPullnewsBean.arrayHisPullnewsBeanFromData(jsonString);
        HisPullnewAdapter hisPullnewAdapter = new HisPullnewAdapter(HisPullNewActivity.this, hisPullnewsBeans);
        listview_hispullnew.setAdapter(hisPullnewAdapter);
        listview_hispullnew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // Position i indexes hisPullnewsBeans directly because the adapter draws rows in
                // list order with no header rows.
                intent.putExtra("userid",hisPullnewsBeans.get(i).userid);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up views and wires the back and QR buttons; the title set here is replaced once
     * getHisPullNew compares user ids.
     */
    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("Ta邀请的");

        right_submit_text = findViewById(R.id.right_submit_text);
        // Alpha 0 hides the header's right-hand text while it keeps its place in the layout.
        right_submit_text.setAlpha(0);
        tv_nodatatext = findViewById(R.id.tv_nodata_hispullnew);
        listview_hispullnew = findViewById(R.id.listview_hispullnew);
        pullnewuserreward = findViewById(R.id.pullnewuserreward);
        pullnewuserbutton = findViewById(R.id.pullnewuserbutton);
        pullnewuserbuttonqrcode = findViewById(R.id.pullnewuserbuttonqrcode);
        pullnewuserbuttonqrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createQrcode();
            }
        });

    }

    /**
     * Shows a cancelable dialog titled with the cached nickname, holding an image view for the QR
     * code and a caption. The dialog appears at once, and the code fills in after the worker
     * thread signals handler.
     */
    private void createQrcode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);

        builder.setTitle(CacheUtils.getString(context, "wxnickname"));
        builder.setIcon(android.R.drawable.btn_star);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText("扫码加好友关注");
        textView.setTextColor(Color.parseColor("#383838"));
        textView.setTextSize(18);
        imageViewheadimg = new ImageView(context);
        // 300dp converted to pixels; used both as the view's maximum size and as the QR bitmap's
        // width and height.
        int w_h = DensityUtil.dip2px(context, 300);
        imageViewheadimg.setMaxHeight(w_h);
        imageViewheadimg.setMaxWidth(w_h);
        //生成二维码，用url


        new Thread() {
            @Override
            public void run() {
                super.run();
                // Same 1 to 10 notice value as in the share link.
                int notice = (int) (Math.random() * (10) + 1);
                String urltothis2 = "https://www.pullnew-app.example/android/qrcode_user.php?a=q&kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid") + "&notice=" + notice;
                // Empty or GIF avatars skip the download and get the logo in the centre instead.
                if (!TextUtils.isEmpty(headimg) && !headimg.endsWith("gif")) {
                    //带有头像的二维码
                    Bitmap bimgHead = null;
                    try {
                        bimgHead = Glide.with(context)
                                .asBitmap()
                                .load(headimg.startsWith("http") ? headimg : "https://www.pullnew-app.example/" + headimg)
                                .submit()
                                .get();
                        mBitmap = CodeUtils.createImage(urltothis2, w_h, w_h, bimgHead);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // After either caught failure bimgHead is still null, so the logo is used and
                    // mBitmap is set before the message is sent.
                    if (bimgHead == null) {
                        mBitmap = CodeUtils.createImage(urltothis2, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                    }

                } else {
                    mBitmap = CodeUtils.createImage(urltothis2, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                }
                // Only wakes the handler; the message code is not read there.
                handler.sendEmptyMessage(2+1);
            }
        }.start();

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.NO_GRAVITY);
        // The image sits above the caption and stays empty until handler sets mBitmap.
        linearLayout.addView(imageViewheadimg);
        linearLayout.addView(textView);

        linearLayout.setPadding(60, 60, 60, 60);

        builder.setView(linearLayout);

        builder.setCancelable(true);


        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

    }
}
