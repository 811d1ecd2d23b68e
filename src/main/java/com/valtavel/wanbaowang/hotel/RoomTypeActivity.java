/*
 * Shows one hotel room type and the rooms filed under it, and lets the user delete the type, add a
 * room number or delete a room. getData sends two independent requests, one for the type's details
 * and one for its room list, and is run again after every successful add or delete so the screen
 * reflects the server. The detail response fills the banner and text fields through bindData, and
 * the list response replaces roomBeans and installs a fresh RoomListAdapter. A server reply counts
 * as success only when its body is exactly "ok"; any other body is just logged and changes nothing
 * on screen.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.hotel.bean.RoomBean;
import com.valtavel.wanbaowang.hotel.bean.RoomTypeBean;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 房型详情页
 */
public class RoomTypeActivity extends Activity {

    /**
     * Set to the activity itself so the anonymous listeners and callbacks below can build toasts,
     * dialogs and inflaters.
     */
    private Context context;
    /**
     * Both ids come from the launching Intent extras and are sent with every request; roomtypeid
     * is also appended to the query string of the detail request.
     */
    private String roomtypeid;
    private String shopid;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private Banner banner;
    private TextView roomtypeinformation;
    private TextView roomprice;
    private TextView roomtypename;
    private TextView tv_premoney;
    private TextView tv_hourroom;
    private TextView tv_onlineroom;
    private RecyclerView recyclerview;
    private TextView tv_nodata;
    private TextView btn_delthisroomtype;
    private TextView btn_addroom;
    /**
     * Rooms of this type from the latest room-list response. The adapter reads this field directly
     * and the delete-type button checks its size, so it has to track what the server last
     * returned.
     */
    private ArrayList<RoomBean> roomBeans = new ArrayList<>();
    private LinearLayoutManager manager;
    /**
     * Holds the first banner URL; it is set in bindData.
     */
    private String goodsimgfirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_type);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        roomtypeid = getIntent().getStringExtra("roomtypeid");
        // The requests only start here. Their callbacks touch the views, which findView assigns
        // right after in this same call.
        getData();
        findView();
        setlistener();
    }

    private void setlistener() {
        btn_delthisroomtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type that still has rooms cannot be deleted from here. The count comes from
                // the last list response, so rooms added elsewhere since then are not seen until
                // getData runs again.
                if (roomBeans.size() > 0) {
                    Toast.makeText(context, "要删除此房型,请先删除此房型下的所有房间!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此房型?");
                    normalDialog.setMessage("删除此房型后将不可恢复,此房型的房间也将删除!");
                    normalDialog.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the whole type on the server; the activity closes
                                    // only when the reply is "ok", and other replies leave the
                                    // screen open with no message.
                                    OkGo.<String>post("https://www.hotelshop.example/android/hotel/deleteroomtype.php?action=deleteroomtype")
                                            .params("shopid", shopid)
                                            .params("roomtypeid", roomtypeid)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    String s = response.body();
                                                    LogUtil.e(s);
                                                    if ("ok".equals(s)) {
                                                        Toast.makeText(context, "此房型已删除成功", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    normalDialog.show();
                }

            }
        });
        btn_addroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated once per tap, so the EditText read in the button handler belongs to
                // this dialog's own view.
                final View view1 = LayoutInflater.from(context).inflate(R.layout.hoteladdroomhaoinput, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.indicator_input_error);
                builder.setTitle("为此房型增加房间");
                builder.setMessage("请输入房间号");
                builder.setView(view1);
                // The room number is read when the button is pressed. An empty or all-space entry
                // shows a toast and sends nothing, and the dialog still closes because AlertDialog
                // buttons dismiss it.
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EditText et_roomhao = (EditText) view1.findViewById(R.id.et_roomhao);
                        String roomhao = et_roomhao.getText().toString().trim();
                        if (TextUtils.isEmpty(roomhao)) {
                            Toast.makeText(context, "房间号不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        OkGo.<String>post("https://www.hotelshop.example/android/hotel/addroomact.php?action=addroomact")
                                .params("shopid", shopid)
                                .params("roomtypeid", roomtypeid)
                                .params("roomname", roomhao)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String s = response.body();
                                        LogUtil.e(s);
                                        if ("ok".equals(s)) {
                                            Toast.makeText(context, "房间增加成功了", Toast.LENGTH_SHORT).show();
                                            // Reloads both the type details and the room list, so
                                            // the new room appears and roomBeans grows, which
                                            // blocks deleting the type.
                                            getData();
                                        }
                                    }
                                });

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Fetches the type's details and its rooms as two separate requests. They can finish in either
     * order, because each one updates only its own views.
     */
    private void getData() {
        OkGo.<String>get("https://www.hotelshop.example/android/hotel/getroomtypebyid.php?action=getroomtypebyid&roomtypeid=" + roomtypeid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        String s = response.body();
                        // A reply that parses as a negative integer, for example "-1", starts the
                        // WeChat login flow and closes this screen instead of showing data.
                        if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                            new LoginWithWeixin(context).login();
                            finish();
                        } else {
                            // Replies of 20 characters or fewer are treated as "no such type" and
                            // close the screen; only longer bodies are parsed as JSON.
                            if (response.body().length() > 20) {
                                bindData(response.body());
                            } else {
                                finish();
                            }
                        }
                    }
                });

        OkGo.<String>post("https://www.hotelshop.example/android/hotel/getroomlistsametype.php?action=getroomlistsametype")
                .params("shopid", shopid)
                .params("roomtypeid", roomtypeid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The same 20-character cut-off decides between showing the list and
                        // showing the empty-state text.
                        if (response.body().length() > 20) {
                            tv_nodata.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            bindDatatoRecycleView(response.body());
                        } else {
                            // no rooms left for this room type
                            roomBeans.clear();
                            tv_nodata.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            tv_nodata.setText("此房型还没有添加房间");
                        }
                    }
                });
    }

    /**
     * Each call replaces roomBeans with a newly parsed list and attaches a new adapter and layout
     * manager, rather than notifying an existing adapter.
     */
    private void bindDatatoRecycleView(String body) {
        roomBeans = RoomBean.arrayRoomBeanFromData(body);
        RoomListAdapter adapter = new RoomListAdapter();
        recyclerview.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(manager);
    }

    /**
     * Fills the banner and text views from the detail JSON. roomimages holds relative paths joined
     * by "|": "a.jpg|b.jpg" becomes two URLs with the site host in front, and the banner rotates
     * them every 4000 ms.
     */
    private void bindData(String jsonString) {
        RoomTypeBean bean = RoomTypeBean.objectFromData(jsonString);
        String imgstring = bean.roomimages;
        String[] strarr = imgstring.split("\\|");
        for (int i = 0; i < strarr.length; i++) {
            strarr[i] = "https://www.hotelshop.example/" + strarr[i];
        }
        // Declared final because the banner click listener captures it and passes the whole list
        // plus the tapped index to the image viewer.
        final ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(strarr));
        goodsimgfirst = imageUrls.get(0);
        banner.setImages(imageUrls).setDelayTime(4000).setImageLoader(new GlideImageLoader()).start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                imageBrower(i, imageUrls);
            }
        });
        // The shop name arrives URL-encoded, so it is decoded before being joined to the type with
        // a dot, for example "某酒店.大床房".
        title.setText(Uri.decode(bean.name) + "." + bean.roomtype);
        roomtypeinformation.setText(bean.roominformation);
        roomprice.setText(bean.price + "元每晚");
        roomtypename.setText(bean.roomtype);
        tv_premoney.setText(bean.premoney + "元");
        // Both flags are compared as the string "1". Any other value, including null, selects the
        // "not available" text.
        if ("1".equals(bean.ishourroom)) {
            tv_hourroom.setText("可开钟点房,3小时房价" + bean.threehoursprice + "元");
        } else {
            tv_hourroom.setText("不可开钟点房");
        }
        if ("1".equals(bean.isonline)) {
            tv_onlineroom.setText("已在线展示,可在线销售" + bean.onlineroomshu + "间");
        } else {
            tv_onlineroom.setText("不可在线展示");
        }

    }

    /**
     * 打开图片查看器
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        // ImagePagerActivity receives the full URL list under "image_urls" and the starting page
        // under "image_index".
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }


    /**
     * Works on the outer roomBeans field instead of keeping its own copy, so getItemCount and
     * binding always use whatever list bindDatatoRecycleView stored last.
     */
    class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_recycler_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The bean is captured as final so the delete dialog for this row sends this room's
            // id, even if the holder is later rebound to another position.
            final RoomBean bean = roomBeans.get(position);
            holder.tvroomname.setText(bean.roomname);
            holder.iv_delroom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此房间?");
                    normalDialog.setMessage("删除此房间后将不可恢复,确定删除此房间?");
                    normalDialog.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes a single room by its id within this shop and type;
                                    // on "ok" getData reloads both the list and the details.
                                    OkGo.<String>post("https://www.hotelshop.example/android/hotel/deleteroomhao.php?action=deleteroomhao")
                                            .params("shopid", shopid)
                                            .params("roomtypeid", roomtypeid)
                                            .params("roomid", bean.id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    String s = response.body();
                                                    LogUtil.e(s);
                                                    if ("ok".equals(s)) {
                                                        Toast.makeText(context, "此房间已删除成功", Toast.LENGTH_SHORT).show();
                                                        getData();
                                                    }
                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    normalDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return roomBeans.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvroomname;
            ImageView iv_delroom;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvroomname = (TextView) itemView.findViewById(R.id.tvroomname);
                iv_delroom = (ImageView) itemView.findViewById(R.id.iv_delroom);
            }
        }
    }

    /**
     * Binds the layout's views. The back arrow closes the screen, the search icon is removed from
     * layout, and the right-hand text is made transparent.
     */
    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // Placeholder title, shown until bindData replaces it with the decoded shop name and room
        // type.
        title.setText("添加的房型");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        // Alpha 0 hides the text but, unlike GONE, keeps its space in the title bar.
        right_text.setAlpha(0);
        banner = (Banner) findViewById(R.id.banner);
        roomtypeinformation = (TextView) findViewById(R.id.roomtypeinformation);
        roomprice = (TextView) findViewById(R.id.roomprice);
        roomtypename = (TextView) findViewById(R.id.roomtypename);
        tv_premoney = (TextView) findViewById(R.id.tv_premoney);
        tv_hourroom = (TextView) findViewById(R.id.tv_hourroom);
        tv_onlineroom = (TextView) findViewById(R.id.tv_onlineroom);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        btn_delthisroomtype = (TextView) findViewById(R.id.btn_delthisroomtype);
        btn_addroom = (TextView) findViewById(R.id.btn_addroom);

    }

    /**
     * Image loader plugged into the banner; it hands each URL object straight to Glide for the
     * target ImageView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path)
                    .into(imageView);
        }
    }
}
