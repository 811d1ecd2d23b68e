/*
 * Shows a shop's customer managers in a grid, fetched from the server for the shop id passed in
 * the launching intent. Each response replaces the list, and two action tiles, add and remove, are
 * appended after the fetched managers before a fresh adapter is bound. Tapping a tile opens a
 * selection screen or a manager's home page. Long-pressing a manager offers deletion through a
 * popup. The data is requested from both onCreate and onResume, so it is refreshed whenever the
 * screen comes back into view.
 */
package com.valtavel.wanbaowang.market.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.customer.MyFrienttoManagerSelectListActivity;
import com.valtavel.wanbaowang.customer.MyManagerSelectListActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.MemberGridAdapter;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunMemberBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class ShopYuanGongActivity extends Activity {
    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private String shopid;
    private NoScrollGridView manager_gridview;
    /**
     * Holds the fetched managers followed by the two action entries. The whole object is swapped
     * out on every response, so listeners always read the current list through this field.
     */
    private List<QunMemberBean> qunMemberBeans = new ArrayList<>();
    private Context context;

    private MemberGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_yuan_gong);
        context = ShopYuanGongActivity.this;

        // This shop id is sent with both server requests and passed on to both selection screens.
        shopid = getIntent().getStringExtra("shopid");

        initView();
        getdata();
    }

    private void getdata() {
        OkGo.<String>post("https://www.shop.example/android/customer/getmanagergridlist.php?action=getmanagergridlist")
                .params("shopid", shopid).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                LogUtil.e(response.body());

                // Bodies of 20 characters or fewer are treated as having no managers. For example,
                // a body of "[]" has length 2 and yields an empty list, while any longer body is
                // parsed into beans.
                if (response.body().length() > 20) {
                    qunMemberBeans = QunMemberBean.arrayQunMemberBeanFromData(response.body());
                } else {
                    // no managers: start from an empty list so the add/remove entries are not repeated
                    qunMemberBeans = new ArrayList<>();
                }
                bindDatatoGridView();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen resumes, so managers added or removed in the selection
        // screens appear on return. On first start this runs right after onCreate has already
        // issued its own request.
        getdata();
    }

    private void bindDatatoGridView() {
        // The ids "jia" and "jian" are what both click handlers compare against. Any fetched
        // member with one of these ids would be treated as an action tile.
        QunMemberBean qunMemberBean2 = new QunMemberBean();
        qunMemberBean2.setHeadimg("adv3/view/images/jiaqun3.png");
        qunMemberBean2.setNickname("加客户经理");
        qunMemberBean2.setId("jia");
        qunMemberBeans.add(qunMemberBean2);
        QunMemberBean qunMemberBean3 = new QunMemberBean();
        qunMemberBean3.setHeadimg("adv3/view/images/jianqun.png");
        qunMemberBean3.setNickname("减客户经理");
        qunMemberBean3.setId("jian");
        qunMemberBeans.add(qunMemberBean3);
        // A new adapter is created on each bind because the list object was replaced, so the old
        // adapter would still point at the previous list.
        adapter = new MemberGridAdapter(context, qunMemberBeans);
        manager_gridview.setAdapter(adapter);
        manager_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions index directly into qunMemberBeans, which matches the grid order
                // because the adapter was built from this same list.
                if ("jia".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context, MyFrienttoManagerSelectListActivity.class);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                } else if ("jian".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent1 = new Intent(context, MyManagerSelectListActivity.class);
                    intent1.putExtra("shopid", shopid);
                    startActivity(intent1);
                } else {
                    // Any other position is a real manager, so their user home is opened by
                    // userid.
                    Intent intent1 = new Intent(context, UserHomeActivity.class);
                    intent1.putExtra("userid", qunMemberBeans.get(position).getUserid());
                    startActivity(intent1);
                }
            }
        });
        manager_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ("jia".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent = new Intent(context, MyFrienttoManagerSelectListActivity.class);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                } else if ("jian".equals(qunMemberBeans.get(position).getId())) {
                    Intent intent1 = new Intent(context, MyManagerSelectListActivity.class);
                    intent1.putExtra("shopid", shopid);
                    startActivity(intent1);
                } else {
                    // Only real managers get the delete popup; action tiles behave the same as on
                    // a tap.
                    showPopWindow(view, position);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });
    }

    private void showPopWindow(View anchor, final int position) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_chatlist, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        mPopWindow.setContentView(contentView);

        // Measuring with 0,0 uses UNSPECIFIED specs, giving the popup's natural size before it is
        // shown so the offsets below can use it.
        contentView.measure(0, 0);
        int mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
        int mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

        TextView deleteText = (TextView) contentView.findViewById(R.id.id_map_common);
        deleteText.setText("删除此客户经理吗？");
        // Shifts right by half the popup width and up by half of the anchor height plus the popup
        // height. With an anchor 100 high and a popup 60 high, y is -80, so the popup spans 20 to
        // 80 inside the anchor and is centred vertically on it.
        mPopWindow.showAsDropDown(anchor, mShowMorePopupWindowWidth / 2, -(anchor.getHeight() + mShowMorePopupWindowHeight) / 2);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                OkGo.<String>post("https://www.shop.example/android/customer/deletemymanager.php?action=deletemymanager")
                        .params("shopid", shopid).params("uid", qunMemberBeans.get(position).userid).execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        if ("delok".equals(response.body())) {
                            Toast.makeText(context, "已删除此客户经理了", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The manager is removed locally as soon as the request is sent, without waiting
                // for the reply. The toast appears only when the body is exactly "delok".
                qunMemberBeans.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

    }

    // 初始化控件
    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("店铺客户经理");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 makes the right-hand text invisible while it still keeps its place in the title
        // bar layout.
        right_submit_text.setAlpha(0);
        manager_gridview = (NoScrollGridView) findViewById(R.id.manager_gridview);
    }
}
