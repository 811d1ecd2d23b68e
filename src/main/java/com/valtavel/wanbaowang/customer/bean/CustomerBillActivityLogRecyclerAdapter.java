/*
 * Lists bill entries in a RecyclerView in reverse list order and shows running totals for the day,
 * month and year above the rows where those periods change. The constructor walks the bills once,
 * from index 0 upward, and builds ymdtotal with one snapshot of the day, month and year sums per
 * bill. onBindViewHolder maps position p to index size-1-p in both datas and ymdtotal. It colours
 * the amount by its sign and the unpaid flag, then compares the row's date with the row above to
 * choose which summary headers to show. Totals are computed only in the constructor, so ymdtotal
 * matches datas only for the bills present then.
 */
package com.valtavel.wanbaowang.customer.bean;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.Utils;

import java.util.ArrayList;

/**
 * 细账记录明细adapter
 */
public class CustomerBillActivityLogRecyclerAdapter extends RecyclerView.Adapter<CustomerBillActivityLogRecyclerAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CustomerBillBean> datas;
    private String shopid;

    /**
     * Running sums carried through the constructor's walk; each one is reset to zero when its
     * period changes, and then the current bill's amount is added.
     */
    private double thisdaymoney = 0;
    private double thismonthmoney = 0;
    private double thisyearmoney = 0;

    /**
     * Filled by ymdtotal() during construction, with one entry per bill at the same index as in
     * datas.
     */
    private ArrayList<YMDTotalBean> ymdtotal = new ArrayList<>();

    /**
     * previousday, previousmonth and previousyear hold the date parts of the row above during
     * binding; the fields ending in 1 hold bill j's date parts during the constructor's walk.
     */
    private String previousday;
    private String previousday1;

    private String previousmonth;
    private String previousmonth1;

    private String previousyear;
    private String previousyear1;


    /**
     * datas must be assigned before ymdtotal() runs because that method reads it; the field
     * initializer has already created the list it appends to.
     */
    public CustomerBillActivityLogRecyclerAdapter(Context context, ArrayList<CustomerBillBean> datas, String shopid) {
        this.context = context;
        this.shopid = shopid;
        this.datas = datas;
        this.ymdtotal = ymdtotal();
    }

    /**
     * Seeds all three sums with bill 0, then compares each later bill's day, month and year
     * strings with those of the bill before it to decide which sums to reset before adding its
     * amount. Example: amounts 10 and 5 on 2017-01-01, 3 on 2017-01-02 and 4 on 2017-02-07 give
     * day/month/year snapshots 10/10/10, 15/15/15, 3/18/18 and 4/4/22.
     */
    private ArrayList<YMDTotalBean> ymdtotal()
    {
        // One bill, or the first of several, opens all three sums with its amount; an empty list
        // appends nothing, which matches a zero item count.
        if(datas.size() == 1)
        {
            double m = Double.parseDouble(datas.get(0).money);

            thisdaymoney = thisdaymoney + m;
            thismonthmoney = thismonthmoney + m;
            thisyearmoney = thisyearmoney + m;

            YMDTotalBean ymdtotalbean = new YMDTotalBean();
            ymdtotalbean.daytotal = thisdaymoney;
            ymdtotalbean.monthtotal = thismonthmoney;
            ymdtotalbean.yealtotal = thisyearmoney;

            ymdtotal.add(ymdtotalbean);
        }else if(datas.size() > 1) {
            //首先明细大于一条
            double m = Double.parseDouble(datas.get(0).money);

            thisdaymoney = thisdaymoney + m;
            thismonthmoney = thismonthmoney + m;
            thisyearmoney = thisyearmoney + m;

            YMDTotalBean ymdtotalbean = new YMDTotalBean();
            ymdtotalbean.daytotal = thisdaymoney;
            ymdtotalbean.monthtotal = thismonthmoney;
            ymdtotalbean.yealtotal = thisyearmoney;

            ymdtotal.add(ymdtotalbean);

            // Index j-1 is the earlier bill in list order, and comparing its date with bill j's
            // tells which periods bill j starts.
            for (int j = 1; j < datas.size(); j++) {
                String thisday = Utils.timeStampToDay(datas.get(j - 1).addtime);
                String thismonth = Utils.timeStampToMonth(datas.get(j - 1).addtime);
                String thisyear = Utils.timeStampToYear(datas.get(j - 1).addtime);

                previousday1 = Utils.timeStampToDay(datas.get(j).addtime);
                previousmonth1 = Utils.timeStampToMonth(datas.get(j).addtime);
                previousyear1 = Utils.timeStampToYear(datas.get(j).addtime);

                // The four branches cover every combination of equal and differing parts, so
                // exactly one snapshot is appended per bill.
                if (thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                    //比如都是2017-01-01
                    thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);

                    YMDTotalBean ymdtotalbean1 = new YMDTotalBean();
                    ymdtotalbean1.daytotal = thisdaymoney;
                    ymdtotalbean1.monthtotal = thismonthmoney;
                    ymdtotalbean1.yealtotal = thisyearmoney;

                    ymdtotal.add(ymdtotalbean1);
                } else if (!thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                    //比如一个是2017-01-01，另个一个是2017-01-02，只有年月相同
                    thisdaymoney = 0;
                    // New day in the same month and year: only the day sum restarts, so it equals
                    // this bill's amount.
                    thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);

                    YMDTotalBean ymdtotalbean1 = new YMDTotalBean();
                    ymdtotalbean1.daytotal = thisdaymoney;
                    ymdtotalbean1.monthtotal = thismonthmoney;
                    ymdtotalbean1.yealtotal = thisyearmoney;

                    ymdtotal.add(ymdtotalbean1);
                } else if (!thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                    //一个是2017-01-01,另外一个是2017-02-07，只有年相同
                    thisdaymoney = 0;
                    // New month in the same year: the day and month sums restart while the year
                    // sum carries on.
                    thismonthmoney = 0;

                    thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);

                    YMDTotalBean ymdtotalbean1 = new YMDTotalBean();
                    ymdtotalbean1.daytotal = thisdaymoney;
                    ymdtotalbean1.monthtotal = thismonthmoney;
                    ymdtotalbean1.yealtotal = thisyearmoney;

                    ymdtotal.add(ymdtotalbean1);
                } else if (!thisyear.equals(previousyear1)) {
                    //一个是2016，另外一个是2017
                    thisdaymoney = 0;
                    // Different year, whatever the day and month: all three sums restart from this
                    // bill's amount.
                    thismonthmoney = 0;
                    thisyearmoney = 0;

                    thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);

                    YMDTotalBean ymdtotalbean1 = new YMDTotalBean();
                    ymdtotalbean1.daytotal = thisdaymoney;
                    ymdtotalbean1.monthtotal = thismonthmoney;
                    ymdtotalbean1.yealtotal = thisyearmoney;

                    ymdtotal.add(ymdtotalbean1);
                }
            }
        }
        // Returns the field itself, which the constructor assigns back to ymdtotal.
        return ymdtotal;
    }

    // 创建ViewHolder
    @Override
    public CustomerBillActivityLogRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                                  int viewType) {
        // Inflates customer_bill_item without attaching it to the parent; RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_bill_item, viewGroup,
                false);
        CustomerBillActivityLogRecyclerAdapter.MyViewHolder myViewHolder = new CustomerBillActivityLogRecyclerAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    // 数据与ViewHolder绑定
    @Override
    public void onBindViewHolder(CustomerBillActivityLogRecyclerAdapter.MyViewHolder myViewHolder, int position) {
        // Position 0 binds the last bill. When datas is in ascending time order, the top row is
        // therefore the latest bill, and its snapshot holds the full totals of its day, month and
        // year.
        CustomerBillBean logBean = datas.get(datas.size() - 1 - position);

        myViewHolder.managername.setText(logBean.wxnickname);
        myViewHolder.customername.setText(logBean.name);
        myViewHolder.money.setText(logBean.money);
        // 按金额正负与是否未付设置背景和文字颜色
        if (Double.parseDouble(logBean.money) > 0 && Integer.parseInt(logBean.nopay) == 0) {
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.WHITE);
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        } else if (Double.parseDouble(logBean.money) > 0 && Integer.parseInt(logBean.nopay) > 0) {
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        } else if (Double.parseDouble(logBean.money) < 0 && Integer.parseInt(logBean.nopay) == 0) {
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#FFB5C5"));
            myViewHolder.money.setTextColor(Color.RED);
        } else if (Double.parseDouble(logBean.money) < 0 && Integer.parseInt(logBean.nopay) > 0) {
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.RED);
        }

        String thisday = Utils.timeStampToDay(logBean.addtime);
        String thismonth = Utils.timeStampToMonth(logBean.addtime);
        String thisyear = Utils.timeStampToYear(logBean.addtime);

        // Reads the snapshot at the same reversed index as logBean, so the figures cover this bill
        // and every lower-index bill of the same period.
        myViewHolder.yearbillmoney.setText("" + String.format("%.2f", ymdtotal.get(datas.size()-1-position).yealtotal));
        myViewHolder.monthbillmoney.setText("" + String.format("%.2f", ymdtotal.get(datas.size()-1-position).monthtotal));
        myViewHolder.daybillmoney.setText("" + String.format("%.2f", ymdtotal.get(datas.size()-1-position).daytotal));

        // Labels use this row's own date parts, so a visible header names the period its totals
        // belong to.
        myViewHolder.yearbill.setText(thisyear + "年汇总");
        myViewHolder.monthbill.setText(thismonth + "月汇总");
        myViewHolder.daybill.setText(thisday + "日汇总");


        //第一条数据添加顶级数目，后续数据非第一条数据就隐藏顶部数目
        if (position == 0) {
            // The top row always shows all three headers.
            myViewHolder.ll_year.setVisibility(View.VISIBLE);
            myViewHolder.ll_month.setVisibility(View.VISIBLE);
            myViewHolder.ll_day.setVisibility(View.VISIBLE);
        } else {
            // Index size-position is the bill bound at position-1, the row directly above. In the
            // example above, position 1 binds the 2017-01-02 bill and compares it with the
            // 2017-02-07 bill, so the month header (18.00) and day header (3.00) show and the year
            // header hides.
            previousday = Utils.timeStampToDay(datas.get(datas.size() - position).addtime);
            previousmonth = Utils.timeStampToMonth(datas.get(datas.size() - position).addtime);
            previousyear = Utils.timeStampToYear(datas.get(datas.size() - position).addtime);
            //如果是同一天只显示一条汇总
            if (thisday.equals(previousday) && thismonth.equals(previousmonth) && thisyear.equals(previousyear)) {
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.GONE);
                myViewHolder.ll_day.setVisibility(View.GONE);
            } else if (!thisday.equals(previousday) && thismonth.equals(previousmonth) && thisyear.equals(previousyear)) {
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.GONE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            } else if (!thismonth.equals(previousmonth) && thisyear.equals(previousyear)) {
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            } else if (!thisyear.equals(previousyear)) {
                // Every branch sets all three headers, and one branch always matches, so a
                // recycled holder never keeps the visibility of its previous row.
                myViewHolder.ll_year.setVisibility(View.VISIBLE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One row per bill; ymdtotal has the same length because it was built from the same list.
        return this.datas.size();
    }

    /**
     * Caches the views of one customer_bill_item row so that binding does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView yearbill, monthbill, daybill;
        TextView yearbillmoney, monthbillmoney, daybillmoney;
        TextView managername, customername, money;
        LinearLayout ll_year, ll_month, ll_day;
        LinearLayout ll_detailitemmoney;

        public MyViewHolder(View itemView) {
            super(itemView);
            yearbill = (TextView) itemView.findViewById(R.id.yearbill);
            monthbill = (TextView) itemView.findViewById(R.id.monthbill);
            daybill = (TextView) itemView.findViewById(R.id.daybill);
            yearbillmoney = (TextView) itemView.findViewById(R.id.yearbillmoney);
            monthbillmoney = (TextView) itemView.findViewById(R.id.monthbillmoney);
            daybillmoney = (TextView) itemView.findViewById(R.id.daybillmoney);
            managername = (TextView) itemView.findViewById(R.id.managername);
            customername = (TextView) itemView.findViewById(R.id.customername);
            money = (TextView) itemView.findViewById(R.id.money);
            ll_year = (LinearLayout) itemView.findViewById(R.id.ll_year);
            ll_month = (LinearLayout) itemView.findViewById(R.id.ll_month);
            ll_day = (LinearLayout) itemView.findViewById(R.id.ll_day);
            ll_detailitemmoney = (LinearLayout) itemView.findViewById(R.id.ll_detailitemmoney);
        }
    }

    /**
     * One bill's snapshot of the running day, month and year sums, read during binding at that
     * bill's index.
     */
    class YMDTotalBean {
        double daytotal;
        double monthtotal;
        double yealtotal;
    }

}
