/*
 * Holds one ad as plain values set one by one through setters, plus its loaded bitmaps; it does no
 * parsing or checking itself, so each field keeps its Java default (0, false or null) until its
 * setter runs. Several setters store under a different name than their own: setUrl into imageUrl,
 * setW and setH into width and height, setSubhead into subText, setTrackMap into trackUrls.
 * setTitle and setTitleAlt both write the title field. A few methods derive an answer instead of
 * returning a field: getAtu reads one entry of the atu params, isCompositeImage tests the logo
 * bitmap, and getImageName prefers the action over the image URL.
 */
package com.weltaria.api.utils;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * One ad: what the ad API answered (AdDataParser.parseAdData) or what was picked from the ads
 * config (AdDataParser.pickAds), with the images loaded for it.
 */
public class AdData {

    /**
     * The getters return the stored lists, maps and bitmaps by reference, so a change made through
     * a returned object shows up in this ad too.
     */
    private int adIdNum;
    private String adId;
    private String adType;
    private boolean enabled;
    private int platformType;
    /**
     * The action also serves as the image's name: getImageName returns it ahead of imageUrl
     * whenever it is non-null.
     */
    private String action;
    private String imageUrl;
    private int cbw;
    private int cbh;
    private int width;
    private int height;
    private String logoUrl;
    private String iconUrl;
    private String title;
    private String subText;
    private String text;
    private String content;
    private String bgColor;
    private String h5Data;
    private boolean countdownAuto;
    private int countdown;
    private boolean cc;
    private boolean cst;
    private boolean sw;
    private boolean dbug;
    private int adsCloseType;
    private String dl;
    private List<String> dlList;
    private String dlPkg;
    private boolean dwconfirm;
    private boolean clickReqNext;
    private int clickPosType;
    private String att;
    /**
     * Read only through getAtu, which looks up a single key; this class reads no other entry of
     * the map.
     */
    private Map<String, Object> atuParams;
    private String appName;
    private Map<String, Object> trackUrls;
    private List<Map<String, Object>> cAdList;
    private String delivery;
    private int keep;
    private int format;
    private int vDura;
    private String hs;
    private long vaildTime;
    private String vUrl;
    private String videoUrl;
    private boolean hasVideo;
    private String pgty;
    private Map<String, Object> pgtdMap;
    private Map<String, Object> evtMap;
    /**
     * Each of the three bitmaps stays null until its setter runs; nothing in this class decodes or
     * loads them.
     */
    private Bitmap image;
    /**
     * The logo decides isCompositeImage and is also what getSubImage returns, so setting a
     * non-null logo turns this ad into a composite image.
     */
    private Bitmap logo;
    private Bitmap icon;

