/*
 * Lets the user bid for ranking of one post, identified by the "advid" extra that
 * MyPublishActivity passes. onCreate binds the views, wires two seek bars that set a daily price
 * and a number of days, and loads past bids into a list. The pay button checks both values, then
 * opens PayDialog. The password it returns is sent as an MD5 digest together with the advid, price
 * and duration. Depending on the reply the screen opens the wallet, shows the message or reloads
 * the bid list, and in every case it then closes.
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.paypwd.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.xutils.common.util.MD5;

public class PaimingActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private TextView tv_chujia;
    private TextView tv_timelong;
    private TextView show_totalmoney;
    private SeekBar seekBar_chujia;
    private SeekBar seekBar_timelong;
    private Button paymoneytojingjia;
    private ListView listview_jingjialist;

    //出价多少,时长多少
    private int price = 1;
    /**
     * price starts at 1 and timelong at 7, and each is replaced by its seek bar's progress plus
     * one, so neither drops below 1 once a bar moves; their product is the total shown.
     */
    private int timelong = 7;
    private int type = 0;
    /**
     * Read from the launching intent in onCreate and sent with both requests; getStringExtra gives
     * null if the extra is absent.
     */
    private String advid;
    /**
     * JingJiaAdapter reads this field on every call, so replacing the list and notifying the
     * adapter is enough to show new data.
     */
    private ArrayList<JingJia> jingJias;
    private JingJiaAdapter jingJiaAdapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paiming);
        advid = getIntent().getStringExtra("advid");
        context = this;
        // initView must come before setListener and the history request, which use the views it
        // looks up.
        initView();
        setListener();
        getjingjialistdatahistory();
    }

    private void getjingjialistdatahistory() {
        // Loads past bids for this post. The body is turned into a list by
        // JingJia.arrayJingJiaFromData, and the adapter is created and bound only once that reply
        // arrives.
        OkGo.<String>post("https://www.publisher.example/android/adv_jingjiapaiminglist.php?action=adv_jingjiapaiming&goto=history")
                .params("advid", advid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        jingJias = JingJia.arrayJingJiaFromData(response.body());
                        jingJiaAdapter = new JingJiaAdapter();
                        listview_jingjialist.setAdapter(jingJiaAdapter);

                    }
                });

    }


    private void setListener() {
        //出价seekbar的拖动监听
        seekBar_chujia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to a price of 1. For example, progress 4 gives 5 per day, and
                // with timelong 10 the total reads 50.
                price = progress + 1;
                tv_chujia.setText(price + "元/天");
                show_totalmoney.setText(price * timelong + "元");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //时长seekbar的拖动监听
        seekBar_timelong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the price bar: the number of days is progress plus one, and the total is
                // recomputed from the current price, so moving either bar keeps it in step.
                timelong = progress + 1;
                tv_timelong.setText(timelong + "天");
                show_totalmoney.setText(price * timelong + "元");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //点击付款参与竞价
        paymoneytojingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check shows a toast and returns before PayDialog is created.
                if (price < 0.1) {
                    Toast.makeText(context, "请修改出价", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (timelong < 1) {
                    Toast.makeText(context, "请修改时长", Toast.LENGTH_SHORT).show();
                    return;
                }

                paytojingjia();
            }
        });

    }

    private void paytojingjia() {
        // 输入密码付款dialog
        PayDialog payDialog = new PayDialog(context, new PayDialog.PriorityListener() {
            @Override
            public void passparam(String pwd) {
                // PayDialog calls passparam with the entered password, and only then is the bid
                // posted: advid, the daily price, the number of days and the password's MD5 digest
                // under ppwd.
                OkGo.<String>post("https://www.publisher.example/android/adv_jingjiapaiming.php?action=adv_jingjiapaiming&goto=add")
                        .params("advid", advid)
                        .params("dayprice", price)
                        .params("timelong", timelong)
                        .params("ppwd", MD5.md5(pwd))
                        .execute(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                // The reply is matched as text. One exact message means the wallet
                                // balance is short and opens MyMoneyBagActivity. A body over 20
                                // characters is taken as the updated bid list. Anything shorter is
                                // only shown as a toast.
                                if (response.body() == null) {
                                    LogUtil.e("返回数据为null");
                                } else if (response.body().equals("余额不足,请给钱包中充值")) {
                                    Intent intent = new Intent(context, MyMoneyBagActivity.class);
                                    context.startActivity(intent);
                                    Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                                } else if (response.body().length() > 20) {
                                    Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                                    // Replacing the field is enough because the adapter reads
                                    // jingJias on every call; the null check covers a reply
                                    // arriving before the history request has created the adapter.
                                    PaimingActivity.this.jingJias = JingJia.arrayJingJiaFromData(response.body());
                                    if (jingJiaAdapter != null) {
                                        jingJiaAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                                }

                                // Runs after every reply, so the screen closes whatever the
                                // outcome, including right after the list update above.
                                finish();

                            }
                        });

            }
        });
        payDialog.show();
    }


    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("竞价排名");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 makes the title bar's right-hand text invisible here too, while it keeps its
        // place in the layout.
        right_submit_text.setAlpha(0);

        seekBar_chujia = (SeekBar) findViewById(R.id.seekBar_chujia);
        seekBar_timelong = (SeekBar) findViewById(R.id.seekBar_timelong);
        tv_chujia = (TextView) findViewById(R.id.tv_chujia);
        tv_timelong = (TextView) findViewById(R.id.tv_timelong);
        show_totalmoney = (TextView) findViewById(R.id.show_totalmoney);
        paymoneytojingjia = (Button) findViewById(R.id.paymoneytojingjia);

        listview_jingjialist = (ListView) findViewById(R.id.listview_jingjialist);

    }

    class JingJiaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Only reached once the history callback has assigned jingJias, because the adapter is
            // created in that same callback.
            return jingJias.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its six text views are kept in the tag; a recycled row
            // reuses them, and all six texts are set again on every call.
            if (view == null) {
                view = View.inflate(context, R.layout.jingjiapaimingitem, null);
                viewHolder = new ViewHolder();
                viewHolder.pricetype = (TextView) view.findViewById(R.id.pricetype);
                viewHolder.dayprice = (TextView) view.findViewById(R.id.dayprice);
                viewHolder.timelong = (TextView) view.findViewById(R.id.timelong);
                viewHolder.money = (TextView) view.findViewById(R.id.money);
                viewHolder.starttime = (TextView) view.findViewById(R.id.starttime);
                viewHolder.endtime = (TextView) view.findViewById(R.id.endtime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            JingJia jingJia = jingJias.get(i);
            // pricetype "1" shows the increasing-daily label; any other value shows the
            // same-price-each-day label.
            viewHolder.pricetype.setText(jingJia.pricetype.equals("1") ? "每天递增" : "每天等价");
            viewHolder.dayprice.setText("出价:" + jingJia.dayprice+"元/天");
            viewHolder.timelong.setText("时长:" + jingJia.timelong+"天");
            viewHolder.money.setText("总额:" + jingJia.money+"元");
            // Start and end times come from the server as strings and are formatted by
            // Utils.getFormatedDateTime2 before the start and end prefixes are added.
            viewHolder.starttime.setText("起" + Utils.getFormatedDateTime2(jingJia.starttime));
            viewHolder.endtime.setText("止" + Utils.getFormatedDateTime2(jingJia.endtime));

            return view;
        }


        /**
         * Caches one row's text views in the row's tag so getView looks them up only once per
         * inflated row.
         */
        class ViewHolder {
            TextView pricetype;
            TextView dayprice;
            TextView timelong;
            TextView money;
            TextView starttime;
            TextView endtime;

        }
    }
}
