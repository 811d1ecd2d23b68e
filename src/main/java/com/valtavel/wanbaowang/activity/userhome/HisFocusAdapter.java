/*
 * Renders a list of users as rows with avatar, name, a date header and a follow button, reading
 * from the HisFocusBean list given to the constructor. getView groups rows by day: a header shows
 * only when a row's month and day differ from the row above, so the list is expected in date
 * order. Tapping the button posts the row's userid to the server. On a recognised reply the
 * adapter updates that bean's isguanzhu in place and calls notifyDataSetChanged so the button is
 * redrawn.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class HisFocusAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference and getCount reads its size on each call, so changes the
     * caller makes to it show after notifyDataSetChanged.
     */
    private ArrayList<HisFocusBean> hisFocusBeans;
    /**
     * Scratch values for the previous row's day and month, overwritten by every getView call for a
     * position above 0.
     */
    private String previousday;
    private String previousmonth;

    public HisFocusAdapter(Context context, ArrayList<HisFocusBean> hisFocusBeans) {
        this.context = context;
        this.hisFocusBeans = hisFocusBeans;
    }

    @Override
    public int getCount() {
        return hisFocusBeans.size();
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
        // A recycled row keeps its ViewHolder in its tag, so inflation and findViewById run only
        // for new rows.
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
        final HisFocusBean focusBean = hisFocusBeans.get(position);

        String thisday= Utils.timeStampToDay(focusBean.addtime);
        String thismonth= Utils.timeStampToMonth(focusBean.addtime);
        //处理时间 和 时间列表头显示问题
        if (position==0){
            viewHolder.tv_time_date.setVisibility(View.VISIBLE);
            viewHolder.tv_time_date.setText(thismonth+"月"+thisday+"日增加");
        }else {
            previousday = Utils.timeStampToDay(hisFocusBeans.get(position-1).addtime);
            previousmonth = Utils.timeStampToMonth(hisFocusBeans.get(position - 1).addtime);
            if(thisday.equals(previousday)&&thismonth.equals(previousmonth)){
                viewHolder.tv_time_date.setVisibility(View.GONE);
            }else {
                viewHolder.tv_time_date.setVisibility(View.VISIBLE);
                viewHolder.tv_time_date.setText(thismonth+"月"+thisday+"日新增");
            }
        }
        // The name falls back from nickname to wxnickname to a fixed placeholder;
        // TextUtils.isEmpty treats null and "" alike.
        viewHolder.fans_nickname.setText(TextUtils.isEmpty(focusBean.nickname)? (TextUtils.isEmpty(focusBean.wxnickname)?"秩名":focusBean.wxnickname) : focusBean.nickname);
        String uri="";
        // A non-empty headimg is a path relative to the site root and gets that prefix. Otherwise
        // wxheadimgurl is used as a full URL, and if that is also empty a default avatar on the
        // site is loaded.
        uri=TextUtils.isEmpty(focusBean.headimg)? (TextUtils.isEmpty(focusBean.wxheadimgurl)?"https://www.shop.example/android/user/himg.jpg":focusBean.wxheadimgurl):"https://www.shop.example/"+focusBean.headimg;
        Glide.with(context).load(uri).into(viewHolder.fans_headimg);

        //如果是当前登录的人，则不显示关注按钮
        if (focusBean.userid.equals(CacheUtils.getString(context,"userid"))){
            viewHolder.guanzhu.setVisibility(View.GONE);
        }else {
            viewHolder.guanzhu.setVisibility(View.VISIBLE);
            // Any non-empty isguanzhu counts as followed; the click handler below writes "+ok" or
            // "" into it.
            if (focusBean.isguanzhu!=null&&focusBean.isguanzhu.length()>0){
                viewHolder.guanzhu.setText("已关注");
                viewHolder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
            }else {
                viewHolder.guanzhu.setText("+关注");
                viewHolder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
            }
        }

        final ViewHolder holder = viewHolder;
        // A new listener is set on each bind so that a recycled button acts on the bean of its
        // current row, captured as the final focusBean.
        viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addcancelguanzhu="https://www.shop.example/android/addcancelguanzhu.php?action=addcancelguanzhu";
                LogUtil.e(addcancelguanzhu);
                OkGo.<String>post(addcancelguanzhu)
                .tag(this)
                .params("fansuid", focusBean.userid)//我关注的人的id
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body() + "｜添加/取消关注");

                        // "+ok" marks the bean followed and "-ok" clears it; any other body
                        // changes nothing and shows no message. The update lands in the shared
                        // list, so notifyDataSetChanged redraws the row with the other button
                        // style.
                        if ("+ok".equals(response.body())) {
                            Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                            focusBean.isguanzhu = response.body();
                            HisFocusAdapter.this.notifyDataSetChanged();
                        }else if ("-ok".equals(response.body())){
                            Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
                            focusBean.isguanzhu = "";
                            HisFocusAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views and is stored in the row's tag.
     */
    class ViewHolder {
        ImageView fans_headimg;
        TextView tv_time_date;
        TextView fans_nickname;
        TextView guanzhu;
    }
}
