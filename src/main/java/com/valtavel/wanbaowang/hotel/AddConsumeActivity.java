/*
 * A hotel room screen where staff browse a shop's goods, build a cart and submit it as an order
 * for one room. The shop id and room id come from the launching Intent and go with every OkGo
 * request. The fetched or searched goods fill goodsBeans for the main list, and the plus button on
 * a list row copies a good into cartgoodsBeans. A bottom popup edits that same cart list.
 * cartinforrewrite keeps the badge and total in sync with it, and submitordergoods joins the cart
 * into pipe-separated strings, asks for confirmation and posts the order.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.GoodsBean;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * Plain Activity that holds all screen state in fields, and both inner adapters read that state
 * directly.
 */
public class AddConsumeActivity extends Activity {
    private Context context;
    private ImageView backLeft, iv_searching;
    private EditText search_edittext;
    private RecyclerView recyclerview;
    private TextView tv_nodata, tv_cartgoods, tv_submit, red_dot_cartshu;
    /**
     * Set once from the launching Intent in onCreate and sent as request parameters, so they stay
     * fixed for the life of the screen.
     */
    private String shopid, roomid;
    private LinearLayoutManager manager;
    /**
     * Current browse or search result; it is replaced by each successful fetch, while the cart
     * below is kept.
     */
    private ArrayList<GoodsBean> goodsBeans = new ArrayList<>();
    /**
     * The cart, where each good appears once and its saleshu field holds the quantity as a decimal
     * string.
     */
    private ArrayList<GoodsBean> cartgoodsBeans = new ArrayList<>();
    private AddGoodsListAdapter adapter;
    private PopupWindow mPopupWindow;
    /**
     * money and su are the cart total price and total item count, rebuilt from scratch by
     * cartinforrewrite on each call.
     */
    private float money;
    private int su;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consume);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        roomid = intent.getStringExtra("roomid");
        // findview must run before setlistener, which attaches listeners to the views it looks up;
        // getData only touches views later, in its asynchronous callback.
        findview();
        getData();
        setlistener();
    }

    private void getData() {
        // Loads every good of the shop; the same call runs again whenever the search box is
        // cleared or holds 15 or more characters.
        OkGo.<String>post("https://www.hotel-shop.example/android/hotel/gethotelgoodsofshop.php?action=gethotelgoodsofshop")
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body longer than 20 characters is treated as a goods list and parsed;
                        // anything shorter shows the empty message instead of the list.
                        if (response.body().length() > 20) {
                            tv_nodata.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            bindDatatoListView(response.body());
                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            tv_nodata.setText("本店还没有添加商品服务");
                        }
                    }
                });
    }

    private void search() {
        String keyword = search_edittext.getText().toString().trim();
        // The trimmed keyword must be 1 to 15 characters; otherwise the user gets a toast and the
        // cursor is put at the end of the box so they can edit.
        if (TextUtils.isEmpty(keyword) || keyword.length() < 1 || keyword.length() > 15) {
            Toast.makeText(context, "搜索词不能太短或太长", Toast.LENGTH_SHORT).show();
            search_edittext.setFocusable(true);
            search_edittext.requestFocus();
            search_edittext.setSelection(search_edittext.length());
        } else {
            //搜索逻辑请求服务器
            OkGo.<String>post("https://www.hotel-shop.example/android/hotel/searchhotelgoodsofshop.php?action=searchhotelgoodsofshop")
                    .params("shopid", shopid)
                    .params("keyword", keyword)
                    .execute(new StringCallback() {
                        // Same success handling as getData, with a no-results message when the
                        // body is 20 characters or fewer.
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.e(response.body());
                            if (response.body().length() > 20) {
                                recyclerview.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);
                                bindDatatoListView(response.body());
                            } else {
                                recyclerview.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                                tv_nodata.setText("没有搜索到相似的结果");
                            }
                        }
                    });
        }
    }


    /**
     * Rebuilds the main list from a server JSON body, attaching a new adapter and layout manager
     * on every call.
     */
    private void bindDatatoListView(String json) {
        // Only the browse list is replaced, so goods already added to the cart survive a new
        // search.
        goodsBeans = GoodsBean.arrayGoodsBeanFromData(json);
        adapter = new AddGoodsListAdapter();
        recyclerview.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(manager);
    }


    /**
     * Recomputes the cart badge and total from cartgoodsBeans, e.g. saleshu "2" at price "12.5"
     * plus saleshu "1" at "3" gives su 3 and money 28.0.
     */
    private void cartinforrewrite() {
        su = 0;
        money = 0f;
        for (int j = 0; j < cartgoodsBeans.size(); j++) {
            // saleshu and goodsprice are strings and are parsed on every pass, so each cart entry
            // needs numeric text in both.
            su = su + Integer.parseInt(cartgoodsBeans.get(j).saleshu);
            money = money + (Integer.parseInt(cartgoodsBeans.get(j).saleshu) * Float.parseFloat(cartgoodsBeans.get(j).goodsprice));
        }

        // An empty cart hides the red badge and shows a zero total rather than leaving old
        // numbers.
        if (cartgoodsBeans.size() > 0) {
            red_dot_cartshu.setVisibility(View.VISIBLE);
            red_dot_cartshu.setText(su + "");
            tv_cartgoods.setText("订单列表合计:" + money + "元");
        } else {
            red_dot_cartshu.setVisibility(View.GONE);
            tv_cartgoods.setText("订单列表合计:0元");
        }
    }


    /**
     * Wires live search on typing, the search icon, the cart summary text that opens the popup,
     * and the submit button.
     */
    private void setlistener() {
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 1 to 14 run a search on every edit; an empty box or one of 15 or more
                // characters reloads the full list, e.g. pasting 15 characters shows all goods
                // again.
                if (s.length() > 0 && s.length() < 15) {
                    search();
                } else {
                    getData();
                }
            }
        });
        iv_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        tv_cartgoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击订单列表
                showPop(R.layout.popupwindow_hoteladdconsume);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击提交订单
                submitordergoods();
            }
        });
    }

    private void showPop(int viewid) {
        // A new popup is built on each call and stored in mPopupWindow, so the close icon acts on
        // the latest one.
        mPopupWindow = new PopupWindow(context); //宽高不用设,后面会自己设
        View view = LayoutInflater.from(this).inflate(viewid, null);
        //动态从下面显示
        View close_popupwindows = view.findViewById(R.id.closepopwindowicon);
        RecyclerView recycler_inorderlistgoods = view.findViewById(R.id.recycler_inorderlistgoods);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        TextView tv_nodata = view.findViewById(R.id.tv_nodata);
        TextView tv_money = view.findViewById(R.id.tv_ordersum);
        // The empty message is chosen when the popup is built; rows removed while it is open do
        // not bring it back.
        if (cartgoodsBeans.size() == 0) {
            recycler_inorderlistgoods.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("还没有商品服务加入订单");
        } else {
            recycler_inorderlistgoods.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers 80% of the screen height, e.g. 1600 px on a 2000 px high screen, and
        // spans the full width.
        int height = (int) (ScreenSizeUtils.getInstance(context).getScreenHeight() * 0.8);
        mPopupWindow.setHeight(height);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_anim);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Anchored to the activity's main layout and shown from the bottom, with the animation
        // style set just before.
        mPopupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
        // Any dismissal, by outside touch, back or close icon, restores full window opacity and
        // refreshes the badge and total from the edited cart.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                cartinforrewrite();
            }
        });

        //设置背景透明度
        if (mPopupWindow.isShowing()) {
            // Dims the activity window behind the popup while it is showing.
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1.0f);
        }
        close_popupwindows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cartinforrewrite();
                mPopupWindow.dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击提交订单
                submitordergoods();
            }
        });
        // A local adapter over cartgoodsBeans, so plus and minus in the popup change the same list
        // the main screen totals.
        AddOrderGoodsListAdapter adapter = new AddOrderGoodsListAdapter();
        recycler_inorderlistgoods.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recycler_inorderlistgoods.setLayoutManager(manager);
        recycler_inorderlistgoods.setNestedScrollingEnabled(true);
    }

    /**
     * 设置背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; callers pass 0.3 to dim it behind the
        // popup and 1 to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Reached from both the main submit button and the popup's submit button.
     */
    private void submitordergoods() {
        //将商品结构转化成字符串
        String goodsid = "";
        String goodsshu = "";
        if (!cartgoodsBeans.isEmpty() && cartgoodsBeans.size() != 0) {
            // Builds parallel pipe-joined strings in cart order, e.g. ids "3" and "7" with counts
            // "2" and "1" become goodsid "3|7" and goodsshu "2|1".
            for (int j = 0; j < cartgoodsBeans.size(); j++) {
                if (j == 0) {
                    goodsid = cartgoodsBeans.get(j).id;
                    goodsshu = cartgoodsBeans.get(j).saleshu;
                } else {
                    goodsid = goodsid + "|" + cartgoodsBeans.get(j).id;
                    goodsshu = goodsshu + "|" + cartgoodsBeans.get(j).saleshu;
                }
            }
        } else {
            Toast.makeText(context, "没有商品,不能提交", Toast.LENGTH_SHORT).show();
            return;
        }

        // Final copies are needed so the dialog's anonymous listener can capture the joined
        // strings.
        final String id = goodsid;
        final String shu = goodsshu;
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.indicator_input_error);
        normalDialog.setTitle("确认提交订单吗");
        normalDialog.setMessage("确认提交订单后,订单将不可撤销,确认提交订单吗?");

        normalDialog.setPositiveButton("提交",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is posted only after the positive button, with shop, room and
                        // the two joined strings.
                        OkGo.<String>post("https://www.hotel-shop.example/android/hotel/addordergoodsact.php?action=addordergoodsact")
                                .params("shopid", shopid)
                                .params("roomid", roomid)
                                .params("goodsid", id)
                                .params("goodsshu", shu)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body());
                                        // Only the exact body "ok" opens the room order screen
                                        // and closes this one. Any other body keeps the cart and
                                        // shows a message.
                                        if ("ok".equals(response.body())) {
                                            Intent intent = new Intent(context, RoomOrderInforActivity.class);
                                            intent.putExtra("shopid", shopid);
                                            intent.putExtra("roomid", roomid);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(context, "提交订单失败,请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击取消
                    }
                });
        // 显示
        normalDialog.show();
    }


    /**
     * Looks up the main screen views and makes the back arrow close the activity.
     */
    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search_edittext = findViewById(R.id.search_edittext);
        iv_searching = findViewById(R.id.iv_searching);
        recyclerview = findViewById(R.id.recyclerviewgoods);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_cartgoods = findViewById(R.id.tv_cartgoods);
        tv_submit = findViewById(R.id.tv_submit);
        red_dot_cartshu = findViewById(R.id.red_dot_cartshu);
    }

    /**
     * Browse list adapter over goodsBeans whose rows only offer a plus button to add to the cart.
     */
    class AddGoodsListAdapter extends RecyclerView.Adapter<AddGoodsListAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.addconsume_recycler_item, viewGroup, false);
            ViewHolder myViewHolder = new ViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
            // Reads the field at bind time, so rows reflect whatever list bindDatatoListView last
            // stored.
            final GoodsBean goodsBean = goodsBeans.get(i);
            String imgsrc = "";
            // An empty image path falls back to the site's default logo; otherwise the relative
            // path is appended to the site base address, and a failed load shows the bundled logo.
            if (TextUtils.isEmpty(goodsBean.goodsimage)) {//没有图片就显示默认的图
                imgsrc = "https://www.hotel-shop.example/logo.jpg";
            } else {
                imgsrc = "https://www.hotel-shop.example/" + goodsBean.goodsimage;
            }
            Glide.with(context)
                    .load(imgsrc)
                    .apply(new RequestOptions().centerCrop()
                            .error(R.drawable.logo).priority(Priority.HIGH)
                            .transform(new GlideRoundTransform(40))).into(viewHolder.goodsimg);
            viewHolder.goodsname.setText(goodsBean.goodsname);
            viewHolder.goodsprice.setText(goodsBean.goodsprice + "元");
            // Adds one unit of this good to the cart, matching cart entries by id string.
            viewHolder.jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
