/*
 * Binds a list of classified-ad entries to RecyclerView rows. Each row shows the poster's name and
 * avatar, the text, the distance and post time, counters, a nine-grid of images and an optional
 * video button. Taps send OkGo requests: a like that updates the entry and plays a floating icon
 * animation, a play-count increment before the player opens, and a report sent from a popup menu.
 * The adapter has only one popup and one advid field, shared by all rows, so a row's report button
 * stores its id before the popup opens and the popup's handlers send that id. The like animation's
 * curve evaluator likewise reads the height field that move() sets just before starting.
 */
package com.valtavel.wanbaowang.advfragment.channel.ershoufang;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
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

public class MyListAdapterNineGridLzyRecyclerView extends RecyclerView.Adapter<MyListAdapterNineGridLzyRecyclerView.ViewHolder> {
    /**
     * The caller's list is stored, not copied, so the counts and position lookups here always use
     * the caller's current contents.
     */
    public final ArrayList<ItemEntity> itemEntities;

    /**
     * Avatar load settings: fall back to the logo drawable on failure, use the memory cache, and
     * keep the image square rather than circular.
     */
    public final ImageOptions options;

    public final Context context;

    /**
     * Prefix added to every relative image path from an entry's images string.
     */
    public String BaseUrl1 = "https://www.classifieds.example/";

    /**
     * Created on the first showMore call and reused afterwards by every row.
     */
    private PopupWindow mMorePopupWindow;

    /**
     * The popup's natural size, measured once when it is built, used to place it to the left of
     * the anchor.
     */
    int mShowMorePopupWindowWidth = 0;
    int mShowMorePopupWindowHeight = 0;

    /**
     * Holds only the most recent like animation; each move call replaces it.
     */
    private ValueAnimator valueAnimator;

    // 动画用到的参照坐标（点赞按钮的右边和底边）
    private int width;
    private int height;
    /**
     * Id of the entry whose report button was tapped last; reportPolice reads it, so it must be
     * set before showMore.
     */
    private String advid;

