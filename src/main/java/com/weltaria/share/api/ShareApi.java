package com.weltaria.share.api;

/**
 * 分享接口
 */
public interface ShareApi {
    /**
     * 生成分享地址
     * @param channelId，渠道ID
     */
    String buildShareUrl(String channelId);
    /**
     * 加密字符串
     * @param source
     * @return 加密后的字符串
     */
    String encodeParams(String source);
    /**
     * 解码
     * @param data
     * @return 解码后的字符串
     * */
    String decodeResponse(String data);
    /**
     * 加密请求的字符串
     * @param reqJson，请求的json字符串
     * @return 加密后的字符串
     */
    String signRequest(String reqJson);

    /**
     * 重置上次的分享地址，可以重新再随机一个
     */
    void reset();
}
