/*
 * Lists the followers of the user in the "userid" intent extra and lets the viewer follow or
 * unfollow each of them in place. onCreate runs initView before getHisFans, which sets the title
 * and posts the id. On a long enough reply it parses the body into hisFansBeans and attaches the
 * inner HisFansAdapter. The adapter reads hisFansBeans directly and draws a date header where the
 * day changes between neighbouring rows. It also wires each row's follow button to a request whose
 * reply updates both the record and the button. Tapping a row opens that follower's
 * UserHomeActivity.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class HisFanslist extends Activity {

    private TextView back_left;

    private TextView title;

    private TextView right_submit_text;

    private ListView listview_hisfans;

    private String userid;

    private TextView tv_nodatatext;

    private Context context;

    /**
     * Shared by the adapter and the row click listener; both index it by list position, and
     * proceedData replaces it as a whole.
     */
    private List<HisFansBean> hisFansBeans;
    private HisFansAdapter adapter;
    /**
     * Scratch values for the row above, rewritten in each getView call; they carry nothing from
     * one call to the next.
     */
    private String previousday;
    private String previousmonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_fanslist);
        context = this;
        initView();
        getHisFans();
    }

    private void getHisFans() {
        userid = getIntent().getStringExtra("userid");
        // The cached "userid" is the logged-in user; a match switches the title to "my fans".
        if(userid.equals(CacheUtils.getString(context, "userid"))){
            title.setText("我的粉丝");
        }else{
            title.setText("Ta的粉丝");
        }
        OkGo.<String>post("https://www.app-host.example/android/getsomeonefans.php?action=getfans")
                .params("userid", userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Replies of 20 characters or fewer are treated as an empty follower list
                        // and are never parsed.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_hisfans.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            if (userid.equals(CacheUtils.getString(context, "userid"))) {
                                tv_nodatatext.setText("我还没有粉丝");
                            } else {
                                tv_nodatatext.setText("Ta还没有粉丝");
                            }
                            listview_hisfans.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String body) {
        hisFansBeans = HisFansBean.arrayHisFansBeanFromData(body);
        adapter = new HisFansAdapter();
        listview_hisfans.setAdapter(adapter);
        listview_hisfans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", hisFansBeans.get(position).userid);
                context.startActivity(intent);
            }
        });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("Ta的粉丝");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0.0f);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_hisfans);
        listview_hisfans = (ListView) findViewById(R.id.listview_hisfans);
    }

    private class HisFansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's list, so the adapter is only created after proceedData has
            // filled hisFansBeans.
            return hisFansBeans.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the row and caches its four child views only for a new row; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.his_fanslist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.fans_headimg = (ImageView) convertView.findViewById(R.id.fans_headimg);
                viewHolder.tv_time_date = (TextView) convertView.findViewById(R.id.tv_time_date);
                viewHolder.fans_nickname = (TextView) convertView.findViewById(R.id.fans_nickname);
                viewHolder.guanzhu = (TextView) convertView.findViewById(R.id.guanzhu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HisFansBean fansBean = hisFansBeans.get(position);
            String thisday = Utils.timeStampToDay(fansBean.addtime);
            String thismonth = Utils.timeStampToMonth(fansBean.addtime);
            // A date header appears on the first row and wherever a row's month and day differ
            // from the row above. For example, rows added on 5 March, 5 March and 4 March show
            // headers on rows 0 and 2 only. The first row's header uses a different suffix word
            // from the later ones.
            if(position==0){
                viewHolder.tv_time_date.setVisibility(View.VISIBLE);
                viewHolder.tv_time_date.setText(thismonth+"月"+thisday+"日"+"增加");
            }else{
                previousday = Utils.timeStampToDay(hisFansBeans.get(position - 1).addtime);
                previousmonth = Utils.timeStampToMonth(hisFansBeans.get(position - 1).addtime);
                // Compares only the month and day strings from Utils, not the full timestamp.
                if(thisday.equals(previousday)&& thismonth.equals(previousmonth)){
                    viewHolder.tv_time_date.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_time_date.setVisibility(View.VISIBLE);
                    viewHolder.tv_time_date.setText(thismonth+"月"+thisday+"日"+"新增");
                }
            }

            // The viewer's own row gets no follow button.
            if(fansBean.userid.equals(CacheUtils.getString(context, "userid"))){
                viewHolder.guanzhu.setVisibility(View.GONE);
            }else{
                viewHolder.guanzhu.setVisibility(View.VISIBLE);
                // Any non-empty isguanzhu counts as followed, and null or "" as not followed.
                // Every branch sets text, colour and background, since a recycled row may still
                // carry the other state.
                if(fansBean.isguanzhu!=null && fansBean.isguanzhu.length()>0){
                    //已关注
                    viewHolder.guanzhu.setText("已关注");
                    viewHolder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                    viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                }else{
                    //未关注
                    viewHolder.guanzhu.setText("+关注");
                    viewHolder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                    viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                }
            }

            // The anonymous click listener can only capture a final variable, so it needs this
            // copy of the holder.
            final ViewHolder holder = viewHolder;
            viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("https://www.app-host.example/android/addcancelguanzhu.php?action=addcancelguanzhu");
                    // Sends only the fan's id; the reply, not the button's current state, decides
                    // which state is shown afterwards.
                    OkGo.<String>post("https://www.app-host.example/android/addcancelguanzhu.php?action=addcancelguanzhu").tag(this)
                            .params("fansuid", fansBean.userid)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    //+|-ok
                                    LogUtil.e(response.body() + "｜" + "添加/取消关注");
                                    // "+ok" means now followed. The body itself is stored in
                                    // isguanzhu, and being non-empty it makes later getView calls
                                    // draw the followed style. Any reply other than "+ok" or "-ok"
                                    // leaves the record and the button as they were.
                                    if("+ok".equals(response.body())){
                                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                                        fansBean.isguanzhu = response.body();
                                        //已关注
                                        holder.guanzhu.setText("已关注");
                                        holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                                    }else if("-ok".equals(response.body())){
                                        Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
                                        // Clearing isguanzhu makes later redraws of this row show
                                        // the unfollowed style.
                                        fansBean.isguanzhu = "";
                                        //未关注
                                        holder.guanzhu.setText("+关注");
                                        holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                                    }
                                }
                            });
                }
            });

            //昵称
            viewHolder.fans_nickname.setText(TextUtils.isEmpty(fansBean.nickname) ? (TextUtils.isEmpty(fansBean.wxnickname) ? "秩名" : fansBean.wxnickname):fansBean.nickname);
            //头像
            String headImgUrl = TextUtils.isEmpty(fansBean.headimg) ? (TextUtils.isEmpty(fansBean.wxheadimgurl) ? "https://www.app-host.example/android/user/himg.jpg" : fansBean.wxheadimgurl) : "https://www.app-host.example/"+fansBean.headimg;
            // headImgUrl prefers the uploaded headimg as a path under the site root, then
            // wxheadimgurl as given, then a default image. The nickname line above falls back the
            // same way, from nickname to wxnickname to a fixed placeholder.
            Glide.with(context).load(headImgUrl).into(viewHolder.fans_headimg);

            return convertView;
        }

        /**
         * Holds one row's child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            ImageView fans_headimg;
            TextView tv_time_date;
            TextView fans_nickname;
            TextView guanzhu;
        }
    }
}
