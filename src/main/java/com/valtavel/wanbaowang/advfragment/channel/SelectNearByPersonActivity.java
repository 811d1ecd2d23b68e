/*
 * Lets the user pick nearby people from a server list and then sends them the ad whose id came in
 * the launching Intent's "advid" extra. onCreate binds the views and then posts the cached
 * longitude and latitude, and the reply fills nearbyPersonBeans and a new adapter. Tapping a row
 * or its button toggles that person's userid in users, updates the title count and the submit
 * button, and redraws the list. Submit joins the picked ids with commas and posts them with advid;
 * after a reply it shows a toast and closes the screen.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonBean;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class SelectNearByPersonActivity extends Activity {

    private ListView listview_nearbyperson;
    /**
     * Parsed server rows; stays null until a reply longer than 20 characters arrives, and the
     * adapter is only attached right after it is set.
     */
    private ArrayList<NearbyPersonBean> nearbyPersonBeans;
    private TextView tv_nodatatext;
    private Context context;
    private TextView title;
    private TextView right_submit_text;
    /**
     * Ad id read once from the launching Intent and sent unchanged with the push request.
     */
    private String advid;
    /**
     * User ids picked so far, in click order. This list is the only selection state: rows read it
     * on every bind, and adds are guarded by contains, so each id appears at most once.
     */
    private ArrayList<String> users = new ArrayList<>();
    private TextView back_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_near_by_person);
        context = this;
        advid = getIntent().getStringExtra("advid");
        // Views must be bound before the request starts, because the reply callback writes to
        // tv_nodatatext and listview_nearbyperson.
        initView();
        getMyNearbyPerson();

    }

    private void getMyNearbyPerson() {
        OkGo.<String>post("https://www.appserver.example/android/mynearbypersonselectbaodan.php?action=mynearbypersonselectbaodan")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Replies of 20 characters or fewer count as no data: the empty-state text
                        // is shown, the list is hidden and no adapter is attached.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_nearbyperson.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_nearbyperson.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String result) {
        // Each parsed reply replaces the whole list and gets a new adapter instead of being
        // appended.
        nearbyPersonBeans = NearbyPersonBean.arrayNearbyPersonBeanFromData(result);
        listview_nearbyperson.setAdapter(new NearbyPersonListAdapter());
    }

    class NearbyPersonListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the beans set by proceedData, which always runs before this adapter is
            // created.
            return nearbyPersonBeans.size();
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
            // Holder pattern: a new row inflates its layout and caches its four child views in the
            // tag, while a recycled row reuses them.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.nearby_person_item_select, null);
                viewHolder = new ViewHolder();
                viewHolder.fans_headimg = (ImageView) convertView.findViewById(R.id.fans_headimg);
                viewHolder.fans_nickname = (TextView) convertView.findViewById(R.id.fans_nickname);
                viewHolder.nearby_person_juli = (TextView) convertView.findViewById(R.id.nearby_person_juli);
                viewHolder.guanzhu = (TextView) convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final NearbyPersonBean personBean = nearbyPersonBeans.get(position);
            // Display name falls back from nickname to wxnickname to a fixed placeholder, each
            // step taken only when the previous one is empty.
            String nickname = TextUtils.isEmpty(personBean.nickname) ? TextUtils.isEmpty(personBean.wxnickname) ? "佚名" : personBean.wxnickname : personBean.nickname;
            viewHolder.fans_nickname.setText(nickname);
            // juli is parsed as a whole number; values below 5000000 are shown through
            // Utils.convertJuLi after a fixed prefix, larger ones blank the label. For example
            // "1200" is shown and "6000000" is cleared.
            if (Long.parseLong(personBean.juli) < 5000000) {
                viewHolder.nearby_person_juli.setText("相距"+Utils.convertJuLi(personBean.juli));
            } else {
                viewHolder.nearby_person_juli.setText("");
            }
            // Avatar: a non-empty headimg is a path appended to the server root; otherwise
            // wxheadimgurl is used as a full URL, and if both are empty a default image is loaded.
            // The image is cropped to a circle.
            Glide.with(context).load(TextUtils.isEmpty(personBean.headimg) ? TextUtils.isEmpty(personBean.wxheadimgurl) ? "https://www.appserver.example/android/user/himg.jpg" : personBean.wxheadimgurl : "https://www.appserver.example/" + personBean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.fans_headimg);
            // Final copy so the click listeners below can restyle this row's button.
            final ViewHolder holder = viewHolder;
            // Button style is recomputed from users on every bind, since a recycled row still
            // carries the previous person's look.
            if (users.contains(personBean.userid)) {
                viewHolder.guanzhu.setText("取消");
                viewHolder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
            } else {
                viewHolder.guanzhu.setText("选择");
                viewHolder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
            }
            // The button and the whole row toggle the same person: each flips membership in users,
            // restyles the button, updates the title count, shows or hides submit, then redraws
            // every row.
            viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (users.contains(personBean.userid)) {
                        users.remove(personBean.userid);
                        holder.guanzhu.setText("选择");
                        holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                    } else {
                        users.add(personBean.userid);
                        holder.guanzhu.setText("取消");
                        holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                    }
                    // Title shows the running count, e.g. after two picks it reads the prefix
                    // followed by 2.
                    title.setText("选择附近的人:"+users.size());
                    if(users.size()>0){
                        right_submit_text.setAlpha(1);
                        // Each time the count is above zero a new submit listener replaces the
                        // previous one; dropping back to zero only sets the alpha to 0.
                        right_submit_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    pushadv();
                            }
                        });
                    }else{
                        right_submit_text.setAlpha(0);
                    }
                    // Redrawing the whole list lets every visible row re-read users, so their
                    // styles match the selection.
                    NearbyPersonListAdapter.this.notifyDataSetChanged();
                }
            });
            // Same toggle as the button, so tapping anywhere on the row selects or deselects the
            // person.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (users.contains(personBean.userid)) {
                        users.remove(personBean.userid);
                        holder.guanzhu.setText("选择");
                        holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                    } else {
                        users.add(personBean.userid);
                        holder.guanzhu.setText("取消");
                        holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                    }
                    title.setText("选择附近的人:"+users.size());
                    if(users.size()>0){
                        right_submit_text.setAlpha(1);
                        right_submit_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pushadv();
                            }
                        });
                    }else{
                        right_submit_text.setAlpha(0);
                    }
                    NearbyPersonListAdapter.this.notifyDataSetChanged();

                }
            });


            return convertView;
        }

        class ViewHolder {
            ImageView fans_headimg;
            TextView fans_nickname;
            TextView nearby_person_juli;
            TextView guanzhu;
        }

    }

    private void pushadv() {
        // The submit button stays clickable while hidden, so nobody may be selected
        if (users.isEmpty()) {
            return;
        }
        // Builds a comma-separated id list, e.g. users ["7","12"] gives "7,12," and the substring
        // drops the trailing comma. On an empty list the substring would be called with an end of
        // -1 and throw, which the check above prevents.
        String userStr = "";
        for (String user : users) {
            userStr += user + ",";
        }
        userStr = userStr.substring(0, userStr.length() - 1);
        OkGo.<String>post("https://www.appserver.example/android/push/umengpush/umengpush.php?action=pushadvtomanyperson")
                .params("advid", advid)
                .params("users", userStr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A positive integer reply is the number of pushes done and appears in a
                        // long toast; any other reply, including 0 or plain text, appears as-is in
                        // a short toast and is logged.
                        if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())>0){
                            Toast.makeText(context,"本次群发通知共完成"+response.body()+"人次",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context,response.body(),Toast.LENGTH_SHORT).show();
                            LogUtil.e(response.body());
                        }
                        // The screen closes after every successful reply, whatever the count says.
                        finish();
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
        title = (TextView)findViewById(R.id.title);
        title.setText("选择附近的人");
        right_submit_text = (TextView)findViewById(R.id.right_submit_text);
        // Submit starts invisible and only becomes visible after the first pick.
        right_submit_text.setAlpha(0);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_nearbyperson);
        listview_nearbyperson = (ListView) findViewById(R.id.listview_nearbyperson);
    }

}
