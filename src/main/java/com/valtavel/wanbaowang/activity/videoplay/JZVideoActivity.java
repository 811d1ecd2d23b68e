/*
 * Shows a full-screen vertical pager of videos. It starts with the one source passed in the
 * "resource" Intent extra. It plays the page that PagerLayoutManager reports as first laid out or
 * selected. Reaching the bottom page requests one more URL from the server and appends it to
 * myData. A "commit" tap slides up a comment panel, and a soft-keyboard listener shows an input
 * bar padded above the keyboard. Lifecycle callbacks and back presses go to MyVideoPlayer static
 * methods, and the activity handles audio focus around pause and resume.
 */
package com.valtavel.wanbaowang.activity.videoplay;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.videoplay.part.GetScreenWinth;
import com.valtavel.wanbaowang.activity.videoplay.part.MyVideoPlayer;
import com.valtavel.wanbaowang.activity.videoplay.part.OnViewPagerListener;
import com.valtavel.wanbaowang.activity.videoplay.part.PagerLayoutManager;
import com.valtavel.wanbaowang.activity.videoplay.part.SoftKeyBoardListener;
import com.valtavel.wanbaowang.activity.videoplay.part.SoftKeyHideShow;
import com.valtavel.wanbaowang.activity.videoplay.part.VideoAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class JZVideoActivity extends FragmentActivity {
    /**
     * URLs backing VideoAdapter; list index is the page position, and it only grows, by appends in
     * addData and getNextData.
     */
    private List<String> myData;
    private RecyclerView recyclerView;
    /**
     * Written from onPageSelected with the newly selected page position.
     */
    private int positionClick = 0;
    /**
     * Set false when the comment panel opens and true when either close control hides it.
     */
    private boolean isScroll = false;
    /**
     * Player inside the page most recently passed to playVideo; non-null means at least one video
     * was started, which gates the lifecycle and back-press forwarding.
     */
    private MyVideoPlayer jzVideo;
    private VideoAdapter adapter;
    private PagerLayoutManager mLayoutManager;
    private TextView tv_shape, tv_shape2, tv_send, tv_context;
    private RecyclerView recyclerViewCommit;
    private RelativeLayout rl_all, rl_bottom;
    private LinearLayout ll_cancel;
    private EditText et_context;
    private Animation showAction;
    private CommitAdapter commitAdapter;
    private View commit;
    private ArrayList<VideoBeans> videoBeans;
    private String videouri,source1;
    /**
     * Count of extra pages requested; it is incremented before each request, so the first fetch
     * sends p=1.
     */
    private int page = 0;
    private SoftKeyBoardListener softKeyBoardListener;
    /**
     * Empty callback; the same instance is passed to requestAudioFocus and abandonAudioFocus so
     * AudioManager can match the release to the request.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setView creates myData, addData fills it, setAdapter hands it to the
        // adapter, and the keyboard listener needs the views found by setView.
        setInit();
        setContentView(R.layout.activity_jzvideo);
        setView();
        addData();
        setAdapter();
        setSoftKeyBoardListener();
    }

    private void setInit() {
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist from API 21. Translucent
        // status is cleared so the opaque black color actually shows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff000000);
        }
    }

    private void setView() {
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewCommit = (RecyclerView) findViewById(R.id.recyclerViewCommit);
        commit = findViewById(R.id.commit);
        tv_shape = (TextView) findViewById(R.id.tv_shape);
        tv_shape2 = (TextView) findViewById(R.id.tv_shape2);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_context = (TextView) findViewById(R.id.tv_context);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        et_context = (EditText) findViewById(R.id.et_context);
        // The list must exist before addData runs, which is why it is created here rather than in
        // setAdapter.
        myData = new ArrayList<>();

    }

    private void addData() {
        // Without the extra this is null, and a null entry is still added as the first page.
        source1 = getIntent().getStringExtra("resource");
        myData.add(source1);
    }

    private void setAdapter() {
        adapter = new VideoAdapter(this, myData);
        recyclerView.setAdapter(adapter);
        mLayoutManager = new PagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete(View view) {
                // The first page starts playing with isBottom false, so its initial layout never
                // triggers a fetch.
                playVideo(view, false);
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View view) {
            }

            @Override
            public void onPageSelected(int position, boolean isBottom, View view) {
                positionClick = position;
                playVideo(view, isBottom);
            }


        });
        adapter.setOnItemClickListerer(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String clickType, View view, View viewOther, View testView) {
                // Back first goes to the player; a true result means it consumed the press, so the
                // activity stays open.
                if (clickType.equals("back")) {
                    if (MyVideoPlayer.backPress()) {
                        return;
                    }
                    finish();
                } else if (clickType.equals("commit")) {
                    showCommitDialog();
                }
            }
        });

    }

    /**
     * Finds the player inside the page view and starts it. The finish listener restarts the same
     * player, so each video loops until another page is selected.
     */
    private void playVideo(View view, boolean isBottom) {
        if (view != null) {
            jzVideo = (MyVideoPlayer) view.findViewById(R.id.jzVideo);
            jzVideo.startVideo();
            // Selecting the last loaded page asks for the next one. With one item, selecting page
            // 0 as bottom sets page to 1 and posts p=1.
            if (isBottom) {
                page++;
                getNextData();
                // This runs before the network reply. The new item appears only when onSuccess
                // appends it and notifies again.
                adapter.notifyDataSetChanged();
            }
            // Replaces any earlier finish listener, and the callback restarts whichever player
            // jzVideo holds when it fires.
            jzVideo.setFinishListerer(new MyVideoPlayer.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    jzVideo.startVideo();
                }
            });
        }
    }


    /**
     * Posts the current page number. The plain-text response body is treated as a relative path
     * and prefixed with the site root before being appended. Only onSuccess is overridden, so a
     * failed request adds nothing.
     */
    private void getNextData() {
        OkGo.<String>post("https://www.shop.example/android/getshortvideo.php?action=getshortvideo")
                .params("p", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The last fetched path is kept in videouri, but each call appends a new
                        // entry to myData.
                        videouri = response.body();
                        myData.add("https://www.shop.example/"+videouri);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (jzVideo != null) {
            // Static call; the null check only ensures some video was started before resuming.
            MyVideoPlayer.goOnPlayOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (jzVideo != null) {
            MyVideoPlayer.goOnPlayOnPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (jzVideo != null) {
            jzVideo = null;
        }
    }

    /**
     * Compares the target with the first and last attached children. A target above them uses
     * smoothScrollToPosition. A target within them scrolls down by exactly one screen page. A
     * target below also uses smoothScrollToPosition. With only position 4 attached, a target of 4
     * scrolls by h pixels.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // one page: screen height minus the status bar
            int h = GetScreenWinth.getHeight(this) - Resources.getSystem().getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
            mRecyclerView.smoothScrollBy(0, h);
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }
    /**
     * The comment adapter and its layout manager are created only on the first call; later calls
     * just refresh the data. Every call re-registers the click listeners, replacing the previous
     * ones.
     */
    public void showCommitDialog() {
        if (commitAdapter == null) {
            commitAdapter = new CommitAdapter(this);
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewCommit.setAdapter(commitAdapter);
        } else {
            commitAdapter.notifyDataSetChanged();
        }
        // The slide-in animation is reloaded and replayed on each open, before the panel becomes
        // visible.
        showAction = AnimationUtils.loadAnimation(this, R.anim.actionsheet_dialog_in);
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);
        tv_shape.setVisibility(View.VISIBLE);
        isScroll = false;
        // The cancel row and the tv_shape overlay both close the panel in the same way.
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        tv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        tv_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyHideShow.HideShowSoftKey(JZVideoActivity.this);
            }
        });
        tv_shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyHideShow.HideShowSoftKey(JZVideoActivity.this);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(JZVideoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                SoftKeyHideShow.HideShowSoftKey(JZVideoActivity.this);
            }
        });
    }

    /**
     * Keeps the input bar and the EditText focusability in step with the keyboard's visibility.
     */
    private void setSoftKeyBoardListener() {
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                ViewGroup.LayoutParams layoutParams = rl_bottom.getLayoutParams();
                // Bottom padding equal to the keyboard height lifts the bar's content above the
                // keyboard; a height of 800 gives 800 pixels of padding.
                rl_bottom.setPadding(0, 0, 0, height);
                // Re-applying the same params requests a new layout so the padding change takes
                // effect.
                rl_bottom.setLayoutParams(layoutParams);
                rl_bottom.setVisibility(View.VISIBLE);
                tv_shape2.setVisibility(View.VISIBLE);
                // Focus is enabled only while the keyboard is up, and keyBoardHide turns it off
                // again, so the field does not keep focus once the keyboard closes.
                et_context.setFocusable(true);
                et_context.setFocusableInTouchMode(true);
                et_context.setCursorVisible(true);
                et_context.requestFocus();
            }

            @Override
            public void keyBoardHide(int height) {
                rl_bottom.setVisibility(View.GONE);
                tv_shape2.setVisibility(View.GONE);
                et_context.setFocusable(false);
                et_context.setFocusableInTouchMode(false);
                et_context.setCursorVisible(false);
            }
        });
        et_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so a tap shows the keyboard if
                // hidden and hides it if shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        et_context.setOnTouchListener(new View.OnTouchListener() {
            // Counts touch events across calls; it goes 1, then 2, then resets to 0 and re-enables
            // focus.
            int flag = 0;

            // re-enable editing on every second touch event
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (++flag == 2) {
                    flag = 0;
                    et_context.setFocusable(true);
                    et_context.setFocusableInTouchMode(true);
                    et_context.setCursorVisible(true);
                }
                // Returning false leaves the event unconsumed, so the EditText's own touch and
                // click handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Before any video has played, back goes straight to the default behavior.
        if (jzVideo != null) {
            if (MyVideoPlayer.backPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
