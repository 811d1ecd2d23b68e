/*
 * Shows a list of image URLs as swipeable full-screen pages with a "current/total" counter.
 * onCreate reads the URLs and the start index from the intent. It gives the pager an adapter that
 * builds one ImageView per page and keeps the counter in step through the page-change listener. A
 * tap on any page finishes the activity.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtavel.wanbaowang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer. Extras: image_urls (ArrayList of URLs), image_index (first page).
 * A tap on an image closes it.
 */
public class ImagePagerActivity extends Activity {

    private List<String> urls;
    private TextView indicator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // A missing extra becomes an empty list, so getCount and the counter never see null.
        urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.image_pager_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The listener is added first so later swipes update the counter; the explicit
        // showIndicator after it reads back the page the pager settled on, so index 2 of five URLs
        // shows "3/5".
        pager.setCurrentItem(index);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        indicator.setText((position + 1) + "/" + urls.size());
    }

    /**
     * Pages are created on demand and removed when the pager drops them; each page's key object is
     * its own ImageView, which is why isViewFromObject compares by identity.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The logo shows in place of any URL that fails to load.
            Glide.with(ImagePagerActivity.this).load(urls.get(position))
                    .apply(new RequestOptions().fitCenter().error(R.drawable.logo))
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
