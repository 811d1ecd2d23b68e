/*
 * Displays bill entries in a RecyclerView in reverse list order. Each row shows nickname, name and
 * amount, is coloured by the sign of the amount and by nopay, and carries day, month and year
 * summary headers. The constructor computes, once, a running day, month and year total for every
 * entry in list order. onBindViewHolder maps each position to the same reversed index in both the
 * entry list and that totals list, and shows a header only where the date parts change from the
 * row above. The entry list is the caller's reference, so changing it afterwards leaves the totals
 * stale and misaligned.
 */
package com.valtavel.wanbaowang.hotel.bean;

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

public class HotelBillRecyclerAdapter extends RecyclerView.Adapter<HotelBillRecyclerAdapter.MyViewHolder> {

    /**
     * The caller's list, held by reference: its order drives the running totals, and its reverse
     * drives display.
     */
    private ArrayList<BillBeans> datas;
    private String shopid;
    private Context context;
    /**
     * Running accumulators used while ymdtotal() walks the list; after the constructor they hold
     * the totals for the last entry of datas.
     */
    private double thisdaymoney = 0;
    private double thismonthmoney = 0;
    private double thisyearmoney = 0;
    /**
     * Date-part strings used as scratch by ymdtotal() and onBindViewHolder; each is overwritten
     * before it is read.
     */
    private String previousday, previousday1;
    private String previousmonth, previousmonth1;
    private String previousyear, previousyear1;
    /**
     * One YMDTotalBean per entry, at the same index as in datas.
     */
    private ArrayList<YMDTotalBean> ymdtotal = new ArrayList<>();

    public HotelBillRecyclerAdapter(Context context, ArrayList<BillBeans> datas, String shopid) {
        this.context = context;
        this.shopid = shopid;
        this.datas = datas;
        // This must run before any binding, since onBindViewHolder indexes this list. ymdtotal()
        // appends to the field and returns it, so a second call would add a second run on top of
        // the first.
        ymdtotal = ymdtotal();
    }

    /**
     * Snapshot of the three running totals right after one entry has been added.
     */
    class YMDTotalBean {
        double yealtotal;  //  年合计
        double monthtotal;  //  月合计
        double daytotal;  //  日合计
    }

