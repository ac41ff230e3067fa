package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes to the player the permissions the app asks for (the ones the manifest requests that
 * need the player's say), and tells when a new version asks for more than the player was told of.
 */
public class PermissionHelper {

    private static final String KEY_DESCRIBED = "privacy_described_permissions";

    private static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        // Pairs share a text (storage, location, Bluetooth), which describe folds into one line.
        DESCRIPTIONS.put("android.permission.CAMERA", "相机：拍摄头像和扫码");
        DESCRIPTIONS.put("android.permission.WRITE_EXTERNAL_STORAGE", "存储：保存截图和选择相册图片");
        DESCRIPTIONS.put("android.permission.READ_EXTERNAL_STORAGE", "存储：保存截图和选择相册图片");
        DESCRIPTIONS.put("android.permission.READ_PHONE_STATE", "电话：识别设备，保障账号安全");
        DESCRIPTIONS.put("android.permission.ACCESS_FINE_LOCATION", "位置：发现附近的蓝牙设备");
        DESCRIPTIONS.put("android.permission.ACCESS_COARSE_LOCATION", "位置：发现附近的蓝牙设备");
        DESCRIPTIONS.put("android.permission.BLUETOOTH_CONNECT", "蓝牙：与附近的设备对战");
        DESCRIPTIONS.put("android.permission.BLUETOOTH_SCAN", "蓝牙：与附近的设备对战");
    }

    /** The described permissions the manifest asks for. */
    private static Set<String> requested(Activity act) {
        Set<String> set = new LinkedHashSet<>();
        try {
            String[] perms = act.getPackageManager().getPackageInfo(act.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) {
                for (String p : perms) {
                    if (DESCRIPTIONS.containsKey(p)) {
                        // Only permissions with a description are kept, so an undescribed
                        // permission never counts as an upgrade.
                        set.add(p);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: nothing to describe
        }
        return set;
    }

    private static Set<String> described(Activity act) {
        String saved = SharedPreferencesUtil.getInstance().getString(act, KEY_DESCRIBED, null);
        // Null means the player was never told anything. An empty saved string gives an empty set.
        return saved == null ? null : new LinkedHashSet<>(Arrays.asList(TextUtils.split(saved, ",")));
    }

    /** The player agreed: he has now been told of every permission the app asks for. */
    public static void saveDescribed(Activity act) {
        // Saves what the manifest requests now, which is assumed to be what the player was just
        // shown.
        SharedPreferencesUtil.getInstance().setString(act, KEY_DESCRIBED, TextUtils.join(",", requested(act)));
    }

    private static String describe(Activity act, Set<String> perms) {
        // A LinkedHashSet, so permissions with the same text give one line, in the manifest's
        // order.
        Set<String> lines = new LinkedHashSet<>();
        for (String p : perms) {
            lines.add(DESCRIPTIONS.get(p));
        }
        // An empty set gives ""; otherwise the result looks like "•A<br>•B".
        return lines.isEmpty() ? "" : "•" + TextUtils.join("<br>•", lines);
    }

    /** HTML lines for every permission the app asks for. */
    public static String getPermissionDesc(Activity act) {
        return describe(act, requested(act));
    }

    /** True when the app asks for permissions the player was not told of yet. */
    public static boolean isPermissionUpgrade(Activity act) {
        Set<String> described = described(act);
        // Never told counts as no upgrade, so the first disclosure is not reported as one.
        return described != null && !described.containsAll(requested(act));
    }

    /** HTML lines for the permissions added since the player was last told. */
    public static String getPermissionUpdateDesc(Activity act) {
        Set<String> added = requested(act);
        Set<String> described = described(act);
        if (described != null) {
            // With nothing saved, every requested permission counts as added.
            added.removeAll(described);
        }
        return describe(act, added);
    }
}
