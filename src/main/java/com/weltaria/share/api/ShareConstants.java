/*
 * Constants for the share feature: a version and request endpoint.
 */
package com.weltaria.share.api;

/**
 * 分享需要的常量
 */
public interface ShareConstants {
    String VERSION = "1.0";

    String SHARE_URL = "https://share.example:8452/ShareServ/getShare.do";
}
