/*
 * Builds a screen that offers shop-owner actions and lists the user's own goods, both driven by
 * two requests sent from initData. initView inflates the layout, caches its views and prepares a
 * category pop-up whose grid is fed by three parallel arrays. Tapping a grid cell opens the
 * add-goods screen with the matching id and label. The first request decides which rows are shown
 * and what their clicks do, and its reply doubles as the shop id. The second fills a two-column
 * goods list whose delete and sale-toggle callbacks post changes and then patch the local list.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.market.goods.AddGoodsActiviy;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
import com.valtavel.wanbaowang.market.goods.GoodsListRecyclerAdapter;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.market.shop.ShopYuanGongActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.xutils.common.util.MD5;

/**
 * Fragment whose callbacks in initData assume initView has already run, since they touch the
 * cached views and the pop-up created there.
 */
public class FabuGoodsFragment extends BaseFragment {

    private TextView gotoopenshoptextview;
    private GridView mGridView;
    private RelativeLayout rl_goto_open_mshop;
    private RelativeLayout rl_goto_add_mgoods;
    private RelativeLayout rl_goto_update_mshop;
    private RelativeLayout rl_goto_mshop_yuangong;
    private RelativeLayout rl_goto_add_kaquan;
    private RelativeLayout rl_goto_power_password;
    private RelativeLayout rl_fabu_shop_information;
    private RecyclerView update_mgoods_list;
    private GridLayoutManager manager;
    /**
     * Backing list shared with goodsadapter; the delete and sale-toggle callbacks change it in
     * place and then call notifyDataSetChanged so the grid redraws.
     */
    private ArrayList<GoodsListBean> goodsListBeans;
    private GoodsListRecyclerAdapter goodsadapter;
    /**
     * Built once in initpopupWindow, shown from the add-goods row and dismissed either by picking
     * a category or by an outside touch.
     */
    private PopupWindow mPopUpWindow;
    /**
     * arrGTypeid, arrText1 and arrImages1 are parallel arrays of twelve entries read by the same
     * grid position, so they must keep equal length and order. getCount uses only the label count,
     * so a shorter id or image array would throw on the last cells.
     */
    private int[] arrGTypeid = new int[]{100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650};
    private String[] arrText1 = new String[]{"美食餐饮", "服装鞋帽", "酒店民宿", "生活服务", "家用电器", "生活超市", "通讯办公", "电影娱乐", "美妆养生", "农副产品", "景区旅游", "其他"};
    private int[] arrImages1 = new int[]{R.mipmap.fireguo, R.mipmap.showdance, R.mipmap.hotel21, R.mipmap.banjia,
            R.drawable.dianqi, R.mipmap.supermarket, R.drawable.bangongt, R.mipmap.movie, R.mipmap.service,
            R.mipmap.farmer, R.mipmap.trearl, R.drawable.other};

    @Override
    public View initView() {
        // Layout is inflated without a parent; the caller of initView is responsible for attaching
        // the returned view.
        View view = View.inflate(context, R.layout.select_sort_goods, null);
        rl_fabu_shop_information = (RelativeLayout) view.findViewById(R.id.rl_fabu_shop_information);
        update_mgoods_list = (RecyclerView) view.findViewById(R.id.update_mgoods_list);
        rl_goto_open_mshop = (RelativeLayout) view.findViewById(R.id.rl_goto_open_mshop);
        rl_goto_add_mgoods = (RelativeLayout) view.findViewById(R.id.rl_goto_add_mgoods);
        gotoopenshoptextview = (TextView) view.findViewById(R.id.gotoopenshoptextview);
        rl_goto_update_mshop = (RelativeLayout) view.findViewById(R.id.rl_goto_update_mshop);
        rl_goto_mshop_yuangong = (RelativeLayout) view.findViewById(R.id.rl_goto_mshop_yuangong);
        rl_goto_add_kaquan = (RelativeLayout) view.findViewById(R.id.rl_goto_add_kaquan);
        rl_goto_power_password = (RelativeLayout) view.findViewById(R.id.rl_goto_power_password);
        // The pop-up is created here, before any request returns, so the add-goods click handler
        // set later in initData always finds mPopUpWindow non-null.
        initpopupWindow(arrText1, arrImages1, arrGTypeid);
        return view;
    }

