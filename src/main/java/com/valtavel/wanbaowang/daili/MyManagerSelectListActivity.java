/*
 * Lists the customer managers of the agent named by the Intent's "dailiid" extra and deletes one
 * on the server when its row is tapped. onCreate wires the views through findview, reads the id
 * and fetches the list. The callback shows the empty notice or passes the body to
 * bindDatatoListView. That method parses the body into quitQunBeans, attaches ListViewAdapter and
 * sets a click handler that posts a delete request for the tapped row. The handler edits the same
 * quitQunBeans the adapter reads, so a refresh after the delete shows the shortened list.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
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
import com.valtavel.wanbaowang.tabfragment.chat.qun.part.QuitQunBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class MyManagerSelectListActivity extends Activity {

    private Context context;
    private android.widget.ImageView backLeft;
    private android.widget.TextView title;
    private android.widget.ImageView saveRight;
    private android.widget.ListView QunMemberSelectList;
    /**
     * Stays null until bindDatatoListView parses the reply; the adapter and the click handler both
     * index into it.
     */
    private ArrayList<QuitQunBean> quitQunBeans;
    private ListViewAdapter adapter;
    private TextView tv_nodata;
    private String dailiid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        findview();
        // Read after findview and before the request, because the list request and every later
        // delete send it. It is null if the extra is missing.
        dailiid = getIntent().getStringExtra("dailiid");
        PostRequest px = OkGo.post("https://www.shop-host.example/android/daili/getdailiyuangonggridlist.php?action=getdailiyuangonggridlist");
        px.params("dailiid",dailiid);
        px.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body of 20 characters or fewer counts as no data; 21 or more is parsed into
                // rows. For example, a 2-character "[]" shows the notice.
                if (response.body().length()>20){
                    QunMemberSelectList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    bindDatatoListView(response.body());
                }else {
                    // No text is set in this branch, so tv_nodata shows whatever text the layout
                    // gives it.
                    QunMemberSelectList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void bindDatatoListView(String s) {
        quitQunBeans = QuitQunBean.arrayQuitQunBeanFromData(s);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PostRequest pd =  OkGo.post("https://www.shop-host.example/android/daili/deletemymanager.php?action=deletemymanager");
                pd.params("dailiid",dailiid);
                // Capturing the bean here means the later removal targets this entry, not whatever
                // sits at this position when the reply arrives.
                final QuitQunBean bean = quitQunBeans.get(position);
                pd.params("uid",bean.userid);
                pd.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Putting the literal first gives false instead of throwing when the body
                        // is null. The toast and the row's removal come only for exactly "delok".
                        if ("delok".equals(response.body())){
                            Toast.makeText(context, "已删除此客户经理了", Toast.LENGTH_LONG).show();
                            // remove(Object) drops the first element equal to bean, and the
                            // refresh then redraws the list without it.
                            quitQunBeans.remove(bean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = findViewById(R.id.title);
        title.setText("请选择想删除的客户经理");

        saveRight = findViewById(R.id.save_right);
        // Alpha 0 hides the right-hand button while it keeps its place in the title bar.
        saveRight.setAlpha(0.0f);
        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return quitQunBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return quitQunBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is passed in. The tagged ViewHolder
            // avoids repeated lookups on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.quit_qun_member_item, null);
                viewHolder.id_headimg = convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun = convertView.findViewById(R.id.yaoqingenterqun);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every row gets the same action label, which is reset on each bind.
            viewHolder.yaoqingenterqun.setText("删客户经理");

            QuitQunBean quitQunBean = quitQunBeans.get(position);

            // The name falls back in order: nickname, then wxnickname, then a fixed placeholder
            // when both are null or empty.
            if (TextUtils.isEmpty(quitQunBean.nickname)) {
                if (TextUtils.isEmpty(quitQunBean.wxnickname)) {
                    viewHolder.tv_nickname.setText("佚名");
                } else {
                    viewHolder.tv_nickname.setText(quitQunBean.wxnickname);
                }
            } else {
                viewHolder.tv_nickname.setText(quitQunBean.nickname);
            }
            // A non-empty headimg is a path prefixed with the site root. Otherwise wxheadimgurl is
            // used directly, and when both are empty a default server image is loaded. Corners are
            // rounded with a 10-pixel radius.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide
                    .with(context)
                    .load((TextUtils.isEmpty(quitQunBean.headimg))?(TextUtils.isEmpty(quitQunBean.wxheadimgurl)?"https://www.shop-host.example/android/user/himg.jpg":quitQunBean.wxheadimgurl) : "https://www.shop-host.example/" + quitQunBean.headimg)
                    .apply(options)
                    .into(viewHolder.id_headimg);
            return convertView;
        }

        /**
         * Caches the three views found once per inflated row of this item layout.
         */
        class ViewHolder{
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
        }
    }
}
