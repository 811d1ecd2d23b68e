/*
 * Opens from a push notification click and registers the app start with the push agent. When the
 * message arrives, it parses the body as JSON to pick a detail id, launches AdvContentActivity
 * with that id and closes itself. The id falls back to "11036" whenever the body has no extra or
 * an empty extra id.
 */
package com.valtavel.wanbaowang.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushTestActivity extends UmengNotifyClickActivity {
    private static String TAG = MipushTestActivity.class.getName();

    private TextView mipushTextView;
    private String id="11036";

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        setContentView(R.layout.activity_mipush_test);


    }

    @Override
    public void onMessage(final Intent intent) {
        super. onMessage(intent);
        //此方法用来接收通知栏消息，需要在此方法中自行处理消息
        //获取消息内容
        final String body= intent.getStringExtra("body");
        Log.i("news",String.valueOf(body));
        // An empty or missing body does nothing, so this screen stays open with its layout
        // showing.
        if (!TextUtils.isEmpty(body)) {
        //update UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Gson maps the body's JSON keys onto PushBeanBody fields; for a body such as
                    // {"extra":{"id":"52"}}, id becomes "52" and the detail page opens for item
                    // 52.
                    PushBeanBody pushBeanBody = PushBeanBody.PushBeanBodyobjectFromData(body);
                    id = pushBeanBody.extra == null || TextUtils.isEmpty(pushBeanBody.extra.id) ? "11036" : pushBeanBody.extra.id;
                    gotoActivity();

                }
            });



        }


    }
    private void gotoActivity() {
        //根据推送传递的id 打开详情页面
        Intent i = new Intent(context, AdvContentActivity.class);
        i.putExtra("id",id);

        // The intent carries the chosen id under "id"; finish() then removes this screen so going
        // back does not return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        finish();

    }
}
