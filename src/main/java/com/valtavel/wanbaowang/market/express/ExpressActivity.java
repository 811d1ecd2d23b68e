/*
 * Shows the shipping trace for one order. onCreate reads the "oid" extra and wires the views in
 * findView, then initData posts that oid to the order endpoint. bindData parses a long enough
 * reply into an OrderPayBean, uses stype to pick which panels to show, and then posts the courier
 * fields to the trace endpoint. prceedData turns the second reply into trace rows, appends one
 * extra row stamped with the order's pay time, and gives the list to MessListAdapter. orderPayBean
 * is kept in a field because prceedData reads its paytime after the second request returns.
 */
package com.valtavel.wanbaowang.market.express;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.order.OrderPayBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class ExpressActivity extends AppCompatActivity {


    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private String oid;
    private ListView listview_express;
    private ExpressBean.TracesBean expressBean;
    /**
     * Rows shown in listview_express. prceedData fills them from the trace reply, plus the one
     * added row.
     */
    private List<ExpressBean.TracesBean> tracesBeans;
    private LinearLayout tohometoshoplabel;
    private LinearLayout ll_address;
    private TextView shouhuo_nickname;
    private TextView shouhuo_mobilephone;
    private TextView shouhuo_address;
    /**
     * Set by bindData and read again by prceedData for paytime, so the trace list can only be
     * built after the order reply has been bound.
     */
    private OrderPayBean orderPayBean;
    private TextView expressname;
    private TextView expressdanhao;
    private LinearLayout ll_express;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        context=this;
        // The launching intent must carry extras holding "oid". Its value is the only parameter
        // sent by initData.
        Bundle bundle=getIntent().getExtras();
        oid=bundle.getString("oid");
        // findView must run before initData, because the request callbacks write into the views it
        // looks up.
        findView();
        initData();
    }

    private void initData() {
        OkGo.<String>post("https://www.shop.example/android/market/querywuliuinfor.php?action=querywuliuinfor")
                .params("oid",oid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 10 characters or fewer counts as no order. The screen shows a
                        // toast and closes instead of parsing.
                        if(response.body().length()>10){
                            bindData(response.body());
                        }else {
                            Toast.makeText(context,"无订单数据",Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                });


    }

    private void bindData(String s) {
        orderPayBean = OrderPayBean.objectFromData(s);
        // Only stype "1" shows the address and courier panels filled from the bean. Any other
        // value hides both and shows tohometoshoplabel instead.
        if(orderPayBean.stype.equals("1")){
            tohometoshoplabel.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            shouhuo_nickname.setText(orderPayBean.name);
            shouhuo_mobilephone.setText(orderPayBean.phone);
            shouhuo_address.setText(orderPayBean.address);
            ll_express.setVisibility(View.VISIBLE);
            expressname.setText(orderPayBean.kuaidiname);
            expressdanhao.setText(orderPayBean.kuaididanhao);
        }else {
            tohometoshoplabel.setVisibility(View.VISIBLE);
            ll_address.setVisibility(View.GONE);
            ll_express.setVisibility(View.GONE);
        }

        //查询物流
        OkGo.<String>post("https://www.shop.example/android/kd/KdApiSearch1.php")
                .params("comname",orderPayBean.kuaididanlabel)
                .params("comname2",orderPayBean.kuaididanlabel2)
                .params("danhao",orderPayBean.kuaididanhao)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The trace request is sent in both stype branches. A reply of 20
                        // characters or fewer is ignored, and the list stays empty with no
                        // message.
                        if(response.body().length()>20){
                            prceedData(response.body());
                        }
                    }
                });


    }

    private void prceedData(String s) {
        tracesBeans = ExpressBean.TracesBean.arrayTracesBeanFromData(s);
        ExpressBean.TracesBean initexp=new ExpressBean.TracesBean();
        initexp.AcceptStation="订单正在处理中...";
        initexp.AcceptTime=Utils.getFormatedDateTime2(orderPayBean.paytime);
        // The made-up row is appended after the parsed traces, so it sits at the end of the list.
        // Its time is paytime formatted by Utils.getFormatedDateTime2.
        tracesBeans.add(initexp);
        MessListAdapter adapter = new MessListAdapter(context, tracesBeans);
        listview_express.setAdapter(adapter);
    }

    private void findView() {

        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("物流信息");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // save_right is made fully transparent rather than removed, so it still takes its place in
        // the title bar.
        saveRight.setAlpha(0.0f);
        listview_express = (ListView) findViewById(R.id.listview_express);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tohometoshoplabel = (LinearLayout) findViewById(R.id.tohometoshoplabel);
        shouhuo_nickname = (TextView) findViewById(R.id.shouhuo_nickname);
        shouhuo_mobilephone = (TextView) findViewById(R.id.shouhuo_mobilephone);
        shouhuo_address = (TextView) findViewById(R.id.shouhuo_address);
        expressname = (TextView) findViewById(R.id.expressname);
        expressdanhao = (TextView) findViewById(R.id.expressdanhao);
        ll_express = (LinearLayout) findViewById(R.id.ll_express);
    }
}
