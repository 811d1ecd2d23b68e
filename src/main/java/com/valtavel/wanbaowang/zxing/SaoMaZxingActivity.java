/*
 * Scans a QR code with the camera, or decodes one from a gallery image, and routes the decoded
 * text by its pattern. A coupon code calls the server and opens a result screen. User and group
 * links call their own URL and open a profile or group page. A goods link opens the goods page,
 * and any other text opens in a web view. The shared context field is set in initView and must be
 * set before scanAct or any callback uses it. Both the camera and gallery paths end by finishing
 * the activity.
 */
package com.valtavel.wanbaowang.zxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.kaquan.KaQuanDuiFuResultActivity;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunInforActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;

/*
  业务需求包括：扫描个人，群，卡券，商品
*/
public class SaoMaZxingActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Built anew on each tap of the right toolbar icon, and dismissed in onClick after either menu
     * entry is handled.
     */
    private PopupWindow mPopWindow;
    private TextView title;
    private ImageView back_left;
    /**
     * Request code passed to PictureSelector.forResult and checked again in onActivityResult to
     * recognise the gallery result.
     */
    public static int REQUEST_IMAGE = 8;
    /**
     * Holds this activity and is assigned at the end of initView; toasts and intents in every
     * callback use it.
     */
    private Context context;
    private ImageView save_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxingsaoma);
        // Must run before scanAct, because it assigns context, which the permission toast in
        // scanAct reads.
        initView();  //初始化控件


        scanAct();    //扫描二维码

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a new CaptureFragment is built twice on
        // first launch; the replace call swaps out the earlier one.
        scanAct();
    }

    /**
     * Checks camera availability first; only if it is usable does it mount a fresh CaptureFragment
     * with the custom layout and the shared analyzeCallback.
     */
    private void scanAct() {
        /*
        * 判断相机隐私权限是否被允许
        * */
        if (!Utils.isCameraUseable()){
            Toast.makeText(context,"请为本应用开启摄像头的使用权限",Toast.LENGTH_LONG).show();
            // Opens the system settings page for this app so the user can grant the camera, then
            // closes the scanner rather than showing an unusable preview.
            getAppDetailSettingIntent();
            finish();
            return;
        }

        //CaptureFragment 是 zxing lib 里进行相机扫描和解码的类。
        CaptureFragment captureFragment = new CaptureFragment();

        //使用自己的相机布局
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);

        captureFragment.setAnalyzeCallback(analyzeCallback);   //没有这一步，后面的监听接口方法，解析拿到二维码字符串，会走不通。
        // replace, not add, so repeated calls from onCreate and onResume leave one fragment in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    //打开本应用的详情设置页，以便开启权限
    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // From API 9 the standard application-details settings action takes a package: URI; older
        // releases are sent to the settings app's InstalledAppDetails screen with the package name
        // as an extra.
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
     * 扫描二维码的回调接口。可以获取二维码里的字符串
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        // The checks run in order and the first match wins, so the coupon prefix is tested before
        // the URL patterns.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtil.e(result+"      !!!!!!!!!!!!!!!!!!!!!!!");

            // A coupon code such as "ct.php?sn=123" is appended as-is to the redemption endpoint
            // path.
            if(result.startsWith("ct.php?sn="))
            {
                //调取接口，承兑卡券
                OkGo.
                        <String>get("https://www.app.example/android/kaquan/shaomaduikaquana"+result+"&action=shaomaduikaquanact").
                        execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Only the exact body "duiquansuccess" counts as redeemed; "0" and
                        // negative integers get their own messages, and any other body just closes
                        // the screen.
                        if(response.body().equals("duiquansuccess")){
                            //承兑成功，跳转结果界面
                            Toast.makeText(context,"此卡券承兑成功!请刷新",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(context,KaQuanDuiFuResultActivity.class);
                            intent.putExtra("res","1");
                            // The coupon ID is everything after the last '=', so "ct.php?sn=123"
                            // gives "123".
                            intent.putExtra("kaid",result.substring(result.lastIndexOf("=")+1,result.length()) );   //传递卡券ID
                            startActivity(intent);
                        }else if(response.body().equals("0"))
                        {
                            Toast.makeText(context,"不是店铺员工，不能兑券",Toast.LENGTH_LONG).show();
                            finish();
                        }else  if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())<0)
                        {
                            Toast.makeText(context,"此卡券已经失效,请重新刷新此券或领新券,代码:"+response.body(),Toast.LENGTH_LONG).show();
                            finish();
                        }
                        // Runs for every response, including bodies that matched no branch.
                        finish();
                    }
                });
            }
            else if(result.matches("https://[^/]+/android/qrcode_user\\.php\\?.*"))
            {
                // The scanned URL is requested with "&from=self" added; the pattern guarantees a
                // '?' is already present, so the extra parameter joins the existing query.
                OkGo.<String>get(result+"&from=self").execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body()+"  ~~~~~~~~~@@@@@~~~~~");
                        // A null body is only logged, and the activity still finishes below.
                        if(response.body()==null)
                        {
                            LogUtil.e("返回数据为null");
                        }else if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())>1)
                        {
                            Toast.makeText(context,"已加客户关系",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context,UserHomeActivity.class);
                            //扫描进入个人页
                            intent.putExtra("userid",response.body());
                            startActivity(intent);
                        }else
                            Toast.makeText(context,response.body(),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }else if(result.matches("https://[^/]+/android/qrcode_qun\\.php\\?a=q&k=.*"))
            {
                // Group links must carry "a=q&k=" right after the '?'; other query shapes fall
                // through to the web view.
                OkGo.<String>get(result+"&from=self").execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // "alreadyinqun" and "jiaqunsuccess" both open the group page,
                        // "denyaccessintoqun" only shows a toast, and any other body just
                        // finishes.
                        if(response.body().equals("alreadyinqun"))
                        {
                            Toast.makeText(context,"已经在此群中",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context,QunInforActivity.class);
                            // The group ID is the text after the last '=', so
                            // "...qrcode_qun.php?a=q&k=55" gives "55".
                            intent.putExtra("qunid",result.substring(result.lastIndexOf("=")+1,result.length()) );
                            startActivity(intent);
                        }else if(response.body().equals("jiaqunsuccess")){
                            Toast.makeText(context,"加入此群成功",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context,QunInforActivity.class);
                            intent.putExtra("qunid",result.substring(result.lastIndexOf("=")+1,result.length()) );
                            startActivity(intent);
                        }else if(response.body().equals("denyaccessintoqun"))
                        {
                             Toast.makeText(context,"此群只有群主邀请才能进入",Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }else if( result.matches("https://[^/]+/android/user/zhuanfagoodstoweixin\\.php.*"))
            {

                Toast.makeText(context,"扫码成功",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context,GoodsActivity.class);
                // No network call here; the goods ID is the text after the last '=' in the scanned
                // URL.
                intent.putExtra("goodsid",result.substring(result.lastIndexOf("=")+1,result.length()) );   //传递商品ID
                startActivity(intent);
                finish();
            }
            else{
                // Anything unrecognised, including plain text, is handed to WebViewActivity as a
                // URL.
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.putExtra("url",result);
                startActivity(intent);
            }
            // Runs synchronously right after the branch dispatches its request, so it comes before
            // any network response; the response handlers then run later and still use context to
            // toast and start activities.
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // Decode failures close the scanner instead of retrying.
            Toast.makeText(SaoMaZxingActivity.this,"扫码失败了",Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    /**
     * Finds the toolbar views, sets the title and wires the back and menu icons; context is
     * assigned last, after the listeners are wired.
     */
    private void initView()
    {
        tv_shaoma_result = (TextView) findViewById(R.id.tv_shaoma_result);
        title= (TextView)findViewById(R.id.title);
        title.setText("扫码");
        back_left =(ImageView)findViewById(R.id.back_left);
        save_right= (ImageView)findViewById(R.id.save_right);

        back_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow();
            }
        });
        // Assigned here rather than in a field initialiser; scanAct and the scan callbacks read it
        // afterwards.
        context=this;
    }

    private void popwindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popuplayout_zxing, null);
        // Width is fixed at 125dp and height wraps the content; the final true makes the popup
        // focusable.
        mPopWindow = new PopupWindow(contentView, DensityUtil.dip2px(125),  ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        TextView image_qrcode = (TextView) contentView.findViewById(R.id.image_qrcode);
        TextView lightonoff = (TextView)contentView.findViewById(R.id.lightonoff);

        image_qrcode.setOnClickListener(this); //图片解码
        lightonoff.setOnClickListener(this);  //开关灯

        // The negative x offset shifts the 125dp popup left so it sits under the right-edge icon
        // instead of running off screen.
        mPopWindow.showAsDropDown(save_right,DensityUtil.dip2px(-100), DensityUtil.dip2px(2));
    }

    /**
     * Tracks the torch state toggled from the popup, starting off, so each tap flips it.
     */
    private boolean isOn=false;

    /**
     * Assigned in initView from the activity layout.
     */
    private TextView tv_shaoma_result;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Single-select gallery with a camera option; its result comes back to
            // onActivityResult under REQUEST_IMAGE.
            case R.id.image_qrcode:  //开启图片选择器，获取图片并进行解码
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .compress(true)
                        .synOrAsy(true)

                        .glideOverride(160, 160)
                        .withAspectRatio(1, 1)
                        .isGif(true)
                        .minimumCompressSize(100)
                        .forResult(REQUEST_IMAGE);
                break;
            case R.id.lightonoff:  //开关灯
                // CodeUtils.isLightEnable is called with the opposite of isOn and the flag is
                // flipped to match.
                if (isOn) {
                    //关灯
                    CodeUtils.isLightEnable(false);
                    isOn = false;

                } else {
                    // 开灯
                    CodeUtils.isLightEnable(true);
                    isOn=true;
                }
                break;
            default:
                break;
        }
        // Both popup entries end here, so the popup closes after any tap on it.
        mPopWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match, so a cancelled pick or another
        // request is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
            //处理选择的图片
            if (data != null) {
                // Single selection mode is set when opening the gallery, so only the first entry
                // of the list is read.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);


                LogUtil.e(selectList.get(0).getPath());

                // Decodes the selected file's path instead of a camera frame; this path recognises
                // only user and group links, not coupons or goods.
                CodeUtils.analyzeBitmap(selectList.get(0).getPath(), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        LogUtil.e(result+"!!!!!!!!!!!!!!!!!!!!!!!");
                        //进行判断--1.带a=q&kk开头的是个人，2.a=q&k=是群
                        if(result.matches("https://[^/]+/android/qrcode_user\\.php\\?a=q&kk=.*"))
                        {
                            // Unlike the camera path, the user pattern here requires "a=q&kk="
                            // after the '?', and this handler never calls finish itself.
                            OkGo.<String>get(result+"&from=self").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body()+"  ~~~~~~~~~@@@@@~~~~~");
                                    if(response.body()==null)
                                    {
                                        LogUtil.e("返回数据为null");
                                    }else if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())>1)
                                    {
                                        Toast.makeText(context,"已加客户关系",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(context,UserHomeActivity.class);
                                        //进入个人页
                                        intent.putExtra("userid",response.body());

                                        startActivity(intent);
                                    }else
                                        Toast.makeText(context,response.body(),Toast.LENGTH_SHORT).show();
                                }
                            });

                        }else if(result.matches("https://[^/]+/android/qrcode_qun\\.php\\?a=q&k=.*"))//群
                        {
                            // Same group handling as the camera path: the ID after the last '=' is
                            // passed as qunid.
                            OkGo.<String>get(result+"&from=self").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    if(response.body().equals("alreadyinqun"))
                                    {
                                        Toast.makeText(context,"已经在此群中",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(context,QunInforActivity.class);
                                        intent.putExtra("qunid",result.substring(result.lastIndexOf("=")+1,result.length()) );
                                        startActivity(intent);
                                    }else if(response.body().equals("jiaqunsuccess")){
                                        Toast.makeText(context,"加入此群成功",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(context,QunInforActivity.class);
                                        intent.putExtra("qunid",result.substring(result.lastIndexOf("=")+1,result.length()) );
                                        startActivity(intent);
                                    }else if(response.body().equals("denyaccessintoqun"))
                                    {
                                        Toast.makeText(context,"此群只有群主邀请才能进入",Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after the network reply, even though the outer callback
                                    // has already called finish right after dispatch.
                                    finish();
                                }
                            });
                        }
                        else{
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url",result);
                        startActivity(intent);
                        }
                        // Runs synchronously right after the branch dispatches its request, so it
                        // comes before any network response.
                        finish();
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        // An undecodable image also closes the scanner, not only the popup.
                        Toast.makeText(context,"解析二维码失败",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }
}
