/*
 * Lists the posts fetched from the publish-list endpoint and lets each one be deleted, opened or
 * sent on to a red-packet or ranking screen. onCreate binds the views, then posts the request; a
 * reply with data is parsed through MyPublishBean into myPublishBeans, the one list that the
 * adapter, row taps, image taps and delete callbacks all index. Each row shows time, status,
 * decoded text and up to three images. Tapping a row or any of its images opens AdvContentActivity
 * with the post's id under "id", while the red-packet and ranking buttons pass it under "advid".
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyPublishActivity extends Activity implements AdapterView.OnItemClickListener {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private ListView listview_mypublish;
    private Context context;
    /**
     * Null until the first reply with data arrives; positions given by the ListView index this
     * list directly, and a successful delete removes from it in place.
     */
    private List<MyPublishBean> myPublishBeans;
    /**
     * Recreated by each proceedData call; delete callbacks call notifyDataSetChanged on whichever
     * instance is current.
     */
    private MyPublishAdapter adapter;
    private TextView tv_nodatatext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        context = this;
        // initView must run before the request, because the reply callback toggles tv_nodatatext
        // and listview_mypublish, which are only looked up there.
        initView();
        getMyPublish();

    }

    private void getMyPublish() {
        String myfavoriteUrl = "https://www.publisher.example/android/getmypublish.php?action=getmypublish";
        OkGo.<String>post(myfavoriteUrl)
                .execute(new StringCallback() {


                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body() + "~~");
                        // A body of ten characters or fewer counts as no data. For example, an
                        // empty JSON array "[]" (two characters) shows the empty-state text and
                        // hides the list; anything longer is parsed.
                        if (response.body().length() > 10) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_mypublish.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_mypublish.setVisibility(View.GONE);

                        }


                    }


                });

    }

    private void proceedData(String json) {
        // Replaces the whole list with the parsed array, so a repeated load never merges with
        // older rows.
        myPublishBeans = MyPublishBean.arrayMyPublishBeanFromData(json);

        // A fresh adapter is bound each time, and the item listener is only set here, so row taps
        // do nothing until data has loaded.
        adapter = new MyPublishAdapter();
        listview_mypublish.setAdapter(adapter);
        listview_mypublish.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        listview_mypublish = (ListView) findViewById(R.id.listview_mypublish);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("我的发布");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 makes the title bar's right-hand text invisible on this screen while it keeps
        // its place in the layout.
        right_submit_text.setAlpha(0);

        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_myfavorite);
    }


    //点击整体item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.e("整体item-----> " + parent + "    " + position + "   " + id);
        intentActivity(position);

    }

    private void intentActivity(int position) {
        Intent intent = new Intent(context, AdvContentActivity.class);
        // The ListView position maps straight to the bean because the list has no header rows;
        // AdvContentActivity receives the post's id under the key "id".
        intent.putExtra("id", myPublishBeans.get(position).id);
        context.startActivity(intent);
    }

    // 我的发布适配
    private class MyPublishAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the shared list on every call, so a removal followed by notifyDataSetChanged
            // shrinks the row count at once.
            return myPublishBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return myPublishBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, which is the id value onItemClick logs.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row inflates its layout once and keeps its subviews in the tag; a recycled row
            // reuses them, so every view below has to be set on every call or it would keep the
            // previous row's state.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.my_publish_item, null);
                viewHolder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
                viewHolder.publish_status = (TextView) convertView.findViewById(R.id.publish_status);
                viewHolder.publish_text_content = (TextView) convertView.findViewById(R.id.publish_text_content);
                viewHolder.publish_img_gridview = (NineGridView) convertView.findViewById(R.id.publish_img_gridview);
                viewHolder.delete_mypublish_btn = (TextView) convertView.findViewById(R.id.delete_mypublish_btn);
                viewHolder.hongbao_mypublish_btn = (TextView) convertView.findViewById(R.id.hongbao_mypublish_btn);
                viewHolder.paiming_mypublish_btn = (TextView) convertView.findViewById(R.id.paiming_mypublish_btn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Held as final so the delete, red-packet and ranking listeners built in this call act
            // on this row's bean rather than on a position.
            final MyPublishBean myPublishBean = myPublishBeans.get(position);
            viewHolder.publish_time.setText(Utils.getFormatedDateTime2(myPublishBean.addtime));

            // isonline is compared as text: only "1" shows the category with the live label, and
            // any other value shows the restricted label.
            if (myPublishBean.isonline.equals("1")) {
                //可以显示,那么显示所在的分类
                viewHolder.publish_status.setText(myPublishBean.advclass + ":显示中");

            } else {
                viewHolder.publish_status.setText("受限中");
            }

            String textContent = null;
            if (myPublishBean.content.equals("")) {
                viewHolder.publish_text_content.setVisibility(View.GONE);
            } else {
                viewHolder.publish_text_content.setVisibility(View.VISIBLE);
                textContent = myPublishBean.content;
                // The content is form-encoded. Turning "+" into "%20" first makes Uri.decode yield
                // spaces, and "&#160;" entities become plain spaces; for example "a+b%2C" becomes
                // "a%20b%2C" and then decodes to "a b,".
                textContent = textContent.replace("+", "%20");
                textContent = textContent.replace("&#160;", " ");
                viewHolder.publish_text_content.setText(Uri.decode(textContent));

            }
            String images = null;
            if (myPublishBean.images.equals("")) {
                viewHolder.publish_img_gridview.setVisibility(View.GONE);
            } else {
                images = myPublishBean.images;
                // images is a "|"-separated list of relative paths. At most the first three are
                // kept and each is prefixed with the site root, so "a.jpg|b.jpg|c.jpg|d.jpg"
                // yields three URLs and drops d.jpg.
                String[] split = images.split("\\|");
                String[] temp = new String[split.length > 3 ? 3 : split.length];
                for (int i = 0; i < temp.length; i++) {
                    String img = "https://www.publisher.example/" + split[i];
                    temp[i] = img;
                }
                ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(temp));

                // The grid adapter is given this row's position, so tapping any image opens the
                // same detail screen as tapping the row.
                viewHolder.publish_img_gridview.setVisibility(View.VISIBLE);
                List<ImageInfo> imageInfo = new ArrayList<>();
                //创建一个图片信息类
                ImageInfo image;
                // The same URL serves as both thumbnail and full image, since only one path per
                // picture is available here.
                for (String imageUrl : imageUrls) {
                    image = new ImageInfo();
                    //设置缩略图URL
                    image.setThumbnailUrl(imageUrl);
                    //设置原图URL
                    image.setBigImageUrl(imageUrl);
                    //将创建的图片添加到ImageInfo集合中
                    imageInfo.add(image);
                }
                //继承NineGridViewClickAdapter，只需要实现onImageItemClick一个方法
                viewHolder.publish_img_gridview.setAdapter(new MyNineGridViewClickAdapter(context, imageInfo, position));

                //只有一张图片时按1:1比例显示
                if (imageUrls.size() == 1) {
                    // Ratio 1f makes a lone image square; with two or three images the grid's own
                    // layout applies.
                    viewHolder.publish_img_gridview.setSingleImageRatio(1f);
                }

            }


            viewHolder.delete_mypublish_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id comes from the bean captured for this row, so the post shown in the
                    // row is the one deleted even after earlier rows were removed.
                    showNormalDialog(myPublishBean.id);
                }

                private void showNormalDialog(final String adv_id) {
                    LogUtil.e(adv_id + "       ~~~~~~~~~~~~~~~~~~~~~~@@@@@@@@@@@@");

                    final AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此信息?");
                    normalDialog.setMessage("删除后此信息将不可恢复,此信息附加的其他项目也将删除!");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMyAdv(adv_id);
                                }

                                private void deleteMyAdv(String adv_id) {
                                    String deleteMyadvUrl = "https://www.publisher.example/android/deletemyadv.php?action=deletemyadv";
                                    OkGo.<String>post(deleteMyadvUrl)
                                            .params("id", adv_id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    // Success is signalled by a body of exactly "1". The
                                                    // bean is then removed from the shared list by
                                                    // identity and the list redrawn; any other body
                                                    // leaves the list untouched and shows the failure
                                                    // toast.
                                                    if (response.body().equals("1")) {
                                                        myPublishBeans.remove(myPublishBean);
                                                        adapter.notifyDataSetChanged();
                                                        Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(context, "删除失败><!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                            });
                    // The negative button only closes the dialog; no request is sent.
                    normalDialog.setNegativeButton("关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // 显示
                    normalDialog.show();
                }

            });

            viewHolder.hongbao_mypublish_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, HongbaoAdvsubmitActivity.class);
                    // Both action buttons pass the post id under "advid", the key PaimingActivity
                    // reads in onCreate.
                    intent.putExtra("advid", myPublishBean.id);
                    startActivity(intent);
                }
            });

            viewHolder.paiming_mypublish_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PaimingActivity.class);
                    intent.putExtra("advid", myPublishBean.id);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        //自定义点击每一个图片的点击事件
        class MyNineGridViewClickAdapter extends NineGridViewClickAdapter {
            /**
             * Row index fixed when getView builds the adapter. onImageItemClick ignores which
             * image was tapped and opens the detail for this row.
             */
            private int position;

            public MyNineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo, int position) {
                super(context, imageInfo);
                this.position = position;
            }

            @Override
            protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                //index 点击的图片的index
                intentActivity(position);

            }
        }

        /**
         * Holds one row's subviews in the row's tag so getView looks them up only once per
         * inflated row.
         */
        class ViewHolder {
            TextView publish_time;
            TextView publish_status;
            TextView publish_text_content;
            NineGridView publish_img_gridview;
            TextView delete_mypublish_btn;
            TextView hongbao_mypublish_btn;
            TextView paiming_mypublish_btn;
        }
    }

}
