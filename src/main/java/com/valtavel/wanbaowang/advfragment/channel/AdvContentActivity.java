/*
 * Shows one posted item, chosen by the "id" extra, with its author, decoded text with clickable
 * links, image grid, optional video, counters and comment list, and offers like, favorite, follow,
 * group send, WeChat sharing and a red-packet claim. onCreate runs initUrl to finish the two
 * endpoint URLs, then finds the views, starts the detail, red-packet and comment requests, and
 * attaches the fixed click listeners. The detail response is parsed into contentBean by
 * proceedData, and dataBindView then fills the screen and adds the listeners that depend on the
 * post. contentBean stays null until that callback runs, so handlers that read it either check for
 * null or are only attached from dataBindView. Returning from the comment editor with result 37
 * repeats the detail and comment requests.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.advfragment.channel.hongbao.AdvHongbaoinforActivity;
import com.valtavel.wanbaowang.tabfragment.fabu.PingLunMainTieActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.LinkupweixinActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdvContentActivity extends Activity implements MyScrollView.OnScrollListener {
    /**
     * BaseUrl1 is prefixed to relative avatar and picture paths. BaseUrl2 is the base for the page
     * endpoints built below.
     */
    private String BaseUrl1 = "https://www.appsite.example/";
    private String BaseUrl2 = "https://www.appsite.example/android/";
    /**
     * Detail endpoint; it ends in "id=" so initUrl can append the post id exactly once.
     */
    private String zhaopinUrl = BaseUrl2 + "content.php?goto=adv&id=";

    /**
     * Comment endpoint; initUrl appends the id, and requestPinglun adds "&p=" with the page number
     * on each request.
     */
    private String zhaopinUrl2 = BaseUrl2 + "content.php?goto=ping&id=";

    private NestedScrollView nestedscrollview;

    private TextView title;
    private ImageView backLeft;
    private TextView saveRight;

    private TextView zhuangfa;
    private TextView ping;
    private TextView zan;
    private TextView yue;
    private TextView zan_bottom;
    private LinearLayout ll_zhuanfa;
    private LinearLayout ll_zhuanfa_friends;
    private LinearLayout ll_pinglun;
    private LinearLayout ll_dianzan;

    private LinearLayout ll_ninghongbaolinear;
    private LinearLayout ll_displaylinear;
    private ImageView ninghongbaoimg;
    private TextView ninghongbaonickname;
    private TextView ninghongbaomoney;
    private ImageView ninghongbaoheadimg;

    /**
     * Comment list shown in listview_pinglun; a fresh load replaces it and a load-more appends to
     * it.
     */
    private ArrayList<PingBean> pingBeans;
    private ArrayList<PingBean> pingBeans_loadmore;
    /**
     * Full URL of the post's first picture, set by bindImagesIntoGridView2; zhuangfawx downloads
     * it as the share thumbnail when it is not null.
     */
    private String goodsimgfirst;

    private Context context;
    private NineGridView gridview;

    private LinearLayout ll_main_content;

    private ArrayList<String> imageUrls;

    private String muid;

    /**
     * Null until the detail response is parsed; gotoUserhomepage and zhuangfawx return early while
     * it is null.
     */
    private ContentBean contentBean;
    private ImageView iv_avatar;
    private TextView tv_username;
    private TextView tv_advcontent;
    private TextView tv_infor_location;
    private TextView tv_infor_fabutime;
    private RecyclerView listview_pinglun;
    private TextView guanzhu;
    private ImageView favorite;
    private ImageView zanofdonghua;
    private ImageView content_video_play_key;//视频播放的小播放按钮

    /**
     * xUtils image options used for comment avatars in AdvContentActivityAdapter: cropped, corner
     * radius of 30 dp converted to pixels, memory cache on, logo shown on failure.
     */
    private ImageOptions options;

    /**
     * Reads the "id" extra into adv_id, which overwrites the field's default, so a missing extra
     * leaves adv_id null and takes the else branch.
     */
    private void initUrl() {
        Intent intent = getIntent();
        adv_id = intent.getStringExtra("id");
        // The id extra must be a decimal integer string. Only values above 1 are kept and appended
        // to both URLs; appending again would corrupt them, so this runs once. Otherwise the main
        // screen opens and this one finishes, and onCreate stops there.
        if(adv_id!=null&&Utils.isString2int(adv_id)&&Integer.parseInt(adv_id)>1){
            zhaopinUrl += adv_id;
            zhaopinUrl2 += adv_id;
        }else{
            // Reached for a missing, non-numeric or too small id; for example "1" fails the
            // greater-than-1 test and sends the user to the main screen.
            Intent it = new Intent(this,MainActivity.class);
            startActivity(it);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_adv_content3);
        // Reports the app start to the Umeng push agent.
        PushAgent.getInstance(context).onAppStart();
        //友盟统计

        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)//加载失败后默认显示图片
                .setCrop(true)
                .setRadius(DensityUtil.dip2px(30))
                .setUseMemCache(true)//是否使用内存缓存
                .build();
        // Must run before any request, because every endpoint below depends on adv_id and on the
        // completed URLs.
        initUrl();
        // initUrl may already have called finish(); returning here avoids looking up views and
        // sending requests for an invalid id.
        if (isFinishing()) return;
        // Views must be found before initListener, which dereferences the view fields when it
        // attaches listeners.
        findViews();
        // The detail, red-packet and comment requests run at the same time, and their callbacks
        // may arrive in any order.
        getDataFromNetbyOKGo();
        requestPinglun();
        initListener();
    }

    /**
     * Comment page number sent as "&p="; it starts at 0.
     */
    private int page = 0;
    /**
     * While false, its initial value, a comment response replaces the list; when true, the
     * response is appended to it.
     */
    private boolean isLoadmore = false;
    /**
     * Set by the two share buttons before calling zhuangfawx: true sends to a chat session, false
     * posts to the timeline.
     */
    private boolean sharefriend=true;
    private LinearLayout mTopView;
    private LinearLayout mTabViewLayout,mTopTabViewLayout;
    /**
     * Set by move() from the like button's bottom and right edges; MyTypeEvaluator reads height as
     * the y of its control point.
     */
    private int height;
    private int width;
    /**
     * Adapter notified in the load-more branch of requestPinglun.
     */
    private AdvContentActivityAdapter adapter;
    private ValueAnimator valueAnimator;

    /**
     * Shared by the avatar and the user name; the author's id is sent as a string in the "userid"
     * extra.
     */
    View.OnClickListener gotoUserhomepage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (contentBean == null) return;
            Intent intent = new Intent(context, UserHomeActivity.class);
            intent.putExtra("userid", "" + contentBean.getUserid());
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code used when the comment editor is opened below, and 37 is the
        // result code that triggers a reload. Reloading the detail and the comments refreshes the
        // counters and shows the new comment.
        if (requestCode == 36 && resultCode == 37) {
            getDataFromNetbyOKGo();
            requestPinglun();
        }
    }

    /**
     * Same request as requestPinglun without the page parameter; it always replaces the list and
     * rebuilds the RecyclerView adapter.
     */
    private void requestPinglun2() {
        LogUtil.e(zhaopinUrl2);
        // The WeChat union id and the user id come from the local cache and are sent as form
        // fields.
        PostRequest<String> request = OkGo.<String>post(zhaopinUrl2)
                .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                .params("userid", CacheUtils.getString(context, "userid"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // The parsed list replaces pingBeans, and bindPingListView then creates a new
                // adapter for it.
                pingBeans = PingBean.arrayPingBeanFromData(response.body());
                bindPingListView();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Failures are only logged, so the list keeps whatever it showed before.
                LogUtil.e(response.getException());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.e("requestPinglun2联网完成");

            }
        });
    }

    private AdvContentRecyclerAdapter pingadapter;
    private LinearLayoutManager manager;

    private void requestPinglun() {
        LogUtil.e(zhaopinUrl2+"&p="+page);
        // The page number is appended to the comment URL, so page 0 gives "...&id=<id>&p=0".
        PostRequest<String> request =  OkGo.<String>post(zhaopinUrl2+"&p="+page)
                .params("wxunionid",CacheUtils.getString(context,"wxunionid"))
                .params("userid",CacheUtils.getString(context,"userid"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A fresh load rebuilds the list view; the else branch needs pingBeans to exist
                // already from an earlier fresh load, because it calls addAll on it.
                if (!isLoadmore) {
                    pingBeans = PingBean.arrayPingBeanFromData(response.body());
                    bindPingListView();
                } else {
                    pingBeans_loadmore = PingBean.arrayPingBeanFromData(response.body());
                    pingBeans.addAll(pingBeans_loadmore);
                    adapter.notifyDataSetChanged();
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
     * Default id that initUrl always overwrites before any request uses it.
     */
    private String adv_id = "11036";

    /**
     * Shares the post to WeChat as a web page link, with a title from the post text and a 120x120
     * thumbnail. The parameter, not the field, decides the target.
     */
    public void zhuangfawx(boolean sharefriend) {


        // The WeChat API object is created and registered on every call.
        final IWXAPI mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        // Nothing is shared before the detail has loaded.
        if (contentBean == null) return;
        // Stores the shared post's id in the local cache under "sharewxadvid".
        CacheUtils.putString(context,"sharewxadvid",contentBean.getId());
        final WXWebpageObject webpage = new WXWebpageObject();
        // The shared link carries the cached user key, the cached user id and the post id as query
        // parameters.
        webpage.webpageUrl = "https://www.appsite.example/android/user/zhuanfa.php?kk=" + CacheUtils.getString(context, "userkey") + "&uu=" + CacheUtils.getString(context, "userid")+"&advid="+adv_id;
        final WXMediaMessage msg1 = new WXMediaMessage(webpage);
        msg1.description = "示例平台:专门看您附近有用信息的App,招聘房产汽车家政商业打折等信息全在示例平台";
        // Empty content falls back to a nickname sentence. Otherwise the decoded text is cut: text
        // of 49 characters or fewer is kept whole, and longer text keeps the first 49.
        // Example: 10 characters give 10, and 100 characters give 49.
        msg1.title = TextUtils.isEmpty(contentBean.getContent())?contentBean.getNickname()+" 分享给您的信息在示例平台App上,请您赏阅!":Uri.decode(contentBean.getContent().replace("&#160;"," ").replace("+", "%20")).substring(0, Uri.decode(contentBean.getContent().replace("&#160;"," ").replace("+", "%20")).length()<=49 ? Uri.decode(contentBean.getContent().replace("&#160;"," ").replace("+", "%20")).length() : 49);

        // The bundled logo, scaled to 120x120, is the fallback thumbnail; the full-size bitmap is
        // recycled once the scaled copy exists.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo4);
        // A one-element array lets the Runnable replace the thumbnail, since local variables used
        // inside it must be effectively final.
        final Bitmap[] thumbBmp = {Bitmap.createScaledBitmap(bmp, 120, 120, true)};
        bmp.recycle();

        // The picture download runs on a separate thread, and the share request is also sent from
        // that thread once the thumbnail is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the post has pictures, the first one is downloaded and scaled to
                    // 120x120; any exception keeps the logo thumbnail.
                    if (goodsimgfirst != null) {
                        Bitmap bitmap = ImageUtils.getBitMBitmap(goodsimgfirst);//获取网络bmp
                        thumbBmp[0] = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chosen thumbnail is turned into the message's thumbnail bytes by
                // LinkupweixinActivity.bmpToByteArray.
                msg1.thumbData = LinkupweixinActivity.bmpToByteArray(thumbBmp[0], true);
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "webpage" followed by the current time in milliseconds.
                req.transaction = buildTransction("webpage");
                req.message = msg1;
                // The method parameter shadows the field; true selects the chat session scene, and
                // false selects the timeline.
                if (sharefriend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                //调用api接口发送数据到微信
                mWXApi.sendReq(req);
            }
        }).start();


    }


    /**
     * Encodes the bitmap first as PNG; while the result is longer than maxKb bytes, it re-encodes
     * as JPEG with quality falling by 10 on each pass. The limit is compared with the array
     * length, so it counts bytes. For a bitmap that never gets small enough, the passes use
     * quality 100, 90, down to 20; quality then becomes 10 and the loop stops, returning the
     * quality-20 JPEG. If the first PNG already fits, that PNG is returned.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 100;
        //循环压缩，直到不大于maxKb或质量降到10为止
        while (output.toByteArray().length > maxKb && quality != 10) {
            //重置baos即清空baos
            output.reset();
            //第一个参数：图片格式 第二个参数：图片质量，100为最高，0为最差  第三个参数：保存压缩后的数据的流
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        byte[] result = output.toByteArray();

        return result;
    }


    //构建唯一标志
    public String buildTransction(final String type) {
        // A null type gives only the millisecond digits; any other type is prefixed to them.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initListener() {
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_avatar.setOnClickListener(gotoUserhomepage);
        tv_username.setOnClickListener(gotoUserhomepage);
        // Share to a chat session.
        ll_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharefriend=true;
                zhuangfawx(sharefriend);


            }
        });

        // Share to the timeline.
        ll_zhuanfa_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharefriend=false;
                zhuangfawx(sharefriend);

            }
        });
        // Opens the comment editor with the post id and request code 36, which onActivityResult
        // checks to reload the screen.
        ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PingLunMainTieActivity.class);
                intent.putExtra("id", adv_id);
                startActivityForResult(intent, 36);

            }
        });
        // The like request sends the post id both in the query and as a form field, along with the
        // cached union id and user id.
        ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostRequest<String> request = OkGo.<String>post("https://www.appsite.example/android/dianzan.php?id=" + adv_id)
                        .tag(this)
                        .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                        .params("userid", CacheUtils.getString(context, "userid"))
                        .params("id", adv_id);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response body is written as is into both like counters before the
                        // flying animation starts.
                        zan.setText(response.body());
                        zan_bottom.setText(response.body());
                        move(ll_dianzan, zanofdonghua);
                    }
                });


            }
        });
    }

    /**
     * 点赞数字飞动画
     */
    private void move(View view, View iv) {
        iv.setVisibility(iv.VISIBLE);
        iv.getBackground().setAlpha(255);
        width = view.getRight();
        height = view.getBottom();
        // Bottom minus height is the view's top, so the start point is its top-left corner.
        final PointF startP = new PointF(iv.getLeft(), iv.getBottom()-iv.getHeight());
        final PointF endP = new PointF(width, 0);
        valueAnimator = ValueAnimator.ofObject(new MyTypeEvaluator(), startP,
                endP);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                PointF p = (PointF) animation.getAnimatedValue();
                //由属性动画来控制纵横坐标
                iv.setX(p.x);
                iv.setY(p.y);
                // Near the top the y value itself becomes the alpha, so the view fades as it
                // rises; for example y 100 gives alpha 100 of 255, and the end point y 0 leaves it
                // invisible.
                if (Math.round(p.y)<150){
                    iv.getBackground().setAlpha(Math.round(p.y));
                }
            }
        });
        valueAnimator.setTarget(iv);
        valueAnimator.setRepeatCount(0);//这个万万不能是-1，Integer.MAX_VALUE 啊。
        valueAnimator.start();
    }

    /**
     * Blends the start point, a control point at (0, height) and the end point with cubic weights
     * in t, where one is 1 - t. For y, t 0 gives the start y and t 1 gives the end y, 0 here. At t
     * 0.5, y is 0.25 of the start y plus 0.25 of height.
     */
    class MyTypeEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float t, PointF startValue,
                               PointF endValue) {
            float one = 1 - t;
            PointF point = new PointF();
            PointF point0 = startValue;// 起点
            PointF point2 = new PointF();
            // height is written by move() before the animation starts, so each run uses the
            // current like button's bottom edge.
            point2.set(0, height);

            PointF point3 = endValue;// 终点
// 根据公式代入数据,运算结果赋给存储坐标的实体类
            point.x = point0.x * (one * one * one) + 4 * point0.x * (one * one) * t + 2 * point0.x * (one) * (t * t) - point0.x * (t * t * t);
            point.y = point0.y * (one * one * one) + point0.y * (one * one) * t + point2.y * 2 * (one) * (t * t) + point3.y * (t * t * t);
            return point;
        }
    }


    /**
     * A new adapter and layout manager are created on each call. Nested scrolling is turned off so
     * the list scrolls together with the outer NestedScrollView rather than on its own.
     */
    private void bindPingListView() {
        listview_pinglun.setNestedScrollingEnabled(false);
        pingadapter = new AdvContentRecyclerAdapter(context, pingBeans);
        listview_pinglun.setAdapter(pingadapter);
        //创建一个LinearLayoutManager
        manager = new LinearLayoutManager(context);
        //设置布局管理器
        listview_pinglun.setLayoutManager(manager);
    }

    private void findViews() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        title = (TextView) findViewById(R.id.title);
        title.setText("信息正文详情");
        saveRight = (TextView) findViewById(R.id.right_submit_text);
        // The group-send button starts invisible through alpha 0; dataBindView shows it only when
        // the post's zones match.
        saveRight.setAlpha(0);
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
        listview_pinglun = (RecyclerView) findViewById(R.id.listview_pinglun);
        ll_zhuanfa = (LinearLayout) findViewById(R.id.ll_zhuanfa);
        ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
        ll_dianzan = (LinearLayout) findViewById(R.id.ll_dianzan);
        zan_bottom = (TextView) findViewById(R.id.zan_bottom);
        ll_zhuanfa_friends = (LinearLayout) findViewById(R.id.ll_zhuanfa_friends);
        ll_main_content = (LinearLayout) findViewById(R.id.ll_main_content);
        ll_ninghongbaolinear = (LinearLayout) findViewById(R.id.ll_ninghongbaolinear);
        ninghongbaoimg= (ImageView) findViewById(R.id.ninghongbaoimg);
        zanofdonghua= (ImageView) findViewById(R.id.zanofdonghua);
        nestedscrollview= (NestedScrollView) findViewById(R.id.nestedscrollview);
        favorite = (ImageView) findViewById(R.id.favorite);
        content_video_play_key = (ImageView) findViewById(R.id.content_video_play_key);

        guanzhu = (TextView) findViewById(R.id.guanzhu);


    }

    /**
     * Takes the place of the plain URLSpan links in the post text. "tel:" links open the dialer
     * with the new-task flag, and all other links open WebViewActivity with the URL in the "url"
     * extra.
     */
    public class MyURLSpan extends ClickableSpan {
        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            LogUtil.e(mUrl);
            Intent intent=null;
            if (mUrl.startsWith("tel:")){
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", mUrl);
            }
            startActivity(intent);
        }
    }

    /**
     * List adapter over pingBeans that reuses rows through a ViewHolder stored as the row's tag.
     */
    class AdvContentActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pingBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return pingBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its views looked up only when no recycled view is passed in;
            // otherwise the holder is read back from the tag.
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
            PingBean pingBean = pingBeans.get(position);
            // A null or empty nickname falls back to the user name.
            if (pingBean.getNickname() != null && !pingBean.getNickname().equals("")) {
                holder.nickname.setText(pingBean.getNickname());
            } else {
                holder.nickname.setText(pingBean.getUsername());
            }

            // A count of "0" shows the label instead of the number; any other string is shown as
            // is.
            holder.pingofping.setText("0".equals(pingBean.getPingci()) ? "评论" : pingBean.getPingci());
            holder.pingofzan.setText("0".equals(pingBean.getZan()) ? "赞" : pingBean.getZan());
            holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(pingBean.getAddtime()));
            if (pingBean.getContent() != null && !pingBean.getContent().equals("")) {
                holder.content.setVisibility(View.VISIBLE);
                // "&#160;" becomes a space, and "+" is turned into "%20" before decoding, so
                // form-encoded spaces decode to spaces rather than literal plus signs.
                holder.content.setText(Uri.decode(pingBean.getContent().replace("&#160;"," ").replace("+", "%20")));
            } else {
                holder.content.setVisibility(View.GONE);
            }
            LogUtil.e(pingBean.getHeadimg());
            // An avatar path starting with "http" is used as is, any other is prefixed with
            // BaseUrl1, and an empty one shows the logo.
            if (!TextUtils.isEmpty(pingBean.getHeadimg())) {
                String headimgurl;
                if (pingBean.getHeadimg().startsWith("http")) {
                    headimgurl = pingBean.getHeadimg();
                } else {
                    headimgurl = BaseUrl1 + pingBean.getHeadimg();
                }
                x.image().bind(holder.headimg, headimgurl, options);
            } else {
                holder.headimg.setImageResource(R.drawable.logo);
            }
            LogUtil.e(pingBean.getImages());
            // The comment's "|"-separated picture paths fill the row's grid, or hide it when there
            // are none.
            bindImagesIntoGridView(pingBean.getImages(), holder.gridview);

            return convertView;
        }

        class ViewHolder {
            ImageView headimg;
            TextView nickname;
            TextView content;
            NineGridView gridview;
            TextView tv_infor_fabutime;
            TextView pingofping;
            TextView pingofzan;

        }
    }


    /**
     * Needs contentBean to be set; called only from proceedData after parsing. It fills the
     * author, text, location, time, counters and pictures, and attaches the favorite, group-send
     * and follow listeners.
     */
    private void dataBindView(){
        if (TextUtils.isEmpty(contentBean.getHeadimg())) {
            iv_avatar.setImageResource(R.drawable.logo);
        } else {
            String headimgurl = "";
            if (contentBean.getHeadimg().startsWith("http")) {
                headimgurl = contentBean.getHeadimg();
            } else {
                headimgurl = BaseUrl1 + contentBean.getHeadimg();
            }
            // Glide loads the author avatar centre-cropped with corner radius 10 and high
            // priority, showing the logo if loading fails.
            Glide.with(context)
                    .load(headimgurl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.logo)  //加载失败时显示的图片
                            .priority(Priority.HIGH)     //优先级
                            .transform(new GlideRoundTransform(10))//圆角
                    )
                    .into(iv_avatar);
        }
        tv_username.setText(TextUtils.isEmpty(contentBean.getNickname()) ? contentBean.getUsername() : contentBean.getNickname());

        if (TextUtils.isEmpty(contentBean.getContent())) {
            tv_advcontent.setVisibility(View.GONE);
        } else {
            tv_advcontent.setVisibility(View.VISIBLE);
            // "&#160;" becomes a space, and "+" becomes "%20" before decoding, so form-encoded
            // spaces decode to spaces.
            String txt = Uri.decode(contentBean.getContent().replace("&#160;", " ").replace("+", "%20"));

            tv_advcontent.setTextIsSelectable(true);
            tv_advcontent.setText(txt);
            // The text is read back from the view; if it is spannable and holds URLSpan links,
            // each link is rebuilt as a MyURLSpan over the same range so taps go through
            // MyURLSpan.onClick.
            CharSequence text = tv_advcontent.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan urlSpan : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv_advcontent.setText(style);
            }
        }

        // Distance from the cached longitude and latitude of the user to the post's coordinates,
        // appended after the zone name.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), contentBean.getLongitude(), contentBean.getLatitude());
        tv_infor_location.setText(contentBean.getZone() + " 相距" + xtoy);
        tv_infor_fabutime.setText(Utils.convertTimeToFormat(contentBean.getAddtime()));
        // Share, comment, like and view counters are shown as the strings the server sent.
        zhuangfa.setText(contentBean.getShare());
        ping.setText(contentBean.getComment());
        zan.setText(contentBean.getZan());
        yue.setText(contentBean.getPoints());
        LogUtil.e(contentBean.getImages());
        bindImagesIntoGridView2();
        // A favorite value of "1" shows the filled star; any other value shows the empty star.
        if (contentBean.getFavorite().equals("1")){
            favorite.setImageResource(R.drawable.btn_rating_star_on_selected);
        }else {
            favorite.setImageResource(R.drawable.btn_star_big_off);
        }
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favorite request toggles on the server: "1" means now saved and "4" means
                // removed, each with a toast and a matching star; any other body changes nothing.
                String url="https://www.appsite.example/android/updatefavorite.php?action=updatefavorite&advid="+adv_id;
                OkGo.<String>get(url)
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


        // Group sending is offered only when the post's proxy zone equals its zone; the button
        // then becomes visible and opens SelectNearByPersonActivity with the post id.
        if(contentBean.getProxyzone().equals(contentBean.getZone())){
            //区内可以群发
            saveRight.setAlpha(1);
            saveRight.setText("群发");
            saveRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectNearByPersonActivity.class);
                    intent.putExtra("advid",adv_id);
                    context.startActivity(intent);
                }
            });
        }else{
            saveRight.setAlpha(0);
        }

        // The follow button is hidden on the user's own posts; otherwise a non-empty isguanzhu
        // shows the followed style, and an empty one shows the add style.
        if (contentBean.getUserid().equals(CacheUtils.getString(context, "userid"))) {
            guanzhu.setVisibility(View.GONE);
        } else {
            guanzhu.setVisibility(View.VISIBLE);
            if (contentBean.getIsguanzhu() != null && contentBean.getIsguanzhu().length() > 0) {
                guanzhu.setText("已关注");
                guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
            } else {
                guanzhu.setText("+关注");
                guanzhu.setTextColor(Color.parseColor("#FD8304"));
                guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
            }
        }

        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing is not done here; a toast sends the user to the author's page
                // instead.
                if (contentBean.getIsguanzhu() != null && contentBean.getIsguanzhu().length() > 0) {
                    Toast.makeText(context, "如果要取消关注，请到该用户主页", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.e("https://www.appsite.example/android/addguanzhu.php?action=addguanzhu");
                    PostRequest<String> request = OkGo.<String>post("https://www.appsite.example/android/addguanzhu.php?action=addguanzhu")
                            .tag(this)
                            .params("fansuid", contentBean.getUserid());
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.e(response.body() + "｜加关注返回");
                            Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                            guanzhu.setText("已关注");
                            guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                            guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                            // Marking the bean as followed makes a second tap take the toast
                            // branch instead of sending another follow request.
                            contentBean.isguanzhu = "1";
                        }
                    });
                }
            }
        });

    }

    /**
     * Adds a ClickableSpan over the same range and with the same flags as the given URLSpan; a tap
     * shows the URL in a toast and logs it.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, urlSpan.getURL(), Toast.LENGTH_LONG).show();
                LogUtil.e(urlSpan.getURL());
                LogUtil.e("=================666666666666666666666===========");
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    // it has no effect if it is just a text
    private CharSequence getClickableHtml(String html) {
        // The HTML is parsed into spans, and each URLSpan found in it gets an extra clickable span
        // through setLinkClickable.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }


    /**
     * Splits a "|"-separated list of relative paths, prefixes each with BaseUrl1, and gives the
     * grid one entry per path with the same URL as thumbnail and full image. For example
     * "a.jpg|b.jpg" gives two entries. A null or empty string hides the grid.
     */
    private void bindImagesIntoGridView(String images, NineGridView gridview) {
        if (images != null && images.length() != 0) {
            gridview.setVisibility(View.VISIBLE);
            // split takes a regular expression, so the pipe must be escaped to split on the
            // literal character.
            String split[] = images.split("\\|");
            ArrayList<String> imgs = new ArrayList<>();
            for (int j = 0; j < split.length; j++) {
                split[j] = BaseUrl1 + split[j];
                imgs.add(split[j]);
                LogUtil.e(split[j]);
            }
            ArrayList<String> imageUrls = imgs;
            gridview.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            List<String> imageList = imageUrls;
            for (String image : imageList) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(image);
                info.setBigImageUrl(image);
                imageInfo.add(info);
            }
            gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
            // A single picture is shown with a 1:1 ratio.
            if (imageList.size() == 1) {
                gridview.setSingleImageRatio(1);
            }
        } else {
            gridview.setVisibility(View.GONE);
        }
    }

    /**
     * Same splitting as bindImagesIntoGridView for the post's own pictures, but it also keeps the
     * URL list in imageUrls and the first URL in goodsimgfirst for sharing. The video button is
     * considered only when there is exactly one picture.
     */
    private void bindImagesIntoGridView2() {
        //内容图片
        String images = contentBean.getImages();
        if (images != null && images.length() != 0) {
            gridview.setVisibility(View.VISIBLE);
            String split[] = images.split("\\|");
            for (int j = 0; j < split.length; j++) {
                split[j] = BaseUrl1 + split[j];
                LogUtil.e(split[j]);
            }
            imageUrls = new ArrayList<String>(Arrays.asList(split));
            // The first picture becomes the share thumbnail source used by zhuangfawx.
            goodsimgfirst = imageUrls.get(0);

            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            List<String> imageList = imageUrls;
            if (imageList != null) {
                for (String image : imageList) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(image);
                    info.setBigImageUrl(image);
                    imageInfo.add(info);
                }
            }

            gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
            //内容图片一张图的情况，预览图片放大到1x1的比例（可选）
            if (imageList != null && imageList.size() == 1) {
                gridview.setSingleImageRatio(1);
                // videos(mp4)
                if (!TextUtils.isEmpty(contentBean.getVideo())) {
                    content_video_play_key.setVisibility(View.VISIBLE);
                    content_video_play_key.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view counter is increased on the server before the player opens
                            // the video at its absolute URL.
                            videoplayjia1(contentBean.getId());
                            Intent intent = new Intent(context, MediaPlayActivity.class);
                            intent.putExtra("resource", "https://www.appsite.example/" + contentBean.getVideo());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    content_video_play_key.setVisibility(View.GONE);
                }
            }
        } else {
            gridview.setVisibility(View.GONE);
        }

    }


    /**
     * Tells the server about a video play; on success the local view count in contentBean is
     * increased by one, for example "12" becomes "13".
     */
    private void videoplayjia1(String id) {
        OkGo.<String>get("https://www.appsite.example/android/videoplayjiayi.php?id=" + id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int i = Integer.parseInt(contentBean.getPoints()) + 1;
                        contentBean.setPoints("" + i);
                    }
                });
    }

    /**
     * Sends two independent requests: the post detail, and the red-packet check for the same post
     * id.
     */
    private void getDataFromNetbyOKGo() {
        LogUtil.e(zhaopinUrl);
        PostRequest<String> request = OkGo.post(zhaopinUrl);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A response arriving after the activity is destroyed is ignored, so nothing is
                // bound to dead views.
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                // A body of 20 characters or fewer is treated as no post; for example a body of
                // "0" opens the main screen and closes this one.
                if (response.body().length()>20){
                    proceedData(response.body());
                }else {
                    Intent it = new Intent(context,MainActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        });

        // Red-packet check for this post; the answer decides whether the red-packet button is
        // shown.
        String url = "https://www.appsite.example/android/getadvhongbaolistdata.php?action=advhongbaolistdata&advid=" + adv_id;
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //得到的是sn的值，点击时再发送一个请求
                        if (response.body().length() == 32) {
                            ll_ninghongbaolinear.setVisibility(View.VISIBLE);
                            ninghongbaoimg.setVisibility(View.VISIBLE);
                            ninghongbaoimg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linghongbao(response.body());
                                }
                            });
                        } else {
                            ll_ninghongbaolinear.setVisibility(View.GONE);
                            ninghongbaoimg.setVisibility(View.GONE);
                            ninghongbaoimg.setClickable(false);
                        }
                    }
                });
    }

    /**
     * Claims the red packet identified by the given sn for this post. "pass", "done" and "nohb"
     * each show a toast, and a numeric body shows the amount won. Every successful response then
     * opens AdvHongbaoinforActivity with the sn and the post id.
     */
    private void linghongbao(final String str) {
        String url = "https://www.appsite.example/android/advhongbaoling.php?action=advhongbaoling&sn=" + str + "&id=" + adv_id;
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body().equals("pass")){
                            Toast.makeText(context, "查看红包详情", Toast.LENGTH_SHORT).show();
                        } else if (response.body().equals("done")) {
                            Toast.makeText(context, "已经抢过了,请查看详情", Toast.LENGTH_SHORT).show();
                        } else if (response.body().equals("nohb")) {
                            Toast.makeText(context, "您来晚了,红包被抢完了", Toast.LENGTH_SHORT).show();
                        } else if (Utils.isString2double(response.body())) {
                            double d = Double.parseDouble(response.body());
                            // Amounts below 0.01 show no toast; for example "0.5" reports 0.5 and
                            // "0.001" reports nothing, but the detail screen still opens.
                            if (d >= 0.01) {
                                Toast.makeText(context, "抢到" + d + "元,已存入钱包中", Toast.LENGTH_SHORT).show();
                            }
                        }
                        Intent intent=new Intent(context,AdvHongbaoinforActivity.class);
                        intent.putExtra("sn",str);
                        intent.putExtra("id",adv_id);
                        startActivity(intent);
                    }

                });
    }


    private void proceedData(String data){
        // Gson maps the JSON body onto ContentBean, and dataBindView then fills the screen from
        // it.
        contentBean = new Gson().fromJson(data, ContentBean.class);
        dataBindView();
    }

    /**
     * Opens the full-screen image pager with the URL list and the index of the tapped picture.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        // 点击图片的位置
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Required by MyScrollView.OnScrollListener; scroll positions are ignored here.
     */
    @Override
    public void onScroll(int scrollY) {
    }
}