    // Running day/month/year totals per entry, reset whenever the day, month or year changes
    private ArrayList<YMDTotalBean> ymdtotal() {
        // A single entry gets its amount as all three totals, while an empty list skips both
        // branches and leaves the totals list empty. Double.parseDouble throws if money is null or
        // not numeric.
        if (datas.size() == 1) {
            double m = Double.parseDouble(datas.get(0).money);
            thisdaymoney += m;
            thismonthmoney += m;
            thisyearmoney += m;
            YMDTotalBean ymdTotalBean = new YMDTotalBean();
            ymdTotalBean.daytotal = thisdaymoney;
            ymdTotalBean.monthtotal = thismonthmoney;
            ymdTotalBean.yealtotal = thisyearmoney;
            ymdtotal.add(ymdTotalBean);
        } else {
            if (datas.size() > 1) {
                // Index 0 starts all three totals from zero, so the loop below begins at 1 and
                // compares each entry with the one before it.
                double m = Double.parseDouble(datas.get(0).money);
                thisdaymoney += m;
                thismonthmoney += m;
                thisyearmoney += m;
                YMDTotalBean ymdTotalBean = new YMDTotalBean();
                ymdTotalBean.daytotal = thisdaymoney;
                ymdTotalBean.monthtotal = thismonthmoney;
                ymdTotalBean.yealtotal = thisyearmoney;
                ymdtotal.add(ymdTotalBean);
                for (int j = 1; j < datas.size(); j++) {
                    String thisday = Utils.timeStampToDay(datas.get(j - 1).addtime);
                    String thismonth = Utils.timeStampToMonth(datas.get(j - 1).addtime);
                    String thisyear = Utils.timeStampToYear(datas.get(j - 1).addtime);
                    previousday1 = Utils.timeStampToDay(datas.get(j).addtime);
                    previousmonth1 = Utils.timeStampToMonth(datas.get(j).addtime);
                    previousyear1 = Utils.timeStampToYear(datas.get(j).addtime);
                    // Same day, month and year: keep adding to all three totals. Exactly one
                    // branch matches for any pair of dates, so each entry adds one snapshot and
                    // the list stays the same length as datas.
                    if (thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                        thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                        thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);
                        YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                        ymdTotalBean1.daytotal = thisdaymoney;
                        ymdTotalBean1.monthtotal = thismonthmoney;
                        ymdTotalBean1.yealtotal = thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        thisdaymoney = 0d;
                        thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                        thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                        thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);
                        YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                        ymdTotalBean1.daytotal = thisdaymoney;
                        ymdTotalBean1.monthtotal = thismonthmoney;
                        ymdTotalBean1.yealtotal = thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        thisdaymoney = 0d;
                        thismonthmoney = 0d;
                        thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                        thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                        thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);
                        YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                        ymdTotalBean1.daytotal = thisdaymoney;
                        ymdTotalBean1.monthtotal = thismonthmoney;
                        ymdTotalBean1.yealtotal = thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thisyear.equals(previousyear1)) {
                        thisdaymoney = 0d;
                        thismonthmoney = 0d;
                        thisyearmoney = 0d;
                        thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).money);
                        thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).money);
                        thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).money);
                        YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                        ymdTotalBean1.daytotal = thisdaymoney;
                        ymdTotalBean1.monthtotal = thismonthmoney;
                        ymdTotalBean1.yealtotal = thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    }
                }
            }
        }
        return ymdtotal;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_bill_item, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets text, colour and
     * visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView yearbill, monthbill, daybill, yearbillmoney, monthbillmoney, daybillmoney, managername, customername, money;
        LinearLayout ll_year, ll_month, ll_day, ll_detailitemmoney;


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

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // Position 0 shows the last entry of datas. The same reversed index is used for ymdtotal
        // below, which keeps each row aligned with its totals.
        BillBeans logBean = datas.get(datas.size() - 1 - position);
        myViewHolder.managername.setText(logBean.nickname);
        myViewHolder.customername.setText(logBean.name);
        myViewHolder.money.setText(logBean.money);

        // Colours depend on the sign of money and on whether nopay is zero or positive. When money
        // is zero or nopay is negative, no branch runs and the row keeps whatever colours its
        // recycled view last had. Integer.parseInt throws if nopay is not a whole number.
        if (Double.parseDouble(logBean.money) > 0 && Integer.parseInt(logBean.nopay) == 0) {//充值，已结算
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.WHITE);
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        } else if (Double.parseDouble(logBean.money) > 0 && Integer.parseInt(logBean.nopay) > 0) {//充值，未结算
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        } else if (Double.parseDouble(logBean.money) < 0 && Integer.parseInt(logBean.nopay) == 0) {//消费，已结算
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#FFB5C5"));
            myViewHolder.money.setTextColor(Color.parseColor("#FF0000"));
        } else if (Double.parseDouble(logBean.money) < 0 && Integer.parseInt(logBean.nopay) > 0) {//消费，未结算
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.parseColor("#FF0000"));
        }

        String thisday = Utils.timeStampToDay(logBean.addtime);
        String thismonth = Utils.timeStampToMonth(logBean.addtime);
        String thisyear = Utils.timeStampToYear(logBean.addtime);
        // Because rows run in reverse, a header appears on the last entry in datas of each run of
        // adjacent entries sharing that date, and that entry's running total covers the whole run.
        // In the example above, the day 6 row shows 50, and the day 5 header, on the -30 row,
        // shows 70.
        myViewHolder.yearbillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - position).yealtotal) + "");
        myViewHolder.monthbillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - position).monthtotal) + "");
        myViewHolder.daybillmoney.setText(String.format("%.2f", ymdtotal.get(datas.size() - 1 - position).daytotal) + "");
        myViewHolder.yearbill.setText(thisyear + "年" + "汇总");
        myViewHolder.monthbill.setText(thismonth + "月" + "汇总");
        myViewHolder.daybill.setText(thisday + "日" + "汇总");

        // The first row shows all three headers, as there is no row above to compare with.
        if (position == 0) {
            myViewHolder.ll_year.setVisibility(View.VISIBLE);
            myViewHolder.ll_month.setVisibility(View.VISIBLE);
            myViewHolder.ll_day.setVisibility(View.VISIBLE);
        } else {
            // datas.size() - position is the datas index of the row displayed just above this one,
            // one past this row's own index.
            previousday = Utils.timeStampToDay(datas.get(datas.size() - position).addtime);
            previousmonth = Utils.timeStampToMonth(datas.get(datas.size() - position).addtime);
            previousyear = Utils.timeStampToYear(datas.get(datas.size() - position).addtime);
            // Exactly one branch matches. The conditions mirror ymdtotal(), so a header is shown
            // exactly where the matching total was reset on the next entry of datas.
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
                myViewHolder.ll_year.setVisibility(View.VISIBLE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Matches the size of ymdtotal, which holds one snapshot per entry.
        return datas.size();
    }

}
