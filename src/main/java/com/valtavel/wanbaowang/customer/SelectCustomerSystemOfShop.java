/*
 * Loads a list of shops from a server endpoint and lets the user pick one to open its customer
 * list. After `findview` wires the views, an OkGo POST is sent, and a long enough response is
 * parsed into `quitQunBeans` and shown through `ListViewAdapter`. Otherwise the list is hidden and
 * the no-data text is shown. Tapping a row opens `CustomerListActivity` with that row's `userid`
 * and closes this screen. The adapter and the click listener both read the shared `quitQunBeans`
 * field, which is assigned only in `bindDatatoListView`.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class SelectCustomerSystemOfShop  extends Activity {
    private Context context;
    private ImageView backLeft;
    private ListView QunMemberSelectList;
    private TextView tv_nodata;
    private TextView title;
    private ImageView saveRight;
    private String shopid;
    /**
     * Stays null until a response longer than 20 characters arrives, and the adapter is created
     * only after it is assigned.
     */
    private ArrayList<QuitQunBean> quitQunBeans;
    private ListViewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context=this;
        // Must run before the request, because the callback uses `QunMemberSelectList` and
        // `tv_nodata`.
        findview();
        // The request sends no parameters, and only `onSuccess` is overridden, so a failed request
        // leaves both views at their layout visibility.
        OkGo.<String>post("https://www.app-host.example/android/customer/getmycustomermanagerofshops.php?action=getmycustomermanagerofshops").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Bodies of 20 characters or fewer count as no data. For example, a 15-character
                // body shows `tv_nodata`, while a 300-character body is parsed and listed.
                if(response.body().length()>20)
                {
                    QunMemberSelectList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    bindDatatoListView(response.body());
                }else
                {
                    QunMemberSelectList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void bindDatatoListView(String body) {
        // Replaces the whole list on each call, and a new adapter is built over it rather than the
        // old one being updated.
        quitQunBeans= QuitQunBean.arrayQuitQunBeanFromData(body);
        adapter =new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(context, CustomerListActivity.class);
                // The row's `userid` is sent under the key "shopid". `position` indexes
                // `quitQunBeans` directly because the adapter maps row i to element i.
                i.putExtra("shopid",quitQunBeans.get(position).userid);
                startActivity(i);
                // Closing this picker means pressing back in the customer list skips past it.
                finish();
            }
        });
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("请选择店铺进入");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 hides the right icon but keeps its space in the title bar.
        saveRight.setAlpha(0.0f);
        QunMemberSelectList = (ListView) findViewById(R.id.QunMemberSelectList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

    }

    class ListViewAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Requires `quitQunBeans` to be non-null, which holds because the adapter is only set
            // after the list is parsed.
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
            ViewHolder viewHolder=null;
            // A freshly inflated row caches its child views in the tag, and recycled rows reuse
            // them from `getTag` instead of calling `findViewById` again.
            if(convertView==null)
            {
                viewHolder=new ViewHolder();
                convertView=View.inflate(context,R.layout.quit_qun_member_item,null);
                viewHolder.id_headimg= (ImageView) convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname= (TextView) convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun= (TextView) convertView.findViewById(R.id.yaoqingenterqun);
                viewHolder.right_arrow_enterqun= (ImageView) convertView.findViewById(R.id.right_arrow_enterqun);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            // Set on every bind, since a recycled row may arrive with any earlier state.
            viewHolder.yaoqingenterqun.setText("进入");
            QuitQunBean bean=quitQunBeans.get(position);
            // Name precedence is the URI-decoded nickname, then wxnickname, then a fixed
            // placeholder. For example, nickname "a%20b" shows "a b", and an empty nickname with
            // wxnickname "Tom" shows "Tom".
            viewHolder.tv_nickname.setText(
                    TextUtils.isEmpty(bean.nickname)?
                            (TextUtils.isEmpty(bean.wxnickname)?"佚名":bean.wxnickname)
                            : Uri.decode(bean.nickname));
            // Rounds the avatar corners with a 10 px radius.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            // `headimg` is treated as a path appended to the site root, and `wxheadimgurl` as a
            // full URL. If both are empty, a default image on the site is loaded.
            Glide.with(context)
                    .load(!TextUtils.isEmpty(bean.headimg)? "https://www.app-host.example/"+bean.headimg:(TextUtils.isEmpty(bean.wxheadimgurl)? "https://www.app-host.example/android/user/himg.jpg" :bean.wxheadimgurl))
                    .apply(options).into(viewHolder.id_headimg);
                 return convertView;
        }

        class ViewHolder{
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
            ImageView right_arrow_enterqun;
        }
    }
}
