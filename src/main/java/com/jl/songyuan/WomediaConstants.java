package com.jl.songyuan;

import android.os.Environment;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class WomediaConstants {
	/** The app's folder on external storage: image cache and downloads. */
	public static String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/songyuan";
	/** The platform of the third-party login under way. */
	public static SHARE_MEDIA THREAD_LOGIN_TYPE;
	/** The list position of the news item opened last, -1 when none. */
	public static int readNewsItem = -1;
}
