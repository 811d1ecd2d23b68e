/*
 * Shows the posts one user has published; the user's id arrives as the "userid" intent extra.
 * onCreate binds the views first, then posts the id to the server. The reply is parsed into
 * HisPulishBean objects, and only then is the inner adapter created and attached, since it reads
 * that list. Rows are grouped by day like a timeline and show decoded text plus the first image
 * with a count, and a tap opens AdvContentActivity with the post's id.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class HisPublish extends Activity {

    private Context context;
    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private String userid;
    private TextView tv_nodatatext;
    private ListView listview_hispublish;
    /**
     * Null until the first successful reply; the adapter and the item-click listener read it, and
     * both are set up only after it is filled.
     */
    private ArrayList<HisPulishBean> hisPulishBeans;
    /**
     * Scratch values for the previous row's day and month, rewritten in each getView call past
     * position 0.
     */
    private String previousday;
    private String previousmonth;
    private HisPulishAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_publish);
        context = HisPublish.this;
        // initView must run first, because the network callback touches tv_nodatatext and
        // listview_hispublish.
        initView();
        getHisPublish();

    }

    /**
     * 获取TA发布的信息
     */
    private void getHisPublish() {
        userid = getIntent().getStringExtra("userid");
        String getsomeonepublish = "https://www.shop.example/android/getsomeonepublish.php?action=getpublish";
        OkGo.<String>post(getsomeonepublish)
                .params("userid", userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is treated as no posts: the empty-state
                        // text shows and the list hides. Longer bodies are parsed as a JSON array.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_hispublish.setVisibility(View.VISIBLE);
                        }else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_hispublish.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void proceedData(String responseBody) {
        // Each reply replaces the list and builds a fresh adapter rather than refreshing an
        // existing one.
        hisPulishBeans = HisPulishBean.arrayHisPulishBeanFromData(responseBody);
        //设置适配器
        adapter = new HisPulishAdapter();
        listview_hispublish.setAdapter(adapter);

        listview_hispublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入详情
                Intent intent = new Intent(context, AdvContentActivity.class);
                // position indexes hisPulishBeans directly, which holds because the list view has
                // no header rows.
                intent.putExtra("id",hisPulishBeans.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    private void initView() {
        //点击返回
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        title = (TextView) findViewById(R.id.title);
        title.setText("Ta的发布");

        //透明度变为0
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right-hand title-bar text while it keeps its place in the layout.
        right_submit_text.setAlpha(0f);

        // The empty-state text reuses the id tv_nodata_myfavorite from the layout.
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_myfavorite);
        listview_hispublish = (ListView) findViewById(R.id.listview_hispublish);

    }

    /**
     * Declared as an inner class so it can read the activity's hisPulishBeans, context and scratch
     * date fields.
     */
    class HisPulishAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hisPulishBeans.size();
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
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.his_publish_item, null);
                viewHolder = new ViewHolder();
                viewHolder.day = (TextView) convertView.findViewById(R.id.day);
                viewHolder.month = (TextView) convertView.findViewById(R.id.month);
                viewHolder.rl_imageview_content = (RelativeLayout) convertView.findViewById(R.id.rl_imageview_content);
                viewHolder.imageview_content = (ImageView) convertView.findViewById(R.id.imageview_content);
                viewHolder.image_shuliang = (TextView) convertView.findViewById(R.id.image_shuliang);
                viewHolder.adv_txt_content = (TextView) convertView.findViewById(R.id.adv_txt_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HisPulishBean bean = hisPulishBeans.get(position);

            String thisday = Utils.timeStampToDay(bean.addtime);
            String thismonth = Utils.timeStampToMonth(bean.addtime);

            //处理时间显示问题
            if (position == 0) {
                viewHolder.day.setVisibility(View.VISIBLE);
                viewHolder.month.setVisibility(View.VISIBLE);
                viewHolder.day.setText(thisday);
                viewHolder.month.setText(thismonth+"月");
            } else {
                previousday = Utils.timeStampToDay(hisPulishBeans.get(position-1).addtime);
                previousmonth = Utils.timeStampToMonth(hisPulishBeans.get(position - 1).addtime);
                if (thisday.equals(previousday) && thismonth.equals(previousmonth)) {
                    viewHolder.day.setVisibility(View.GONE);
                    viewHolder.month.setVisibility(View.GONE);
                } else {
                    viewHolder.day.setVisibility(View.VISIBLE);
                    viewHolder.month.setVisibility(View.VISIBLE);
                    viewHolder.day.setText(thisday);
                    viewHolder.month.setText(thismonth+"月");
                }
            }

            // "&#160;" becomes a space and "+" becomes "%20" before Uri.decode, which would
            // otherwise leave "+" as it is. For example, "a+b%2Cc" is shown as "a b,c". content
            // must be non-null.
            viewHolder.adv_txt_content.setText(Uri.decode(bean.content.replace("&#160;"," ").replace("+", "%20")));
            // images is a "|"-separated list of paths relative to the site root; an empty string
            // hides the whole image block.
            if (bean.images.equals("")) {
                viewHolder.rl_imageview_content.setVisibility(View.GONE);
                viewHolder.imageview_content.setVisibility(View.GONE);
                viewHolder.image_shuliang.setVisibility(View.GONE);
            } else {
                viewHolder.rl_imageview_content.setVisibility(View.VISIBLE);
                viewHolder.imageview_content.setVisibility(View.VISIBLE);
                viewHolder.image_shuliang.setVisibility(View.VISIBLE);

                // The pipe is escaped because split takes a regex. "a.jpg|b.jpg|c.jpg" gives 3
                // parts and the label "3张", while a single part hides the label. Only the first
                // image is loaded.
                String[] images_src = bean.images.split("\\|");
                if (images_src.length>1){
                    viewHolder.image_shuliang.setText(images_src.length + "张");
                }else {
                    viewHolder.image_shuliang.setVisibility(View.GONE);
                }
                Glide.with(HisPublish.this.context).load("https://www.shop.example/"+images_src[0]).into(viewHolder.imageview_content);
            }
            return convertView;
        }

        class ViewHolder {
            TextView day;
            TextView month;
            RelativeLayout rl_imageview_content;
            ImageView imageview_content;
            TextView image_shuliang;
            TextView adv_txt_content;
        }
    }
}
