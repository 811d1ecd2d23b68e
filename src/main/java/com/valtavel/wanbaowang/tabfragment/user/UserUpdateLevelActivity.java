/*
 * Shows the user's current membership level and a list of past annual-fee payments, and starts a
 * paid level upgrade. onCreate finds the views and then fetches the history. The fetch callback
 * parses the response into jiaofeeBean, which the list adapter reads on every call, and sets the
 * level icon and tip from its nowlevel. The radio group keeps year_fee and the pay button label in
 * step. Tapping pay posts year_fee to create an order, hands the reply to WXAppStartPay and closes
 * the screen.
 */
package com.valtavel.wanbaowang.tabfragment.user;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class UserUpdateLevelActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private ProgressBar progressbar;
    private TextView back_left;
    private Context context;
    private ListView historyyearfeelist;
    private TextView tv_level_tips;
    private ImageView img_level_icon;
    private RadioGroup year_fee_radiogroup;
    private Button wx_pay_year_fee;
    /**
     * Level code posted as user_level when paying, using the codes 1 jz, 2 zs, 3 hg from the radio
     * ids; it starts at 3, so that code is sent if the user never changes the radio selection.
     */
    private int year_fee = 3;//1 jz;2 zs;3 hg;
    /**
     * Parsed history reply; null until the fetch succeeds, and the adapter reads its jiaofeelist
     * directly, so the adapter is only attached after this is set.
     */
    private JiaofeeBean jiaofeeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_level);
        context = UserUpdateLevelActivity.this;
        // initView must run first because the fetch callback writes to the list, icon and tip
        // views that initView looks up.
        initView();
        getHistoryyearfeelist();
    }

    /**
     * Sends a parameterless GET that runs asynchronously; only onSuccess is handled, so if the
     * request fails the screen keeps its layout defaults.
     */
    private void getHistoryyearfeelist() {
        OkGo.<String>get("https://www.paysite.example/android/getjiaofeehistory.php?action=jiaofeehistory")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        jiaofeeBean = JiaofeeBean.objectFromData(response.body());
                        // A new adapter is set on each success instead of notifying an old one,
                        // because the bean it reads has been replaced as a whole.
                        JiaofeeListAdapter jiaofeeListAdapter = new JiaofeeListAdapter();
                        historyyearfeelist.setAdapter(jiaofeeListAdapter);
                        // nowlevel "1", "2" and "3" pick the gold, diamond and crown icon and
                        // text; null or empty (caught here before equals is called) and any other
                        // value fall back to the ordinary-user icon and text.
                        if (TextUtils.isEmpty(jiaofeeBean.nowlevel)) {
                            img_level_icon.setImageResource(R.mipmap.commonuserlevel);
                            tv_level_tips.setText("您当前级别是:普通用户");
                        } else if (jiaofeeBean.nowlevel.equals("1")) {
                            img_level_icon.setImageResource(R.mipmap.goldlevel);
                            tv_level_tips.setText("您当前级别是:金砖会员");
                        } else if (jiaofeeBean.nowlevel.equals("2")) {
                            img_level_icon.setImageResource(R.mipmap.zuanshilevel);
                            tv_level_tips.setText("您当前级别是:钻石会员");
                        } else if (jiaofeeBean.nowlevel.equals("3")) {
                            img_level_icon.setImageResource(R.mipmap.kinglevel);
                            tv_level_tips.setText("您当前级别是:皇冠会员");
                        } else {
                            img_level_icon.setImageResource(R.mipmap.commonuserlevel);
                            tv_level_tips.setText("您当前级别是:普通用户");
                        }

                    }
                });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("用户晋级");
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // The right-side text stays in the layout but is made fully transparent, and only on API
        // 11 and later, where View.setAlpha exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            right_submit_text.setAlpha(0);
        }
        historyyearfeelist = (ListView) findViewById(R.id.historyyearfeelist);
        tv_level_tips = (TextView) findViewById(R.id.tv_level_tips);
        img_level_icon = (ImageView) findViewById(R.id.img_level_icon);
        year_fee_radiogroup = (RadioGroup) findViewById(R.id.year_fee_radiogroup);
        // Maps each radio id to a level code and button label: zs gives 2 and 3200, jz gives 1 and
        // 1600, hg gives 3 and 6400. wx_pay_year_fee is assigned a few lines below, and this
        // listener only runs on later check changes.
        year_fee_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zs_user:
                        year_fee = 2;
                        wx_pay_year_fee.setText("微信支付:3200元");
                        break;
                    case R.id.jz_user:
                        year_fee = 1;
                        wx_pay_year_fee.setText("微信支付:1600元");
                        break;
                    case R.id.hg_user:
                        year_fee = 3;
                        wx_pay_year_fee.setText("微信支付:6400元");
                        break;
                    default:
                        year_fee = 1;
                        wx_pay_year_fee.setText("微信支付:6400元");
                        break;
                }
            }
        });
        wx_pay_year_fee = (Button) findViewById(R.id.wx_pay_year_fee);
        wx_pay_year_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                towxpay();
            }
        });

    }

    /**
     * Posts the current year_fee as user_level. A reply longer than 10 characters is treated as
     * order data for WXAppStartPay, and "yearfee" is cached under "payfrom" to mark which flow
     * started the payment. Shorter replies show a network toast. In both cases the activity
     * finishes once the reply arrives.
     */
    private void towxpay() {

        OkGo.<String>post("https://www.paysite.example/android/createyearfeeorder.php?action=createyearfeeorder")
                .params("user_level", year_fee)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body().length() > 10) {
                            WXAppStartPay.proceedData(context, response.body());
                            CacheUtils.putString(context, "payfrom", "yearfee");
                        } else {
                            Toast.makeText(UserUpdateLevelActivity.this, "网络不通", Toast.LENGTH_SHORT).show();
                        }
                        finish();

                    }
                });
    }

    /**
     * Reads jiaofeeBean.jiaofeelist on every call, so it is only set after a successful parse;
     * getItem and getItemId return fixed values, and each row's data comes from getView's own
     * lookup by position.
     */
    private class JiaofeeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jiaofeeBean.jiaofeelist.size();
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
            ViewHolder viewHolder;
            // Inflates the row and caches its five text views in a ViewHolder tag only when no
            // recycled view is passed; recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.jiaofeehistorylist, null);
                viewHolder = new ViewHolder();
                viewHolder.paytime = (TextView) convertView.findViewById(R.id.jiaofee_time);
                viewHolder.fee = (TextView) convertView.findViewById(R.id.money);
                viewHolder.level = (TextView) convertView.findViewById(R.id.level);
                viewHolder.starttime = (TextView) convertView.findViewById(R.id.starttime);
                viewHolder.endtime = (TextView) convertView.findViewById(R.id.endtime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JiaofeeBean.JiaofeelistBean jiaofeeListBean = jiaofeeBean.jiaofeelist.get(position);

            viewHolder.paytime.setText(Utils.getFormatedDateTime2(jiaofeeListBean.paytime));
            // fee arrives as a string in hundredths; it is parsed as a double and divided by 100,
            // so "160000" shows as "1600.0元". A non-numeric fee throws NumberFormatException.
            viewHolder.fee.setText((Double.parseDouble(jiaofeeListBean.fee)/100) + "元");
            // Level "1", "2" and "3" map to gold, diamond and crown member; null or any other
            // value shows ordinary member.
            viewHolder.level.setText(jiaofeeListBean.level != null ? jiaofeeListBean.level.equals("1") ? "金砖会员" : jiaofeeListBean.level.equals("2") ? "钻石会员" : jiaofeeListBean.level.equals("3") ? "皇冠会员" : "普通会员" : "普通会员");
            viewHolder.starttime.setText("起" + Utils.getFormatedDateTime2(jiaofeeListBean.starttime));
            viewHolder.endtime.setText("止" + Utils.getFormatedDateTime2(jiaofeeListBean.endtime));

            return convertView;
        }

        class ViewHolder {
            TextView paytime;
            TextView fee;
            TextView level;
            TextView starttime;
            TextView endtime;
        }
    }
}
