/*
 * Decides at startup whether to show a privacy consent dialog, shows it, and reports the outcome
 * to a PrivacyDelegate. showPrivacy keeps a weak reference to the context and stores the delegate,
 * then calls isPopAlert. As a side effect, isPopAlert records whether permissions were upgraded
 * and whether update dialogs may appear, so it must run before isPopUpdateAlert is read. Consent,
 * the last-shown time, the accepted update version and a mix-mode flag persist in shared
 * preferences. An online config value can supply newer update text, which is wrapped in an asset
 * template. Each dialog chain ends in doDelegateCompleteCallback, which reports 1, 0 or -1 and
 * then drops the delegate and the current dialog.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.BrandChecker;
import com.lorlatra.common.dbtprivacy.ui.dialog.CheckBoxDialog;
import com.lorlatra.common.dbtprivacy.ui.dialog.CustomAlertDialog;
import com.lorlatra.common.dbtprivacy.ui.dialog.PrivacyAlertDialog;
import com.lorlatra.common.dbtprivacy.ui.dialog.QuitAlertDialog;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.PrivacyPages.Navigation;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.utils.ConfigParser;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.LocaleHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class PrivacyManagerImp implements PrivacyManager {
    private static final String TAG = "PrivacyManagerImp";
   static  final String PrivacyManagerVersion = "1.1.1";
    /**
     * Weak, so a stored Activity can still be collected. Every (Activity) cast below needs
     * showPrivacy to have received an Activity.
     */
    private WeakReference<Context> mContext = null;
    /**
     * The "DBTPrivacy" file holds only alreadyAgreeFlag. The other persisted keys go through
     * SharedPreferencesUtil.
     */
    SharedPreferences sharedPreferences;

    /**
     * Length of the frequency-control window in whole days. It is compared against the truncated
     * day count in isAtPermissionFrequencyControl.
     */
    private static int PRIVACY_ALERT_FREQUENCY_CONTROL_DAY = 2;
    private static String PRIVACY_ALERT_LAST_SHOW_TIME_KEY = "PRIVACY_ALERT_LAST_SHOW_TIME_KEY",
            DBT_PRIVACY_UPDATE_VERSION_KEY = "DBT_PRIVACY_UPDATE_VERSION_KEY";

    /**
     * Event names passed to BaseActivityHelper.onNewEvent for dialog shown, agree and disagree in
     * the first and second dialogs.
     */
    private final String DBT_PRIVACY_DLG = "dbt_privacy_dlg";
    private final String DBT_PRIVACY_AGREE = "dbt_privacy_agree";
    private final String DBT_PRIVACY_DISAGREE_PRE = "dbt_privacy_disagree_pre";
    private final String DBT_PRIVACY_AGREE_DLG2 = "dbt_privacy_agree_dlg2";
    private final String DBT_PRIVACY_DISAGREE_DLG2 = "dbt_privacy_disagree_dlg2";

    /**
     * The dialog currently on screen. showPrivacy reads it to refuse a second flow, and
     * doDelegateCompleteCallback clears it.
     */
    private ActionDialog mAlertView;
    private PrivacyDelegate mDelegate;

    /**
     * Both flags are written by isPopAlert on every showPrivacy call and read right after it, so
     * they are only meaningful after that call.
     */
    private boolean canShowUpdateDialog = false;
    private boolean isUpdatedPermissionValid = false;

    /**
     * Remote version found newer by checkPrivacyUpdate. cacheUpdateInfo persists it when the user
     * accepts.
     */
    private int updateVersion;

    @Override
    public void showPrivacy(Context context, PrivacyDelegate delegate) {
        // A dialog from an earlier call is still visible, so this call returns without showing
        // anything and without calling the new delegate.
        if (mAlertView != null && mAlertView.dialog != null && mAlertView.dialog.isShowing()) {
            DebugLog.log(TAG,"Already Presented Dialog. 【QUIT】 show new privacy dialog");
            return;
        }
        mContext = new WeakReference<>(context);
        mDelegate = delegate;
        sharedPreferences = context.getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        // isPopAlert is true only when shouldGoToPrivacy is true, and that same value is copied
        // into canShowUpdateDialog. Inside this branch the isPopUpdateAlert check therefore always
        // passes.
        if (isPopAlert()) {  //显示隐私弹窗
            //查询版本是否需要更新
            if (isPopUpdateAlert()) {
                // Mix mode is a persisted flag. Once enabled, it stays on across launches until
                // the user accepts an update dialog.
                boolean mixFlag = getMixMode();
                // 权限有升级时启用合并模式，把更新内容合并进隐私弹窗
                if (isUpdatedPermissionValid) {
                    enableMixMode(true);
                    mixFlag = true;
                }
                if (mixFlag) {
                    // checkPrivacyUpdate calls the callback synchronously before returning true,
                    // so startPrivacyAlert has already run by the time this method returns. On
                    // false (no newer version, bad JSON, missing template), it falls through to
                    // the full privacy text.
                    if (checkPrivacyUpdate(new PrivacyUpdateCallback() {
                        @Override
                        public void onResult(int resultCode, String resultString) {
                            startPrivacyAlert(resultString);
                        }
                    }, PermissionHelper.getPermissionUpdateDesc((Activity) getContext()))) {
                        return;
                    }
                }
            }
            startPrivacyAlert(null);
        } else {     //不显示隐私弹窗
            // Reached when the user has agreed or is in the frequency window, and the region rules
            // still allow privacy dialogs. A newer online update then gets its own accept/decline
            // dialog.
            if (isPopUpdateAlert()) {
                if (checkPrivacyUpdate(new PrivacyUpdateCallback() {
                    @Override
                    public void onResult(int resultCode, String resultString) {
                        showUpdatePrivacy(resultString);
                    }
                },null)) {
                    return;
                }
            }
            Navigation.prepare();
            // -1 reports that the dialog was skipped because it was shown within the last two
            // days. 1 with an empty message reports normal consent.
            if (isAtPermissionFrequencyControl()) {
                DebugLog.log(TAG,"Not Show Privacy Alert，But in PermissionFrequencyControl");
                doDelegateCompleteCallback(-1, null);
            } else {
                doDelegateCompleteCallback(1, "");
            }
        }
    }

    /**
     * Persisted through SharedPreferencesUtil, so the setting survives restarts, unlike the
     * instance fields.
     */
    void enableMixMode(boolean enable) {
        SharedPreferencesUtil.getInstance().setBoolean(getContext(), "enable_privacy_MSG_mix_mode", enable);
    }

    boolean getMixMode() {
        return SharedPreferencesUtil.getInstance().getBoolean(getContext(), "enable_privacy_MSG_mix_mode", false);
    }

    /**
     * 是否已经同意隐私协议
     */
    @Override
    public boolean isAgreePrivacy() {
        return getAlreadyAgree();
    }

    /**
     * 是否需要弹窗
     *
     * @return
     */
    private boolean isPopAlert() {
        boolean shouldGoToPrivacy;
        BaseActivityHelper.isInstallVersion(getContext());
        // Case-insensitive, so "CN" and "cn" both count as the China region.
        boolean isCN = "cn".equalsIgnoreCase(LocaleHelper.getInstance().getCountryCode());
        boolean showPrivacy = SwitchConfig.getBoolean("ShowStartActPrivacyDlg", true);
        boolean alreadyAgreeFlag = getAlreadyAgree();
        boolean isUpgradePermissionValid = PermissionHelper.isPermissionUpgrade((Activity) getContext());
        isUpdatedPermissionValid = isUpgradePermissionValid;
        // AppLocation 0 (the default when unset) means the app is configured for the China
        // location.
        boolean isChinaAppLocation = SwitchConfig.getInt("AppLocation", 0) == 0;

        DebugLog.log(TAG, "CN地区：" + isCN + ",市场需要:" + showPrivacy + ",用户同意:" + alreadyAgreeFlag);

        // Example: switch on, AppLocation 0, country "CN" gives true. The same settings with
        // country "US" give false unless the Huawei override below applies.
        if (showPrivacy && isChinaAppLocation && isCN) {
            shouldGoToPrivacy = true;
        } else {
            shouldGoToPrivacy = false;
        }

        // On Huawei devices the country check is dropped, so only the market switch and
        // AppLocation decide.
        if (BrandChecker.isHuawei()) {
            if (showPrivacy && isChinaAppLocation) {
                shouldGoToPrivacy = true;
            } else {
                shouldGoToPrivacy = false;
            }
        }

        // 未同意且不在频率控制期内时为 true
        boolean notInFrequencyControl;
        if (alreadyAgreeFlag || isAtPermissionFrequencyControl()) {
                notInFrequencyControl = false;
            } else {
                notInFrequencyControl = true;
            }
        canShowUpdateDialog = shouldGoToPrivacy;
        DebugLog.log(TAG, "权限升级："+ isUpgradePermissionValid + ",时间间隔判断:" + notInFrequencyControl);

        // Example: the user already agreed, but PermissionHelper reports a permission upgrade.
        // notInFrequencyControl is false, yet the result is true, so the dialog is shown again.
        return shouldGoToPrivacy && ( notInFrequencyControl || isUpgradePermissionValid);
    }

    /**
     * 是否需要显示更新弹窗
     *
     * @return
     */
    private boolean isPopUpdateAlert() {
        return canShowUpdateDialog;
    }

    private boolean isAtPermissionFrequencyControl() {
        // The stored value is epoch seconds written as a string by
        // resetPermissionFrequencyControlStartTime. A null value means no window is active.
        String lastShowTime = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), PRIVACY_ALERT_LAST_SHOW_TIME_KEY, null);
        if (lastShowTime != null) {
            long lastShowTimeLong = Long.parseLong(lastShowTime);
            // Integer division truncates. Shown 36 hours ago: 129600 s gives 1 day, which is
            // inside the window. Shown 48 hours ago gives 2 days, which is outside.
            long dayInterval = (System.currentTimeMillis() / 1000 - lastShowTimeLong) / 3600 / 24;
            DebugLog.log(TAG, "isAtPermissionFrequencyControl diff day == " + dayInterval);
            // A negative interval (clock set back by a day or more) counts as outside the window.
            // Less than a day back truncates to 0 and still counts as inside.
            if (dayInterval >= 0 && dayInterval < PRIVACY_ALERT_FREQUENCY_CONTROL_DAY) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void emptyPermissionFrequencyControl() {
        // Stores null as the start time, which isAtPermissionFrequencyControl treats as no active
        // window.
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), PRIVACY_ALERT_LAST_SHOW_TIME_KEY, null);
    }

    @Override
    public void enablePermissionAlert() {
        // This can be called before showPrivacy has opened the preferences, so the file is opened
        // here from the current application.
        if (null == sharedPreferences) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        // Clearing the agree flag lets the next showPrivacy pop the dialog again if the region and
        // frequency checks also allow it.
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", false).apply();
    }

    @Override
    public void resetPermissionFrequencyControlStartTime() {
        // Seconds, not milliseconds, to match the arithmetic in isAtPermissionFrequencyControl.
        // Every agreement path except the check-box dialog calls this.
        String startTime = Long.toString(System.currentTimeMillis() / 1000);
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), PRIVACY_ALERT_LAST_SHOW_TIME_KEY, startTime);
        DebugLog.log(TAG, "resetPermissionFrequencyControlStartTime = " + startTime);
    }

    /**
     * 获取是否同意的缓存信息
     */
    private boolean getAlreadyAgree() {
        // Lazy open, because isAgreePrivacy may be called before showPrivacy has set the field.
        if (null == sharedPreferences) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    /**
     * Persists consent with apply(), which writes asynchronously, and then lets PermissionHelper
     * record the described permissions for the current Activity.
     */
    private void invalidAlert() {
        if (null == sharedPreferences) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
         Navigation.prepare();
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", true).apply();
        PermissionHelper.saveDescribed((Activity) getContext());
    }

    /**
     * Writes the updateVersion found by the last successful checkPrivacyUpdate. Without that
     * earlier call it writes 0 or a stale value.
     */
    private void cacheUpdateInfo() {
         Navigation.prepare();
        setLocalPrivacyUpdateVersion();
    }

    /**
     * 二次提示是否显示隐私内容
     *
     * @return
     */
    private boolean isShowSecondAlert() {
        // Online parameter privacy_alert_kind. Value 1 selects the check-box dialog as the second
        // step, and any other value or a missing one selects the quit dialog.
        int privacyAlertKind = ConfigParser.getInt(BaseActivityHelper.getOnlineConfigParams("privacy_alert_kind"), 0);
        return privacyAlertKind == 1;
    }

    private void doDelegateCompleteCallback(int type, String message) {
        // The delegate is nulled after the first call, so later choices in the same flow cannot
        // report a second result.
        if (mDelegate != null) {
            mDelegate.onComplete(type, message);
            mDelegate = null;
            mAlertView = null;
        }
    }

    /**
     * 开始显示隐私弹窗
     */
    private void startPrivacyAlert(final String updateContent) {
        // updateContent is not empty,  means it's a update dialog
        final boolean isUpdateAlert = !TextUtils.isEmpty(updateContent);
        // A non-empty updateContent is already a complete template from checkPrivacyUpdate.
        // Otherwise the asset text gets the permission description inserted at its <!--Content-->
        // marker.
        String desc;
        if (isUpdateAlert) {
            desc = updateContent;
        } else {
            desc = getPrivacyStringFromAsset();
            if (desc != null) {
                String permissionDesc = PermissionHelper.getPermissionDesc((Activity) getContext());
                DebugLog.log(TAG,"权限描述:" + permissionDesc);
                desc = desc.replace("<!--Content-->", permissionDesc);
            }
        }

        // The persisted counter is raised before the dialog is shown. For example, the third
        // showing logs dbt_privacy_dlg_3, and agreeing then logs agree_3.
        int dlgShowCount = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", 0);
        dlgShowCount++;
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", dlgShowCount);

        final int showCount = dlgShowCount;
        PrivacyAlertDialog privacyAlertDialog = new PrivacyAlertDialog(getContext(), new ActionDialog.ActionListener() {
            @Override
            public boolean onChoice(int type, int which) {
                if (which == 0) {
                    // The agree flag is written before the delegate is told, so the delegate
                    // already sees isAgreePrivacy() as true.
                    invalidAlert();

                    // Accepting merged update text also turns mix mode off and stores the version,
                    // so the same version is not offered again.
                    if (isUpdateAlert) {
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }

                    doDelegateCompleteCallback(1, "");

                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + showCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);
                    resetPermissionFrequencyControlStartTime();
                } else {
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_pre_" + showCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE);
                    // Declining the first dialog does not finish the flow; the quit dialog (or,
                    // with privacy_alert_kind 1, the check-box dialog) makes the final choice.
                    if (isShowSecondAlert()) {
                        startPrivacyCheckAlert(true);
                    } else {
                        startPrivacyQuitAlert(showCount, updateContent);
                    }
                }
                return true;
            }

            @Override
            public void onDismiss() {

            }
        }, new PrivacyAlertDialog.UrlClickListener() {
            @Override
            public void onLinkClick(String url) {
                // "privacy" is checked first. The update text links to privacy.html and
                // xieyi.html, which route to the policy and terms pages respectively.
                if (url.contains("privacy")) {
                    Navigation.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    Navigation.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, "", "", desc == null ? "协议加载不正确" : desc, "");
        privacyAlertDialog.show();
        // Set after show(), so the guard in showPrivacy sees the new dialog only once it is on
        // screen.
        mAlertView = privacyAlertDialog;
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG, new int[]{1});
        BaseActivityHelper.onEvent("DBTPrivacyManager", DBT_PRIVACY_DLG + "_" + showCount);
    }

    private void startPrivacyQuitAlert(final int showCount, final String updateContent) {
        // The quit dialog reuses the update text when there is one, and otherwise loads the
        // separate quit asset.
        final boolean isUpdateAlert = !TextUtils.isEmpty(updateContent);
        String desc = null;
        if (isUpdateAlert) {
            desc = updateContent;
        } else {
            desc = getPrivacyQuitStringFromAsset();
        }
        QuitAlertDialog dialog = new QuitAlertDialog(getContext(), new ActionDialog.ActionListener() {
            @Override
            public boolean onChoice(int type, int which) {
                if (which == 0) {
                    invalidAlert();
                    if (isUpdateAlert) {
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }
                    doDelegateCompleteCallback(1, "");

                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + showCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);
                    resetPermissionFrequencyControlStartTime();
                } else {
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_" + showCount);
                    // Declining in the quit dialog is final and reports 0.
                    doDelegateCompleteCallback(0, "");
                }
                return true;
            }

            @Override
            public void onDismiss() {

            }
        }, new PrivacyAlertDialog.UrlClickListener() {
            @Override
            public void onLinkClick(String url) {
                if (url.contains("privacy")) {
                    Navigation.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    Navigation.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, desc);
        dialog.show();
        mAlertView = dialog;
    }

    private void startPrivacyCheckAlert(final boolean showCheckBox) {
        CheckBoxDialog checkBoxDialog = new CheckBoxDialog(getContext(), new ActionDialog.ActionListener() {
            @Override
            public boolean onChoice(int type, int which) {
                if (which == 0) {
                    // With which 0, type carries the user's choice: 1 is agree and anything else
                    // is decline. This path does not reset the frequency window or persist an
                    // update version.
                    if (type == 1) {  //点击同意
                        invalidAlert();
                        doDelegateCompleteCallback(1, "");
                        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE_DLG2);
                    } else {
                        doDelegateCompleteCallback(0, "");
                        BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_DLG2);
                    }
                    return true;
                } else if (which == 1) {
                    // The link buttons open the terms or policy page and return false, unlike the
                    // choice buttons.
                    Navigation.gotoTermsServiceStatic((Activity) getContext());
                    return false;
                } else if (which == 2) {
                    Navigation.gotoPrivacyPolicyStatic((Activity) getContext());
                    return false;
                }
                return true;
            }

            @Override
            public void onDismiss() {

            }
        }, showCheckBox);
        checkBoxDialog.show();
        mAlertView = checkBoxDialog;
    }

    private Context getContext() {
        // Returns null once the context has been collected. Callers cast or dereference it without
        // checking.
        if (mContext.get() != null) {
            return mContext.get();
        }
        return null;
    }

    /**
     * Called at most once, on the calling thread, from inside checkPrivacyUpdate.
     */
    interface PrivacyUpdateCallback {
        void onResult(int resultCode, String resultString);
    }

    public boolean checkPrivacyUpdate(PrivacyUpdateCallback callback, String permissionUpdateDesc) {
        DebugLog.log(TAG, "going to check privacy update content.");

        // Makes sure the online parameters are initialised before privacy_update_info is read.
        if (!OnlineParams.isInitialized()) {
            OnlineParams.init(UserAppHelper.curApp());
        }

        // Expected JSON with an integer "version" and a string "content". An empty or missing
        // value means there is no update.
        String updateString = ConfigParser.getString(BaseActivityHelper.getOnlineConfigParams("privacy_update_info"), null);

        if (TextUtils.isEmpty(updateString)) {
            return false;
        }

        DebugLog.log(TAG, "privacy update content exist.");
        try {
            JSONObject updateJson = new JSONObject(updateString);

            int oldVersion = getLocalPrivacyUpdateVersion();
            // The cast fails for non-integer versions. The catch below then turns that into a
            // false result.
            int newVersion = (Integer) updateJson.get("version");

            DebugLog.log(TAG, "privacy update"
                    + " oldVersion= " + oldVersion
                    + " newVersion= " + newVersion);

            // Example: stored version 2 and remote 3 give an update. Remote 2 or lower returns
            // false. A first run stores 0, so any positive version qualifies.
            if (newVersion > oldVersion) {
                // Set before the template check, so a later failure still leaves this field
                // holding the newer version.
                updateVersion = newVersion;
                String content = updateJson.getString("content");
                String desc = "隐私内容出现变更，详情请见<a href=\"http://privacy.html\">《隐私政策》</a>和<a href=\"http://xieyi.html\">《服务协议》</a>。";
                // desc is a non-empty literal here, so the content is always appended.
                if (!TextUtils.isEmpty(desc)) {
                    desc += "<br>" + content;
                }
                if (!TextUtils.isEmpty(permissionUpdateDesc)) {
                    desc += "<br>" + permissionUpdateDesc;
                }
                String template = getPrivacyTemplateStringFromAsset();

                boolean validDesc = !TextUtils.isEmpty(desc);
                boolean validTemplate = !TextUtils.isEmpty(template);
                if (validDesc && validTemplate) {
                    DebugLog.log(TAG, "Going to show new update content");
                    // The template asset must contain REPLACE_CONTENT. Without that marker the
                    // template is passed on unchanged.
                    String result = template.replace("REPLACE_CONTENT", desc);
                    if (callback != null) {
                        callback.onResult(0, result);
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(TAG, "checkPrivacyUpdate fail");
        }

        return false;
    }

    /**
     * Update-only dialog for users who already agreed. Accepting stores the version but leaves the
     * agree flag and the frequency window untouched.
     */
    private void showUpdatePrivacy(final String content) {
        final HashMap<String, String> map = new HashMap<>();
        // The alertType=update map tags this dialog's events apart from the first-consent events.
        map.put("alertType", "update");

        CustomAlertDialog dialog = new CustomAlertDialog(getContext(), new ActionDialog.ActionListener() {
            @Override
            public boolean onChoice(int type, int which) {
                if (which == 0) {
                    cacheUpdateInfo();
                    doDelegateCompleteCallback(1, "");
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE, map);
                } else {
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE, map);
                    // Declining shows the quit dialog with the same content. No result is reported
                    // yet.
                    showUpdateQuitPrivacy(content);
                }

                return true;
            }

            @Override
            public void onDismiss() {

            }
        }, new PrivacyAlertDialog.UrlClickListener() {
            @Override
            public void onLinkClick(String url) {
                if (url.contains("privacy")) {
                    Navigation.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    Navigation.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, content);
        dialog.show();
        mAlertView = dialog;
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG, map);
    }

    private void showUpdateQuitPrivacy(String content) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("alertType", "update");
        QuitAlertDialog dialog = new QuitAlertDialog(getContext(), new ActionDialog.ActionListener() {
            @Override
            public boolean onChoice(int type, int which) {
                if (which == 0) {
                    cacheUpdateInfo();
                    doDelegateCompleteCallback(1, "");
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE, map);
                } else {
                    // Final decline of the update dialog reports 0 and does not store the version.
                    doDelegateCompleteCallback(0, "");
                }
                return true;
            }

            @Override
            public void onDismiss() {

            }
        }, new PrivacyAlertDialog.UrlClickListener() {
            @Override
            public void onLinkClick(String url) {
                if (url.contains("privacy")) {
                    Navigation.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    Navigation.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, content);
        dialog.show();
        mAlertView = dialog;
    }

    private int getLocalPrivacyUpdateVersion() {
        // Defaults to 0 when no update has ever been accepted.
        return SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), DBT_PRIVACY_UPDATE_VERSION_KEY, 0);
    }

    private void setLocalPrivacyUpdateVersion() {
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), DBT_PRIVACY_UPDATE_VERSION_KEY, updateVersion);
    }

    public String getPrivacyTemplateStringFromAsset() {
        InputStream assetInputStream = null;
        try {
            assetInputStream = getContext().getAssets().open("UserPrivacyTemplate.txt");
            return getPrivacyString(assetInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrivacyStringFromAsset() {
        InputStream assetInputStream = null;
        // When the HiddenYouxiBeian switch is on, the text comes from UserPrivacyContentApp.txt
        // instead of UserPrivacyContent.txt.
        boolean isAppCenterApk = SwitchConfig.getBoolean("HiddenYouxiBeian", false);
        try {
            if (!isAppCenterApk) {
                assetInputStream = getContext().getAssets().open("UserPrivacyContent.txt");
            }else {
                assetInputStream = getContext().getAssets().open("UserPrivacyContentApp.txt");
            }

            // An IOException while opening the asset is caught and yields null. startPrivacyAlert
            // then shows its fallback message.
            return getPrivacyString(assetInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrivacyQuitStringFromAsset() {
        InputStream assetInputStream = null;
        try {
            assetInputStream = getContext().getAssets().open("UserPrivacyQuitContent.txt");
            return getPrivacyString(assetInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getPrivacyString(InputStream assetInputStream) {

        InputStreamReader inputStreamReader = null;
        try {
            // Decodes the asset as UTF-8.
            inputStreamReader = new InputStreamReader(assetInputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        BufferedReader br = new BufferedReader(inputStreamReader);
        String line = "";
        StringBuffer strBuf = new StringBuffer("");
        try {
            // readLine strips the line terminators, and "\n" is re-added after every line,
            // including the last. CRLF files therefore come out with LF only and end in a newline,
            // while an empty asset gives "".
            while ((line = br.readLine()) != null) {
                strBuf.append(line);
                strBuf.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the asset stream.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return strBuf.toString();
    }
}
