/*
 * Opens the feedback screen from inside the app and hands it a web address built from app and
 * device details. startFeedback gets that address from buildFeedbackUrl, which takes the key-value
 * map from buildParams, URL-encodes each value with encodeParam and joins the pairs into a query
 * string. currentLanguageCode supplies the lang value. The query keys come from the KEY_
 * constants, while the intent extra names are literal strings that the receiving activity has to
 * read under the same spelling. All members are static.
 */
package com.tallara.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;

import com.weltaria.common.AppType;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DeviceIdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 从App内启动反馈“我们”界面
 */

public class FeedbackLauncher {

    /**
     * Query-string parameter names used by buildParams; changing a spelling changes the URL the
     * feedback page receives.
     */
    private static final String KEY_APP_ID = "appid";
    private static final String KEY_DEVICE_ID = "deviceid";
    private static final String KEY_PACKAGE_ID = "pkgid";
    private static final String KEY_APP_VERSION = "appver";
    private static final String KEY_DEVICE_VERSION = "devver";
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_DEVICE_MODEL = "devicemodel";
    private static final String KEY_OS = "os";
    private static final String KEY_CHANNEL = "chnl";
    private static final String KEY_OS_VERSION = "osver";
    private static final String KEY_IS_ROOT = "isroot";

    private static final String KEY_PROXY = "proxy";
    private static final String KEY_UMENG_APPKEY = "UMENG_APPKEY";
    
    private static final String LOG_TAG = "DBT-Feedback";
    
    private static final int UNSET = -1;
    private static final int ON = 1;
    private static final int OFF = 0;

	private static int cachedState = UNSET;

