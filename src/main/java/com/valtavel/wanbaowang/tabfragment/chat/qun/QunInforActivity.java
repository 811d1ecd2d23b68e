/*
 * Shows a group's profile for the "qunid" intent extra: its name, head image, summary, a QR code
 * and a member grid, with actions to edit, enter or manage members. onCreate posts for the group
 * details. A reply longer than 20 characters is parsed into qunInfor and handed to bindData;
 * otherwise the screen closes. bindData works out from qunInfor whether the current user owns the
 * group and whether entry is open, fills the views, builds the QR code and only then requests the
 * member list, because bindDatatoGridView reads both flags. When the QR code is built on a worker
 * thread, the finished bitmap returns through handler.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class QunInforActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private Context context;
    private TextView tv_belowerweimaname;
    private String qunid;
    private TextView qunname;
    private ImageView qunheadimg;
    private TextView quncomment;
    private ImageView qunQrcode;
    private NoScrollGridView qunmemberGridview;
    private Button btnEnterqun;
    private GongGongQunBean qunInfor;
    /**
     * Set in bindData to true when the group's owner id matches the cached "userid". It is read
     * when the grid tiles are chosen.
     */
    private boolean isqunmaster = false;
    private List<QunMemberBean> qunMemberBeans;
    /**
     * False only when the group's allow field is "0". Together with isqunmaster, it decides
     * whether the invite tile appears.
     */
    private boolean isAllow;
    /**
     * Written by the QR worker thread and read on the main thread by handler.
     */
    private Bitmap mBitmap;
    /**
     * Created without an explicit looper while the activity is built, so its messages are handled
     * on the main thread. Any message, whatever its what value, just shows mBitmap in qunQrcode.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            qunQrcode.setImageBitmap(mBitmap);
        }
    };
    private boolean isQunmember;
    private String gname;
    private String gimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        qunid = getIntent().getStringExtra("qunid");
        OkGo.<String>post("https://www.portal.example/android/getquninforofgonggong.php?action=getquninfor")
                .params("qunid",qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply arriving after the activity is destroyed is dropped, so no view
                        // is touched and finish is not called on a dead screen.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is taken to mean the group no longer
                        // exists: a toast is shown and the screen closes.
                        if(response.body().length()>20){
                            qunInfor = GongGongQunBean.objectFromData(response.body());

                            bindData();
                        }else{

                            Toast.makeText(context,"此群已被注销!",Toast.LENGTH_SHORT).show();
                            finish();

                        }

                    }
                });

        // The layout is set and the views looked up after the request is issued. bindData uses
        // these views, so the callback must not run before findViews.
        setContentView(R.layout.activity_qun_infor);
        findViews();

    }

    private void bindData() {

        // Ownership is decided by comparing the group's owner id with the user id cached under
        // "userid".
        if (qunInfor.getUserid().equals(CacheUtils.getString(context, "userid"))) {

            isqunmaster = true;
        } else {
            isqunmaster = false;
        }
        if (qunInfor.getAllow().equals("0")) {
            isAllow = false;
        } else {
            isAllow = true;
        }

        // Only the owner sees the top-right button. Tapping it opens the edit screen for this
        // group and closes this one.
        if (isqunmaster) {
            saveRight.setAlpha(1f);
            saveRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QunInforActivity.this, UpdateQunInforActivity.class);
                    intent.putExtra("qunid", qunid);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            saveRight.setAlpha(0f);
        }
        // The group name arrives URL-encoded and is decoded once into gname. gname later goes to
        // the chat screen as its title.
        gname = android.net.Uri.decode(qunInfor.getGname());
        qunname.setText(gname);
        tv_belowerweimaname.setText(Uri.decode(qunInfor.getGname()));
        // gheadimg is a site-relative path. gimg is the absolute URL shared by the image load, the
        // full-screen viewer and the chat intent.
        gimg = "https://www.portal.example/"+qunInfor.getGheadimg();
        Glide.with(this).load(gimg).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                .into(qunheadimg);
        qunheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer gets a one-item list holding this URL and starts at index 0.
                Intent intent = new Intent(context, ImagePagerActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(gimg);
                intent.putExtra("image_urls", list);
                intent.putExtra("image_index", 0);

                context.startActivity(intent);

            }
        });
        // The "&#160;" entity is turned into a plain space before URL decoding.
        quncomment.setText(Uri.decode(qunInfor.getSummary().replace("&#160;", " ")));

        // The QR code's side length is 200 dp converted to pixels, used for both width and height.
        int w_h = DensityUtil.dip2px(context, 200);

        String gheadimg = qunInfor.getGheadimg();

        // The QR payload is a URL carrying the group's key and id.
        String content = "https://www.portal.example/android/qrcode_qun.php?a=q&k=" + qunInfor.getQunkey() + "&qunid=" + qunid;
        LogUtil.e(content);
        // A head image that is present and does not end in "gif" is fetched and placed in the QR
        // code. An empty path or a GIF such as "img/a.gif" falls back to the app logo, and the
        // code is rendered at once on the main thread.
        if (!TextUtils.isEmpty(gheadimg)) {
            if (!gheadimg.endsWith("gif")) {
                // Load the group head image off the main thread and embed it in the QR code
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // submit().get() blocks until Glide delivers the bitmap, which is why
                            // this runs on a worker thread. On interruption or a failed load, the
                            // exception is only printed.
                            mBitmap = CodeUtils.createImage(content, w_h, w_h, Glide.with(context).asBitmap().load("https://www.portal.example/"+gheadimg).submit().get());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        // A failed load, or a null result from createImage, leaves mBitmap null,
                        // so the logo is used instead.
                        if (mBitmap == null) {
                            mBitmap = CodeUtils.createImage(content, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                        }

                        // The ImageView must be updated on the main thread, so the result goes
                        // through handler. The message code 3 is not inspected there.
                        handler.sendEmptyMessage(3);
                    }
                }.start();
            } else {
                mBitmap = CodeUtils.createImage(content, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                qunQrcode.setImageBitmap(mBitmap);
            }
        } else {
            mBitmap = CodeUtils.createImage(content, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
            qunQrcode.setImageBitmap(mBitmap);
        }

        btnEnterqun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server is asked whether this user may enter the group.
                OkGo.<String>get("https://www.portal.example/android/intoqun.php?action=intoqun&qunid="+qunid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String data = response.body();
                                // Only a body that Utils.isString2int accepts and that parses to 1
                                // opens the chat and closes this screen. The chat gets the group
                                // id, the decoded name and the head image URL. Anything else shows
                                // the invite-only toast.
                                if (Utils.isString2int(data) && Integer.parseInt(data) == 1) {
                                    Intent intent1 = new Intent(context, ChatActivity.class);
                                    intent1.putExtra("qunid",qunid);
                                    intent1.putExtra("quntitle",gname);
                                    intent1.putExtra("qunheadimg",gimg);
                                    startActivity(intent1);
                                    finish();
                                }else {
                                    Toast.makeText(QunInforActivity.this,"此群只能被群主邀请才能进入",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });


            }
        });

        // Requested here, after isqunmaster and isAllow are set, because bindDatatoGridView reads
        // them to choose the tiles.
        OkGo.<String>post("https://www.portal.example/android/getqunmembergridlist.php?action=getmembergridlist")
                .params("qunid", qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtil.e(response.body());

                        bindDatatoGridView(response.body());

                    }
                });


    }

    /**
     * Builds the grid from the parsed members plus action tiles marked by the ids "jiaqun" and
     * "jianqun".
     */
    private void bindDatatoGridView(String data) {

        qunMemberBeans = QunMemberBean.arrayQunMemberBeanFromData(data);
        // The invite tile is added when the user owns the group or entry is not open, and the
        // "jianqun" tile is always last. For example, 3 members seen by the owner give 5 cells,
        // with the tiles at positions 3 and 4.
        if (isqunmaster || !isAllow) {
            QunMemberBean qunMemberBean1 = new QunMemberBean();
            qunMemberBean1.setHeadimg("adv3/view/images/jiaqun3.png");
            qunMemberBean1.setNickname("邀请加群");
            qunMemberBean1.setId("jiaqun");
            qunMemberBeans.add(qunMemberBean1);
        }


        QunMemberBean qunMemberBean = new QunMemberBean();
        qunMemberBean.setHeadimg("adv3/view/images/jianqun.png");
        qunMemberBean.setNickname("请退群");
        qunMemberBean.setId("jianqun");

        qunMemberBeans.add(qunMemberBean);

        MemberGridAdapter memberGridAdapter = new MemberGridAdapter(context, qunMemberBeans);
        qunmemberGridview.setAdapter(memberGridAdapter);

        qunmemberGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks route by id. The invite tile opens the friend picker and the "jianqun"
                // tile opens the member picker. Any other cell opens that member's home page by
                // userid.
                if ("jiaqun".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context, MyFriendSelectListActivity.class);
                    intent.putExtra("qunid", qunid);
                    startActivity(intent);
                } else if ("jianqun".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context, QunMemberSelectListActivity.class);
                    intent.putExtra("qunid", qunid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userid", qunMemberBeans.get(position).getUserid());
                    startActivity(intent);
                }

            }
        });
    }

    private void findViews() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("群信息");
        saveRight = findViewById(R.id.save_right);
        tv_belowerweimaname = findViewById(R.id.tv_belowerweimaname);

        qunname = findViewById(R.id.id_nickname);
        qunheadimg = findViewById(R.id.id_headimg);
        quncomment = findViewById(R.id.tv_quncomment);
        qunQrcode = findViewById(R.id.qun_qrcode);
        qunmemberGridview = findViewById(R.id.qunmember_gridview);
        btnEnterqun = findViewById(R.id.btn_enterqun);


    }
}
