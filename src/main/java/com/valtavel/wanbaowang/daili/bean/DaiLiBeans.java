/*
 * Holds one record as public String fields that Gson fills by JSON property name, with static
 * factories that parse either a whole JSON text or the text stored under one key of a JSON object.
 */
package com.valtavel.wanbaowang.daili.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiLiBeans {
	public String id;
	public String dailiid;
	public String userid;
	public String fee;
	public String paytime;
	public String ispay;
	public String starttime;
	public String endtime;
	public String addtime;
	public String province;
	public String city;
	public String district;
	public String zone;
	public String town;
	public String code;

	public static DaiLiBeans objectFromData(String str) {

		return new Gson().fromJson(str, DaiLiBeans.class);
	}

	/**
	 * For {"data":{...}} and key "data", org.json reads the inner value as a string and Gson
	 * parses that text; a JSONException is printed and yields null.
	 */
	public static DaiLiBeans objectFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);

			return new Gson().fromJson(jsonObject.getString(key), DaiLiBeans.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<DaiLiBeans> arrayDaiLiBeansFromData(String str) {

		Type listType = new TypeToken<ArrayList<DaiLiBeans>>() {
		}.getType();

		return new Gson().fromJson(str, listType);
	}

	/**
	 * Same keyed lookup for arrays, but a JSONException yields a new empty ArrayList instead of
	 * null.
	 */
	public static List<DaiLiBeans> arrayDaiLiBeansFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			Type listType = new TypeToken<ArrayList<DaiLiBeans>>() {
			}.getType();

			return new Gson().fromJson(jsonObject.getString(key), listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
