/*
 * Runs one chat screen for a group id passed in the Intent, or for the value "robot", which talks
 * to ChatWithownthink instead of the server. onCreate reads the Intent, builds the views, opens
 * the local SQLite store, loads this chat's saved rows into mDatas, and for a server chat starts a
 * polling thread that fetches new messages. Outgoing text, images, voice, video, location and
 * hongbao results are posted to the server and appended to mDatas, and each server-sent one is
 * also inserted into the chatmsg table. mDatas, mAdapteroftext and db are shared by UI listeners,
 * OkGo callbacks, the polling thread and onActivityResult.
 */
package com.valtavel.wanbaowang.tabfragment.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserBean;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.tabfragment.MySqliteHelper;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.SubmitHongbaoActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.SubmitLocationActivity;
import com.valtavel.wanbaowang.tabfragment.chat.luyin.AudioRecorderButton;
import com.valtavel.wanbaowang.tabfragment.chat.luyin.MediaManager;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunInforActivity;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatMessage;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatMessageAdapter;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatWithownthink;
import com.valtavel.wanbaowang.tabfragment.chat.video.RecordingVideoActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * qunid must be set by initChat before initView, textChat and getMsg run, because each of them
 * branches on whether it equals "robot".
 */
public class ChatActivity extends Activity
{
    private ListView mListView;
    private AudioRecorderButton mAudioRecorderButton;
    private TextView textview_progressbar;
    private ProgressBar progressbar;
    private ChatMessageAdapter mAdapteroftext;//text聊条适配器
    private ArrayList<ChatMessage> mDatas;//text聊天数据集
    private CharSequence inputing_text;
    //服务器上创建的群聊id
    private String qunid;
    private String quntitle;
    private String qunheadimg;
    private Context context;
    private ImageView back_left;
    private ImageView save_right;
    private TextView title;
    private QunInfor qunInfor;

    private ImageView iv_jianpan;
    private ImageView iv_luying;
    private EditText edit_sendmessage;
    private View edit_xia_de_tishi_xixian;
    private Button btn_recorder;
    private Button id_btn_send;
    private ImageView iv_jiahao;
    private ImageView iv_jianpan_bq;
    private ImageView xiangce;
    private ImageView paishe;
    private ImageView video;
    private ImageView hongbao;
    private ImageView dingwei;
    private LinearLayout ll_extendview;

    /**
     * The Handler is built as a field while the Activity is created on the main thread, so
     * handleMessage runs there; the robot reply thread posts its ChatMessage through it so that
     * the list and adapter are only touched from that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            ChatMessage fromMessge = (ChatMessage) msg.obj;
            mDatas.add(fromMessge);
            mAdapteroftext.notifyDataSetChanged();
            mListView.setSelection(mDatas.size() - 1);
        }
    };
    /**
     * Recomputed on every send from qunid; true routes the text to ChatWithownthink instead of the
     * server.
     */
    private boolean isTuling=false;
    private SQLiteDatabase db;
    /**
     * Opened through MySqliteHelper with this name and version; the chatmsg table it holds keeps
     * messages of every chat, told apart by the qunid column.
     */
    private static final String DB_NAME = "chatmsg.db";
    private static final int DB_VERSION = 1;
    private MySqliteHelper dbHelper;
    private UserBean userBean;

