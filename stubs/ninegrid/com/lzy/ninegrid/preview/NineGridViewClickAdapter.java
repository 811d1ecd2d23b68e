// Stand-in for NineGridView's NineGridViewClickAdapter (com.lzy.ninegrid.preview): a tap opens the picture's big URL in the system viewer.
package com.lzy.ninegrid.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {
    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // Hands the big URL to the system viewer, unlike NineGridView's click adapter, which opens
        // the library's own preview screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageInfo.get(index).getBigImageUrl()));
        context.startActivity(intent);
    }
}
