package com.valtavel.wanbaowang.activity;

import com.valtavel.wanbaowang.activity.videoplay.JZVideoActivity;

/** The video pager (JZVideoActivity) under the name its callers start it by. */
public class MediaPlayActivity extends JZVideoActivity {
}
