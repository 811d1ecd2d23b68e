/*
 * Binds a list of FirstRecycleViewBean posts to feed rows showing author, text, images, optional
 * video, distance, time and share, comment and like counts, and wires each row's actions. Follow,
 * like, play counting and reporting each send an OkGo request and update the bean and views in the
 * callback. A successful like also runs move, which animates the zanofdonghua icon along a path
 * computed by MyTypeEvaluator. The report button stores the post id in advid and opens one shared
 * popup built on first use, whose entries call reportPolice with that id. Tapping the row or its
 * text opens the post details, and tapping the avatar opens the author's page.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class FirstPageAdvItemAdapter extends RecyclerView.Adapter<FirstPageAdvItemAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<FirstRecycleViewBean> datas;
    /**
     * Avatar loading options: logo on failure, 6 dp rounded corners converted to pixels, cropping
     * and memory cache; built once in the constructor and shared by every row.
     */
    public   ImageOptions options;
    /**
     * width and height hold the like button's right and bottom edges from the last move call;
     * MyTypeEvaluator reads height as its control point, so move must set it before starting the
     * animator.
     */
    private int width;
    private int height;
    /**
     * One popup shared by all rows, created lazily by showMore; its measured size is kept in the
     * two fields below for positioning.
     */
    private PopupWindow mMorePopupWindow;
    int mShowMorePopupWindowWidth = 0;
    int mShowMorePopupWindowHeight = 0;
    /**
     * Id of the post whose report button was tapped last; reportPolice sends whatever value is
     * here at the moment a popup entry is tapped.
     */
    private String advid;
    /**
     * Holds only the most recent like animation; starting another replaces the reference without
     * stopping the earlier one.
     */
    private ValueAnimator valueAnimator;
    //定义构造函数
    public FirstPageAdvItemAdapter(Context context, ArrayList<FirstRecycleViewBean> datas) {
        this.context = context;
        this.datas = datas;
        this.layoutInflater = LayoutInflater.from(context);
        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)
                .setRadius(DensityUtil.dip2px(context, 6))
                .setCrop(true)
                .setUseMemCache(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches the row itself.
        View view = layoutInflater.inflate(R.layout.firstpage_item_list_nine_grid_lzyview, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FirstRecycleViewBean viewBean = datas.get(position);
        // Shows the nickname when present and non-empty, otherwise falls back to the username.
        if(viewBean.nickname!=null && !viewBean.nickname.equals("")){
            holder.tv_username.setText(viewBean.nickname);
        }else {
            holder.tv_username.setText(viewBean.username);
        }
        // The play button only appears when the bean has a video path; a click first reports a
        // play to the server and then opens the player with the path prefixed by the site base.
        if (TextUtils.isEmpty(viewBean.video)) {
            holder.video_play_key.setVisibility(View.GONE);
        } else {
            holder.video_play_key.setVisibility(View.VISIBLE);
            holder.video_play_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoplayjia1(position);
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("resource", "https://www.classifieds.example/" + viewBean.video);
                    context.startActivity(intent);
                }
            });
        }
        // The follow button is hidden on the user's own posts, matched against the userid saved in
        // the cache; for other users, any non-empty isguanzhu shows the already-followed style.
        if (viewBean.userid.equals(CacheUtils.getString(context, "userid"))){
            holder.guanzhu.setVisibility(View.GONE);
        }else {//别人，不是自己
            holder.guanzhu.setVisibility(View.VISIBLE);
            if (viewBean.isguanzhu != null && viewBean.isguanzhu.length() > 0) {
                holder.guanzhu.setText("已关注");
                holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
            } else {
                holder.guanzhu.setText("+关注");
                holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
            }
        }

        // The listener is set on every bind, even when the button is hidden. Already-followed
        // posts only get a hint to unfollow from the user's page; otherwise a follow request is
        // sent, and on success the button, the bean's isguanzhu and the whole list are refreshed
        // whatever the body says.
        holder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewBean.isguanzhu != null && viewBean.isguanzhu.length() > 0) {
                    Toast.makeText(context,"如果要取消关注，请到该用户主页",Toast.LENGTH_SHORT).show();
                } else {
                    OkGo.<String>post("https://www.classifieds.example/android/addguanzhu.php?action=addguanzhu")
                            .tag(this)
                            .params("fansuid", viewBean.userid)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body() + "｜加关注返回");
                                    Toast.makeText(context,"已关注",Toast.LENGTH_SHORT).show();
                                    holder.guanzhu.setText("已关注");
                                    holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                                    holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                                    viewBean.isguanzhu = "1";
                                    notifyDataSetChanged();

                                }

                            });
                }
            }
        });
        // A count of "0" shows the action's label instead of a number, e.g. share "0" shows the
        // label and "12" shows 12.
        holder.zhuangfa.setText("0".equals(viewBean.share) ? "转发" : viewBean.share);
        holder.ping.setText("0".equals(viewBean.comment) ? "评论" : viewBean.comment);
        holder.zan.setText("0".equals(viewBean.zan) ? "点赞" : viewBean.zan);
        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like request sends the id both in the query and as a field; the reply body
                // becomes the new like count.
                OkGo.<String>post("https://www.classifieds.example/android/dianzan.php?id=" + viewBean.id)
                        .tag(this)
                        .params("id", viewBean.id)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                viewBean.zan = response.body();
                                // The holder may have been recycled for another post by the time
                                // the reply arrives, so the animation and text only update when it
                                // is still bound to this bean, while the bean itself is updated
                                // either way.
                                int p = holder.getAdapterPosition();
                                if (p != RecyclerView.NO_POSITION && datas.get(p) == viewBean) {
                                    move(holder.zan, holder.zanofdonghua);

                                    holder.zan.setText(response.body());
                                }

                            }
                        });
            }
        });
        //跳转个人主页
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", viewBean.userid);
                context.startActivity(intent);
            }
        });
        // Distance between the cached location and the post's coordinates, shown after the post's
        // zone.
        String xtoy=Utils.GetJWDistance(CacheUtils.getString(context, "longitude"),CacheUtils.getString(context, "latitude"), viewBean.longitude,viewBean.latitude);
        holder.tv_infor_location.setText(viewBean.zone+" 相距"+xtoy);
        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(viewBean.addtime));
        //广告内容
        if (viewBean.content != null && !viewBean.content.equals("")) {
            holder.tv_advcontent.setVisibility(View.VISIBLE);
            // The order is required. "&#160;" becomes a space and "+" becomes %20 before
            // Uri.decode, which leaves "+" as is. So "a+b%21" → "a%20b%21" → "a b!".
            holder.tv_advcontent.setText(Uri.decode(viewBean.content.replace("&#160;", " ").replace("+", "%20")));
            holder.tv_advcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvContentActivity.class);
                    intent.putExtra("id", viewBean.id);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.tv_advcontent.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(viewBean.headimg)) {
            holder.iv_avatar.setImageResource(R.drawable.logo);
        } else {
            String headimgurl;
            // Avatar paths starting with "http" are used as is; relative paths get the site base
            // prepended.
            if (viewBean.headimg.startsWith("http")) {
                headimgurl = viewBean.headimg;
            } else {
                headimgurl = "https://www.classifieds.example/" + viewBean.headimg;
            }
            x.image().bind(holder.iv_avatar, headimgurl, options);
        }
        if (TextUtils.isEmpty(viewBean.images)) {
            holder.gridview.setVisibility(View.GONE);
        } else {
            // The images field is a "|"-separated list of relative paths, escaped because split
            // takes a regex; e.g. "a.jpg|b.jpg" gives two URLs, each prefixed with the site base
            // and used for both thumbnail and full image.
            String[] arrurl = viewBean.images.split("\\|");
            for (int i = 0; i < arrurl.length; i++) {
                arrurl[i] = "https://www.classifieds.example/" + arrurl[i];
            }
            final ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(arrurl));
            if (imageUrls.size() == 0 || imageUrls.isEmpty()) {//没值
                holder.gridview.setVisibility(View.GONE);
            } else {  //有值
                holder.gridview.setVisibility(View.VISIBLE);
                ArrayList<ImageInfo> initData = new ArrayList<>();
                List<String> urlList = imageUrls;
                for (String url : urlList) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setThumbnailUrl(url);
                    imageInfo.setBigImageUrl(url);
                    initData.add(imageInfo);
                }
                NineGridViewClickAdapter nineGridViewClickAdapter = new NineGridViewClickAdapter(context, initData);
                holder.gridview.setAdapter(nineGridViewClickAdapter);
                // A single image is shown at a 1:1 ratio.
                if (urlList.size() == 1) {
                    holder.gridview.setSingleImageRatio(1f);
                }
            }
        }
        //举报

        holder.report_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // advid must be set before showMore, because the shared popup's listeners read it
                // only when an entry is tapped.
                advid = viewBean.id;
                showMore(v);

            }
        });
        // A tap anywhere else on the row opens the same detail screen as the text, passing the
        // post id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdvContentActivity.class);
                intent.putExtra("id", viewBean.id);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Counts a play on the server and, on success, adds one to the points string of the bean at
     * the bound position, e.g. "7" becomes "8"; the bean is looked up when the reply arrives.
     */
    private void videoplayjia1(final int position) {
        OkGo.<String>get("https://www.classifieds.example/android/videoplayjiayi.php?id=" + datas.get(position).id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int i = Integer.parseInt(datas.get(position).points);
                        i = i + 1;
                        datas.get(position).points = ("" + i);
                    }
                });
    }

    /**
     * Sends advid as a report; a toast appears only when the body is exactly "ok", and other
     * replies are ignored.
     */
    private void reportPolice() {
        OkGo.<String>get("https://www.classifieds.example/android/guestreportpolice.php?action=reportpolice&advid=" + advid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body().equals("ok")) {
                            Toast.makeText(context, "举报成功,谢谢", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showMore(View moreBtnView) {
        // Built once: inflated, made dismissable by outside touches, measured without constraints
        // to get its size, and both entries wired to report and then dismiss.
        if (mMorePopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.report_alarm_more, null, false);
            mMorePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置允许在外点击消失
            mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMorePopupWindow.setOutsideTouchable(true);
            mMorePopupWindow.setTouchable(true);
            // 测量
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // 获得宽高
            mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
            mShowMorePopupWindowHeight = contentView.getMeasuredHeight();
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
                public void onClick(View view) {
                    reportPolice();
                    mMorePopupWindow.dismiss();
                }
            });

        }
        // 如果已经在显示，则隐藏
        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            // 计算弹出位置，显示在按钮左侧
            int heightMoreBtnView = moreBtnView.getHeight();
            // showAsDropDown places the popup below the anchor's left edge. The x offset moves it
            // left by its own width, and the y offset lifts it so its centre meets the button's
            // centre. E.g. a 60 px popup and a 40 px button give -50, putting the popup's top 10
            // px above the button's top.
            mMorePopupWindow.showAsDropDown(moreBtnView, -mShowMorePopupWindowWidth, -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        ImageView report_alarm;
        TextView tv_advcontent;
        TextView tv_username;
        TextView guanzhu;
        TextView tv_infor_location;
        TextView tv_infor_fabutime;
        TextView zhuangfa, ping, zan;
        ImageView video_play_key;
        NineGridView gridview;
        ImageView zanofdonghua;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            report_alarm = (ImageView) itemView.findViewById(R.id.report_alarm);
            tv_advcontent = (TextView) itemView.findViewById(R.id.tv_advcontent);
            tv_username = (TextView) itemView.findViewById(R.id.tv_username);
            guanzhu = (TextView) itemView.findViewById(R.id.guanzhu);
            tv_infor_location = (TextView) itemView.findViewById(R.id.tv_infor_location);
            tv_infor_fabutime = (TextView) itemView.findViewById(R.id.tv_infor_fabutime);

            zhuangfa = (TextView) itemView.findViewById(R.id.zhuangfa);
            ping = (TextView) itemView.findViewById(R.id.ping);
            zan = (TextView) itemView.findViewById(R.id.zan);
            video_play_key = (ImageView) itemView.findViewById(R.id.video_play_key);
            gridview = (NineGridView) itemView.findViewById(R.id.gridview);
            zanofdonghua=itemView.findViewById(R.id.zanofdonghua);
        }
    }

    /*
     * 点赞动画：沿曲线把图标移向点赞按钮右侧，并逐渐变透明
     * */
    private void move(View view,final View iv) {
        // Resets the icon to visible and fully opaque, since a previous run leaves it faded.
        iv.setVisibility(View.VISIBLE);
        iv.getBackground().setAlpha(255);
        //通过获取点赞按钮（终点）
        width=view.getRight();
        height=view.getBottom();
        //贝塞尔曲线路径：起点为图标当前位置，终点为endF
        PointF endF=new PointF(width,0);
        // Starts from the icon's top-left corner (bottom minus height is its top) and runs once
        // over 2000 ms.
        valueAnimator = ValueAnimator.ofObject(new MyTypeEvaluator(),new PointF(iv.getLeft(),iv.getBottom()-iv.getHeight()),endF);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF =(PointF)animation.getAnimatedValue();
                 iv.setX(pointF.x);
                 iv.setY(pointF.y);
                // The background only starts fading once the icon is above y = 150, and its alpha
                // then equals y, e.g. y = 75 gives alpha 75, falling toward 0 as it nears the top.
                int y=Math.round(pointF.y);
                if (y<150)
                 //背景透明度
                  iv.getBackground().setAlpha(y);

            }
        });
        valueAnimator.setTarget(iv);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
    }

    /*
     * 点赞动画的曲线估值器
     * */
    class MyTypeEvaluator implements TypeEvaluator<PointF> {
        /**
         * @param fraction   传进来的动画执行的进度，范围0~1
         */
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            // t is the remaining progress: at fraction 0, t is 1 and every term but the first is
            // 0, so the result equals startValue; at fraction 1 only the last term of y is left,
            // giving endValue.y.
            float t = (float) 1.0 - fraction;
            PointF pointF = new PointF();
            PointF mStart = startValue;
            PointF mControl1 = new PointF();
            // The control point's y is the like button's bottom stored by move, so this evaluator
            // depends on move having set height first.
            mControl1.set(0, height);
            PointF mEnd = endValue;
            //属于坐标变化的公式
            pointF.x = t * t * t * (mStart.x) + 4 * t * t * (fraction) * (mStart.x) + 2 * t * (fraction) * (fraction) * (mStart.x) - (fraction) * (fraction) * (fraction) * (mStart.x);
            pointF.y = t * t * t * (mStart.y) + t * t * (fraction) * (mStart.y) + 2 * t * (fraction) * (fraction) * mControl1.y + (fraction) * (fraction) * (fraction) * mEnd.y;

            return pointF;
        }
    }


}