	/**
	 * Precondition: context must be an Activity, because it is cast directly; any other Context
	 * throws ClassCastException before the intent is built. The offline extra is always an empty
	 * string, and the title comes from a string resource.
	 */
	public static void startFeedback(Context context) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, FeedBackAct.class);

		//for online feedback page
		intent.putExtra("onlineUrl", buildFeedbackUrl(context));

		//for local offline feedback page
		intent.putExtra("offlineUrl", "");
		intent.putExtra("title", context.getResources().getString(R.string.feedbacktitle));
		activity.startActivity(intent);
	}

    private static String buildFeedbackUrl(Context context){
        String feedbackUrl = HostHelper.resolveHost("https://feedback.example");

        feedbackUrl += "/FeedbackServer/feedback/new.do";
        
        Map<String, String> params = buildParams(context);
        // The loop writes each pair as key=encodedValue and counts pairs so that no separator
        // follows the last one: three entries give ?a=1&b=2&c=3 with no trailing ampersand. Keys
        // are appended unencoded, which works because every key used is a fixed lowercase
        // constant. The order of pairs follows HashMap iteration, so it is not fixed.
        StringBuilder  result = new StringBuilder (feedbackUrl);
        int          i      = 0;
        // buildParams always returns a filled map, so the question mark is always appended; the
        // guard would only leave the bare path for a null or empty map.
        if (params != null && !params.isEmpty()) {
            result.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(entry.getKey());
                result.append('=');
                result.append(encodeParam(entry.getValue()));
                if (++i == params.size()) {
                    break;
                }
                result.append('&');
            }
        }
        String url = result.toString();
        
        UserAppHelper.LogD(LOG_TAG, "URL：" + url);
        return url;
    }

	/**
	 * build query params
	 */
    private static Map<String, String> buildParams(Context context){
        // Each key is put once, so no value overwrites another; a helper that returns null leaves
        // a null value, which encodeParam turns into an empty string.
        Map<String, String> result = new HashMap<String, String>();
        // device id
        result.put(KEY_DEVICE_ID, UserAppHelper.getDeviceId(false)); 
        // Only the SDK app type sends proxy=1 and takes appid from DeviceIdUtil; every other type
        // leaves proxy out and takes appid from UserAppHelper's app key.
        if(AppType.SDK.equals(UserAppHelper.getAppType())){
        	result.put(KEY_PROXY, "1");
        	result.put(KEY_APP_ID, DeviceIdUtil.getAppId(context));
        }else{
        	result.put(KEY_APP_ID, UserAppHelper.getUmengAppKey());		//UMeng AppId
        }

        // Device properties
        // Package name
        result.put(KEY_PACKAGE_ID, UserAppHelper.getAppPkgName(context));
        // Version name
        result.put(KEY_APP_VERSION, UserAppHelper.getVersionName(context)); 
        result.put(KEY_DEVICE_VERSION, "1.1");

        result.put(KEY_LANGUAGE, currentLanguageCode());
        // Four build fields are joined by commas, as in maker,product,brand,model; encodeParam
        // later escapes each comma as %2C. Locale.ENGLISH keeps the formatting independent of the
        // device locale.
        result.put(KEY_DEVICE_MODEL, String.format(Locale.ENGLISH, "%s,%s,%s,%s",
                android.os.Build.MANUFACTURER, android.os.Build.PRODUCT, android.os.Build.BRAND, android.os.Build.MODEL));
        result.put(KEY_OS, "1");
        result.put(KEY_OS_VERSION, UserAppHelper.getOsVersion());
        result.put(KEY_CHANNEL, UserAppHelper.getAppChannelStatic());

        result.put(KEY_IS_ROOT, UserAppHelper.isRootSystem() ? "1" : "0");

        return result;
    }

    /**
     * URL-encodes a parameter value; null becomes an empty string.
     */
    private static String encodeParam(String value) {
        try {
            if (value == null) {
                return "";
            }
            // Spaces become '+' and reserved characters become %XX escapes, so "a b&c" turns into
            // a+b%26c and cannot split the query string. If UTF-8 were refused, the raw value
            // would be returned unescaped.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	return value;
        }
    }
    
    @TargetApi(24)
    private static String currentLanguageCode(){
        // On API 24 and up, the first entry of the user's locale list is used; older versions fall
        // back to the default locale. The language code is then mapped to one of the labels below.
        Locale locale = Build.VERSION.SDK_INT >= 24 ? LocaleList.getDefault().get(0) : Locale.getDefault();
        String lang = locale.getLanguage();
        String retStr;
        if (lang.contains("zh"))
        {
            // Traditional Chinese is chosen by region: a locale that prints as zh_TW or zh_HK
            // gives zh-TW, while zh_CN or plain zh gives zh.
            if(locale.toString().contains("zh_TW") || locale.toString().contains("zh_HK"))
				retStr = "zh-TW";
            else
                retStr = "zh";
		}
		else if(Locale.ENGLISH.getLanguage().equals(lang)
				|| Locale.UK.getLanguage().equals(lang)
				|| Locale.US.getLanguage().equals(lang)) {
			// The country constants in these branches (UK, US, FRANCE and so on) carry the same
			// language code as their base language, so each branch tests one code: en_GB and en_US
			// both give en.
			retStr = "en";
		}
        else if(Locale.FRANCE.getLanguage().equals(lang)
                || Locale.FRENCH.getLanguage().equals(lang)) {
            retStr = "fr";
        }
        else if(Locale.ITALIAN.getLanguage().equals(lang)
                || Locale.ITALY.getLanguage().equals(lang)) {
            retStr = "it";
        }
        else if(Locale.GERMAN.getLanguage().equals(lang)
                || Locale.GERMANY.getLanguage().equals(lang)
                || Locale.GERMAN.getLanguage().equals(lang)) {
            retStr = "de";
        }
        else if (Locale.KOREAN.getLanguage().equals(lang)
                || Locale.KOREA.getLanguage().equals(lang)) {
            retStr = "ko";
        }
        else if(Locale.JAPAN.getLanguage().equals(lang)
                || Locale.JAPANESE.getLanguage().equals(lang)) {
            retStr = "ja";
        }
        else if("ru".equalsIgnoreCase(lang)) {
            retStr = "ru";
        }
        else if("es".equalsIgnoreCase(lang)) {
            retStr = "es";
        }
        else if("pt".equalsIgnoreCase(lang)) {
            retStr = "pt";
        }
        else if("ms".equalsIgnoreCase(lang)) {
            retStr = "ms";
        }
        else if("in".equalsIgnoreCase(lang)) {
            retStr = "in";
        }
        else {
            // A language not listed, such as th, is reported as other rather than passed through.
            retStr = "other";
        }
        return retStr;
    }

}
