/*
 * Stand-in for the NGA ad SDK (an ad service not served by any registry). It serves one plain
 * placeholder ad for every request and reports through the request's listener, on the main
 * thread: ready, then show, click and close as the player does them on the placeholder. A
 * test's own call answerAfter(ms) delays the answers; a posId of "nofill" answers no fill, and a
 * native posId of "icon-only" an ad with no images.
 */
package cn.sirius.nga;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGANativeAdData;
import cn.sirius.nga.properties.NGANativeController;
import cn.sirius.nga.properties.NGANativeProperties;
import cn.sirius.nga.properties.NGAProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.properties.NGAdListener;

import com.weltaria.common.net.HostHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NGASDKFactory {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static long answerDelay;

    private static final NGASDK sdk = new NGASDK() {
        @Override
        public void init(Activity activity, Map<String, Object> config, final InitCallback callback) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.success();
                }
            }, answerDelay);
        }

        @Override
        public void loadAd(final NGAProperties props) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answer(props);
                }
            }, answerDelay);
        }
    };

    public static NGASDK getNGASDK() {
        return sdk;
    }

    /** A test's own call: the SDK answers this many milliseconds late. */
    public static void answerAfter(long ms) {
        answerDelay = ms;
    }

    /** The placeholder ad: one coloured block with its word; a tap is a click. */
    static TextView placeholder(Activity activity, String word, int color, final NGAProperties props) {
        TextView ad = new TextView(activity);
        ad.setText(word);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                props.getListener().onClickAd();
            }
        });
        return ad;
    }

    private static void answer(final NGAProperties props) {
        final NGAdListener listener = props.getListener();
        if (listener == null) {
            return;
        }
        listener.onRequestAd();
        if ("nofill".equals(props.getPosId())) {
            listener.onErrorAd(204, "no fill");
            return;
        }
        final Activity activity = props.getActivity();
        if (props instanceof NGAWelcomeProperties || props instanceof NGABannerProperties) {
            final ViewGroup container = props.getContainer();
            final boolean splash = props instanceof NGAWelcomeProperties;
            listener.onReadyAd(new NGAdController() {
                @Override
                public void showAd() {
                    final FrameLayout ad = new FrameLayout(activity);
                    ad.addView(placeholder(activity, splash ? "NGA 开屏广告" : "NGA 横幅广告", splash ? 0xFF3949AB : 0xFF00897B, props),
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, splash ? ViewGroup.LayoutParams.MATCH_PARENT : 150));
                    TextView close = new TextView(activity);
                    close.setText(splash ? "跳过" : "×");
                    close.setTextColor(Color.WHITE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            container.removeView(ad);
                            listener.onCloseAd();
                        }
                    });
                    ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                    container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            splash ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
                    listener.onShowAd();
                }
            });
        } else if (props instanceof NGAInsertProperties || props instanceof NGAVideoProperties) {
            final boolean video = props instanceof NGAVideoProperties;
            final Dialog dialog = new Dialog(activity);
            View ad = placeholder(activity, video ? "NGA 激励视频" : "NGA 插屏广告", video ? 0xFFD81B60 : 0xFFFB8C00, props);
            dialog.setContentView(ad, new ViewGroup.LayoutParams(600, 400));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    listener.onCloseAd();
                }
            });
            class Controller implements NGAInsertController, NGAVideoController {
                @Override
                public void showAd() {
                    dialog.show();
                    listener.onShowAd();
                    if (video) {
                        main.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((NGAVideoListener) listener).onCompletedAd();
                            }
                        }, 3000);
                    }
                }

                @Override
                public void cancelAd() {
                    dialog.dismiss();
                }

                @Override
                public void closeAd() {
                    dialog.dismiss();
                }

                @Override
                public boolean hasCacheAd() {
                    return true;
                }
            }
            listener.onReadyAd(new Controller());
        } else if (props instanceof NGANativeProperties) {
            final String host = HostHelper.resolveHost("https://nga.example");
            final NGANativeAdData data = new NGANativeAdData("星辰冒险", "新服开启，登录领好礼", host + "/files/nga_icon.png",
                    "icon-only".equals(props.getPosId()) ? Collections.emptyList()
                            : Collections.singletonList(host + "/files/nga_image.png"), listener);
            listener.onReadyAd(new NGANativeController() {
                @Override
                public List getAdList() {
                    return Collections.singletonList(data);
                }
            });
        }
    }
}
