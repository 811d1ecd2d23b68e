/*
 * Shows a seller's shop page for the shop id passed in the launching intent. onCreate first binds
 * the views, then starts an async request for the shop record, then builds three tab fragments for
 * goods, ads and videos, each given the same shop id. When the request succeeds, bindData parses
 * the response into shopBean, fills the header, address, summary and banner, and attaches click
 * handlers that open the map, dialer, user page, web view or image browser. The owner-only update
 * button appears only when the shop's userid matches the cached userid.
 */
package com.valtavel.wanbaowang.market.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 卖家店铺
 *
 */

public class ShopHomeActivity extends FragmentActivity {

    private ImageView backLeft;
    private TextView title;
    /**
     * Header action text, labelled in findView and kept at alpha 0; it becomes visible and
     * clickable only for the shop owner in bindData.
     */
    private TextView saveRight;

    /**
     * Null until the shop request succeeds; the click listeners set in bindData read it when
     * clicked, not when attached.
     */
    private ShopBean shopBean;
    private ImageView shopheadimg;
    private TextView workingtime;
    private TextView shopaddress;
    private TextView shop_summary;
    private TextView dianname;
    private Context context;
    private Banner banner;
    private String shopid;
    private TabLayout tabLayout_shophome;
    private ViewPager viewpager_shophome;
    private String[] tabTitle;
    private ArrayList<BaseFragment> fragments;
    private ImageView dial_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);
        context = this;

        // Read before the request and the tabs are built, because both pass it on as a query
        // parameter or fragment argument.
        shopid = getIntent().getStringExtra("shopid");

        // Must run before getShopinfor and initShopTab, since the response callback and the tab
        // setup both write into the views found here.
        findView();
        getShopinfor();

        initShopTab();
    }

    /**
     * Builds three ShopTabBarGoods pages that differ only in the tab key, so one fragment class
     * serves goods, ads and videos, each loading its own list by shop id.
     */
    private void initShopTab() {
        fragments = new ArrayList<>();

        ShopTabBarGoods goodsTab = ShopTabBarGoods.newInstance("goods", shopid);
        fragments.add(goodsTab);
        ShopTabBarGoods advTab = ShopTabBarGoods.newInstance("adv", shopid);
        fragments.add(advTab);
        ShopTabBarGoods moreTab = ShopTabBarGoods.newInstance("video", shopid);
        fragments.add(moreTab);
        // Order must match the fragments list: FragAdapter looks up a title by the same position,
        // so index 1 titles the "adv" page.
        tabTitle = new String[]{"本店宝贝","活动广告","本店视频"};

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments);

        //viewPager加载adapter
        viewpager_shophome.setAdapter(adapter);
        // Pulls page titles from the adapter's getPageTitle, so tabTitle must already be assigned
        // here, as it is above.
        tabLayout_shophome.setupWithViewPager(viewpager_shophome);

    }

    /**
     * Hands out the prebuilt fragments by position; getCount is the list size, which is three
     * here.
     */
    private class FragAdapter extends FragmentPagerAdapter {

        private final List<BaseFragment> mFragments;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Shares its index with mFragments; adding a page without adding a title would throw
            // ArrayIndexOutOfBoundsException here.
            return tabTitle[position];
        }

    }

    /**
     * Only onSuccess is overridden, so a failed request changes nothing and the views keep their
     * layout defaults.
     */
    private void getShopinfor() {
            OkGo.<String>get("https://www.market-shop.example/android/market/selectUserShop.php?action=selectUserShop&shopid="+shopid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The response can arrive after the user has left the page; binding
                            // views or calling finish on a destroyed activity is skipped.
                            if (isDestroyed()) return;
                            LogUtil.e(response.body());
                            // A body of 20 characters or fewer is taken as no shop record: for
                            // example, a 10-character body shows the busy toast and closes the
                            // page instead of being parsed.
                            if (response.body().length()>20) {
                                bindData(response.body());
                            } else {
                                Toast.makeText(ShopHomeActivity.this, "系统繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
    }
    /**
     * Fills every header view from one parsed ShopBean; the text fields are URL-decoded with
     * Uri.decode because the server sends them encoded.
     */
    private void bindData(String data) {
        shopBean = ShopBean.objectFromData(data);

        title.setText(Uri.decode(shopBean.name));
        dianname.setText(Uri.decode(shopBean.name));

        // Owner check: the shop's userid is compared with the userid cached on the device; on a
        // match the update action is shown and opens the edit screen, closing this page.
        if (shopBean.userid.equals(CacheUtils.getString(context,"userid"))) {
            saveRight.setAlpha(1);
            saveRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UpdateShopActiviy.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // Alpha 0 only hides the text, but no listener is attached on this branch, so a tap on
            // it does nothing.
            saveRight.setAlpha(0);
        }

        // headimg is a path relative to the site root, so it is prefixed with the host; a failed
        // load shows the logo drawable instead.
        Glide.with(this).load("https://www.market-shop.example/" + shopBean.headimg).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)).into(shopheadimg);
        shopheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentuser = new Intent(context, UserHomeActivity.class);
                intentuser.putExtra("userid", shopBean.userid);
                context.startActivity(intentuser);
            }
        });

        workingtime.setText("营业时间:"+shopBean.worktime);

        // Distance from the device position cached under "longitude"/"latitude" to the shop's
        // coordinates, appended after the address.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),shopBean.longitude ,shopBean.latitude);
        shopaddress.setText(shopBean.address+"   距我"+xtoy);
        // The address opens the map screen only when isnavigation is exactly "1"; any other value
        // leaves the address as plain text.
        if ("1".equals(shopBean.isnavigation)) {
            shopaddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowLocationMapActivity.class);
                    // Each value is parsed at click time, so a non-numeric id, latitude or
                    // longitude throws NumberFormatException when the address is tapped.
                    intent.putExtra("shopid",Double.parseDouble(shopBean.id));
                    intent.putExtra("lat",Double.parseDouble(shopBean.latitude));
                    intent.putExtra("lng",Double.parseDouble(shopBean.longitude));
                    intent.putExtra("headimg", "https://www.market-shop.example/" + shopBean.headimg);
                    context.startActivity(intent);
                }
            });
        }

        shop_summary.setText(Uri.decode(shopBean.information));

        // When the TextView stores the summary as a Spannable, every URLSpan in it is moved onto a
        // copy as a MyURLSpan covering the same range, so link taps go through MyURLSpan.onClick
        // instead of the default URL handling.
        CharSequence text=shop_summary.getText();
        if(text instanceof Spannable){
            int end= text.length();
            Spannable sp=(Spannable)text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for(URLSpan url : urls){
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // Start and end are read from the original text sp, because the copy's spans were
                // cleared and no longer report any positions.
                style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            shop_summary.setText(style);
        }

        dial_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+shopBean.phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // An empty or null images field hides the banner completely, so no empty carousel is
        // shown.
        if (TextUtils.isEmpty(shopBean.images)) {
            banner.setVisibility(View.GONE);
        } else {
            // split takes a regular expression, so the pipe is escaped; "a.jpg|b.jpg" gives two
            // relative paths, each then prefixed with the site host.
            String[] images = shopBean.images.split("\\|");
            for (int i=0;i<images.length;i++) {
                images[i] = "https://www.market-shop.example/"+images[i];
            }

            final ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(images));
            // Slides change every 4000 ms, and each path is loaded through GlideImageLoader; a tap
            // opens the image browser at that slide with the full URL list.
            banner.setImages(imageUrls).setDelayTime(4000).setImageLoader(new GlideImageLoader()).start();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    imageBrower(position, imageUrls);

                }
            });
        }

    }

    /**
     * Adapter the Banner calls for each slide; path is one of the full URL strings built in
     * bindData.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            Glide.with(context).load(path).into(imageView);

        }
    }

    /**
     * Replaces plain URLSpans in the shop summary: "tel:" links open the dialer, and every other
     * link opens in the app's WebViewActivity under the "url" extra.
     */
    public class MyURLSpan extends ClickableSpan {
        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            Intent intent;
            LogUtil.e(mUrl);
            // startsWith is case-sensitive, so a link written as "TEL:" goes to the web view
            // branch.
            if (mUrl.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", mUrl);
            }
            startActivity(intent);
        }
    }

    /**
     * 图片浏览器
     * @param position
     * @param urls
     */
    public void imageBrower(int position, ArrayList<String> urls) {
        // Hands the full URL list and the tapped index to ImagePagerActivity under the
        // "image_urls" and "image_index" extras.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Only looks up views and sets their initial state; the data-driven listeners are attached
     * later in bindData.
     */
    private void findView() {
        backLeft= (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        saveRight= (TextView) findViewById(R.id.right_submit_text);
        // Start hidden, so non-owners never see the update action, even before the shop response
        // arrives.
        saveRight.setAlpha(0);
        saveRight.setText("更新");
        shopheadimg = (ImageView) findViewById(R.id.shopheadimg);
        workingtime = (TextView) findViewById(R.id.workingtime);
        shopaddress = (TextView) findViewById(R.id.shopaddress);
        dial_phone = (ImageView) findViewById(R.id.dial_phone);
        shop_summary = (TextView) findViewById(R.id.shop_summary);
        dianname = (TextView) findViewById(R.id.dianname);
        banner = (Banner) findViewById(R.id.banner);

        tabLayout_shophome = (TabLayout) findViewById(R.id.tabLayout_shophome);
        viewpager_shophome = (ViewPager) findViewById(R.id.viewpager_shophome);

    }

    /**
     * Autoplay follows visibility: it starts here and stops in onStop, so the carousel does not
     * cycle while the page is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();

    }

}
