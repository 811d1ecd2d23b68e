package com.valtavel.wanbaowang.activity.videoplay.part;

import android.view.View;

/**
 *  最主要的作用监听控制视频的播放和暂停
 */
public interface OnViewPagerListener {
    //初始化完成执行的方法
    void onInitComplete(View view);

    //释放页面的时候执行的方法   哪个方向划走、 位置   view
    void onPageRelease(boolean isNext,int position, View view);

    //选中的时候 增加是否滑动到底部的判断
    void onPageSelected(int position, boolean isBottom,  View view);
}
