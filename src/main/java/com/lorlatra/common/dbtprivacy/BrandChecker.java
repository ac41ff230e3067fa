/*
 * Reports whether the platform name from PlatformInfo contains the lowercase text huawei.
 */
package com.lorlatra.common.dbtprivacy;

import com.weltaria.common.utils.PlatformInfo;

/**
 * 简单的厂商区分
 */
public class BrandChecker {

    /**
     * 平台名称中是否包含huawei
     */
    public static boolean isHuawei() {
        String brand = PlatformInfo.getInstance().getPlatformName();
        // A null name gives false, and the match is case-sensitive.
        return brand != null && brand.contains("huawei");
    }
}
