/*
 * Builds one robot reply row. It makes a blocking GET to the bot with the user's text, has
 * ResultFromownthinkBean.gettext pull the answer out of the reply body, and fills in fixed robot
 * identity fields and the current time.
 */
package com.valtavel.wanbaowang.tabfragment.chat.textchat;

import com.lzy.okgo.OkGo;

/**
 * The robot chat: asks the ownthink bot and turns its answer into a received row. Blocking, so
 * callers run it off the main thread.
 */
public class ChatWithownthink {

    /**
     * msg is the user's text, already URI-encoded.
     */
    public static ChatMessage sendMessage(String msg) {
        String text;
        // try-with-resources closes the response; any failure, whether from the network or the
        // parsing, is caught below.
        try (okhttp3.Response response = OkGo.<String>get("https://api.ownthink.example/bot?appid=wanbaowang&spoken=" + msg).execute()) {
            text = ResultFromownthinkBean.gettext(response.body().string());
        } catch (Exception e) {
            // Any exception puts a fixed notice text in place of the answer, so the caller always
            // gets a message back.
            text = "网络不通,请稍后再试";
        }
        ChatMessage message = new ChatMessage();
        message.setContent(text);
        message.setCtype("1");
        message.setUserid("robot");
        message.setName("万宝网智能客服");
        message.setHeadimg("https://www.shop-portal.example/adv3/view/images/logo.jpg");
        // Milliseconds are divided down to whole seconds and cast to int, e.g. 5000 ms gives "5".
        message.setSendtime("" + (int) (System.currentTimeMillis() / 1000));
        return message;
    }
}