//                    先将选中商品判断下是否已经在购物车了,如果不在,再加入到购物车中
                    if (cartgoodsBeans.size() > 0) {
                        // Any cart entry with the same id has its quantity raised by one, e.g. "2"
                        // becomes "3".
                        boolean isin = false;
                        for (int j = 0; j < cartgoodsBeans.size(); j++) {
                            if (goodsBean.id.equals(cartgoodsBeans.get(j).id)) {//如果已经在购物车中
                                cartgoodsBeans.get(j).saleshu = (Integer.parseInt(cartgoodsBeans.get(j).saleshu) + 1) + "";
                                isin = true;
                            }
                        }
                        // A new good goes in as the same GoodsBean object shown in the list, with
                        // saleshu reset to "1".
                        if (!isin) {//如果不在,添加到购物车
                            goodsBean.saleshu = "1";
                            cartgoodsBeans.add(goodsBean);
                        }
                    } else {
                        goodsBean.saleshu = "1";
                        cartgoodsBeans.add(goodsBean);
                    }
                    // Refreshes the badge and total immediately after each add.
                    cartinforrewrite();
                    Toast.makeText(context, "加入订单中了", Toast.LENGTH_SHORT).show();
                }
            });
            // Quantity controls are hidden here because this layout is shared with the cart popup,
            // where they are used.
            viewHolder.jian.setVisibility(View.GONE);
            viewHolder.number.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return goodsBeans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView goodsimg, jian, jia;
            TextView goodsname, goodsprice, number;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                goodsimg = itemView.findViewById(R.id.goodsimg);
                goodsname = itemView.findViewById(R.id.goodsname);
                goodsprice = itemView.findViewById(R.id.goodsprice);
                number = itemView.findViewById(R.id.number);
                jian = (ImageView) itemView.findViewById(R.id.jian);
                jia = (ImageView) itemView.findViewById(R.id.jia);
            }
        }
    }

    /**
     * Cart adapter over cartgoodsBeans for the popup, showing the quantity with plus and minus
     * buttons.
     */
    class AddOrderGoodsListAdapter extends RecyclerView.Adapter<AddOrderGoodsListAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.addconsume_recycler_item, viewGroup, false);
            ViewHolder myViewHolder = new ViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            final GoodsBean goodsBean = cartgoodsBeans.get(i);
            String imgsrc = "";
            if (TextUtils.isEmpty(goodsBean.goodsimage)) {//没有图片就显示默认的图
                imgsrc = "https://www.hotel-shop.example/logo.jpg";
            } else {
                imgsrc = "https://www.hotel-shop.example/" + goodsBean.goodsimage;
            }
            Glide.with(context)
                    .load(imgsrc)
                    .apply(new RequestOptions().centerCrop()
                            .error(R.drawable.logo).priority(Priority.HIGH)
                            .transform(new GlideRoundTransform(40))).into(viewHolder.goodsimg);
            viewHolder.goodsname.setText(goodsBean.goodsname);
            viewHolder.goodsprice.setText(goodsBean.goodsprice + "元");
            viewHolder.number.setText(goodsBean.saleshu);
            viewHolder.jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //购物车：cartgoodsBeans
                    //购物车集合中的商品数前端+1
                    goodsBean.saleshu = (Integer.parseInt(goodsBean.saleshu) + 1) + "";
                    // Redraws the popup list; the main badge and total stay unchanged until the
                    // popup is dismissed.
                    notifyDataSetChanged();
                }
            });
            viewHolder.jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Above one the quantity drops by one; at one the entry is taken out of the
                    // cart entirely.
                    if (Integer.parseInt(goodsBean.saleshu) > 1) {
                        goodsBean.saleshu = (Integer.parseInt(goodsBean.saleshu) - 1) + "";
                    } else {
                        // Removes by the position captured when this row was bound, followed by a
                        // full redraw so remaining rows rebind with new positions.
                        cartgoodsBeans.remove(i);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cartgoodsBeans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView goodsimg, jian, jia;
            TextView goodsname, goodsprice, number;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                goodsimg = itemView.findViewById(R.id.goodsimg);
                goodsname = itemView.findViewById(R.id.goodsname);
                goodsprice = itemView.findViewById(R.id.goodsprice);
                number = itemView.findViewById(R.id.number);
                jian = (ImageView) itemView.findViewById(R.id.jian);
                jia = (ImageView) itemView.findViewById(R.id.jia);
            }
        }
    }

}
