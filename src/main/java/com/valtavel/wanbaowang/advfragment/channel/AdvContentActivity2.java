/*
 * Shows one advert post and its comments, with the advert picked by the "id" extra of the
 * launching intent. onCreate calls initUrl first, because both request URLs end in "id=" and need
 * that id appended. It then starts three requests. The advert JSON is parsed into ContentBean and
 * bound to the header views. A red-packet check decides whether the claim button appears. Comments
 * are fetched page by page into pingBeans, which the inner adapter reads directly. A return from
 * the comment editor, or a pull-to-refresh, starts again from page 0; load-more appends the next
 * page. The share buttons send the advert link through the WX open SDK.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.advfragment.channel.hongbao.AdvHongbaoinforActivity;
import com.valtavel.wanbaowang.tabfragment.fabu.PingLunMainTieActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.GetListViewHeight;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.ImageUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdvContentActivity2 extends Activity implements  MyScrollView.OnScrollListener{
    /**
     * BaseUrl1 is put in front of every relative image path split from an images string, for the
     * advert grid and for each comment grid.
     */
    private String BaseUrl1 = "https://www.portal-site.example/";
    private String BaseUrl2 = "https://www.portal-site.example/android/";
    /**
     * Both URLs end in "id=" so initUrl can append adv_id; requestPinglun then adds "&p=" and the
     * page number to the comment URL on each call.
     */
    private String zhaopinUrl = BaseUrl2 + "content.php?goto=adv&id=";
    private String zhaopinUrl2 = BaseUrl2 + "content.php?goto=ping&id=";
    private ImageView backLeft, saveRight;
    private ImageView iv_avatar,ninghongbaoimg;
    private TextView tv_username;
    private TextView tv_advcontent,ninghongbaomoney,ninghongbaonickname;
    private TextView tv_infor_location;
    private TextView tv_infor_fabutime;
    private TextView zhuangfa;
    private TextView ping;
    private TextView zan;
    private TextView yue;
    private NineGridView gridview;
    private ListView listview_pinglun;
    private ContentBean contentBean;
    /**
     * Absolute advert image URLs, set by bindImagesIntoGridView2. zhuangfawx uses the first entry
     * as the share thumbnail and uses a bundled logo while this is null or empty.
     */
    private ArrayList<String> imageUrls;
    /**
     * pingBeans is the list the adapter reads. A first-page response replaces it. A load-more
     * response is parsed into pingBeans_loadmore and appended to it.
     */
    private ArrayList<PingBean> pingBeans, pingBeans_loadmore;
    private AdvContentActivityAdapter adapter;
    /**
     * xUtils image options used for comment avatars in the adapter; built once in onCreate with a
     * 30dp corner radius.
     */
    private ImageOptions options;
    private String adv_id;
    private Context context;
    private ImageView content_video_play_key;

    private LinearLayout mTabViewLayout;
    private LinearLayout mTopTabViewLayout;
    private LinearLayout mTopView;
    private LinearLayout ll_zhuanfa, ll_zhuanfa_friends, ll_pinglun, ll_dianzan,
            ll_ninghongbaolinear,ll_displaylinear;
    private ImageView favorite,ninghongbaoheadimg;
    private TextView zan_bottom;
    private SmartRefreshLayout refreshLayout;
    /**
     * Index of the comment page last requested; 0 is the first page.
     */
    private int page = 0;
    /**
     * Tells requestPinglun's callback whether to replace the comment list or append to it.
     */
    private boolean isLoadmore = false;
    /**
     * True sends the share to a chat session, false to the timeline; each share button sets it
     * just before calling zhuangfawx.
     */
    private boolean sharefriend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_adv_content3);

        // Runs before findViews; it only looks up the scroll and tab layouts and registers this
        // activity as the scroll listener.
        initScrollView();

        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)
                .setCrop(true)
                .setRadius(DensityUtil.dip2px(30))
                .setUseMemCache(true)
                .build();

        // Must precede the requests below, since it appends adv_id to both URLs they use.
        initUrl();
        findViews();
        // The advert and comment requests run side by side and their callbacks may arrive in
        // either order; each one binds only its own views.
        getDataFromNetbyOKGo();
        requestPinglun();
        initListener();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code ll_pinglun uses to start PingLunMainTieActivity, and only result
        // code 37 from it triggers a reload.
        if (requestCode == 36 && resultCode == 37) {
            // Paging is reset so the comment response replaces the list with page 0 instead of
            // appending; the advert is fetched again as well, so its counters refresh.
            page = 0;
            isLoadmore = false;
            getDataFromNetbyOKGo();
            requestPinglun();
        }

    }

    /**
     * Fetches comments without a page parameter and always replaces pingBeans, rebuilding the
     * adapter; it sends the same cached wxunionid and userid as requestPinglun.
     */
    private void requestPinglun2() {
        LogUtil.e(zhaopinUrl2);
        PostRequest<String> request = OkGo.<String>post(zhaopinUrl2)
                .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                .params("userid", CacheUtils.getString(context, "userid"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                pingBeans = PingBean.arrayPingBeanFromData(response.body());
                bindPingListView();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.e("requestPinglun2联网完成");
            }
        });
    }

    /**
     * Posts for comment page "page" with the cached wxunionid and userid. For example, with id 15
     * and page 2 the URL ends in "id=15&p=2".
     */
    private void requestPinglun() {
        LogUtil.e(zhaopinUrl2 + "&p=" + page);
        PostRequest<String> request = OkGo.<String>post(zhaopinUrl2 + "&p=" + page)
                .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                .params("userid", CacheUtils.getString(context, "userid"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A first page rebuilds the adapter through bindPingListView. A later page is
                // added to the existing pingBeans and the current adapter is notified, so an
                // adapter must already exist; onLoadMore sets isLoadmore only when it does.
                if (!isLoadmore) {
                    pingBeans = PingBean.arrayPingBeanFromData(response.body());
                    bindPingListView();
                } else {
                    pingBeans_loadmore = PingBean.arrayPingBeanFromData(response.body());
                    pingBeans.addAll(pingBeans_loadmore);
                    adapter.notifyDataSetChanged();
                    // The list height is recalculated after the append, as in bindPingListView, so
                    // the added rows are measured together with the old ones.
                    GetListViewHeight.setListViewHeightBasedOnChildren(listview_pinglun);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
            }

        });
    }

    /**
     * Sends the advert as a web page message. It registers the app with the SDK, stops with a
     * toast if the app is not installed, then builds the link, title, description and thumbnail
     * before sending.
     */
    public void zhuangfawx(boolean sharefriend) {
        IWXAPI mWXApi;
        mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        if (!mWXApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        // The advert id is cached before sending so the share result can be linked to this advert
        // afterwards. Nothing is shared until contentBean has loaded.
        if (contentBean == null) {
            return;
        }
        CacheUtils.putString(context, "sharewxadvid", contentBean.getId());

        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link carries the cached userkey and userid and the advert id as query
        // parameters.
        webpage.webpageUrl = "https://www.portal-site.example/android/user/zhuanfa.php?kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid") + "&advid=" + adv_id;
        WXMediaMessage msg1 = new WXMediaMessage(webpage);
        msg1.description = "信息港:专门看您附近有用信息的App,招聘房产汽车家政商业打折等信息全在信息港";
        // With empty content, the title is the nickname plus a fixed sentence. Otherwise the
        // content is decoded as in dataBindView and cut to at most 49 characters: 120 decoded
        // characters give the first 49, and 30 give all 30.
        msg1.title = (TextUtils.isEmpty(contentBean.getContent()) ? contentBean.getNickname() + " 分享给您的信息在信息港App上,请您赏阅!" : Uri.decode(contentBean.getContent().replace("&#160;", " ").replace("+", "%20")).substring(0, Uri.decode(contentBean.getContent().replace("&#160;", " ").replace("+", "%20")).length() <= 49 ? Uri.decode(contentBean.getContent().replace("&#160;", " ").replace("+", "%20")).length() : 49));
        Bitmap bitmap;
        // No images means the bundled logo4 is used. Otherwise the first image URL is loaded
        // through ImageUtils.getBitMBitmap, and any exception there falls back to logo4.
        if (imageUrls==null||imageUrls.size()<=0){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo4);
        }else {
            try {
                bitmap = ImageUtils.getBitMBitmap(imageUrls.get(0));
            } catch (Exception e) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo4);
            }
        }
        // The thumbnail bytes are produced by bmpToByteArray with a 32 KB target, that is 32768
        // bytes.
        msg1.thumbData = bmpToByteArray(bitmap, 32);

        SendMessageToWX.Req req1 = new SendMessageToWX.Req();
        // The transaction string is "webpage" followed by the current time in milliseconds, giving
        // each request its own tag.
        req1.transaction = buildTransction("webpage");
        req1.message = msg1;
        if (sharefriend) {
            req1.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req1.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        mWXApi.sendReq(req1);
    }

    /**
     * The first encoding is lossless PNG. If it already fits within maxKb * 1024 bytes, the PNG
     * bytes are returned without any JPEG pass. For example, with maxKb 32 a 50,000-byte PNG goes
     * on to JPEG passes until the result is at most 32768 bytes or the quality floor is reached.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int maxKb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        // Each pass re-encodes as JPEG at a quality 10 lower, starting at 100, and the loop
        // compares the byte count with maxKb kilobytes. The last pass is at quality 20, since the loop
        // stops once options reaches 10. If even that pass is larger than maxKb, the quality-20
        // bytes are returned anyway.
        while (output.toByteArray().length > maxKb * 1024 && options != 10) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        return output.toByteArray();
    }

    /**
     * Appends the current millisecond time to type, so "webpage" at time 123456 gives
     * "webpage123456"; a null type gives just the time.
     */
    public String buildTransction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Dereferences the views found in findViews, so it must run after that call, which onCreate
     * does.
     */
    private void initListener() {
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Avatar and name share one listener, which does nothing until contentBean has loaded.
        iv_avatar.setOnClickListener(gotoUserhomepage);
        tv_username.setOnClickListener(gotoUserhomepage);
        ll_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharefriend = true;
                zhuangfawx(sharefriend);
            }
        });
        ll_zhuanfa_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharefriend = false;
                zhuangfawx(sharefriend);
            }
        });
        ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor receives the advert id, and request code 36 is what onActivityResult
                // checks for.
                Intent intent = new Intent(context, PingLunMainTieActivity.class);
                intent.putExtra("id", adv_id);
                startActivityForResult(intent, 36);
            }
        });
        ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The advert id goes both in the query and as a POST parameter. On success, the
                // response body is shown as it is in the top and bottom like counters, and the
                // bottom icon switches to the liked drawable.
                String getdianzanUrl = "https://www.portal-site.example/android/dianzan.php?id=" + adv_id;
                PostRequest<String> request = OkGo.<String>post(getdianzanUrl)
                        .tag(this)
                        .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                        .params("userid", CacheUtils.getString(context, "userid"))
                        .params("id", adv_id);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        zan.setText(response.body());
                        Drawable drawableLeft = getResources().getDrawable(R.drawable.zaningbig);
                        zan_bottom.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                        zan_bottom.setText(response.body());
                    }
                });

            }
        });

        // The classic header shows the time of the last refresh.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 0 of the comments only, not the advert. The header
                // closes after a fixed 1000 ms, whether or not the response has arrived.
                page = 0;
                isLoadmore = false;
                requestPinglun();
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page goes up before the request is sent, even if that request then fails. With no
                // list yet, the first page is asked for.
                page = adapter == null ? 0 : page + 1;
                // isLoadmore is true only when an adapter already exists, so an append never
                // targets a list that was never bound.
                isLoadmore = adapter != null;
                requestPinglun();
                // The footer closes after a fixed 1000 ms, not when the response arrives.
                refreshLayout.finishLoadMore(1000);
            }
        });

    }


    /**
     * Creates a fresh adapter each time. The adapter reads the pingBeans field on every call, so
     * pingBeans must be replaced before this runs for the new rows to appear.
     */
    private void bindPingListView() {
        adapter = new AdvContentActivityAdapter();
        listview_pinglun.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        GetListViewHeight.setListViewHeightBasedOnChildren(listview_pinglun);
    }

    private void findViews() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        saveRight = (ImageView) findViewById(R.id.save_right);
        // The save icon starts fully transparent: it cannot be seen but still takes its place in
        // the layout.
        saveRight.setAlpha(0.0f);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_advcontent = (TextView) findViewById(R.id.tv_advcontent);
        tv_infor_location = (TextView) findViewById(R.id.tv_infor_location);
        tv_infor_fabutime = (TextView) findViewById(R.id.tv_infor_fabutime);
        zhuangfa = (TextView) findViewById(R.id.zhuangfa);
        ping = (TextView) findViewById(R.id.ping);
        zan = (TextView) findViewById(R.id.zan);
        yue = (TextView) findViewById(R.id.yue);
        gridview = (NineGridView) findViewById(R.id.gridview);
        listview_pinglun = (ListView) findViewById(R.id.listview_pinglun);
        ll_zhuanfa = (LinearLayout) findViewById(R.id.ll_zhuanfa);
        ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
        ll_dianzan = (LinearLayout) findViewById(R.id.ll_dianzan);
        zan_bottom = (TextView) findViewById(R.id.zan_bottom);
        ll_zhuanfa_friends = (LinearLayout) findViewById(R.id.ll_zhuanfa_friends);
        ll_ninghongbaolinear=(LinearLayout)findViewById(R.id.ll_ninghongbaolinear);
        ninghongbaoimg=(ImageView)findViewById(R.id.ninghongbaoimg);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        favorite = (ImageView) findViewById(R.id.favorite);
        content_video_play_key = (ImageView) findViewById(R.id.content_video_play_key);
    }

    /**
     * Needs contentBean to be set; proceedData calls it right after parsing. An empty head image
     * shows the logo. A head image starting with "http" is used as is, and any other is prefixed
     * with the site root. It is then loaded with Glide: center-cropped, rounded with radius 40,
     * high priority, and the logo on error.
     */
    private void dataBindView() {
        if (TextUtils.isEmpty(contentBean.getHeadimg())) {
            iv_avatar.setImageResource(R.drawable.logo);
        } else {
            String headimgurl;
            if (contentBean.getHeadimg().startsWith("http")) {
                headimgurl = contentBean.getHeadimg();
            } else {
                headimgurl = "https://www.portal-site.example/" + contentBean.getHeadimg();
            }
            Glide.with(context)
                    .load(headimgurl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.logo)
                            .priority(Priority.HIGH)
                            .transform(new GlideRoundTransform(40)))
                    .into(iv_avatar);
        }
        // Falls back to the username when the nickname is empty.
        tv_username.setText(TextUtils.isEmpty(contentBean.getNickname()) ? contentBean.getUsername() : contentBean.getNickname());
        if (TextUtils.isEmpty(contentBean.getContent())) {
            tv_advcontent.setVisibility(View.GONE);
        } else {
            tv_advcontent.setVisibility(View.VISIBLE);
            // "+" is turned into "%20" before Uri.decode because Uri.decode only resolves %XX
            // escapes and leaves "+" as is. For example, "a+b%2C" becomes "a b,". The &#160;
            // entity is replaced with a plain space first.
            String txt1 = contentBean.getContent().replace("&#160;", " ").replace("+", "%20");
            String txt = Uri.decode(txt1);
            tv_advcontent.setTextIsSelectable(true);
            tv_advcontent.setText(txt);

            // Replace the auto-linked URL spans with spans that open links inside the app
            CharSequence text = tv_advcontent.getText();
            // URL spans can only be found when the TextView kept the text as a Spannable, for
            // example after auto-linking; a plain String text is left unchanged.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans drops every copied span, the original URLSpans included, so
                // afterwards only the MyURLSpan spans exist, at the same start and end offsets.
                style.clearSpans();
                for (URLSpan urlSpan : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                    style.setSpan(myURLSpan,
                            sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv_advcontent.setText(style);
            }
        }
        // Distance from the user's cached longitude and latitude to the advert's coordinates,
        // computed by Utils.GetJWDistance and shown after the zone name.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), contentBean.getLongitude(), contentBean.getLatitude());
        tv_infor_location.setText(contentBean.getZone() + " 相距" + xtoy);
        tv_infor_fabutime.setText(Utils.convertTimeToFormat(contentBean.getAddtime()));
        // Share, comment, like and points counts are shown as the strings the server sent.
        zhuangfa.setText(contentBean.getShare());
        ping.setText(contentBean.getComment());
        zan.setText(contentBean.getZan());
        yue.setText(contentBean.getPoints());

        LogUtil.e(contentBean.getImages());
        bindImagesIntoGridView2();

        // A favorite value of "1" shows the filled star; any other value shows the empty star.
        if (contentBean.getFavorite().equals("1")) {
            favorite.setImageResource(R.drawable.btn_rating_star_on_selected);
        } else {
            favorite.setImageResource(R.drawable.btn_star_big_off);
        }
        // The click toggles the favorite with a GET request. A body of "1" means it is now
        // favorited and "4" means it was removed, as the two toasts state; any other body changes
        // nothing. The listener is set again each time the advert is bound.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String updatefavoritePath = "https://www.portal-site.example/android/updatefavorite.php?action=updatefavorite&advid=" + adv_id;
                OkGo.<String>get(updatefavoritePath)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                if (response.body().equals("1")) {
                                    Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();
                                    favorite.setImageResource(R.drawable.btn_rating_star_on_selected);
                                } else if (response.body().equals("4")) {
                                    Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
                                    favorite.setImageResource(R.drawable.btn_star_big_off);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Click handler that replaces the auto-linked spans in the advert text. A "tel:" link opens
     * the dialer with the number filled in, without placing a call; any other URL opens in
     * WebViewActivity under the "url" extra. It is an inner class, so it uses the activity's
     * context and startActivity.
     */
    public class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            LogUtil.e(mUrl);
            Intent intent;
            if (mUrl.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", mUrl);
            }
            startActivity(intent);
        }

    }

    /**
     * Puts a ClickableSpan over the same range, with the same flags, as the given URLSpan; a click
     * toasts and logs the URL. The URLSpan stays in place, so both spans cover the range.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Toast.makeText(context, urlSpan.getURL(), Toast.LENGTH_LONG).show();
                LogUtil.e(urlSpan.getURL());
                LogUtil.e("=================666666666666666666666===========");
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML with Html.fromHtml and runs setLinkClickable on each URLSpan it finds,
     * returning the builder with the added spans.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }


    /**
     * Fills one comment row's grid from a "|"-separated list of relative paths; "a.jpg|b.jpg"
     * becomes BaseUrl1 + "a.jpg" and BaseUrl1 + "b.jpg". A null or empty string hides the grid.
     * The list is local and shadows the imageUrls field, so comment images never change the share
     * thumbnail.
     */
    private void bindImagesIntoGridView(String images, NineGridView gridview) {
        if (images == null || images.length() == 0) {
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            // split takes a regex, so the pipe is escaped. Java drops trailing empty strings, so
            // "a.jpg|" yields a single path.
            String[] split = images.split("\\|");

            ArrayList<String> imgs = new ArrayList<>();
            for (int j = 0; j < split.length; j++) {
                split[j] = BaseUrl1 + split[j];
                imgs.add(split[j]);
                LogUtil.e(split[j]);
            }
            ArrayList<String> imageUrls = imgs;
            gridview.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (String url : imageUrls) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                // Thumbnail and large image share one URL, so the preview loads the same file.
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }

            gridview.setAdapter(new NineGridViewClickAdapter(this, imageInfo));

            // A single image is drawn at ratio 1, that is square.
            if (imageUrls.size() == 1) {
                gridview.setSingleImageRatio(1f);
            }
        }
    }

    /**
     * Same splitting as bindImagesIntoGridView, but the URLs are kept in the imageUrls field for
     * sharing. With exactly one image, a non-empty video path shows the play key and an empty one
     * hides it; with more images, the play key's visibility is left as it was.
     */
    private void bindImagesIntoGridView2() {
        String images2 = contentBean.getImages();
        if (images2 == null || images2.length() == 0) {
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            String[] split = images2.split("\\|");
            for (int j = 0; j < split.length; j++) {
                split[j] = BaseUrl1 + split[j];
                LogUtil.e(split[j]);
            }
            imageUrls = new ArrayList<>(Arrays.asList(split));

            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            if (imageUrls != null) {
                for (String url : imageUrls) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(url);
                    info.setBigImageUrl(url);
                    imageInfo.add(info);
                }
            }

            gridview.setAdapter(new NineGridViewClickAdapter(this, imageInfo));

            if (imageUrls != null) {
                if (imageUrls.size() == 1) {
                    gridview.setSingleImageRatio(1f);
                    if (!TextUtils.isEmpty(contentBean.getVideo())) {
                        content_video_play_key.setVisibility(View.VISIBLE);
                        content_video_play_key.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The play count request and the player start independently; the
                                // player gets the site root plus the video path under the
                                // "resource" extra.
                                videoplayjia1(contentBean.getId());
                                Intent intent = new Intent(context, MediaPlayActivity.class);
                                intent.putExtra("resource", "https://www.portal-site.example/" + contentBean.getVideo());
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        content_video_play_key.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Any successful response adds one to the points kept in contentBean, for example "12" becomes
     * "13"; this changes only the in-memory ContentBean.
     */
    private void videoplayjia1(String id) {
        String videoplayjiayi = "https://www.portal-site.example/android/videoplayjiayi.php?id=" + id;
        OkGo.<String>get(videoplayjiayi)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        int ii = Integer.parseInt(contentBean.getPoints());
                        ii++;
                        contentBean.setPoints("" + ii);
                    }
                });
    }

    /**
     * Opens the pager with the URL list and the index of the image to show first.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }


    /**
     * Fetches the advert and checks for a red packet in two independent requests.
     */
    private void getDataFromNetbyOKGo() {
        LogUtil.e(zhaopinUrl);
        OkGo.<String>post(zhaopinUrl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response may arrive after the activity is destroyed, and binding
                        // then would hit dead views; Glide also rejects a destroyed activity.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is treated as no advert and nothing is
                        // bound.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                        }
                    }
                });
        String advhongbaolistdataUrl="https://www.portal-site.example/android/getadvhongbaolistdata.php?action=advhongbaolistdata&advid="+adv_id;
        OkGo.<String>get(advhongbaolistdataUrl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        // A 32-character body is the red packet serial number
                        if (response.body().length()==32){
                            ll_ninghongbaolinear.setVisibility(View.VISIBLE);
                            ninghongbaoimg.setVisibility(View.VISIBLE);
                            // The listener keeps this response, so a click passes its 32-character
                            // body to linghongbao as the serial number.
                            ninghongbaoimg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linghongbao(response.body());
                                }
                            });
                        }else {
                            ll_ninghongbaolinear.setVisibility(View.GONE);
                            ninghongbaoimg.setVisibility(View.GONE);
                            // Any other body hides the red-packet row and makes the image
                            // unclickable.
                            ninghongbaoimg.setClickable(false);
                        }
                    }
                });

    }

    /**
     * Claims the red packet with the given serial number and the advert id. "pass", "done" and
     * "nohb" each show their own toast. A numeric body of 0.01 or more shows the amount won, so
     * "1.5" reports 1.5; a smaller or unknown body shows nothing. In every case the details screen
     * opens afterwards with "sn" and "id".
     */
    private void linghongbao(final String str) {
        String linghongbaoUrl="https://www.portal-site.example/android/advhongbaoling.php?action=advhongbaoling&sn="+str+"&id="+adv_id;
        OkGo.<String>get(linghongbaoUrl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body().equals("pass")){
                            Toast.makeText(context,"查看红包详情",Toast.LENGTH_SHORT).show();
                        }else if(response.body().equals("done")){
                            Toast.makeText(context,"已经抢过了,请查看详情",Toast.LENGTH_SHORT).show();
                        }else if (response.body().equals("nohb")){
                            Toast.makeText(context,"您来晚了,红包被抢完了",Toast.LENGTH_SHORT).show();
                        }else if (Utils.isString2double(response.body())){
                            double money=Double.parseDouble(response.body());
                            if (money>=0.01){
                                Toast.makeText(context,"抢到"+money+"元,已存入钱包中",Toast.LENGTH_SHORT).show();
                            }
                        }

                        Intent intent_hongbao=new Intent(context, AdvHongbaoinforActivity.class);
                        intent_hongbao.putExtra("sn",str);
                        intent_hongbao.putExtra("id",adv_id);
                        startActivity(intent_hongbao);
                    }
                });
    }

    /**
     * Gson maps the JSON onto ContentBean, then every header view is bound from it.
     */
    private void proceedData(String json) {
        Gson gson = new Gson();
        contentBean = gson.fromJson(json, ContentBean.class);

        dataBindView();
    }

    /**
     * With extra "15", the URLs end in "id=15". A missing extra is concatenated as the text
     * "null".
     */
    private void initUrl() {
        adv_id = getIntent().getStringExtra("id");
        zhaopinUrl = zhaopinUrl + adv_id;
        zhaopinUrl2 = zhaopinUrl2 + adv_id;
    }

    /**
     * Waits for contentBean. The "" + concatenation turns whatever type getUserid returns into the
     * String extra the profile screen receives.
     */
    View.OnClickListener gotoUserhomepage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (contentBean == null) {
                return;
            }
            Intent intent = new Intent(context, UserHomeActivity.class);
            intent.putExtra("userid", "" + contentBean.getUserid());
            startActivity(intent);
        }
    };

    /**
     * Looks up and stores three tab and top layouts, and registers this activity as MyScrollView's
     * scroll listener.
     */
    private void initScrollView() {
        MyScrollView mMyScrollView = (MyScrollView) findViewById(R.id.my_scrollview);
        mTabViewLayout = (LinearLayout) findViewById(R.id.ll_tabView);
        mTopTabViewLayout = (LinearLayout) findViewById(R.id.ll_tabTopView);
        mTopView = (LinearLayout) findViewById(R.id.tv_topView);
        mMyScrollView.setOnScrollListener(this);



    }

    @Override
    public void onScroll(int scrollY) {

    }


    /**
     * Reads the outer pingBeans field on every call instead of holding its own copy, so pingBeans
     * must not be null while this adapter is attached.
     */
    class AdvContentActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pingBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return pingBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Row views are recycled. Lookups are done once per inflated view and kept in its tag,
            // and each field below is set on both branches so a recycled row keeps nothing from
            // its previous item.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.adv_ping_list_item, null);
                holder.headimg = (ImageView) convertView.findViewById(R.id.userheadimg);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_username_manager);
                holder.content = (TextView) convertView.findViewById(R.id.tv_advcontent_manager);
                holder.gridview = (NineGridView) convertView.findViewById(R.id.gridview_manager);
                holder.tv_infor_fabutime = (TextView) convertView.findViewById(R.id.tv_fabulogtime_manager);
                holder.pingofping = (TextView) convertView.findViewById(R.id.pingofping);
                holder.pingofzan = (TextView) convertView.findViewById(R.id.pingofzan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PingBean pingBean = pingBeans.get(i);

            if (pingBean.getNickname() == null || pingBean.getNickname().equals("")) {
                holder.nickname.setText(pingBean.getUsername());
            } else {
                holder.nickname.setText(pingBean.getNickname());
            }
            // A count of "0" shows a label word in place of the number; any other value is shown
            // as is.
            holder.pingofping.setText("0".equals(pingBean.getPingci()) ? "评论" : pingBean.getPingci());
            holder.pingofzan.setText("0".equals(pingBean.getZan()) ? "赞" : pingBean.getZan());
            holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(pingBean.getAddtime()));
            if (pingBean.getContent() == null || pingBean.getContent().equals("")) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                // Decoded the same way as the advert text: the entity becomes a space and "+"
                // becomes "%20" before Uri.decode.
                holder.content.setText(Uri.decode(pingBean.getContent().replace("&#160;", " ").replace("+", "%20")));
            }

            LogUtil.e(pingBean.getHeadimg());
            if (TextUtils.isEmpty(pingBean.getHeadimg())) {
                holder.headimg.setImageResource(R.drawable.logo);
            } else {
                String headimgurl;
                if (pingBean.getHeadimg().startsWith("http")) {
                    headimgurl = pingBean.getHeadimg();
                } else {
                    headimgurl = "https://www.portal-site.example/" + pingBean.getHeadimg();
                }

                // xUtils loads the avatar with the rounded options built in onCreate, using the
                // logo on failure.
                x.image().bind(holder.headimg, headimgurl, options);

            }

            LogUtil.e(pingBean.getImages());
            // Each row builds its own grid adapter from that comment's images string.
            bindImagesIntoGridView(pingBean.getImages(), holder.gridview);

            return convertView;
        }


        /**
         * Caches the row's child views so getView avoids a findViewById on recycled rows.
         */
        class ViewHolder {
            ImageView headimg;
            TextView nickname, pingofping, pingofzan, tv_infor_fabutime;
            TextView content;
            NineGridView gridview;
        }
    }
}
