/*
 * Loads the members of one group, named by the "qunid" intent extra, and lists them so that
 * tapping a row asks the server to remove that member. onCreate finds the views through findview
 * and then posts the group id. The reply either fills quitQunBeans and the adapter through
 * bindDatatoListView, or shows the empty-state text. The adapter and the click handler both read
 * quitQunBeans: a successful removal deletes that bean and refreshes the adapter, while a reply
 * saying the current user left closes the screen.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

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

import java.util.ArrayList;

public class QunMemberSelectListActivity extends Activity {

    // 控件
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;

    /**
     * Shown only when the member reply carries data, and always toggled opposite to tv_nodata.
     */
    private ListView QunMemberSelectList;
    private TextView tv_nodata;

    // 基础变量
    private ArrayList<QuitQunBean> quitQunBeans;
    private Context context;
    private String qunid;
    /**
     * Created in bindDatatoListView together with quitQunBeans, so it exists only after a reply
     * with data; the removal callback uses it to redraw the rows.
     */
    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findview runs, or every findViewById in it returns null.
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        findview();
        qunid = getIntent().getStringExtra("qunid");
        OkGo.<String>post("https://www.qunapp.example/android/getquitqunmemberlist.php?action=getquitqunmemberlist")
                .params("qunid", qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is treated as an empty member list, so
                        // it is never parsed and tv_nodata is shown instead.
                        if (response.body().length() > 20) {
                            QunMemberSelectList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        } else {
                            QunMemberSelectList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void bindDatatoListView(String body) {
        // Each call replaces both the bean list and the adapter, and the click listener reads the
        // new list.
        quitQunBeans = QuitQunBean.arrayQuitQunBeanFromData(body);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The bean is captured before the request starts because the reply comes later;
                // removing it by object rather than by position still hits the right row if the
                // list has shifted in the meantime.
                final QuitQunBean clickedBean = quitQunBeans.get(position);
                OkGo.<String>post("https://www.qunapp.example/android/invitequitqun.php?action=invitequitqun")
                        .params("qunid", qunid)
                        .params("uid", quitQunBeans.get(position).userid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Any reply other than the two known strings, including an empty
                                // body, falls through to the failure toast and leaves the list
                                // unchanged.
                                if (response.body().equals("alreadyquitqun")) {
                                    // 踢人成功
                                    Toast.makeText(context, "已将此人成功移出此群", Toast.LENGTH_SHORT).show();
                                    quitQunBeans.remove(clickedBean);
                                    adapter.notifyDataSetChanged();
                                } else if (response.body().equals("selfquitqunok")) {
                                    // 自己退群成功
                                    Toast.makeText(context, "退群成功", Toast.LENGTH_SHORT).show();
                                    // The current user is no longer in the group, so the screen
                                    // closes instead of refreshing.
                                    finish();
                                } else {
                                    Toast.makeText(context, "退群失败,稍候请重试", Toast.LENGTH_SHORT).show();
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
        title.setText("请选择想清退的群成员");
        saveRight = findViewById(R.id.save_right);
        // Alpha 0 hides the right-hand icon while it keeps its place in the shared title bar.
        saveRight.setAlpha((float) 0);
        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This is only called once the adapter is attached, which happens after quitQunBeans
            // is filled, so the list is never null here.
            return quitQunBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return quitQunBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when there is none to reuse, and its
            // looked-up views are kept in the tag so findViewById runs once per row.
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

            QuitQunBean bean = quitQunBeans.get(position);
            // The display name falls back in order: nickname, then wxnickname, then a fixed
            // placeholder when both are empty.
            viewHolder.tv_nickname.setText(TextUtils.isEmpty(bean.nickname) ? (TextUtils.isEmpty(bean.wxnickname) ? "佚名" : bean.wxnickname) : bean.nickname);
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(10));
            // A non-empty headimg is a relative path and gets the site root added; otherwise
            // wxheadimgurl is used as it stands, and if that is empty too a default server image
            // is loaded. All images get 10-pixel rounded corners.
            Glide.with(context).load(TextUtils.isEmpty(bean.headimg) ? (TextUtils.isEmpty(bean.wxheadimgurl) ? "https://www.qunapp.example/android/user/himg.jpg" : bean.wxheadimgurl) : "https://www.qunapp.example/" + bean.headimg).apply(options).into(viewHolder.id_headimg);
            return convertView;
        }

        class ViewHolder {
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
        }
    }
}
