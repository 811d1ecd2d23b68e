/*
 * Shows every user registered in an agent's zone. onCreate reads "dailiid" from the launching
 * intent, binds the views, then posts that id to the server. The reply is parsed into
 * ZoneUserBeans, and the inner adapter reads that list straight from the activity. Rows are
 * grouped by registration day: a day's first row shows a date header, and every row shows its
 * place within its day. Tapping an avatar opens that user's home page.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.bean.ZoneUserBeans;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ZoneUserListActivity extends Activity {
    private Context context;
    private TextView title, right_text, tv_nodata;
    private RecyclerView customerlogList;
    private ImageView search, backLeft;
    /**
     * Zone id sent with the request and checked before avatar clicks are wired. onCreate
     * overwrites it with the intent extra, which is null if the extra is absent.
     */
    private String dailiid="";
    private ArrayList<ZoneUserBeans> customerLogBeans;
    /**
     * Day and month of the row above the one being bound. Only onBindViewHolder writes them.
     */
    private String previousmonth, previousday;
    private ZoneUserRecyclerAdapter logadapter;
    /**
     * Scratch count for the row being bound. Every bind resets it, so it holds only the last bound
     * row's value.
     */
    private int p = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_user_list);
        context = this;
        dailiid = getIntent().getStringExtra("dailiid");
        findview();
        // findview must run first, because the network callback writes to customerlogList and
        // tv_nodata.
        getData();
    }

    private void getData() {
        String url = "https://www.app-host.example/android/daili/getzonealluserlist.php?action=getzonealluserlist";
        OkGo.<String>post(url)
                .params("dailiid", dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        LogUtil.e(s);
                        // A body of 20 characters or fewer is treated as "no users". A reply such
                        // as "[]" (2 characters) shows the empty message, while any realistic user
                        // array exceeds the threshold.
                        if (response.body().length() > 20) {
                            binddatatolist(s);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else {
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("代理区域内还没有一个用户数据!");
                        }
                    }
                });
    }

    private void binddatatolist(String s) {
        // The adapter reads customerLogBeans from the activity, so the field is filled before
        // setAdapter. Each call builds a fresh adapter instead of updating the old one.
        customerLogBeans = ZoneUserBeans.arrayZoneUserBeansFromData(s);
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new ZoneUserRecyclerAdapter();
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(manager);
        // The title shows the parsed count; for 12 users it reads "代理区域用户12人".
        title.setText("代理区域用户" + customerLogBeans.size() + "人");
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("代理区域的所有用户");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("所有");
        // Alpha 0 hides the text but keeps its space in the title bar layout.
        right_text.setAlpha(0f);
        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }

    /**
     * A non-static inner class, so it reads the activity's customerLogBeans, context, dailiid and
     * p directly.
     */
    class ZoneUserRecyclerAdapter extends RecyclerView.Adapter<ZoneUserRecyclerAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.zoneuseritem, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(rootView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            final ZoneUserBeans userBeans = customerLogBeans.get(i);

            myViewHolder.fans_nickname.setText(userBeans.nickname);
            // An empty headimg falls back to wxheadimgurl, then to the default avatar. Otherwise
            // headimg is a path relative to the site root.
            String headimg = TextUtils.isEmpty(userBeans.headimg) ? TextUtils.isEmpty(userBeans.wxheadimgurl) ?
                    "https://www.app-host.example/android/user/himg.jpg" : userBeans.wxheadimgurl :
                    "https://www.app-host.example/" + userBeans.headimg;
            Glide.with(context).load(headimg).apply(RequestOptions.circleCropTransform()).into(myViewHolder.fans_headimg);

            // Both sides of the || reduce to "dailiid is not empty", because the ternary binds
            // more loosely than ||. The click listener is therefore set only when a zone id was
            // passed.
            if (TextUtils.isEmpty(dailiid) ? false : true || !TextUtils.isEmpty(dailiid)) {
                myViewHolder.fans_headimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomeActivity.class);
                        intent.putExtra("userid", userBeans.userid);
                        startActivity(intent);
                    }
                });
            }
            // Distance from the location cached under "longitude"/"latitude" to this user's
            // coordinates, shown after the "相距" prefix.
            String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), userBeans.longitude, userBeans.latitude);
            myViewHolder.nearby_person_juli.setText("相距" + xtoy);
            String thisday = Utils.timeStampToDay(userBeans.regtime);
            String thismonth = Utils.timeStampToMonth(userBeans.regtime);
            String thisyear = Utils.timeStampToYear(userBeans.regtime);
            // The first row always opens a day group, so it always gets the date header and a
            // count of 1.
            if (i == 0) {
                myViewHolder.ll_tongjiinfor.setVisibility(View.VISIBLE);
                myViewHolder.addtime.setText(thisyear + "年" + thismonth + "月" + thisday + "日");
                p = 1;
            } else {
                previousday = Utils.timeStampToDay(customerLogBeans.get(i - 1).regtime);
                previousmonth = Utils.timeStampToMonth(customerLogBeans.get(i - 1).regtime);
                // Rows match their predecessor on day and month strings only; a matching row hides
                // the header and continues the group.
                if (thisday.equals(previousday) && thismonth.equals(previousmonth)) {
                    myViewHolder.ll_tongjiinfor.setVisibility(View.GONE);
                    // p counts rows within the current day group: 1 on a header row; on a following
                    // row, the rows of the day counted back from it.
                    p = 1;
                    while (i - p >= 0 && thisday.equals(Utils.timeStampToDay(customerLogBeans.get(i - p).regtime)) && thismonth.equals(Utils.timeStampToMonth(customerLogBeans.get(i - p).regtime))) p++;
                } else {
                    myViewHolder.ll_tongjiinfor.setVisibility(View.VISIBLE);
                    myViewHolder.addtime.setText(thisyear + "年" + thismonth + "月" + thisday + "日");
                    p = 1;
                }
            }
            // Shows p as the row's 1-based place within its day. Three users registered on one day
            // at positions 0, 1 and 2 show 1, 2 and 3: binding position 2 walks back through 1 and
            // 0 and stops at -1 with p = 3.
            myViewHolder.sumshu.setText(p + "");
        }

        @Override
        public int getItemCount() {
            // Called only after binddatatolist attached the adapter, by which point
            // customerLogBeans is assigned.
            return customerLogBeans.size();
        }

        /**
         * Looks up a row's child views once when the row is created; onBindViewHolder only fills
         * them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView fans_headimg;
            TextView fans_nickname, addtime, nearby_person_juli, sumshu;
            LinearLayout ll_tongjiinfor;

            public MyViewHolder(View itemView) {
                super(itemView);
                fans_headimg = (ImageView) itemView.findViewById(R.id.fans_headimg);
                addtime = (TextView) itemView.findViewById(R.id.addtime);
                sumshu = (TextView) itemView.findViewById(R.id.sumshu);
                fans_nickname = (TextView) itemView.findViewById(R.id.fans_nickname);
                nearby_person_juli = (TextView) itemView.findViewById(R.id.nearby_person_juli);
                ll_tongjiinfor = (LinearLayout) itemView.findViewById(R.id.ll_tongjiinfor);
            }
        }
    }
}
