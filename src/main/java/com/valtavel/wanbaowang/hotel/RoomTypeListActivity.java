/*
 * Lists a shop's room types and opens the screen for adding one, but only after the user has
 * entered the shop's authorization password. The password is MD5-hashed and checked by the server.
 * A reply of "ok" sets isallow, and an empty entry, a wrong password, a network error or cancel
 * closes the activity. The list is reloaded in onResume, so returning from AddRoomTypeActivity
 * shows any new type. Each load hands the parsed beans to a new RoomTypeListAdapter, together with
 * shopid.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.RoomTypeBean;
import com.valtavel.wanbaowang.hotel.bean.RoomTypeListAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.xutils.common.util.MD5;

public class RoomTypeListActivity extends Activity {

    private Context context;
    private String shopid;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private RecyclerView roomtypeList;
    private TextView tv_nodata;
    private TextView addroomtype;
    private LinearLayoutManager manager;
    private ArrayList<RoomTypeBean> roomTypeBeans;
    private RoomTypeListAdapter adapter;
    /**
     * Becomes true only after the server accepts the password. Until then taps on the add button
     * are ignored.
     */
    private boolean isallow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_type_list);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        findview();
        getData();
        setlistener();
        // The password dialog is shown after the list request has started, so the list can appear
        // behind the dialog before the user is authorized.
        isallow();
    }

    /**
     * 增加或修改或删除店铺是重要操作，均需要输入店主授权密码
     */
    private void isallow() {
        View dialogView;
        // Always true on first show, since the flag starts false and is set only by a successful
        // check.
        if (!isallow) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.mshoppassworddialog, null);
            final EditText password = (EditText) dialogView.findViewById(R.id.password);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be dismissed with the back key, so the user has to confirm a
            // password or press cancel, and cancel closes the activity.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.indicator_input_error);
            builder.setTitle("请输入授权密码");
            builder.setMessage("增加或修改或删除店铺的重要内容时,需要输入授权密码!");
            builder.setView(dialogView);
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // The password is not trimmed. An empty field closes the activity at once
                    // without contacting the server.
                    String pwd = password.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(context, "没有输入授权密码!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        OkGo.<String>post("https://www.hotelshop.example/android/market/getshoppassword.php?action=getshoppassword")
                                .params("shopid", shopid)
                                .params("password", MD5.md5(pwd))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String s = response.body();
                                        LogUtil.e(s);
                                        // Only the exact body "ok" unlocks the screen; any other
                                        // reply shows a hint and closes the activity.
                                        if ("ok".equals(s)) {
                                            Toast.makeText(context, "授权密码正确", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            isallow = true;
                                        } else {
                                            Toast.makeText(context, "请询问老板正确的授权密码!", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }

                                    // A failed request is handled like a wrong password, so a
                                    // network problem also closes the screen.
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        Toast.makeText(context, "请询问老板正确的授权密码!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog show = builder.create();
            show.setCanceledOnTouchOutside(false);
            builder.show();
        }

    }

    private void setlistener() {
        addroomtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before authorization do nothing and give no message.
                if (!isallow) {
                    return;
                }
                Intent intent = new Intent(context, AddRoomTypeActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        OkGo.<String>post("https://www.hotelshop.example/android/hotel/getroomtypelist.php?action=getroomtypelist")
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Bodies of 20 characters or fewer count as "no room types" and show the
                        // empty-state text instead of the list.
                        if (response.body().length() > 20) {
                            tv_nodata.setVisibility(View.GONE);
                            roomtypeList.setVisibility(View.VISIBLE);
                            bindDatatoRecycleView(response.body());
                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                            roomtypeList.setVisibility(View.GONE);
                            tv_nodata.setText("本店还没有添加房型");
                        }
                    }
                });
    }

    /**
     * Builds a new adapter on every load instead of updating the old one, passing shopid so the
     * rows can pass it on.
     */
    private void bindDatatoRecycleView(String body) {
        roomTypeBeans = RoomTypeBean.arrayRoomTypeBeanFromData(body);
        adapter = new RoomTypeListAdapter(context, roomTypeBeans, shopid);
        roomtypeList.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        roomtypeList.setLayoutManager(manager);
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("酒店房型列表");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setAlpha(0);
        roomtypeList = (RecyclerView) findViewById(R.id.roomtypeList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        addroomtype = (TextView) findViewById(R.id.addroomtype);
    }

    /**
     * onResume also follows onCreate, so the list is requested twice on first display and again
     * each time the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}
