/*
 * Shows one shop's hotel goods and services in a RecyclerView, loaded by the shop id from the
 * intent, with keyword search, an add button and a delete button on each row. onCreate binds the
 * views, starts the list request, wires the listeners and then raises a password dialog that
 * cannot be cancelled. Until the server answers exactly "ok", the isallow flag stays false and the
 * add and delete handlers return without acting. Any other answer, a network error, an empty
 * password or Cancel closes the activity. Loading, searching and returning from the add screen all
 * end in bindDatatoListView, which swaps the shared goodsBeans list and installs a fresh adapter
 * that reads it.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.GoodsBean;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.xutils.common.util.MD5;

public class GoodsListActivity extends Activity {

    private ImageView backLeft;
    private TextView adddata;
    private EditText search_edittext;
    private ImageView iv_searching;
    private RecyclerView recyclerview;
    private TextView tv_nodata;
    private Context context;
    private LinearLayoutManager manager;
    /**
     * Shop id from the launching intent, sent with every request here and passed on to the add
     * screen; it is null if the extra is missing.
     */
    private String shopid;
    private GoodsListAdapter adapter;
    /**
     * Rows shown by GoodsListAdapter, which reads this field directly; it is replaced wholesale on
     * each load or search and shrunk in place by a successful delete.
     */
    private ArrayList<GoodsBean> goodsBeans = new ArrayList<>();
    /**
     * Set true only by a server reply of "ok" to the password dialog; the add and delete handlers
     * check it before doing anything.
     */
    private boolean isallow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotelgoods_list);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        // Views must be found before getData and setlistener run, since their callbacks and
        // listeners write to these fields.
        findview();
        getData();
        setlistener();
        // The dialog opens after the list request has already started, so the goods can load
        // behind it while the password is being checked.
        isallow();
    }

    // Asks for the shop's authorisation password; the activity closes unless the server accepts it.
    private void isallow() {
        if (!isallow) {
            View view = LayoutInflater.from(context).inflate(R.layout.mshoppassworddialog, null);
            final EditText password = view.findViewById(R.id.password);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back presses cannot dismiss it, so only the two buttons leave the dialog.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.indicator_input_error);
            builder.setTitle("请输入授权密码");
            builder.setMessage("增加或修改或删除店铺的重要内容时,需要输入授权密码!");
            builder.setView(view);
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    final String pw = password.getText().toString();
                    // An empty entry closes the activity at once without contacting the server.
                    if (TextUtils.isEmpty(pw)) {
                        Toast.makeText(context, "没有输入授权密码!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The password is sent as the MD5.md5 digest together with the shop id;
                        // the dialog has already closed on the button press, so add and delete
                        // stay inert until this reply arrives.
                        OkGo.<String>post("https://www.shop-host.example/android/market/getshoppassword.php?action=getshoppassword")
                                .params("shopid", shopid)
                                .params("password", MD5.md5(pw))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String s = response.body();
                                        LogUtil.e(s);
                                        // Only the exact body "ok" grants access; any other text,
                                        // even "ok" with trailing whitespace, closes the activity.
                                        if ("ok".equals(s)) {
                                            Toast.makeText(context, "授权密码正确", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            isallow = true;
                                        } else {
                                            Toast.makeText(context, "请询问老板正确的授权密码!", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        // A failed request is treated like a wrong password and
                                        // closes the activity.
                                        finish();
                                    }
                                });
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().setCanceledOnTouchOutside(false);
            builder.show();
        }
    }
    private void getData() {
        // Used at start, after returning from the add screen, and whenever the search box becomes
        // empty or reaches 15 characters.
        OkGo.<String>post("https://www.shop-host.example/android/hotel/gethotelgoodsofshop.php?action=gethotelgoodsofshop")
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A short response means there are no goods
                        if (response.body().length() > 20) {
                            // Only bodies of 21 characters or more reach here and are parsed as
                            // the goods list.
                            tv_nodata.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            bindDatatoListView(response.body());
                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("本店还没有添加商品或服务");
                        }
                    }
                });
    }
    private void search() {
        // Trimmed first, so surrounding spaces count for nothing: "  ab " becomes "ab", length 2,
        // and is searched.
        String keyword = search_edittext.getText().toString().trim();
        // Accepts 1 to 15 characters after trimming; a 16-character keyword, or one made only of
        // spaces, shows the toast and puts the cursor back at the end of the box.
        if (TextUtils.isEmpty(keyword)||keyword.length()<1||keyword.length()>15){
            Toast.makeText(context, "搜索关键词不能太短或太长", Toast.LENGTH_SHORT).show();
            search_edittext.setFocusable(true);
            search_edittext.requestFocus();
            search_edittext.setSelection(search_edittext.length());
            return;
        }
        OkGo.<String>post("https://www.shop-host.example/android/hotel/searchhotelgoodsofshop.php?action=searchhotelgoodsofshop")
                .params("shopid",shopid)
                .params("keyword",keyword)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Same 20-character threshold as getData, but here the no-result branch
                        // also hides the list.
                        if (response.body().length()>20){
                            recyclerview.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        }else {
                            recyclerview.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("没有搜索到相似的结果");
                        }
                    }
                });
    }

    private void bindDatatoListView(String jsondata) {
        // Replaces the list reference rather than refilling it; the new adapter reads goodsBeans
        // on every bind, so later deletes act on this list.
        goodsBeans = GoodsBean.arrayGoodsBeanFromData(jsondata);
        adapter = new GoodsListAdapter();
        recyclerview.setAdapter(adapter);
        // A new layout manager is attached on every load, so each load or search starts scrolled
        // to the top.
        manager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(manager);
    }

    private void setlistener() {
        adddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the password is accepted are ignored without any message.
                if (!isallow) {
                    return;
                }
                Intent intent = new Intent(context, AddHotelGoodsActiviy.class);
                intent.putExtra("shopid", shopid);
                // Request code 100 is the value onActivityResult checks before reloading the list.
                startActivityForResult(intent, 100);
            }
        });

        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As on AddConsumeActivity: a cleared box shows the whole list again.
                if (s.length() > 0 && s.length() < 15) {
                    // Lengths 1 to 14 run a search, while an empty box or one of 15 or more
                    // characters reloads the full list, so typing a 15th character drops the
                    // filter. The length tested here is untrimmed, so a box holding only spaces
                    // calls search, which rejects it with a toast.
                    search();
                } else {
                    getData();
                }
            }
        });
        iv_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon runs the same validated search that typing does.
                search();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code is, so backing out of the add screen also triggers a
        // fresh fetch.
        if (requestCode == 100) {
            getData();
        }
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        iv_searching = (ImageView) findViewById(R.id.iv_searching);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        adddata = (TextView) findViewById(R.id.adddata);
    }


    /**
     * Inner class, so it uses the activity's context, goodsBeans, shopid and isallow directly
     * instead of holding copies.
     */
    class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.hotelgoods_recycler_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
            // Position indexes the current goodsBeans, the same list getItemCount reports, so
            // every change to it must be followed by a notify.
            final GoodsBean goodsBean = goodsBeans.get(position);
            String imgsrc;
            // An item with no image path falls back to the site logo; otherwise the stored path is
            // appended to the host root.
            if (TextUtils.isEmpty(goodsBean.goodsimage)) {
                imgsrc = "https://www.shop-host.example/logo.jpg";
            } else {
                imgsrc = "https://www.shop-host.example/" + goodsBean.goodsimage;
            }
            // If the load fails, Glide shows the bundled logo drawable; the image is
            // centre-cropped, then rounded by GlideRoundTransform.
            Glide.with(context)
                    .load(imgsrc)
                    .apply(new RequestOptions().centerCrop()
                    .error(R.drawable.logo)
                    .priority(Priority.HIGH)
                    .transform(new GlideRoundTransform (40)))
                    .into(viewHolder.goodsimg);
            viewHolder.goodsname.setText(goodsBean.goodsname);
            // The price is shown as stored, with the 元 unit appended.
            viewHolder.goodsprice.setText(goodsBean.goodsprice+"元");
            // Set on every bind because holders are recycled; the listener captures this row's
            // bean, so the delete targets the item bound now and not the one the holder first
            // showed.
            viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isallow) {
                        return;
                    }
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此商品服务吗?");
                    normalDialog.setMessage("删除此商品服务后将不可恢复,确定删除此商品服务?");
                    normalDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the shop id and item id; the local list changes only after the
                            // server replies "ok", and any other reply leaves the row in place
                            // with no message.
                            OkGo.<String>post("https://www.shop-host.example/android/hotel/deletegoodsact.php?action=deletegoodsact")
                                    .params("shopid",shopid)
                                    .params("goodsid",goodsBean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String s = response.body();
                                            LogUtil.e(s);
                                            if ("ok".equals(s)){
                                                Toast.makeText(context, "此商品服务已删除成功", Toast.LENGTH_SHORT).show();
                                                // Removes the captured bean and redraws every row,
                                                // since the positions after it shift.
                                                goodsBeans.remove(goodsBean);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                        }
                    });
                    // Cancel only closes the dialog.
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    normalDialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return goodsBeans.size();
        }

        /**
         * Looks up the row's four views once per inflated row, so binding does not search the
         * layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView goodsimg;
            TextView goodsname;
            TextView goodsprice;
            ImageView iv_del;

            public MyViewHolder(View itemView) {
                super(itemView);
                goodsimg = itemView.findViewById(R.id.goodsimg);
                goodsname = itemView.findViewById(R.id.goodsname);
                goodsprice = itemView.findViewById(R.id.goodsprice);
                iv_del = itemView.findViewById(R.id.iv_del);
            }
        }
    }

}
