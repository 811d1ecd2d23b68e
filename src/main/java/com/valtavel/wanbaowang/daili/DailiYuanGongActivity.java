/*
 * Shows the staff of one agent region as a grid, with two extra tiles at the end for adding and
 * removing staff, and lets a long press delete one member. The region id arrives as "dailiid".
 * getdata posts it, reassigns qunMemberBeans from the reply, and then bindDatatoGridView appends
 * the two action tiles and rebuilds the adapter. Because onResume also calls getdata, the grid is
 * reloaded each time the user comes back from the add or remove screens. The delete popup removes
 * the member from the shared list and refreshes the adapter.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.MemberGridAdapter;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunMemberBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域代理员工管理
 */
public class DailiYuanGongActivity extends Activity {

    private TextView back_left; // 返回键
    private TextView title; // 标题
    private TextView right_submit_text;
    private Context context;

    private String dailiid;

    private NoScrollGridView manager_gridview;
    private MemberGridAdapter adapter;
    /**
     * Holds the members followed by the "jia" and "jian" tiles; grid positions index straight into
     * this list.
     */
    private List<QunMemberBean> qunMemberBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_yuan_gong);
        context = this;
        dailiid = getIntent().getStringExtra("dailiid");
        LogUtil.e(dailiid + "    ~~~~~~~~~~~~");
        // Starts empty so the list exists before the first reply arrives.
        qunMemberBeans = new ArrayList<>();
        initView();
        // onResume runs right after onCreate, so on first start two requests go out. Each reply
        // reassigns qunMemberBeans before the tiles are appended, and the later reply simply
        // redraws the grid.
        getdata();
    }

    private void getdata() {
        OkGo.<String>post("https://www.app-server.example/android/daili/getdailiyuangonggridlist.php?action=getdailiyuangonggridlist")
                .params("dailiid", dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer means no staff, which leaves just the
                        // two action tiles.
                        if (response.body().length() > 20) {
                            qunMemberBeans = QunMemberBean.arrayQunMemberBeanFromData(response.body());
                        } else {
                            // 无数据时重新开始，避免重复添加加/减按钮
                            qunMemberBeans = new ArrayList<>();
                        }
                        // Called on both branches, so the add and remove tiles appear even for a
                        // region with no staff.
                        bindDatatoGridView();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getdata();
    }

    private void bindDatatoGridView() {
        // The tiles are told apart from members only by the ids "jia" and "jian"; both click
        // handlers below compare against those exact strings.
        QunMemberBean qunMemberBean = new QunMemberBean();
        qunMemberBean.setHeadimg("adv3/view/images/jiaqun3.png");
        qunMemberBean.setNickname("加客户经理");
        qunMemberBean.setId("jia");
        qunMemberBeans.add(qunMemberBean);

        QunMemberBean qunMemberBean1 = new QunMemberBean();
        qunMemberBean1.setHeadimg("adv3/view/images/jianqun.png");
        qunMemberBean1.setNickname("减客户经理");
        qunMemberBean1.setId("jian");
        qunMemberBeans.add(qunMemberBean1);

        adapter = new MemberGridAdapter(context, qunMemberBeans);
        manager_gridview.setAdapter(adapter);
        manager_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a tile opens the add or remove picker for this region; a tap on a
                // member opens that user's home page by userid.
                if ("jia".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context,
                            MyFrienttoManagerSelectListActivity.class);
                    intent.putExtra("dailiid", dailiid);
                    startActivity(intent);
                } else if ("jian".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context,
                            MyManagerSelectListActivity.class);
                    intent.putExtra("dailiid", dailiid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context,
                            UserHomeActivity.class);
                    intent.putExtra("userid", qunMemberBeans.get(position).getUserid());
                    startActivity(intent);
                }
            }
        });
        manager_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press repeats the tile actions, but on a member it opens the delete popup
                // instead of the home page. Returning true consumes the event, so the normal click
                // does not also fire.
                if ("jia".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context,
                            MyFrienttoManagerSelectListActivity.class);
                    intent.putExtra("dailiid", dailiid);
                    startActivity(intent);
                } else if ("jian".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context,
                            MyManagerSelectListActivity.class);
                    intent.putExtra("dailiid", dailiid);
                    startActivity(intent);
                } else {
                    showPopWindow(view, position);
                }
                return true;
            }
        });
    }

    private void showPopWindow(View view, final int position) {
        final View contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_chatlist, null);

        /* 实例化PopupWindow */
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);
        // Measuring with 0, 0, which is an unspecified spec, gives the popup's natural size before
        // it is shown; the offsets below need that size.
        contentView.measure(0, 0);
        int mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
        int mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

        // 通过id来设置  -----------------  删除客户经理号
        TextView tv1 = (TextView) contentView.findViewById(R.id.id_map_common);
        tv1.setText("删除此客户经理吗？");

        // The offsets centre the popup vertically on the tile. With a tile 100 high and a popup 60
        // high, y is -(100+60)/2 = -80, so the popup spans 20 to 80 px from the tile's top. It is
        // also shifted right by half its own width.
        mPopWindow.showAsDropDown(view, mShowMorePopupWindowWidth / 2,
                -(view.getHeight() + mShowMorePopupWindowHeight) / 2);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                // The member's userid is read from the list at the position captured when the
                // popup opened.
                OkGo.<String>post("https://www.app-server.example/android/daili/deletemymanager.php?action=deletemymanager")
                        .params("dailiid", dailiid)
                        .params("uid", qunMemberBeans.get(position).getUserid())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if ("delok".equals(response.body())) {
                                    // Only a body of exactly "delok" shows the confirmation; the 1
                                    // is Toast.LENGTH_LONG.
                                    Toast.makeText(context, "已删除此客户经理了", 1).show();
                                }
                            }
                        });
                // The member is dropped from the local list as soon as the request is queued,
                // without waiting for the reply, and the grid is redrawn from that list. The next
                // onResume reload replaces the list with the server's data.
                qunMemberBeans.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("区域代理客户经理");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Hidden by transparency; no handler is attached to it here.
        right_submit_text.setAlpha(0);

        manager_gridview = (NoScrollGridView) findViewById(R.id.manager_gridview);
    }
}
