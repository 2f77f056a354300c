/*
 * Keeps the app's settings in memory and moves them to and from the private "env" preferences
 * file. load fills a Conf with stored values or defaults, then derives currentEngineUrl from
 * engineIdx. save writes back the four stored fields but not the derived URL.
 */
package com.alrofen.fastqr;

import android.content.Context;
import android.content.SharedPreferences;

public class Conf {

	public static final String SP_ENV = "env";
	public static final String SP_DIRECT_SCAN = "direct_scan";
	public static final String SP_BEEP = "beep";
	public static final String SP_SEARCH_ENGINE_IDX = "search_engine";
	public static final String SP_CUSTOM_URL = "custom_url";

	public static final int IDX_GOOGLE = 0;
	public static final int IDX_BING = 1;
	public static final int IDX_BAIDU = 2;
	public static final int IDX_CUSTOM = 3;

	public boolean directScan;
	public boolean beep;
	public int engineIdx;
	public String customUrl;

	public String currentEngineUrl;

	/**
	 * Defaults are no direct scan, beep on, Google, and the Google URL as the custom URL.
	 */
	public static void load(Context ctx, Conf conf) {
		SharedPreferences sp = ctx.getSharedPreferences(SP_ENV, Context.MODE_PRIVATE);
		conf.directScan = sp.getBoolean(SP_DIRECT_SCAN, false);
		conf.beep = sp.getBoolean(SP_BEEP, true);
		conf.engineIdx = sp.getInt(SP_SEARCH_ENGINE_IDX, IDX_GOOGLE);
		conf.customUrl = sp.getString(SP_CUSTOM_URL, "https://www.google.com/search?q=[%]");
		updateEngine(conf);
	}

	/**
	 * An index outside 0..3 matches no case and leaves currentEngineUrl as it was, which is null
	 * on a fresh Conf. Call this again after changing engineIdx or customUrl, because save does
	 * not refresh the URL.
	 */
	public static void updateEngine(Conf conf) {
		switch (conf.engineIdx) {
		case IDX_GOOGLE:
			conf.currentEngineUrl = "https://www.google.com/search?q=[%]";
			break;
		case IDX_BING:
			conf.currentEngineUrl = "http://www.bing.com/search?q=[%]";
			break;
		case IDX_BAIDU:
			conf.currentEngineUrl = "http://www.baidu.com/s?wd=[%]";
			break;
		case IDX_CUSTOM:
			conf.currentEngineUrl = conf.customUrl;
			break;
		}
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public static boolean save(Context ctx, Conf conf) {
		SharedPreferences sp = ctx.getSharedPreferences(SP_ENV, Context.MODE_PRIVATE);
		return sp.edit()
				.putBoolean(SP_DIRECT_SCAN, conf.directScan)
				.putBoolean(SP_BEEP, conf.beep)
				.putInt(SP_SEARCH_ENGINE_IDX, conf.engineIdx)
				.putString(SP_CUSTOM_URL, conf.customUrl)
				.commit();
	}
}
