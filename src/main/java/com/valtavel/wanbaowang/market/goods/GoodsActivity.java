/*
 * Shows one product's detail page for the `goodsid` intent extra. `onCreate` binds the views, then
 * fires separate HTTP requests for the product, its shop, videos, related products, joint-purchase
 * offers, review count and recent buyer activity, and each callback fills its own part of the
 * screen. `bindData` stores the parsed `GoodsBean` in `goodsBean` and builds the options, banner,
 * QR code and bottom-bar actions. The quantity buttons, sharing and the order popup read
 * `goodsBean` later. Orders go through `showPopseletservice`, which hands `geshu`, `customselect`
 * and the joint-purchase flags to `OrderActivtiy`. Countdown timers made for joint-purchase
 * entries are kept in `myCounts` and cancelled in `onDestroy`.
 */
package com.valtavel.wanbaowang.market.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.ShopBean;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.LinkupweixinActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.ImageUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

/**
 * Every widget is held in a field so that the network callbacks and click listeners created in
 * different methods can reach the same views. Each field stays null until `findView` has run.
 */
public class GoodsActivity extends Activity {
    private Context context;
    private ImageView backLeft;
    private TextView saveRight;
    private TextView title, price_shuoming,
            tv_shop_label, tv_kefu_lable;
    private Banner banner;
    private RadioGroup selecttype_txt_item;
    private LinearLayout select_option_ll;
    private TextView goodsname;
    private TextView alongbuyprice;
    private TextView goodscontenttext;
    private TextView selledamount;
    private TextView shop_goods_sellinfor;
    private TextView shop_title;
    private ImageView shop_title_image, goodsqrcode, iv_miaosa, iv_shopheadimg, iv_kefu_headimg;
    private TextView shoptextcontent;
    private TextView entershopbtn;
    private TextView custompinglu;
    private TextView shop_goods_juli, kuchun_tv, chuxiaolabel, miaosalabel;
    private LinearLayout ll_bottom_gohome, ll_bottom_kefu, ll_bottom_alonebuy, ll_bottom_doublebuy, ll_bottom_shareweixing, linearlayout_goodsimgs, ll_buying;
    private RelativeLayout rl_rouhui_item, rl_hotsell_item, rl_alongbuylist_item, rl_custompinglu, rl_goodsshortvideo;
    private PopupWindow mPopupWindow, mPopUpWindow_faqihemai, mPopUpWindow_buyingState;
    private ListView popupwindow_listview_faqihemai, popupwindow_listview_buyingState;
    private ArrayList<HeBuyUserListBean> heBuyUserListBeans;
    private ArrayList<BuyingStateBean> buyingStateBeans;
    private RecyclerView recyclerview_shopgoodsstar3, recyclerview_goodsvideo;
    private OtherGoodsSelledStar3Adapter goodsadapter;
    private GoodsVideoAdapter goodsvideoadapter;
    private TextView alonebuy_label_tv, tv_alonebuy_price, tv_alongbuy_price, tv_alongbuy_label_tv, tv_alongbuy_label;
    private TextView hebuyuserlistlookmore;
    private ArrayList<GoodsListBean> goodsListBeans = new ArrayList<>();
    private ViewFlipper viewFlipper_hebuy, viewFlipper_buyingstate;
    private ImageView jian;
    private ImageView jia;
    private TextView number;
    /**
     * Quantity to order, starting at 1. The plus and minus buttons keep it between 1 and the
     * smaller of 10 and the stock; promotional items are pinned to 1. The order intents read it at
     * the moment of the tap.
     */
    private int geshu = 1;
    private String goodsid;
    /**
     * Absolute URL of the first banner image, set in `bindData`. `creatgoodsqrcode` embeds it in
     * the QR code and `sharegoodstoweixin` uses it as the share thumbnail; it stays null when the
     * product has no images.
     */
    private String goodsimgfirst;
    /**
     * Full text of the selected option, not the shortened button label. It is null when the
     * product has no options and is passed unchanged to the order screen.
     */
    private String customselect;

