/*
 * Lists bill entries newest first and groups them under year, month and day summary headers. The
 * constructor walks the list once from first to last, keeping running day, month and year sums in
 * shared fields and storing a snapshot of them for every entry in ymdtotal at the same index.
 * onBindViewHolder reads the entry at the mirrored index and shows its snapshot. It then compares
 * the entry's date with the entry displayed just above to decide which headers appear. Grouping
 * follows neighbouring entries, so entries of one day must sit next to each other in the list.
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

import java.util.ArrayList;

public class HotelBillRecyclergroupbyAdapter extends RecyclerView.Adapter<HotelBillRecyclergroupbyAdapter.MyViewHolder> {
    /**
     * Source entries, read from last to first for display; the totals are built from this list
     * once in the constructor, so later changes to it are not reflected in ymdtotal.
     */
    private ArrayList<BillBeansgroupby> datas;
    private Context context;
    private String shopid;
    /**
     * Scratch values for date comparison: the unsuffixed ones are set by onBindViewHolder from the
     * row above, and the ones ending in 1 are set by ymdtotal() from the next entry; each is read
     * only in the method that sets it.
     */
    private String previousday,previousmonth,previousyear,previousday1,previousmonth1,previousyear1;
    /**
     * Running sums carried between loop steps of ymdtotal(); they start at 0 and only ymdtotal()
     * changes them.
     */
    private double thisdaymoney=0;
    private double thismonthmoney=0;
    private double thisyearmoney=0;
   /**
    * One snapshot per entry, at the same index as in datas; ymdtotal() appends to this list and
    * returns it.
    */
   private ArrayList<YMDTotalBean> ymdtotal=new ArrayList<>();
    /**
     * Snapshot of the three running sums taken right after an entry's money was added.
     */
    class YMDTotalBean {
        double daytotal;
        double monthtotal;
        double yealtotal;
    }
    public HotelBillRecyclergroupbyAdapter(Context context, ArrayList<BillBeansgroupby> datas, String shopid) {
        this.context = context;
        this.shopid = shopid;
        this.datas = datas;
        // The method appends to the field list and returns that same list, so this assignment
        // keeps one object; it must run before any bind because onBindViewHolder indexes ymdtotal
        // by entry position.
        ymdtotal=ymdtotal();
    }
    /**
     * Builds the snapshots in one forward pass, comparing each entry with the one before it: sums
     * for periods the two share keep growing, and the others restart. Example: entries A and B on
     * one day and C on the next day of the same month, with moneys 10, 5 and 3, give day totals
     * 10, 15, 3, month totals 10, 15, 18 and year totals 10, 15, 18. An empty list leaves ymdtotal
     * empty.
     */
    private ArrayList<YMDTotalBean> ymdtotal(){
        if (datas.size() == 1) {
                // moneys must parse as a double; a non-numeric value throws NumberFormatException
                // out of the constructor.
                double m = Double.parseDouble(datas.get(0).moneys);
            thisdaymoney+=m;
            thismonthmoney+=m;
            thisyearmoney+=m;
            YMDTotalBean ymdTotalBean=new YMDTotalBean();
            ymdTotalBean.daytotal=thisdaymoney;
            ymdTotalBean.monthtotal=thismonthmoney;
            ymdTotalBean.yealtotal=thisyearmoney;
            ymdtotal.add(ymdTotalBean);

        }
        else if(datas.size() > 1) {
                //先算出第一条的日、月、年汇总
                double m = Double.parseDouble(datas.get(0).moneys);
            thisdaymoney+=m;
            thismonthmoney+=m;
            thisyearmoney+=m;
            YMDTotalBean ymdTotalBean=new YMDTotalBean();
            ymdTotalBean.daytotal=thisdaymoney;
            ymdTotalBean.monthtotal=thismonthmoney;
            ymdTotalBean.yealtotal=thisyearmoney;
            ymdtotal.add(ymdTotalBean);
                // Every step adds exactly one snapshot, because the four branches below cover
                // every combination of equal or different day, month and year; this keeps ymdtotal
                // the same size as datas.
                for (int j = 1; j < datas.size(); j++) {
                    // time is split by position: characters 0 to 3 are the year, 4 to 5 the month
                    // and everything from 6 on the day, so a value shorter than 6 characters
                    // throws StringIndexOutOfBoundsException.
                    String thisday = datas.get(j - 1).time.substring(6);
                    String thismonth = datas.get(j - 1).time.substring(4, 6);
                    String thisyear = datas.get(j - 1).time.substring(0, 4);
                    previousday1 = datas.get(j).time.substring(6);
                    previousmonth1 = datas.get(j).time.substring(4, 6);
                    previousyear1 = datas.get(j).time.substring(0, 4);
                    // Same date as the previous entry, so all three sums keep growing.
                    if (thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        thisdaymoney+=Double.parseDouble(datas.get(j).moneys);
                        thismonthmoney+=Double.parseDouble(datas.get(j).moneys);
                        thisyearmoney+=Double.parseDouble(datas.get(j).moneys);
                        YMDTotalBean ymdTotalBean1=new YMDTotalBean();
                        ymdTotalBean1.daytotal=thisdaymoney;
                        ymdTotalBean1.monthtotal=thismonthmoney;
                        ymdTotalBean1.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thisday.equals(previousday1) && thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        // Only the day changed, so the day sum restarts from this entry's money
                        // while month and year keep accumulating.
                        thisdaymoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).moneys);
                        thismonthmoney+=Double.parseDouble(datas.get(j).moneys);
                        thisyearmoney+=Double.parseDouble(datas.get(j).moneys);
                        YMDTotalBean ymdTotalBean1=new YMDTotalBean();
                        ymdTotalBean1.daytotal=thisdaymoney;
                        ymdTotalBean1.monthtotal=thismonthmoney;
                        ymdTotalBean1.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thismonth.equals(previousmonth1) && thisyear.equals(previousyear1)) {
                        // The month changed, whatever the day, so day and month restart and the
                        // year carries on.
                        thisdaymoney=0;
                        thismonthmoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).moneys);
                        thismonthmoney+=Double.parseDouble(datas.get(j).moneys);
                        thisyearmoney+=Double.parseDouble(datas.get(j).moneys);
                        YMDTotalBean ymdTotalBean1=new YMDTotalBean();
                        ymdTotalBean1.daytotal=thisdaymoney;
                        ymdTotalBean1.monthtotal=thismonthmoney;
                        ymdTotalBean1.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    } else if (!thisyear.equals(previousyear1)) {
                        // The year changed, so all three sums restart from this entry; this branch
                        // also catches a year change where the day or month strings happen to
                        // match.
                        thisdaymoney=0;
                        thismonthmoney=0;
                        thisyearmoney=0;
                        thisdaymoney+=0+Double.parseDouble(datas.get(j).moneys);
                        thismonthmoney+=Double.parseDouble(datas.get(j).moneys);
                        thisyearmoney+=Double.parseDouble(datas.get(j).moneys);
                        YMDTotalBean ymdTotalBean1=new YMDTotalBean();
                        ymdTotalBean1.daytotal=thisdaymoney;
                        ymdTotalBean1.monthtotal=thismonthmoney;
                        ymdTotalBean1.yealtotal=thisyearmoney;
                        ymdtotal.add(ymdTotalBean1);
                    }

                }

        }
       // Returns the field list itself, not a copy.
       return ymdtotal;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached, because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_bill_item, viewGroup,    false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }
    /**
     * Holds the views of one row: three header blocks for year, month and day, each with a label
     * and a total, plus the entry's detail block.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView yearbill,monthbill,daybill;
        TextView yearbillmoney,monthbillmoney,daybillmoney;
        TextView managername, customername, money;
        LinearLayout ll_year,ll_month,ll_day;
        LinearLayout ll_detailitemmoney;
        public MyViewHolder(View itemView) {
            super(itemView);
            yearbill=(TextView)itemView.findViewById(R.id.yearbill);
            monthbill=(TextView)itemView.findViewById(R.id.monthbill);
            daybill=(TextView)itemView.findViewById(R.id.daybill);
            yearbillmoney=(TextView)itemView.findViewById(R.id.yearbillmoney);
            monthbillmoney=(TextView)itemView.findViewById(R.id.monthbillmoney);
            daybillmoney=(TextView)itemView.findViewById(R.id.daybillmoney);
            managername = (TextView) itemView.findViewById(R.id.managername);
            customername = (TextView)itemView.findViewById(R.id.customername);
            money = (TextView)itemView.findViewById(R.id.money);
            ll_year=(LinearLayout)itemView.findViewById(R.id.ll_year);
            ll_month=(LinearLayout)itemView.findViewById(R.id.ll_month);
            ll_day=(LinearLayout)itemView.findViewById(R.id.ll_day);
            ll_detailitemmoney=(LinearLayout)itemView.findViewById(R.id.ll_detailitemmoney);
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            // Rows are mirrored: with 5 entries, position 0 binds index 4 and position 4 binds
            // index 0; the same index selects the matching snapshot below.
            BillBeansgroupby logBean=datas.get(datas.size()-1-i);//降序
            myViewHolder.managername.setText(logBean.nickname);
            // The customer name view is hidden for every row in this list.
            myViewHolder.customername.setVisibility(View.GONE);
            myViewHolder.money.setText(logBean.moneys);

            // Row colours follow the sign of moneys and whether nopay is above 0. A positive entry
            // with nopay 0 gets a white background; any entry with nopay above 0 shares one
            // highlight background; a negative entry with nopay 0 gets its own background and red
            // text. With money exactly 0, or nopay below 0, no branch runs and the colours are not
            // set here. nopay must parse as an int.
            if (Double.parseDouble(logBean.moneys)>0&& Integer.parseInt(logBean.nopay)==0){
                myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.WHITE);
                myViewHolder.money.setTextColor(Color.parseColor("#333333"));
            }else if (Double.parseDouble(logBean.moneys)>0&& Integer.parseInt(logBean.nopay)>0){
                myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
                myViewHolder.money.setTextColor(Color.parseColor("#333333"));
            }else if (Double.parseDouble(logBean.moneys)<0&& Integer.parseInt(logBean.nopay)==0){
                myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#FFB5C5"));
                myViewHolder.money.setTextColor(Color.RED);
            }else if(Double.parseDouble(logBean.moneys)<0&& Integer.parseInt(logBean.nopay)>0){
                myViewHolder.ll_detailitemmoney.setBackgroundColor(Color.parseColor("#BBFFFF"));
                myViewHolder.money.setTextColor(Color.RED);
            }
            // Same positional split as in ymdtotal(): year, month, then the remainder as the day.
            String thisday = logBean.time.substring(6);
            String thismonth = logBean.time.substring(4,6);
            String thisyear = logBean.time.substring(0,4);
        // Because rows run newest first, a header appears on the last entry of its day, month or
        // year in datas, so the running sum shown there is that period's full total. Values are
        // formatted with two decimals in the default locale.
        myViewHolder.yearbillmoney.setText(""+String.format("%.2f",ymdtotal.get(datas.size()-1-i).yealtotal));
        myViewHolder.monthbillmoney.setText(""+String.format("%.2f", ymdtotal.get(datas.size()-1-i).monthtotal));
        myViewHolder.daybillmoney.setText(""+String.format("%.2f", ymdtotal.get(datas.size()-1-i).daytotal));
            myViewHolder.yearbill.setText(thisyear+"年汇总");
            myViewHolder.monthbill.setText(thismonth+"月汇总");
            myViewHolder.daybill.setText(thisday+"日汇总");
            /*
    * 第一条日期始终显示！且无前一条可以比较*/
            if (i==0){
                myViewHolder.ll_year.setVisibility(View.VISIBLE);
                myViewHolder.ll_month.setVisibility(View.VISIBLE);
                myViewHolder.ll_day.setVisibility(View.VISIBLE);

            }else{
                // datas.size()-i is the entry displayed one row above; with 5 entries, position 2
                // shows index 2 and compares it with index 3.
                previousday = datas.get(datas.size()-i).time.substring(6);
                previousmonth = datas.get(datas.size()-i).time.substring(4,6);
                previousyear = datas.get(datas.size()-i).time.substring(0,4);
                // Every branch sets all three headers, because recycled holders keep the
                // visibility left by their previous binding, and the branches cover every date
                // combination.
                if(thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){
                    // Same date as the row above, so this row joins that group without any header.
                    myViewHolder.ll_year.setVisibility(View.GONE);
                    myViewHolder.ll_month.setVisibility(View.GONE);
                    myViewHolder.ll_day.setVisibility(View.GONE);

                }else if(!thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){
                    // New day in the same month, so only the day header is shown.
                    myViewHolder.ll_year.setVisibility(View.GONE);
                    myViewHolder.ll_month.setVisibility(View.GONE);
                    myViewHolder.ll_day.setVisibility(View.VISIBLE);

                }else if(!thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){
                    // New month in the same year, so the month and day headers are shown.
                    myViewHolder.ll_year.setVisibility(View.GONE);
                    myViewHolder.ll_month.setVisibility(View.VISIBLE);
                    myViewHolder.ll_day.setVisibility(View.VISIBLE);

                }else if(!thisyear.equals(previousyear)){
                    // New year, so all three headers are shown, as on the first row.
                    myViewHolder.ll_year.setVisibility(View.VISIBLE);
                    myViewHolder.ll_month.setVisibility(View.VISIBLE);
                    myViewHolder.ll_day.setVisibility(View.VISIBLE);

                }
            }
    }

    @Override
    public int getItemCount() {
        // One row per entry; ymdtotal has the same size, so every position has a snapshot.
        return datas.size();
    }
}
