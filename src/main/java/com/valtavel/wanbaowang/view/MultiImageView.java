/*
 * Rebuilds its content on each setList call. It clears the old rows, starts a horizontal row for
 * every third URL and fills the rows with square, center-cropped ImageViews that Glide loads,
 * showing the logo drawable when a load fails. Cells are 200 dp for a single image and 100 dp
 * otherwise, with 2 dp margins. Click positions index into the list given to setList, and the
 * listener field is read at click time, so it can be set before or after setList.
 */
package com.valtavel.wanbaowang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.DensityUtil;

import java.util.List;

/**
 * Shows image URLs in rows of three square cells (one large cell for a single image); a tap
 * reports the cell and its index.
 */
public class MultiImageView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int COLUMNS = 3;
    /**
     * May be null, in which case clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<String> urls) {
        removeAllViews();
        // One URL gives a single 200 dp cell. Four URLs give 100 dp cells in a row of three and a
        // row of one. An empty list leaves the view empty, and a null list throws
        // NullPointerException here.
        int size = DensityUtil.dip2px(getContext(), urls.size() == 1 ? 200 : 100);
        int margin = DensityUtil.dip2px(getContext(), 2);
        LinearLayout row = null;
        for (int i = 0; i < urls.size(); i++) {
            // row is assigned when i is 0, before its first use, so its null starting value is
            // never used.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            ImageView cell = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            row.addView(cell, lp);
            // Loads run asynchronously and fill each cell once the image arrives; the cell is
            // already in its row by then.
            Glide.with(getContext()).load(urls.get(i))
                    .apply(new RequestOptions().centerCrop().error(R.drawable.logo))
                    .into(cell);
        }
    }
}
