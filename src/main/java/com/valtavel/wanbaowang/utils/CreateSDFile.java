package com.valtavel.wanbaowang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Works out the image folder on external storage, or in internal files when no card is mounted.
 */
public class CreateSDFile {
	/**
	 * 创建存放图片缓存的文件夹
	 */
	public static final String FILEDIR = "/Img_wanbaowang/Tmp";
	/**
	 * 创建存放缓存工具类的文件夹
	 */
	public static final String FILECACHE = "/Img_wanbaowang/cache";
	/**
	 * 存放apk文件
	 */
	public static final String FILEAPK = "/Img_wanbaowang/apk";
	/**
	 * Rewritten by every getSdPath call.
	 */
	private static String FILEROOT;

	/**
	 * 判断SD卡是否存在
	 */
	public static boolean checkSdCard() {
		// Only MEDIA_MOUNTED counts; a read-only card falls back to internal storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 文件地址
	 *
	 * @param context
	 */
	public static String getSdPath(Context context) {
		// 当有内存卡的时候
		if (checkSdCard()) {
			FILEROOT = Environment.getExternalStorageDirectory() + FILEDIR;
		} else {// 没有内存卡的时候
			FILEROOT = context.getFilesDir().getAbsolutePath() + FILEDIR;
		}
		return FILEROOT;
	}

	/**
	 * 创建一个文件夹
	 *
	 * @param context
	 * @param fileDir
	 */
	public static void createFileDir(Context context, String fileDir) {
		// getSdPath ends in FILEDIR, so the folder goes under the root two levels up:
		// FILECACHE becomes <root>/Img_wanbaowang/cache.
		String path = new File(getSdPath(context)).getParentFile().getParent() + fileDir;
		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}
	}

	/**
	 * 创建多个文件夹
	 *
	 * @param context
	 */
	public static void createAllFile(Context context) {
		createFileDir(context, CreateSDFile.FILECACHE);
		createFileDir(context, CreateSDFile.FILEAPK);
	}
}
