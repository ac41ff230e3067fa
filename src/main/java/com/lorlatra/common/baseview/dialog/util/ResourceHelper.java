/*
 * Looks up app resources at runtime by name and type string, using Resources.getIdentifier in the
 * context's own package.
 */
package com.lorlatra.common.baseview.dialog.util;

import android.content.Context;

public class ResourceHelper {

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
     * Returns 0 when the name or type is null. getIdentifier also answers 0 when no resource
     * matches, so 0 means not found.
     */
    public static int getResourceId(Context context, ResourceRef ref) {
        String type = ref.getType();
        String name = ref.getName();
        if (type != null && name != null) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Performs the same lookup as getResourceId, but reports only whether it found a nonzero id.
     */
    public static boolean hasResource(Context context, ResourceRef ref) {
        String type = ref.getType();
        String name = ref.getName();
        if (type != null && name != null) {
            return context.getResources().getIdentifier(name, type, context.getPackageName()) != 0;
        } else {
            return false;
        }
    }

    /**
     * Call hasResource first, because an id of 0 makes getInteger throw
     * Resources.NotFoundException.
     */
    public static int getResourceInteger(Context context, ResourceRef ref) {
        int resId = getResourceId(context, ref);
        return context.getResources().getInteger(resId);
    }


}
