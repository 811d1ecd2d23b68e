/*
 * Binds a list of comment records into RecyclerView rows, one row each showing the name, avatar,
 * time, decoded text, like count and a nine-image grid. Taps in a row send requests through OkGo:
 * the like tap increments the shown count on success, and the delete icon opens a confirm dialog
 * whose request removes the record from the shared list. The delete icon appears only when the
 * cached "userid" matches the comment's author or its muid. Image strings are split on "|" and
 * prefixed with the site base before reaching NineGridView.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class AdvContentRecyclerAdapter extends RecyclerView.Adapter<AdvContentRecyclerAdapter.MyViewHolder> {

    private Context context;
    /**
     * This list is held by reference, and deletePingItem removes records from this same list, so
     * the caller's list shrinks too.
     */
    private ArrayList<PingBean> pingBeans;

    public AdvContentRecyclerAdapter(Context context, ArrayList<PingBean> pingBeans) {

        this.context = context;
        this.pingBeans = pingBeans;
    }

    @Override
    public AdvContentRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adv_ping_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final AdvContentRecyclerAdapter.MyViewHolder holder, final int position) {

        final PingBean pingBean = pingBeans.get(position);

        // A null or empty nickname falls back to the username.
        if (pingBean.getNickname() != null && !pingBean.getNickname().equals("")) {
            holder.nickname.setText(pingBean.getNickname());
        }else {
            holder.nickname.setText(pingBean.getUsername());
        }
        // A count of "0" shows the label text instead; any other value is shown as it is, so "3"
        // shows "3".
        holder.pingofping.setText("0".equals(pingBean.getPingci()) ? "评论" : pingBean.getPingci());
        holder.pingofzan.setText("0".equals(pingBean.getZan()) ? "赞" : pingBean.getZan());
        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(pingBean.getAddtime()));

        if (pingBean.getContent() != null && !pingBean.getContent().equals("")) {
            holder.content.setVisibility(View.VISIBLE);
            // "&#160;" becomes a space and "+" becomes "%20" before decoding, so a plus also ends
            // up as a space: "a+b%21" becomes "a%20b%21", then "a b!".
            holder.content.setText(Uri.decode(pingBean.getContent().replace("&#160;", " ").replace("+", "%20")));
        } else {
            holder.content.setVisibility(View.GONE);
        }

        LogUtil.e(pingBean.getHeadimg());
        // An empty or null path shows the bundled logo; a path starting with "http" is loaded as
        // it is, and any other path is prefixed with the site base. Glide crops it to a circle.
        if (TextUtils.isEmpty(pingBean.getHeadimg())) {
            holder.headimg.setImageResource(R.drawable.logo);
        } else {
            String headimgurl;
            if (pingBean.getHeadimg().startsWith("http")) {
                headimgurl = pingBean.getHeadimg();
            } else {
                headimgurl = "https://www.app.example/" + pingBean.getHeadimg();
            }
            Glide.with(context)
                    .load(headimgurl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.headimg);
        }
        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The author's userid goes to UserHomeActivity under the key "userid".
                intent.putExtra("userid", pingBean.userid);
                context.startActivity(intent);
            }
        });
        holder.pingofzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response body is ignored; any successful reply updates the shown count
                // locally without rebinding.
                OkGo.<String>get("https://www.app.example/android/dianzantoping.php?id=" + pingBean.id).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String text = (String) holder.pingofzan.getText();
                        // The count is read back from the view: "5" becomes "6", and a label such
                        // as "赞" that is not a number becomes "1".
                        if (Utils.isString2int(text) && Integer.parseInt(text) > 0) {
                            holder.pingofzan.setText(Integer.parseInt(text) + 1 + "");
                        } else {
                            holder.pingofzan.setText("1");
                        }
                    }
                });
            }
        });

        // The delete icon shows when the cached userid equals the comment's userid or its muid;
        // other rows hide it, so a recycled row does not keep an old icon.
        if (pingBean.userid.equals(CacheUtils.getString(context, "userid")) || (CacheUtils.getString(context, "userid").equals(pingBean.muid))) {
            holder.tiemasterdeleteping.setVisibility(View.VISIBLE);
            holder.tiemasterdeleteping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is used to pick the record inside
                    // deletePingItem.
                    deletePingItem(pingBean.id, position);
                }
            });
        } else {
            holder.tiemasterdeleteping.setVisibility(View.GONE);
        }
        bindImagesIntoGridView(pingBean.getImages(), holder.gridview);
    }

    /**
     * Asks for confirmation, then sends the delete request. The record is looked up by position
     * before the dialog opens and later removed by object, so the removal targets that record even
     * if the list shifts while the request is pending.
     */
    private void deletePingItem(final String id, final int position) {
        final PingBean bean = pingBeans.get(position);
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.indicator_input_error);
        normalDialog.setTitle("确认删除此评论?");
        normalDialog.setMessage("删除后此评论后,评论将不可恢复!");
        normalDialog.setPositiveButton("删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkGo.<String>get("https://www.app.example/android/deletePingItem.php?action=deletePingItem&id=" + id)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body());
                                        String text = response.body();
                                        // Only a numeric reply above zero removes the record: "1"
                                        // removes it, and "0" or non-numeric text keeps it.
                                        if (Utils.isString2int(text) && Integer.parseInt(text) > 0) {
                                            pingBeans.remove(bean);
                                        }
                                        // The refresh runs whether or not the record was removed.
                                        notifyDataSetChanged();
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
        // 显示
        normalDialog.show();
    }

    @Override
    public int getItemCount() {
        return pingBeans.size();
    }

    /**
     * Caches each row's views once, so binding does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nickname;
        TextView content;
        NineGridView gridview;
        ImageView headimg;
        TextView tv_infor_fabutime;
        ImageView tiemasterdeleteping;
        TextView pingofping;
        TextView pingofzan;

        public MyViewHolder(View itemView) {
            super(itemView);

            headimg = itemView.findViewById(R.id.userheadimg);
            tiemasterdeleteping = itemView.findViewById(R.id.tiemasterdeleteping);
            nickname = itemView.findViewById(R.id.tv_username_manager);
            content = itemView.findViewById(R.id.tv_advcontent_manager);
            gridview = itemView.findViewById(R.id.gridview_manager);
            tv_infor_fabutime = itemView.findViewById(R.id.tv_fabulogtime_manager);
            pingofping = itemView.findViewById(R.id.pingofping);
            // The reply count view is hidden for every row as soon as the holder is built.
            pingofping.setVisibility(View.GONE);
            pingofzan = itemView.findViewById(R.id.pingofzan);
        }
    }

    /**
     * A null or empty string hides the grid; otherwise each "|"-separated part becomes one full
     * image address.
     */
    private void bindImagesIntoGridView(String images, NineGridView gridview) {

        List<String> imageUrls;

        if ((images == null) || (images.length() == 0)) {
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            // "a.jpg|b.jpg" gives two parts, and each one is prefixed with the site base.
            String[] split = images.split("\\|");
            ArrayList<String> imgs = new ArrayList<>();
            for (int j = 0; j < split.length; j++) {
                split[j] = "https://www.app.example/" + split[j];
                imgs.add(split[j]);
                LogUtil.e(split[j]);
            }
            imageUrls = imgs;
            gridview.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();

            for (String image : imageUrls) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(image);
                // The same address is used for the thumbnail and the full-size preview.
                info.setBigImageUrl(image);
                imageInfo.add(info);
            }
            gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
            // With exactly one image, the single-image ratio is set to 1.
            if (imageUrls.size() == 1) {
                gridview.setSingleImageRatio(1);
            }
        }
    }
}
