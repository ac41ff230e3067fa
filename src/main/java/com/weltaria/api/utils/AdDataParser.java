/*
 * Turns ad server JSON into AdData objects, caches the raw ad entries in a local SQLite store, and
 * also builds AdData from locally configured ad positions. saveAdsResponse checks the top-level
 * response and hands each adsinfo element, as a JSON string, to SqliteHelper. parseAdData maps the
 * fields of one such ad object onto an AdData. pickAds works from an AdPosition instead: it
 * chooses items by weight and passes each through buildAdData, which copies fields and loads
 * bitmaps from locale-specific zip documents. decryptConfig is separate and decrypts a config
 * payload with the static key unless the text already contains the status key.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltaria.api.config.model.AdItem;
import com.weltaria.api.config.model.AdPosition;
import com.weltaria.api.resource.AssetFiles;
import com.weltaria.api.resource.ZipUtil;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.NumberUtil;
import com.jh.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad data parser - parses ad JSON responses and builds ad data from configured positions
 */
public class AdDataParser {

    /**
     * AES key that decryptConfig passes to AesUtil.decrypt; it is static and shared by every call.
     */
    private static String decryptKey = "REPLACE_WITH_KEY";

    /**
     * Save ads response to SQLite cache
     * 
     * @param response API response JSON string
     * @param context  Application context
     * @throws JSONException JSON parsing error
     * @throws SDKException  response has no ads info or status is not success
     */
    public static void saveAdsResponse(String response, Context context) throws JSONException, SDKException {
        // Null or empty input is ignored silently: nothing is cached and no exception is thrown,
        // unlike a non-empty response that has no ads.
        if (response == null || response.length() <= 0) {
            return;
        }

        JSONObject json = new JSONObject(response);

        // Defaults used when the response omits a field; msg becomes the text of the SDKException
        // thrown below, so a response with no msg still fails with a message.
        String status = "error";
        String msg = "没有获取到正确的服务器返回的信息";
        String type = "error";
        // adid and type are read once from the top level and written into every cached row, so all
        // ads of one response share them; adid stays 0 if it is absent.
        int adid = 0;

        if (json.has(AdJsonKeys.keyStatus)) {
            status = json.getString(AdJsonKeys.keyStatus);
        }
        if (json.has(AdJsonKeys.keyMsg)) {
            msg = json.getString(AdJsonKeys.keyMsg);
        }
        if (json.has(AdJsonKeys.keyCount)) {
            json.getInt(AdJsonKeys.keyCount);
        }
        if (json.has(AdJsonKeys.keyType)) {
            type = json.getString(AdJsonKeys.keyType);
        }
        if (json.has(AdJsonKeys.keyDbtChange)) {
            json.getInt(AdJsonKeys.keyDbtChange);
        }
        if (json.has(AdJsonKeys.keyAdid)) {
            adid = json.getInt(AdJsonKeys.keyAdid);
        }
        if (json.has(AdJsonKeys.keyAdsReleaseTiem)) {
            json.getLong(AdJsonKeys.keyAdsReleaseTiem);
        }
        if (json.has(AdJsonKeys.keyAdsTimeRange)) {
            json.getLong(AdJsonKeys.keyAdsTimeRange);
        }

        // Both failure paths throw with msg: either the adsinfo array is missing, or status is
        // anything other than the exact string "success".
        if (json.has(AdJsonKeys.keyAdsinfo)) {
            if ("success".equals(status)) {
                JSONArray jsonArray = json.getJSONArray(AdJsonKeys.keyAdsinfo);
                // Each element is inserted as its own row as soon as it is read, so if a later
                // element is not a JSON object, getJSONObject throws after the earlier rows are
                // already stored.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    SqliteHelper.getInstance(context.getApplicationContext()).insertAdData(adid, type,
                            object.toString());
                }
            } else {
                throw new SDKException(msg);
            }
        } else {
            throw new SDKException(msg);
        }
    }

    /**
     * Parse ad data from JSON object
     * 
     * @param json JSON object containing ad data
     * @return AdData instance
     * @throws JSONException JSON parsing error
     */
    public static AdData parseAdData(JSONObject json) throws JSONException {
        // Fields are copied only when their key is present, so absent keys leave the AdData
        // defaults; a present key holding the wrong JSON type makes the getter throw
        // JSONException, which ends parsing for the whole ad.
        AdData adInfo = new AdData();

        // Shared by the download_track and tracking sections below and keyed by tracking type;
        // because tracking is read second, its entry replaces a download_track entry with the same
        // tkt.
        Map<String, Object> trackMap = new HashMap<String, Object>();

        if (json.has(AdJsonKeys.keyAdid)) {
            adInfo.setAdIdNum(json.getInt(AdJsonKeys.keyAdid)); // 当前广告id
        }

        if (json.has(AdJsonKeys.keyAdtype)) {
            adInfo.setAdType(json.getString(AdJsonKeys.keyAdtype));
        }

        if (json.has(AdJsonKeys.keyUrl)) {
            String url = json.getString(AdJsonKeys.keyUrl);
            adInfo.setUrl(url);
        }

        if (json.has(AdJsonKeys.keyCbw)) {
            adInfo.setCbw(json.getInt(AdJsonKeys.keyCbw));
        }

        if (json.has(AdJsonKeys.keyCbh)) {
            adInfo.setCbh(json.getInt(AdJsonKeys.keyCbh));
        }

        if (json.has(AdJsonKeys.keyW)) {
            // w and h are read with getString and then parsed, so both "320" and 320 work; a value
            // that does not parse falls back to the -1 passed to NumberUtil.parseInt.
            adInfo.setW(NumberUtil.parseInt(json.getString(AdJsonKeys.keyW), -1));
        }

        if (json.has(AdJsonKeys.keyH)) {
            adInfo.setH(NumberUtil.parseInt(json.getString(AdJsonKeys.keyH), -1));
        }
        if (json.has(AdJsonKeys.keyLogoUrl)) {
            adInfo.setLogoUrl(json.getString(AdJsonKeys.keyLogoUrl));
        }

        // ads title
        if (json.has(AdJsonKeys.keyTitle)) {
            adInfo.setTitle(json.getString(AdJsonKeys.keyTitle));
        }

        // ads subhead
        if (json.has(AdJsonKeys.keySubhead)) {
            adInfo.setSubhead(json.getString(AdJsonKeys.keySubhead));
        }

        // ads text
        if (json.has(AdJsonKeys.keyText)) {
            adInfo.setText(json.getString(AdJsonKeys.keyText));
        }

        // 背景颜色
        if (json.has(AdJsonKeys.keyBgcolor)) {
            adInfo.setBgColor(json.getString(AdJsonKeys.keyBgcolor));
        }
        // 旋转
        if (json.has(AdJsonKeys.keyRotate)) {

        }

        if (json.has(AdJsonKeys.keyIconurl)) {
            adInfo.setIconUrl(json.getString(AdJsonKeys.keyIconurl));
        }

        // 内嵌网页数据(H5数据)
        if (json.has(AdJsonKeys.keyH5data)) {
            String h5Data = json.getString(AdJsonKeys.keyH5data);
            adInfo.setH5Data(H5DataDecoder.decode(h5Data));
        }

        // 倒计时, "-1" 为自动
        if (json.has(AdJsonKeys.keyCountdown)) {
            String countdown = json.getString(AdJsonKeys.keyCountdown);

            // Only the exact string "-1" turns on auto mode. Otherwise the value is parsed with
            // 5000 as the fallback, and a parsed 0 is also replaced by 5000, so "0" gives 5000 and
            // "3000" gives 3000.
            if (countdown.equals("-1")) {
                adInfo.setCountdownAuto(true);
            } else {
                adInfo.setCountdownAuto(false);
                int duration = NumberUtil.parseInt(countdown, 5000);
                adInfo.setCountdown(duration == 0 ? 5000 : duration);
            }
        }

        if (json.has(AdJsonKeys.keyIsCc)) {
            adInfo.setCc(json.getBoolean(AdJsonKeys.keyIsCc));
        }

        if (json.has(AdJsonKeys.keyIsCst)) {
            adInfo.setCst(json.getBoolean(AdJsonKeys.keyIsCst));
        }

        if (json.has(AdJsonKeys.keySw)) {
            adInfo.setSw(json.getBoolean(AdJsonKeys.keySw));
        }
        if (json.has(AdJsonKeys.keyDbug)) {
            adInfo.setDbug(json.getBoolean(AdJsonKeys.keyDbug));
        }
        if (json.has(AdJsonKeys.keyAdsCloseType)) {
            adInfo.setAdsCloseType(json.getInt(AdJsonKeys.keyAdsCloseType));
        }

        // ads dl
        if (json.has(AdJsonKeys.keyDl)) {
            adInfo.setDl(json.getString(AdJsonKeys.keyDl));
        }

        if (json.has(AdJsonKeys.keyDwconfrim)) {
            // Applied only when the JSON value is a real boolean; a string such as "true" is
            // ignored and the flag keeps its default.
            Object isDwconfirm = json.get(AdJsonKeys.keyDwconfrim);
            if (isDwconfirm instanceof Boolean) {
                adInfo.setDwconfirm((boolean) isDwconfirm);
            }
        }

        if (json.has(AdJsonKeys.keyClickReqNext)) {
            String clickReqNext = json.getString(AdJsonKeys.keyClickReqNext);
            if (clickReqNext != null) {
                // Boolean.parseBoolean gives true only for a case-insensitive "true", so any other
                // text, including "1", gives false.
                adInfo.setClickReqNext(Boolean.parseBoolean(clickReqNext));
            }
        }

        if (json.has(AdJsonKeys.keyClickPosType)) {
            String clickposType = json.getString(AdJsonKeys.keyClickPosType);
            if (clickposType != null) {
                // A click position type that does not parse becomes 0.
                adInfo.setClickPosType(NumberUtil.parseInt(clickposType, 0));
            }
        }

        // action
        if (json.has(AdJsonKeys.keyAction)) {
            JSONObject action = json.getJSONObject(AdJsonKeys.keyAction);
            Map<String, Object> atuMap = new HashMap<String, Object>();
            // ads att
            if (action.has(AdJsonKeys.keyAtt)) {
                adInfo.setAtt(action.getString(AdJsonKeys.keyAtt));
            }
            // ads atu
            if (action.has(AdJsonKeys.keyAtu)) {
                // The atu URL is stored in a one-entry map under the atu key, and the file name
                // that CommonUtil.getUrlFileName finds in it for the .apk suffix becomes the app
                // name.
                String atu = action.getString(AdJsonKeys.keyAtu);
                atuMap.put(AdJsonKeys.keyAtu, atu);
                adInfo.setAtuParams(atuMap);
                adInfo.setAppName(CommonUtil.getUrlFileName(atu, ".apk"));
            }
            // ads dl
            if (action.has(AdJsonKeys.keyDl)) {
                List<String> dlList = new ArrayList<String>();
                // Inside action, dl is read as an array of strings, unlike the top-level dl string
                // above, although both use the same key constant.
                JSONArray dl = action.getJSONArray(AdJsonKeys.keyDl);
                if (dl != null && dl.length() > 0) {
                    for (int i = 0; i < dl.length(); i++) {
                        dlList.add(dl.getString(i));
                    }
                }
                adInfo.setDlList(dlList);
            }

            // ads dlpkg
            if (action.has(AdJsonKeys.keyDlpkg)) {
                adInfo.setDlPkg(action.getString(AdJsonKeys.keyDlpkg));
            }
            // download_track
            if (action.has(AdJsonKeys.keyDownloadTrack)) {
                JSONArray array = action.getJSONArray(AdJsonKeys.keyDownloadTrack);
                List<String> trackUrls = null;
                JSONObject trackObject = null;
                for (int i = 0; i < array.length(); i++) {
                    // Entries without tkt are skipped. An entry with tkt but no tku still records
                    // an empty list, so the type is known but has no URLs.
                    trackObject = array.getJSONObject(i);
                    trackUrls = new ArrayList<String>();
                    if (trackObject.has(AdJsonKeys.keyTkt)) {
                        if (trackObject.has(AdJsonKeys.keyTku)) {
                            JSONArray tku = trackObject.getJSONArray(AdJsonKeys.keyTku);
                            if (tku != null) {
                                for (int j = 0; j < tku.length(); j++) {
                                    trackUrls.add(tku.getString(j));
                                }
                            }
                        }
                        // A tkt repeated within the array overwrites the earlier list.
                        trackMap.put(trackObject.getString(AdJsonKeys.keyTkt), trackUrls);
                    }
                }
            }

        }

        // tracking
        if (json.has(AdJsonKeys.keyTracking)) {
            // Same entry format as download_track; since this runs afterwards, any tracking type
            // present in both ends up with these URLs.
            JSONArray array = json.getJSONArray(AdJsonKeys.keyTracking);
            List<String> trackUrls = null;
            JSONObject trackObject = null;
            for (int i = 0; i < array.length(); i++) {
                trackObject = array.getJSONObject(i);
                trackUrls = new ArrayList<String>();
                if (trackObject.has(AdJsonKeys.keyTkt)) {
                    if (trackObject.has(AdJsonKeys.keyTku)) {
                        JSONArray tku = trackObject.getJSONArray(AdJsonKeys.keyTku);
                        if (tku != null) {
                            for (int j = 0; j < tku.length(); j++) {
                                trackUrls.add(tku.getString(j));
                            }
                        }
                    }
                    trackMap.put(trackObject.getString(AdJsonKeys.keyTkt), trackUrls);
                }
            }
        }

        adInfo.setTrackMap(trackMap);

        // cAd
        if (json.has(AdJsonKeys.keyCAd)) {
            JSONArray cAdArray = json.getJSONArray(AdJsonKeys.keyCAd);
            List<Map<String, Object>> cAdMapList = new ArrayList<Map<String, Object>>();
            // Each cAd element becomes its own map holding only the keys it has, all read as
            // strings; an element with none of them still adds an empty map, so list positions
            // match the array.
            for (int i = 0; i < cAdArray.length(); i++) {
                Map<String, Object> cAdMap = new HashMap<String, Object>();
                JSONObject cAdObject = cAdArray.getJSONObject(i);
                if (cAdObject.has(AdJsonKeys.keyOccasion)) {
                    cAdMap.put(AdJsonKeys.keyOccasion, cAdObject.getString(AdJsonKeys.keyOccasion));
                }
                if (cAdObject.has(AdJsonKeys.keyCAdRes)) {
                    cAdMap.put(AdJsonKeys.keyCAdRes, cAdObject.getString(AdJsonKeys.keyCAdRes));
                }
                if (cAdObject.has(AdJsonKeys.keyCAdType)) {
                    cAdMap.put(AdJsonKeys.keyCAdType, cAdObject.getString(AdJsonKeys.keyCAdType));
                }
                if (cAdObject.has(AdJsonKeys.keyCAdh)) {
                    cAdMap.put(AdJsonKeys.keyCAdh, cAdObject.getString(AdJsonKeys.keyCAdh));
                }
                if (cAdObject.has(AdJsonKeys.keyCAdw)) {
                    cAdMap.put(AdJsonKeys.keyCAdw, cAdObject.getString(AdJsonKeys.keyCAdw));
                }
                cAdMapList.add(cAdMap);
            }
            adInfo.setCAdList(cAdMapList);
        }
        // vDtl
        if (json.has(AdJsonKeys.keyVDtl)) {
            JSONObject vDtlObject = json.getJSONObject(AdJsonKeys.keyVDtl);
            if (vDtlObject.has(AdJsonKeys.keyDelivery)) {
                adInfo.setDelivery(vDtlObject.getString(AdJsonKeys.keyDelivery));

            }
            if (vDtlObject.has(AdJsonKeys.keyKeep)) {
                adInfo.setKeep(vDtlObject.getInt(AdJsonKeys.keyKeep));

            }
            if (vDtlObject.has(AdJsonKeys.keyFormat)) {
                adInfo.setFormat(vDtlObject.getInt(AdJsonKeys.keyFormat));
            }
            if (vDtlObject.has(AdJsonKeys.keyVDura)) {
                adInfo.setVDura(vDtlObject.getInt(AdJsonKeys.keyVDura));

            }
            if (vDtlObject.has(AdJsonKeys.keyHs)) {
                adInfo.setHs(vDtlObject.getString(AdJsonKeys.keyHs));

            }
            if (vDtlObject.has(AdJsonKeys.keyVaildTime)) {
                adInfo.setVaildTime(vDtlObject.getLong(AdJsonKeys.keyVaildTime));

            }
            if (vDtlObject.has(AdJsonKeys.keyVUrl)) {
                String vUrl = vDtlObject.getString(AdJsonKeys.keyVUrl);
                adInfo.setVUrl(vUrl);

                // A non-empty video URL forces close type 3 and the video flag; because this runs
                // after the top-level adsCloseType read, it overrides that value.
                if (!TextUtils.isEmpty(vUrl)) {
                    adInfo.setAdsCloseType(3);
                    adInfo.setHasVideo(true);
                }
            }
            Map<String, Object> pgtdMap = null;
            // pgt
            if (vDtlObject.has(AdJsonKeys.keyPgt)) {
                JSONObject pgtObject = vDtlObject.getJSONObject(AdJsonKeys.keyPgt);

                if (pgtObject.has(AdJsonKeys.keyPgty)) {
                    String pgtyType = pgtObject.getString(AdJsonKeys.keyPgty);
                    adInfo.setPgty(pgtyType);

                }
                if (pgtObject.has(AdJsonKeys.keyPgtd)) {
                    JSONObject pgtdObject = pgtObject.getJSONObject(AdJsonKeys.keyPgtd);
                    pgtdMap = new HashMap<String, Object>();
                    List<String> list = null;

                    // Every pgtd key must map to an array; a non-array value throws JSONException
                    // out of parseAdData, unlike evt below.
                    Iterator it = pgtdObject.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        JSONArray array = pgtdObject.getJSONArray(key);

                        list = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                        pgtdMap.put(key, list);
                    }
                    adInfo.setPgtdMap(pgtdMap);
                }

            }
            // evt
            Map<String, Object> evtMap = null;
            if (vDtlObject.has(AdJsonKeys.keyEvt)) {
                JSONObject evtObject = vDtlObject.getJSONObject(AdJsonKeys.keyEvt);
                List<String> list = null;
                evtMap = new HashMap<String, Object>();

                Iterator it = evtObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    list = new ArrayList<String>();
                    // Failures for one evt key are swallowed, so that key still gets an entry
                    // holding the strings read before the failure, or none.
                    try {
                        JSONArray array = evtObject.getJSONArray(key);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                    } catch (Exception e) {
                    }

                    evtMap.put(key, list);
                }
                adInfo.setEvtMap(evtMap);
            }
        }
        return adInfo;
    }

    /**
     * Pick ads from position based on probability
     * 
     * @param context  Application context
     * @param position AdPosition containing available ad items
     * @return List of AdData objects
     */
    public static List<AdData> pickAds(Context context, AdPosition position) {

        // Returns null when the position has no items, but an empty list when the levels of the
        // eligible items sum to zero or less.
        String type = position.getName();
        List<AdData> adDataList = new ArrayList<AdData>();

        List<AdItem> items = position.getItems();

        if (items == null || items.size() < 1) {
            ApiLog.log(type, "list null");
            return null;
        }

        AdItem item = null;
        // Items whose ad type equals the GAMEID switch value (0 when unset) are left out of both
        // branches.
        int switchGameType = SwitchConfig.getInt("GAMEID", 0);
        // For the feeds placement every eligible item is built, in list order, with no random
        // choice.
        if (TextUtils.equals("feeds", type)) {
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (switchGameType != item.getAdType()) {
                    AdData adData = buildAdData(type, item);
                    adDataList.add(adData);
                }
            }

        } else {
            // sum level
            int sum = 0;
            // Weighted choice: with eligible levels 2, 0 and 3, sum is 5, and each item's chance
            // is its level divided by the sum, so 2/5, 0 and 3/5.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (switchGameType != item.getAdType()) {
                    sum += item.getLevel();
                }
            }
            ApiLog.log(type, " sum : " + sum);
            if (sum <= 0) {
                return adDataList;
            }
            // get random
            Random random = new Random();
            // nextInt(sum) returns 0 to sum-1, so sum must be positive, which the check above
            // ensures.
            int pick = random.nextInt(sum);
            ApiLog.log(type, " d : " + pick);
            // select
            int levelSum = 0;
            // Trace for levels 2, 0, 3: pick 0 or 1 stops at the first item (levelSum 2); pick 2
            // to 4 passes the zero-level item (still 2) and stops at the third (levelSum 5). A
            // level-0 item can never be chosen.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (switchGameType != item.getAdType()) {
                    levelSum += item.getLevel();
                    if (pick < levelSum) {
                        break;
                    }
                }
            }
            // Since pick is below the total, the loop always breaks at an eligible item with a
            // positive level, so item is never an excluded one here.
            AdData adData = buildAdData(type, item);
            adDataList.add(adData);
        }

        return adDataList;
    }

    /**
     * Build AdData from AdItem
     * 
     * @param type Ad type
     * @param item Ad item
     * @return AdData object
     */
    private static AdData buildAdData(String type, AdItem item) {
        // A null item is logged and yields null.
        if (item == null) {
            ApiLog.log(type, "platform null");
            return null;
        }
        AdData adData = new AdData();
        adData.setEnabled(true);
        adData.setAdType(type);
        adData.setAction(item.getUrl());
        adData.setPlatformType(item.getAdType());
        adData.setAdId(item.getAdId());
        adData.setContent(item.getContent());
        adData.setTitleAlt(item.getTitle());
        adData.setVideoUrl(item.getVideoUrl());
        // The bitmaps are looked up in the locale folder for this placement type.
        loadImages(adData, type);
        ApiLog.log(type, "adtype : " + type);
        // The close type depends only on the placement: 0 for ban, 1 for splash and 3 for all
        // others.
        if (TextUtils.equals("ban", type)) {
            adData.setAdsCloseType(0);
        } else if (TextUtils.equals("splash", type)) {
            adData.setAdsCloseType(1);
        } else {
            adData.setAdsCloseType(3);
        }
        // AdItem values are stored in the fields that parsed ads use: the priority as att text,
        // the deep link URL in the atu map, the ad id as dlPkg and the click URL as dl.
        adData.setAtt(String.valueOf(item.getPriority()));
        ApiLog.log(type, "platform.getAtu() : " + item.getDpUrl());
        Map<String, Object> atuMap = new HashMap<String, Object>();
        atuMap.put(AdJsonKeys.keyAtu, item.getDpUrl());
        adData.setAtuParams(atuMap);
        adData.setDlPkg(item.getAdId());
        adData.setDl(item.getClickUrl());
        return adData;
    }

    /**
     * Load images for ad data
     * 
     * @param adData AdData to load images for
     * @param type   Ad type (determines folder name)
     */
    private static void loadImages(AdData adData, String type) {
        // Each of the three bitmaps is set independently and may be null when its name is empty,
        // is not png or jpg, or cannot be loaded.
        adData.setImage(loadBitmap(adData.getImageName(), type));
        adData.setLogo(loadBitmap(adData.getLogoName(), type));
        adData.setIcon(loadBitmap(adData.getIconName(), type));
    }

    /**
     * Load bitmap by file name
     * 
     * @param name Image filename
     * @param type Ad type (determines folder name)
     * @return Bitmap or null
     */
    private static Bitmap loadBitmap(String name, String type) {
        ApiLog.log(type, "doDbtApiImage name : " + name);
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // Only the last path segment is kept, so "a/b/img.png" is looked up as "img.png".
        if (name.contains("/")) {
            String[] items = name.split("/");
            name = items[items.length - 1];
        }

        // The extension check is case-sensitive, so "IMG.PNG" is rejected.
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            ApiLog.log(type, "doDbtApiImage name is not png jpg: " + name);
            return null;
        }

        // locale
        String path = type + (isChineseLocale() ? AssetFiles.SUFFIX_ZH : AssetFiles.SUFFIX_EN);
        return ZipUtil.loadBitmap(name, ZipUtil.getDocumentPath(path, false));
    }

    private static boolean isChineseLocale() {
        // Locale.toString gives forms such as zh_CN or zh_CN_#Hans, so prefix matching also
        // accepts script variants, while zh_SG and other regions count as English.
        String lang = Locale.getDefault().toString();
        if (TextUtils.isEmpty(lang)) {
            return false;
        }

        return "zh".equals(lang) || lang.startsWith("zh_CN") || lang.startsWith("zh_TW") || lang.startsWith("zh_HK");
    }

    public static String decryptConfig(String result) {
        // Text that contains the status key is treated as plain JSON and returned unchanged; only
        // non-empty text without it is decrypted.
        if (!TextUtils.isEmpty(result) && !result.contains(AdJsonKeys.keyStatus)) {
            try {
                result = AesUtil.decrypt(result, decryptKey, null);
            } catch (Exception e) {
                // On failure the exception is logged and the original input is returned, so the
                // caller may receive text that is still encrypted.
                DebugLog.LogDForConfig("getDecryptConfig e : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }
}
