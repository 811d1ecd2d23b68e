/*
 * Screen listing groups near the user: on create it posts the cached district and coordinates, and
 * a long enough response is parsed into NearByQunListBean items shown in a ListView. Tapping a row
 * asks the server whether the user may enter that group, then either opens the group info screen
 * or says that only an invitation from the owner gives entry. The parsed list sits in
 * nearByQunListBeans, which the adapter and the click handler both index by row position, so it is
 * set before the adapter is attached.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.chat.qun.part.NearByQunListBean;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class FindQunActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private ListView qun_listview;
    /**
     * Null until proceedData runs; each successful list response replaces it.
     */
    private List<NearByQunListBean> nearByQunListBeans;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_qun);
        context = FindQunActivity.this;
        findViews();
        initData();
    }

    private void initData() {
        // The list request is tagged with the activity; nothing is shown until it returns and
        // passes the length check below.
        OkGo.<String>post("https://www.qunchat.example/android/getnearbyqunlist.php?action=getnearbyqunlist")
                .tag(this)
                .params("district", CacheUtils.getString(context,"district"))
                .params("longitude",CacheUtils.getString(context,"longitude"))
                .params("latitude",CacheUtils.getString(context,"latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Bodies of ten characters or fewer are ignored, for example "[]" or "0",
                        // so no adapter is attached and the list stays empty.
                        if (response.body().length()>10){
                            proceedData(response.body());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e(response.getException());
                    }
                });
    }

    /**
     * Parses the body, attaches a fresh adapter and installs the row click handler, in that order.
     */
    private void proceedData(String datastring) {
        nearByQunListBeans = NearByQunListBean.arrayNearByQunListBeanFromData(datastring);
        final NearByQunAdapter nearByQunAdapter = new NearByQunAdapter();
        qun_listview.setAdapter(nearByQunAdapter);
        qun_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is taken by row position from the same list the adapter shows and kept
                // final so the inner callback can pass it to the info screen.
                final String qunid = nearByQunListBeans.get(position).getId();
                PostRequest<String> request = OkGo.<String>post("https://www.qunchat.example/android/isenterqun.php?action=isenterqun");
                request.params("qunid",qunid);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response1) {
                        // Only "enterqun" and "accessdenied" lead to an action; any other body is
                        // only logged.
                        LogUtil.e(response1.body());
                        if ("enterqun".equals(response1.body())){
                            //跳转到群信息界面。
                            Intent intent = new Intent(context, QunInforActivity.class);
                            intent.putExtra("qunid",qunid);
                            startActivity(intent);
                        }else if ("accessdenied".equals(response1.body())){
                            Toast.makeText(context, "此群只有被群主邀请才可进群", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adapter reading straight from nearByQunListBeans; it is created after that list is set, so
     * getCount sees the parsed size.
     */
    class NearByQunAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nearByQunListBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return nearByQunListBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the holder kept in the view's tag saves
            // repeated findViewById calls on recycled rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(FindQunActivity.this, R.layout.nearby_qun_listview_item, null);
                viewHolder.qun_headimg = (ImageView) convertView.findViewById(R.id.qun_headimg);
                viewHolder.qunname = (TextView) convertView.findViewById(R.id.qunname);
                viewHolder.qunsummary = (TextView) convertView.findViewById(R.id.qunsummary);
                viewHolder.qunmembernumber = (TextView) convertView.findViewById(R.id.qunmembernumber);
                //绑定viewHolder对象
                convertView.setTag(viewHolder);
            } else {
                //通过getTag的方式得到已经绑定好的viewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //根据位置得到对应的数据
            final NearByQunListBean qunListBean = nearByQunListBeans.get(position);
            viewHolder.qunname.setText(Uri.decode(qunListBean.getGname()));
            // "&#160;" is turned into a plain space before decoding, for example "a&#160;b" shows
            // "a b".
            viewHolder.qunsummary.setText(Uri.decode(qunListBean.getSummary().replace("&#160;"," ")));
            // With gm "12" the text reads "(12人) [附近", then the Utils.convertJuLi result for juli,
            // then "]".
            viewHolder.qunmembernumber.setText("("+qunListBean.getGm()+"人)"+" [" + "附近" + Utils.convertJuLi(qunListBean.getJuli())+"]");
            // Image paths are relative, so the site root is prefixed; the localqun mipmap appears
            // if loading fails. The field is read directly rather than through a getter.
            Glide.with(FindQunActivity.this).load("https://www.qunchat.example/" + qunListBean.gheadimg).apply(new RequestOptions().centerCrop().error(R.mipmap.localqun).priority(Priority.HIGH)).into(viewHolder.qun_headimg);

            return convertView;
        }

        class ViewHolder {
            ImageView qun_headimg;
            TextView qunname;
            TextView qunsummary;
            TextView qunmembernumber;
        }
    }

    private void findViews() {
        // Binds the title bar and the list; as on the create screen, the right icon is hidden with
        // zero alpha.
        backLeft = (ImageView)findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);
        title.setText("搜索附近群的列表");
        saveRight = (ImageView)findViewById(R.id.save_right);
        saveRight.setAlpha(0.0F);

        qun_listview = (ListView)findViewById(R.id.qun_listview);

    }
}
