// Stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smartrefresh.layout.header): a text header that tells the pull state and, when enabled, the last refresh time.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends TextView {
    private boolean enableLastTime;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        showState("下拉刷新");
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        showState("下拉刷新");
        return this;
    }

    /** Called by SmartRefreshLayout as the pull goes on; ready means a release will refresh. */
    public void onPulling(boolean ready) {
        showState(ready ? "释放立即刷新" : "下拉刷新");
    }

    public void onRefreshing() {
        showState("正在刷新...");
    }

    public void onFinish() {
        // Kept in memory only, so a new header shows no time until its first refresh; the
        // library's ClassicsHeader saves this time in SharedPreferences.
        lastTime = new Date();
        showState("下拉刷新");
    }

    private void showState(String state) {
        if (enableLastTime && lastTime != null) {
            setText(state + "\n上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(lastTime));
        } else {
            setText(state);
        }
    }
}
