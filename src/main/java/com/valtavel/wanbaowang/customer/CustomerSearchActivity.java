/*
 * Shows a shop's customers and lets the user search them by keyword. On creation it reads the shop
 * id from the launching intent, wires views and listeners, then requests a default list for that
 * shop; each search posts the trimmed keyword to a second endpoint. Both replies take the same
 * branch: a body longer than 20 characters is parsed into CustomerListBean objects and shown
 * through the inner adapter, and anything shorter hides the list and shows a no-results message.
 * The shared counter searchSeq lets only the most recently started request update the screen, and
 * tapping a row opens CustomerActivity for that customer.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.customer.bean.CustomerListBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class CustomerSearchActivity extends Activity {
    private ImageView backLeft;
    private EditText search_edittext;
    private ImageView searching_go;
    private TextView tv_nodata;
    private ProgressBar webProgressBar;
    private String shopid;
    private ListView customerList;
    private ArrayList<CustomerListBean> customerBeans;
    private ListViewAdapter adapter;
    private Context context;
    /**
     * Generation counter for requests: each search increments it and captures the new value, so
     * when replies arrive out of order only the one whose captured value still matches is shown.
     * The initial list request captures it without incrementing.
     */
    private int searchSeq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customersystem_search);
        context   =this;
        shopid   =getIntent().getStringExtra("shopid");
        findview();
        setlinstener();
        getnearbysearchcustomerlistofshop();
    }

    /**
     * Loads the list shown before any search. Example: if the user searches before this reply
     * arrives, searchSeq has gone from 0 to 1, so this callback's seq of 0 no longer matches and
     * its result is dropped instead of overwriting the search results.
     */
    private void getnearbysearchcustomerlistofshop() {
        PostRequest<String> request = OkGo.<String>post("https://www.customerapp.example/android/customer/getnearbysearchcustomerlistofshop.php?action=getnearbysearchcustomerlistofshop")
                .params("shopid",shopid);
        final int seq = searchSeq;
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != searchSeq) return;
                LogUtil.e(response.body());
                // Bodies of 20 characters or fewer count as no results.
                if (response.body().length()>20){
                    customerList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    bindDatatoListView(response.body());
                }else {
                    customerList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("没有搜索到相似的结果");
                }
            }
        });
    }

    private void setlinstener() {
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                // Returning false leaves the editor action to its default handling after search()
                // has run.
                return false;
            }
        });
        searching_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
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
                // Auto-search runs only for 1 to 14 raw characters; at 15 the user must tap the
                // search icon or use the keyboard action, where search() still accepts up to 15
                // trimmed characters. Text of only spaces passes here but trims to empty in
                // search() and shows the warning toast.
                if (s.length()>0&&s.length()<15){
                    search();
                }
            }
        });
    }

    /**
     * Checks that the trimmed keyword has 1 to 15 characters before posting it with the shop id;
     * otherwise nothing is sent, a toast is shown and the cursor goes to the end of the field.
     */
    private void search() {
        String keyword = search_edittext.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)&&keyword.length()>=1&&keyword.length()<=15){
            PostRequest<String> request = OkGo.<String>post("https://www.customerapp.example/android/customer/searchcustomerofshop.php?action=searchcustomerofshop")
                    .params("shopid",shopid)
                    .params("keyword",keyword);
            // Pre-increment, so this request's number differs from every earlier one, including
            // the initial list load.
            final int seq = ++searchSeq;
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (seq != searchSeq) return;
                    LogUtil.e(response.body());
                    if (response.body().length()>20){
                        customerList.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        bindDatatoListView(response.body());
                    }else {
                        customerList.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_nodata.setText("没有搜索到相似的结果");
                    }
                }
            });
        }else {
            Toast.makeText(context,"搜索关键词不能太短或太长",Toast.LENGTH_SHORT).show();
            search_edittext.setFocusable(true);
            search_edittext.requestFocus();
            search_edittext.setSelection(search_edittext.length());
        }
    }

    /**
     * Replaces the whole list and builds a fresh adapter each time, so earlier results are
     * discarded, not merged.
     */
    private void bindDatatoListView(String body) {
        customerBeans = CustomerListBean.arrayCustomerBeansFromData(body);
        adapter = new ListViewAdapter();
        customerList.setAdapter(adapter);
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searching_go = (ImageView) findViewById(R.id.searching_go);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        webProgressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        customerList = (ListView) findViewById(R.id.customerList);
    }

    /**
     * Reads customerBeans directly; it is attached only after that list has been assigned, and
     * item ids are just positions.
     */
    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return customerBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return customerBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches child views only when no recycled row is given; a recycled row
            // reuses the holder stored in its tag.
            if (convertView==null){
                viewHolder=new ViewHolder();
                convertView = View.inflate(context,R.layout.customer_item,null);
                viewHolder.headimg= (ImageView) convertView.findViewById(R.id.id_headimg);
                viewHolder.name= (TextView) convertView.findViewById(R.id.name);
                viewHolder.mobile= (TextView) convertView.findViewById(R.id.mobile);
                viewHolder.address= (TextView) convertView.findViewById(R.id.address);
                viewHolder.rank= (TextView) convertView.findViewById(R.id.rank);
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            final CustomerListBean bean = customerBeans.get(position);
            // Set on every bind, because a recycled row must open the customer now at this
            // position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent  intent = new Intent(context, CustomerActivity.class);
                    intent.putExtra("cid",bean.id);
                    intent.putExtra("shopid",shopid);
                    startActivity(intent);
                }
            });
            viewHolder.name.setText(bean.name);
            viewHolder.mobile.setText(bean.mobile);
            viewHolder.address.setText(bean.address);
            viewHolder.rank.setText(bean.rank+"★");
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(context).load(TextUtils.isEmpty(bean.headimg)?TextUtils.isEmpty(bean.headimg)?"https://www.customerapp.example/android/user/himg.jpg":bean.headimg:"https://www.customerapp.example/"+bean.headimg)
                    .apply(requestOptions)
                    .into(viewHolder.headimg);
            return convertView;
        }
        class ViewHolder{
            ImageView headimg;
            TextView name;
            TextView mobile;
            TextView address;
            TextView rank;
        }
    }
}
