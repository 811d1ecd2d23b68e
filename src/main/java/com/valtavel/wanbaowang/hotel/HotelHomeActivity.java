/*
 * Shows a hotel's rooms grouped by room type in two linked lists: a left list of type names and a
 * right list where each type holds a grid of rooms with state icons. getData posts the shopid
 * taken from the launching intent, and a body longer than 20 characters is parsed into
 * roomTypeBeans, which both outer adapters read by the same index. Scrolling the right list moves
 * the left highlight to the first visible type, and tapping a left entry scrolls the right list to
 * that type. smoothMoveToPosition and the mShouldScroll flag finish jumps to types below the
 * visible range. Room taps either post state changes, which reload the data on an "ok" reply, or
 * open other screens with the shopid.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.RoomStateBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class HotelHomeActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView refresh;
    private Context context;
    private String shopid;
    private TextView right_text;
    private RecyclerView roomList;
    private RecyclerView lv_menu;
    /**
     * Replaced as a whole on each load. Index i here is the type shown at left position i and at
     * right position i, so both adapters stay aligned only while they read this same list.
     */
    private ArrayList<RoomStateBean> roomTypeBeans = new ArrayList<>();
    /**
     * Index of the highlighted left entry. It is set by left taps, by the right list's first
     * visible item while scrolling, and by smoothMoveToPosition when its target lies past the last
     * visible item.
     */
    private int currentPositionleft = 0;
    private TextView tv_nodata;

    /**
     * left
     */
    private RoomLeftTypeAdapter leftadapter;
    /**
     * Right
     */
    private RoomRightAdapter rightadapter;
    /**
     * Both managers are recreated on each load. managerright is the one onScrolled asks for the
     * first visible type.
     */
    private LinearLayoutManager managerleft;
    private LinearLayoutManager managerright;
    private TextView addlog;
    private TextView lookatlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_home);
        context = this;
        // May be null if the extra is absent. It is sent with every request and passed on to every
        // screen started from here.
        shopid = getIntent().getStringExtra("shopid");
        // Views are looked up before getData and setlinstener, because the request callback and
        // the click listeners use these fields.
        findview();
        // onResume runs right after onCreate, so the first start sends this request twice.
        getData();
        setlinstener();
    }

    private void getData() {
        String url = "https://www.hotelmanager.example/android/hotel/gethotelroominforation.php?action=gethotelroominforation";
        // Only onSuccess is handled. A failed request leaves the lists and the no-data text as
        // they were.
        OkGo.<String>post(url).params("shopid",shopid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Body length is the only test for data. Short replies such as an empty JSON array
                // "[]" (2 characters) hide the refresh icon and show the no-data text. Any body of
                // 21 or more characters goes to the parser.
                if(response.body().length()>20){
                    refresh.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    //有数据
                    bindDatatoListView(response.body());
                }else{
                    refresh.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("本店还没有添加房间");
                }

            }
        });
    }

    /**
     * 把string 转为bean
     * @param body
     */
    private void bindDatatoListView(String body) {
        // New adapters and layout managers are attached on every load, so the lists are rebuilt
        // from scratch. currentPositionleft keeps its old value, so the highlighted index survives
        // a reload.
        roomTypeBeans = RoomStateBean.arrayRoomStateBeanFromData(body);
        leftadapter = new RoomLeftTypeAdapter();
        lv_menu.setAdapter(leftadapter);
        managerleft = new LinearLayoutManager(context);
        lv_menu.setLayoutManager(managerleft);
        rightadapter = new RoomRightAdapter();
        roomList.setAdapter(rightadapter);
        managerright = new LinearLayoutManager(context);
        roomList.setLayoutManager(managerright);
        //给右边增加一个滚动监听  同步左边的选中项
        roomList.clearOnScrollListeners();
        roomList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A jump to a type below the last visible item needs two steps.
                // smoothScrollToPosition only brings the target into view, and once scrolling
                // stops this second call finds it on screen and uses smoothScrollBy to line its
                // top up with the list's top.
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                    smoothMoveToPosition(roomList, currentPositionleft);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While that two-step jump is under way, scroll events are ignored. Otherwise the
                // passing first-visible positions would overwrite the target held in
                // currentPositionleft before the second step runs.
                if (mShouldScroll) {
                    return;
                }
                //这里都要保持一致才对
                currentPositionleft = managerright.findFirstVisibleItemPosition();
                // Here the target list is lv_menu, so if the entry is below its last visible item,
                // smoothMoveToPosition only re-stores the position and leaves mShouldScroll false.
                smoothMoveToPosition(lv_menu, currentPositionleft);
                leftadapter.notifyDataSetChanged();
            }
        });
    }

    private void setlinstener() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so the success toast appears right away, before any
                // reply arrives and whether or not the reload succeeds.
                getData();
                Toast.makeText(context, "数据刷新成功", Toast.LENGTH_LONG).show();
            }
        });
        addlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HotelLogFabuActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);
            }
        });
        lookatlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HotelAllLogActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);
            }
        });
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
        title.setText("酒店客房管理系统");
        // The header view with id search serves as the refresh button, showing the refresh
        // drawable instead.
        refresh = (ImageView) findViewById(R.id.search);
        refresh.setImageResource(R.drawable.refresh);
        right_text = findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        roomList = findViewById(R.id.roomList);
        lv_menu = findViewById(R.id.lv_menu);
        tv_nodata = findViewById(R.id.tv_nodata);
        addlog = findViewById(R.id.addlog);
        lookatlog = findViewById(R.id.lookatlog);
    }

    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, right_text);
        popupMenu.inflate(R.menu.menuhotelhome);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every item except onlinepreorder opens a screen that receives the shopid.
                // onlinepreorder only shows a notice. Unknown ids return false, so the click is
                // left unconsumed.
                switch (menuItem.getItemId()) {
                    case R.id.onlinepreorder:
                        Toast.makeText(context, "模块内测中，敬请期待...", Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.newgoods:
                        Intent intent = new Intent(context, GoodsListActivity.class);
                        intent.putExtra("shopid", shopid);
                        startActivity(intent);
                        return true;
                    case R.id.orderlist:
                        Intent intent2 = new Intent(context, FinishOrderListActivity.class);
                        intent2.putExtra("shopid", shopid);
                        startActivity(intent2);
                        return true;
                    case R.id.newroom:
                        Intent intent3 = new Intent(context, RoomTypeListActivity.class);
                        intent3.putExtra("shopid", shopid);
                        startActivity(intent3);
                        return true;
                    case R.id.bill:
                        Intent intent4 = new Intent(context, HotelBillActivity.class);
                        intent4.putExtra("shopid", shopid);
                        startActivity(intent4);
                        return true;
                    case R.id.managerbill:
                        Intent intent5 = new Intent(context, HotelBillgroupbyActivity.class);
                        intent5.putExtra("shopid", shopid);
                        startActivity(intent5);
                        return true;
                    case R.id.submitmoney:
                        Intent intent6 = new Intent(context,SubmitMoneyActivity.class);
                        intent6.putExtra("shopid", shopid);
                        startActivity(intent6);
                        return true;
                    case R.id.customerlist:
                        Intent intent7 = new Intent(context, HotelCustomerListActivity.class);
                        intent7.putExtra("shopid", shopid);
                        startActivity(intent7);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes room-state changes made in screens opened from this one appear on
        // return.
        getData();
    }

    /**
     * 左边的类
     */
    class RoomLeftTypeAdapter extends RecyclerView.Adapter<RoomLeftTypeAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.hotelleftmenu_recycler_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
            RoomStateBean roomstatebean = roomTypeBeans.get(i);
            myViewHolder.roomtypename.setText(roomstatebean.roomtype);
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPositionleft = i;
                    smoothMoveToPosition(roomList, currentPositionleft);
                    RoomLeftTypeAdapter.this.notifyDataSetChanged();
                }
            });
            // Both branches set a colour because holders are recycled. A holder that once showed
            // the selected entry would otherwise stay white.
            if (currentPositionleft == i) {
                myViewHolder.rl_leftmenuitem.setBackgroundColor(Color.WHITE);
            } else {
                myViewHolder.rl_leftmenuitem.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return roomTypeBeans.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView roomtypename;
            RelativeLayout rl_leftmenuitem;

            public MyViewHolder(View itemView) {
                super(itemView);
                roomtypename = itemView.findViewById(R.id.roomtypename);
                rl_leftmenuitem = itemView.findViewById(R.id.rl_leftmenuitem);
            }
        }
    }

    class RoomRightAdapter extends RecyclerView.Adapter<RoomRightAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.hotelrightroom_recycler_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            RoomStateBean roomleixingbean = roomTypeBeans.get(i);
            // The header is the type name, a multiplication sign and the room count, for example a
            // type with 3 rooms ends in "×3". roomdata must not be null here.
            myViewHolder.rightroomitemtitle.setText(roomleixingbean.roomtype + "×" + roomleixingbean.roomdata.size());
            // A type with rooms gets a fresh inner adapter and grid on every bind. A type with no
            // rooms hides the grid, so a recycled holder does not show another type's rooms.
            if(!roomleixingbean.roomdata.isEmpty()&&roomleixingbean.roomdata.size()>0){
                myViewHolder.recyclerviewofroomhao.setVisibility(View.VISIBLE);
                RoomItemInsideAdapter myadapter = new RoomItemInsideAdapter(roomleixingbean.roomdata);
                myViewHolder.recyclerviewofroomhao.setAdapter(myadapter);
                // Four columns, vertical, so 6 rooms fill one row of 4 and a second row of 2.
                GridLayoutManager gridlayoutmanager3 = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
                myViewHolder.recyclerviewofroomhao.setLayoutManager(gridlayoutmanager3);
            }else{
                myViewHolder.recyclerviewofroomhao.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return roomTypeBeans.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView rightroomitemtitle;
            RecyclerView recyclerviewofroomhao;

            public MyViewHolder(View itemView) {
                super(itemView);
                rightroomitemtitle = (TextView) itemView.findViewById(R.id.rightroomitemtitle);
                recyclerviewofroomhao = (RecyclerView) itemView.findViewById(R.id.recyclerviewofroomhao);
            }
        }
    }

    class RoomItemInsideAdapter extends RecyclerView.Adapter<RoomItemInsideAdapter.MyViewHolder> {
        private ArrayList<RoomStateBean.RoomdataBean> data = new ArrayList<>();

        /**
         * The raw list is stored as given, so this adapter reads the same list object held by the
         * room bean.
         */
        public RoomItemInsideAdapter(ArrayList data) {
            this.data = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.hotelrightroominside_recycler_item2, null, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            // The bean is final so the click handlers below send this room's id, not the id of
            // whatever the holder shows later.
            final RoomStateBean.RoomdataBean bean = data.get(i);
            myViewHolder.roomhao.setText(bean.roomname);
            // The room state codes are compared as strings, so bean.state must not be null here.
            // States other than "0", "1", "2" and "4" show no icon and do nothing on a tap; a recycled
            // cell is cleared first so it keeps neither from the room it showed before.
            myViewHolder.iv_image_icon.setImageDrawable(null);
            myViewHolder.itemView.setOnClickListener(null);
            if (bean.state.equals("0")) {
                // 空闲
                myViewHolder.iv_image_icon.setImageResource(R.drawable.hotelfree);
                // A free room is checked with the server before opening. "ok" opens
                // OpenRoomActivity with shopid and roomid, "0" means the state has changed and
                // reloads the lists, and any other reply does nothing.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 可以开房
                        OkGo.<String>post("https://www.hotelmanager.example/android/hotel/getroomstateforenteropenroom.php?action=getroomstateforenteropenroom").params("shopid", shopid).params("roomid", bean.id).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                if ("ok".equals(response.body())) {
                                    // 服务器返回ok, 进入开房页面
                                    Intent intent = new Intent(context, OpenRoomActivity.class);
                                    intent.putExtra("shopid", shopid);
                                    intent.putExtra("roomid", bean.id);
                                    startActivity(intent);
                                } else if ("0".equals(response.body())) {
                                    Toast.makeText(context, "此房房态已不是待销售状态,不能开房", Toast.LENGTH_SHORT).show();
                                    getData();
                                }
                            }
                        });
                    }
                });
            } else if (bean.state.equals("1")) {
                // 忙
                myViewHolder.iv_image_icon.setImageResource(R.drawable.hoteldoing);
                // A busy room opens its order details for this shop and room.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RoomOrderInforActivity.class);
                        intent.putExtra("shopid", shopid);
                        intent.putExtra("roomid", bean.id);
                        startActivity(intent);
                    }
                });
            } else if (bean.state.equals("2")) {
                // 脏
                myViewHolder.iv_image_icon.setImageResource(R.drawable.hotelunclean);
                // A dirty room asks for confirmation first. Only the positive button posts, and an
                // "ok" reply reloads the lists so the room shows its new state.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 修改房间状态为空闲,待销售成功
                        final AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(context);
                        normalDialog.setIcon(R.drawable.indicator_input_error);
                        normalDialog.setTitle("确定打扫完成操作");
                        normalDialog.setMessage("此房状态为脏房时,打扫完成后," +
                                "执行已扫完操作,房间将处于空闲待销售状态,确定已扫完了吗?");
                        normalDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OkGo.<String>post("https://www.hotelmanager.example/android/hotel/setroomstatetocleanedokact.php?action=setroomstatetocleanedokact").params("shopid", shopid).params("roomid", bean.id).execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                LogUtil.e(response.body());
                                                if ("ok".equals(response.body())) {
                                                    Toast.makeText(context, "房间状态为空闲,待销售状态.", Toast.LENGTH_SHORT).show();
                                                    getData();
                                                }
                                            }
                                        });
                                    }
                                });
                        // Cancel does nothing beyond the dialog closing itself.
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        normalDialog.show();
                    }
                });

            } else if (bean.state.equals("3")) {
                // 加钟中, 不做处理
            } else if (bean.state.equals("4")) {
                // 锁定
                myViewHolder.iv_image_icon.setImageResource(R.drawable.hotellocking);
                // A locked room can be unlocked after confirmation. An "ok" reply reloads the
                // lists so the room shows its state as the server now holds it.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(context);
                        normalDialog.setIcon(R.drawable.indicator_input_error);
                        normalDialog.setTitle("确定解锁此房状态");
                        normalDialog.setMessage("此房状态为您的同事正在开房中,由于断网等原因,房态可能被长期锁定,不能继续对此房进行开房操作,如果确定此房此刻无人操作,可以解锁,确定解锁此房状态吗?");
                        normalDialog.setPositiveButton("解锁",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 解锁房间
                                        OkGo.<String>post("https://www.hotelmanager.example/android/hotel/noopenroomactreturnroomstate.php?action=noopenroomactreturnroomstate").params("shopid", shopid).params("roomid", bean.id).execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                LogUtil.e(response.body());
                                                if ("ok".equals(response.body())) {
                                                    Toast.makeText(context, "房态已解锁", Toast.LENGTH_SHORT).show();
                                                    getData();
                                                }
                                            }
                                        });
                                    }
                                });
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        normalDialog.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image_icon;
            TextView roomhao;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_image_icon = itemView.findViewById(R.id.iv_image_icon);
                roomhao = (TextView) itemView.findViewById(R.id.tv_sort_title);
            }
        }
    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param mRecyclerView  当前的RecyclerView
     * @param position  要跳转的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // firstItem and lastItem are the adapter positions of the first and last attached
        // children. With types 2 to 5 on screen, a target of 0 scrolls straight to it, and a
        // target of 8 goes to the last branch. A target of 4 takes the middle branch: child index
        // 2, whose top offset (for example 300 pixels) is scrolled by so that type 4 starts at the
        // list's top.
        if (position < firstItem) {
            // 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转，
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 跳转位置在firstItem 之后，lastItem 之间（显示在当前屏幕），smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            // Keeps the child index within the attached children before getChildAt is read.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 如果要跳转的位置在lastItem 之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            mRecyclerView.smoothScrollToPosition(position);
            // The target position is also stored as the left selection, and mShouldScroll records
            // that the target was past the last visible item of the right list.
            currentPositionleft = position;
            // Only the right list arms the two-step jump that the scroll listener completes on
            // idle. A call for the left list clears the flag instead.
            mShouldScroll = mRecyclerView == roomList;
        }
    }

    /**
     *  目标项是否在最后一个可见项之后
     */
    private boolean mShouldScroll;
}
