/*
 * Shows the people near the user's cached location as a list, or a no-data message when there are
 * none. onCreate binds the views and then posts the cached longitude and latitude. A reply body
 * longer than 20 characters is parsed by NearbyPersonBean into the list behind the inner adapter;
 * shorter replies show the empty-state text instead. Each row picks a name and avatar with
 * fallbacks, hides the follow button on the user's own row, and toggles following through a second
 * post whose reply updates both the bean and the row. Tapping a row opens UserHomeActivity for
 * that person.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class NearbyPersonActivity extends Activity {

    private TextView back_left, title, right_submit_text,tv_nodatatext;
    private Context context;
    private ListView listview_nearbyperson;
    /**
     * Stays null until a long enough reply arrives; the adapter and the item click listener both
     * index into it by position.
     */
    private ArrayList<NearbyPersonBean> nearbyPersonBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_person);
        // Set before initView and the request, because the request reads the cache through it and
        // the adapter inflates rows with it.
        context = this;
        initView();
        // The list is fetched once per creation; nothing here reloads it later.
        getMyNearbyPerson();
    }

    private void getMyNearbyPerson() {
        OkGo.<String>post("https://www.app.example/android/mynearbyperson.php?action=getmynearbyperson")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Bodies of 20 characters or fewer count as no data, e.g. "[]" (2
                        // characters) or "null" (4). Anything longer is parsed as a JSON array of
                        // people.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_nearbyperson.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_nearbyperson.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String string) {
        // Each call replaces the list and sets a new adapter rather than notifying an existing
        // one.
        nearbyPersonBeans=NearbyPersonBean.arrayNearbyPersonBeanFromData(string);
        listview_nearbyperson.setAdapter(new NearbyPersonListAdapter());
        listview_nearbyperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,UserHomeActivity.class);
                // Row positions map one to one onto nearbyPersonBeans, so the position picks the
                // person directly.
                intent.putExtra("userid",nearbyPersonBeans.get(position).userid);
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
        title = findViewById(R.id.title);
        title.setText("附近的人");
        right_submit_text = findViewById(R.id.right_submit_text);
        // Alpha 0 makes the right-hand header text invisible but keeps its space in the layout.
        right_submit_text.setAlpha(0);
        tv_nodatatext = findViewById(R.id.tv_nodata_nearbyperson);
        listview_nearbyperson=findViewById(R.id.listview_nearbyperson);
    }
    /**
     * Reads the activity's nearbyPersonBeans directly. getItem returns null and getItemId returns
     * 0, so callers must look rows up by position in the list, as the item click listener does.
     */
    class NearbyPersonListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nearbyPersonBeans.size();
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
            final ViewHolder viewHolder;
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // ViewHolder stored in the tag. For that reason, every view below is set on every
            // branch, so a recycled row never keeps another person's content.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.nearby_person_item, null);
                viewHolder = new ViewHolder();
                viewHolder.fans_headimg = convertView.findViewById(R.id.fans_headimg);
                viewHolder.fans_nickname = convertView.findViewById(R.id.fans_nickname);
                viewHolder.nearby_person_juli = convertView.findViewById(R.id.nearby_person_juli);
                viewHolder.guanzhu = convertView.findViewById(R.id.guanzhu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final NearbyPersonBean personBean=nearbyPersonBeans.get(position);
            // The display name falls back from nickname to wxnickname and then to a fixed
            // placeholder when both are empty or null.
            String nickname="";
            if (TextUtils.isEmpty(personBean.nickname)) {
                if (TextUtils.isEmpty(personBean.wxnickname)) {
                    nickname="佚名";
                } else {
                    nickname=personBean.wxnickname;
                }
            } else {
                nickname=personBean.nickname;
            }
            viewHolder.fans_nickname.setText(nickname);
            // juli must be a decimal integer string. Values below 5,000,000 are formatted by
            // Utils.convertJuLi after a prefix; larger ones clear the label, which also wipes text
            // left over from a recycled row.
            if (Long.parseLong(personBean.juli)<5000000) {
                viewHolder.nearby_person_juli.setText("相距"+Utils.convertJuLi(personBean.juli));
            } else {
                viewHolder.nearby_person_juli.setText("");
            }
            String headimgurl="";
            // An uploaded headimg is a path relative to the site root. wxheadimgurl is used as a
            // full URL. When both are empty, a default image on the server is loaded.
            if (TextUtils.isEmpty(personBean.headimg)) {
                if (TextUtils.isEmpty(personBean.wxheadimgurl)) {
                    headimgurl="https://www.app.example/android/user/himg.jpg";
                } else {
                    headimgurl=personBean.wxheadimgurl;
                }
            } else {
                headimgurl="https://www.app.example/"+personBean.headimg;
            }
            Glide.with(context).load(headimgurl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.fans_headimg);
            // The row for the logged-in user, matched against the cached userid, gets no follow
            // button; userid must be non-null here.
            if (personBean.userid.equals(CacheUtils.getString(context, "userid"))) {
                viewHolder.guanzhu.setVisibility(View.GONE);
            } else {
                viewHolder.guanzhu.setVisibility(View.VISIBLE);
                // Any non-empty isguanzhu counts as already followed.
                if (personBean.isguanzhu != null && personBean.isguanzhu.length() > 0) {
                    viewHolder.guanzhu.setText("已关注");
                    viewHolder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                    viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                } else {
                    viewHolder.guanzhu.setText("+关注");
                    viewHolder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                    viewHolder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                }
            }
            final ViewHolder holder=viewHolder;
            // The listener is replaced on every bind, so a recycled button acts on the person
            // bound to it now.
            viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("https://www.app.example/android/addcancelguanzhu.php?action=addcancelguanzhu");
                    // The server toggles the follow state and reports the direction: "+ok" means
                    // now followed, "-ok" means unfollowed. Any other reply leaves the bean and
                    // the button unchanged.
                    OkGo.<String>post("https://www.app.example/android/addcancelguanzhu.php?action=addcancelguanzhu")
                            .tag(this)
                            .params("fansuid", personBean.userid)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body()+"｜添加/取消关注");
                                    if ("+ok".equals(response.body())) {
                                        Toast.makeText(context,"已关注",Toast.LENGTH_SHORT).show();
                                        // Updating the bean keeps the state when the row is
                                        // rebound after scrolling, since getView reads isguanzhu.
                                        personBean.isguanzhu = "1";
                                        holder.guanzhu.setText("已关注");
                                        holder.guanzhu.setTextColor(Color.parseColor("#CDCDCD"));
                                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhualready);
                                    } else if ("-ok".equals(response.body())) {
                                        Toast.makeText(context,"取消关注",Toast.LENGTH_SHORT).show();
                                        personBean.isguanzhu = "";
                                        holder.guanzhu.setText("+关注");
                                        holder.guanzhu.setTextColor(Color.parseColor("#FD8304"));
                                        holder.guanzhu.setBackgroundResource(R.drawable.btn_guanzhuadd);
                                    }
                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of one row so that rebinding skips findViewById.
         */
        class ViewHolder {
            ImageView fans_headimg;
            TextView fans_nickname;
            TextView nearby_person_juli;
            TextView guanzhu;
        }
    }
}
