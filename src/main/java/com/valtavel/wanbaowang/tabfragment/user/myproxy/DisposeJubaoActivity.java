/*
 * Loads the reported entries from the server when the screen opens and shows one row per entry,
 * each with four buttons that post a decision about that entry and drop its row on success.
 * onCreate sets the layout, binds the views in initView, then calls getjubaoadv, whose callback
 * either passes the body to proceedData or shows the empty-state text. proceedData parses the body
 * into jubaoBeans and installs JubaoListAdapter. The adapter reads that same list on every bind,
 * and every action callback removes from it and calls notifyDataSetChanged on the adapter field.
 * Tapping a row opens AdvContentActivity with the entry's id.
 */
package com.valtavel.wanbaowang.tabfragment.user.myproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class DisposeJubaoActivity extends Activity {
    /**
     * Set only by proceedData. The adapter count, the row-click lookup and the four action
     * callbacks all read or change this one list, so it stays in step with what the ListView
     * shows.
     */
    private ArrayList<JubaoBean> jubaoBeans;
    private Context context;
    private ListView listview_jubao_adv;
    /**
     * Created in proceedData. The action callbacks call notifyDataSetChanged on it after removing
     * a bean, so it must be the adapter currently attached to listview_jubao_adv.
     */
    private JubaoListAdapter adapter;
    private TextView tv_nodatatext;
    private String dailiid;
    private TextView back_left;
    private TextView right_submit_text;
    private TextView title;
    private TextView tv_zone_yuangong;
    private TextView tv_empower_vip;

    /**
     * initView must run before getjubaoadv, because the request callback sets the visibility of
     * tv_nodatatext and listview_jubao_adv and needs both already looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispose_jubao);
        context = this;
        dailiid = getIntent().getStringExtra("dailiid");
        initView();
        getjubaoadv();
    }

    /**
     * Posts with no parameters. Only the success callback is handled here, so the list and the
     * empty text keep their layout visibility until a reply arrives.
     */
    private void getjubaoadv() {
        OkGo.<String>post("https://www.portal.example/android/disposejubaoadv.php?action=jubaoadv")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Length is the only test for data. A body of 20 characters or fewer, such
                        // as an empty string, shows the empty-state text and hides the list.
                        // Anything longer is parsed.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_jubao_adv.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_jubao_adv.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Each call builds a new list and a new adapter. The row click indexes jubaoBeans by position,
     * which matches the row on screen because removals always go through notifyDataSetChanged.
     */
    private void proceedData(String body) {
        jubaoBeans = JubaoBean.arrayJubaoBeanFromData(body);
        adapter = new JubaoListAdapter();
        listview_jubao_adv.setAdapter(adapter);
        listview_jubao_adv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AdvContentActivity.class);
                intent.putExtra("id", jubaoBeans.get(position).id);
                startActivity(intent);
            }
        });
    }

    /**
     * The right-hand title-bar text is made fully transparent rather than removed, so it keeps its
     * place in the bar layout.
     */
    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("被举报的信息列表");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_jubao_adv);
        listview_jubao_adv = (ListView) findViewById(R.id.listview_jubao_adv);
    }

    /**
     * Reads the outer jubaoBeans directly. getItem and getItemId are not used for lookups here;
     * the row click and getView index jubaoBeans by position instead.
     */
    class JubaoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jubaoBeans.size();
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
         * Reuses convertView when given one, with the looked-up views kept in its ViewHolder tag
         * so findViewById runs only once per inflated row. Since rows are recycled, each bind sets
         * visibility both ways and attaches fresh listeners so that they act on this position's
         * bean.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.dispose_jubao_list_item, null);
                viewHolder.headimage = (ImageView) convertView.findViewById(R.id.headimage);
                viewHolder.title_head_name = (TextView) convertView.findViewById(R.id.title_head_name);
                viewHolder.fabu_time = (TextView) convertView.findViewById(R.id.fabu_time);
                viewHolder.advtxt_content = (TextView) convertView.findViewById(R.id.advtxt_content);
                viewHolder.ninegridview = (NineGridView) convertView.findViewById(R.id.ninegridview);
                viewHolder.overid = (TextView) convertView.findViewById(R.id.overid);
                viewHolder.delete_adv_serious = (TextView) convertView.findViewById(R.id.delete_adv_serious);
                viewHolder.delete_adv_common = (TextView) convertView.findViewById(R.id.delete_adv_common);
                viewHolder.cancel_jubao = (TextView) convertView.findViewById(R.id.cancel_jubao);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the button listeners below can capture the bean itself. Their
            // removals then target this object rather than a position that may have shifted.
            final JubaoBean jubaoBean = jubaoBeans.get(position);
            // A null nickname falls back to a fixed name. An empty but non-null nickname is shown
            // as is.
            if (jubaoBean.nickname != null) {
                viewHolder.title_head_name.setText(jubaoBean.nickname);
            } else {
                viewHolder.title_head_name.setText("佚名");
            }
            // The distance runs from the longitude and latitude cached on the device to the
            // entry's own coordinates. It is appended to the formatted time and district after a
            // fixed label.
            String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"),
                    jubaoBean.longitude, jubaoBean.latitude);
            viewHolder.fabu_time.setText(Utils.getFormatedDateTime2(jubaoBean.addtime) + "  " + jubaoBean.district + "  距我" + xtoy);


            // Visibility is set in both branches, because a recycled row may still be hidden or
            // shown from the entry it last displayed.
            if (TextUtils.isEmpty(jubaoBean.content)) {
                viewHolder.advtxt_content.setVisibility(View.GONE);
            } else {
                viewHolder.advtxt_content.setVisibility(View.VISIBLE);
                // "&#160;" becomes a space first. Then "+" is rewritten as "%20", because
                // Uri.decode leaves a literal "+" unchanged. Example: "a+b%21" becomes "a%20b%21",
                // which decodes to "a b!".
                viewHolder.advtxt_content.setText(Uri.decode(jubaoBean.content.replace("&#160;", " ")
                        .replace("+", "%20")));
            }

            // A head image path that starts with "http" is used unchanged. Any other path gets the
            // site root prepended, so "upload/a.jpg" becomes the root followed by "upload/a.jpg".
            // The image is cropped to a circle.
            Glide.with(context)
                    .load(jubaoBean.headimg.startsWith("http") ? jubaoBean.headimg : ("https://www.portal.example/" + jubaoBean.headimg))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.headimage);

            if (TextUtils.isEmpty(jubaoBean.images)) {
                viewHolder.ninegridview.setVisibility(View.GONE);
            } else {
                viewHolder.ninegridview.setVisibility(View.VISIBLE);
                // split takes a regular expression, so the pipe is escaped; a bare "|" would split
                // between every character. For example, "a.jpg|b.jpg" gives two entries, and each
                // is then prefixed with the site root.
                String[] imageurls = jubaoBean.images.split("\\|");
                for (int j = 0; j < imageurls.length; j++) {
                    imageurls[j] = "https://www.portal.example/" + imageurls[j];
                    LogUtil.e(imageurls[j]);
                }

                // Each URL serves as both the thumbnail and the full-size image, so the grid and
                // its preview load the same file.
                ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                if (imageurls != null) {
                    for (String url : imageurls) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(url);
                        info.setBigImageUrl(url);
                        imageInfo.add(info);
                    }
                }
                viewHolder.ninegridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
                // A lone image is shown with a 1:1 ratio.
                if (imageurls != null && imageurls.length == 1) {
                    viewHolder.ninegridview.setSingleImageRatio(1f);
                }
            }


            //点击结束举报
            viewHolder.overid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Only the positive button sends the request with
                    // do=overid; the entry id goes in the query string as advid.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("确认如此操作吗?");
                    alert.setIcon(R.drawable.indicator_input_error);
                    alert.setMessage("此操作将不可撤消!请审慎操作!");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkGo.<String>post("https://www.portal.example/android/disposejubaoadving.php?action=dealwithjubaoadv&advid=" + jubaoBean.id)
                                    .params("do", "overid")
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            // Success is a body exactly equal to "1". Any other
                                            // body, for example "0" or "1 " with a trailing space,
                                            // leaves the row in place and shows the retry toast.
                                            if (response.body().equals("1")) {
                                                // Removes the bean captured when the row was
                                                // bound, then redraws the whole list.
                                                jubaoBeans.remove(jubaoBean);
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "服务器忙,稍候重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });
                    // A null listener means the negative button only dismisses the dialog and
                    // sends nothing.
                    alert.setNegativeButton("取消", null);
                    alert.show();
                }
            });
            //严重
            viewHolder.delete_adv_serious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same confirm-then-post flow as the overid button, but sends do=serious. A
                    // reply of "1" removes the row.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("确认如此操作吗?");
                    alert.setIcon(R.drawable.indicator_input_error);
                    alert.setMessage("此操作将不可撤消!请审慎操作!");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkGo.<String>post("https://www.portal.example/android/disposejubaoadving.php?action=dealwithjubaoadv&advid=" + jubaoBean.id)
                                    .params("do", "serious")
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            if (response.body().equals("1")) {
                                                // Removes by object, not by index, so the right
                                                // entry goes even if earlier removals have shifted
                                                // positions since this row was bound.
                                                jubaoBeans.remove(jubaoBean);
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "服务器忙,稍候重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });
                    alert.setNegativeButton("取消", null);
                    alert.show();
                }
            });
            //一般
            viewHolder.delete_adv_common.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same confirm-then-post flow, sending do=common.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("确认如此操作吗?");
                    alert.setIcon(R.drawable.indicator_input_error);
                    alert.setMessage("此操作将不可撤消!请审慎操作!");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkGo.<String>post("https://www.portal.example/android/disposejubaoadving.php?action=dealwithjubaoadv&advid=" + jubaoBean.id)
                                    .params("do", "common")
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            if (response.body().equals("1")) {
                                                jubaoBeans.remove(jubaoBean);
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "服务器忙,稍候重试", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                        }
                    });
                    alert.setNegativeButton("取消", null);
                    alert.show();
                }
            });
            //不处理
            viewHolder.cancel_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other three buttons, this one posts do=cancel at once, with no
                    // confirmation dialog.
                    OkGo.<String>post("https://www.portal.example/android/disposejubaoadving.php?action=dealwithjubaoadv&advid=" + jubaoBean.id)
                            .params("do", "cancel")
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if (response.body().equals("1")) {
                                        // Same removal and redraw as the other actions, keyed on
                                        // the bean captured at bind time.
                                        jubaoBeans.remove(jubaoBean);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "服务器忙,稍候重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * Holds the views looked up once per inflated row. It is stored as the row's tag and read
         * back when the row is recycled.
         */
        class ViewHolder {
            ImageView headimage;
            TextView title_head_name;
            TextView fabu_time;
            TextView advtxt_content;
            NineGridView ninegridview;
            TextView overid;
            TextView delete_adv_serious;
            TextView delete_adv_common;
            TextView cancel_jubao;
        }
    }
}
