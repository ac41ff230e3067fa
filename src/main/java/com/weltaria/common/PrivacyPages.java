package com.weltaria.common;

import android.app.Activity;
import android.content.Intent;

import com.tallara.feedback.FeedBackAct;
import com.weltaria.common.online.OnlineParams;

/**
 * The app's privacy policy and terms of service pages: FeedBackAct in its online mode, on the URLs
 * the online parameters name.
 */
public class PrivacyPages {

    public static class Navigation {

        /** The page URLs come from the online parameters: make sure they are being fetched. */
        public static void prepare() {
            // Initialises and refreshes only once per process, so opening the pages again doesn't
            // restart the fetch.
            if (!OnlineParams.isInitialized()) {
                OnlineParams.init(UserApp.curApp());
                OnlineParams.getInstance().refresh();
            }
        }

        public static void gotoPrivacyPolicyStatic(Activity act) {
            open(act, true, "隐私政策");
        }

        public static void gotoTermsServiceStatic(Activity act) {
            open(act, false, "用户协议");
        }

        private static void open(Activity act, boolean privacy, String title) {
            prepare();
            // FeedBackAct reads these extras: isPrivacyPage picks the policy (true) or the terms
            // (false). The titles are the shown names "Privacy Policy" and "User Agreement".
            act.startActivity(new Intent(act, FeedBackAct.class).putExtra("alwaysOnlineMode", true)
                    .putExtra("isPrivacyPage", privacy).putExtra("title", title));
        }
    }
}