    public void setAdIdNum(int adIdNum) {
        this.adIdNum = adIdNum;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Stored as imageUrl, which getImageName falls back to when action is null.
     */
    public void setUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCbw(int cbw) {
        this.cbw = cbw;
    }

    public void setCbh(int cbh) {
        this.cbh = cbh;
    }

    /**
     * Stored as width, so getWidth reads it back; setH does the same with height.
     */
    public void setW(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setH(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stored as subText and read back through getSubText.
     */
    public void setSubhead(String subText) {
        this.subText = subText;
    }

    public String getSubText() {
        return subText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setH5Data(String h5Data) {
        this.h5Data = h5Data;
    }

    public void setCountdownAuto(boolean countdownAuto) {
        this.countdownAuto = countdownAuto;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setCc(boolean cc) {
        this.cc = cc;
    }

    public void setCst(boolean cst) {
        this.cst = cst;
    }

    public void setSw(boolean sw) {
        this.sw = sw;
    }

    public void setDbug(boolean dbug) {
        this.dbug = dbug;
    }

    public void setAdsCloseType(int adsCloseType) {
        this.adsCloseType = adsCloseType;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public void setDlList(List<String> dlList) {
        this.dlList = dlList;
    }

    public void setDlPkg(String dlPkg) {
        this.dlPkg = dlPkg;
    }

    public void setDwconfirm(boolean dwconfirm) {
        this.dwconfirm = dwconfirm;
    }

    public void setClickReqNext(boolean clickReqNext) {
        this.clickReqNext = clickReqNext;
    }

    public void setClickPosType(int clickPosType) {
        this.clickPosType = clickPosType;
    }

    public void setAtt(String att) {
        this.att = att;
    }

    public void setAtuParams(Map<String, Object> atuParams) {
        this.atuParams = atuParams;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Stored as trackUrls and read back through getTrackUrls.
     */
    public void setTrackMap(Map<String, Object> trackUrls) {
        this.trackUrls = trackUrls;
    }

    public Map<String, Object> getTrackUrls() {
        return trackUrls;
    }

    public void setCAdList(List<Map<String, Object>> cAdList) {
        this.cAdList = cAdList;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setVDura(int vDura) {
        this.vDura = vDura;
    }

    public void setHs(String hs) {
        this.hs = hs;
    }

    public void setVaildTime(long vaildTime) {
        this.vaildTime = vaildTime;
    }

    public void setVUrl(String vUrl) {
        this.vUrl = vUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setPgty(String pgty) {
        this.pgty = pgty;
    }

    public void setPgtdMap(Map<String, Object> pgtdMap) {
        this.pgtdMap = pgtdMap;
    }

    public void setEvtMap(Map<String, Object> evtMap) {
        this.evtMap = evtMap;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getAdIdNum() {
        return adIdNum;
    }

    public String getAdType() {
        return adType;
    }

    public int getCbw() {
        return cbw;
    }

    public int getCbh() {
        return cbh;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getH5Data() {
        return h5Data;
    }

    public String getDl() {
        return dl;
    }

    public List<String> getDlList() {
        return dlList;
    }

    public String getDlPkg() {
        return dlPkg;
    }

    public int getClickPosType() {
        return clickPosType;
    }

    public String getAtt() {
        return att;
    }

    public List<Map<String, Object>> getCAdList() {
        return cAdList;
    }

    public int getKeep() {
        return keep;
    }

    public int getVDura() {
        return vDura;
    }

    public String getVUrl() {
        return vUrl;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public Map<String, Object> getPgtdMap() {
        return pgtdMap;
    }

    public Map<String, Object> getEvtMap() {
        return evtMap;
    }

    /** The landing page or download of the ad's action. */
    public String getAtu() {
        // Gives null when no atu params were set or the key is missing. Otherwise it returns the
        // entry under AdJsonKeys.keyAtu, which must be a String, or the cast throws
        // ClassCastException.
        return atuParams == null ? null : (String) atuParams.get(AdJsonKeys.keyAtu);
    }

    /** An HTML ad that fills the screen (isSW), not sized by w and h. */
    public boolean isHtmlFullSize() {
        // Returns the flag stored by setSw.
        return sw;
    }

    /** An image ad drawn from a main image with its logo laid over it. */
    public boolean isCompositeImage() {
        // True once setLogo gets a non-null bitmap; a later setLogo(null) makes it false again.
        return logo != null;
    }

    /**
     * The same bitmap as getLogo: a composite image uses its logo as its sub image.
     */
    public Bitmap getSubImage() {
        return logo;
    }

    /** The ad given under the config's item title. */
    public void setTitleAlt(String title) {
        // Writes the same field as setTitle, so whichever of the two runs last decides what
        // getTitle returns.
        this.title = title;
    }

    /** The main image in the image packs, by the item's URL (else the image URL); the folder goes. */
    public String getImageName() {
        // Example: action "a.png" and imageUrl "b.png" give "a.png"; with action null it gives
        // "b.png"; with both null it gives null. The chosen string is returned as stored.
        return action != null ? action : imageUrl;
    }

    /**
     * The logo's stored URL as it is, the logo's counterpart of getImageName; getIconName does the
     * same for the icon.
     */
    public String getLogoName() {
        return logoUrl;
    }

    public String getIconName() {
        return iconUrl;
    }
}
