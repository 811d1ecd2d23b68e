/*
 * Shows the user's list of income and payment records. onCreate finds the views and then posts a
 * request. A reply of "0" shows the no-data text; any other reply is parsed into shouZhiBeans and
 * bound to a new ShouZhiAdapter. Each row formats the record's time, its amount with a sign, the
 * running totals and the balance.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class MoneyMingxiActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private Context context;
    private ListView listview_shouzhimingxi;
    private ShouZhiAdapter adapter;
    /**
     * Parsed records; null until the first reply other than "0", and the adapter is only created
     * after that because getCount reads this list.
     */
    private List<ShouZhiBean> shouZhiBeans;
    private TextView tv_nodatatext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_mingxi);
        context = MoneyMingxiActivity.this;
        initView();
        getShouZhiData();
    }

    private void getShouZhiData() {
        OkGo.<String>post("https://www.paysite.example/android/shouzhizhangdanyue.php?action=shouzhi")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Only a reply of exactly "0" counts as no records; any other text,
                        // including "0" with spaces around it, is parsed as data.
                        if (!response.body().equals("0")) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    private void proceedData(String body) {
        // Each call replaces the whole list and builds a new adapter around it.
        shouZhiBeans= ShouZhiBean.arrayShouZhiBeanFromData(body);
        adapter=new ShouZhiAdapter();
        listview_shouzhimingxi.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        listview_shouzhimingxi = (ListView) findViewById(R.id.listview_shouzhimingxi);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("收支明细");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodatatext);
    }

    private class ShouZhiAdapter extends BaseAdapter {
        /**
         * The holder is kept as an adapter field, but every getView call assigns it before use, so
         * it carries nothing from one row to the next.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return shouZhiBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return shouZhiBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.shouzhimingxiyueitem, null);
                viewHolder.sz_summary = (TextView) convertView.findViewById(R.id.sz_summary);
                viewHolder.sz_time = (TextView) convertView.findViewById(R.id.sz_time);
                viewHolder.sz_fee = (TextView) convertView.findViewById(R.id.sz_fee);
                viewHolder.sz_sumfee = (TextView) convertView.findViewById(R.id.sz_sumfee);
                viewHolder.sz_sumfeezi = (TextView) convertView.findViewById(R.id.sz_sumfeezi);
                viewHolder.yu_e = (TextView) convertView.findViewById(R.id.yu_e);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShouZhiBean shzien=shouZhiBeans.get(position);
                viewHolder.sz_summary.setText(shzien.getSummary());
                // Splits donetime into the first 8 characters, a space, characters 8–10, a colon,
                // 10–12, a colon and the rest, so "12345678901234" shows as "12345678 90:12:34".
                // Values shorter than 12 characters make substring throw.
                viewHolder.sz_time.setText(shzien.getDonetime().substring(0, 8)+" " + shzien.getDonetime().substring(8, 10)+":"
                        + shzien.getDonetime().substring(10, 12)+":" + shzien.getDonetime().substring(12));
                // An income of exactly "0.00" marks a payment, shown as "-" plus pay; anything
                // else shows "+" plus income, so income "5.00" gives "+5.00".
                viewHolder.sz_fee.setText(shzien.getIncome().equals("0.00") ? "-"+shzien.getPay():"+"+shzien.getIncome());
                // The two running totals and the balance below are shown exactly as the server
                // strings, without any formatting.
                viewHolder.sz_sumfee.setText(shzien.getAllincomemoney());
                viewHolder.sz_sumfeezi.setText(shzien.getAllpaymoney());
            viewHolder.yu_e.setText(shzien.getMoney());

            return convertView;
        }

         class ViewHolder {
            TextView sz_summary;
            TextView sz_time;
            TextView sz_fee;
            TextView sz_sumfee;
            TextView sz_sumfeezi;
            TextView yu_e;

        }
    }
}
