/*
 * Callback that receives whether the first requested permission was granted.
 */
package com.weltaria.common.permission;

public interface PermissionCallback {
    void onResult(boolean success);
}
