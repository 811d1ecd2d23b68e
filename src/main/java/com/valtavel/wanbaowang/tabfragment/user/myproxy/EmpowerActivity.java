/*
 * Fetches a list of VIP users and shows each with a name, an avatar, a level with its start and
 * end dates, and a button that asks the server to grant or revoke authorisation. onCreate binds
 * the views through initView, then calls getVIPuser. Its callback either shows the empty-state
 * text or passes the body to proceedData, which parses it into yearFeeBeans and installs
 * YearFeeUserListAdapter. Tapping a row opens UserHomeActivity for that user. The button's reply
 * is written back into the bean, so later binds of the same position show the new state.
 */
package com.valtavel.wanbaowang.tabfragment.user.myproxy;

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
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class EmpowerActivity extends Activity {

    private Context context;
    private TextView back_left;
    private TextView right_submit_text;
    private TextView title;
    private ListView listview_vip_user;
    /**
     * Set only by proceedData. It backs the adapter count, the row-click lookup and every bind.
     */
    private ArrayList<YearFeeBeans> yearFeeBeans;
    private YearFeeUserListAdapter adapter;
    private TextView tv_nodatatext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empower);
        context = this;
        initView();
        getVIPuser();
    }

    /**
     * Uses the same length rule as the other list screens: a body longer than 20 characters is
     * parsed, and anything shorter shows the empty text.
     */
    private void getVIPuser() {
        OkGo.<String>post("https://www.portal.example/android/empowerVIPuserlist.php?action=empowerVIPuserlist")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_vip_user.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_vip_user.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Replaces both the list and the adapter on each call. The row click passes the userid of the
     * bean at the tapped position.
     */
    private void proceedData(String body) {
        yearFeeBeans = YearFeeBeans.arrayYearFeeBeansFromData(body);
        adapter = new YearFeeUserListAdapter();
        listview_vip_user.setAdapter(adapter);
        listview_vip_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", yearFeeBeans.get(position).userid);
                startActivity(intent);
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
        title.setText("代理区域VIP用户列表");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0);
        listview_vip_user = (ListView) findViewById(R.id.listview_vip_user);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodatatext);
    }

    /**
     * Item lookups go straight to yearFeeBeans by position; getItem and getItemId are not used for
     * this.
     */
    private class YearFeeUserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yearFeeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through the ViewHolder tag. Because rows are recycled, every bind
         * resets the texts and the button visibility and attaches a fresh click listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.yearfeeusers_list_item, null);
                viewHolder.empower_vip = (TextView) convertView.findViewById(R.id.empower_vip);
                viewHolder.vip_headimg = (ImageView) convertView.findViewById(R.id.vip_headimg);
                viewHolder.vip_nickname = (TextView) convertView.findViewById(R.id.vip_nickname);
                viewHolder.vip_level_time = (TextView) convertView.findViewById(R.id.vip_level_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final YearFeeBeans beans = yearFeeBeans.get(position);
            String nickname;
            // Fallback order is the nickname, then wxnickname, then a fixed name.
            // TextUtils.isEmpty treats null and "" alike, so an empty nickname also falls through.
            if (TextUtils.isEmpty(beans.nickname)){
                if (TextUtils.isEmpty(beans.wxnickname)){
                    nickname = "佚名";
                }else {
                    nickname = beans.wxnickname;
                }
            }else {
                nickname = beans.nickname;
            }
            viewHolder.vip_nickname.setText(nickname);
            // A non-empty headimg is always prefixed with the site root. Without one, wxheadimgurl
            // is used unchanged, and if that is also empty, a default image on the site is loaded.
            Glide.with(context)
                    .load(TextUtils.isEmpty(beans.headimg) ? (TextUtils.isEmpty(beans.wxheadimgurl) ?
                            "https://www.portal.example/android/user/himg.jpg" : beans.wxheadimgurl) : ("https://www.portal.example/" + beans.headimg))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.vip_headimg);
            // Levels "1", "2" and "3" map to three labels. A null level or any other value keeps
            // the default label.
            String slevel = "普通会员";
            if (beans.level != null) {
                if (beans.level.equals("1")) {
                    slevel = "金砖会员";
                } else if (beans.level.equals("2")) {
                    slevel = "钻石会员";
                } else if (beans.level.equals("3")) {
                    slevel = "皇冠会员";
                }
            }
            // Builds three lines: the level label, then the start time and the end time, both
            // formatted by Utils.getFormatedDateTime2.
            String time = slevel +
                    "\n起" + Utils.getFormatedDateTime2(beans.starttime) +
                    "\n止" + Utils.getFormatedDateTime2(beans.endtime);

            viewHolder.vip_level_time.setText(time);


            // The button shows only when ispay and empower hold the same value. "1"/"1" gets one
            // style and "0"/"0" the other. Any other equal pair keeps whatever text and style the
            // view already has.
            if (beans.ispay.equals(beans.empower)){
                viewHolder.empower_vip.setVisibility(View.VISIBLE);
                if (beans.ispay.equals("1") && beans.empower.equals("1")){
                    viewHolder.empower_vip.setText("去授权");
                    viewHolder.empower_vip.setTextColor(Color.parseColor("#CDCDCD"));
                    viewHolder.empower_vip.setBackgroundResource(R.drawable.btn_guanzhualready);
                }else if (beans.ispay.equals("0") && beans.empower.equals("0")){
                    viewHolder.empower_vip.setText("授权vip");
                    viewHolder.empower_vip.setTextColor(Color.parseColor("#FD8304"));
                    viewHolder.empower_vip.setBackgroundResource(R.drawable.btn_guanzhuadd);
                }
            }else {
                viewHolder.empower_vip.setVisibility(View.GONE);

            }

            // viewHolder is assigned in two branches, so it is not effectively final; this copy
            // lets the anonymous callback below reach the row's views.
            final ViewHolder holder = viewHolder;
            viewHolder.empower_vip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the bean's id as osvipoid to one endpoint. The request does not say
                    // whether to grant or revoke; the reply determines which style is applied.
                    OkGo.<String>post("https://www.portal.example/android/empower_vip.php?action=empower_vip")
                            .tag(this)
                            .params("osvipoid", beans.id)//需要被授权的会员的其中一个id
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String body = response.body();
                                    // "1" switches to the granted style, "0" to the revoked style,
                                    // and "-1" hides the button. Any other body changes nothing.
                                    // The bean keeps the new state, so a rebind shows it too.
                                    if ("1".equals(body)) {
                                        // The chained assignment sets both fields to the same
                                        // value, so the equality check in getView keeps showing
                                        // the button on a later rebind.
                                        beans.ispay = beans.empower = "1";
                                        holder.empower_vip.setText("去授权");
                                        holder.empower_vip.setTextColor(Color.parseColor("#CDCDCD"));
                                        holder.empower_vip.setBackgroundResource(R.drawable.btn_guanzhualready);
                                        Toast.makeText(context, "授权成功", Toast.LENGTH_LONG).show();
                                    } else if ("0".equals(body)) {
                                        beans.ispay = beans.empower = "0";
                                        holder.empower_vip.setText("授权vip");
                                        holder.empower_vip.setTextColor(Color.parseColor("#FD8304"));
                                        holder.empower_vip.setBackgroundResource(R.drawable.btn_guanzhuadd);
                                        Toast.makeText(context, "已取消授权", Toast.LENGTH_LONG).show();
                                    } else if ("-1".equals(response.body())) {
                                        // Hides the button on this view only. The bean is left
                                        // unchanged, so a later bind of this position shows the
                                        // button again according to its fields.
                                        holder.empower_vip.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * Holds the four views looked up once per inflated row. It is kept as the row's tag and
         * reused when the row is recycled.
         */
        class ViewHolder {
            ImageView vip_headimg;
            TextView vip_nickname;
            TextView vip_level_time;
            TextView empower_vip;
        }
    }
}