    /**
     * Set when the camera is launched and read back in the request code 256 branch of
     * onActivityResult, so it must survive between the two calls.
     */
    private String picPath;
    private String uploadVideopath;
    private ReceiveMsgBean receiveMsgBean;
    /**
     * The running loop compares this field with itself on every pass, so assigning a new thread
     * here is what retires the old loop.
     */
    private Thread thread_getmsgxunhuan;
    /**
     * Written by the poll callback through sleeptime() and read by the loop's sleep, so the pause
     * always follows the latest reply that has come back.
     */
    private int sleepTime;
    /**
     * Counts consecutive poll replies of 50 characters or fewer; any longer reply resets it to 0.
     */
    private int emptyCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = ChatActivity.this;
        // initChat must run before setContentView and initView because it fills qunid, quntitle
        // and qunheadimg, which initView reads for the title and the robot checks.
        initChat();
        setContentView(R.layout.activity_chat2);
        initView();
        // The database must be open before textChat, which queries and trims the chatmsg table.
        dataBase();
        // textChat needs mListView and id_btn_send from initView, since it sets the adapter and
        // calls initListener.
        textChat();
        recording();
        // The robot chat has no server messages, so no polling thread is started for it.
        if (!qunid.equals("robot")) {
            getMsg();
        }

    }
    private void dataBase() {
        // getWritableDatabase creates or upgrades the file as MySqliteHelper decides and returns
        // one handle that the rest of the Activity keeps for its whole life.
        dbHelper = new MySqliteHelper(this, DB_NAME, null, DB_VERSION);
        db = dbHelper.getWritableDatabase();

    }

    /**
     * Reads the chat identity from the Intent and, for a server chat, asks the server whether it
     * is a private chat so the group info button can be shown or hidden.
     */
    private void initChat() {
        // Either cached value being empty starts the login flow and finishes this Activity; finish
        // does not return early, so the rest of this method still runs.
        if (TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid")) || TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
            loginWithWeixin.login();
            finish();
        }
        Intent intent = getIntent();
        //qunid可以是群id也可以是robot
        qunid = intent.getStringExtra("qunid");
        quntitle = intent.getStringExtra("quntitle");
        qunheadimg = intent.getStringExtra("qunheadimg");
        LogUtil.e(qunid + "                    ****************           *           ***********");
        // Only server chats are looked up; the reply arrives in the callback, after initView has
        // already laid out save_right from the starting issixin value.
        if (!qunid.equals("robot")) {

            //判断群id是否属于私信类型
            OkGo.<String>post("https://www.shop-portal.example/android/getquninfor.php?action=getquninfor")
                    .params("qunid", qunid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.e(response.body());
                            qunInfor = QunInfor.objectFromData(response.body());
                            // An issi value of "1" marks a private chat, which hides the group
                            // info button by making it fully transparent.
                            if (qunInfor.getIssi().equals("1")) {
                                issixin = true;
                                save_right.setAlpha(0f);

                            } else {
                                issixin = false;
                                save_right.setAlpha(1f);
                                // Replaces the listener that initView set, so a group chat's
                                // button opens QunInforActivity for this qunid and closes the
                                // chat.
                                save_right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatActivity.this, QunInforActivity.class);
                                        intent.putExtra("qunid", qunid);
                                        startActivity(intent);
                                        finish();

                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            LogUtil.e(response.getException());
                        }

                    });
        } else {
            // The robot chat is always treated as private, so its group info button stays hidden.
            issixin = true;
        }


    }

    /**
     * Every call starts a new loop thread, which ends the earlier one. Setting the getmsg flag false in
     * onStop ends it after its current sleep, which can take up to 60 s.
     */
    private void getMsg() {
        thread_getmsgxunhuan = new Thread() {
            @Override
            public void run() {

                // The first pause is 1000 ms; from the first reply on, sleeptime() sets it.
                sleepTime = 1000;
                getmsg = true;
                while (getmsg && thread_getmsgxunhuan == this){

                    // execute is asynchronous, so the loop does not wait for the reply; it sleeps
                    // and may send the next request before the previous callback has run.
                    OkGo.<String>post("https://www.shop-portal.example/android/getmsgfromqunbyqunid.php?action=getmsg").params("gid",qunid).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String s = response.body();
                            // A body of 50 characters or fewer is counted as empty; for example
                            // three short replies in a row bring emptyCount to 3, and one long
                            // reply sets it back to 0 and is parsed as a message.
                            if(s.length()>50){
                                emptyCount=0;
                                processData(s);
                            }else{
                                emptyCount++;
                            }
                            // Called on every reply, empty or not, so the next pause matches the
                            // new emptyCount.
                            sleeptime();

                        }
                    });
                    LogUtil.e(sleepTime+"                =========================");
                    try {
                        // Uses whatever sleepTime the latest completed callback left, which may
                        // come from an earlier request than the one just sent.
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread_getmsgxunhuan.start();
    }

    private void processData(String response) {

        // The body is parsed as one ReceiveMsgBean, so each poll reply adds at most one message.
        receiveMsgBean = new Gson().fromJson(response, ReceiveMsgBean.class);
        if(receiveMsgBean!=null ) {
            ChatMessage toMessage=new ChatMessage();
            // Code "12" keeps its raw content and send time but gets no sender id, name or avatar.
            if(receiveMsgBean.getCtype().equals("12")){
                toMessage.setCtype("12");
                toMessage.setSendtime(receiveMsgBean.getSendtime());
                toMessage.setContent(receiveMsgBean.getContent());

            }else {
                // Each even code from the server becomes the next odd code: 0 to 1, 2 to 3, 4 to
                // 5, 6 to 7, 8 to 9, 10 to 11; code 4 also copies the recording length and code 8
                // the coordinates. Any other code leaves ctype unset.
                if (receiveMsgBean.getCtype().equals("0")) {
                    toMessage.setCtype("1");
                } else if (receiveMsgBean.getCtype().equals("2")) {
                    toMessage.setCtype("3");
                } else if (receiveMsgBean.getCtype().equals("4")) {
                    toMessage.setCtype("5");
                    toMessage.setDuration(receiveMsgBean.getRecordinglength());
                } else if (receiveMsgBean.getCtype().equals("6")) {
                    toMessage.setCtype("7");
                } else if (receiveMsgBean.getCtype().equals("8")) {
                    toMessage.setCtype("9");
                    toMessage.setLongitude(receiveMsgBean.getLongitude());
                    toMessage.setLatitude(receiveMsgBean.getLatitude());
                } else if (receiveMsgBean.getCtype().equals("10")) {
                    toMessage.setCtype("11");
                }

                toMessage.setUserid(receiveMsgBean.getSendid());
                toMessage.setSendtime(receiveMsgBean.getSendtime());
                // Content is URL-decoded here because the sender path encodes text with Uri.encode
                // before posting it.
                toMessage.setContent(Uri.decode(receiveMsgBean.getContent()));
                // An empty nickname falls back to the username; a null nickname does not equal ""
                // and is used as it is.
                toMessage.setName("".equals(receiveMsgBean.getNickname()) ? receiveMsgBean.getUsername() : receiveMsgBean.getNickname());
                toMessage.setHeadimg(receiveMsgBean.getHeadimg());

            }
                // The message is shown first and then inserted, so the next textChat call restores
                // it from the table.
                mDatas.add(toMessage);
                mAdapteroftext.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
                //数据库更新
                String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,?,?,?,?,?)";
                LogUtil.e(content);
                // String.valueOf turns every unset field, such as the id that is never set on this
                // message, into the text "null" in the stored row.
                db.execSQL(content, new Object[]{String.valueOf(qunid), String.valueOf(toMessage.getId()), String.valueOf(toMessage.getUserid()), String.valueOf(toMessage.getName()), String.valueOf(toMessage.getHeadimg()),
                        String.valueOf(toMessage.getContent()), String.valueOf(toMessage.getCtype()), String.valueOf(toMessage.getSendtime()), String.valueOf(toMessage.getDuration()), String.valueOf(toMessage.getLatitude()), String.valueOf(toMessage.getLongitude())});
        }
    }


    private void textChat() {
        // A fresh list is built on every call, and the adapter created below is bound to this
        // instance.
        mDatas = new ArrayList<ChatMessage>();

        mDatas.clear();
        //超过20000条时删除最老的2000条
        Cursor queryall = db.query("chatmsg", null, null, null, null, null, null);
        // Counts rows of every chat, not only this qunid, before deciding whether to trim.
        int count = queryall.getCount();
        if (count>20000){
            // Trimming deletes by _id range from the smallest _id: if min(_id) is 1 the delete
            // removes rows with _id below 2001, at most 2000 rows, and fewer if earlier deletes
            // left gaps in that range.
            Cursor min = db.query("chatmsg", new String[]{"min(_id)"}, null, null, null, null, null);
            min.moveToFirst();
            int anInt = min.getInt(0);
            int i1 = anInt + 2000;
            String string=""+i1;
            db.delete("chatmsg", "_id<?" ,new String[]{string});

        }
        // Rows come back in _id order, which is insertion order, so the list shows the oldest
        // message first.
        StringBuilder br = new StringBuilder();
        br.append("select * from ")
                .append("chatmsg")
                .append(" where qunid=? order by _id ");
        Cursor queryresult = db.rawQuery(br.toString(), new String[]{qunid});
        queryresult.moveToFirst();

        // moveToFirst on an empty result leaves the cursor after the last row, so the loop body
        // does not run and mDatas stays empty.
        while (!queryresult.isAfterLast()) {
            String id = queryresult.getString(queryresult.getColumnIndex("id"));
            String userid = queryresult.getString(queryresult.getColumnIndex("userid"));
            String name = queryresult.getString(queryresult.getColumnIndex("name"));
            String headimg = queryresult.getString(queryresult.getColumnIndex("headimg"));
            String content = queryresult.getString(queryresult.getColumnIndex("content"));
            String ctype = queryresult.getString(queryresult.getColumnIndex("ctype"));
            String sendtime = queryresult.getString(queryresult.getColumnIndex("sendtime"));
            String duration = queryresult.getString(queryresult.getColumnIndex("duration"));
            String latitude = queryresult.getString(queryresult.getColumnIndex("latitude"));
            String longitude= queryresult.getString(queryresult.getColumnIndex("longitude"));

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(id);
            chatMessage.setUserid(userid);
            chatMessage.setName(name);
            chatMessage.setHeadimg(headimg);
            chatMessage.setContent(content);
            chatMessage.setCtype(ctype);
            chatMessage.setSendtime(sendtime);
            chatMessage.setDuration(duration);
            chatMessage.setLatitude(latitude);
            chatMessage.setLongitude(longitude);

            mDatas.add(chatMessage);
            queryresult.moveToNext();

        }
        // With no saved messages, a greeting is shown; it is only added to mDatas and never
        // written to the table, so it appears again each time the chat opens empty.
        if(mDatas.size()<1){
        ChatMessage message=new ChatMessage();
        message.setContent("您好,请给我留言,我一上线就回复你");
        message.setCtype("1");
        message.setSendtime(""+(int)(System.currentTimeMillis()/1000));
           // The robot greeting uses a fixed avatar, name and the userid "robot"; a group greeting
           // takes the title and avatar from the Intent and uses qunid as the sender.
           if(qunid.equals("robot")){
               message.setHeadimg("https://www.shop-portal.example/adv3/view/images/logo.jpg");
               message.setName("示例网智能客服");
               message.setUserid("robot");
           }else{

               message.setHeadimg(qunheadimg);
               message.setName(quntitle );
               message.setUserid(qunid);
           }
            mDatas.add(message);
        }

        mAdapteroftext = new ChatMessageAdapter(this, mDatas);
        mListView.setAdapter(mAdapteroftext);
        // Scrolls to the newest message; with one row this selects index 0.
        mListView.setSelection(mDatas.size() - 1);
        // The send listener is attached only after mDatas and mAdapteroftext exist, because its
        // handler writes to both.
        initListener();

    }

    /**
     * Loop flag for the polling thread: cleared in onStop, set again in onResume and at the start
     * of each loop.
     */
    private boolean getmsg;
    /**
     * Starts true so the group info button begins hidden until the getquninfor reply says
     * otherwise.
     */
    private  boolean issixin=true;
	/**
	 * Wires the send button: the typed text is shown at once, then sent to the robot or the
	 * server.
	 */
	private void initListener() {

        id_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leading and trailing spaces are dropped, so a message of only spaces counts as
                // empty.
                final String s = edit_sendmessage.getText().toString().trim();

                final String toMsg = Uri.encode(s,"UTF-8");
                // The encoded text is empty only when the trimmed input is empty, so this rejects
                // blank sends before anything is shown.
                if (TextUtils.isEmpty(toMsg)) {
                    Toast.makeText(ChatActivity.this, "发送消息不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The message is added to the list before the server answers; a failed send
                // removes this same object again in onError.
                final ChatMessage toMessage = new ChatMessage();
                toMessage.setSendtime(""+(int)(System.currentTimeMillis()/1000));
                toMessage.setContent(Uri.decode(toMsg));
                toMessage.setUserid(CacheUtils.getString(context,"userid"));
                // Nickname and avatar fall back to the WeChat values when the app's own cached
                // values are empty strings.
                toMessage.setName("".equals(CacheUtils.getString(context, "nickname")) ? CacheUtils.getString(context, "wxnickname") : CacheUtils.getString(context, "nickname"));
                toMessage.setHeadimg("".equals(CacheUtils.getString(context, "headimg")) ? CacheUtils.getString(context, "wxheadimgurl") : CacheUtils.getString(context, "headimg"));
                toMessage.setCtype("0");
                mDatas.add(toMessage);
                mAdapteroftext.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
                edit_sendmessage.setText("");
                // The robot flag is decided on each press from qunid, so it always matches the
                // current chat.
                if (qunid.equals("robot")) {
                    isTuling=true;
                } else {
                    isTuling=false;
                }
                if(isTuling){
                    // ChatWithownthink.sendMessage is called on a separate thread, and its reply
                    // reaches the list only through mHandler.
                    new Thread() {

                        public void run() {
                            ChatMessage fromMessage = ChatWithownthink.sendMessage(toMsg);
                            Message m = Message.obtain();
                            m.obj = fromMessage;
                            mHandler.sendMessage(m);
                        }
                    }.start();
                }else{
                    // The encoded text is posted as multipart with ctype 0; the tag lets OkGo
                    // group this request with the others tagged by this object.
                    PostRequest<String> request = OkGo.<String>post("https://www.shop-portal.example/android/sendmsgtoqunid.php?id=" + qunid)
                            .tag(this)
                            .isMultipart(true)
                            .params("wxunionid",CacheUtils.getString(context,"wxunionid"))
                            .params("userid",CacheUtils.getString(context,"userid"))
                            .params("content",toMsg)
                            .params("ctype",0)
                            .params("qunid",qunid);
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String data = response.body();
                            LogUtil.e( Uri.decode(data) + "                     *************************");
                            // The row is stored only after the server accepts it; the response
                            // body becomes the id and the unencoded trimmed text the content.
                            String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,'0',?,'0',null,null)";
                            LogUtil.e(content);
                            // The stored name and avatar are the WeChat cache values, while the
                            // shown message used the nickname fallback above.
                            db.execSQL(content, new Object[]{String.valueOf(qunid), String.valueOf(data), String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                                    s, ""+(int)(System.currentTimeMillis()/1000)});

                        }

                        @Override
                        public void onError(Response<String> response) {
                            LogUtil.e(response.getException());
                            // Removal is by object identity, so only the message added for this
                            // press is taken out of the list.
                            mDatas.remove(toMessage);
                            mAdapteroftext.notifyDataSetChanged();
                            Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch matches one request code started in initView, paired with the result code
        // its screen returns.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                // Without result data the previous selectList is kept and processed again.
                selectList = PictureSelector.obtainMultipleResult(data);
            }
            // Images are converted and uploaded on a worker thread so file work does not block the
            // UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 图片选择结果回调
                    processImages();

                }
            }).start();
        } else if (resultCode == RESULT_OK && requestCode == 256){//拍照的时候

            // picPath is the file the camera was told to write to; it is null if no photo launch
            // happened in this Activity instance.
            if (picPath != null){
                try {
                    String s = PictureUtil.bitmapToPath(picPath);
                    uploadimg(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if (resultCode == 234 && requestCode == 369){//定位的时候


            if (data!=null){
                // The second arguments are fallback coordinates used only when the location screen
                // returns no such extras.
                final double mLantitude = data.getDoubleExtra("mLantitude", 39.940409);
                final double mLongtitude = data.getDoubleExtra("mLongtitude", 116.355257);
                final String mAddress = data.getStringExtra("mAddress");

                PostRequest<String> request = OkGo.<String>post("https://www.shop-portal.example/android/sendmsgtoqunid.php?id=" + this.qunid)
                        .tag(this)
                        .isMultipart(true)
                        .params("wxunionid",CacheUtils.getString(context,"wxunionid"))
                        .params("userid",CacheUtils.getString(context,"userid"))
                        .params("content",mAddress)
                        .params("latitude",mLantitude)
                        .params("longitude",mLongtitude)
                        .params("ctype",8)
                        .params("qunid",qunid);
                // Unlike text, the location message is added to the list only after the server has
                // accepted it.
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        ChatMessage toMessage = new ChatMessage();
                        toMessage.setContent(mAddress);
                        toMessage.setLatitude("" + mLantitude);
                        toMessage.setLongitude("" + mLongtitude);
                        toMessage.setUserid(CacheUtils.getString(context, "userid"));
                        toMessage.setCtype("8");
                        toMessage.setName("".equals(CacheUtils.getString(context, "nickname")) ? CacheUtils.getString(context, "wxnickname") : CacheUtils.getString(context, "nickname"));
                        toMessage.setHeadimg("".equals(CacheUtils.getString(context, "headimg")) ? CacheUtils.getString(context, "wxheadimgurl") : CacheUtils.getString(context, "headimg"));
                        toMessage.setSendtime(""+(int)(System.currentTimeMillis()/1000));
                        mDatas.add(toMessage);
                        mAdapteroftext.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                        // Latitude and longitude are bound as doubles, while duration is the
                        // literal text 'null'.
                        String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,'8',?,'null',?,?)";
                        LogUtil.e(content);
                        db.execSQL(content, new Object[]{String.valueOf(qunid), String.valueOf(response.body()), String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                                String.valueOf(mAddress), ""+(int)(System.currentTimeMillis()/1000), mLantitude, mLongtitude});
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e(response.getException());
                    }
                });
            }
        }else if (resultCode == 796 && requestCode == 618){//拍小视频
            // The recording screen returns its file path in the "path" extra.
            if (data!=null){
                String path = data.getStringExtra("path");
                uploadVideopath = path;
                //上传视频
                uploadVideo(path);

            }
        }else if (resultCode == RESULT_OK && requestCode == 818){//相册选择视频

            if (data!=null){
                // Only the first selected item is used, matching the single selection mode set for
                // request 818.
                String path = PictureSelector.obtainMultipleResult(data).get(0).getPath();
                uploadVideopath = path;
                //上传视频
                uploadVideo(path);

            }

        }else if (resultCode == 357 && requestCode == 258){//发送红包
            if (data != null){
                // The hongbao screen returns an order string; the content appended below adds this
                // chat's qunid to it.
                final String oid_nonce_sn = data.getStringExtra("oid_nonce_sn");
                ChatMessage toMessage = new ChatMessage();
                toMessage.setContent(oid_nonce_sn + "&qunid=" + qunid);
                toMessage.setUserid(CacheUtils.getString(context, "userid"));
                toMessage.setCtype("10");
                toMessage.setName("".equals(CacheUtils.getString(context, "nickname")) ? CacheUtils.getString(context, "wxnickname") : CacheUtils.getString(context, "nickname"));
                toMessage.setHeadimg("".equals(CacheUtils.getString(context, "headimg")) ? CacheUtils.getString(context, "wxheadimgurl") : CacheUtils.getString(context, "headimg"));
                toMessage.setSendtime(""+(int)(System.currentTimeMillis()/1000));
                mDatas.add(toMessage);
                mAdapteroftext.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
                // Nothing is posted to the server here; the row is stored with the text 'null' as
                // its id.
                String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,'null',?,?,?,?,'10',?,'null',null,null)";
                LogUtil.e(content);
                db.execSQL(content, new Object[]{String.valueOf(qunid), String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                        oid_nonce_sn + "&qunid=" + qunid, ""+(int)(System.currentTimeMillis()/1000)});
            }
        }

    }
    /**
     * Uploads one video file with ctype 6 and, on success, shows and stores it using the path and
     * id the server returns.
     */
    private void uploadVideo(String path) {

        PostRequest<String> request =
                OkGo.<String>post("https://www.shop-portal.example/android/uploadvideofile.php?action=uploadvideofile")
                        .tag(this)
                        .isMultipart(true)
                        .params("wxunionid", CacheUtils.getString(context,"wxunionid"))
                        .params("userid", CacheUtils.getString(context,"userid"))
                        .params("ctype", 6)
                        .params("videofile", new File(path))
                        .params("qunid",qunid);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String data = response.body();
                LogUtil.e( Uri.decode(data) + "                     *************************");
                // The reply is split on "|": the part before is the content and the part after is
                // the stored id, so a reply "v.mp4|57" gives content "v.mp4" and id "57".
                String[] split = response.body().split("\\|");
                LogUtil.e(response.body());
                ChatMessage toMessage = new ChatMessage();
                toMessage.setContent(split[0]);
                toMessage.setUserid(CacheUtils.getString(context,"userid"));
                toMessage.setName("".equals(CacheUtils.getString(context,"nickname"))?CacheUtils.getString(context,"wxnickname"):CacheUtils.getString(context,"nickname"));
                toMessage.setHeadimg("".equals(CacheUtils.getString(context,"headimg"))?CacheUtils.getString(context,"wxheadimgurl"):CacheUtils.getString(context,"headimg"));
                toMessage.setCtype("6");
                // The send time here is the seconds value as a long, without the int cast used by
                // other message types.
                toMessage.setSendtime("" + (System.currentTimeMillis() / 1000));

                mDatas.add(toMessage);
                mAdapteroftext.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
                String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,'6',?,'null',null,null)";
                LogUtil.e(content);
                db.execSQL(content, new Object[]{String.valueOf(qunid), split[1], String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                        split[0], ""+(int)(System.currentTimeMillis()/1000)});
            }

            @Override
            public void onError(Response<String> response) {
                LogUtil.e(response.getException());
            }
        });
    }

    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Runs on the worker thread started in onActivityResult and uploads each selected image in
     * order.
     */
    private void processImages() {
        for (int i = 0; i < selectList.size(); i++) {
            try {
                // The compressed file path from the picker is passed through
                // PictureUtil.bitmapToPath, and its result is what gets uploaded.
                String s = PictureUtil.bitmapToPath(selectList.get(i).getCompressPath());
                tempUpLoadPhotos.add(s);
                uploadimg(s);

            } catch (IOException e) {
                // A failed conversion skips only that image; the loop goes on with the next one.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one image file with ctype 2 and shows the upload progress; the message is shown and
     * stored only after success.
     */
    private void uploadimg(final String imgfilepath) {

        OkGo.<String>post("https://www.shop-portal.example/android/uploadluyingfile.php?action=uploadluyingfile")
                .tag(this)
                .params("wxunionid", CacheUtils.getString(context,"wxunionid"))
                .params("userid", CacheUtils.getString(context,"userid"))
                .params("qunid", qunid)
                .params("ctype", 2)
                .params("imgfile", new File(imgfilepath))
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {

                        // The progress text and bar are shown when the request starts, with the
                        // bar scaled to 0..100.
                        textview_progressbar.setVisibility(View.VISIBLE);
                        textview_progressbar.setText("正在上传中...");
                        progressbar.setVisibility(View.VISIBLE);
                        progressbar.setMax(100);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                        textview_progressbar.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        // The reply is split on "|" into content and id, as in uploadVideo.
                        String[] split = response.body().split("\\|");
                        LogUtil.e(response.body());
                        ChatMessage toMessage = new ChatMessage();
                        toMessage.setContent(split[0]);
                        toMessage.setUserid(CacheUtils.getString(context,"userid"));
                        toMessage.setCtype("2");
                        toMessage.setName("".equals(CacheUtils.getString(context,"nickname"))?CacheUtils.getString(context,"wxnickname"):CacheUtils.getString(context,"nickname"));
                        toMessage.setHeadimg("".equals(CacheUtils.getString(context,"headimg"))?CacheUtils.getString(context,"wxheadimgurl"):CacheUtils.getString(context,"headimg"));
                        toMessage.setSendtime("" + (int) (System.currentTimeMillis() / 1000));

                        mDatas.add(toMessage);
                        mAdapteroftext.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                        String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,'2',?,'null',null,null)";
                        LogUtil.e(content);
                        db.execSQL(content, new Object[]{String.valueOf(qunid), split[1], String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                                split[0], ""+(int)(System.currentTimeMillis()/1000)});
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // On failure only the label changes; the progress views stay visible.
                        textview_progressbar.setText("上传出错");
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        progressbar.setVisibility(View.VISIBLE);
                        // fraction runs from 0 to 1, so 0.42 becomes a bar value of 42.
                        progressbar.setProgress((int) (progress.fraction * 100));

                        LogUtil.e("uploadProgress: " + progress);
                    }
                });

    }

    private ArrayList<String> selectedPhotos = new ArrayList();
    private ArrayList<String> tempUpLoadPhotos = new ArrayList();
    private ArrayList<String> photos = new ArrayList();

    /**
     * Looks up the views and wires every button; it reads qunid, quntitle and issixin, so initChat
     * must have run first.
     */
    private void initView()
    {
        textview_progressbar = (TextView) findViewById(R.id.textview_progressbar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.chat_listview);
        mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.btn_recorder);
        xiangce = (ImageView) findViewById(R.id.xiangce);
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_extendview.setVisibility(View.GONE);
                // Opens a multi-select gallery of up to nine images; the result comes back under
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(ChatActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                        .maxSelectNum(9)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .compress(true)// 是否压缩
                        .synOrAsy(true)// 同步or异步压缩
                        .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .isGif(true)// 是否显示gif图片
                        .openClickSound(true)// 是否开启点击声音
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        });
        paishe = (ImageView) findViewById(R.id.paishe);
        paishe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_extendview.setVisibility(View.GONE);
                // The file name joins the current milliseconds with a random number from 0 to
                // 999999, so two quick shots are unlikely to share a path.
                picPath = PictureUtil.sdPath + "/" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1e6) + ".png";
                Log.e("sdPath1", picPath);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri uri = Uri.fromFile(new File(picPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera writes its photo to picPath through EXTRA_OUTPUT, and request code
                // 256 sends the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 256);
            }
        });
        video = (ImageView) findViewById(R.id.video);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A popup offers two video sources: recording, answered under request 618, or
                // picking from the gallery, answered under 818.
                View inflate = LayoutInflater.from(context).inflate(R.layout.videoswitch, null, false);
                final PopupWindow popupWindow = new PopupWindow(inflate);
                popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView recording_video = (TextView) inflate.findViewById(R.id.recording_video);
                recording_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RecordingVideoActivity.class);
                        startActivityForResult(intent,618);
                        popupWindow.dismiss();
                        ll_extendview.setVisibility(View.GONE);

                    }
                });
                TextView select_local_video_file = (TextView) inflate.findViewById(R.id.select_local_video_file);
                select_local_video_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 818 pairs with the branch that reads the picker's RESULT_OK result list.
                        PictureSelector.create(ChatActivity.this)
                                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                                .imageSpanCount(3)// 每行显示个数
                                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                .previewVideo(true)// 是否可预览视频
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .openClickSound(true)// 是否开启点击声音
                                .selectionMedia(selectList)// 是否传入已选图片
                                .recordVideoSecond(10)//视频秒数录制
                                .forResult(818);//结果回调onActivityResult code
                        popupWindow.dismiss();
                        ll_extendview.setVisibility(View.GONE);


                    }
                });
                // A background drawable together with outside touch lets a tap outside the popup
                // close it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // The offsets of -100 dp and -50 dp are converted to pixels for this screen, so
                // the popup sits up and to the left of the video icon.
                popupWindow.showAsDropDown(video,DensityUtil.dip2px(-100),DensityUtil.dip2px(-50));
            }
        });
        hongbao = (ImageView) findViewById(R.id.hongbao);
        hongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_extendview.setVisibility(View.GONE);
                Intent intent = new Intent(ChatActivity.this, SubmitHongbaoActivity.class);
                intent.putExtra("qunid",qunid);
                // The chat id is passed to the hongbao screen, and request code 258 routes its
                // result to the hongbao branch.
                startActivityForResult(intent,258);
            }
        });
        dingwei = (ImageView) findViewById(R.id.dingwei);
        dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_extendview.setVisibility(View.GONE);
                Intent intent = new Intent(ChatActivity.this, SubmitLocationActivity.class);
                // Request code 369 routes the location result to the branch that posts
                // coordinates.
                startActivityForResult(intent,369);
            }
        });
        ll_extendview = (LinearLayout) findViewById(R.id.ll_extendview);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChatActivity.this.finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // The title arrives URL-encoded in the Intent, so it is decoded before display.
        title.setText(Uri.decode(quntitle ));
        save_right = (ImageView) findViewById(R.id.save_right);
        // At this point issixin usually still holds its starting value; the getquninfor callback
        // may change the button later.
        if (issixin){
            save_right.setAlpha(0f);
            save_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else{
            save_right.setAlpha(1f);
            save_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, QunInforActivity.class);
                    intent.putExtra("qunid",qunid);
                    startActivity(intent);
                    ChatActivity.this.finish();


                }
            });
        }

        iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
        iv_luying = (ImageView) findViewById(R.id.iv_luying);
        edit_sendmessage = (EditText) findViewById(R.id.edit_sendmessage);
        edit_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ll_extendview.setVisibility(View.GONE);
            }        });
        edit_xia_de_tishi_xixian = findViewById(R.id.edit_xia_de_tishi_xixian);
        btn_recorder = (Button) findViewById(R.id.btn_recorder);
        id_btn_send = (Button) findViewById(R.id.id_btn_send);
        iv_jiahao = (ImageView) findViewById(R.id.iv_jiahao);
        // The plus button that opens the extra panel is hidden for the robot chat, which only
        // takes text.
        if (qunid.equals("robot")) {
            iv_jiahao.setVisibility(View.GONE);
        } else {
            iv_jiahao.setVisibility(View.VISIBLE);
            iv_jiahao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ll_extendview.getVisibility()==View.GONE){
                    ll_extendview.setVisibility(View.VISIBLE);
                }else{
                    ll_extendview.setVisibility(View.GONE);
                }

            }
            });
        }
        iv_luying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching to voice input needs the record-audio permission.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {


                    // Without permission the request is made with code 1 and the view does not
                    // switch; the switch happens only on a tap made once permission is granted.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);


                }else{
                    // Voice mode hides the text box and its underline and shows the record button;
                    // the keyboard icon switches back.
                    iv_luying.setVisibility(View.GONE);
                    iv_jianpan.setVisibility(View.VISIBLE);
                    ll_extendview.setVisibility(View.GONE);
                    btn_recorder.setVisibility(View.VISIBLE);
                    edit_sendmessage.setVisibility(View.GONE);
                    edit_xia_de_tishi_xixian.setVisibility(View.GONE);
                }

            }
        });
        iv_jianpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_luying.setVisibility(View.VISIBLE);
                iv_jianpan.setVisibility(View.GONE);
                ll_extendview.setVisibility(View.GONE);
                btn_recorder.setVisibility(View.GONE);
                edit_sendmessage.setVisibility(View.VISIBLE);
                edit_xia_de_tishi_xixian.setVisibility(View.VISIBLE);
            }
        });
        edit_sendmessage.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Keeps the latest text, which afterTextChanged reads to choose between the send
                // and plus buttons.
                inputing_text = s;
            }

            @Override
            public void afterTextChanged(
                    Editable s)
            {
                // Any typed character shows the send button in place of the plus button.
                if (inputing_text.length() > 0)
                {
                    id_btn_send.setVisibility(View.VISIBLE);
                    iv_jiahao.setVisibility(View.GONE);
                } else
                {
                    id_btn_send.setVisibility(View.GONE);
                    // When the box is empty, the plus button comes back only for server chats,
                    // keeping it hidden for the robot.
                    if(qunid.equals("robot")) {
                    }else{
                        iv_jiahao.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }
    /**
     * Uploads each finished recording with its length as ctype 4; the shown and stored content is
     * the site address plus the path the server returns.
     */
    private void recording() {
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener()
        {
            @Override
            public void onFinish(final float seconds, String filePath)
            {
                // The recorded length in seconds is sent as recordinglength, and the file goes in
                // the soundfile field.
                OkGo.<String>post("https://www.shop-portal.example/android/uploadluyingfile.php?action=uploadluyingfile")
                        .tag(this)
                        .params("wxunionid", CacheUtils.getString(context,"wxunionid"))
                        .params("userid", CacheUtils.getString(context,"userid"))
                        .params("qunid", qunid)
                        .params("ctype", 4)
                        .params("recordinglength", seconds)
                        .params("soundfile", new File(filePath))
                        .execute(new StringCallback() {
                            @Override
                            public void onStart(Request<String, ? extends Request> request) {

                                textview_progressbar.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.VISIBLE);
                                progressbar.setMax(100);
                            }

                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                                textview_progressbar.setVisibility(View.GONE);
                                progressbar.setVisibility(View.GONE);
                                String[] split = response.body().split("\\|");
                                LogUtil.e(response.body());

                                ChatMessage toMessage = new ChatMessage();
                                // split[0] is a path relative to the site, so the full address is
                                // built here and stored the same way below.
                                toMessage.setContent("https://www.shop-portal.example/" + split[0]);
                                // The float length becomes text as it is, so 3.5 seconds is stored
                                // as "3.5".
                                toMessage.setDuration("" + seconds);
                                toMessage.setName("".equals(CacheUtils.getString(context,"nickname"))?CacheUtils.getString(context,"wxnickname"):CacheUtils.getString(context,"nickname"));
                                toMessage.setHeadimg("".equals(CacheUtils.getString(context,"headimg"))?CacheUtils.getString(context,"wxheadimgurl"):CacheUtils.getString(context,"headimg"));
                                toMessage.setCtype("4");
                                toMessage.setSendtime("" + (System.currentTimeMillis() / 1000));

                                mDatas.add(toMessage);
                                mAdapteroftext.notifyDataSetChanged();
                                mListView.setSelection(mDatas.size() - 1);
                                // The recording id from split[1] and the duration text are bound
                                // as parameters; the ctype '4' is a literal.
                                String content="insert into chatmsg (qunid,id,userid,name,headimg,content,ctype,sendtime,duration,latitude,longitude) values(?,?,?,?,?,?,'4',?,?,null,null)";
                                LogUtil.e(content);
                                db.execSQL(content, new Object[]{String.valueOf(qunid), split[1], String.valueOf(CacheUtils.getString(context,"userid")), String.valueOf(CacheUtils.getString(context,"wxnickname")), String.valueOf(CacheUtils.getString(context,"wxheadimgurl")),
                                        "https://www.shop-portal.example/"+split[0], ""+(int)(System.currentTimeMillis()/1000), "" + seconds});
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<String> response) {
                                textview_progressbar.setText("上传出错");
                            }

                            @Override
                            public void uploadProgress(Progress progress) {
                                progressbar.setVisibility(View.VISIBLE);
                                progressbar.setProgress((int) (progress.fraction*100));

                            }
                        });
            }
        });
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses any audio MediaManager is playing while the screen is not in front.
        MediaManager.pause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling loop; it ends after its current sleep finishes.
        getmsg=false;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        MediaManager.resume();
        // The flag is set again before getMsg, which starts a new loop and retires any earlier
        // one.
        getmsg=true;
        // onResume also runs right after onCreate, so a server chat calls getMsg twice on first
        // open, and the second thread replaces the first.
        if (!qunid.equals("robot")) {
            getMsg();
        }

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases MediaManager's player when the Activity is destroyed.
        MediaManager.release();
    }
    // 根据连续空轮询次数调整轮询间隔
