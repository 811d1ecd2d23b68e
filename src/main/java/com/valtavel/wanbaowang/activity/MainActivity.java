/*
 * Hosts AdvFragment and BottomFragment in one container and switches which of them is visible.
 * Checking a bottom radio button shows BottomFragment at the matching page, while the logo clears
 * the radio group and brings AdvFragment back. onCreate stores the instance in a static field,
 * builds the views and fragments, then starts two background GET requests: one compares a server
 * version with the installed one and opens the update dialog, the other finishes the activity on a
 * fixed marker reply. Picture-selector results are uploaded as the user's head image and shown in
 * two views of the user fragment.
 */
package com.valtavel.wanbaowang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.AdvFragment;
import com.valtavel.wanbaowang.tabfragment.BottomFragment;
import com.valtavel.wanbaowang.updateapp.OkGoUpdateHttpUtil;
import com.valtavel.wanbaowang.utils.APKVersion;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.CreateSDFile;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.message.PushAgent;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private RadioGroup rg_bottom_tab;
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always shows the toast.
     */
    private long mExitTime;
    /**
     * Set in onCreate so other classes can reach this activity through getInstance; nothing here
     * clears it, so it keeps the most recently created instance.
     */
    public static MainActivity mainActivity;
    private AdvFragment advFragment;
    private BottomFragment bottomFragment;
    private FragmentManager manager;
    private ImageView app_logo;
    private TextView tv_search;
    private Context context;
    private ImageView iv_shaoma;
    private UpdateAppBean updateAppBean;
    public static final int REQUEST_CODE = 3001;

    public RadioGroup getRg_bottom_tab() {
        return rg_bottom_tab;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be assigned first because the push agent, the listeners and the network
        // callbacks below all read it.
        context=this;
        MainActivity.mainActivity=this;
        //创建文件
        CreateSDFile.createAllFile(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        PushAgent.getInstance(context).onAppStart();
        // initView fills the view fields and initFragment creates manager and both fragments; the
        // listeners attached below dereference all of these, so both calls must come first.
        initView();
        initFragment();
        rg_bottom_tab.setOnCheckedChangeListener(new MyOnCheckedChangeListenerFragment());

        /**
         *app_logo 短时间点击事件
         */
        app_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearCheck fires onCheckedChanged with -1, which the listener maps to page 0 and
                // uses to show bottomFragment; the transaction committed next is applied after it,
                // so advFragment ends up visible.
                rg_bottom_tab.clearCheck();
                rg_bottom_tab.clearCheck();
                manager.beginTransaction().show(advFragment).hide(bottomFragment).commit();
            }
        });
        /**
         *app_logo 长时间点击事件
         */
        app_logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(
                    View view) {
                rg_bottom_tab.clearCheck();
                rg_bottom_tab.clearCheck();
                manager.beginTransaction().show(advFragment).hide(bottomFragment).commit();
                // Besides showing advFragment like a short click, a long press also selects the
                // first tab of AdvFragment's TabLayout.
                getAdvFragment().getTabLayout().getTabAt(0).select();
                // Returning false leaves the long press unconsumed, so the short-click listener
                // also runs when the finger lifts.
                return false;
            }
        });
        /**
         * 扫一扫点击事件
         */
        iv_shaoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is only checked here, never requested; without it the user is sent to
                // this app's system settings page instead of the scanner.
                if (!isCameraGranted()) {
                    Toast.makeText(context, "没相机权限，请到应用程序权限管理开启权限", Toast.LENGTH_SHORT).show();
                    getAppDetailSettingIntent();
                } else {
                    Intent intent = new Intent(MainActivity.this, SaoMaZxingActivity.class);
                    startActivity(intent);
                }
            }
        });

        /**
         * 检查当前用户是否被封号
         */
        checkUseridfenghao();
        checkupdate();
    }

    private void checkupdate() {
        OkGo.<String>get("https://www.app-server.example/android/download/json.txt")
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // parseJson never returns null, and optString yields an empty string for
                        // missing keys, so absent fields reach compareVersion as empty strings
                        // rather than null.
                        updateAppBean = parseJson(response.body());
                        // A positive result is taken to mean the server version is newer than the
                        // installed version name, which is the only case that opens the update
                        // flow.
                        int server_version = APKVersion.compareVersion(updateAppBean.getNewVersion(), APKVersion.getVerName(context));
                        if (server_version > 0) {
                            // The manager fetches the same update URL again through
                            // OkGoUpdateHttpUtil; the bean parsed above is used here only for the
                            // version comparison.
                            new UpdateAppManager
                                    .Builder()
                                    .setActivity(mainActivity)
                                    .setUpdateUrl("https://www.app-server.example/android/download/json.txt")
                                    .setHttpManager(new OkGoUpdateHttpUtil())
                                    .build()
                                    .update();
                        }
                    }
                });
    }

    private UpdateAppBean parseJson(String json) {
        // The bean is created before parsing, so invalid JSON still returns an object with
        // whatever setters ran before the exception.
        UpdateAppBean updateAppBean = new UpdateAppBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            updateAppBean
                    .setUpdate(jsonObject.optString("update"))
                    .setNewVersion(jsonObject.optString("new_version"))
                    .setApkFileUrl(jsonObject.optString("apk_file_url"))
                    .setUpdateLog(jsonObject.optString("update_log"))
                    .setTargetSize(jsonObject.optString("target_size"))
                    .setConstraint(false)
                    .setNewMd5(jsonObject.optString("new_md51"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateAppBean;
    }

    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        //判断手机系统的版本  即API大于等于9 就是安卓2.3或以上版本
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 判断是否拥有相机权限
     */
    public boolean isCameraGranted() {
        // ContextCompat performs the runtime check on API 23 and later; on older versions it
        // reports the permission declared at install time.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkUseridfenghao() {
        String url = "https://www.app-server.example/android/checkuseridfenghao.php?action=fenghao";
        LogUtil.e(url);
        OkGo.<String>get(url)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Only an exact match with the marker string closes the screen; any other
                        // reply, including an empty one, leaves the activity running.
                        if (response.body().equals("thisisabaduserwithoverid")) {
                            Toast.makeText(context, "对不起,您已被封号!", Toast.LENGTH_SHORT).show();
                            // finish closes this activity only; the toast is shown just before it.
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns the static field, which is null until the first onCreate has run.
     */
    public static MainActivity getInstance() {
        if (mainActivity != null) {
            return mainActivity;
        } else {
            return null;
        }
    }

    /**
     * 初始化添加框架
     */
    private void initFragment() {
        advFragment = new AdvFragment();
        bottomFragment = new BottomFragment();
        manager = this.getSupportFragmentManager();
        // Both fragments go into the same container in one transaction and carry tags that
        // getAdvFragment and getBottomFragment look up; advFragment starts visible and
        // bottomFragment hidden.
        manager.beginTransaction()
                .add(R.id.fl_main_content, advFragment, "advFragment").show(advFragment)
                .add(R.id.fl_main_content, bottomFragment, "bottomFragment").hide(bottomFragment)
                .commit();
    }

    public AdvFragment getAdvFragment() {
        // Lookup is by tag rather than by field, so it returns null until the initial commit has
        // been executed by the fragment manager.
        return (AdvFragment) getSupportFragmentManager().findFragmentByTag("advFragment");
    }

    public BottomFragment getBottomFragment() {
        return (BottomFragment) getSupportFragmentManager().findFragmentByTag("bottomFragment");
    }

    /**
     * Maps page index 0 to 3 onto a radio button id; any other value is ignored. Checking a button
     * fires the listener, so this follows the same path as a user tap.
     */
    public void setBottomRadioButton(int i) {
        switch (i) {
            case 0:
                rg_bottom_tab.check(R.id.rb_sixin);
                break;
            case 1:
                rg_bottom_tab.check(R.id.find);
                break;
            case 2:
                rg_bottom_tab.check(R.id.rb_fabu);
                break;
            case 3:
                rg_bottom_tab.check(R.id.rb_my);
                break;
        }
    }


    private void initView() {
        rg_bottom_tab = (RadioGroup) findViewById(R.id.rg_bottom_tab);
        app_logo = (ImageView) findViewById(R.id.app_logo);
        iv_shaoma = (ImageView) findViewById(R.id.iv_shaoma);
        tv_search = (TextView) findViewById(R.id.tv_search);

    }

    /**
     * 监听底部RadioButton
     */
    class MyOnCheckedChangeListenerFragment implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // position starts at 0, so a cleared group (checkedId -1) or an unknown id shows page
            // 0.
            int position = 0;
            switch (checkedId) {
                case R.id.rb_sixin:
                    position = 0;
                    break;
                case R.id.find:
                    position = 1;
                    break;
                case R.id.rb_fabu:
                    position = 2;
                    break;
                case R.id.rb_my:
                    position = 3;
                    break;
            }
            // Every change, including a clear, hides advFragment and shows bottomFragment before
            // the pager is switched.
            manager.beginTransaction().hide(advFragment).show(bottomFragment).commit();
            bottomFragment.switchpager(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // CHOOSE_REQUEST is the request code used for the picture selector. Only the first selected
                // item is uploaded.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    if (data != null) {
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        LogUtil.e(selectList.get(0).getCompressPath());
                        try {
                            // The compressed image path is passed through
                            // PictureUtil.bitmapToPath; if that throws IOException, nothing is
                            // uploaded.
                            String head_img_path = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                            // Multipart POST carrying the cached wxunionid and userid values;
                            // tagging it with this activity lets OkGo find or cancel the request
                            // by that tag.
                            PostRequest<String> stringPostRequest = OkGo.<String>post("https://www.app-server.example/android/uploadheadimg.php?action=sendMultipart")
                                    .tag(this)
                                    .isMultipart(true).params("wxunionid", CacheUtils.getString(context, "wxunionid"), new boolean[0])
                                    .params("userid", CacheUtils.getString(context, "userid"), new boolean[0]);
                            stringPostRequest.params("headimg", new File(head_img_path));
                            stringPostRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // The reply can arrive after the activity is gone, and Glide
                                    // rejects loads for a destroyed activity, so the callback
                                    // returns early.
                                    if (isDestroyed()) return;
                                    // The body is treated as a path relative to the server root;
                                    // it is stored in the user fragment as is, while the cache and
                                    // both image loads use the full URL.
                                    String headimg = response.body();
                                    LogUtil.e(headimg+"     -----------");
                                    ImageView idHeadimg =(ImageView) getBottomFragment().getUserFragment().getView().findViewById(R.id.id_headimg);
                                    ImageView userheadimg =(ImageView) getBottomFragment().getUserFragment().getView().findViewById(R.id.id_his_headimg);
                                    getBottomFragment().getUserFragment().setHeadimg(headimg);
                                    Glide.with(MainActivity.this).
                                            load("https://www.app-server.example/"+headimg).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)).into(idHeadimg);
                                    CacheUtils.putString(context,"headimg","https://www.app-server.example/"+headimg);
                                    // The second view gets the same image with rounded corners
                                    // from GlideRoundTransform(40); both loads fall back to the
                                    // logo drawable on error.
                                    Glide.with(MainActivity.this).
                                            load("https://www.app-server.example/"+headimg).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH).transform(new GlideRoundTransform(40))).into(userheadimg);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
            // gives 1500, not above 2000, and exits, while one at 12500 gives 2500, shows the
            // toast again and resets the timer.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling that would finish the
            // activity does not run.
            return true;
        } else {
            // Keys other than back go to the default handling.
            return super.onKeyDown(keyCode, event);
        }

    }
}