    /**
     * The parameters shadow the fields of the same names; the item listener captures the parameter
     * arrays, which here are the same arrays the fields hold.
     */
    private void initpopupWindow(final String[] arrText1, int[] arrImages1, final int[] arrGTypeid) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_selectgoodstype, null);
        mGridView = (GridView) view.findViewById(R.id.popupwindow_gridview);
        mGridView.setAdapter(new MyAdapter(arrText1, arrImages1));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AddGoodsActiviy.class);
                // Example: tapping position 2 sends sortid 200 together with the third label, and
                // the add-goods screen receives both.
                intent.putExtra("sortid", arrGTypeid[position]);
                intent.putExtra("sort", arrText1[position]);
                context.startActivity(intent);
                // Dismissing fires the OnDismissListener below, which restores the window opacity
                // that was lowered when the pop-up was shown.
                mPopUpWindow.dismiss();
            }
        });
        // Wrap-content size with focus, so the pop-up takes touches and the back key while open.
        mPopUpWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background is set because older platform versions only dismiss a
        // pop-up on outside touch when it has a non-null background drawable.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopUpWindow.setBackgroundDrawable(dw);
        mPopUpWindow.setOutsideTouchable(true);
        mPopUpWindow.setFocusable(true);
        mPopUpWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings the host window back to full opacity after the 0.3 dimming applied when
                // the pop-up opened.
                setBackgroundAlpha(1.0f);
            }
        });
    }

    /**
     * Changes the alpha of the whole host window: 1.0 is opaque and 0.3 is the dim level used
     * behind the pop-up. Casts context to Activity, so it throws ClassCastException if the
     * fragment's context is not an Activity.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void initData() {
        super.initData();
        // Both requests are sent back to back without waiting on each other, so their replies may
        // arrive in either order; each callback only touches its own views.
        OkGo.<String>get("https://www.market-app.example/android/market/selectUserShop.php?action=selectUserShop")
                .execute(new StringCallback() {


                    @Override
                    public void onSuccess(Response<String> response) {
                        final String s = response.body();
                        // The body must be integer text and greater than zero; the check on the
                        // left runs first, so parseInt only sees text Utils.isString2int accepts.
                        // For example "17" takes the owner branch with shop id "17", while "0" or
                        // non-numeric text takes the else branch.
                        if (Utils.isString2int(s) && Integer.parseInt(s) > 0) {

                            rl_goto_add_mgoods.setVisibility(View.VISIBLE);
                            rl_goto_add_mgoods.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Centers the pop-up over the activity's decor view and then
                                    // dims the window behind it.
                                    mPopUpWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                    setBackgroundAlpha(0.3f);//设置屏幕透明度
                                }
                            });

                            // The same open-shop row is reused for owners: its label and click
                            // target switch to the user's own shop home.
                            gotoopenshoptextview.setText("进入我的店铺");
                            rl_goto_open_mshop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShopHomeActivity.class);
                                    // The shop id is passed on as the raw reply string, not as a
                                    // parsed int, so receivers must read a String extra.
                                    intent.putExtra("shopid", s);
                                    context.startActivity(intent);
                                }
                            });

                            rl_fabu_shop_information.setVisibility(View.VISIBLE);
                            rl_fabu_shop_information.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, EditFabuContentActivity2.class);
                                    intent.putExtra("sort", "店铺资讯");
                                    // Shop news uses a fixed label and sortid of its own rather
                                    // than an entry from the category arrays.
                                    intent.putExtra("sortid", 5000);
                                    context.startActivity(intent);
                                }
                            });
                            rl_goto_update_mshop.setVisibility(View.VISIBLE);
                            rl_goto_update_mshop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, UpdateShopActiviy.class);
                                    context.startActivity(intent);
                                }
                            });
                            rl_goto_mshop_yuangong.setVisibility(View.VISIBLE);
                            rl_goto_mshop_yuangong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShopYuanGongActivity.class);
                                    // The staff screen receives the same string shop id as the
                                    // shop home screen.
                                    intent.putExtra("shopid", s);
                                    context.startActivity(intent);
                                }
                            });

                            rl_goto_power_password.setVisibility(View.VISIBLE);
                            rl_goto_power_password.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new dialog and input view are built on every tap, so no
                                    // earlier input carries over between openings.
                                    View txtShow = LayoutInflater.from(context).inflate(R.layout.mshoppassworddialog, null);
                                    final EditText password = (EditText) txtShow.findViewById(R.id.password);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setIcon(R.drawable.indicator_input_error);
                                    builder.setTitle("修改授权密码");
                                    builder.setMessage("修改或删除店铺的重要内容时,需要输入授权密码!");
                                    builder.setView(txtShow);
                                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String pw = password.getText().toString();
                                            // Empty input only shows a toast; the dialog still
                                            // closes because AlertDialog buttons dismiss it after
                                            // their listener runs.
                                            if (TextUtils.isEmpty(pw)) {
                                                Toast.makeText(context, "没有输入密码!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Sends the shop id together with the MD5 digest of
                                                // the typed password; the plain text is never put in
                                                // the request.
                                                OkGo.<String>post("https://www.market-app.example/android/market/setshoppasswordact.php?action=setshoppasswordact")
                                                        .params("shopid", s)
                                                        .params("password", MD5.md5(pw))
                                                        .execute(new StringCallback() {
                                                            @Override
                                                            public void onSuccess(Response<String> response) {
                                                                // This local s shadows the outer shop id only inside
                                                                // this callback.
                                                                String s = response.body();
                                                                LogUtil.e(s);
                                                                // Only an exact "ok" body gives the user feedback;
                                                                // any other reply is only written to the log.
                                                                if ("ok".equals(s)) {
                                                                    Toast.makeText(context, "授权密码修改成功", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });

                                            }
                                        }
                                    });

                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.create();
                                    builder.show();
                                }
                            });
                        } else {
                            // Non-owners get the owner rows hidden and the open-shop row pointed
                            // at the shop creation screen instead.
                            rl_goto_update_mshop.setVisibility(View.GONE);
                            rl_goto_add_mgoods.setVisibility(View.GONE);
                            rl_fabu_shop_information.setVisibility(View.GONE);
                            gotoopenshoptextview.setText("开店,让附近的人手机逛我的店");
                            rl_goto_open_mshop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, OpenShopActiviy.class);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                });
        // 得到用户所有的商品列表
        OkGo.<String>get("https://www.market-app.example/android/market/getGoodsListself.php?action=getGoodsListself")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        LogUtil.e(s);
                        // Bodies of 20 characters or fewer are treated as an empty result and hide
                        // the list; for example "[]" has length 2 and hides it, while a longer
                        // body is parsed and bound.
                        if (s.length() > 20) {
                            bandindata(s);
                        } else {
                            update_mgoods_list.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 绑定商品列表数据
     */
    private void bandindata(String json) {

        // Parsing is left to GoodsListBean; each call builds a fresh list and adapter, replacing
        // any earlier ones.
        goodsListBeans = GoodsListBean.arrayGoodsListBeanFromData(json);
        update_mgoods_list.setVisibility(View.VISIBLE);
        goodsadapter = new GoodsListRecyclerAdapter(context, goodsListBeans);
        update_mgoods_list.setAdapter(goodsadapter);
        // Two columns, with vertical scrolling turned off so the list never scrolls on its own.
        manager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        update_mgoods_list.setLayoutManager(manager);

        goodsadapter.setOnDeleteListener(new GoodsListRecyclerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                // The bean is captured when the dialog opens, and removal later goes by object, so
                // a shifted position cannot delete the wrong row.
                final GoodsListBean bean = goodsListBeans.get(position);
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(context);
                normalDialog.setIcon(R.drawable.indicator_input_error);
                normalDialog.setTitle("确认删除此商品?");
                normalDialog.setMessage("删除后此商品将不可恢复,此商品附加的其他项目也将删除!");
                normalDialog.setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OkGo.<String>post("https://www.market-app.example/android/market/deletegoods.php?action=deletegoods")
                                        .params("goodsid", bean.id)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                String s = response.body();
                                                LogUtil.e(s);
                                                if ("ok".equals(s)) {
                                                    Toast.makeText(context, "此商品已删除成功", Toast.LENGTH_SHORT).show();
                                                    // Local removal happens only after the server
                                                    // answers exactly "ok"; any other reply leaves the
                                                    // list unchanged.
                                                    goodsListBeans.remove(bean);
                                                    goodsadapter.notifyDataSetChanged();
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


        goodsadapter.setIssellListener(new GoodsListRecyclerAdapter.OnIssellListener() {
            @Override
            public void onIssell(final int position) {
                // Only the exact string "1" counts as on sale; "0", any other value and null all
                // count as off sale and offer going online.
                boolean issell = "1".equals(goodsListBeans.get(position).issell) ? true : false;
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(context);
                normalDialog.setIcon(R.drawable.indicator_input_error);
                // The same action label serves as both the dialog title prefix and the confirm
                // button text.
                final String s = issell ? "停售下线" : "上线销售";
                normalDialog.setTitle(s + "此商品");
                String st = issell ? "停售下线后,用户将看不见此商品,也将不能下单购买此商品;\n用户在停售前下过的未支付订单,也将被取消,支付过的订单不受影响" : "此商品上线后,用户将看见此商品,用户可以下订单在线支付购买此商品,您应对支付过的交易提供商品和服务";
                normalDialog.setMessage(st);
                normalDialog.setPositiveButton(s,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the goods id is sent, so the server decides the new state.
                                // The local flag is then set from the reply ("1" online, "0"
                                // offline) rather than from the choice shown in the dialog, and
                                // any other reply changes nothing.
                                OkGo.<String>post("https://www.market-app.example/android/market/updateissellgoods.php?action=updateissellgoods")
                                        .params("goodsid", goodsListBeans.get(position).id)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                String s = response.body();
                                                LogUtil.e(s);
                                                if ("1".equals(s)) {
                                                    Toast.makeText(context, "已成功上线此商品", Toast.LENGTH_SHORT).show();
                                                    goodsListBeans.get(position).issell = "1";
                                                    goodsadapter.notifyDataSetChanged();
                                                } else if ("0".equals(s)) {
                                                    Toast.makeText(context, "已成功下线此商品", Toast.LENGTH_SHORT).show();
                                                    goodsListBeans.get(position).issell = "0";
                                                    goodsadapter.notifyDataSetChanged();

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


    /**
     * Feeds the category grid from the label and image arrays; getItem and getItemId return
     * placeholders because the grid's click listener reads only the position.
     */
    private class MyAdapter extends BaseAdapter {

        private final String[] arrText;
        private final int[] arrImages;

        public MyAdapter(String[] arrText, int[] arrImages) {

            this.arrText = arrText;
            this.arrImages = arrImages;
        }

        @Override
        public int getCount() {
            return arrText.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: child lookups run only when a new row is inflated, and recycled
            // rows reuse the holder stored in their tag.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_sort_gridview_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_image_icon);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_sort_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Icon, background and label are reset on every call because a recycled view may still
            // show another position's content.
            holder.iv.setBackgroundResource(R.drawable.icon_background);
            holder.iv.setImageResource(arrImages[position]);
            holder.tv.setText(arrText[position]);
            return convertView;
        }
    }

    /**
     * Caches one grid cell's icon and label views so they are looked up once per inflated cell.
     */
    class Holder {
        ImageView iv;
        TextView tv;
    }

}
