/*
 * Shows the paying users in an area, fetched from the server for the id passed in the intent extra
 * "dailiid". onCreate binds the views before it starts the request, because the asynchronous reply
 * writes into the list and the no-data label. On a reply, getData either hands the body to
 * binddatatolist, which parses it into customerLogBeans and attaches a new adapter, or hides the
 * list and shows a message. The adapter reads customerLogBeans for every row. It shows a date
 * header above a row whenever that row's registration day or month differs from the row before it.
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

public class ZonePayuserListActivity extends Activity {
    /**
     * Assigned only in binddatatolist, before the adapter that reads it is attached, so the
     * adapter never sees this field unset.
     */
    private ArrayList<ZoneUserBeans> customerLogBeans;
    private ZoneUserRecyclerAdapter logadapter;
    private RecyclerView customerlogList;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    /**
     * Scratch values for onBindViewHolder that are overwritten on each bind of a non-first row;
     * together with previousmonth they hold the previous row's day and month.
     */
    private String previousday;
    private String previousmonth;
    private TextView tv_nodata;
    private Context context;
    /**
     * The intent extra read in onCreate replaces this default, and getStringExtra returns null
     * when the caller did not put the extra.
     */
    private String dailiid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_user_list);
        context = this;
        dailiid=getIntent().getStringExtra("dailiid");
        // findview has to run first, since the success callback writes into customerlogList and
        // tv_nodata.
        findview();
        getData();

    }

    private int p=1;
    private void  getData(){
        String url="https://www.zoneapp.example/android/daili/getzonepayuserlist.php?action=getzonepayuserlist";
        // Posts dailiid as a form parameter. Only onSuccess is handled, so until a reply arrives
        // the screen keeps the title set in findview.
        OkGo.<String>post(url)
                .params("dailiid",dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s =response.body();
                        LogUtil.e(s);
                        // The body length decides the branch: a body of 20 characters or fewer
                        // shows the no-data label, and anything longer is parsed. For example, a
                        // 15-character reply hides the list.
                        if (response.body().length()>20) {
                            binddatatolist(s);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        }else {
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("代理区域内还没有付费用户数据!");
                        }
                    }
                });
    }

    private void binddatatolist(String json){
        // Each call replaces the whole list and builds a fresh adapter. The title then shows the
        // parsed count, so three beans give a title ending in 3 followed by the unit.
        customerLogBeans = ZoneUserBeans.arrayZoneUserBeansFromData(json);
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new ZoneUserRecyclerAdapter();
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(linearLayoutManager);
        title.setText("代理区域付费用户"+customerLogBeans.size()+"人");
    }

    private void findview(){
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("代理区域的付费用户");
        search=(ImageView)findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text=(TextView)findViewById(R.id.right_text);
        right_text.setText("所有");
        right_text.setAlpha(0);
        customerlogList=(RecyclerView)findViewById(R.id.customerlogList);
        tv_nodata=(TextView)findViewById(R.id.tv_nodata);
    }


    class ZoneUserRecyclerAdapter extends RecyclerView.Adapter<ZoneUserRecyclerAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated against the parent so its layout params apply, but it is not
            // attached, because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.zoneuseritem, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder( MyViewHolder myViewHolder, final int i) {
            final ZoneUserBeans userBeans=customerLogBeans.get(i);
            myViewHolder.fans_nickname.setText(userBeans.nickname);
            // An empty headimg falls back to the default avatar URL. Otherwise the relative path
            // is appended to the site root, and the image is cropped to a circle.
            Glide.with(context).load(TextUtils.isEmpty(userBeans.headimg)?"https://www.zoneapp.example/android/user/himg.jpg":"https://www.zoneapp.example/"+userBeans.headimg).apply(RequestOptions.circleCropTransform()).into(myViewHolder.fans_headimg);
            //点击头像查看用户主页
            if (!TextUtils.isEmpty(dailiid) || !TextUtils.isEmpty(dailiid)){
                myViewHolder.fans_headimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomeActivity.class);
                        intent.putExtra("userid",userBeans.userid);
                        startActivity(intent);
                    }
                });
            }

            // Distance from the longitude and latitude cached for this device to the user's stored
            // coordinates, as the string GetJWDistance returns.
            String xtoy= Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),userBeans.longitude,userBeans.latitude);
            myViewHolder.nearby_person_juli.setText("相距"+ xtoy);
            //根据日期分组显示
            String  thisday=Utils.timeStampToDay(userBeans.regtime);
            String thismonth=Utils.timeStampToMonth(userBeans.regtime);
            String thisyear=Utils.timeStampToYear(userBeans.regtime);
            // Rows are grouped by registration date. Row 0 always shows the header. A later row
            // compares only its day and month with the row before it, so rows 1 and 2 registered
            // on the same day and month hide the header on row 2. Visibility is set in both
            // branches because holders are recycled.
            if (i==0){
                //获取当前对象的日期，
                myViewHolder.ll_tongjiinfor.setVisibility(View.VISIBLE);
                myViewHolder.addtime.setText(thisyear+"年"+thismonth+"月"+thisday+"日活跃");
            }else {
                //与上一条的日期比较
                previousday=Utils.timeStampToDay(customerLogBeans.get(i-1).regtime);
                previousmonth=Utils.timeStampToMonth(customerLogBeans.get(i-1).regtime);
                if (thisday.equals(previousday)&&thismonth.equals(previousmonth)){
                    myViewHolder.ll_tongjiinfor.setVisibility(View.GONE);
                }else {
                    myViewHolder.ll_tongjiinfor.setVisibility(View.VISIBLE);
                    myViewHolder.addtime.setText(thisyear+"年"+thismonth+"月"+thisday+"日活跃");
                }
            }
            //显示付费的起止时间
            myViewHolder.sumshu.setVisibility(View.VISIBLE);
            myViewHolder.sumshu.setText("起"+Utils.getFormatedDateTime2(userBeans.starttime)+"\n止"+Utils.getFormatedDateTime2(userBeans.endtime));
        }

        @Override
        public int getItemCount() {
            return customerLogBeans.size();
        }

        /**
         * Looks up the row's child views once per inflated row, so binds reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView fans_headimg;
            TextView addtime;
            TextView sumshu;
            TextView fans_nickname;
            TextView nearby_person_juli;
            LinearLayout ll_tongjiinfor;
            public MyViewHolder(View itemView) {
                super(itemView);
                fans_headimg=(ImageView)itemView.findViewById(R.id.fans_headimg);
                addtime=(TextView)itemView.findViewById(R.id.addtime);
                sumshu=(TextView)itemView.findViewById(R.id.sumshu);
                fans_nickname=(TextView)itemView.findViewById(R.id.fans_nickname);
                nearby_person_juli=(TextView)itemView.findViewById(R.id.nearby_person_juli);
                ll_tongjiinfor=(LinearLayout)itemView.findViewById(R.id.ll_tongjiinfor);
            }
        }


    }
}
