/*
 * Shows the chat list tab: five fixed entries built locally, followed by entries fetched from the
 * server. A tap routes by gid: location, nearbyperson, buildnewqun and findqun open their own
 * screens, and any other gid, "robot" included, opens ChatActivity. A long press on an entry past
 * the first five opens a popup whose delete action posts the entry's lid and removes it from the
 * list. initView must run before initData, which fills the list, starts the fetch and sets the
 * adapter.
 */
package com.valtavel.wanbaowang.tabfragment.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.LocationActivity;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.tabfragment.chat.qun.BuildQunActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.FindQunActivity;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class ChatFragment extends BaseFragment {
    public View view;

    private ListView listview;
    private SixinListViewAdapter adapter;
    // ListView 中要用到的数据
    private ArrayList<ChatListBean> chatListBeans = new ArrayList<>();
    private static final String TAG = ChatFragment.class.getSimpleName();
    @Override
    public View initView() {
        view = View.inflate(context, R.layout.sixinfragment,null);
        listview = (ListView)view.findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 要打开对应的聊天页面
                ChatListBean chatListBean = chatListBeans.get(position);
                Intent intent = null;
                if ("buildnewqun".equals(chatListBean.getGid())) {
                    intent = new Intent(context,
                            BuildQunActivity.class);

                } else if ("location".equals(chatListBean.getGid())) {
                    intent = new Intent(context, LocationActivity.class);
                    // Set as a static field on LocationActivity rather than passed as an intent
                    // extra.
                    LocationActivity.isClickIn = true;
                } else if ("nearbyperson".equals(chatListBean.getGid())) {
                    intent = new Intent(context, NearbyPersonActivity.class);
                } else if ("findqun".equals(chatListBean.getGid())) {
                    intent = new Intent(context, FindQunActivity.class);

                } else {
                    intent = new Intent(context, ChatActivity.class);
                    // The ChatActivity extras come straight from the entry, so gid, name and
                    // headimg must be filled for server entries.
                    intent.putExtra("qunid", chatListBean.getGid());
                    intent.putExtra("quntitle", chatListBean.getName());
                    intent.putExtra("qunheadimg", chatListBean.getHeadimg());

                }
                startActivity(intent);




            }
        });

        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // Clearing first keeps a repeated initData from adding the fixed entries twice.
        chatListBeans.clear();

        // 自定义5个
        ChatListBean chatListBeanL = new ChatListBean();
        chatListBeanL.gid = "location";
        chatListBeanL.name = "地图与导航";
        chatListBeanL.msg = "地图指路,搜索地点,我的助手出行指南";
        chatListBeanL.headimg = "https://www.portal.example/img/location3.jpg";
        chatListBeanL.ctype = 0;
        chatListBeans.add(chatListBeanL);
        ChatListBean chatListBeanP = new ChatListBean();
        chatListBeanP.gid = "nearbyperson";
        chatListBeanP.name = "附近的人";
        chatListBeanP.msg = "与您附近的人一起做有价值的事";
        chatListBeanP.headimg = "https://www.portal.example/img/nbperson.png";
        chatListBeanP.ctype = 0;
        chatListBeans.add(chatListBeanP);

        ChatListBean chatListBean = new ChatListBean();
        chatListBean.gid = "buildnewqun";
        chatListBean.name = "建新群";
        chatListBean.msg = "创建新群,发起主题聊天,让你认识更多的近邻";
        chatListBean.headimg = "https://www.portal.example/adv3/view/images/createg.png";
        chatListBean.ctype = 0;
        chatListBeans.add(chatListBean);
        ChatListBean chatListBean1 = new ChatListBean();
        chatListBean1.gid = "findqun";
        chatListBean1.name = "搜索附近的群";
        chatListBean1.msg = "与身边兴趣相同的人嗨起来,你身边人数最多人气最旺最活跃的群";
        chatListBean1.headimg = "https://www.portal.example/adv3/view/images/searchqun.png";
        chatListBean1.ctype = 0;
        chatListBeans.add(chatListBean1);


        //机器人
        ChatListBean chatListBean2 = new ChatListBean();
        chatListBean2.gid = "robot";
        chatListBean2.name = "万宝网智能客服";
        chatListBean2.msg = "小宝恭候您大驾光临,有什么能帮您的?";
        chatListBean2.headimg = "https://www.portal.example/adv3/view/images/logo.jpg";
        chatListBean2.ctype = 0;
        chatListBeans.add(chatListBean2);

        // 从网络获取所在的群列表

        String url_quninforlist = "https://www.portal.example/android/getchatlistplus.php?action=getqunid";
        // Runs asynchronously, tagged with this fragment for OkGo. adapter is assigned further
        // down, after the request starts, and onSuccess depends on it being set by the time the
        // reply arrives.
        OkGo.<String>post(url_quninforlist)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Bodies of ten characters or fewer count as no list and leave the current
                        // entries alone; for example "[]" or "null" skips the update.
                        if(response.body().length()>10){
                            ArrayList<ChatListBean> chatListBeans_tmp = new ArrayList<>();
                            chatListBeans_tmp=
                                    (ArrayList<ChatListBean>)ChatListBean.arrayChatListBeanFromData(response.body());
                            // 保留最前面的5个
                            for(int i=chatListBeans.size()-1;i>=5;i--){
                                chatListBeans.remove(i);

                            }
                            for(int i=0;i<chatListBeans_tmp.size();i++){
                                chatListBeans.add(chatListBeans_tmp.get(i));
                            }

                            // The server entries are appended after the fixed five in reply order,
                            // then the list view is refreshed.
                            adapter.notifyDataSetChanged();
                        }

                    }
                });




        adapter = new SixinListViewAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // 前5项不弹出删除对话框
                // 其他的项的删除是从服务器上删除一条记录,从本地删除一条记录
                if(position>4){
                    showPopWindow(view,position);
                }

                return true;
            }
        });

    }

    /**
     * position is captured when the popup opens and used later, when delete is tapped.
     */
    private void showPopWindow(final View view, final int position) {

        // 利用layoutInflater获得View
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_chatlist, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        mPopWindow.setContentView(contentView);
        // 测量宽度
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        int height=contentView.getMeasuredHeight();
        // 2.显示弹出框

        TextView tv1 = (TextView)contentView.findViewById(R.id.id_map_common);

        // Shifts the popup right by its own width and up by half the row and popup heights
        // together; for a 100px row and a 60px popup, the y offset is -(100+60)/2 = -80.
        mPopWindow.showAsDropDown(view,width,-(view.getHeight()+height)/2);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                // 从服务器删除数据并从本地list中删除
                String url="https://www.portal.example/android/delchatlistitembyqunmemberlineid.php?action=delchatlistitembyqunmemberlineid";
                // The list does not wait for the server: the entry is removed locally right after
                // this request is sent, and a "delok" reply only adds a toast.
                OkGo.<String>post(url)
                        .params("lid",chatListBeans.get(position).getLid())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {

                                if("delok".equals(response.body())){
                                    Toast.makeText(context,"已删除",Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
                chatListBeans.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Rows read chatListBeans directly by position; getItem and getItemId carry no data.
     */
    class SixinListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chatListBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row brings its ViewHolder as its tag, so findViewById runs only once for
            // each inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.chat_list_fragment, null);
                holder.headimg = (ImageView) convertView
                        .findViewById(R.id.qun_chat_headimg);
                holder.reddot = (TextView) convertView
                        .findViewById(R.id.chat_red_dot);
                holder.qunname = (TextView) convertView.findViewById(R.id.qun_name);
                holder.chatcontent = (TextView) convertView
                        .findViewById(R.id.qun_chat_content);
                holder.chattime = (TextView) convertView
                        .findViewById(R.id.qun_chat_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatListBean chatListBean = chatListBeans.get(position);

            // getMany is shown as a red-dot badge and as a prefix on the content text; 3 gives a
            // badge of 3 and the prefix "[3条]".
            if (chatListBean.getMany() > 0) {
                holder.reddot.setVisibility(View.VISIBLE);
                holder.reddot.setText(chatListBean.getMany() + "");
            } else {
                holder.reddot.setVisibility(View.GONE);
            }

            // Glide loads the head image from its URL, center-cropped, and falls back to the logo
            // drawable on error.
            Glide.with(ChatFragment.this.context)
                    .load(chatListBean.getHeadimg())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.logo)
                            .priority(Priority.HIGH))
                    .into(holder.headimg);
            // Names are URL-decoded for display, and an empty or null name shows the placeholder
            // 佚名.
            holder.qunname.setText(TextUtils.isEmpty(chatListBean.getName()) ? "佚名"
                    : Uri.decode(chatListBean.getName()));

            String s = "";
            if (chatListBean.getMany() > 0) {
                s = "["  + chatListBean.getMany() + "条]";
            }
            // ctype 0 is text: "&#160;" becomes a space before URL decoding. 2, 3, 4, 8, 10 and 12
            // show a label. Any other ctype leaves chatcontent unchanged, so a recycled row keeps
            // its earlier text.
            if (chatListBean.getCtype() == 0) {
                holder.chatcontent
                        .setText(s  + Uri.decode(chatListBean.getMsg().replace("&#160;"," ")));
            } else if (chatListBean.getCtype() == 2) {
                holder.chatcontent.setText(s + " [图片]");
            } else if (chatListBean.getCtype() == 3) {
                holder.chatcontent.setText(s + " [视频]");
            } else if (chatListBean.getCtype() == 4) {
                holder.chatcontent.setText(s + " [录音]");
            } else if (chatListBean.getCtype() == 8) {
                holder.chatcontent.setText(s + " [位置]");
            } else if (chatListBean.getCtype() == 10) {
                holder.chatcontent.setText(s + " [红包]");

            } else if (chatListBean.getCtype() == 12) {
                holder.chatcontent.setText(s + " [系统信息]");
            }

            // The threshold is 30*365*24*3600 = 946,080,000, which fits in an int. Times at or
            // below it show as blank, and larger ones are formatted by Utils.
            if (chatListBean.getTime() > (30 * 365 * 24 * 3600)) {
                holder.chattime.setText(Utils.convertTimeToFormat_x(chatListBean.getTime()));
            } else {
                holder.chattime.setText("");
            }

            return convertView;
        }

    }

    /**
     * Caches one row's views; attached to each inflated row as its tag.
     */
    private class ViewHolder {
        ImageView headimg;
        TextView reddot, qunname, chatcontent, chattime;
    }

}
