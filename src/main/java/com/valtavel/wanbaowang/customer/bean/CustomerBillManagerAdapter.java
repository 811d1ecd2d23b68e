/*
 * Shows a manager's bill list in a RecyclerView, newest bill first, with running day, month and
 * year totals on each row. The constructor walks the bill list once in its stored order and builds
 * a parallel list of totals, where each entry sums the amounts from the start of the current day,
 * month or year up to that bill. onBindViewHolder reads both lists with the same reversed index.
 * It compares each row's date with the row above to decide which of the year, month and day header
 * rows to show.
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

import java.util.ArrayList;

public class CustomerBillManagerAdapter extends RecyclerView.Adapter<CustomerBillManagerAdapter.MyViewHolder> {

    /**
     * Date parts of the row shown directly above, set on every bind except position 0 and only
     * read within that same bind.
     */
    private String previousday;
    private String previousmonth;
    private String previousyear;
    /**
     * Date parts of the later bill in each adjacent pair, written only while the totals list is
     * built.
     */
    private String previousday1;
    private String previousmonth1;
    private String previousyear1;
    /**
     * Running totals changed only by ymdtotal(); after construction they hold the totals for the
     * last bill in datas.
     */
    private double thisdaymoney =0.00;
    private double thismonthmoney =0.00;
    private double thisyearmoney =0.00;
    /**
     * Parallel to datas: entry k holds the totals reached at datas[k], so both lists must stay the
     * same length.
     */
    private ArrayList<YMDTotalBean> ymdtotal = new ArrayList<>();

    private ArrayList<ManagerBillBean> datas;
    private Context context;
    private String shopid;

    public CustomerBillManagerAdapter(Context context,ArrayList<ManagerBillBean> datas,String shopid) {
        this.context = context;
        this.shopid = shopid;
        this.datas = datas;
        // Totals are built once here from datas as it is now. Every moneys must parse as a double
        // and every time must be at least six characters, or construction throws.
        this.ymdtotal = ymdtotal();
    }

    // Running day/month/year totals, one entry per bill in list order
    private ArrayList<YMDTotalBean> ymdtotal(){
        // A single bill seeds all three totals with its own amount.
        if (datas.size()==1){
            double money = Double.parseDouble(datas.get(0).moneys);
            thisdaymoney = thisdaymoney + money;
            thismonthmoney = thismonthmoney + money;
            thisyearmoney = thisyearmoney + money;

            YMDTotalBean ymdTotalBean = new YMDTotalBean();
            ymdTotalBean.daytotal = thisdaymoney;
            ymdTotalBean.monthtotal = thismonthmoney;
            ymdTotalBean.yealtotal = thisyearmoney;
            ymdtotal.add(ymdTotalBean);
        }else if (datas.size()>1){
            double money = Double.parseDouble(datas.get(0).moneys);
            thisdaymoney = thisdaymoney + money;
            thismonthmoney = thismonthmoney + money;
            thisyearmoney = thisyearmoney + money;

            YMDTotalBean ymdTotalBean = new YMDTotalBean();
            ymdTotalBean.daytotal = thisdaymoney;
            ymdTotalBean.monthtotal = thismonthmoney;
            ymdTotalBean.yealtotal = thisyearmoney;
            ymdtotal.add(ymdTotalBean);

            // Each bill j is compared with bill j-1. The four branches cover every case, so
            // exactly one entry is added per bill. Example: amounts 10, 5 and 3, where the first
            // two share a day and the third is a later day in the same month. Day totals are 10,
            // 15, 3; month totals are 10, 15, 18; year totals are 10, 15, 18.
            for (int j = 1; j < datas.size(); j++){
                // time is split as four year characters, two month characters, then everything
                // from index 6 on as the day, so any trailing text also takes part in the day
                // comparison.
                String thisday = datas.get(j-1).time.substring(6);
                String thismonth = datas.get(j-1).time.substring(4,6);
                String thisyear = datas.get(j-1).time.substring(0,4);

                previousday1 = datas.get(j).time.substring(6);
                previousmonth1 = datas.get(j).time.substring(4,6);
                previousyear1 = datas.get(j).time.substring(0,4);

                if (thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)){
                    thisdaymoney = thisdaymoney + Double.parseDouble(datas.get(j).moneys);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).moneys);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).moneys);
                    YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                    ymdTotalBean1.daytotal = thisdaymoney;
                    ymdTotalBean1.monthtotal = thismonthmoney;
                    ymdTotalBean1.yealtotal = thisyearmoney;
                    ymdtotal.add(ymdTotalBean1);
                }else if (!(thisday.equals(previousday1)) && (thismonth.equals(previousmonth1)) && (thisyear.equals(previousyear1))){
                    thisdaymoney = 0.00;
                    thisdaymoney = 0.00 + Double.parseDouble(datas.get(j).moneys);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).moneys);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).moneys);
                    YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                    ymdTotalBean1.daytotal = thisdaymoney;
                    ymdTotalBean1.monthtotal = thismonthmoney;
                    ymdTotalBean1.yealtotal = thisyearmoney;
                    ymdtotal.add(ymdTotalBean1);
                }else if (!(thismonth.equals(previousmonth1)) && (thisyear.equals(previousyear1))){
                    thisdaymoney = 0.00;
                    thismonthmoney = 0.00;
                    thisdaymoney = 0.00 + Double.parseDouble(datas.get(j).moneys);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).moneys);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).moneys);
                    YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                    ymdTotalBean1.daytotal = thisdaymoney;
                    ymdTotalBean1.monthtotal = thismonthmoney;
                    ymdTotalBean1.yealtotal = thisyearmoney;
                    ymdtotal.add(ymdTotalBean1);
                }else if (!(thisyear.equals(previousyear1))){
                    thisdaymoney = 0.00;
                    thismonthmoney = 0.00;
                    thisyearmoney = 0.00;
                    thisdaymoney = 0.00 + Double.parseDouble(datas.get(j).moneys);
                    thismonthmoney = thismonthmoney + Double.parseDouble(datas.get(j).moneys);
                    thisyearmoney = thisyearmoney + Double.parseDouble(datas.get(j).moneys);
                    YMDTotalBean ymdTotalBean1 = new YMDTotalBean();
                    ymdTotalBean1.daytotal = thisdaymoney;
                    ymdTotalBean1.monthtotal = thismonthmoney;
                    ymdTotalBean1.yealtotal = thisyearmoney;
                    ymdtotal.add(ymdTotalBean1);
                }
            }
        }
        return ymdtotal;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_bill_item, viewGroup,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomerBillManagerAdapter.MyViewHolder myViewHolder, int i) {
        // Position 0 shows the last bill in datas, so the list appears in reverse of its stored
        // order.
        final ManagerBillBean logBean = datas.get(datas.size() - 1 - i);

        myViewHolder.managername.setText(logBean.wxnickname);
        myViewHolder.customername.setVisibility(View.GONE);
        myViewHolder.money.setText(logBean.moneys);
        // The sign of the amount picks the text colour and a positive nopay picks the highlight
        // background. nopay must parse as an int.
        if (Double.parseDouble(logBean.moneys) > 0.00 && (Integer.parseInt(logBean.nopay) == 0)){
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.WHITE);
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        }else if (Double.parseDouble(logBean.moneys) > 0.00 && (Integer.parseInt(logBean.nopay) > 0)){
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.parseColor("#333333"));
        }else if (Double.parseDouble(logBean.moneys) < 0.00 && (Integer.parseInt(logBean.nopay) == 0)){
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#FFB5C5"));
            myViewHolder.money.setTextColor(Color.RED);
        }else if (Double.parseDouble(logBean.moneys) < 0.00 && (Integer.parseInt(logBean.nopay) > 0)){
            myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.money.setTextColor(Color.RED);
        }
        String thisday = logBean.time.substring(6);
        String thismonth = logBean.time.substring(4,6);
        String thisyear = logBean.time.substring(0,4);

        // Uses the same reversed index as the bill, so a row shows the totals accumulated up to
        // this bill in stored order, formatted to two decimals.
        myViewHolder.yearbillmoney.setText(""+String.format("%.2f",ymdtotal.get(datas.size() - 1 - i).yealtotal));
        myViewHolder.monthbillmoney.setText(""+String.format("%.2f",ymdtotal.get(datas.size() - 1 - i).monthtotal));
        myViewHolder.daybillmoney.setText(""+String.format("%.2f",ymdtotal.get(datas.size() - 1 - i).daytotal));
        // Each header label is the date part followed by a fixed suffix.
        myViewHolder.yearbill.setText(thisyear+"年汇总");
        myViewHolder.monthbill.setText(thismonth+"月汇总");
        myViewHolder.daybill.setText(thisday+"日汇总");

        //设定年月日的显示问题
        if (i == 0){
            myViewHolder.ll_year.setVisibility(View.VISIBLE);
            myViewHolder.ll_month.setVisibility(View.VISIBLE);
            myViewHolder.ll_day.setVisibility(View.VISIBLE);
        }else {
            // datas.get(size - i) is the bill bound at position i - 1, the row directly above this
            // one.
            previousday = datas.get(datas.size()-i).time.substring(6);
            previousmonth = datas.get(datas.size()-i).time.substring(4,6);
            previousyear = datas.get(datas.size()-i).time.substring(0,4);
            // A header shows only at a level where the date differs from the row above. Every
            // branch sets all three rows because recycled holders keep the visibility from their
            // last bind.
            if (thisday.equals(previousday) && thismonth.equals(previousmonth) && thisyear.equals(previousyear)){
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.GONE);
                myViewHolder.ll_day.setVisibility(View.GONE);
            }else if (!(thisday.equals(previousday)) && (thismonth.equals(previousmonth)) && (thisyear.equals(previousyear))){
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.GONE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            }else if (!(thismonth.equals(previousmonth)) && (thisyear.equals(previousyear))){
                myViewHolder.ll_year.setVisibility(View.GONE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            }else if (!(thisyear.equals(previousyear))){
                myViewHolder.ll_year.setVisibility(View.VISIBLE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the item layout's views once per holder so that binds can reuse them.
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
            //年月日汇总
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
     * Totals reached at one bill, indexed like datas.
     */
    class YMDTotalBean{
        double daytotal;
        double monthtotal;
        double yealtotal;
    }
}