    public MyListAdapterNineGridLzyRecyclerView(Context c, ArrayList<ItemEntity> itemEntities) {
        context = c;
        this.itemEntities = itemEntities;
        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)
                .setUseMemCache(true)
                .setCircular(false)
                .build();
    }

    /**
     * Asks the server to add one to the play count, then on success adds one to the local points
     * string, for example "7" becomes "8". The adapter is not notified, so the new value appears
     * only when the row is bound again.
     */
    private void videoplayjia1(final int position) {

        OkGo.<String>get("https://www.classifieds.example/android/videoplayjiayi.php?id="+itemEntities.get(position).getId())


                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        final int i = Integer.parseInt(itemEntities.get(position).points)+1;
                        itemEntities.get(position).points = i+"";


                    }
                });
    }


    /**
     * Builds the popup on the first call only. Later calls switch it between hidden and shown.
     */
    private void showMore(View v) {
        if (mMorePopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.report_alarm_more, null, false);
            mMorePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMorePopupWindow.setOutsideTouchable(true);
            mMorePopupWindow.setTouchable(true);
            // 测量弹出布局文件宽高
            contentView.measure(0, 0);
            mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
            mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

            View vcontent= mMorePopupWindow.getContentView();

            TextView report_police = (TextView) vcontent.findViewById(R.id.report_police);
            ImageView image_report = (ImageView) vcontent.findViewById(R.id.image_report);
            // The icon and the label both report the current advid and then close the popup.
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

        // A second tap on the same anchor closes the popup instead of showing it again.
        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            // The x offset of minus the popup width places the popup left of the anchor. Shifting
            // up by half of (anchor + popup) height centres it vertically: a 40px anchor and a
            // 60px popup give -50, so the popup's centre sits at the anchor's centre.
            int heightMoreBtnView = v.getHeight();
            // 在控件左侧显示
            mMorePopupWindow.showAsDropDown(v,-mShowMorePopupWindowWidth , -(heightMoreBtnView+mShowMorePopupWindowHeight)/2);
        }
    }

    //点赞的动画效果
    private void move(final View v, final View iv) {

        //沿曲线飘动并逐渐透明的动画
        iv.getBackground().setAlpha(255);
        // These fields are read by MyTypeEvaluator while the animation runs, so they must be set
        // before start.
        width = v.getRight();
        height = v.getBottom();

        // The start point is the icon's top-left corner; the end y is 0, the top of the parent.
        valueAnimator = ValueAnimator.ofObject(new MyTypeEvaluator(), new PointF(iv.getLeft(), iv.getBottom()-iv.getHeight()), new PointF(width, 0));
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                iv.setX(p.x);
                iv.setY(p.y);
               // Once y drops below 150, the alpha equals y, so the icon fades as it rises and
               // reaches 0 at the top. For example, at y=100 the alpha is 100.
               if(Math.round(p.y)<150){
                   iv.getBackground().setAlpha(Math.round(p.y));
               }
            }
        });

        valueAnimator.setTarget(iv);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();


    }


    /**
     * Maps animation progress t (0 to 1) to a point on a curve. It reads the adapter's height
     * field, which is set by move.
     */
    class MyTypeEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            float oneMinusT = 1 - t;
            PointF point = new PointF();
            PointF point2 = startValue;
            PointF point3 = new PointF();

            point3.set(0, height);
            PointF point4 = endValue;

            // x depends only on the start x, multiplied by a weight that is 1 at t=0, 0.5 and 1
            // and rises above 1 between them (1.09375 at t=0.25). This makes the icon sway
            // sideways.
            point.x = oneMinusT * oneMinusT * oneMinusT * (point2.x)
                    + 4 * oneMinusT * oneMinusT * t * (point2.x)
                    + 2 * oneMinusT * t * t * (point2.x)
                    + t * t * t * (point2.x);
            // y starts at the start y when t=0 and ends at the end y when t=1. The middle term
            // pulls toward the like button's bottom edge.
            point.y = oneMinusT * oneMinusT * oneMinusT * (point2.y)
                    + oneMinusT * oneMinusT * t * (point2.y)
                    + 2 * oneMinusT * t * t * (point3.y)
                    + t * t * t * (point4.y);

            return point;
        }
    }


    /**
     * Sends the stored advid, and shows a thank-you toast only when the body is exactly "ok".
     */
    private void reportPolice() {
        OkGo.<String>get("https://www.classifieds.example/android/guestreportpolice.php?action=reportpolice&advid="+advid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.body().equals("ok")){
                            Toast.makeText(context, "举报成功,谢谢", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.zhaopin_item_list_nine_grid_lzyview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ItemEntity itemEntity = itemEntities.get(position);

        // An empty or null nickname falls back to the username.
        if(itemEntity.getNickname()!=null&&!itemEntity.getNickname().equals("")){
            holder.nickname.setText(itemEntity.getNickname());
        }else {
            holder.nickname.setText(itemEntity.getUsername());
        }

        // The play button is hidden for entries without a video. Each branch sets the visibility
        // explicitly because recycled holders keep their last state.
        if(!TextUtils.isEmpty(itemEntity.getVideo())){
            holder.video_play_key.setVisibility(View.VISIBLE);
            holder.video_play_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    videoplayjia1(position);

                    Intent play_intent = new Intent(context, MediaPlayActivity.class);
                    play_intent.putExtra("resource", "https://www.classifieds.example/"+itemEntity.getVideo());
                    context.startActivity(play_intent);
                }
            });

        }else {
            holder.video_play_key.setVisibility(View.GONE);
        }
       // A count of "0" shows the action label instead of the number.
       holder.zhuangfa.setText("0".equals(itemEntity.getShare())?"转发":itemEntity.getShare());
       holder.ping.setText("0".equals(itemEntity.getComment())?"评论":itemEntity.getComment());
       holder.zan.setText("0".equals(itemEntity.getZan())?"点赞":itemEntity.getZan());
       holder.zan.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(final View v) {
               //点赞功能
               OkGo.<String>post("https://www.classifieds.example/android/dianzan.php?id="+itemEntity.getId())
                       .tag(this)
                       .params("id", itemEntity.getId())
                       .params("wxunionid",CacheUtils.getString(context,"wxunionid"))
                       .params("userid",CacheUtils.getString(context,"userid"))
                       .execute(new StringCallback() {
                           @Override
                           public void onSuccess(Response<String> response) {
                               // The entry keeps the server's returned count even if the row has
                               // scrolled away, so a later bind shows it.
                               itemEntity.zan = response.body();
                               int p = holder.getAdapterPosition();
                               // The holder may have been recycled for another entry before the
                               // response arrives. The animation and text update run only while it
                               // still shows this same entry object.
                               if (p != RecyclerView.NO_POSITION && itemEntities.get(p) == itemEntity) {
                                   //点击之后向上飘动效果
                                   MyListAdapterNineGridLzyRecyclerView.this.move(holder.zan,holder.zanofdonghua);
                                   holder.zan.setText(response.body());
                               }

                           }

                       });
           }
       });

        // Opens the poster's home page with the entry's userid.
        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent userinfor = new Intent(context, UserHomeActivity.class);
                userinfor.putExtra("userid",itemEntity.userid);
                context.startActivity(userinfor);

            }
        });

        //设置发布的时间和位置
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), itemEntity.getLongitude(), itemEntity.getLatitude());
        // The distance is computed from the user's cached longitude and latitude against the
        // entry's coordinates.
        holder.tv_infor_location.setText(itemEntity.getZone() + " 与我相距"+ xtoy );

        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(itemEntity.getAddtime()));
        if (itemEntity.getContent() != null && !itemEntity.getContent().equals("")) {
            holder.content.setVisibility(View.VISIBLE);
            // Entities &#160; become spaces, and '+' becomes %20 before percent-decoding, so
            // "a+b%21" displays as "a b!".
            holder.content.setText(Uri.decode(itemEntity.getContent().replace("&#160;", " ").replace("+","%20")));
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent contentintent = new Intent(context, AdvContentActivity.class);
                    contentintent.putExtra("id", itemEntity.getId());
                    context.startActivity(contentintent);
                }
            });
        } else {
            holder.content.setVisibility(View.GONE);
        }
        LogUtil.e(itemEntity.getHeadimg());
        if (TextUtils.isEmpty(itemEntity.getHeadimg())) {
            holder.headimg.setImageResource(R.drawable.logo);
        } else {
            String img;
            // Absolute http(s) avatar URLs are used as they are; other paths get the site prefix.
            if(itemEntity.getHeadimg().startsWith("http")){
                img = itemEntity.getHeadimg();
            }else {
                img="https://www.classifieds.example/" + itemEntity.getHeadimg();
            }
            x.image().bind(holder.headimg,img, options);
        }


        LogUtil.e(itemEntity.getImages() + "                   ~~~~~~~~~~~~~~~~~~~333");
        if (TextUtils.isEmpty(itemEntity.getImages())) {
            holder.gridview.setVisibility(View.GONE);
        } else {

            // The pipe is escaped because split takes a regex. For example, "a.jpg|b.jpg" becomes
            // two full URLs, each with BaseUrl1 in front.
            String[] split= itemEntity.getImages().split("\\|");
            for( int j = 0 ; j<split.length ;j++){
                split[j]= BaseUrl1 + split[j];
                LogUtil.e(split[j]);

            }

            List<String> pics = new ArrayList<>(Arrays.asList(split));
            if (pics.size() != 0 && !pics.isEmpty()) {
                holder.gridview.setVisibility(View.VISIBLE);
                ArrayList<ImageInfo> imageInfos = new ArrayList<>();

                // The same URL serves as both the thumbnail and the full-size preview.
                for (String p : pics) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(p);
                    info.setBigImageUrl(p);
                    imageInfos.add(info);
                }

                //单图的时候按1:1比例显示
                holder.gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfos));
                // A single image is given a 1:1 ratio in the grid.
                if (pics.size() == 1) {
                    holder.gridview.setSingleImageRatio(1.0f);
                }
            } else {
                holder.gridview.setVisibility(View.GONE);
            }
        }
        holder.report_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which entry the shared popup will report before it opens.
                advid =itemEntity.id;
                showMore(v);
            }
        });

    }

    /**
     * One row for each entry in the shared list.
     */
    @Override public int getItemCount() {
        return itemEntities.size();
    }

    /**
     * Looks up every row view once per inflated layout so that binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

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

        ViewHolder(View itemView) {
            super(itemView);
            headimg = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_username);
            content = (TextView) itemView.findViewById(R.id.tv_advcontent);
            gridview = (NineGridView) itemView.findViewById(R.id.gridview);
            tv_infor_location = (TextView) itemView.findViewById(R.id.tv_infor_location);
            tv_infor_fabutime = (TextView) itemView.findViewById(R.id.tv_infor_fabutime);
            zhuangfa = (TextView) itemView.findViewById(R.id.zhuangfa);
            ping = (TextView) itemView.findViewById(R.id.ping);
            zan = (TextView) itemView.findViewById(R.id.zan);
            report_alarm = (ImageView) itemView.findViewById(R.id.report_alarm);
            zanofdonghua = (ImageView) itemView.findViewById(R.id.zanofdonghua);
            video_play_key = (ImageView) itemView.findViewById(R.id.video_play_key);

        }
    }
}
