/*
 * Lists timed-grab coupons in a pull-to-refresh list and shows a live countdown to the next grab
 * window or to the end of the current one. getData fetches one page of the list; the refresh and
 * load-more listeners set page and isLoadmore before calling it. binddata reads isLoadmore to
 * decide whether to rebuild the adapter or append to it. getnettime separately asks the server for
 * "state|seconds" and starts a CountDownTimer that redraws dianshiqiangquantips every 100 ms
 * through setTimeShow; when a timer finishes it fetches the state again, chaining one timer per
 * phase. onDestroy sets destroyed and cancels the timer, which stops the chain.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.kaquan.user.KaQuanDingShiQiangAdapter;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class KaQuanDingShiQiangActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView kaquanitemdsqlistrecycler;
    private LinearLayoutManager manager;
    /**
     * True only while a load-more reply is expected; binddata clears it after appending data.
     */
    private boolean isLoadmore;
    /**
     * Zero-based page number, appended to the list request URL.
     */
    private int page = 0;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private String tab = "4";
    private KaQuanDingShiQiangAdapter kaQuanadapter;
    private TextView tv_nodata;
    /**
     * The current countdown; it is replaced each time getnettime gets a reply and is cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onDestroy and checked by getnettime, so a late reply does not start a new timer.
     */
    private boolean destroyed;
    private String getremainingtime;
    private TextView dianshiqiangquantips;
    //服务器返回 状态|剩余秒数
    //状态为1代表本次抢券进行中,剩余秒数为结束倒计时
    //状态为0代表等待下一波抢券,剩余秒数为开始倒计时
    private String nowState;
    private Long remainingtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_quan_ding_shi_qiang);
        context = this;
        findview();
        getnettime();
        getData();
    }

    /**
     * Reply bodies fall into three cases: a number below zero means the user is not logged in, a
     * body over 20 characters is coupon data, and "0" means there are no coupons. Anything else is
     * ignored.
     */
    private void getData() {
        OkGo.<String>post("https://www.coupons.example/android/kaquan/getkaquanitemofdingshiqiang.php?action=getkaquanitemofdingshiqiang&p=" + page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String getdata = response.body();
                        LogUtil.e(getdata);
                        // For a reply that Utils.isString2int accepts and that parses below zero,
                        // the WeChat login flow starts and this screen closes.
                        if (Utils.isString2int(response.body())&&Integer.parseInt(response.body())<0) {
                            //没有登录就弹出登录
                            new LoginWithWeixin(context).login();
                            finish();
                        }else if (response.body().length() > 20) {
                            binddata(getdata);
                            kaquanitemdsqlistrecycler.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else if (response.body().equals("0") && (!isLoadmore || kaQuanFenFaListBeans.isEmpty())) {
                            kaQuanFenFaListBeans.clear();
                            if (kaQuanadapter != null) {
                                kaQuanadapter.notifyDataSetChanged();
                            }
                            kaquanitemdsqlistrecycler.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("该区域没有定时抢的优惠券!区域开发敬请期待");
                            Toast.makeText(context, "该区域没有定时抢的优惠券!区域开发敬请期待", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void binddata(String data) {
        if (!isLoadmore) {
            // A fresh load builds a new list, adapter and layout manager. The new adapter is the
            // one that later load-more calls append through.
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(data);
            kaQuanadapter = new KaQuanDingShiQiangAdapter(context, kaQuanFenFaListBeans);
            kaquanitemdsqlistrecycler.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            kaquanitemdsqlistrecycler.setLayoutManager(manager);
        } else {
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(data);
            // Appends the new page to the list that was passed to the adapter, then notifies the
            // adapter so all rows redraw.
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            isLoadmore = false;
        }

    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("每天13点、20点抢优惠券啦!");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);

        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setAlpha(0);

        kaquanitemdsqlistrecycler = (RecyclerView) findViewById(R.id.kaquanList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        dianshiqiangquantips = (TextView) findViewById(R.id.dianshiqiangquantips);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 0;
                isLoadmore = false;
                getData();
                // Closes the refresh header after one second, whenever the reply arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no adapter yet, load-more acts like a first load from page 0; otherwise it
                // moves to the next page. Example: page 2 with an adapter becomes page 3, with
                // isLoadmore true.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                getData();
                refreshlayout.finishLoadMore(1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void getnettime() {
        OkGo.<String>get("https://www.coupons.example/android/kaquan/getnettime.php?action=getnettime")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        if (destroyed) {
                            return;
                        }
                        getremainingtime = response.body();
                        // split takes a regex, so the pipe is escaped. Example: "0|3600" gives
                        // nowState "0" and 3600 seconds, which becomes a 3,600,000 ms timer
                        // ticking every 100 ms. A body without a pipe, or with a non-numeric
                        // second part, throws here.
                        String[] split = getremainingtime.split("\\|");
                        nowState = split[0];
                        remainingtime = Long.parseLong(split[1]);
                        countDownTimer = new CountDownTimer(remainingtime * 1000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                setTimeShow(millisUntilFinished,dianshiqiangquantips);
                            }
                            @Override
                            public void onFinish() {
                                // When the countdown ends, the server is asked again for the next
                                // phase's state and length, and a new timer starts.
                                getnettime();
                                countDownTimer.cancel();
                            }
                        }.start();

                    }
                });
    }


    /**
     * Splits the remaining milliseconds into hours, minutes, seconds and tenths. Example:
     * 3,725,400 ms gives hour 1, minute 2, second 5 and millis 4 (400 ms / 100); after the
     * adjustment below it shows as "01:02:04:4".
     */
    private void setTimeShow(long useTime,TextView textview) {
        int hour = (int) (useTime / 1000 / 3600);
        int min = (int) (useTime / 1000 / 60 % 60);
        int second = (int) (useTime / 1000 % 60);
        int millis = (int) (useTime - (hour * 3600 * 1000) - (min * 60 * 1000) - (second * 1000)) / 100;
        int day = (int) (useTime / 3600 / 24);

        // Shows one second less than the whole seconds left (zero in the last second). A 0 borrows
        // from the minutes, and a 0 minute borrows from the hours.
        if (useTime >= 1000) second--;
        if (second < 0) {
            second = 59;
            min--;
            if (min < 0) {
                min = 59;
                hour--;
            }
        }
        String mHour = "", mMin = "", mSecond = "";
        String strTime = "";
        // Hours, minutes and seconds are zero-padded to two digits; the tenths value is always a
        // single digit from 0 to 9.
        if (hour < 10) {
            mHour = "0" + hour;
        } else {
            mHour = hour + "";
        }
        if (min < 10) {
            mMin = "0" + min;
        } else {
            mMin = min + "";
        }
        if (second < 10) {
            mSecond = "0" + second;
        } else {
            mSecond = second + "";
        }
        // nowState picks the wording: "0" counts down to the next grab and "1" to the end of the
        // current one. Any other value shows the fixed daily schedule instead of a countdown.
        if ("0".equals(nowState)) {
            strTime = "还有" + mHour + ":" + mMin + ":" + mSecond + ":" + millis + "开始下一波抢券";
        } else if ("1".equals(nowState)) {
            strTime = "还有" + mHour + ":" + mMin + ":" + mSecond + ":" + millis + "结束本次抢券";
        }else{
            strTime="每天13点、20点抢优惠券啦！";
        }
        // 显示时间
        textview.setText(strTime);
    }

}
