/*
 * Renders invitees as rows with an avatar, a name and a date header that appears only where the
 * invite day changes from the row above. Rows are recycled through a ViewHolder kept in the view
 * tag. Each getView recomputes the header from the item and its predecessor, so headers group only
 * when the list is ordered by time. Names fall back from nickname to wxnickname to a fixed
 * placeholder. Avatars use headimg as a path relative to the site root, else wxheadimgurl, else a
 * default image.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HisPullnewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HisPullnewsBean> hisPullnewsBeans;
    /**
     * Scratch values for the previous row's day and month, used only within a single getView call.
     */
    private String previousday;
    private String previousmonth;

    public HisPullnewAdapter(Context context, ArrayList<HisPullnewsBean> hisPullnewsBeans) {
        this.context = context;
        this.hisPullnewsBeans = hisPullnewsBeans;
    }

    @Override
    public int getCount() {
        return hisPullnewsBeans.size();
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
        View v = convertView;
        ViewHolder viewHolder = null;
        if (v == null) {
            v = View.inflate(context, R.layout.his_fanslist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.fans_headimg = v.findViewById(R.id.fans_headimg);
            viewHolder.tv_time_date = v.findViewById(R.id.tv_time_date);
            viewHolder.fans_nickname = v.findViewById(R.id.fans_nickname);
            viewHolder.guanzhu = v.findViewById(R.id.guanzhu);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // The follow button from the shared row layout is hidden in every row of this list.
        viewHolder.guanzhu.setVisibility(View.GONE);

        //创建时间
        HisPullnewsBean hisPullnewsBean = hisPullnewsBeans.get(position);
        String thisday = Utils.timeStampToDay(hisPullnewsBean.pullnewtime);
        String thismonth = Utils.timeStampToMonth(hisPullnewsBean.pullnewtime);

        // The first row always shows its date; later rows show it only when day or month differs
        // from the row above. E.g. 3月5日 after 3月5日 is hidden, while 3月6日 is shown.
        if (position == 0) {
            viewHolder.tv_time_date.setVisibility(View.VISIBLE);
            viewHolder.tv_time_date.setText(thismonth + "月" + thisday + "日增加");
        } else {
            previousday = Utils.timeStampToDay(hisPullnewsBeans.get(position - 1).pullnewtime);
            previousmonth = Utils.timeStampToMonth(hisPullnewsBeans.get(position - 1).pullnewtime);
            if (thisday.equals(previousday) && thismonth.equals(previousmonth)) {
                viewHolder.tv_time_date.setVisibility(View.GONE);
            } else {
                viewHolder.tv_time_date.setVisibility(View.VISIBLE);
                viewHolder.tv_time_date.setText(thismonth + "月" + thisday + "日增加");

            }
        }

        //解决昵称问题
        viewHolder.fans_nickname.setText(TextUtils.isEmpty(hisPullnewsBean.nickname) ? TextUtils.isEmpty(hisPullnewsBeans.get(position).wxnickname) ? "秩名" : hisPullnewsBean.wxnickname : hisPullnewsBean.nickname);

        //解决头像问题
        Glide.with(context).load(TextUtils.isEmpty(hisPullnewsBean.headimg) ? TextUtils.isEmpty(hisPullnewsBean.wxheadimgurl) ? "https://www.pullnew-app.example/android/user/himg.jpg" : hisPullnewsBean.wxheadimgurl : "https://www.pullnew-app.example/" + hisPullnewsBean.headimg).into(viewHolder.fans_headimg);
        return v;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView fans_headimg;
        TextView tv_time_date;
        TextView fans_nickname;
        TextView guanzhu;
    }
}
