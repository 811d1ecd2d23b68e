/*
 * Represents one log row that Gson fills by JSON property name; both log activities build their
 * lists through the unkeyed array factory, and DaiLiLogRecyclerAdapter reads these fields to draw
 * each row.
 */
package com.valtavel.wanbaowang.daili.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaQuanLogBean {
	public String id;
	public String proxyid;
	public String userid;
	public String shopid;
	public String kaid;
	public String kaitemid;
	public String addtime;
	public String content;
	public String nickname;
	public String headimg;
	/**
	 * DaiLiLogRecyclerAdapter hides the recipient block when this equals "0", and otherwise shows
	 * it only if tousernick and touserheadimg are both non-empty.
	 */
	public String touserid;
	public String tousernick;
	public String touserheadimg;

	public static KaQuanLogBean objectFromData(String str) {

		return new Gson().fromJson(str, KaQuanLogBean.class);
	}

	/**
	 * Reads the value under key as text and parses it with Gson; a JSONException is printed and
	 * null is returned.
	 */
	public static KaQuanLogBean objectFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);

			return new Gson().fromJson(jsonObject.getString(key), KaQuanLogBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<KaQuanLogBean> arrayKaQuanLogBeanFromData(String str) {

		Type listType = new TypeToken<ArrayList<KaQuanLogBean>>() {
		}.getType();

		return new Gson().fromJson(str, listType);
	}

	public static List<KaQuanLogBean> arrayKaQuanLogBeanFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			Type listType = new TypeToken<ArrayList<KaQuanLogBean>>() {
			}.getType();

			return new Gson().fromJson(jsonObject.getString(key), listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
