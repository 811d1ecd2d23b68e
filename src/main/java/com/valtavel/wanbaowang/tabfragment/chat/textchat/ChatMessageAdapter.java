/*
 * Turns a list of chat messages into ListView rows, picking one of thirteen row layouts from each
 * message's ctype string. Even types 0–10 are sent rows, odd types 1–11 are received rows, and 12
 * is a system notice. getItemViewType maps the string to an int, and getView calls it again and
 * again to choose the layout to inflate, the ViewHolder fields to fill and the click action to
 * attach. Media paths in the message content get a fixed server base address prepended before
 * being loaded with Glide, turned into a video thumbnail or streamed through MediaManager. Two
 * shared fields track the voice-bubble icon that is animating, so starting a new clip resets the
 * previous one.
 */
package com.valtavel.wanbaowang.tabfragment.chat.textchat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.HongBaoInforActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity2;
import com.valtavel.wanbaowang.tabfragment.chat.luyin.MediaManager;
import com.valtavel.wanbaowang.utils.ImageUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.MyAdvertisementView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list by reference rather than copying it, so the owner must call
 * notifyDataSetChanged after changing that list.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ChatMessage> mDatas;
    private Context context;
    /**
     * Animated icon of the sent voice row that last started playing. It is shared by all rows so
     * that a new tap can return the previous icon to its static drawable.
     */
    private View animView;
    /**
     * Same role as animView but for received voice rows, kept separate because those rows use
     * left-facing drawables and a different icon id.
     */
    private View animView_l;

    /**
     * Voice bubble width bounds in pixels, 25% and 70% of the screen width, computed once in the
     * constructor.
     */
    private int mMinItemWidth;
    private int mMaxItemWidth;

    /**
     * Reads the display width once through WindowManager, so the bubble bounds do not change if
     * the width changes later, for example on rotation.
     */
    public ChatMessageAdapter(Context context, List<ChatMessage> mDatas) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.context=context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Example: on a 1080-pixel-wide display the maximum is 756 and the minimum is 270; the int
        // cast drops any fraction.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.25f);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Maps the ctype strings "0" to "12" onto the same integers; any other value falls back to 0,
     * a sent text row. A null ctype throws NullPointerException at the first equals call.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = mDatas.get(position);

        if (chatMessage.getCtype().equals("0")) {
            return 0;
        } else if(chatMessage.getCtype().equals("1")){
            return 1;
        }else if(chatMessage.getCtype().equals("2")){
            return 2;
        }else if(chatMessage.getCtype().equals("3")){
            return 3;
        }else if(chatMessage.getCtype().equals("4")){
            return 4;
        }else if(chatMessage.getCtype().equals("5")){
            return 5;
        }else if(chatMessage.getCtype().equals("6")){
            return 6;
        }else if(chatMessage.getCtype().equals("7")){
            return 7;
        }else if(chatMessage.getCtype().equals("8")){
            return 8;
        }else if(chatMessage.getCtype().equals("9")){
            return 9;
        }else if(chatMessage.getCtype().equals("10")){
            return 10;
        }else if(chatMessage.getCtype().equals("11")){
            return 11;
        }else if(chatMessage.getCtype().equals("12")){
            return 12;
        }
        return 0;
    }
    /**
     * Must stay at 13 so every type returned above, 0 through 12, is a valid index for the
     * ListView's recycling; adding a type means raising this count too.
     */
    public int getViewTypeCount() {
        return 13;
    }

    /**
     * Builds or reuses a row. A view is inflated only when convertView is null, and because the
     * ListView hands back recycled views per view type, a reused view's holder has the fields for
     * this row's type. Listeners are set again on every call so a recycled row does not keep the
     * previous message's action.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Final so the anonymous listeners created below can capture this row's message.
        final ChatMessage chatMessage = mDatas.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Each branch inflates one layout and fills only the holder fields that layout has;
            // the other fields stay null, and type 12 has neither a name nor a head image.
            if (getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.chat_item_send_msg,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView
                        .findViewById(R.id.id_send_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.iv_my_headimg);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_send_text_name);
                viewHolder.contenttxt = (TextView) convertView
                        .findViewById(R.id.id_send_msg_info);
            } else if(getItemViewType(position) == 2){
                convertView = mInflater.inflate(R.layout.item_image,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_send_img_name);
                viewHolder.contentimg = (ImageView) convertView.findViewById(R.id.item_right_img);
            }else if(getItemViewType(position) == 4){
                convertView = mInflater.inflate(R.layout.item_recorder,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_send_recorder_name);
                //发出的录音长短
                viewHolder.duration = (TextView) convertView
                        .findViewById(R.id.recorder_time);
                //录音条的布局
                viewHolder.framelayout = convertView
                        .findViewById(R.id.recording_framelayout);
            }else if(getItemViewType(position) == 6){
                convertView = mInflater.inflate(R.layout.item_fa_video,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_send_img_name);
                viewHolder.contentimg = (ImageView) convertView.findViewById(R.id.item_right_img);
            }else if(getItemViewType(position) == 8){
                convertView = mInflater.inflate(R.layout.item_location,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_nickname);
                viewHolder.contenttxt=(TextView)convertView.findViewById(R.id.send_address);
                viewHolder.contentimg = (ImageView) convertView.findViewById(R.id.item_right_img_map);
            }else if(getItemViewType(position) == 10){
                convertView = mInflater.inflate(R.layout.item_hongbao_fa,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView)convertView.findViewById(R.id.my_send_img_name);
                viewHolder.contentimg = (ImageView) convertView.findViewById(R.id.item_right_img);
                viewHolder.contentmsg=(TextView) convertView.findViewById(R.id.item_hongbao_mesage_fa);
            } else if(getItemViewType(position) == 1){
                convertView = mInflater.inflate(R.layout.chat_item_receive_msg,
                        parent, false);
                //收到消息的时间
                viewHolder.sendtime = (TextView) convertView
                        .findViewById(R.id.id_receive_msg_date);
                //收到的头像
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.sender_headimg);
                viewHolder.name=(TextView) convertView .findViewById(R.id.sender_nickname);
                viewHolder.contenttxt = (TextView) convertView
                        .findViewById(R.id.id_receive_msg_info);
            }else if(getItemViewType(position) == 3){
                convertView = mInflater.inflate(R.layout.item_image_income,
                        parent, false);
                viewHolder.sendtime= (TextView)convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg=(ImageView)convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView) convertView .findViewById(R.id.sender_nickname);
                viewHolder.contentimg=(ImageView)convertView.findViewById(R.id.item_left_img);
            }else if(getItemViewType(position) == 5){
                convertView = mInflater.inflate(R.layout.item_recorder_income,parent, false);
                viewHolder.sendtime = (TextView)convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg = (ImageView)convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView) convertView.findViewById(R.id.tv_receiver_nickname);
                viewHolder.duration = (TextView)convertView.findViewById(R.id.recorder_time);
                viewHolder.framelayout = convertView.findViewById(R.id.recording_framelayout);
            }else if(getItemViewType(position) == 7){
                convertView = mInflater.inflate(R.layout.item_shou_video,
                        parent, false);
                viewHolder.sendtime= (TextView)convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg=(ImageView)convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView) convertView .findViewById(R.id.sender_nickname);
                viewHolder.contentimg=(ImageView)convertView.findViewById(R.id.item_left_img);
            }else if(getItemViewType(position) == 9){
                convertView = mInflater.inflate(R.layout.item_location_income,
                        parent, false);
                viewHolder.sendtime=(TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg=(ImageView)convertView.findViewById(R.id.id_icon);
                viewHolder.name=(TextView) convertView .findViewById(R.id.sender_nickname);
                viewHolder.contenttxt=(TextView)convertView.findViewById(R.id.receive_address);
                viewHolder.contentimg=(ImageView)convertView.findViewById(R.id.item_receive_img_map);
            }else if(getItemViewType(position) == 11){
                convertView=mInflater.inflate(R.layout.item_hongbao_income,parent, false);
                viewHolder.sendtime=(TextView) convertView.findViewById(R.id.id_receive_msg_date);
                viewHolder.headimg=(ImageView) convertView.findViewById(R.id.id_icon);
                viewHolder.name = (TextView) convertView .findViewById(R.id.sender_nickname);
                viewHolder.contentimg=(ImageView)convertView.findViewById(R.id.item_left_img);
                viewHolder.contentmsg=(TextView) convertView.findViewById(R.id.item_hongbao_message);
            }else if(getItemViewType(position) == 12){
                convertView = mInflater.inflate(R.layout.item_getsysteminformation,
                        parent, false);
                viewHolder.sendtime = (TextView) convertView
                        .findViewById(R.id.id_receive_msg_date);
                viewHolder.contenttxt = (TextView) convertView
                        .findViewById(R.id.system_sendinformation_send);
            }
            // Storing the holder as the view tag means the findViewById lookups run once per
            // inflated view, not on every bind.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // sendtime holds seconds, multiplied by 1000 to get milliseconds, e.g. "1600000000"
        // becomes 1600000000000. A non-numeric value throws NumberFormatException.
        viewHolder.sendtime.setText(Utils.getFormatedDateTime(Long
                .parseLong(chatMessage.getSendtime()) * 1000));
        //系统消息的判断
        if (getItemViewType(position)==12){
        }else {
            // System rows skip this block because their holder has no name or head image view.
            // Names arrive URL-encoded and are decoded for display.
            viewHolder.name.setText(Uri.decode(chatMessage.getName()));
            // The head image falls back to the app logo if loading fails.
            Glide.with(context)
                    .load(chatMessage.getHeadimg())
                    .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                    .into(viewHolder.headimg);
        }
        //发出去的文本
        if(getItemViewType(position) == 0){
            viewHolder.contenttxt.setText(chatMessage.getContent());
        } else if (getItemViewType(position)==2){
            //发出去的图片
            final String img_url=chatMessage.getContent();
            // Content holds a relative path, and the server base address is prepended both for
            // loading here and for the viewer opened on tap.
            Glide.with(context)
                    .load("https://www.shop.example/"+img_url)
                    .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                    .into(viewHolder.contentimg);
            // Opens the full-screen pager with a single-element list, so index 0 is the only valid
            // start position.
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent2 = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add("https://www.shop.example/"+img_url);
                    intent2.putExtra("image_urls", list);
                    intent2.putExtra("image_index", 0);
                    context.startActivity(intent2);
                }
            });
        } else if(getItemViewType(position)==4){
            //发出去的语音
            viewHolder.duration.setText(Math.round(Float.parseFloat
                    (chatMessage.getDuration()))+"\"");
            // Bubble width grows linearly with the duration in seconds, from the minimum width at
            // 0 to the maximum at 60, and is capped at the maximum above 60.
            ViewGroup.LayoutParams lp = viewHolder.framelayout.getLayoutParams();
            if(Float.parseFloat(mDatas.get(position).getDuration())>60){
                lp.width = mMaxItemWidth;
            }else {
                // Example: with minimum 270, maximum 756 and duration 30, the width is 270 + (486
                // / 60) * 30 = 513 pixels; duration 0 gives 270. The layout params object is
                // changed in place.
                lp.width = (int) (mMinItemWidth+((mMaxItemWidth-mMinItemWidth)
                        /60f)*Float.parseFloat(mDatas.get(position).getDuration()));
            }
            viewHolder.framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns whichever sent-voice icon was animating, possibly in another row, to
                    // its static drawable before this one starts.
                    if (animView!=null){
                        animView.setBackgroundResource
                                (R.drawable.adj);
                        animView=null;
                    }
                    // Finds the icon inside the tapped bubble and swaps in the animated drawable,
                    // which must be an AnimationDrawable for the cast below to succeed.
                    animView=v.findViewById(R.id.recorder_anim);
                    animView.setBackgroundResource(R.drawable.play_anim);
                    AnimationDrawable animationDrawable=
                            (AnimationDrawable)animView.getBackground();
                    animationDrawable.start();
                    // Sent voice content is passed to MediaManager unchanged, while received voice
                    // gets the base address prepended. On completion the callback resets whatever
                    // icon animView refers to at that moment, which is the most recently tapped
                    // sent bubble.
                    MediaManager.playSound(chatMessage.getContent(),
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    animView.setBackgroundResource(R.drawable.adj);
                                }
                            });
                }
            });
        } else if(getItemViewType(position)==6){
            //发出去的视频文件
            final String img_url=chatMessage.getContent();
            // ImageUtils builds a MINI_KIND thumbnail from the remote video address each time the
            // row is bound.
            viewHolder.contentimg.setImageBitmap(ImageUtils.createVideoThumbnail
                    ("https://www.shop.example/" + img_url, MediaStore.Video.Thumbnails.MINI_KIND));
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player receives the full remote address under the resource key.
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("resource", "https://www.shop.example/"+img_url);
                    context.startActivity(intent);
                }
            });
        } else if(getItemViewType(position)==8){
            //发出去的地图
            viewHolder.contenttxt.setText("".equals(chatMessage.getContent()) ? "位置查阅地图:"
                    : chatMessage.getContent());
            // Empty content shows a fixed placeholder label instead of an address. Latitude and
            // longitude are parsed to doubles only when the row is tapped, so a non-numeric value
            // throws at click time rather than during binding. The head image URL is passed along
            // with them.
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(context, ShowLocationMapActivity2.class);
                    intent2.putExtra("lat", Double
                            .parseDouble(chatMessage.getLatitude()));
                    intent2.putExtra("lng", Double
                            .parseDouble(chatMessage.getLongitude()));
                    intent2.putExtra("headimg", chatMessage.getHeadimg());
                    context.startActivity(intent2);
                }
            });
        } else if (getItemViewType(position)==10){
            // Sent red-packet rows always show the fixed sent-packet image; the content is the
            // order number passed to the details screen.
            viewHolder.contentimg.setImageResource(R.drawable.redbagfa);
            final String oid_order_sn=chatMessage.getContent();
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(context, HongBaoInforActivity.class);
                    // The details screen reads the order number under the oid_order_sn key.
                    intent.putExtra("oid_order_sn",oid_order_sn);
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position)==1){
            //收到文本
            viewHolder.contenttxt.setText(chatMessage.getContent().replace("&#160;", " "));
        } else if(getItemViewType(position)==3){
            //收到的图片
            Glide.with(context)
                    .load("https://www.shop.example/" + chatMessage.getContent())
                    .apply(new RequestOptions().centerCrop().priority(Priority.HIGH))
                    .into(viewHolder.contentimg);
            // Rebuilds the URL from the captured chatMessage at click time, so it matches the
            // message this row was last bound to.
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add("https://www.shop.example/" + chatMessage.getContent());
                    intent.putExtra("image_urls", list);
                    intent.putExtra("image_index", 0);
                    context.startActivity(intent);
                }
            });
        }else if (getItemViewType(position)==5){
            //收到的语音
            viewHolder.duration.setText(Math.round(Float.parseFloat
                    (chatMessage.getDuration()))+"\"");
            ViewGroup.LayoutParams lp = viewHolder.framelayout
                    .getLayoutParams();
            // Same width rule as the sent voice row: linear up to 60 seconds, then capped.
            if(Float.parseFloat(mDatas.get(position).getDuration())>60){
                lp.width = mMaxItemWidth;
            }else {
                lp.width = (int) (mMinItemWidth+((mMaxItemWidth-mMinItemWidth)
                        /60f)*Float.parseFloat(mDatas.get(position).getDuration()));
            }
            viewHolder.framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap here resets only the previously tracked received icon; animView for
                    // sent clips is left alone.
                    if (animView_l!=null){
                        animView_l.setBackgroundResource
                                (R.drawable.adj_l);
                        animView_l=null;
                    }
                    animView_l=v.findViewById(R.id.receive_recorder_anim);
                    animView_l.setBackgroundResource(R.drawable.play_anim_left);
                    AnimationDrawable animationDrawable=
                            (AnimationDrawable)animView_l.getBackground();
                    animationDrawable.start();
                    // Received audio content is a relative path, so the base address is prepended
                    // before it is played.
                    MediaManager.playSound("https://www.shop.example/"+
                            chatMessage.getContent(),
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    animView_l.setBackgroundResource(R.drawable.adj_l);
                                }
                            });
                }
            });
        } else if (getItemViewType(position)==7){
            //收到的视频文件
            final String img_url=chatMessage.getContent();
            // Same thumbnail and player hand-off as the sent video row.
            viewHolder.contentimg.setImageBitmap(ImageUtils.createVideoThumbnail
                    ("https://www.shop.example/" + img_url, MediaStore.Video.Thumbnails.MINI_KIND));
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("resource", "https://www.shop.example/"+img_url);
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position)==9){
            //收到的地图
            viewHolder.contenttxt.setText("".equals(chatMessage.getContent()) ? "位置查阅地图:"
                    : chatMessage.getContent());
            // Same map hand-off as the sent location row.
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(context, ShowLocationMapActivity2.class);
                    intent2.putExtra("lat", Double
                            .parseDouble(chatMessage.getLatitude()));
                    intent2.putExtra("lng", Double
                            .parseDouble(chatMessage.getLongitude()));
                    intent2.putExtra("headimg", chatMessage.getHeadimg());
                    context.startActivity(intent2);
                }
            });
        } else if(getItemViewType(position)==11){
            //收到红包信息
            String[]content=chatMessage.getContent().split("\\|");
            // Content has the form groupId|orderId|message; for example "g1|o2|hi" gives qunid g1,
            // orderid o2 and text hi. Missing parts default to empty strings, and a missing
            // message defaults to "0". Because split drops trailing empty strings, "g1|o2|" also
            // produces the "0" default.
            final String qunid=content.length>0?content[0]:"";
            final String orderid=content.length>1?content[1]:"";
            String ordermsg=content.length>2?content[2]:"0";
            final String msg;
            // A message of "0", whether received or defaulted, shows the standard greeting
            // instead.
            if (ordermsg.equals("0")){
                msg="恭喜发财,大吉大利";
            }else {
                msg=ordermsg;
            }
            // Only the message text is bound here; the packet image itself comes from the layout.
            viewHolder.contentmsg.setText(msg);
            viewHolder.contentimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // orderid becomes the oid value and qunid is added as a second query
                    // parameter, giving oid=o2&qunid=g1 for the example above. The same string is
                    // handed to the dialog.
                    final String params=orderid+"&qunid="+qunid;
                    OkGo.<String>get("https://www.shop.example/android/hongbaoqiang.php"+
                            "?action=hongbaoquang&oid="+params)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    // A response body longer than 10 characters opens the dialog;
                                    // a body of 10 characters or fewer is shown as is in a toast.
                                    if (response.body().length()>10){
                                        MyAdvertisementView myAdvertisementView = new
                                                MyAdvertisementView(context,params);
                                        // Looks up the platform title divider by resource name and
                                        // makes it transparent before the dialog is shown.
                                        int dividerId = context.getResources()
                                                .getIdentifier("android:id/titleDivider",
                                                        null, null);
                                        View divider = myAdvertisementView
                                                .findViewById(dividerId);
                                        divider.setBackgroundColor(Color
                                                .TRANSPARENT);
                                        myAdvertisementView.showDialog();
                                    }else {
                                        Toast.makeText(context,response.body(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        } else if(getItemViewType(position)==12){
            //系统消息
            String content=chatMessage.getContent();
            // System rows show the content text exactly as received, without the entity
            // replacement used for received text.
            viewHolder.contenttxt.setText(content);
        }
        // Head image taps are cleared for system rows and for the first row and set for all other
        // rows. The null check covers system rows, whose holder has no head image.
        if (getItemViewType(position)==12 || position==0){
            if (viewHolder.headimg != null) {
                viewHolder.headimg.setOnClickListener(null);
            }
        }else {
            viewHolder.headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A userid of "robot" only shows a toast; any other id opens that user's home
                    // page.
                    if(chatMessage.getUserid().equals("robot")){
                        Toast.makeText(context,"我是神秘的星河网智能客服,别再戳我了!",Toast.LENGTH_SHORT).show();
                    }else {
                        // The adapter's context must be a ChatActivity, because it is cast and
                        // finished right after the profile screen starts.
                        Intent in= new Intent(context, UserHomeActivity.class);
                        in.putExtra("userid",chatMessage.getUserid());
                        context.startActivity(in);
                        ((ChatActivity)context).finish();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches one row's views; which fields are filled depends on the row type that inflated the
     * view.
     */
    private final class ViewHolder {
        TextView sendtime;

        ImageView headimg;
        ImageView contentimg;

        TextView contenttxt;
        TextView contentmsg;
        TextView name;

        TextView duration;
        /**
         * Voice bubble container whose width is set from the clip duration and which receives the
         * play tap.
         */
        View framelayout;

    }
}
