/*
 * Looks up app resources by name and type in the context's own package, turning a ResourceRef into
 * an id through Resources.getIdentifier. The integer and string getters call getResourceId first
 * and then read the value. hasResource does the same lookup but only tests whether the id is zero.
 */
package com.lorlatra.common.dbtprivacy;

import android.content.Context;
import android.content.res.Resources;

/**
 * 用于查找应用资源
 */
public class ResourceLookup {

    /**
     * 用于获取到的资源引用
     */
    public static class ResourceRef {
        private final String name;
        private final String type;

        public ResourceRef(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 获取资源id
     *
     * @param context    android应用上下文
     * @param ref 需要获取的资源的引用
     * @return 资源的id
     */
    public static int getResourceId(Context context, ResourceRef ref) {
        String type = ref.getType();
        String name = ref.getName();

        // A missing name or type returns 0, the same value getIdentifier gives when no resource
        // matches.
        if (type == null || name == null)
            return 0;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * 判断是否存在指定的资源
     *
     * @param context    android应用上下文
     * @param ref 需要获取的资源的引用
     * @return 如果存在则返回true，否则返回false
     */
    public static boolean hasResource(Context context, ResourceRef ref) {
        String type = ref.getType();
        String name = ref.getName();

        if (type == null || name == null)
            return false;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Zero is the not-found id, so any nonzero id means the resource exists.
        return resources.getIdentifier(name, type, packageName) != 0;
    }

    /**
     * 获取整数值
     *
     * @param context    android应用上下文
     * @param ref 需要获取的资源的引用
     * @return 一个整数
     */
    public static int getIntegerRes(Context context, ResourceRef ref) {
        int resId = getResourceId(context, ref);
        // If the lookup gave 0, getInteger throws Resources.NotFoundException rather than
        // returning a default, so call hasResource first when the resource may be absent.
        return context.getResources().getInteger(resId);
    }

    /**
     * 获取字符串值
     *
     * @param context    android应用上下文
     * @param ref 需要获取的资源的引用
     * @return 一个字符串
     */
    public static String getStringRes(Context context, ResourceRef ref) {
        int resId = getResourceId(context, ref);
        // As with getIntegerRes, a reference that does not resolve reaches getString with id 0 and
        // throws.
        return context.getResources().getString(resId);
    }
}
