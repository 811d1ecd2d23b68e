/*
 * Builds the "me" tab's view in initView and loads the head image in initData. initView puts a
 * picker on the round head image and one click listener on each menu row; the start helpers build
 * these listeners, which open the target activity and give the order lists a starting tab. The
 * nickname and the head image prefer the user's own cached values and fall back to the cached
 * WeChat values when those are empty. Both head image views load the same URL, one center-cropped
 * and the other also rounded.
 */
package com.valtavel.wanbaowang.tabfragment.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.daili.DaiLiZoneSelect;
import com.valtavel.wanbaowang.kaquan.user.KaQuanOfUserActivity;
import com.valtavel.wanbaowang.market.drive.AskforDriverActivity;
import com.valtavel.wanbaowang.market.order.OrderListActivity;
import com.valtavel.wanbaowang.market.sell.SellOrderListActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.myfavorite.MyFavoriteActivity;
import com.valtavel.wanbaowang.tabfragment.user.zonedaili.ZoneDaiLiActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;

/**
 * The "me" tab: the user's head image (tap to change it; MainActivity uploads the pick, request
 * CHOOSE_REQUEST) and his own pages.
 */
public class UserFragment extends BaseFragment {
    private ImageView id_headimg;
    private ImageView id_his_headimg;
    private String headimg;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.user_fragment, null);
        id_headimg = (ImageView) view.findViewById(R.id.id_headimg);
        id_his_headimg = (ImageView) view.findViewById(R.id.id_his_headimg);
        // Only the round head image opens the picker; the other head image view has no listener.
        id_his_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created from getActivity(), so the pick returns to the host activity;
                // compress(true) has the picker compress the chosen image.
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        // Each row gets its own listener from start, which captures the target class.
        view.findViewById(R.id.rl_user_moneybag).setOnClickListener(start(MyMoneyBagActivity.class));
        view.findViewById(R.id.rl_user_level).setOnClickListener(start(UserUpdateLevelActivity.class));
        view.findViewById(R.id.rl_user_favorite).setOnClickListener(start(MyFavoriteActivity.class));
        view.findViewById(R.id.rl_user_zonedaili).setOnClickListener(start(ZoneDaiLiActivity.class));
        view.findViewById(R.id.rl_user_dailizone).setOnClickListener(start(DaiLiZoneSelect.class));
        view.findViewById(R.id.rl_user_kaquan).setOnClickListener(start(KaQuanOfUserActivity.class));
        // The order and sell-order rows pass tab 0; the other rows pass no extra.
        view.findViewById(R.id.rl_user_order).setOnClickListener(start(OrderListActivity.class, 0));
        view.findViewById(R.id.rl_user_sellorder).setOnClickListener(start(SellOrderListActivity.class, 0));
        view.findViewById(R.id.rl_user_driver).setOnClickListener(start(AskforDriverActivity.class));
        ((TextView) view.findViewById(R.id.tv_user_nickname)).setText(TextUtils.isEmpty(CacheUtils.getString(context, "nickname"))
                ? CacheUtils.getString(context, "wxnickname") : CacheUtils.getString(context, "nickname"));
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // An empty cached headimg falls back to wxheadimgurl; if loading then fails, the logo is
        // shown.
        String url = TextUtils.isEmpty(CacheUtils.getString(context, "headimg"))
                ? CacheUtils.getString(context, "wxheadimgurl") : CacheUtils.getString(context, "headimg");
        // HIGH priority has Glide schedule these loads ahead of normal-priority requests.
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)).into(id_headimg);
        // The round view adds GlideRoundTransform with 40 after the center crop.
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)
                .transform(new GlideRoundTransform(40))).into(id_his_headimg);
    }

    /**
     * The site-relative path of the head image just uploaded.
     */
    public void setHeadimg(String relPath) {
        headimg = relPath;
    }

    /**
     * Returns a new listener each time; context is read when the click happens.
     */
    private View.OnClickListener start(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, screen));
            }
        };
    }

    /**
     * The order lists read the page to open first as the int extra "tab" (0 is the first page).
     */
    private View.OnClickListener start(final Class<?> screen, final int tab) {
        // tab is final so that the anonymous listener can capture it.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, screen).putExtra("tab", tab));
            }
        };
    }
}
