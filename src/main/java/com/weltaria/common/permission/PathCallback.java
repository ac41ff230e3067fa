package com.weltaria.common.permission;

/** Where a picked or taken image ended up; "" means no image. */
public interface PathCallback {
    /**
     * Check for the empty path before using the result.
     */
    void onResult(String path);
}
