/*
 * Supplies the search engines offered in settings as a list of maps with "name", "des" and "url"
 * keys, each url holding a "[%]" placeholder for the query. The list is built on the first call
 * and kept in a static field, so later calls return the same instance. Its order sets the spinner
 * positions, and the custom entry comes last, which SettingsActivity treats as the editable one.
 */
package com.alrofen.fastqr;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchKit {
    public static final String GOOGLE_URL = "https://www.google.com/search?q=[%]";
    public static final String BING_URL = "http://www.bing.com/search?q=[%]";
    public static final String BAIDU_URL = "http://www.baidu.com/s?wd=[%]";
    /**
     * The custom entry starts with the Google pattern until the user sets their own.
     */
    public static final String CUSTOM_URL = GOOGLE_URL;

    private static List<HashMap<String, String>> engines = null;

    public static List<HashMap<String, String>> engineList(Context ctx) {
        // Labels come from the Context of the first call; later Contexts are not consulted.
        if(engines == null){
            engines = new ArrayList<>();
            HashMap<String, String> google = new HashMap<>();
            google.put("name", ctx.getString(R.string.google));
            google.put("des", ctx.getString(R.string.google_des));
            google.put("url", GOOGLE_URL);
            engines.add(google);

            HashMap<String, String> bing = new HashMap<>();
            bing.put("name", ctx.getString(R.string.bing));
            bing.put("des", ctx.getString(R.string.bing_des));
            bing.put("url", BING_URL);
            engines.add(bing);

            HashMap<String, String> baidu = new HashMap<>();
            baidu.put("name", ctx.getString(R.string.baidu));
            baidu.put("des", ctx.getString(R.string.baidu_des));
            baidu.put("url", BAIDU_URL);
            engines.add(baidu);

            HashMap<String, String> custom = new HashMap<>();
            custom.put("name", ctx.getString(R.string.custom));
            custom.put("des", ctx.getString(R.string.custom_des));
            custom.put("url", CUSTOM_URL);
            engines.add(custom);
        }
        return engines;
    }
}
