/*
 * Shows the user's withdrawal records and lets an unfinished one be retried. onCreate binds the
 * views and then posts a request for the list. A body of "0" shows the empty-list notice; any
 * other body is parsed into TixianBean objects held in tixianBeans, which the inner adapter reads
 * row by row. For a row whose ispay is "0", a retry button opens a PayDialog, and the entered
 * password is sent MD5-hashed with the record id. After the reply, the activity starts a fresh
 * copy of itself and finishes, so the list is fetched again.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.paypwd.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.xutils.common.util.MD5;

public class TiXianListActivity extends Activity {

    private Context context;
    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private ListView listview_tixiannotes;
    /**
     * Set only by proceedData, and the adapter is created right after it is set, so getCount never
     * sees it unassigned.
     */
    private List<TixianBean> tixianBeans;
    private TextView tv_nodatatext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ti_xian);
        // initView must run first, because the network callback writes to tv_nodatatext and
        // listview_tixiannotes, which initView looks up.
        initView();
        getTixianNotesDatas();
    }

    private void getTixianNotesDatas() {
        OkGo
            .<String>post("https://www.service.example/android/tixiannoteslist.php?action=tixian")
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.e(response.body());
                    // The server answers the literal string "0" when there are no records; any
                    // other body goes to the JSON parser.
                    if (! response.body().equals("0")) {
                        proceedData(response.body());
                        tv_nodatatext.setVisibility(View.GONE);
                    } else {
                        tv_nodatatext.setVisibility(View.VISIBLE);
                    }

                }
            });
    }

    private void proceedData(String body) {
        LogUtil.e(body);
        tixianBeans = TixianBean.arrayTixianBeanFromData(body);
        // A new adapter is built for each response, so each load replaces the whole list instead
        // of appending to it.
        listview_tixiannotes.setAdapter(new TixianNotesDatasAdapter());

    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("提现记录");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right header text while keeping it in the layout.
        right_submit_text.setAlpha(0);
        listview_tixiannotes= (ListView) findViewById(R.id.listview_tixiannotes);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodatatext);
    }
    /**
     * Keeps a row's child views on the row itself via setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_tx_time, tv_fee, tv_result_code,tv_result_msg, tv_redo_tixianpaybtn;
    }
    private class TixianNotesDatasAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return tixianBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return tixianBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.tixiannoteslist_item,null);
                viewHolder.tv_tx_time = view.findViewById(R.id.tv_tx_time);
                viewHolder.tv_fee = view.findViewById(R.id.tv_fee);
                viewHolder.tv_redo_tixianpaybtn = view.findViewById(R.id.tv_redo_tixianpaybtn);
                viewHolder.tv_result_code = view.findViewById(R.id.tv_result_code);
                viewHolder.tv_result_msg = view.findViewById(R.id.tv_result_msg);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
                final TixianBean tixianBean = tixianBeans.get(i);
                viewHolder.tv_tx_time.setText(Utils.getFormatedDateTime2(tixianBean.getAddtime()));
                // fee is in hundredths of a yuan: "1250" parses to 1250.0, and dividing by 100
                // gives 12.5, shown as "12.5元".
                viewHolder.tv_fee.setText(Double.parseDouble(tixianBean.getFee() )/100+"元");
                viewHolder.tv_result_code.setText(tixianBean.getIspay().equals("0")?"提现未完成":"提现成功");
                // A message equal to 余额不足 is shown as 系统维护明天再提; any other message is shown
                // unchanged.
                viewHolder.tv_result_msg.setText("余额不足".equals(tixianBean.getMessage())?"系统维护明天再提":tixianBean.getMessage());

            // Both branches set the button's visibility because ListView reuses row views; without
            // the else branch, a recycled row from an unfinished record would keep its retry
            // button.
            if (tixianBean.getIspay().equals("0")) {
                viewHolder.tv_redo_tixianpaybtn.setVisibility(View.VISIBLE);
                viewHolder.tv_redo_tixianpaybtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayDialog payDialog1 = new PayDialog(context, new PayDialog.PriorityListener() {
                            @Override
                            public void passparam(String pwd) {
                                // The password is sent only as its MD5 hash, together with the
                                // record id as oid.
                                OkGo.<String>post("https://www.service.example/android/tixianredo.php?action=redo")
                                        .params("ppwd", MD5.md5(pwd))
                                        .params("oid", tixianBean.getId())
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                // Any reply is shown as a toast, with the same 余额不足
                                                // substitution used for the row message.
                                                Toast.makeText(context, "余额不足".equals(response.body()) ? "系统维护明天再提" : response.body(), Toast.LENGTH_LONG).show();
                                                // Starting a new instance and finishing this one
                                                // reloads the list, so the retried record shows its
                                                // new state.
                                                startActivity(new Intent(context, TiXianListActivity.class));
                                                finish();

                                            }
                                        });
                            }
                        });
                        payDialog1.show();
                    }
                });
            }  else {
                viewHolder.tv_redo_tixianpaybtn.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
