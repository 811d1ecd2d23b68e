/*
 * Lists a shop's finished orders fetched from a server, shown in reverse of the server's order,
 * with running day, month and year revenue subtotals. onCreate reads the shop id from the
 * launching Intent, sets up the title bar and then posts that id. A successful response either
 * shows a no-data message or parses the body into datas and attaches a FinishOrderAdapter. The
 * adapter first computes one running-total entry per order in data order. It then binds each
 * position to the order counted from the end, and shows the year, month or day header rows only
 * where the date changes from the row above.
 */
package com.valtavel.wanbaowang.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.FinishOrderBeans;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class FinishOrderListActivity extends AppCompatActivity {

    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    private TextView tv_nodata;

    private Context context;
    private RecyclerView customerlogList;
    private FinishOrderAdapter adapter;
    /**
     * Parsed orders in the order the server returned them; the adapter reads this field directly
     * rather than taking a copy.
     */
    private ArrayList<FinishOrderBeans> datas;
    private LinearLayoutManager manager;
    private String shopid="0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context=this;
        // getStringExtra returns null when the extra is absent, so the "0" default is replaced
        // even then, and the value is sent as the shopid parameter and passed on to the detail
        // screen.
        shopid=getIntent().getStringExtra("shopid");
        // The views must be looked up before the request is sent, because the response callback
        // writes to tv_nodata and customerlogList.
        findview();
        getData();
    }

    private void getData() {
        OkGo.<String>post("https://www.hotel-shop.example/android/hotel/getfinishorderlist.php?action=getfinishorderlist")
                .params("shopid",shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is treated as having no orders; only
                        // longer bodies are parsed.
                        if (response.body().length()>20) {
                            tv_nodata.setVisibility(View.GONE);
                            customerlogList.setVisibility(View.VISIBLE);
                            bindDatatoRecycleView(response.body());
                        } else{
                            tv_nodata.setVisibility(View.VISIBLE);
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setText("本店还没有已完成的订单");
                        }
                    }
                });


    }

    private void bindDatatoRecycleView(String body) {
        // datas must be assigned before the adapter is built, because the adapter's constructor
        // computes all totals from it.
        datas= FinishOrderBeans.arrayFinishOrderBeansFromData(body);
        // A new adapter is created on each load, so its running-total fields start again at zero.
        adapter=new FinishOrderAdapter();
        customerlogList.setAdapter(adapter);
        manager=new LinearLayoutManager(context);
        customerlogList.setLayoutManager(manager);

    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("已完成的订单列表");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 hides the text while still keeping its space in the title bar, unlike the search
        // icon, which is GONE and takes no space.
        right_text.setAlpha(0f);
        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }

    /**
     * Binds orders in reverse index order and uses a precomputed total list that shares the same
     * indices as datas.
     */
    class FinishOrderAdapter extends RecyclerView.Adapter<FinishOrderAdapter.MyViewHolder> {

        /**
         * Ends up holding exactly one entry per order, at the same index as that order in datas.
         */
        private ArrayList<YMDTotalBean> ymdtotal=new ArrayList<>();
        private String previousday;
        private String previousday1;
        private String previousmonth;
        private String previousmonth1;
        private String previousyear;
        private String previousyear1;
        /**
         * Running totals carried from one order to the next while ymdtotal runs; only the branches
         * below reset them.
         */
        private double thisdaymoney=0;
        private double thismonthmoney=0;
        private double thisyearmoney=0;

        public FinishOrderAdapter() {
            ymdtotal=ymdtotal(datas);
        }

        // Running day/month/year totals per order, in data order
        private ArrayList<YMDTotalBean> ymdtotal(ArrayList<FinishOrderBeans> datas) {
            // With a single order, all three totals equal its allmoney, e.g. "12.5" gives one
            // entry of 12.5/12.5/12.5.
            if (datas.size()==1){
                double m = Double.parseDouble(datas.get(0).allmoney);
                thisdaymoney+=m;
                thismonthmoney+=m;
                thisyearmoney+=m;
                YMDTotalBean ymdTotalBean=new YMDTotalBean();
                ymdTotalBean.daytotal=thisdaymoney;
                ymdTotalBean.monthtotal=thismonthmoney;
                ymdTotalBean.yealtotal=thisyearmoney;
                ymdtotal.add(ymdTotalBean);
            } else if (datas.size()>1){
                double m = Double.parseDouble(datas.get(0).allmoney);
                thisdaymoney+=m;
                thismonthmoney+=m;
                thisyearmoney+=m;
                YMDTotalBean ymdTotalBean0=new YMDTotalBean();
                ymdTotalBean0.daytotal=thisdaymoney;
                ymdTotalBean0.monthtotal=thismonthmoney;
                ymdTotalBean0.yealtotal=thisyearmoney;
                ymdtotal.add(ymdTotalBean0);
                // Each step compares the date of order j with that of order j-1, and exactly one
                // of the four branches below matches, so one entry is added per order. Example:
                // amounts 10 and 20 on the same day, then 5 on the next day of that month, give
                // entries 10/10/10, 30/30/30, then 5/35/35, because the day total is reset but the
                // month and year totals carry on.
                for (int j = 1; j < datas.size(); j++) {
                    String thisday=Utils.timeStampToDay(datas.get(j - 1).lefttime);
                    String thismonth= Utils.timeStampToMonth(datas.get(j - 1).lefttime);
                    String thisyear= Utils.timeStampToYear(datas.get(j - 1).lefttime);
                    previousday1= Utils.timeStampToDay(datas.get(j). lefttime);
                    previousmonth1=Utils.timeStampToMonth(datas.get(j). lefttime);
                    previousyear1=Utils.timeStampToYear(datas.get(j). lefttime);
                    if (thisday.equals(previousday1)&&thismonth.equals(previousmonth1)&&thisyear.equals(previousyear1)) {//同一天
                        thisdaymoney+=Double.parseDouble(datas.get(j).allmoney);//注意，这里是+=不是=，否则会每次都是初始哈
                        thismonthmoney+=Double.parseDouble(datas.get(j).allmoney);
                        thisyearmoney+=Double.parseDouble(datas.get(j).allmoney);
                        YMDTotalBean ymdTotalBean=new YMDTotalBean();
                        ymdTotalBean.daytotal=thisdaymoney;
                        ymdTotalBean.monthtotal=thismonthmoney;
                        ymdTotalBean.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean);
                    } else if (!thisday.equals(previousday1)&&thismonth.equals(previousmonth1)&&thisyear.equals(previousyear1)){  //日
                        thisdaymoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).allmoney);
                        thismonthmoney+=Double.parseDouble(datas.get(j).allmoney);
                        thisyearmoney+=Double.parseDouble(datas.get(j).allmoney);
                        YMDTotalBean ymdTotalBean=new YMDTotalBean();
                        ymdTotalBean.daytotal=thisdaymoney;
                        ymdTotalBean.monthtotal=thismonthmoney;
                        ymdTotalBean.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean);
                    }else if (!thismonth.equals(previousmonth1)&&thisyear.equals(previousyear1)){     //月
                        thisdaymoney=0;
                        thismonthmoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).allmoney);
                        thismonthmoney+=Double.parseDouble(datas.get(j).allmoney);
                        thisyearmoney+=Double.parseDouble(datas.get(j).allmoney);
                        YMDTotalBean ymdTotalBean=new YMDTotalBean();
                        ymdTotalBean.daytotal=thisdaymoney;
                        ymdTotalBean.monthtotal=thismonthmoney;
                        ymdTotalBean.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean);
                    } else if (!thisyear.equals(previousyear1)){                        //年
                        thisdaymoney=0;
                        thismonthmoney=0;
                        thisyearmoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).allmoney);
                        thismonthmoney+=Double.parseDouble(datas.get(j).allmoney);
                        thisyearmoney+=Double.parseDouble(datas.get(j).allmoney);
                        YMDTotalBean ymdTotalBean=new YMDTotalBean();
                        ymdTotalBean.daytotal=thisdaymoney;
                        ymdTotalBean.monthtotal=thismonthmoney;
                        ymdTotalBean.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean);
                    }
                }
            }
            return ymdtotal;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.finishorderlist_recycler_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

            // Position 0 shows the last order in datas, so the list is shown in reverse of the
            // parsed order.
            final FinishOrderBeans logBean = datas.get(datas.size() - 1 - i);
            myViewHolder.managername.setText(logBean.roomname);
            // paytype codes 0 to 3 map to cash, WeChat, Alipay and card labels; any other value is
            // labelled as an online order.
            myViewHolder.customername.setText(logBean.paytype.equals("0")||logBean.paytype.equals("0") ? ("现金") : (logBean.paytype.equals("1")?("微信"):(logBean.paytype.equals("2")?("支付宝"):(logBean.paytype.equals("3")?("刷卡"):("线上单")))));
            myViewHolder.money.setText(logBean.allmoney);

                // Positive money keeps dark text and negative money gets red text. nopay above 0
                // gives the light cyan background whatever the sign; otherwise the background is
                // white for positive and pink for negative.
                if (Double.parseDouble(logBean.money)>0 && Integer.parseInt(logBean.nopay)==0) {  //说明：收款时间正常的
                    myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.WHITE);
                    myViewHolder.money.setTextColor(Color.parseColor("#333333"));
                } else if (Double.parseDouble(logBean.money)>0 && Integer.parseInt(logBean.nopay)>0) { //说明：收款时间异常的
                    myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
                    myViewHolder.money.setTextColor(Color.parseColor("#333333"));
                } else if (Double.parseDouble(logBean.money)<0 && Integer.parseInt(logBean.nopay)==0) { //说明：收款时间正常的
                    myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#FFB5C5"));
                    myViewHolder.money.setTextColor(Color.RED);
                } else if (Double.parseDouble(logBean.money)<0 && Integer.parseInt(logBean.nopay)>0) { //说明：收款时间异常的
                    myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
                    myViewHolder.money.setTextColor(Color.RED);
                }


            String thisday=Utils.timeStampToDay(logBean.lefttime);
            String thismonth= Utils.timeStampToMonth(logBean.lefttime);
            String thisyear= Utils.timeStampToYear(logBean.lefttime);

            // Uses the same reversed index as the order, so the text shows the running total up to
            // this order. The first displayed row of a contiguous date group is the group's last
            // order in data order, so its header shows the group's full total.
            myViewHolder.yearbillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - i).yealtotal) + "");
            myViewHolder.monthbillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - i).monthtotal) + "");
            myViewHolder.daybillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - i).daytotal) + "");
            myViewHolder.yearbill.setText(thisyear+"年汇总");
            myViewHolder.monthbill.setText(thismonth+"月汇总");
            myViewHolder.daybill.setText(thisday+"日汇总");

                // The top row always shows all three headers, since there is no row above it to
                // compare with.
                if (i == 0) {//第一个item显示年、月、日汇总
                    myViewHolder.ll_year.setVisibility(View.VISIBLE);
                    myViewHolder.ll_month.setVisibility(View.VISIBLE);
                    myViewHolder.ll_day.setVisibility(View.VISIBLE);
                } else {//与上一个显示的item比较日月年
                    // datas.get(size - i) is the order displayed at position i - 1. For example,
                    // with 3 orders, position 1 shows datas[1] and compares it with datas[2], the
                    // top row. Continuing the 10/20/5 example, position 0 shows 5 with all
                    // headers. Position 1 shows the 20 order with only a day header of 30, and
                    // position 2 hides all headers.
                    previousday=Utils.timeStampToDay(datas.get(datas.size()-i).lefttime);
                    previousmonth=Utils.timeStampToMonth(datas.get(datas.size()-i).lefttime);
                    previousyear=Utils.timeStampToYear(datas.get(datas.size()-i).lefttime);
                    if(thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){
                        myViewHolder.ll_year.setVisibility(View.GONE);//不显示年汇总
                        myViewHolder.ll_month.setVisibility(View.GONE);//不显示月汇总
                        myViewHolder.ll_day.setVisibility(View.GONE);//不显示日汇总
                    } else if (!thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){  //日
                        myViewHolder.ll_year.setVisibility(View.GONE);//不显示年汇总
                        myViewHolder.ll_month.setVisibility(View.GONE);//不显示月汇总
                        myViewHolder.ll_day.setVisibility(View.VISIBLE);//只显示日汇总
                    }else if (!thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){     //月
                        myViewHolder.ll_year.setVisibility(View.GONE);//不显示年汇总
                        myViewHolder.ll_month.setVisibility(View.VISIBLE);//显示月汇总
                        myViewHolder.ll_day.setVisibility(View.VISIBLE);//显示日汇总
                    } else if (!thisyear.equals(previousyear)){                        //年
                        myViewHolder.ll_year.setVisibility(View.VISIBLE);//显示年汇总
                        myViewHolder.ll_month.setVisibility(View.VISIBLE);//显示月汇总
                        myViewHolder.ll_day.setVisibility(View.VISIBLE);//显示日汇总
                    }
                }


            // The listener captures this row's logBean, so a recycled view always opens the order
            // it was last bound to.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,FinishOrderInforActivity.class);
                    intent.putExtra("shopid",shopid);
                    intent.putExtra("oid",logBean.id);
                    context.startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count matches datas, and therefore ymdtotal, since both lists have one entry per
            // order.
            return datas.size();
        }

        /**
         * Holds the header rows, their labels and amounts, and the order's own room, payment-type
         * and money fields for one list item.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView yearbill;
            TextView monthbill;
            TextView daybill;
            TextView yearbillmoney;
            TextView monthbillmoney;
            TextView daybillmoney;
            TextView managername;
            TextView customername;
            TextView money;
            LinearLayout ll_year;
            LinearLayout ll_month;
            LinearLayout ll_day;
            LinearLayout ll_detailitemmoney;

            public MyViewHolder(View itemView) {
                super(itemView);
                yearbill = itemView.findViewById(R.id.yearbill);
                monthbill = itemView.findViewById(R.id.monthbill);
                daybill = itemView.findViewById(R.id.daybill);
                yearbillmoney = itemView.findViewById(R.id.yearbillmoney);
                monthbillmoney = itemView.findViewById(R.id.monthbillmoney);
                daybillmoney = itemView.findViewById(R.id.daybillmoney);
                managername = itemView.findViewById(R.id.managername);
                customername = itemView.findViewById(R.id.customername);
                money = itemView.findViewById(R.id.money);
                ll_year = itemView.findViewById(R.id.ll_year);
                ll_month = itemView.findViewById(R.id.ll_month);
                ll_day = itemView.findViewById(R.id.ll_day);
                ll_detailitemmoney = itemView.findViewById(R.id.ll_detailitemmoney);

            }
        }

        /**
         * One order's running day, month and year totals at its position in data order.
         */
        class YMDTotalBean{
           double  daytotal;
           double  monthtotal;
           double  yealtotal;
        }
    }
}
