/*
 * Holds one record whose fields Gson fills by JSON property name, with static factories that parse
 * a whole JSON text or the value under one key of a JSON object, as a single object or an
 * ArrayList.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaQuanFenFaBeans {
	/**
	 * Every field is a String; Gson stores a JSON number in such a field as its text, so values
	 * like money or amount must be parsed before any arithmetic.
	 */
	public String id;
	public String userid;
	public String proxyid;
	public String kano;
	public String name;
	public String money;
	public String minmoney;
	public String per;
	public String remainder;
	public String starttime;
	public String endtime;
	public String touserid;
	public String isfabu;
	public String addtime;
	public String isdelete;
	public String isover;
	public String kaquanname;
	public String goodstype;
	public String amount;
	public String beizhu;
	public String background;
	public String shopid;
	public String shopaddress;
	public String shoptel;
	public String longitude;
	public String latitude;
	public String qiangshuliang;
	public String tousername;
	public String touserheadimg;
	public String headimg;
	public String district;

	public static KaQuanFenFaBeans objectFromData(String str) {

		return new Gson().fromJson(str, KaQuanFenFaBeans.class);
	}

	/**
	 * A JSONException while parsing str or reading key is printed and null is returned.
	 */
	public static KaQuanFenFaBeans objectFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);

			return new Gson().fromJson(jsonObject.getString(key), KaQuanFenFaBeans.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<KaQuanFenFaBeans> arrayKaQuanFenFaBeansFromData(String str) {

		Type listType = new TypeToken<ArrayList<KaQuanFenFaBeans>>() {
		}.getType();

		return new Gson().fromJson(str, listType);
	}

	/**
	 * The same failure here yields a new empty ArrayList instead of null.
	 */
	public static List<KaQuanFenFaBeans> arrayKaQuanFenFaBeansFromData(String str, String key) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			Type listType = new TypeToken<ArrayList<KaQuanFenFaBeans>>() {
			}.getType();

			return new Gson().fromJson(jsonObject.getString(key), listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
