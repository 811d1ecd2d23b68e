/*
 * Builds the publish tab: a grid of 66 post categories that opens the post editor with the chosen
 * label and numeric id, plus a merchant area driven by server replies. initView inflates the
 * layout, asks the server whether the user has posts and prepares a popup grid of 24 goods types
 * that stays hidden until shown. initData reads views found in initView, wires the category grid
 * and sends two more requests: one chooses between shop management rows and an open-shop prompt,
 * the other fills a two-column goods list. The delete and on-sale actions confirm with a dialog,
 * post to the server, edit the shared goodsListBeans and refresh goodsadapter. Showing the popup
 * dims the host Activity's window to 0.3 through setBackgroundAlpha, and dismissing it restores 1.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.market.goods.AddGoodsActiviy;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
import com.valtavel.wanbaowang.market.goods.GoodsListRecyclerAdapter;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.MyPublishActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class FabuFragment2 extends BaseFragment{

    /**
     * Category grid filled in initData from arrText and arrImages; a tap opens
     * EditFabuContentActivity2.
     */
    private GridView gridview_fabu_sort;

    /**
     * Category ids paired by index with arrText and arrImages, all three holding 66 entries;
     * position 0 sends "公招考录入编" with id 5 and position 65 sends "三农产品" with id 1200, so a new
     * category must go into all three arrays at the same index.
     */
    private int []arrSortid={5, 10, 13, 16, 30, 50, 70, 90, 110, 130, 150,
            210, 230, 250, 310, 330, 350, 370,

            410, 430, 450, 470, 490, 505, 510, 515, 520,
            610, 620, 625, 630, 640, 650, 660, 670, 680, 690, 695,
            710, 720, 730, 740, 750,
            810, 820, 830, 840, 850, 860, 870,
            905, 910, 920, 930,
            1005, 1010, 1015, 1020, 1025, 1030, 1035, 1040, 1045,1050,
            1150,
    1200};

    /**
     * Assigned in an instance initializer, so the labels exist before initView or initData run;
     * the group comments are only visual, the code uses the flat index.
     */
    private String[]arrText;
    {arrText=new String[]{
            //招聘求职
            "公招考录入编","国企招聘","民企招聘","快速招工","兼职招聘","短工招聘","发简历求职","短工求职",
            //房屋租售
            "住房出租","商业招租","生意转让","二手房买卖","房地产出售","新开楼盘",
            //车辆买售
            "二手车买卖","新车出售","货车工程车","汽车服务","二轮三轮车","手机",
            //物品买售
            "数码电器","家具设备","售其他物品",
            //求人用车
            "人找车","车找人","有货找车运","货车找货运",
            //教育陪训
            "教育培训","婚庆摄影","宾馆酒店","附近旅游","休闲娱乐","餐饮美食",
            //生活服务
            "美容美发","保姆保洁","搬家开锁","修水电家电","外卖快送","商务服务",
            //商家推广
            "招商加盟","装修建材","招牌广告","雕塑园艺",
            //交友约友
            "找男友","找女友","找红娘","找朋友","找合作者",
            //宠物等
            "收学徒","拜师","狗","猫","花鸟鱼虫","宠物服务",
            //更多详情
            "通知公告","调查研究","寻人寻物","打听问事","人肉搜索","本地见闻",
            "技能交流","生活经验","小城故事","文章作品","推介促销","三农产品"

    };}

    /**
     * Icon resource ids in the same order as arrText; MyAdapter indexes both with the grid
     * position, so a missing or extra entry shifts every icon after it.
     */
    private int[]arrImages;
    {arrImages=new int[]{
            //招聘求职
            R.drawable.kao,R.drawable.guo,R.mipmap.zhaoping,
            R.drawable.zhaopingexpress, R.mipmap.jian1,
            R.mipmap.zhaoping1, R.mipmap.qiouzhi,
            R.mipmap.renliziyuan,
            //房屋租售

            R.mipmap.zhufang,R.mipmap.money,R.mipmap.shop,R.mipmap.ershoufang,
            R.mipmap.fang,R.mipmap.loupan,
            //车辆买售
            R.mipmap.car,R.mipmap.h10,R.mipmap.huoche,R.mipmap.carservice,R.mipmap.moto,R.mipmap.mobile,R.mipmap.notepc,R
            .mipmap.jiazhuang,R.mipmap.payment,
            //求人用车
            R.mipmap.dache,R.mipmap.pingche2,R.mipmap.loadedtruck,R.mipmap.pingchehuo,
            //教育陪训
            R.mipmap.jiaoyu3,R.mipmap.hunqing1,R.mipmap.hotel1,R.mipmap.lvyou,R.mipmap.ktv,R.mipmap.h2,
            //生活服务
            R.mipmap.meifa,R.mipmap.baojie,R.mipmap.kaishuo,R.mipmap.b6,
            //外卖快送,商家服务
            R.mipmap.waimaikuai,R.mipmap.shangwu,
            //商家推广
            R.mipmap.zhaoshang,R.mipmap.jiazhuang2,R.mipmap.adv6,R.mipmap.diaoshu,
            //交友约友
            R.mipmap.findboy,R.mipmap.findgirl,R.mipmap.hongniang,R.mipmap.friend,R.mipmap.shoutu,
            //宠物等
            R.mipmap.jiaoyu2,R.mipmap.baishi,R.mipmap.dog,R.mipmap.cat,R.mipmap.fish,R.mipmap.congwufuwu,
            //更多详情
            R.mipmap.gonggao1,R.mipmap.diaoca,R.mipmap.xunren,
            R.mipmap.ask,
            R.mipmap.renrousearch,
            R.mipmap.jianwen,R.mipmap.jineng,R.mipmap.shenghuoshare,
            R.mipmap.gushi,R.mipmap.wenzhang1,R.mipmap.baibaoxiang,R.mipmap.farmer,
    };}

    /**
     * Goods type ids for the merchant popup, paired by index with arrText1 and arrImages1 (24
     * entries each); tapping position 21 sends sortid 1200 with sort "家政维修".
     */
    private int []arrGTypeid={50,100,150,200,250,300,350,400,450,500,550,600,650,700,750,800,850,900,950,1000,1050,1200,1250,1300};
    private String []arrText1={"店家外卖","小吃快餐","火锅","蛋糕冰饮","西餐","自助餐","中餐","宴席","酒类","生活超市","酒店宾馆","旅游景点","电影","演出集会","休闲娱乐","丽人美发","生活服务"
            ,"摄影录像","宠物鲜花","保洁护理","搬家开锁","家政维修","汽车服务","三农产品"};
    private int []arrImages1={R.mipmap.waimai3,R.mipmap.kuaican,R.mipmap.fireguo, R.mipmap.eggeat,
            R.mipmap.waibai, R.mipmap.selfeat,R.mipmap.chinaeat,R.mipmap.eatmeeting,
            R.mipmap.smokewine,  R.mipmap.supermarket,R.mipmap.hotel21, R.mipmap.trearl,
            R.mipmap.movie,R.mipmap.showdance,R.mipmap.freetime,R.mipmap.showhair, R.mipmap.service,R.mipmap.luxiang,
            R.mipmap.flower1,R.mipmap.clean,R.mipmap.banjia,
            R.mipmap.repair,R.mipmap.repaircar,R.mipmap.farmer};

    private RecyclerView update_mgoods_list;
    private RelativeLayout rl_goto_open_mshop,rl_goto_add_mgoods;
    /**
     * Created once in initView and reused every time the add-goods row is tapped.
     */
    private PopupWindow mPopUpWindow;
    private GridView mGridView;
    private RelativeLayout rl_id_my_publish_infor;
    private TextView gotoopenshoptextview;
    private GridLayoutManager manager;
    private GoodsListRecyclerAdapter goodsadapter;
    /**
     * Shared by the adapter and the delete and on-sale handlers, which edit it in place and then
     * call notifyDataSetChanged on goodsadapter.
     */
    private ArrayList<GoodsListBean> goodsListBeans;
    private RelativeLayout rl_goto_update_mshop,rl_fabu_shop_information;

    @Override
    public View initView() {
        // Views found here are read later by initData and by the network callbacks, so initView
        // has to run before initData.
        View view= View.inflate(context,R.layout.select_sort,null);
        gridview_fabu_sort= (GridView) view.findViewById(R.id.gridview_fabu_sort);
        rl_id_my_publish_infor= (RelativeLayout) view.findViewById(R.id.rl_id_my_publish_infor);


        // Asynchronous check: the my-publish row becomes visible only when the body is exactly
        // "yes"; any other reply leaves it as the layout set it.
        OkGo.<String>get("https://www.app-server.example/android/isuserfabu.php?action=isfabu").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s=response.body();
                if ("yes".equals(s)){
                    rl_id_my_publish_infor.setVisibility(View.VISIBLE);
                }
            }
        });
        rl_fabu_shop_information= (RelativeLayout) view.findViewById(R.id.rl_fabu_shop_information);
        update_mgoods_list= (RecyclerView) view.findViewById(R.id.update_mgoods_list);
        rl_goto_open_mshop= (RelativeLayout) view.findViewById(R.id.rl_goto_open_mshop);
        rl_goto_add_mgoods= (RelativeLayout) view.findViewById(R.id.rl_goto_add_mgoods);
        gotoopenshoptextview= (TextView) view.findViewById(R.id.gotoopenshoptextview);
        rl_goto_update_mshop= (RelativeLayout) view.findViewById(R.id.rl_goto_update_mshop);

        //商家更新商品
        initpopupWindow(arrText1,arrImages1,arrGTypeid);
        return view;
    }

    //发布的时候选择商品类型的窗口
    private void initpopupWindow(final String[]arrText1, int[] arrImages1, final int[] arrGTypeid) {

        // Builds the goods-type popup from the three parallel arrays passed in; nothing is shown
        // here, the popup only appears from the add-goods click handler set up in initData.
        View view=LayoutInflater.from(context).inflate(R.layout.popup_window_selectgoodstype, null);
        mGridView= (GridView) view.findViewById(R.id.popupwindow_gridview);

        MyAdapter adapter=new MyAdapter(arrText1, arrImages1);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击跳转到填写信息界面
                Intent intent=new Intent(context, AddGoodsActiviy.class);
                // Both extras are read with the same position, which is why arrGTypeid and
                // arrText1 must stay aligned.
                intent.putExtra("sortid",arrGTypeid[position]);
                intent.putExtra("sort",arrText1[position]);
                context.startActivity(intent);
                // Dismissing runs the dismiss listener below, which puts the window opacity back
                // to 1.
                mPopUpWindow.dismiss();
            }
        });
        //创建一个PopupWindow
        mPopUpWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置透明背景
        ColorDrawable dw = new ColorDrawable(0);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows around the
        // grid.
        mPopUpWindow.setBackgroundDrawable(dw);
        //设置外部是否可以点击
        mPopUpWindow.setOutsideTouchable(true);
        //设置焦点
        mPopUpWindow.setFocusable(true);
        //设置动画效果
        mPopUpWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        // Any dismissal, whether from an item tap or an outside touch, passes through here, so the
        // 0.3 dim applied when the popup opens is undone.
        mPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭pop的时候值不透明
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Casts context to Activity, so the fragment must be attached to an Activity or this
        // throws ClassCastException; alpha runs from 0 (transparent) to 1 (opaque) and applies to
        // the whole window.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
    /**
     * Adapter for the category grid only; the popup builds its own local MyAdapter.
     */
    private MyAdapter adapter;
    @Override
    public void initData() {
        super.initData();

        adapter=new MyAdapter(arrText, arrImages);
        gridview_fabu_sort.setAdapter(adapter);
        gridview_fabu_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the post editor with the label and id at the tapped position, for example
                // position 3 sends "快速招工" and 16.
                Intent intent=new Intent(context, EditFabuContentActivity2.class);
                intent.putExtra("sort",arrText[position]);
                intent.putExtra("sortid",arrSortid[position]);
                context.startActivity(intent);
            }
        });

        rl_id_my_publish_infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MyPublishActivity.class));
            }
        });


        // The reply is treated as the user's shop id: a positive integer shows the merchant rows,
        // anything else shows the open-shop prompt. Both branches set the listener on
        // rl_goto_open_mshop, so that row does nothing until a reply arrives.
        OkGo.<String>get("https://www.app-server.example/android/market/selectUserShop.php?action=selectUserShop").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final String s=response.body();
                // The && short-circuit keeps Integer.parseInt from running on text isString2int
                // rejects; "12" takes this branch and later sends shopid "12", while "0" or "-3"
                // falls to the else branch.
                if (Utils.isString2int(s)&&Integer.parseInt(s)>0){
            rl_goto_add_mgoods.setVisibility(View.VISIBLE);
            rl_goto_add_mgoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //商家更新商品的时候,显示选择商品类型的窗口
                    mPopUpWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    setBackgroundAlpha(0.3f);
                }
            });
            gotoopenshoptextview.setText("进入我的店铺");
            rl_goto_open_mshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入我的店铺
                    Intent intent = new Intent(context, ShopHomeActivity.class);
                    // s is final so the listener can capture it, and the shop id goes out as a
                    // String, not an int.
                    intent.putExtra("shopid",s);
                    context.startActivity(intent);
                }
            });
                    rl_fabu_shop_information.setVisibility(View.VISIBLE);
                    rl_fabu_shop_information.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Shop news reuses the category editor with a fixed id of 5000, a
                            // value that appears nowhere in arrSortid.
                            Intent intent=new Intent(context, EditFabuContentActivity2.class);
                            intent.putExtra("sort","店铺资讯");
                            intent.putExtra("sortid",5000);
                            context.startActivity(intent);
                        }
                    });
            rl_goto_update_mshop.setVisibility(View.VISIBLE);
            rl_goto_update_mshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //更新商家信息
                    Intent intent=new Intent(context, UpdateShopActiviy.class);
                    context.startActivity(intent);
                }
            });

        }else {
                    // Hides the merchant rows explicitly, so a non-positive or non-numeric reply
                    // leaves opening a shop as the only shop action.
                    rl_goto_update_mshop.setVisibility(View.GONE);
                    rl_goto_add_mgoods.setVisibility(View.GONE);
                    rl_fabu_shop_information.setVisibility(View.GONE);
            gotoopenshoptextview.setText("开店,让附近的人手机逛我的店");
            rl_goto_open_mshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入开店界面
                    Intent intent = new Intent(context, OpenShopActiviy.class);
                    context.startActivity(intent);
                }
            });
                }

            }
        });
        // Bodies longer than 20 characters are parsed as a goods list; a body of 20 characters or
        // fewer, for example "[]" with 2, hides the list instead.
        OkGo.<String>get("https://www.app-server.example/android/market/getGoodsListself.php?action=getGoodsListself").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s=response.body();
                LogUtil.e(s);
                if(s.length()>20){
                    bandindata(s);
                }else {update_mgoods_list.setVisibility(View.GONE);}
            }
        });

    }
    //填充数据
    private void bandindata(String json) {
        // Each call replaces the list, the adapter and the layout manager rather than appending to
        // them.
        goodsListBeans = GoodsListBean.arrayGoodsListBeanFromData(json);
        update_mgoods_list.setVisibility(View.VISIBLE);
        goodsadapter=new GoodsListRecyclerAdapter(context,goodsListBeans);
        update_mgoods_list.setAdapter(goodsadapter);
        // Two columns, with vertical scrolling turned off so the list never scrolls by itself;
        // goods fill each row left to right, two per row.
        manager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        update_mgoods_list.setLayoutManager(manager);
        goodsadapter.setOnDeleteListener(new GoodsListRecyclerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                // The bean is captured now so the later remove(bean) deletes this object even if
                // positions have shifted before the server replies.
                final GoodsListBean bean = goodsListBeans.get(position);
                //删除商品
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                normalDialog.setIcon(R.drawable.indicator_input_error);
                normalDialog.setTitle("确认删除此商品?");
                normalDialog.setMessage("删除后此商品将不可恢复,此商品附加的其他项目也将删除!");

                normalDialog.setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only an exact "ok" body removes the item locally; any other
                                // reply leaves the list and adapter untouched and shows no
                                // message.
                                OkGo.<String>post("https://www.app-server.example/android/market/deletegoods.php?action=deletegoods").params("goodsid",bean.id).execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String s=response.body();
                                        LogUtil.e(s);
                                        if ("ok".equals(s)){
                                            Toast.makeText(context,"此商品已删除成功",Toast.LENGTH_SHORT).show();
                                            // Removes by object, not by index, matching the bean
                                            // captured when the dialog opened.
                                            goodsListBeans.remove(bean);
                                            goodsadapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                // Empty handler: the dialog closes and nothing is sent.
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // 显示
                normalDialog.show();

            }
        });
        goodsadapter.setIssellListener(new GoodsListRecyclerAdapter.OnIssellListener() {
            @Override
            public void onIssell(final int position) {
                // issell "1" means the item is on sale, so the dialog offers to take it offline;
                // any other value, null included, offers to put it on sale.
                final boolean issell=("1".equals(goodsListBeans.get(position).issell));
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                normalDialog.setIcon(R.drawable.indicator_input_error);
                final String s;
                if (issell){
                    s="停售下线";
                }else {s="上线销售";}
                normalDialog.setTitle(s+"此商品");
                final String st;
                if (issell){
                    st="停售下线后,用户将看不见此商品,也将不能下单购买此商品;\n用户在停售前下过的未支付订单,也将被取消,支付过的订单不受影响";
                }else st="此商品上线后,用户将看见此商品,用户可以下订单在线支付购买此商品,您应对支付过的交易提供商品和服务";

                normalDialog.setMessage(st);
                normalDialog.setPositiveButton(s,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Reads the bean at position again when sending, so position must
                                // still point at the same goods when the user confirms.
                                OkGo.<String>post("https://www.app-server.example/android/market/updateissellgoods.php?action=updateissellgoods").params("goodsid",goodsListBeans.get(position).id).execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String s=response.body();
                                        LogUtil.e(s);
                                        // The local flag follows the server's reply, not the
                                        // choice made in the dialog: "1" marks the item on sale,
                                        // "0" marks it off sale, and any other body changes
                                        // nothing.
                                        if ("1".equals(s)){
                                            Toast.makeText(context,"已成功上线此商品",Toast.LENGTH_SHORT).show();
                                            goodsListBeans.get(position).issell="1";
                                            goodsadapter.notifyDataSetChanged();
                                        }else if ("0".equals(s)){
                                            Toast.makeText(context,"已成功下线此商品",Toast.LENGTH_SHORT).show();
                                            goodsListBeans.get(position).issell="0";
                                            goodsadapter.notifyDataSetChanged();
                                        }
                                    }
                                });



                            }
                        });
                // Empty handler: cancelling sends no request and leaves issell as it was.
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // 显示
                normalDialog.show();

            }
        });

    }


    /**
     * Row view cache for MyAdapter, stored as the row's tag so findViewById runs only when a row
     * is first inflated.
     */
    class Holder{
        ImageView iv;
        TextView tv;
    }
    /**
     * Serves both the category grid and the goods-type popup from a label array and an icon array;
     * getCount uses the label length, so the icon array needs at least as many entries.
     */
    private class  MyAdapter extends BaseAdapter{
        private final String[] arrText;
        private final int[] arrImages;
        public MyAdapter(String[] arrText,int[] arrImages){
            this.arrText=arrText;
            this.arrImages=arrImages;
        }
        @Override
        public int getCount() {
            return arrText.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return null and 0; the click handlers index the arrays by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A null convertView means a new row has to be inflated; otherwise the recycled row's
            // Holder is reused.
            if (convertView==null){
                holder=new Holder();
                convertView= LayoutInflater.from(context).inflate(R.layout.select_sort_gridview_item,null);
                holder.iv= (ImageView) convertView.findViewById(R.id.iv_image_icon);
                holder.tv= (TextView) convertView.findViewById(R.id.tv_sort_title);
                convertView.setTag(holder);
            }else {
                holder= (Holder) convertView.getTag();
            }
            // All three setters run for every row, because a recycled row still shows the previous
            // position's icon and text.
            holder.iv.setBackgroundResource(R.drawable.icon_background);
            holder.iv.setImageResource(arrImages[position]);
            holder.tv.setText(arrText[position]);
            return convertView;
        }
    }


}
