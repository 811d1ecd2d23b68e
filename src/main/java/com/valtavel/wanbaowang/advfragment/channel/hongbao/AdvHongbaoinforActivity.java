/*
 * Shows the details of one red packet: the sender's summary at the top and a paged list of the
 * users who claimed it. onCreate reads the "sn" and "id" extras, binds the views, and sends two
 * POST requests. One loads the sender summary into the header. The other loads the claim list for
 * the current page. The refresh layout's listeners reset or advance page and fetch the list again.
 * The isLoadmore flag decides whether a list response replaces linghongbaoedBeans with a new
 * adapter or is appended to it. Tapping any avatar opens UserHomeActivity with that user's id.
 */
package com.valtavel.wanbaowang.advfragment.channel.hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class AdvHongbaoinforActivity extends Activity {
    private Context context;
    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private SmartRefreshLayout refreshLayout;
    private String ordersn;
    private String advid;
    private ImageView iv_fahongbaoer_headimg;
    private TextView tv_fahongbaoer_nickname;
    private TextView tv_hongbao_information;
    private ListView lv_linghongbaoinfor;
    private LingHongbaoAdapter adapter;
    /**
     * Page number sent as "p". It is 0 on the first load and on refresh, and goes up by one on
     * each load-more once an adapter exists.
     */
    private int page=0;
    /**
     * Set by the load-more listener before the request. The list callback reads it and clears it
     * to choose between appending and replacing.
     */
    private boolean isLoadmore = false;
    /**
     * List shared with LingHongbaoAdapter. It is replaced on the first load and on refresh, and
     * grows on load-more.
     */
    private List<LinghongbaoedBean> linghongbaoedBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_hongbao);
        context = this;
        Intent intent = getIntent();
        ordersn = intent.getStringExtra("sn");
        advid = intent.getStringExtra("id");
        initView();
        getHongbaofaData();
        // The first list load runs here with page 0 and isLoadmore false, before any refresh
        // listener is attached.
        getLinghongbaoData();
        setloadmore();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with this activity, such as the sender-summary request.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void setloadmore() {

        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts again from the first page and marks the reply as a replacement,
                // so bindDatatoList rebuilds the adapter.
                page = 0;
                isLoadmore = false;
                getLinghongbaoData();

                // Ends the header animation after 500 ms, whether or not the response has arrived.
                refreshLayout.finishRefresh(500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // If the list has not been bound yet, page 0 is requested again as a replacement.
                // Otherwise the next page is appended, e.g. page 2 becomes 3.
                page = adapter == null ? 0 : page + 1;
                isLoadmore = adapter != null;
                getLinghongbaoData();

                refreshLayout.finishLoadMore(500);

            }
        });
    }

    private void getLinghongbaoData() {
        // The goto=ling query selects the claim list. The body is parsed as a JSON array of
        // LinghongbaoedBean.
        OkGo.<String>post("https://www.app-server.example/android/getfaAdvhongbaoinfor.php?action=getfaAdvhongbaoinfor&goto=ling")
                .params("advid", advid)
                .params("ordersn", ordersn)
                .params("p", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Example: after refresh, isLoadmore is false and the whole list is
                        // rebuilt. After one load-more, page 1 is appended to the existing rows.
                        if (!isLoadmore){
                            bindDatatoList(response.body());
                        }else {
                            // Cleared before appending, so the next response is treated as a
                            // replacement unless another load-more sets the flag again.
                            isLoadmore = false;
                            List<LinghongbaoedBean> loadmore = LinghongbaoedBean.arrayLinghongbaoedBeanFromData(response.body());
                            linghongbaoedBeans.addAll(loadmore);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    private void bindDatatoList(String json) {
        // Each call builds a fresh adapter over the new list, which resets the ListView.
        linghongbaoedBeans = LinghongbaoedBean.arrayLinghongbaoedBeanFromData(json);
        adapter = new LingHongbaoAdapter();
        lv_linghongbaoinfor.setAdapter(adapter);
    }

    private void getHongbaofaData() {
        LogUtil.e("https://www.app-server.example/android/getfaAdvhongbaoinfor.php?action=getfaAdvhongbaoinfor");
        OkGo.<String>post("https://www.app-server.example/android/getfaAdvhongbaoinfor.php?action=getfaAdvhongbaoinfor")
                .tag(this)
                .params("advid", advid)
                .params("ordersn", ordersn)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    bindData(response.body());
                    }
                });
    }

    private void bindData(String json) {
        LogUtil.e(json);
        FahongbaoBean fahongbaoBean = FahongbaoBean.objectFromData(json);
        tv_fahongbaoer_nickname.setText(fahongbaoBean.nickname);
        // Example: ci=2, ge=10, mon=5 gives "发2次,共10个红包,总计5元".
        tv_hongbao_information.setText("发"+fahongbaoBean.ci+"次,共"+fahongbaoBean.ge+"个红包,总计"+fahongbaoBean.mon+"元");
        String imgurl = "https://www.app-server.example/android/user/logo.png";
        if (fahongbaoBean.headimg == null){
        }else if (fahongbaoBean.headimg.startsWith("http")){
            imgurl =  fahongbaoBean.headimg ;
        }else{
            imgurl = "https://www.app-server.example/"+ fahongbaoBean.headimg;
        }
        Glide.with(context).load(imgurl).into(iv_fahongbaoer_headimg);
        iv_fahongbaoer_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid",fahongbaoBean.userid);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("红包详情");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right-hand text but keeps its space in the layout.
        right_submit_text.setAlpha(0);
        iv_fahongbaoer_headimg = (ImageView) findViewById(R.id.iv_fahongbaoer_headimg);
        tv_fahongbaoer_nickname = (TextView) findViewById(R.id.tv_fahongbaoer_nickname);
        tv_hongbao_information = (TextView) findViewById(R.id.tv_hongbao_information);

        lv_linghongbaoinfor = (ListView) findViewById(R.id.lv_linghongbaoinfor);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    /**
     * Reads the outer linghongbaoedBeans directly, so notifyDataSetChanged after addAll shows the
     * appended rows.
     */
    class LingHongbaoAdapter extends BaseAdapter {


        public LingHongbaoAdapter( ) {
        }

        @Override
        public int getCount() {
            return linghongbaoedBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from linghongbaoedBeans instead of going through
            // getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder =null;
            // Recycles rows: it inflates the layout and builds the holder only when there is no
            // convertView, and otherwise reuses the tagged holder.
            if (convertView==null){
                convertView = View.inflate(context, R.layout.linghongbaouseritem,null);
                holder = new ViewHolder();
                holder.headimg = (ImageView) convertView.findViewById(R.id.lingheadimg);
                holder.nickname= (TextView) convertView.findViewById(R.id.qiangnickname);
                holder.time = (TextView) convertView.findViewById(R.id.qianghongbaotime);
                holder.money = (TextView) convertView.findViewById(R.id.qianghongbaomoney);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            final LinghongbaoedBean bean = linghongbaoedBeans.get(position);

            String nickname = "";
            // Name order: own nickname, then WeChat nickname, then "佚名". Only an empty string
            // moves to the next choice.
            if ("".equals(bean.nickname)) {
                if ("".equals(bean.wxnickname)){
                    nickname = "佚名";
                }else {
                    nickname = bean.wxnickname ;
                }
            } else {
                nickname = bean.nickname;
            }
            holder.nickname.setText(nickname);

            String headimgurl = "https://www.app-server.example/android/user/logo.png";
            // Avatar order: own headimg (absolute, or prefixed with the site root), then
            // wxheadimgurl, then the default logo.
            if (bean.headimg.equals("")){
                if (bean.wxheadimgurl.equals("")){
                    headimgurl = "https://www.app-server.example/android/user/logo.png";
                }else {
                    headimgurl = bean.wxheadimgurl;
                }

            }else if (bean.headimg.startsWith("http")){
                headimgurl = bean.headimg;
            }else {
                headimgurl ="https://www.app-server.example/"+ bean.headimg;
            }
            Glide.with(context).load( headimgurl).into(holder.headimg);


            holder.time.setText(Utils.getFormatedDateTime2(bean.qiangtime));
            holder.money.setText(bean.money+"元");
            // The listener is set again on every bind, so a recycled row opens the user of the
            // bean it now shows.
            holder.headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userid",bean.userid);
                    startActivity(intent);

                }
            });
            return convertView;
        }
        class ViewHolder {
            ImageView headimg;
            TextView nickname;
            TextView time;
            TextView money;
        }
    }





}
