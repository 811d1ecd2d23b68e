/*
 * Static wrappers over one private SharedPreferences file named app_cache. Every put opens the
 * file and commits one key synchronously; every get returns the stored value or a fixed default: 0
 * for numbers, "" for strings, false for booleans. A key must be read with the same type it was
 * written with, because SharedPreferences throws ClassCastException on a type mismatch. This is
 * why the location listener stores float coordinates under different keys from its string copies.
 */
package com.valtavel.wanbaowang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具
 */
public class CacheUtils {

	/**
	 * 写入缓存
	 */
	public static void putLong(Context context, String key, long values) {
		// commit blocks until the write reaches disk; its boolean result is dropped.
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(key, values).commit();// 写入缓存
	}

	/**
	 * 读取缓存
	 */
	public static long getLong(Context context,String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        // A missing key gives 0.
        return sharedPreferences.getLong(key,0);
	}

	/**
	 * 写入缓存
	 */
	public static void putFloat(Context context, String key, float values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
		sharedPreferences.edit().putFloat(key, values).commit();// 写入缓存
	}

	/**
	 * 读取缓存
	 */
	public static float getFloat(Context context,String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        // A stored 0 and a missing key look the same, so latitude_ reads 0.0 until the first
        // location fix.
        return sharedPreferences.getFloat(key,0);
	}

	/**
	 * 写入缓存
	 */
	public static void putString(Context context, String key, String values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, values).commit();// 写入缓存
	}

	/**
	 * 读取缓存
	 */
	public static String getString(Context context,String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
        // A missing key gives "", the same as a stored empty string.
        return sharedPreferences.getString(key,"");
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("app_cache",
				context.MODE_PRIVATE);
		// A missing key gives false.
		return sp.getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("app_cache",
				context.MODE_PRIVATE);
		// MODE_PRIVATE is a static constant, so reading it through the instance gives the same
		// value as Context.MODE_PRIVATE.
		sp.edit().putBoolean(key, value).commit();
	}
}
