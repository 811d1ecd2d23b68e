/*
 * Shows another user's profile, picked by the "userid" intent extra, with follow, chat and shop
 * entry points. onCreate binds the views first, then initData sends two independent requests: one
 * for the profile, whose JSON processdata parses into UserBean and writes into the views, and one
 * for a shop id that shows or hides the shop row. bundlingListener then wires the chat button,
 * which needs cached login values and asks the server for a conversation id before opening
 * ChatActivity. The nickname and headimg fields stay null until processdata runs, and the chat
 * intent reads them at tap time.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.userhome.HisClients;
import com.valtavel.wanbaowang.activity.userhome.HisFanslist;
import com.valtavel.wanbaowang.activity.userhome.HisFocus;
import com.valtavel.wanbaowang.activity.userhome.HisPublish;
import com.valtavel.wanbaowang.activity.userhome.HisPullNewActivity;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 他人详细资料的档案
 */
public class UserHomeActivity extends Activity {
    /**
     * Set in onCreate before any other step; the listeners and network callbacks use it to show
     * toasts and start activities.
     */
    private Context context;
    private ImageView back_left;
    private TextView title;
    private ImageView save_right;
    private ImageView id_his_headimg;
    private ImageView id_headicon_level;
    private TextView id_user_head_name;
    private TextView id_head_level;
    private TextView id_hisnickname;
    private TextView id_his_zone;
    private TextView id_beizhu;
    private TextView id_his_fabu;
    private TextView id_his_fans;
    private TextView id_his_focus;
    private ImageView right_arrow_fabu;
    private ImageView right_arrow_fans;
    private ImageView right_arrow_focus;
    private ImageView right_arrow_pullnew;
    private ImageView right_arrow_clients;
    private TextView id_his_clients;
    private TextView id_his_pullnew;
    private RelativeLayout rl_his_shop;
    private Button btn_gotochat;
    /**
     * The profiled user's id from the intent; every request and every sub-list intent sends this
     * value.
     */
    private String userid;
    /**
     * Conversation id returned by the chat lookup, passed to ChatActivity as "qunid".
     */
    private String qunid;
    private String nickname;
    private String headimg;
    private TextView guanzhu;
    /**
     * Parsed profile; the follow listener reads its userid when clicked, not when attached.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must bind the views the callbacks write to, and initData must
        // set userid before bundlingListener checks it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        context = this;
        initView();
        initData();
        bundlingListener();
    }

    private void bundlingListener() {
        // Without a userid extra no chat handler is attached, so the button does nothing.
        if (userid != null) {
            btn_gotochat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the cached WeChat union id and the own user id must be non-empty;
                    // otherwise WeChat login starts and no request is sent.
                    if (TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid"))||TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
                        new LoginWithWeixin(context).login();
                    }else {
                        // The server returns a conversation id for the current user and hisuserid.
                        OkGo.<String>post("https://api.example/android/getsixinqunid.php?action=getqunid").params("hisuserid", userid).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                qunid=response.body();
                                // A numeric body of zero or less means the target is the current
                                // user: "0" or "-1" shows the toast. Any other body, including
                                // non-numeric text, is treated as the conversation id.
                                if(Utils.isString2int(response.body())&&Integer.parseInt(response.body())<=0){
                                    Toast.makeText(context,"不能与自己聊天", Toast.LENGTH_SHORT).show();
                                }else {
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    intent.putExtra("qunid", qunid);
                                    intent.putExtra("quntitle", nickname);
                                    intent.putExtra("qunheadimg", headimg);
                                    intent.putExtra("hisuserid", userid);
                                    startActivity(intent);
                                    // Closing the profile means back from the chat skips it.
                                    finish();
                                }
                            }
                        });

                    }
                }
            });

        }
    }

    private void initData() {
        userid = getIntent().getStringExtra("userid");
        // The "robot" id has no profile page; the return skips both requests.
        if("robot".equals(userid)){
            finish();
            return;
        }
        LogUtil.e(userid+"                        ----------------------------- ");
        OkGo.<String>post("https://api.example/android/userinfor.php?action=getuserinfor").params("hisuserid", userid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response can arrive after the user has left the page, so a destroyed
                // activity ignores it instead of touching views or calling finish again.
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                // Body decoding: a negative integer means the session is invalid (login, then
                // close), "0" means no such user, and anything else is parsed as JSON. For example
                // "-2" triggers login, "0" shows the toast, and "{...}" goes to processdata.
                if(Utils.isString2int(response.body())&&Integer.parseInt(response.body())<0){
                    new LoginWithWeixin(context).login();
                    finish();
                }else if (response.body().equals("0")){
                    Toast.makeText(UserHomeActivity.this,"没有查询到数据", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    processdata(response.body());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Failures are only logged; the page keeps the layout's placeholder values.
                super.onError(response);
                LogUtil.e(response.getException());

            }
        });
        // Runs alongside the profile request, in no fixed order. A positive integer body is the
        // shop id: "15" shows the row and opens ShopHomeActivity with "15". Zero, negative or
        // non-numeric bodies hide it.
        OkGo.<String>get("https://api.example/android/market/selectUsershopbyanyone.php?action=selectUsershopbyanyone").params("hisuserid",userid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final String shopId=response.body();
                LogUtil.e(shopId);
                if(Utils.isString2int(shopId)&&Integer.parseInt(shopId)>0){
                    rl_his_shop.setVisibility(View.VISIBLE);
                    rl_his_shop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context,ShopHomeActivity.class);
                            intent.putExtra("shopid",shopId);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    rl_his_shop.setVisibility(View.GONE);
                }
            }
        });

    }

    private void processdata(String body) {
        // Parses the profile and fills every view, then sets up the follow button; runs only from
        // the profile callback.
        userBean = new Gson().fromJson(body, UserBean.class);
        // Replaces the placeholder title. The fallback order is nickname, then WeChat nickname,
        // then "佚名": nickname "" and WeChat nickname "Tom" gives "Tom".
        title.setText(TextUtils.isEmpty(userBean.getNickname())?(TextUtils.isEmpty(userBean.getWxnickname())?"佚名":userBean.getWxnickname()):userBean.getNickname());
        // Avatar fallback: the custom head image (a site-relative path), or the WeChat avatar when
        // that is empty. The same URL opens in the full-screen viewer.
        final String avatarUrl = TextUtils.isEmpty(userBean.getHeadimg())?userBean.getWxheadimgurl():"https://api.example/"+userBean.getHeadimg();
        // The avatar is center-cropped and rounded by GlideRoundTransform(40). It loads at high
        // priority and shows the logo drawable if loading fails.
        RequestOptions options=new RequestOptions()
                .centerCrop()
                .error(R.drawable.logo)
                .priority(Priority.HIGH)
                .transform(new GlideRoundTransform(40));
        Glide.with(context).load(avatarUrl).apply(options).into(id_his_headimg);
        id_his_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-element list opened at index 0.
                Intent intent=new Intent(context, ImagePagerActivity.class);
                ArrayList<String> images=new ArrayList<>();
                images.add(avatarUrl);
                intent.putExtra("image_urls",images);
                intent.putExtra("image_index",0);
                context.startActivity(intent);
            }
        });
        // Unlike the title, this header shows the raw nickname, so it can be blank.
        id_user_head_name.setText(userBean.getNickname());
        // The raw nickname is kept for the chat extras, not the fallback shown above, so the chat
        // screen gets the server value even when it is empty; the head image is the avatar's URL.
        nickname = userBean.getNickname();
        headimg = avatarUrl;
        // Credit codes "1" to "3" set both a tier name and a level icon. "0" and any other value
        // show the normal-user label and keep the layout's icon.
        if (userBean.getCredit().equals("0")) {
            id_head_level.setText("普通用户");
        } else if (userBean.getCredit().equals("1")) {
            id_headicon_level.setImageResource(R.mipmap.goldlevel);
            id_head_level.setText("金砖会员");
        } else if (userBean.getCredit().equals("2")) {
            id_headicon_level.setImageResource(R.mipmap.zuanshilevel);
            id_head_level.setText("钻石会员");
        } else if (userBean.getCredit().equals("3")) {
            id_headicon_level.setImageResource(R.mipmap.kinglevel);
            id_head_level.setText("皇冠会员");
        } else {
            id_head_level.setText("普通用户");
        }
        id_hisnickname.setText(TextUtils.isEmpty(userBean.getNickname()) ? (TextUtils.isEmpty(userBean.getWxnickname()) ? "佚名" : userBean.getWxnickname()) : userBean.getNickname());
        // City and district are joined with no separator.
        id_his_zone.setText(userBean.getCity() + userBean.getDistrict());
        // The address fields are shown as counts for publications, fans, follows, clients and
        // invitations. Empty becomes zero with the unit, e.g. address2 "12" shows "12人" and ""
        // shows "0人".
        id_his_fabu.setText((TextUtils.isEmpty(userBean.getAddress1()) ? "0条" : userBean.getAddress1() + "条"));
        id_his_fans.setText((TextUtils.isEmpty(userBean.getAddress2()) ? "0人" : userBean.getAddress2() + "人"));
        id_his_focus.setText((TextUtils.isEmpty(userBean.getAddress3()) ? "0人" : userBean.getAddress3() + "人"));
        id_his_clients.setText((TextUtils.isEmpty(userBean.getAddress4()) ? "0人" : userBean.getAddress4() + "人"));
        id_his_pullnew.setText((TextUtils.isEmpty(userBean.getAddress())?"0人":userBean.getAddress()+"人"));
        // The follow button is hidden when the profile is the viewer's own, i.e. the id equals the
        // cached userid. A non-empty isguanzhu means the viewer already follows this user.
        if (!userBean.getUserid().equals(CacheUtils.getString(context, "userid"))){
            guanzhu.setVisibility(View.VISIBLE);
            if (userBean.getIsguanzhu()!=null&& userBean.getIsguanzhu().length()>0) {
                guanzhu.setText("已关注");
                guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                guanzhu.setBackgroundResource(R.drawable.btn_guanzhualreadytouming);
            }else {
                guanzhu.setText("+关注");
                guanzhu.setTextColor(Color.parseColor("#FD8304"));
                guanzhu.setBackgroundResource(R.drawable.btn_guanzhuaddtouming);
            }
        }else {
            guanzhu.setVisibility(View.GONE);
        }
        // Attached even when the button is hidden; a hidden view receives no clicks.
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("https://api.example/android/addcancelguanzhu.php?action=addcancelguanzhu");
                // The server toggles the follow state for fansuid and replies "+ok" when now
                // following or "-ok" when unfollowed. Any other reply leaves the button as it was.
                OkGo.<String>post("https://api.example/android/addcancelguanzhu.php?action=addcancelguanzhu").tag(this).params("fansuid", userBean.getUserid()).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body() + "｜添加/取消关注");
                        if("+ok".equals(response.body())){
                            Toast.makeText(context,"已关注", Toast.LENGTH_SHORT).show();
                            guanzhu.setText("已关注");
                            guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                            guanzhu.setBackgroundResource(R.drawable.btn_guanzhualreadytouming);
                        }else if("-ok".equals(response.body())){
                            Toast.makeText(context,"取消关注", Toast.LENGTH_SHORT).show();
                            guanzhu.setText("+关注");
                            guanzhu.setTextColor(Color.parseColor("#FD8304"));
                            guanzhu.setBackgroundResource(R.drawable.btn_guanzhuaddtouming);
                        }

                    }
                });
            }
        });

    }

    private void initView() {
        // Only binds views and attaches click handlers; the profile data arrives later through
        // initData.
        title = (TextView) findViewById(R.id.title);
        // Placeholder title until processdata sets the user's name.
        title.setText("ta的详细资料");
        back_left = (ImageView) findViewById(R.id.back_left);
        back_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save_right = (ImageView) findViewById(R.id.save_right);
        // The right-hand icon is made invisible by alpha but still takes its layout space.
        save_right.setAlpha(0f);
        id_his_headimg = (ImageView) findViewById(R.id.id_his_headimg);
        id_headicon_level = (ImageView) findViewById(R.id.id_headicon_level);
        id_user_head_name = (TextView) findViewById(R.id.id_user_head_name);
        id_head_level = (TextView) findViewById(R.id.id_head_level);
        // The nickname field is the layout's id_qunname view.
        id_hisnickname = (TextView) findViewById(R.id.id_qunname);
        id_his_zone = (TextView) findViewById(R.id.id_his_zone);
        id_beizhu = (TextView) findViewById(R.id.id_beizhu);
        id_his_fabu = (TextView) findViewById(R.id.id_his_fabu);
        id_his_fans = (TextView) findViewById(R.id.id_his_fans);
        id_his_focus = (TextView) findViewById(R.id.id_his_focus);
        id_his_clients = (TextView) findViewById(R.id.id_his_clients);
        id_his_pullnew = (TextView) findViewById(R.id.id_his_pullnew);
        rl_his_shop=(RelativeLayout)findViewById(R.id.rl_his_shop);
        btn_gotochat=(Button)findViewById(R.id.btn_gotochat);
        guanzhu = (TextView) findViewById(R.id.guanzhu);
        right_arrow_fabu = (ImageView) findViewById(R.id.right_arrow_fabu);
        // Each arrow opens one of the user's lists. It passes the userid field, read at click
        // time, so initData has already set it by the time the user can tap.
        right_arrow_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, HisPublish.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        right_arrow_fans = (ImageView) findViewById(R.id.right_arrow_fans);
        right_arrow_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, HisFanslist.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        right_arrow_focus = (ImageView) findViewById(R.id.right_arrow_focus);
        right_arrow_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, HisFocus.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        right_arrow_pullnew = (ImageView) findViewById(R.id.right_arrow_pullnew);
        right_arrow_pullnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, HisPullNewActivity.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        right_arrow_clients = (ImageView) findViewById(R.id.right_arrow_clients);
        right_arrow_clients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, HisClients.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
    }
}
