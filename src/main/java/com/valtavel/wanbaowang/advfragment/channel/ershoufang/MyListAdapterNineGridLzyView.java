/*
 * Binds a list of ItemEntity posts into list rows. Each row shows the author name and avatar,
 * text, an image grid, zone and distance, post time, share/comment/like counts, a follow button, a
 * video button and a report icon. getView recycles rows through a ViewHolder kept as the view's
 * tag, and every click listener captures that row's entity and holder. Network actions go through
 * OkGo; on success they update the entity in place and then the visible row. Reporting stores the
 * post id in the shared advid field before showMore opens the single popup whose buttons call
 * reportPolice, and a successful like calls move, whose MyTypeEvaluator reads the height field
 * that move sets first.
 */
package com.valtavel.wanbaowang.advfragment.channel.ershoufang;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyListAdapterNineGridLzyView extends BaseAdapter {

    /**
     * Held by reference, so entity changes made in callbacks (like count, follow flag, play count)
     * show up on the next bind; getCount reports 0 when it is null.
     */
    public final ArrayList<ItemEntity> itemEntities;

    /**
     * Id of the post whose report icon was tapped last; written by that click listener just before
     * showMore and read by reportPolice when a popup button fires.
     */
    private String advid;
    /**
     * Prefix joined to each relative image path from getImages in getView.
     */
    public String BaseUrl1 = "https://www.classifieds.example/";
    /**
     * Measured size of the popup content, filled once when the popup is first built and used by
     * showMore to offset it from the report icon.
     */
    int mShowMorePopupWindowWidth = 0;
    int mShowMorePopupWindowHeight = 0;

    public final Context context;
    /**
     * Built lazily on the first showMore call and then reused for every row, so its buttons always
     * report whatever advid holds at click time.
     */
    private PopupWindow mMorePopupWindow;
    private ValueAnimator valueAnimator;

    public final ImageOptions options;

    /**
     * Set by move from the like counter's right and bottom edges; MyTypeEvaluator uses height as
     * its middle control point, so move must assign it before starting the animator.
     */
    private int height;
    private int width;
    public int columns = 3;//竖向图片有几列


    /**
     * The image options are built once here and shared by every avatar load: logo on failure, 4dp
     * corners converted to pixels, crop and memory cache.
     */
    public MyListAdapterNineGridLzyView(Context mainActivity, ArrayList<ItemEntity> itemEntities) {

        this.context = mainActivity;
        this.itemEntities = itemEntities;
        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)//加载失败后默认显示图片
                .setRadius(DensityUtil.dip2px(mainActivity, 4))//圆角 ImageView.ScaleType.CENTER_CROP
                .setCrop(true)// 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setUseMemCache(true)
                .build();
    }

    @Override
    public int getCount() {
        return itemEntities == null ? 0 : itemEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return itemEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; its child lookups are
        // stored in the holder and attached with setTag, so the reuse branch only reads them back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.zhaopin_item_list_nine_grid_lzyview, null);
            holder.headimg = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_username);
            holder.content = (TextView) convertView.findViewById(R.id.tv_advcontent);
            holder.gridview = (NineGridView) convertView.findViewById(R.id.gridview);
            holder.tv_infor_location = (TextView) convertView.findViewById(R.id.tv_infor_location);
            holder.tv_infor_fabutime = (TextView) convertView.findViewById(R.id.tv_infor_fabutime);
            holder.zhuangfa = (TextView) convertView.findViewById(R.id.zhuangfa);
            holder.ping = (TextView) convertView.findViewById(R.id.ping);
            holder.zan = (TextView) convertView.findViewById(R.id.zan);
            holder.report_alarm = (ImageView) convertView.findViewById(R.id.report_alarm);
            holder.zanofdonghua = (ImageView) convertView.findViewById(R.id.zanofdonghua);
            holder.video_play_key = (ImageView) convertView.findViewById(R.id.video_play_key);
            holder.guanzhu = (TextView) convertView.findViewById(R.id.guanzhu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemEntity itemEntity = itemEntities.get(position);

        //昵称
        if (itemEntity.getNickname() != null && !itemEntity.getNickname().equals("")) {
            holder.nickname.setText(itemEntity.getNickname());//微信昵称
        } else {
            holder.nickname.setText(itemEntity.getUsername());
        }

        //视频播放
        if (!TextUtils.isEmpty(itemEntity.getVideo())) {
            holder.video_play_key.setVisibility(View.VISIBLE);
            holder.video_play_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoplayjia1(position);
                    Intent mIntent = new Intent(context, MediaPlayActivity.class);
                    mIntent.putExtra("resource", "https://www.classifieds.example/" + itemEntity.getVideo());
                    context.startActivity(mIntent);
                }
            });
        } else {
            holder.video_play_key.setVisibility(View.GONE);
        }


        // Own posts are detected by comparing the post's userid with the cached "userid"; a
        // non-empty isguanzhu means the viewer already follows the author.
        if(itemEntity.userid.equals(CacheUtils.getString(context,"userid"))){
            //是自己的就没有关注按钮了
            holder.guanzhu.setVisibility(View.GONE);
        }else{
            holder.guanzhu.setVisibility(View.VISIBLE);
            if(itemEntity.isguanzhu != null && itemEntity.isguanzhu.length() > 0){
                //已关注
                holder.guanzhu.setText("已关注");
                holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
            }else{
                //未关注
                holder.guanzhu.setText("+关注");
                holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
            }

        }

        //关注
        holder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(itemEntity.isguanzhu != null && itemEntity.isguanzhu.length() > 0){
                    //已经关注了
                    Toast.makeText(context,"如果要取消关注，请到该用户主页",Toast.LENGTH_SHORT).show();
                }else{
                    //没有关注呢
                    LogUtil.e("https://www.classifieds.example/android/addguanzhu.php?action=addguanzhu");
                    OkGo.<String>post("https://www.classifieds.example/android/addguanzhu.php?action=addguanzhu")//接口
                            .tag(this)//
                            .params("fansuid", itemEntity.getUserid())//
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body()+"｜加关注返回");
                                    //点击关注后，设置为“已关注”
                                    Toast.makeText(context,"已关注",Toast.LENGTH_SHORT).show();
                                    holder.guanzhu.setText("已关注");
                                    holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                                    holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                                    itemEntity.isguanzhu = "1";
                                }
                            });
                }
            }
        });

        //转发
        holder.zhuangfa.setText("0".equals(itemEntity.getShare()) ? "转发" : itemEntity.getShare());
        //评论
        holder.ping.setText("0".equals(itemEntity.getComment()) ? "评论" : itemEntity.getComment());
        //点赞
        holder.zan.setText("0".equals(itemEntity.getZan()) ? "点赞" : itemEntity.getZan());
        // The entity is tagged on the counter so the asynchronous like response can check that
        // this row still shows the same post.
        holder.zan.setTag(itemEntity);
        //赞的动画
        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //点赞
                OkGo.<String>post("https://www.classifieds.example/android/dianzan.php" + "?id=" + itemEntity.getId())//接口
                        .tag(this)//
                        .params("id", itemEntity.getId())//
                        .params("wxunionid", CacheUtils.getString(context, "wxunionid"))//
                        .params("userid", CacheUtils.getString(context, "userid"))//
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The response body is taken as the new like count and stored in
                                // the entity even if the row was recycled; the animation and text
                                // change only when the tag is still this same entity object.
                                itemEntity.zan = response.body();
                                if (holder.zan.getTag() == itemEntity) {
                                    move(holder.zan, holder.zanofdonghua);
                                    holder.zan.setText(response.body());
                                }
                            }
                        });
            }
        });

        // Tapping the avatar opens the author's home page, passing the author's userid.
        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomeActivity.class);//UserHome个人主页
                intent.putExtra("userid", itemEntity.userid);
                LogUtil.e(itemEntity.getUserid()+"               ~~~~~~~~~~~~~~~~~~~~~~~~~useriduserid:"+itemEntity.userid);
                context.startActivity(intent);
            }
        });

        //地址 距离
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), itemEntity.getLongitude(), itemEntity.getLatitude());
        holder.tv_infor_location.setText(itemEntity.getZone() + " 相距" + xtoy);
        //发布时间
        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(itemEntity.getAddtime()));

        //文字
        if (itemEntity.getContent() != null && !itemEntity.getContent().equals("")) {
            holder.content.setVisibility(View.VISIBLE);
            // Non-breaking-space entities become spaces and plus signs become %20 before
            // Uri.decode, so form-style text turns into spaces, e.g. "a+b%21" becomes "a%20b%21"
            // and then "a b!".
            holder.content.setText(Uri.decode(itemEntity.getContent().replace("&#160;", " ").replace("+", "%20")));
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //详情，跳转到广告详情界面
                    Intent intent = new Intent(context, AdvContentActivity.class);
                    intent.putExtra("id", itemEntity.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.content.setVisibility(View.GONE);
        }
        //头像
        LogUtil.e(itemEntity.getHeadimg());
        // An empty avatar shows the logo; a value starting with "http" is used as is, anything
        // else gets the server base prepended.
        if (TextUtils.isEmpty(itemEntity.getHeadimg())) {
            holder.headimg.setImageResource(R.drawable.logo);
        } else {
            String headimg = itemEntity.getHeadimg().startsWith("http") ? itemEntity.getHeadimg() : "https://www.classifieds.example/" + itemEntity.getHeadimg();
            x.image().bind(holder.headimg, headimg, options);
        }

        //图片
        LogUtil.e(itemEntity.getImages()+"                   ~~~~~~~~~~~~~~~~~~~333");

        if (TextUtils.isEmpty(itemEntity.getImages())) {
            holder.gridview.setVisibility(View.GONE);
        } else {
            String images = itemEntity.getImages();
            // The pipe is escaped because split takes a regex, in which a bare | means
            // alternation; "a.jpg|b.jpg" yields two paths, each then prefixed with BaseUrl1.
            String[] pathc = images.split("\\|");
            for (int i = 0; i < pathc.length; i++) {
                pathc[i] = BaseUrl1+pathc[i];
                LogUtil.e(pathc[i]);
            }
            final List<String> images_list = new ArrayList<>(Arrays.asList(pathc));

            if (images_list.size() != 0 && !images_list.isEmpty()) {
                holder.gridview.setVisibility(View.VISIBLE);

                // Each URL serves as both thumbnail and full image, and NineGridViewClickAdapter
                // handles taps on the grid cells.
                ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                for (String url : images_list) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(url);
                    info.setBigImageUrl(url);
                    imageInfo.add(info);
                }

                holder.gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));

                // A lone image is given a 1:1 ratio so it is drawn square.
                if (images_list.size()==1){
                    holder.gridview.setSingleImageRatio(1.0f);
                }

            } else {
                holder.gridview.setVisibility(View.GONE);
            }
        }


        //举报
        holder.report_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advid = itemEntity.id;
                showMore(v);
            }
        });

        return convertView;
    }

    /**
     * Reports one play of the post at position; on success the entity's points string is parsed,
     * incremented and written back, e.g. "7" becomes "8". The callback indexes the list again by
     * position when it runs.
     */
    private void videoplayjia1(final int position) {
        OkGo.<String>get("https://www.classifieds.example/android/videoplayjiayi.php" + "?id=" + itemEntities.get(position).getId())//接口
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int i = Integer.parseInt(itemEntities.get(position).points) + 1;
                        itemEntities.get(position).points = "" + i;
                    }
                });
    }

    /**
     * Child views of one row, looked up once per inflated view and reused whenever the row is
     * recycled.
     */
    public class ViewHolder {
        ImageView headimg;
        TextView nickname;
        TextView content;
        NineGridView gridview;
        TextView tv_infor_location;
        TextView tv_infor_fabutime;
        TextView zhuangfa;
        TextView ping;
        TextView zan;
        ImageView report_alarm;
        ImageView zanofdonghua;
        ImageView video_play_key;

        TextView guanzhu;
    }

    /**
     * The first call inflates, configures and measures the popup. Every later call just toggles
     * it: it is dismissed if showing, otherwise shown beside the tapped icon.
     */
    private void showMore(View item) {//举报
        if (null == mMorePopupWindow) {
            View popWindowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.report_alarm_more, null, false);
            mMorePopupWindow = new PopupWindow(
                    popWindowView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // 在使用PopupWindow时这一步是不能缺少的，否则点击PopupWindow之外区域无法关闭PopupWindow。
            // 同时要把其中的背景图片颜色设置为全透明。
            mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mMorePopupWindow.setOutsideTouchable(true);

            mMorePopupWindow.setTouchable(true);

            // 在用代码设置PopupWindow的宽高（以像素为单位）之前，需要调用popWindowView.measure(0, 0);语句获取PopupWindow大小。
            popWindowView.measure(0, 0);
            // 获取自定义View中的最外层布局的实际宽度。
            mShowMorePopupWindowWidth = popWindowView.getMeasuredWidth();

            // 获取自定义View中的最外层布局的实际高度。
            mShowMorePopupWindowHeight = popWindowView.getMeasuredHeight();

            // Both the icon and the text in the popup send the report and then close the popup.
            View parent = mMorePopupWindow.getContentView();
            TextView report_police = (TextView) parent.findViewById(R.id.report_police);
            ImageView image_report = (ImageView) parent.findViewById(R.id.image_report);
            image_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportPolice();
                    mMorePopupWindow.dismiss();
                }
            });
            report_police.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportPolice();
                    mMorePopupWindow.dismiss();
                }
            });
        }

        // The x offset of minus the popup width places it left of the icon. The y offset centres
        // it on the icon: with popup height 60 and icon height 40 the offset is -50 from the
        // icon's bottom B, so the popup spans B-50 to B+10, centred at B-20, which is the icon's
        // centre.
        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            // 举报按钮的高度
            int moreBtnHeight = item.getHeight();
            // 基于指定目标View，显示PopupWindow。
            mMorePopupWindow.showAsDropDown(item, -mShowMorePopupWindowWidth, -(mShowMorePopupWindowHeight + moreBtnHeight) / 2);
        }
    }


    /**
     * 举报当前广告
     */
    private void reportPolice() {
        // The advid value current at call time is sent, and the thank-you toast appears only when
        // the body is exactly "ok".
        OkGo.<String>get("https://www.classifieds.example/android/guestreportpolice.php?action=reportpolice" + "&advid=" + advid)//接口
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body().equals("ok")) {
                            Toast.makeText(context, "举报成功,谢谢", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Opens the image pager on the given list, starting at index position.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }


    /**
     * 自定义一个估值器，否则不能画典型的漂亮曲线了
     */
    class MyTypeEvaluator implements TypeEvaluator<PointF> {

        /**
         * Only startValue, the height field and endValue's y feed the result; endValue's x is not
         * used. At fraction 0 it returns the start point; at fraction 1 x is minus the start x and
         * y is the end y. Example at 0.5 with start (100, 400), height 600 and end y 0: x =
         * 0.75·100 = 75, and y = 0.25·400 + 0.25·600 = 250.
         */
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            // fraction：0-1的百分比
            // startValue：开始的点
            // endValue：结束的点
            float f = 1 - fraction;

            PointF piont = new PointF();
            PointF p0 = startValue;
            PointF p1 = new PointF();
            // The control point's y is the like counter's bottom, as set by move, which pulls the
            // path downward partway through.
            p1.set(0, height);
            PointF p2 = endValue;

            // 自定义的三次曲线，控制点为起点和 (0, height)
            piont.x = f * f * f * p0.x + 4 * f * f * fraction * p0.x + 2 * f * fraction * fraction * p0.x - fraction * fraction * fraction * p0.x;
            piont.y = f * f * f * p0.y + f * f * fraction * p0.y + 2 * f * fraction * fraction * p1.y + fraction * fraction * fraction * p2.y;

            return piont;
        }

    }


    /**
     * Shows the floating icon at full opacity, then animates it for 2 seconds from its own
     * top-left corner (bottom minus height gives top) toward (counter's right edge, 0). Each call
     * replaces valueAnimator with a new animator.
     */
    private void move(View view, final View iv) {

        iv.setVisibility(View.VISIBLE);
        //每次执行动画的时候都注意设置透明度为最大值
        iv.getBackground().setAlpha(255);
        //赞的位置
        width = view.getRight();
        height = view.getBottom();

        valueAnimator = ValueAnimator.ofObject(new MyTypeEvaluator(),
                new PointF(iv.getLeft(), iv.getBottom() - iv.getHeight()),
                new PointF(width, 0)
        );
        // 设置动画时长
        valueAnimator.setDuration(2000);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                iv.setX(p.x);
                iv.setY(p.y);

                //加上一点点透明度
                if (Math.round(p.y) < 150) {
                    iv.getBackground().setAlpha(Math.round(p.y));
                }
            }
        });
        // Zero repeats means a single run, and the icon stays at its last position with its last
        // alpha until the next move resets them.
        valueAnimator.setTarget(iv);
        valueAnimator.setRepeatCount(0);
        // 开始动画
        valueAnimator.start();
    }


}
