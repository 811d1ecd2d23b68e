/*
 * Carries one user record, every field a string, that Gson fills by JSON property name, with
 * factories for a single object or an array, each read from the whole text or from the value under
 * one key.
 */
package com.valtavel.wanbaowang.daili.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneUserBeans {
	public String userid;
	public String nickname;
	public String headimg;
	public String wxheadimgurl;
	public String regtime;
	public String longitude;
	public String latitude;
	public String lasttime;
	public String starttime;
	public String endtime;

	public static ZoneUserBeans objectFromData(String str) {

		return new Gson().fromJson(str, ZoneUserBeans.class);
	}

	/**
	 * A JSONException from parsing str or reading key is printed and null is returned.
	 */
	public static ZoneUserBeans objectFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);

			return new Gson().fromJson(jsonObject.getString(key), ZoneUserBeans.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<ZoneUserBeans> arrayZoneUserBeansFromData(String str) {

		Type listType = new TypeToken<ArrayList<ZoneUserBeans>>() {
		}.getType();

		return new Gson().fromJson(str, listType);
	}

	/**
	 * On a JSONException this returns a new empty ArrayList rather than null.
	 */
	public static List<ZoneUserBeans> arrayZoneUserBeansFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			Type listType = new TypeToken<ArrayList<ZoneUserBeans>>() {
			}.getType();

			return new Gson().fromJson(jsonObject.getString(key), listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
