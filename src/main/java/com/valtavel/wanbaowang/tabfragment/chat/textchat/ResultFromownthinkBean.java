/*
 * Pulls the reply text out of nested JSON, reading data, then info, then text, and parsing each
 * intermediate value again as a JSON object.
 */
package com.valtavel.wanbaowang.tabfragment.chat.textchat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: ownthink 接口数据解析
 */

public class ResultFromownthinkBean {
    /**
     * Any parse failure or missing key returns a fixed error string instead of throwing.
     */
    public static String gettext(String data) {
        try {
            JSONObject object=new JSONObject(data);
            String di= object.getString("data");
            String infor= new JSONObject(di).getString("info");
            String text=new JSONObject(infor).getString("text");
            return text;
        } catch (JSONException e) {
            e.printStackTrace();
            return "解释错误";
        }
    }
}