private void sleeptime(){
    // The pause grows with emptyCount and drops to 500 ms at a few marks: 0 gives 500 ms, 1 to 3
    // give 4000 ms, 4 gives 500 ms, 5 to 9 give 8000 ms, 10 gives 500 ms, 11 to 19 give 16000 ms,
    // 20 gives 500 ms, 21 to 39 give 32000 ms, 40 gives 500 ms, and 41 or more give 60000 ms,
    // since 60 itself falls to the last branch.
    if(emptyCount==0){
        sleepTime=500;
    }else if(emptyCount>=1 && emptyCount<4){
        sleepTime=4000;
    }else if(emptyCount==4){
        sleepTime= 500;
    }else if(emptyCount>4 && emptyCount<10){
        sleepTime=8000;
    }else if(emptyCount==10){
        sleepTime= 500;
    }else if(emptyCount>10 && emptyCount<20){
        sleepTime=16000;
    }else if(emptyCount==20){
        sleepTime= 500;
    }else if(emptyCount>20 && emptyCount<40){
        sleepTime=32000;
    }else if(emptyCount==40){
        sleepTime= 500;
    }else if(emptyCount>40 && emptyCount<60){
        sleepTime=60*1000;
    }else if(emptyCount>60 ){
        sleepTime=60*1000;
    }else{
        sleepTime=60*1000;
    }

}


}
