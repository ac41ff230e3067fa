/*
 * Holds the JSON field names that AdDataParser looks up in ad server responses: top-level response
 * fields, per-ad fields, action and tracking fields, and the nested video detail fields.
 */
package com.weltaria.api.utils;

public class AdJsonKeys {
    /**
     * Lookups use exact, case-sensitive strings, so values such as adsReleaseTiem, LogoUrl,
     * Iconurl, dwconfrim and vaildTime must keep their current spelling to match the payload.
     */
    public static final String keyStatus = "status";
    public static final String keyMsg = "msg";
    public static final String keyCount = "count";
    public static final String keyAdsReleaseTiem = "adsReleaseTiem";
    public static final String keyAdsTimeRange = "adsTimeRange";
    public static final String keyType = "type";
    public static final String keyDbtChange = "DBTChange";
    public static final String keyAdid = "adid";

    /**
     * Array of ad objects; saveAdsResponse caches each element as its own row.
     */
    public static final String keyAdsinfo = "adsinfo";


    public static final String keyAdtype = "adtype";
    public static final String keyCbw = "cbw";
    public static final String keyCbh = "cbh";
    public static final String keyW = "w";
    public static final String keyH = "h";
    public static final String keyLogoUrl = "LogoUrl";
    public static final String keyUrl = "url";
    public static final String keyTitle = "title";
    public static final String keySubhead = "subhead";
    public static final String keyText = "text";
    public static final String keyBgcolor = "bgcolor";
    public static final String keyRotate = "rotate";
    public static final String keyIconurl = "Iconurl";
    public static final String keyH5data = "h5data";
    public static final String keyCountdown = "countdown";
    public static final String keyIsCc = "isCc";
    public static final String keyIsCst = "isCst";
    public static final String keySw = "isSW";
    public static final String keyDbug = "dbug";
    public static final String keyAdsCloseType = "adsCloseType";
    /**
     * dl is read as a string at the top level of an ad but as an array of strings inside action.
     */
    public static final String keyDl = "dl";
    public static final String keyDwconfrim = "dwconfrim";

    public static final String keyClickReqNext = "clickReqNext";
    public static final String keyClickPosType = "click_pos_type";

    public static final String keyAtu = "atu";
    public static final String keyAtt = "att";
    public static final String keyDlpkg = "dlpkg";
    public static final String keyDownloadTrack = "download_track";
    /**
     * Each tracking entry pairs a tkt type name, which becomes the track map key, with a tku array
     * of URLs.
     */
    public static final String keyTkt = "tkt";
    public static final String keyTku = "tku";
    public static final String keyTracking = "tracking";


    public static final String keyCAd = "cAd";
    public static final String keyOccasion = "occasion";
    public static final String keyCAdRes = "cAdRes";
    public static final String keyCAdType = "cAdType";
    public static final String keyCAdh = "cAdh";
    public static final String keyCAdw = "cAdw";
    /**
     * vDtl is an object that nests the video fields up to evt, and pgt nests pgty and pgtd in
     * turn.
     */
    public static final String keyVDtl = "vDtl";
    public static final String keyDelivery = "delivery";
    public static final String keyKeep = "keep";
    public static final String keyFormat = "format";
    public static final String keyVDura = "vDura";
    public static final String keyHs = "hs";
    public static final String keyVaildTime = "vaildTime";
    public static final String keyVUrl = "vUrl";
    public static final String keyPgt = "pgt";
    public static final String keyPgty = "pgty";
    public static final String keyPgtd = "pgtd";
    public static final String keyEvt = "evt";
    public static final String keyAction = "action";

    public static final String keyPtk = "ptk";
    public static final String keyPbtk = "pbtk";
    public static final String keyFstk = "fstk";
    public static final String keyRstk = "rstk";
    public static final String keyEfstk = "efstk";
    public static final String keyPetk = "petk";
    public static final String keyStk = "stk";
    public static final String keyUpctk = "upctk";
    public static final String keyDstk = "dstk";
    public static final String keyMusttrackall = "musttrackall";
    public static final String keyLpcstk = "lpcstk";
    public static final String keyLpcltk = "lpcltk";
    public static final String keyMtk = "mtk";
    public static final String keyUmtk = "umtk";
    public static final String keyPbktk = "pbktk";
    public static final String keyRptk = "rptk";

    public static final String keyTrackClick = "Track_Click";
    public static final String keyTrackDeeplink = "Track_deeplink";
    /**
     * This constant's value is Track_reserve, so match payloads by that value rather than by the
     * constant's name.
     */
    public static final String keyTrackDuration = "Track_reserve";
    public static final String keyTrackDraw = "Track_draw";
    public static final String keyTrackShow = "Track_Show";
    public static final String keyTrackColse = "Track_Colse";
    public static final String keyTrackTime = "trackTime";
    public static final String keySize = "size";
    public static final String keyDownloadAccess = "download_access";
    public static final String keyDownloadInstall = "download_install";
    public static final String keyDownloadBegin = "download_begin";
    public static final String keyDownloadOpen = "download_open";

    public static final String keyErrcode = "errcode";
}
