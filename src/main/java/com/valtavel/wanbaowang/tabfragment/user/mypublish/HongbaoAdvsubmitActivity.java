/*
 * Screen for boosting an ad with red packets: on start it loads the ad's earlier red-packet orders
 * into a list, and it lets the user enter a total amount and a packet count, checks them, asks for
 * a payment password and posts the order. The advid extra from the launching Intent drives both
 * the list request and the order. The button handler writes money and ge just before the payment
 * dialog opens, and the dialog callback reads them when it sends the order. The adapter reads
 * fahongbaoBeans directly, so it is attached only after the list response has filled that field.
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.paypwd.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.xutils.common.util.MD5;

public class HongbaoAdvsubmitActivity extends Activity {

    /**
     * Holds this activity; used for toasts, row inflation and the payment dialog.
     */
    private Context context;

    //初始化Listview所需要的参数
    private ListView listview_zhutuijilu;
    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private EditText hongbaototalmoney;
    private EditText hongbaototalsum;
    private TextView show_money;
    private Button putinmoney;

    /**
     * Defaults only; both are overwritten from the inputs on every button press before they are
     * sent.
     */
    private double money = 1.00;
    private int ge = 1;

    /**
     * Ad id from the "advid" extra, used in the list query, the order parameters and the extra for
     * the content screen.
     */
    private String advid;
    //定义Listview的集合
    private ArrayList<FahongbaoBean> fahongbaoBeans;

    //初始化适配器
    private MyListViewAdapter myListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao_adv);
        Intent intent = getIntent();
        advid = intent.getStringExtra("advid");
        context=this;
        // initView runs before the request so the ListView exists when the response binds the
        // adapter.
        initView();
        getAdvHongbaoData();
    }

    /**
     * Fetches the red-packet orders for advid with a GET; the body must be a bare JSON array,
     * since it is parsed with the keyless list parser.
     */
    private void getAdvHongbaoData() {
        String url="https://www.app-host.example/android/getadvhongbaolistdata.php?action=advhongbaolistdata&t=list&advid="+advid;
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Each response replaces the list and builds a fresh adapter instead of notifying
                // the old one.
                fahongbaoBeans = FahongbaoBean.arrayFahongbaoBeanFromData(response.body());
                //给适配器配置数据
                bindData();
            }
        });
    }

    private void bindData() {
        myListViewAdapter = new MyListViewAdapter();
        listview_zhutuijilu.setAdapter(myListViewAdapter);
    }

    private void initView() {
        listview_zhutuijilu = (ListView) findViewById(R.id.listview_zhutuijilu);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("红包助推");

        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right-hand header text while it keeps its place in the layout.
        right_submit_text.setAlpha(0);

        /**
         * 红包个数和金额
         */
        hongbaototalmoney = (EditText) findViewById(R.id.hongbaototalmoney);
        hongbaototalmoney.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Live preview of the typed total, rounded to two decimals; text that does not parse,
            // such as a lone ".", previews as 0.0.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s) == false) {
                    String c = s.toString();
                    double a;
                    try {
                        a = Double.parseDouble(c);
                    } catch (NumberFormatException e) {
                        a = 0;
                    }
                    // Rounds to cents, for example 3.456 gives 345.6, which rounds to 346, then
                    // 3.46 is shown.
                    double b = (double) Math.round(a * 100) / 100;
                    show_money.setText(String.valueOf(b) + "元");
                } else {
                    show_money.setText("0.0元");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // show_money is looked up after the watcher is added; the watcher reads it only on a text
        // change, which comes after initView has finished.
        hongbaototalsum = (EditText) findViewById(R.id.hongbaototalsum);
        show_money = (TextView) findViewById(R.id.show_money);
        putinmoney = (Button) findViewById(R.id.putinmoney);
        putinmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the amount is present and numeric, the count is present and
                // between 1 and 100000, and then the amount is in range. Any failure shows a toast
                // and returns without opening the payment dialog.
                if (TextUtils.isEmpty(hongbaototalmoney.getText().toString().trim()) == false) {
                    try {
                        // Stores the amount at once, even if later checks fail; the field is sent
                        // only after every check passes.
                        money = Double.parseDouble(hongbaototalmoney.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入红包总金额", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(hongbaototalsum.getText().toString().trim()) == false) {
                        ge = Integer.parseInt(hongbaototalsum.getText().toString().trim());
                        // On a bad count the cursor moves to the end of the count field so the
                        // user can edit it.
                        if (ge > 100000) {
                            Toast.makeText(context, "最多能发10万个红包", Toast.LENGTH_LONG).show();
                            int index = hongbaototalsum.getText().length();
                            hongbaototalsum.setSelection(index);
                            return;
                        } else if (ge < 1) {
                            Toast.makeText(context, "至少发1个红包", Toast.LENGTH_LONG).show();
                            int index = hongbaototalsum.getText().length();
                            hongbaototalsum.setSelection(index);
                            return;
                        }
                        // The total must allow between 0.01 and 1 per packet; for example, with ge
                        // 10 the allowed range is 0.1 to 10, so 0.05 or 12 is rejected and the
                        // cursor moves to the end of the amount field.
                        if (money < (ge * 0.01) || money > (ge * 1)) {
                            Toast.makeText(context, "发红包总金额应在" + 0.01 * ge + "~" + (ge * 1) + "元之间", Toast.LENGTH_LONG).show();
                            int index = hongbaototalmoney.getText().length();
                            hongbaototalmoney.setSelection(index);
                            return;
                        } else {
                            inputpwandsubmit();
                        }
                    } else {
                        Toast.makeText(context, "请输入红包个数", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, "请输入红包总金额", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    /**
     * 输入密码支付
     */
    private void inputpwandsubmit() {
        //输入支付密码之后提交
        PayDialog pay = new PayDialog(context, new PayDialog.PriorityListener() {
            // Called by PayDialog with the entered password, which leaves the device only as its
            // MD5 hash in the ppwd parameter.
            @Override
            public void passparam(String pwd) {
                // Posts the checked money, the packet count as amount, and advid.
                OkGo.<String>post("https://www.app-host.example/android/adv_advhongbao_order.php?action=adv_advhongbao")
                        .tag(this)
                        .params("money", money)
                        .params("amount", ge)
                        .params("advid", advid)
                        .params("ppwd", MD5.md5(pwd))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                Toast.makeText(context, response.body(), Toast.LENGTH_LONG).show();
                                // A plain-text body of "ok" opens the ad's content screen with the
                                // ad id under "id"; any other reply is only shown as a toast and
                                // this screen closes.
                                if (response.body().equals("ok")) {
                                    Intent intent = new Intent(context, AdvContentActivity.class);
                                    intent.putExtra("id", advid);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    finish();
                                }
                                Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        pay.show();
    }

    /**
     * 数据适配器
     *
     */
    private class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the size of the fetched list; this adapter is created only after that
            // list is set.
            return fahongbaoBeans.size();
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
            // A new row is inflated and its views are looked up once, then the ViewHolder is kept
            // in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.fa_advhongbaoorder_item, null);
                viewHolder.time = convertView.findViewById(R.id.fa_time);
                viewHolder.money = convertView.findViewById(R.id.money);
                viewHolder.mount = convertView.findViewById(R.id.mount);
                viewHolder.yushu = convertView.findViewById(R.id.yushu);
                viewHolder.yumoney = convertView.findViewById(R.id.yumoney);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FahongbaoBean fahongbaoBean = fahongbaoBeans.get(position);
            // addtime is passed to Utils.getFormatedDateTime2 for display.
            viewHolder.time.setText(Utils.getFormatedDateTime2(fahongbaoBean.addtime));
            viewHolder.money.setText("发"+ fahongbaoBean.money+"元");
            viewHolder.mount.setText("共"+fahongbaoBean.amount +"个");
            // tm and yushu can be missing from the JSON; they show as 0 instead of the text null.
            String s = fahongbaoBean.tm ==null?"0":fahongbaoBean.tm;
            viewHolder.yumoney.setText("已领"+s +"元");
            String s1 = fahongbaoBean.yushu ==null?"0":fahongbaoBean.yushu;
            viewHolder.yushu.setText("已领"+s1+"个");
            return convertView;
        }

        class ViewHolder {
            TextView time;
            TextView money;
            TextView mount;
            TextView yushu;
            TextView yumoney;
        }
    }


}