    private ArrayList<GoodsVideoBean> goodsVideoBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `findView` must come first, because every later call fills or attaches listeners to the
        // widgets it looks up. The following calls each start a request or wire click handlers
        // without waiting on one another, so responses may arrive in any order. Handlers that read
        // `goodsBean` need `getGoodsInfor`'s response to have been bound first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        context = this;
        goodsid = getIntent().getStringExtra("goodsid");
        findView();
        getGoodsInfor();
        getShopinfor();
        popwindowyouhui();
        popwindowservice();
        jiajianhaonumber();
        playvideo();
        shopgoodslist();
        hebuyviewFlipper();
        showpingjia();
        showbuyingState();

    }

    /**
     * Parsed product from `getGoodsInfor`, assigned only in `bindData`. It is null before that,
     * which is why the plus button returns early while it is unset.
     */
    GoodsBean goodsBean;
    /**
     * QR code bitmap. `creatgoodsqrcode` writes it, possibly from a worker thread, and the handler
     * and the long-press save read it.
     */
    private Bitmap mBitmap;

    /**
     * Encodes the product share URL, with user key, user id and `goodsid` as query parameters,
     * into a square QR code with a picture in its centre via `CodeUtils`. The app logo is used
     * when there is no first image or its URL ends in gif. Otherwise the image is fetched on a new
     * thread, because Glide's `submit().get()` blocks until the bitmap is ready.
     */
    private void creatgoodsqrcode() {
        String content = "https://www.shopapp.example/android/user/zhuanfagoodstoweixin.php?kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid") + "&goodsid=" + goodsid;
        // One size serves as both width and height, so the code is square: 260 dp converted to
        // pixels for this screen.
        int w_h = DensityUtil.dip2px(context, 260);
        if (TextUtils.isEmpty(goodsimgfirst) || goodsimgfirst.endsWith("gif")) {
            mBitmap = CodeUtils.createImage(content, w_h, w_h, BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // If the load is interrupted or fails, `mBitmap` is not assigned here and
                        // the null check below falls back to the logo.
                        mBitmap = CodeUtils.createImage(content, w_h, w_h, Glide.with(context).asBitmap().load(goodsimgfirst).submit().get());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    if (mBitmap == null) {
                        mBitmap = CodeUtils.createImage(content, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                    }
                    // Views may only be changed on the main thread, so the worker posts a message
                    // and the handler applies the bitmap. The message code itself is never
                    // inspected.
                    handler.sendEmptyMessage(3);
                }
            }.start();
        }
        goodsqrcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Nothing to save until a code has been built.
                if (mBitmap == null) {
                    return false;
                }
                //保存到本地
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Target folder is `shopapp` under the external storage root; `mkdirs` creates
                    // it on the first save.
                    String sdCardDir = Environment.getExternalStorageDirectory() + File.separator + "shopapp" + File.separator;
                    File mapPath = new File(sdCardDir);
                    if (!mapPath.exists()) {
                        mapPath.mkdirs();
                    }
                    // The file name carries the current time in milliseconds, so repeated saves
                    // produce separate files instead of overwriting one another.
                    File imgFile = new File(mapPath, "bao" + (System.currentTimeMillis()) + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imgFile);
                        // JPEG at quality 100. If the file cannot be opened, `fos` stays null and
                        // the flush/close block below skips it.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        LogUtil.e("~~~~~~~~~~二维码已保存到sd中~~~~~~~~~~~~~~~~");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "此二维码已保存至存贮卡的 shopapp 文件夹中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "请赋予存贮卡读写权限", Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs on the main looper. Any message simply
     * shows the current `mBitmap` in `goodsqrcode`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            goodsqrcode.setImageBitmap(mBitmap);
        }
    };

    private void playvideo() {
        // Asks for this product's short videos. A body longer than 20 characters is treated as a
        // list and shows the video section; anything shorter, such as an empty result or a short
        // status code, hides it.
        String url = "https://www.shopapp.example/android/market/goodsshortvideo.php?action=goodsshortvideo";
        LogUtil.e(url);
        PostRequest<String> postRequest = OkGo.<String>post(url).params("goodsid", goodsid);
        postRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    if (response.body().length() > 20) {
                                        rl_goodsshortvideo.setVisibility(View.VISIBLE);
                                        bindplayvideo(response.body());
                                    } else {
                                        rl_goodsshortvideo.setVisibility(View.GONE);
                                    }
                                }
                            }
        );
    }

    GridLayoutManager manager1;

    private void bindplayvideo(String result) {
        // The one-column grid refuses vertical scrolling and has nested scrolling switched off.
        // The list therefore lays out every row at full height and the outer page does all the
        // scrolling.
        goodsVideoBeans = GoodsVideoBean.arrayGoodsVideoBeanFromData(result);
        goodsvideoadapter = new GoodsVideoAdapter(context, goodsVideoBeans);
        recyclerview_goodsvideo.setNestedScrollingEnabled(false);
        recyclerview_goodsvideo.setAdapter(goodsvideoadapter);
        manager1 = new GridLayoutManager(context, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerview_goodsvideo.setLayoutManager(manager1);
    }

    private void showbuyingState() {
        // Fetches recent buyer activity for this product. Bodies of 20 characters or fewer are
        // ignored and leave the ticker empty.
        String url = "https://www.shopapp.example/android/market/showbuyingstateslist.php?action=showbuyingstateslist";
        PostRequest<String> postRequest = OkGo.<String>post(url)
                .params("goodsid", goodsid);
        postRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    if (response.body().length() > 20) {
                                        bindbuyingstatesData(response.body());
                                    }
                                }
                            }
        );
    }

    private void bindbuyingstatesData(String data) {
        // Parses the activity list and, when it is non-empty, makes `ll_buying` open the full-list
        // popup. It then fills `viewFlipper_buyingstate` with one page per two entries. Pages are
        // appended to the flipper, so a second call would add to the earlier ones.
        buyingStateBeans = BuyingStateBean.arrayBuyingStateBeanFromData(data);
        if (buyingStateBeans.size() > 0) {

            ll_buying.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupwindow_buyingStatesList();
                }
            });

            // two entries per flipper page, the last page may hold only one
            int DIVISION = 2;
            // Ceiling division by 2. For example, 5 entries give (5+1)/2 = 3 pages starting at
            // positions 0, 2 and 4, and the third page shows entry 4 alone.
            int quotient = (buyingStateBeans.size() + DIVISION - 1) / DIVISION;
            for (int i = 0; i < quotient; i++) {
                final int position = i * DIVISION;

                View item = View.inflate(context, R.layout.view_flipper_buyingstate_item, null);
                LinearLayout ll_buyingstate_item1 = item.findViewById(R.id.ll_buyingstate_item1);
                LinearLayout ll_buyingstate_item2 = item.findViewById(R.id.ll_buyingstate_item2);
                ImageView buyingstateheadimg1 = item.findViewById(R.id.buyingstateheadimg1);
                ImageView buyingstateheadimg2 = item.findViewById(R.id.buyingstateheadimg2);
                TextView buyingstatenickname1 = item.findViewById(R.id.buyingstatenickname1);
                TextView buyingstatenickname2 = item.findViewById(R.id.buyingstatenickname2);
                TextView buytime1 = item.findViewById(R.id.buytime1);
                TextView buytime2 = item.findViewById(R.id.buytime2);
                TextView buyingstate1 = item.findViewById(R.id.buyingstate1);
                TextView buyingstate2 = item.findViewById(R.id.buyingstate2);


                buyingstatenickname1.setText(buyingStateBeans.get(position).nickname);
                // `addtime` is a timestamp string in seconds, as the multiplication by 1000 below
                // shows; `Utils.convertTimeToFormat` turns it into display text.
                buytime1.setText(Utils.convertTimeToFormat(buyingStateBeans.get(position).addtime));

                // State codes "0" to "5" each select a label; any other code falls back to the
                // label used for "0". A null state throws here.
                buyingstate1.setText(buyingStateBeans.get(position).state.equals("0") ? "正在看此品" : buyingStateBeans.get(position).state.equals("1") ? "已下了订单" : buyingStateBeans.get(position).state.equals("2")
                        ? "已支付了订单" : buyingStateBeans.get(position).state.equals("3") ? "已出货此品" : buyingStateBeans.get(position).state.equals("4")
                        ? "已验收了此品" : buyingStateBeans.get(position).state.equals("5") ? "已5星好评了此品" : "正在看此品");

                Glide.with(context)
                        .load("https://www.shopapp.example/" + buyingStateBeans.get(position).headimg)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(buyingstateheadimg1);


                // Seconds times 1000 gives milliseconds, plus 86,400,000 ms for one day. For
                // example, `addtime` "100" gives 86,500,000.
                long endtime1 = Long.parseLong(buyingStateBeans.get(position).addtime) * 1000 + 1000 * 60 * 60 * 24;
                long nowtime = System.currentTimeMillis();
                long time = endtime1 - nowtime;

                // The second slot is filled only when another entry follows. On the last page of
                // an odd-sized list it is hidden instead.
                if (position + 1 < buyingStateBeans.size()) {
                    buyingstatenickname2.setText(buyingStateBeans.get(position + 1).nickname);
                    buytime2.setText(Utils.convertTimeToFormat(buyingStateBeans.get(position + 1).addtime));
                    buyingstate2.setText(buyingStateBeans.get(position + 1).state.equals("0") ? "正在看此品" : buyingStateBeans.get(position + 1).state.equals("1") ? "已下了订单" : buyingStateBeans.get(position + 1).state.equals("2")
                            ? "已支付了订单" : buyingStateBeans.get(position + 1).state.equals("3") ? "已出货" : buyingStateBeans.get(position + 1).state.equals("4")
                            ? "已验收了此品" : buyingStateBeans.get(position + 1).state.equals("5") ? "已5星好评了此品" : "正在看此品");

                    Glide.with(context)
                            .load("https://www.shopapp.example/" + buyingStateBeans.get(position + 1).headimg)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(buyingstateheadimg2);


                    long endtime2 = Long.parseLong(buyingStateBeans.get(position + 1).addtime) * 1000 + 1000 * 60 * 60 * 24;
                    long time2 = endtime2 - nowtime;

                } else {
                    ll_buyingstate_item2.setVisibility(View.GONE);
                }

                // `position` is fixed per page, so each slot's listener opens the profile of its
                // own entry.
                ll_buyingstate_item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomeActivity.class);
                        intent.putExtra("userid", buyingStateBeans.get(position).userid);
                        context.startActivity(intent);
                    }
                });

                // This listener is attached even when slot two is hidden. A view set to GONE
                // receives no taps, so `position + 1` is not read for a missing entry.
                ll_buyingstate_item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomeActivity.class);
                        intent.putExtra("userid", buyingStateBeans.get(position + 1).userid);
                        context.startActivity(intent);
                    }
                });

                viewFlipper_buyingstate.addView(item);
            }

            //设置ViewFlipper数据更新的动画
            viewFlipper_buyingstate.setInAnimation(context, R.anim.viewflipper_hebuy_in);
            //设置ViewFlipper数据消失的动画
            viewFlipper_buyingstate.setOutAnimation(context, R.anim.viewflipper_hebuy_out);
            //设置ViewFlipper自动切换的时间间隔
            viewFlipper_buyingstate.setAutoStart(true);
            // Pages rotate every 4000 ms. `startFlipping` starts the rotation now, while
            // `setAutoStart` also restarts it whenever the flipper is attached to a window.
            viewFlipper_buyingstate.setFlipInterval(4000);
            viewFlipper_buyingstate.startFlipping();
        }
    }

    private void popupwindow_buyingStatesList() {
        // Shows every buyer-activity entry in a centred popup 90% of the screen wide, building a
        // new `PopupWindow` on each open. It is focusable and closes on an outside touch.
        mPopUpWindow_buyingState = new PopupWindow(context);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_buyingstate_list, null);
        popupwindow_listview_buyingState = contentView.findViewById(R.id.popupwindow_listview_buyingState);
        mPopUpWindow_buyingState.setContentView(contentView);
        mPopUpWindow_buyingState.setWidth((int) (ScreenSizeUtils.getInstance(context).getScreenWidth() * 0.9));
        mPopUpWindow_buyingState.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopUpWindow_buyingState.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopUpWindow_buyingState.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopUpWindow_buyingState.setFocusable(true);
        mPopUpWindow_buyingState.setTouchable(true);
        mPopUpWindow_buyingState.setOutsideTouchable(true);
        mPopUpWindow_buyingState.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopUpWindow_buyingState.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // `isShowing` is checked after `showAtLocation`, so the window behind is dimmed to 0.3
        // only if the popup actually appeared; the dismiss listener restores full opacity.
        if (mPopUpWindow_buyingState.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1f);
        }

        // The adapter reads `buyingStateBeans` directly, so it reflects whichever list
        // `bindbuyingstatesData` parsed last.
        popupwindow_listview_buyingState.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return buyingStateBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return buyingStateBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder = null;
                // Rows are recycled. A new row inflates its layout and caches its child views in a
                // `ViewHolder` tag, while a reused row reads that tag back instead of searching
                // again.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.listview_buyingstates_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.buyingstateheadimg1 = convertView.findViewById(R.id.buyingstateheadimg1);
                    viewHolder.buyingstatenickname1 = convertView.findViewById(R.id.buyingstatenickname1);
                    viewHolder.buytime1 = convertView.findViewById(R.id.buytime1);
                    viewHolder.buyingstate1 = convertView.findViewById(R.id.buyingstate1);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.buyingstatenickname1.setText(buyingStateBeans.get(position).nickname);
                viewHolder.buytime1.setText(Utils.convertTimeToFormat(buyingStateBeans.get(position).addtime));

                viewHolder.buyingstate1.setText(buyingStateBeans.get(position).state.equals("0") ? "正在看此品" : buyingStateBeans.get(position).state.equals("1") ? "已下了订单" : buyingStateBeans.get(position).state.equals("2")
                        ? "已支付了订单" : buyingStateBeans.get(position).state.equals("3") ? "已出货" : buyingStateBeans.get(position).state.equals("4")
                        ? "已验收了此品" : buyingStateBeans.get(position).state.equals("5") ? "已5星好评了此品" : "正在看此品");

                Glide.with(context)
                        .load("https://www.shopapp.example/" + buyingStateBeans.get(position).headimg)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.buyingstateheadimg1);
                return convertView;
            }

            class ViewHolder {
                ImageView buyingstateheadimg1;
                TextView buyingstatenickname1;
                TextView buytime1;
                TextView buyingstate1;
            }

        });

        popupwindow_listview_buyingState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row closes the popup before opening that buyer's profile, so returning
                // from the profile shows the product page undimmed.
                mPopUpWindow_buyingState.dismiss();
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", buyingStateBeans.get(position).userid);
                context.startActivity(intent);
            }
        });

    }

    private void showpingjia() {
        //评价数
        String url = "https://www.shopapp.example/android/market/goodspingjiatiaoshu.php?action=goodspingjiatiaoshu";
        // Requests the review count. The section always opens the review list for this `goodsid`,
        // whatever the count turns out to be.
        PostRequest<String> postRequest = OkGo.<String>post(url).params("goodsid", goodsid);
        postRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    // The body must be a plain integer, because `Integer.parseInt`
                                    // throws on anything else. Only a positive count replaces the
                                    // section label.
                                    if (Integer.parseInt(response.body()) > 0) {
                                        custompinglu.setText("顾客评价 (有" + response.body() + "人评价)");
                                    }
                                }
                            }
        );

        rl_custompinglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowPingJiaListActivity.class);
                intent.putExtra("goodsid", goodsid);
                startActivity(intent);
            }
        });
    }

    private void hebuyviewFlipper() {

        // Sends two independent requests: one for the number of open joint purchases, which sets
        // the label, and one for the list, which fills the ticker. Either the first reply (an
        // empty body or "0") or the second (20 characters or fewer) can hide the section.
        String url = "https://www.shopapp.example/android/market/gethebuyuserslistcount.php?action=gethebuyuserslistcount";
        PostRequest<String> postRequest = OkGo.<String>post(url)
                .params("goodsid", goodsid);
        postRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    // An empty body or the string "0" means there are no open
                                    // joint purchases.
                                    if (response.body().length() > 0 && !"0".equals(response.body())) {
                                        tv_alongbuy_label.setText(response.body() + "人发起合买,请直接参与");
                                    } else {
                                        rl_alongbuylist_item.setVisibility(View.GONE);
                                        viewFlipper_hebuy.setVisibility(View.GONE);
                                    }
                                }
                            }
        );
        String url1 = "https://www.shopapp.example/android/market/gethebuyuserslist.php?action=gethebuyuserslist";
        PostRequest<String> postRequest1 = OkGo.<String>post(url1)
                .params("goodsid", goodsid);
        postRequest1.execute(new StringCallback() {
                                 @Override
                                 public void onSuccess(Response<String> response) {
                                     LogUtil.e(response.body());
                                     if (response.body().length() > 20) {
                                         bindhebuyData(response.body());
                                     } else {
                                         viewFlipper_hebuy.setVisibility(View.GONE);
                                         rl_alongbuylist_item.setVisibility(View.GONE);
                                     }
                                 }
                             }
        );
    }

    private void bindhebuyData(String data) {
        // Makes the section visible, parses the joint-purchase list and builds two-entry pages
        // with the same ceiling division as the buyer-activity ticker. Each entry shows a live
        // countdown to one day after its `paytime`. Tapping an entry opens the order popup to join
        // that purchase.
        rl_alongbuylist_item.setVisibility(View.VISIBLE);
        viewFlipper_hebuy.setVisibility(View.VISIBLE);
        heBuyUserListBeans = HeBuyUserListBean.arrayHeBuyUserListBeanFromData(data);
        if (heBuyUserListBeans.size() > 0) {

            hebuyuserlistlookmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPopupWindowOfFaqihebuyer();
                }
            });

            // two entries per flipper page, the last page may hold only one
            int DIVISION = 2;
            int quotient = (heBuyUserListBeans.size() + DIVISION - 1) / DIVISION;
            for (int i = 0; i < quotient; i++) {
                final int position = i * DIVISION;

                View item = View.inflate(context, R.layout.view_flipper_item, null);
                LinearLayout ll_hebuy_item1 = item.findViewById(R.id.ll_hebuy_item1);
                LinearLayout ll_hebuy_item2 = item.findViewById(R.id.ll_hebuy_item2);
                ImageView faqihebuyuserheadimg1 = item.findViewById(R.id.faqihebuyuserheadimg1);
                ImageView faqihebuyuserheadimg2 = item.findViewById(R.id.faqihebuyuserheadimg2);
                TextView faqihebuyusernickname1 = item.findViewById(R.id.faqihebuyusernickname1);
                TextView faqihebuyusernickname2 = item.findViewById(R.id.faqihebuyusernickname2);
                TextView textView1 = item.findViewById(R.id.remaid_hebuytime1);
                TextView remaid_hebuytime2 = item.findViewById(R.id.remaid_hebuytime2);

                faqihebuyusernickname1.setText(heBuyUserListBeans.get(position).nickname);
                Glide.with(context)
                        .load("https://www.shopapp.example/" + heBuyUserListBeans.get(position).headimg)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(faqihebuyuserheadimg1);

                // `paytime` is in seconds; the deadline is `paytime` × 1000 + 86,400,000 ms. For
                // example, `paytime` 100 gives 86,500,000, and `time` is that minus now, which is
                // negative once the day has passed.
                long endtime1 = Long.parseLong(heBuyUserListBeans.get(position).paytime) * 1000 + 1000 * 60 * 60 * 24;
                long nowtime = System.currentTimeMillis();
                long time = endtime1 - nowtime;
                // Each timer is recorded in `myCounts` so `onDestroy` can cancel it. A countdown
                // whose time is zero or negative goes straight to `onFinish` and shows the
                // invitation text.
                myCounts.add(new MyCount(time, 100, textView1).start());

                if (position + 1 < heBuyUserListBeans.size()) {
                    faqihebuyusernickname2.setText(heBuyUserListBeans.get(position + 1).nickname);
                    Glide.with(context)
                            .load("https://www.shopapp.example/" + heBuyUserListBeans.get(position + 1).headimg)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(faqihebuyuserheadimg2);

                    long endtime2 = Long.parseLong(heBuyUserListBeans.get(position + 1).paytime) * 1000 + 1000 * 60 * 60 * 24;
                    long time2 = endtime2 - nowtime;
                    myCounts.add(new MyCount(time2, 100, remaid_hebuytime2).start());

                } else {
                    ll_hebuy_item2.setVisibility(View.GONE);
                }

                ll_hebuy_item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Arguments: joint buy "1", not starting a new purchase "0", then this
                        // entry's initiator `userid` and its joint-purchase id.
                        showPopseletservice("1", "0", heBuyUserListBeans.get(position).userid, heBuyUserListBeans.get(position).id);
                    }
                });

                ll_hebuy_item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopseletservice("1", "0", heBuyUserListBeans.get(position + 1).userid, heBuyUserListBeans.get(position + 1).id);
                    }
                });

                viewFlipper_hebuy.addView(item);
            }

            //设置ViewFlipper数据更新的动画
            viewFlipper_hebuy.setInAnimation(context, R.anim.viewflipper_hebuy_in);
            //设置ViewFlipper数据消失的动画
            viewFlipper_hebuy.setOutAnimation(context, R.anim.viewflipper_hebuy_out);
            //设置ViewFlipper自动切换的时间间隔
            viewFlipper_hebuy.setAutoStart(true);
            viewFlipper_hebuy.setFlipInterval(4000);
            viewFlipper_hebuy.startFlipping();

        }
    }

    private void openPopupWindowOfFaqihebuyer() {
        // Uses the same popup setup as the buyer-activity list, but lists every open joint
        // purchase. Choosing a row closes the popup and opens the order popup to join that
        // purchase.
        mPopUpWindow_faqihemai = new PopupWindow(context);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_faqihebuyuserlist, null);
        popupwindow_listview_faqihemai = contentView.findViewById(R.id.popupwindow_listview_faqihemai);
        mPopUpWindow_faqihemai.setContentView(contentView);
        mPopUpWindow_faqihemai.setWidth((int) (ScreenSizeUtils.getInstance(context).getScreenWidth() * 0.9));
        mPopUpWindow_faqihemai.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopUpWindow_faqihemai.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopUpWindow_faqihemai.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopUpWindow_faqihemai.setFocusable(true);
        mPopUpWindow_faqihemai.setTouchable(true);
        mPopUpWindow_faqihemai.setOutsideTouchable(true);
        mPopUpWindow_faqihemai.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopUpWindow_faqihemai.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        if (mPopUpWindow_faqihemai.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1f);
        }

        popupwindow_listview_faqihemai.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return heBuyUserListBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return heBuyUserListBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // View recycling works as in the buyer-activity popup: new rows store a
                // `ViewHolder` tag, reused rows read it back.
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.listview_faqihemai_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.faqihebuyuserheadimg = convertView.findViewById(R.id.faqihebuyuserheadimg);
                    viewHolder.faqihebuyusernickname = convertView.findViewById(R.id.faqihebuyusernickname);
                    viewHolder.remaid_hebuytime = convertView.findViewById(R.id.remaid_hebuytime);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.faqihebuyusernickname.setText(heBuyUserListBeans.get(position).nickname);

                Glide.with(context)
                        .load("https://www.shopapp.example/" + heBuyUserListBeans.get(position).headimg)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.faqihebuyuserheadimg);

                long endtime = Long.parseLong(heBuyUserListBeans.get(position).paytime) * 1000 + 1000 * 60 * 60 * 24;
                long nowtime = System.currentTimeMillis();
                long time = endtime - nowtime;

                return convertView;
            }

            class ViewHolder {
                ImageView faqihebuyuserheadimg;
                TextView faqihebuyusernickname;
                TextView remaid_hebuytime;
            }

        });

        popupwindow_listview_faqihemai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopUpWindow_faqihemai.dismiss();
                showPopseletservice("1", "0", heBuyUserListBeans.get(position).userid, heBuyUserListBeans.get(position).id);
            }
        });
    }

    private void jiajianhaonumber() {
        // Wires the plus and minus buttons around the number view. Both re-read the count from its
        // text first, so the `TextView` holds the value between clicks and `geshu` is refreshed
        // from it.
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock and promotion flags come from `goodsBean`, so plus does nothing before the
                // product has loaded.
                if (goodsBean == null) {
                    return;
                }
                geshu = Integer.parseInt(number.getText().toString());
                // Promotional items (`ischuxiaoping` "1") are reset to 1 on every plus press, with
                // a toast.
                if (goodsBean.ischuxiaoping.equals("1")) {
                    number.setText("1");
                    geshu = 1;
                    Toast.makeText(context, "促销品只能买一件", Toast.LENGTH_SHORT).show();
                } else {
                    // The upper bound is the smaller of 10 and `kuchunshu`. With stock 3 and the
                    // count at 3, a press leaves 3 and shows the limit toast; with stock 50 the
                    // count stops at 10. `kuchunshu` must parse as an integer.
                    if (geshu < 10) {
                        if (geshu < Integer.parseInt(goodsBean.kuchunshu)) {
                            geshu++;
                            number.setText(geshu + "");
                        } else {
                            number.setText(geshu + "");
                            Toast.makeText(context, "已经到最大值了,不能再加了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        number.setText(geshu + "");
                        Toast.makeText(context, "已经到最大值了,不能再加了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geshu = Integer.parseInt(number.getText().toString());
                // The lower bound is 1: pressing minus at 1 keeps 1 and shows the minimum toast.
                if (geshu > 1) {
                    geshu--;
                    number.setText(geshu + "");
                } else {
                    number.setText("1");
                    geshu = 1;
                    Toast.makeText(context, "已经到最小值了,不能再减了", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void shopgoodslist() {
        // Fetches the related-products grid. A negative integer body starts `LoginWithWeixin`'s
        // login and closes this screen. Bodies longer than 20 characters are parsed, and anything
        // else leaves the grid empty.
        String url = "https://www.shopapp.example/android/market/getgoodssellstars3.php?action=getgoodssellstars3";
        PostRequest<String> postRequest = OkGo.<String>post(url)
                .params("goodsid", goodsid);
        postRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                                        //重新登录
                                        new LoginWithWeixin(context).login();
                                        finish();
                                    } else if (response.body().length() > 20) {
                                        processData(response.body());
                                    }
                                }
                            }
        );
    }

    /**
     * Column count for the related-products grid, shared by the adapter and the layout manager so
     * both agree on the span.
     */
    int row = 3;//列数
    GridLayoutManager manager;

    private void processData(String result) {
        // Uses the same non-scrolling grid setup as `bindplayvideo`, here with `row` columns, so
        // every related product is laid out and the page scrolls as one.
        goodsListBeans = GoodsListBean.arrayGoodsListBeanFromData(result);
        goodsadapter = new OtherGoodsSelledStar3Adapter(context, goodsListBeans, row);
        recyclerview_shopgoodsstar3.setNestedScrollingEnabled(false);
        recyclerview_shopgoodsstar3.setAdapter(goodsadapter);
        manager = new GridLayoutManager(context, row) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerview_shopgoodsstar3.setLayoutManager(manager);

    }

    private void popwindowservice() {
        // Both info panels go through `showPop` and differ only in the layout they inflate.
        rl_hotsell_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(R.layout.popupwindow_fuwu);
            }
        });
    }

    private void popwindowyouhui() {
        rl_rouhui_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(R.layout.popupwindow_youhui);
            }
        });
    }

    private void showPop(int layoutid) {
        // Builds a new popup each time: full width, 70% of the screen height, anchored to the
        // bottom of `layout_main`. The inflated layout must contain a view with id
        // `closepopwindowicon`, whose click dismisses it. `mPopupWindow` is shared with
        // `showPopseletservice`, so whichever opened last owns the field.
        mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(this).inflate(layoutid, null);
        View close_popupwindows = view.findViewById(R.id.closepopwindowicon);
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight((int) (ScreenSizeUtils.getInstance(context).getScreenHeight() * 0.7));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_anim);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        if (mPopupWindow.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1f);
        }
        close_popupwindows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not just one view. `FLAG_DIM_BEHIND` is
        // added on every call, including when the alpha is restored to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void getGoodsInfor() {

        // Loads the product by GET, with `goodsid` in the query. The reply is handled in four
        // ways: a negative integer starts login and finishes; a body over 20 characters goes to
        // `bindData`; "0" shows an unavailable-item toast and finishes; any other short body just
        // finishes.
        OkGo.<String>get("https://www.shopapp.example/android/market/getGoodsInfor.php?action=getGoodsInfor&goodsid=" + goodsid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response may arrive after the page is gone, and binding views of a
                        // destroyed activity is skipped.
                        if (isDestroyed()) return;

                        LogUtil.e(response.body());

                        if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                            //重新登录
                            new LoginWithWeixin(context).login();
                            finish();
                        } else if (response.body().length() > 20) {
                            bindData(response.body());
                        } else if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) == 0) {
                            Toast.makeText(context, "此品或已删除或已停售或库存不足", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Every joint-purchase countdown started by `bindhebuyData`, kept so `onDestroy` can stop them
     * all.
     */
    private final List<CountDownTimer> myCounts = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Cancelling removes pending ticks. Without it the timers would keep writing to this
        // page's `TextView`s after the activity is destroyed.
        for (CountDownTimer count : myCounts) {
            count.cancel();
        }
        myCounts.clear();
        super.onDestroy();
    }

    /**
     * Countdown that writes the remaining time into one `TextView`: on every tick (100 ms as used
     * here) and with the invitation text when time runs out.
     */
    class MyCount extends CountDownTimer {
        private TextView textview;

        public MyCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长,和计时的时间间隔
            this.textview = textView;
        }

        @Override
        public void onFinish() {
            textview.setText("邀请您合买");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Date date = new Date();
            date.setTime(millisUntilFinished);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.S");
            // a span, not a date: whole days counted apart, the rest in GMT
            format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            // Example: 90,061,500 ms gives 1 day and, since the formatter drops the whole day,
            // "01:01:01.500". A new `SimpleDateFormat` is built on every tick.
            textview.setText("剩余时间:" + millisUntilFinished / (1000 * 60 * 60 * 24) + "天" + format.format(date));
        }
    }

    private void bindData(String result) {
        // Binds the parsed product to the page and sets up everything that depends on it: labels,
        // promotion and flash-sale badges, option buttons, banner, image list, QR code, price
        // difference and the bottom-bar actions.
        goodsBean = GoodsBean.objectFromData(result);
        title.setText(goodsBean.goodsname);
        // The price is styled through HTML: a red small currency sign followed by the joint price
        // in big bold type.
        String string = "<font color='#FF0000'><small>¥</small><big><b>" + goodsBean.alongprice + "</b></big></font>";
        alongbuyprice.setText(Html.fromHtml(string));
        // A sold count of "0" shows an empty label instead of "0 sold".
        selledamount.setText("0".equals(goodsBean.goodscount) ? "" : "已销" + goodsBean.goodscount + "件");
        goodsname.setText(goodsBean.goodsname);

        if (goodsBean.ischuxiaoping.equals("1")) {
            chuxiaolabel.setVisibility(View.VISIBLE);
        } else {
            chuxiaolabel.setVisibility(View.GONE);
        }

        // `miaostarttime` is a timestamp in seconds, and "0" means there is no flash sale. The
        // badge shows until one day after the start: a start of 100 s gives an end of 86,500,000
        // ms, and the badge is visible while now is at or before that.
        if ("0".equals(goodsBean.miaostarttime)) {
            iv_miaosa.setVisibility(View.GONE);
            miaosalabel.setVisibility(View.GONE);
        } else {
            //上架时间转换
            long l = Long.parseLong(goodsBean.miaostarttime);
            l = l * 1000;
            long endtime = l + 1000 * 60 * 60 * 24;
            long nowTime = System.currentTimeMillis();
            if (endtime >= nowTime) {
                iv_miaosa.setVisibility(View.VISIBLE);
                miaosalabel.setVisibility(View.VISIBLE);
            } else {
                iv_miaosa.setVisibility(View.GONE);
                miaosalabel.setVisibility(View.GONE);
            }
        }

        kuchun_tv.setText("库存:" + goodsBean.kuchunshu);

        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params_rb.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4));

        List<String> list = new ArrayList<>();
        // An empty option string gives no buttons; otherwise each comma-separated value becomes
        // one option, so "red,blue" yields two.
        if (goodsBean.customeroption.length() > 0) {
            String[] split = goodsBean.customeroption.split(",");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }
        }
        for (int j = 0; j < list.size(); j++) {
            RadioButton tempButton = new RadioButton(this);
            //去掉radiobutton前面的小圆点
            tempButton.setBackgroundResource(R.drawable.radio_group_selector);
            tempButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            tempButton.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4));
            String s;
            // Labels longer than 12 characters are cut to their first 12. The toast and
            // `customselect` still use the full text from `list`.
            if (list.get(j).length() > 12) {
                s = list.get(j).substring(0, 12);
            } else {
                s = list.get(j);
            }
            tempButton.setText(s);
            tempButton.setTextColor(getResources().getColorStateList(R.drawable.color_radiobutton));
            tempButton.setTextSize(16);
            // The button id equals its list index, which lets the change listener map `checkedId`
            // straight back into `list`.
            tempButton.setId(j);
            tempButton.setGravity(Gravity.CENTER);

            final int finalJ = j;
            tempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, list.get(finalJ), Toast.LENGTH_SHORT).show();
                }
            });

            //添加到RadioGroup中
            selecttype_txt_item.addView(tempButton, params_rb);
        }

        if (list.size() > 0) {
            select_option_ll.setVisibility(View.VISIBLE);
            // `check(0)` runs before the listener is attached, so `customselect` is set to the
            // first option by hand.
            selecttype_txt_item.check(0);
            customselect = list.get(0);
            selecttype_txt_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    customselect = list.get(checkedId);
                }
            });
        } else {
            select_option_ll.setVisibility(View.GONE);
        }

        goodscontenttext.setText(goodsBean.goodscontent);

        tv_alongbuy_price.setText("¥" + goodsBean.alongprice);
        tv_alonebuy_price.setText("¥" + goodsBean.aloneprice);

        if (TextUtils.isEmpty(goodsBean.images)) {
            banner.setVisibility(View.GONE);
        } else {
            // `images` is a "|"-separated list of relative paths, each prefixed with the site
            // root. For example, "a.jpg|b.jpg" becomes two absolute URLs.
            String[] split = goodsBean.images.split("\\|");
            for (int i = 0; i < split.length; i++) {
                split[i] = "https://www.shopapp.example/" + split[i];
            }

            //使用Arrays的方法asList; 获得到字符串转换的数组
            List<String> stringList = Arrays.asList(split);
            //把字符串转换集合
            final ArrayList<String> imageUrls = new ArrayList<>(stringList);
            // `goodsimgfirst` must be set before `creatgoodsqrcode` below, which embeds that
            // image.
            goodsimgfirst = imageUrls.get(0);
            banner.setImages(imageUrls)
                    .setDelayTime(4000)
                    .setImageLoader(new GlideImageLoader())
                    .start();

            // Tapping a banner slide opens the full-screen pager at that slide's index.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    imageBrower(position, imageUrls);
                }
            });

            // The QR code is built only in this branch, that is, when the product has at least one
            // image path.
            creatgoodsqrcode();

            // Each image is also stacked full-width in `linearlayout_goodsimgs`, and tapping one
            // opens the pager at its index.
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Glide.with(context).load(imageUrls.get(i)).into(imageView);
                linearlayout_goodsimgs.addView(imageView);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageBrower(finalI, imageUrls);
                    }
                });
            }
        }

        // The joint-buy saving is the solo price minus the joint price, to two decimals: 59.9 −
        // 49.9 shows "10.00". Both prices must parse as doubles.
        double cha = Double.parseDouble(goodsBean.aloneprice) - Double.parseDouble(goodsBean.alongprice);
        DecimalFormat df = new DecimalFormat("##0.00");
        price_shuoming.setText("合买比单买优惠" + df.format(cha) + "元");

        ll_bottom_gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", goodsBean.shopid);
                context.startActivity(intent);
            }
        });

        ll_bottom_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", goodsBean.userid);
                context.startActivity(intent);
            }
        });

        ll_bottom_alonebuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying alone: `ihe` "0", `isfaqi` "1", with no inviter id and no joint-purchase
                // id.
                showPopseletservice("0", "1", "0", "0");

            }
        });

        ll_bottom_doublebuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting a new joint purchase: `ihe` "1", `isfaqi` "1", with no inviter and no
                // existing purchase to join.
                showPopseletservice("1", "1", "0", "0");

            }
        });

        ll_bottom_shareweixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom share button sends to a chat (true); the title-bar button in
                // `findView` sends to the timeline (false).
                sharegoodstoweixin(true);
            }
        });

    }

    private void sharegoodstoweixin(boolean sharefriend) {
        // Sends the product page link through the WeChat SDK. The title is the name plus the joint
        // price, and the description uses `information` when it is present. The 120×120 thumbnail
        // starts as a scaled logo and is replaced by the first product image if `ImageUtils` can
        // fetch it; that fetch and the send run on a new thread.
        IWXAPI mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        //分享链接(网页)
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "https://www.shopapp.example/android/user/zhuanfagoodstoweixin.php?kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid") + "&goodsid=" + goodsid;
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.description = TextUtils.isEmpty(goodsBean.information) ? goodsBean.alongprice + "元/件，超级实惠爆款商品信息,惊爆您的眼球,全在优选商城App,立即购买,立即发货,7天无理由退货！"
                : goodsBean.alongprice + "元/件，超级实惠爆款商品信息,惊爆您的眼球," + goodsBean.information;
        msg.title = goodsBean.goodsname + "," + goodsBean.alongprice + "元/件";
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo4);
        // A one-element array lets the worker thread replace the thumbnail while the variable
        // itself stays effectively final for the anonymous class.
        Bitmap thumbBmp[] = {Bitmap.createScaledBitmap(bmp, 120, 120, true)};
        bmp.recycle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //  下面可以使用图片url请求，得到输入流，把流转换为Bitmap
                try {
                    Bitmap bitmap = ImageUtils.getBitMBitmap(goodsimgfirst);
                    // Any exception while fetching or scaling keeps the logo thumbnail, and the
                    // send below still goes ahead.
                    thumbBmp[0] = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.thumbData = LinkupweixinActivity.bmpToByteArray(thumbBmp[0], true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransction("webpage");
                req.message = msg;
                // `WXSceneSession` targets a chat and `WXSceneTimeline` the timeline.
                if (sharefriend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                mWXApi.sendReq(req);
            }
        }).start();
    }

    public String buildTransction(final String type) {
        // Transaction id for the request: the type followed by the current milliseconds, so
        // "webpage" at 1234 gives "webpage1234". A null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void getShopinfor() {

        //获取店铺信息
        OkGo.<String>get("https://www.shopapp.example/android/market/getshopinforbygoodsid.php?action=getshopinforbygoodsid&goodsid=" + goodsid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        if (response.body().length() > 20) {
                            bindshopData(response.body());
                        }
                    }
                });

        //获取店铺销售额
        OkGo.<String>get("https://www.shopapp.example/android/market/getshopsellinfor.php?action=getshopsellinfor&goodsid=" + goodsid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The sales reply must contain "|". For example, "12|340" shows 12
                        // products on sale and 340 sold in total.
                        if (response.body().length() > 2 && response.body().contains("|")) {
                            String[] shuliang=response.body().split("\\|");
                            shop_goods_sellinfor.setText("本店在售总共"+shuliang[0]+"种商品,共销"+shuliang[1]+"件");
                        }
                    }
                });
    }

    ShopBean shopBean;

    private void bindshopData(String result) {
        // The shop name and description arrive percent-encoded and are decoded for display.
        shopBean = ShopBean.objectFromData(result);

        shop_title.setText(Uri.decode(shopBean.name));

        shoptextcontent.setText(Uri.decode(shopBean.information));

        // The distance comes from `Utils.GetJWDistance`, using the user's cached longitude and
        // latitude and the shop's coordinates in the same order.
        String jvli = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"),
                CacheUtils.getString(context, "latitude"),
                shopBean.longitude,
                shopBean.latitude
        );
        shop_goods_juli.setText(shopBean.address + "   距我" + jvli);
        shop_goods_juli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看店铺位置
                Intent intent = new Intent(context, ShowLocationMapActivity.class);

                // The shop id, latitude and longitude are sent as doubles, so each must be numeric
                // when the user taps, or `parseDouble` throws.
                intent.putExtra("shopid", Double.parseDouble(shopBean.id));
                intent.putExtra("lat", Double.parseDouble(shopBean.latitude));
                intent.putExtra("lng", Double.parseDouble(shopBean.longitude));
                intent.putExtra("headimg", "https://www.shopapp.example/" + shopBean.headimg);
                context.startActivity(intent);
            }
        });

        Glide.with(context)
                .load("https://www.shopapp.example/" + shopBean.headimg)
                .apply(new RequestOptions()
                        .centerCrop()//缩放图片填满ImageView（可能会有部分图片超出屏幕无法显示）
                        .error(R.drawable.logo)//错误占位图
                        .priority(Priority.HIGH))//加载优先级
                .into(shop_title_image);

        // Tapping the shop picture opens the shop's home page.
        shop_title_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", shopBean.id);
                context.startActivity(intent);
            }
        });

        entershopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the shop phone prefilled; `ACTION_DIAL` leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + shopBean.phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * @param ihe    是否合买
     * @param isfaqi 是否可发起合买
     * @param uid    邀请人ID
     * @param oid    合买报名ID
     */
    private void showPopseletservice(final String ihe, final String isfaqi, final String uid, final String oid) {
        // Order popup with two choices, `ll_tohome` and `ll_toshop`; `ll_tohome` shows only when
        // `iswaimai` or `waimai` is "1". `goodsBean` is read at once, so `bindData` must already
        // have run. Both rows start `OrderActivtiy` with the same extras except `stype` ("1" for
        // `ll_tohome`, "0" for `ll_toshop`), reading `geshu` and `customselect` at tap time.
        mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_toshoportohome, null);
        View close_popupwindows = view.findViewById(R.id.closepopwindowicon);
        View ll_tohome, ll_toshop;
        ll_tohome = view.findViewById(R.id.ll_tohome);
        ll_toshop = view.findViewById(R.id.ll_toshop);
        if (goodsBean.iswaimai.equals("1") || goodsBean.waimai.equals("1")) {
            ll_tohome.setVisibility(View.VISIBLE);
        } else {
            ll_tohome.setVisibility(View.GONE);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight((int) (ScreenSizeUtils.getInstance(context).getScreenHeight() * 0.7));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_anim);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        if (mPopupWindow.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1f);
        }
        close_popupwindows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        ll_tohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderActivtiy.class);
                intent.putExtra("goodsid", goodsid);
                intent.putExtra("geshu", geshu);
                intent.putExtra("customselect", customselect);
                intent.putExtra("he", ihe);
                intent.putExtra("isfaqi", isfaqi);
                intent.putExtra("uid", uid);
                intent.putExtra("stype", "1");
                intent.putExtra("oid", oid);
                startActivity(intent);
                // The popup is dismissed after starting the order screen, which restores the
                // window alpha through the dismiss listener.
                mPopupWindow.dismiss();
            }
        });
        ll_toshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderActivtiy.class);
                intent.putExtra("goodsid", goodsid);
                intent.putExtra("geshu", geshu);
                intent.putExtra("customselect", customselect);
                intent.putExtra("he", ihe);
                intent.putExtra("isfaqi", isfaqi);
                intent.putExtra("uid", uid);
                intent.putExtra("stype", "0");
                intent.putExtra("oid", oid);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
    }

    private void findView() {
        // Looks up every widget once and attaches the back button and the title-bar share action,
        // which posts to the timeline.
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        saveRight = findViewById(R.id.right_submit_text);
        saveRight.setAlpha(1);
        saveRight.setTextSize(10);
        saveRight.setText("转朋友圈");
        saveRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharegoodstoweixin(false);
            }
        });
        banner = findViewById(R.id.banner);
        alongbuyprice = findViewById(R.id.alongbuyprice);
        selledamount = findViewById(R.id.selledamount);
        goodsname = findViewById(R.id.goodsname);

        selecttype_txt_item = findViewById(R.id.selecttype_txt_item);
        shop_title = findViewById(R.id.shop_title);
        shop_title_image = findViewById(R.id.shop_title_image);
        entershopbtn = findViewById(R.id.entershopbtn);
        goodscontenttext = findViewById(R.id.goodscontenttext);
        shoptextcontent = findViewById(R.id.shoptextcontent);
        shop_goods_juli = findViewById(R.id.shop_goods_juli);
        ll_bottom_gohome = findViewById(R.id.ll_bottom_gohome);
        ll_bottom_kefu = findViewById(R.id.ll_bottom_kefu);
        tv_alongbuy_price = findViewById(R.id.tv_alongbuy_price);
        tv_alonebuy_price = findViewById(R.id.tv_alonebuy_price);
        ll_bottom_alonebuy = findViewById(R.id.ll_bottom_alonebuy);
        ll_bottom_doublebuy = findViewById(R.id.ll_bottom_doublebuy);
        ll_bottom_shareweixing = findViewById(R.id.ll_bottom_shareweixing);
        price_shuoming = findViewById(R.id.price_shuoming);
        tv_alongbuy_label = findViewById(R.id.tv_alongbuy_label);
        hebuyuserlistlookmore = findViewById(R.id.hebuyuserlistlookmore);
        rl_custompinglu = findViewById(R.id.rl_custompinglu);
        rl_goodsshortvideo = findViewById(R.id.rl_goodsshortvideo);
        custompinglu = findViewById(R.id.custompinglu);
        shop_goods_sellinfor = findViewById(R.id.shop_goods_sellinfor);
        kuchun_tv = findViewById(R.id.kuchun_tv);
        chuxiaolabel = findViewById(R.id.chuxiaolabel);
        miaosalabel = findViewById(R.id.miaosalabel);
        select_option_ll = findViewById(R.id.select_option_ll);
        rl_rouhui_item = findViewById(R.id.rl_rouhui_item);
        rl_hotsell_item = findViewById(R.id.rl_hotsell_item);
        rl_alongbuylist_item = findViewById(R.id.rl_alongbuylist_item);
        recyclerview_shopgoodsstar3 = findViewById(R.id.recyclerview_shopgoodsstar3);
        recyclerview_goodsvideo = findViewById(R.id.recyclerview_goodsvideo);
        linearlayout_goodsimgs = findViewById(R.id.linearlayout_goodsimgs);
        ll_buying = findViewById(R.id.ll_buying);
        alonebuy_label_tv = findViewById(R.id.alonebuy_label_tv);
        tv_alongbuy_label_tv = findViewById(R.id.tv_alongbuy_label_tv);
        viewFlipper_hebuy = findViewById(R.id.viewFlipper_hebuy);
        viewFlipper_buyingstate = findViewById(R.id.viewFlipper_buyingstate);
        jian = findViewById(R.id.jian);
        jia = findViewById(R.id.jia);
        number = findViewById(R.id.number);
        iv_miaosa = findViewById(R.id.iv_miaosa);
        iv_shopheadimg = findViewById(R.id.iv_shopheadimg);
        iv_kefu_headimg = findViewById(R.id.iv_kefu_headimg);
        tv_shop_label = findViewById(R.id.tv_shop_label);
        tv_kefu_lable = findViewById(R.id.tv_kefu_lable);
        goodsqrcode = findViewById(R.id.goodsqrcode);
    }

    /**
     * Opens the full-screen pager with all image URLs, starting at `position`.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Banner image loader that passes each path straight to Glide.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
