/*
 * Shows a grid of posting categories plus shortcut rows whose visibility is decided by server
 * checks. initView first copies the category ids, names and icons from the application object,
 * inflates the layout, and fires three GET requests. Each reply of exactly "yes" shows the
 * matching rows and gives them click handlers; any other body hides them. initData needs the grid
 * found in initView: it binds names and icons to it and, on a tap, opens EditFabuContentActivity2
 * with that position's name and id.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.valtavel.wanbaowang.MyApplication;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.base.NavBarGridViewAdapter;
import com.valtavel.wanbaowang.customer.SelectCustomerSystemOfShop;
import com.valtavel.wanbaowang.daili.SelectZoneProxyList;
import com.valtavel.wanbaowang.hotel.SelectHotelSystemOfShop;
import com.valtavel.wanbaowang.kaquan.SelectKaQuanSystemOfShop;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.MyPublishActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class FabuAdvFragment extends BaseFragment {
    private GridView gridview_fabu_sort;
    private RelativeLayout rl_id_my_publish_infor, rl_id_my_customersystem;
    private RelativeLayout rl_id_proxy_yuangong;
    private RelativeLayout rl_id_kaquansystem;
    private RelativeLayout rl_id_hotelsystem;

    /**
     * Parallel arrays indexed by grid position; arrSortid and arrText must hold at least as many
     * entries as the adapter shows, in the same order, or a tap picks the wrong id or overruns.
     */
    private int[] arrSortid;
    private String[] arrText;
    private int[] arrImages;

    private NavBarGridViewAdapter adapter;

    @Override //填充布局
    public View initView() {
        // Runs before inflation so the arrays are ready by the time initData builds the adapter.
        getArgu();
        View view = View.inflate(context, R.layout.select_sort, null);
        gridview_fabu_sort = (GridView) view.findViewById(R.id.gridview_fabu_sort);

        rl_id_my_publish_infor = (RelativeLayout) view.findViewById(R.id.rl_id_my_publish_infor);
        rl_id_my_customersystem = (RelativeLayout) view.findViewById(R.id.rl_id_my_customersystem);

        rl_id_proxy_yuangong = (RelativeLayout) view.findViewById(R.id.rl_id_proxy_yuangong);

        rl_id_kaquansystem = (RelativeLayout) view.findViewById(R.id.rl_id_kaquansystem);
        rl_id_hotelsystem = (RelativeLayout) view.findViewById(R.id.rl_id_hotelsystem);

        //根据服务器返回结果，显示或隐藏我的发布、客户系统、卡券系统、酒店系统和代理入口
        OkGo.<String>get("https://www.classifieds.example/android/isuserfabu.php?action=isfabu")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only an exact "yes" shows the row. With no onError override, a failed
                        // request leaves the row as the layout declared it.
                        if ("yes".equals(response.body())) {
                            rl_id_my_publish_infor.setVisibility(View.VISIBLE);
                            rl_id_my_publish_infor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click handler is attached only on a "yes" reply, so a
                                    // hidden row never receives one.
                                    context.startActivity(new Intent(context, MyPublishActivity.class));
                                }
                            });
                        } else {
                            rl_id_my_publish_infor.setVisibility(View.GONE);
                        }
                    }
                });

        OkGo.<String>get("https://www.classifieds.example/android/customer/isIcustomermanager.php?action=isIcustomermanager")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // One check controls three rows: customer, kaquan and hotel are shown or
                        // hidden together.
                        if ("yes".equals(response.body())) {
                            rl_id_my_customersystem.setVisibility(View.VISIBLE);
                            rl_id_my_customersystem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, SelectCustomerSystemOfShop.class));
                                }
                            });

                            rl_id_kaquansystem.setVisibility(View.VISIBLE);
                            rl_id_kaquansystem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, SelectKaQuanSystemOfShop.class));
                                }
                            });

                            rl_id_hotelsystem.setVisibility(View.VISIBLE);
                            rl_id_hotelsystem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, SelectHotelSystemOfShop.class));
                                }
                            });
                        } else {
                            // All three rows are hidden together, mirroring the single "yes"
                            // branch above.
                            rl_id_my_customersystem.setVisibility(View.GONE);
                            rl_id_kaquansystem.setVisibility(View.GONE);
                            rl_id_hotelsystem.setVisibility(View.GONE);
                        }
                    }
                });

        OkGo.<String>get("https://www.classifieds.example/android/daili/isdailiyuangong.php?action=isdailiyuangong")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A separate check controls only the proxy row.
                        if ("yes".equals(response.body())) {
                            rl_id_proxy_yuangong.setVisibility(View.VISIBLE);
                            rl_id_proxy_yuangong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, SelectZoneProxyList.class));
                                }
                            });
                        } else {
                            rl_id_proxy_yuangong.setVisibility(View.GONE);
                        }
                    }
                });

        return view;
    }

    private void getArgu() {
        // Casts context to Activity, so this fragment must be attached to an Activity whose
        // application is MyApplication.
        MyApplication myApplication = (MyApplication) ((Activity) context).getApplication();
        arrSortid = myApplication.getArrSortid();
        arrText = myApplication.getArrText();
        arrImages = myApplication.getArrImages();
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter receives only names and icons; the id for a tapped cell is looked up in
        // arrSortid at the same position.
        adapter = new NavBarGridViewAdapter(context, arrText, arrImages);
        gridview_fabu_sort.setAdapter(adapter);

        gridview_fabu_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras use the "sort" and "sortid" keys, which the posting screen reads as a
                // string and an int.
                Intent intent = new Intent(context, EditFabuContentActivity2.class);
                intent.putExtra("sort", arrText[position]);
                intent.putExtra("sortid", arrSortid[position]);
                context.startActivity(intent);
            }
        });
    }
}
