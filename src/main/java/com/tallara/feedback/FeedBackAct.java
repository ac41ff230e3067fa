/*
 * Shows a web page in a WebView built in code, with an optional title bar and a thin progress
 * strip, and swaps in a tappable error panel when loading fails. onCreate picks the URL from the
 * intent's online and offline extras, or in always-online mode from the online config params,
 * polling every 200 ms until config sync is ready. The WebView and chrome clients drive the
 * progress strip and the title, and route failures to onPageLoadError, which tries the offline URL
 * once before showing an error panel. The reloadPending and loadFailed flags are shared by the
 * panel tap handlers, retryLoad and onPageFinished, and decide when a successful load removes the
 * panel. A JavaScript bridge lets the page show toasts, close the activity and read the app name.
 */
package com.tallara.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class FeedBackAct extends Activity {
    final static private String TAG = "DBT-FeedBackAct";

    //屏幕宽度px
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    //进度条高度为4像素
    private final int progressBarHeight = 4;

    /**
     * Plain LinearLayout used as a progress bar; onProgressChanged sets its width in pixels as a
     * share of screenWidth, and onPageStarted resets it to 0.
     */
    private LinearLayout progressBar;
    private FeedbackWebView webView;
    private LinearLayout rootLayout;

    //无网络后刷新布局
    private RelativeLayout errorLayout;
    //Web展示失败
    private boolean loadFailed = false;

    //Web重新加载标记
    private boolean reloadPending = false;
    //标题栏文字
    private TextView titleView;
    //标题
    private String pageTitle;
    //是否隐藏Title
    private boolean hideTitle = false;

    /**
     * Poll attempt counter; it starts at 1, stopPolling resets it to 1, and the timer gives up
     * once it reaches 9.
     */
    private int pollCount = 1;
    /**
     * Timer and task for config polling; both are non-null only while a poll is running, and
     * stopPolling cancels and clears them.
     */
    private Timer pollTimer = null;
    private TimerTask pollTask = null;
    /**
     * URL being shown; in intent mode onPageLoadError may switch it from onlineUrl to offlineUrl,
     * and in always-online mode loadConfigUrl sets it from config.
     */
    private String currentUrl;
    private String offlineUrl;
    private String onlineUrl;

    /**
     * When true, the intent URLs are ignored and the URL comes from the online config params
     * through loadConfigUrl.
     */
    boolean alwaysOnlineMode = false;
    /**
     * Selects the config key: PrivacyPolicyUrl when true, TermsServiceUrl otherwise.
     */
    boolean isPrivacyPage = false;
    /**
     * Set after the first loadConfigUrl builds the web layout, so later config loads reuse the
     * existing WebView instead of adding another.
     */
    boolean initialLoaded = false;
    /**
     * Stops a tap on the network error panel from starting a second timer while one poll is still
     * running.
     */
    boolean pollingActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the content draw into the display cutout area on the short edges of the screen.
        BaseActivityHelper.setDisplayCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        // Root vertical layout; title bar, progress strip, WebView and error panels are added to
        // it in that order, so adding order is the on-screen order from the top.
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Intent receiveIntent = getIntent();

        // Any of these string extras may be absent and so null; every later check uses
        // TextUtils.isEmpty, which treats null and "" alike.
        onlineUrl = receiveIntent.getStringExtra("onlineUrl");
        offlineUrl = receiveIntent.getStringExtra("offlineUrl");
        pageTitle = receiveIntent.getStringExtra("title");
        hideTitle = receiveIntent.getBooleanExtra("hideTitle", false);
        alwaysOnlineMode = receiveIntent.getBooleanExtra("alwaysOnlineMode", false);
        isPrivacyPage = receiveIntent.getBooleanExtra("isPrivacyPage", false);

        UserAppHelper.LogD(TAG, "onlineUrl:" + onlineUrl +",offlineUrl:" + offlineUrl);
        // With network, onlineUrl wins if non-empty, else offlineUrl; without network only
        // offlineUrl is used. Example: network down with only onlineUrl set leaves currentUrl
        // null, so the simple error panel is shown and no WebView is created.
        if (!alwaysOnlineMode) {
            //选择URL
            boolean isNetworkOk = NetworkUtil.isNetworkAvailable(this);
            if (isNetworkOk) {
                if (!TextUtils.isEmpty(onlineUrl)) {
                    currentUrl = onlineUrl;
                }
                if (TextUtils.isEmpty(onlineUrl) && !TextUtils.isEmpty(offlineUrl)) {
                    currentUrl = offlineUrl;
                }
            } else {
                if (!TextUtils.isEmpty(offlineUrl)) {
                    currentUrl = offlineUrl;
                }
            }
            //展示URL
            if (!TextUtils.isEmpty(currentUrl)) {
                setupWebLayout(currentUrl);
            } else {
                showSimpleError();
            }
        } else {
            // Always-online mode builds the title bar now and defers the WebView until the config
            // URL is known.
            initLayout();
        }
    }

    /**
     * 初始化标题栏并加载在线配置的URL
     */
    void initLayout(){
        // Builds the same title bar as setupWebLayout, with the back icon on the left and the
        // intent title in the centre.
        if (!hideTitle) {
            screenWidth = BaseActivityHelper.getScreenWidth(this);
            screenHeight = BaseActivityHelper.getScreenHeight(this);
            ViewGroup.LayoutParams titleParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //TitleBackLayout
            RelativeLayout titleBack = new RelativeLayout(this);
            titleBack.setPadding(15, 15, 15, 15);
            titleBack.setBackgroundColor(Color.WHITE);
            rootLayout.addView(titleBack, titleParam);
            //Back
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            imageParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ImageView backImage = new ImageView(this);
            backImage.setBackgroundResource(R.drawable.dbtsdk_ic_back);
            titleBack.addView(backImage, imageParam);
            backImage.setOnClickListener(backClickListener);

            //Title根节点
            RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
                    (int)(screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            mainParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            //标题
            titleView = new TextView(this);
            titleView.setText(pageTitle);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.BLACK);
            titleView.getPaint().setFakeBoldText(true);
            titleBack.addView(titleView, mainParam);
            // Marking the title as hidden after building it stops setupWebLayout, reached later
            // through loadConfigUrl, from adding a second title bar.
            hideTitle = true;
        }

        // If config is already synced the URL loads at once; otherwise the network error panel is
        // shown and polling waits for sync, then calls loadConfigUrl.
        if (OnlineParams.getInstance().isSyncEnabled()){
            loadConfigUrl();
        }else{
            showNetError();
            startPolling();
        }
    }

    /**
     * Reads the URL from online config and loads it on the UI thread, because onConfigReady calls
     * this from the polling timer thread.
     */
    void loadConfigUrl(){
        String urlKey = "TermsServiceUrl";
        if (isPrivacyPage){
            urlKey = "PrivacyPolicyUrl";
        }
        currentUrl = BaseActivityHelper.getOnlineConfigParams(urlKey);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call builds the progress strip and WebView (the title is already
                // handled); later calls, such as after a tap on the error panel, only load the URL
                // into the existing WebView.
                if (!initialLoaded){
                    setupWebLayout(currentUrl);
                    initialLoaded = true;
                }else{
                    webView.loadUrl(currentUrl);
                }
            }
        });
    }

    /**
     * Checks config sync every 200 ms, starting at once. Failed checks raise pollCount from 1 to 9
     * over the ticks at 0 to 1400 ms, and the tick at 1600 ms sees 9 and stops, leaving the error
     * panel up after about 1.6 s.
     */
    private void startPolling() {
        pollingActive = true;
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (pollCount < 9) {
                    if (OnlineParams.getInstance().isSyncEnabled()){
                        DebugLog.log(TAG, "定时器检测到参数已经获取到");
                        // Runs on the timer thread; onConfigReady cancels this timer from inside
                        // its own task, then hands the page load to the UI thread.
                        onConfigReady();
                    }else{
                        pollCount ++;
                    }
                } else {
                    DebugLog.log(TAG,"超时，定时器终止检测网络获取状态");
                    stopPolling();
                }
            }
        };
        pollTimer.schedule(pollTask, 0, 200);
    }

    void onConfigReady(){
        stopPolling();
        loadConfigUrl();
    }

    /**
     * Resets every polling field so the next startPolling begins a fresh count of up to eight
     * checks.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollCount = 1;
        pollingActive = false;
    }

    /**
     * 展示无网络
     */
    private void showNetError() {
        // Returns early when the panel is already attached, so repeated failures in always-online
        // mode do not stack panels.
        if (errorLayout != null && errorLayout.getParent() == rootLayout) {
            return;
        }
        errorLayout  = new RelativeLayout(this);
        errorLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.addView(errorLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //null图
        ImageView errorImg = new ImageView(this);
        errorImg.setImageDrawable(getResources().getDrawable(R.drawable.dbtsdk_ic_net_error));
        RelativeLayout.LayoutParams errorImgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorImgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Fixed ids give the image and the text something for the RelativeLayout BELOW rules to
        // point at.
        errorImg.setId(6);
        errorLayout.addView(errorImg, errorImgParam);

        //无网络提示语
        TextView errorTextView = new TextView(this);
        errorTextView.setText(getResources().getString(R.string.net_error));
        errorTextView.setGravity(Gravity.CENTER);
        errorTextView.setId(17);
        RelativeLayout.LayoutParams errorViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorViewParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        errorViewParam.addRule(RelativeLayout.BELOW, errorImg.getId());
        errorLayout.addView(errorTextView, errorViewParam);

        //刷新提示语
        TextView refreshTextView = new TextView(this);
        refreshTextView.setText("刷新链接");
        refreshTextView.setTextSize(16);
        refreshTextView.setGravity(Gravity.CENTER);
        refreshTextView.setTextColor(Color.parseColor("#0078FF"));
        refreshTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        refreshTextView.getPaint().setAntiAlias(true);
        RelativeLayout.LayoutParams refreshViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshViewParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        refreshViewParam.addRule(RelativeLayout.BELOW, errorTextView.getId());
        refreshViewParam.topMargin = 30;
        errorLayout.addView(refreshTextView, refreshViewParam);

        // A tap anywhere on the panel flags a reload, so the next successful onPageFinished
        // removes this panel. It asks config to refresh if not yet synced, then polls again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPending = true;
                loadFailed = false;
                // A poll already running will load the page by itself once config arrives, so a
                // second timer is not started.
                if (pollingActive){
                    DebugLog.log(TAG, "定时器已经启动，请勿重复点击");
                    return;
                }

                if (!OnlineParams.getInstance().isSyncEnabled()){
                    OnlineParams.getInstance().refresh();
                    if (OnlineParams.getInstance().isDebugEnabled()){
                        DebugLog.log(TAG, "重启在线参数请求成功");
                    }else{
                        DebugLog.log(TAG, "重启在线参数请求失败，请求中");
                    }
                }
                startPolling();
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside this same WebView instead of handing it to another app;
            // returning true marks the URL as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets the strip to zero width at the start of each page, including redirects and
            // retries.
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(0, progressBarHeight));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //当前是刷新页面
            if (reloadPending && !loadFailed){
                if (errorLayout != null && errorLayout.getParent() != null) {
                    ((ViewGroup)errorLayout.getParent()).removeView(errorLayout);
                }
                view.setVisibility(View.VISIBLE);
                reloadPending = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on a certificate error and treats it like any other failed page.
            handler.cancel(); // 中止证书错误
            onPageLoadError();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; any error it reports is treated as a failure of the whole
            // page.
            onPageLoadError();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or script leaves the page itself standing.
            if (request.isForMainFrame()) {
                onPageLoadError();
            }
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Width in pixels is the progress share of the screen width: at 45 percent on a 1080
            // px screen, 1080 * 0.45 = 486 px.
            float percent = newProgress / 100f;
            progressBar.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * percent), progressBarHeight));
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text as a toast instead of a dialog; cancelling the result and
            // returning true tells the page the alert is done.
            if(message != null) {
                showToast(message);
            }
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles that are only a file name ending in .html or .htm count as no title. Example:
            // page title "index.html" with pageTitle "Help" shows "Help", while a real page title
            // such as "Contact" replaces the text.
            if (title == null || title.endsWith(".html") || title.endsWith(".htm")){
                //没有有效标题时置空
                title = "";
            }

            if (pageTitle != null && !pageTitle.isEmpty() && title.isEmpty()){
                // titleView is null when hideTitle kept the title bar from being built, so title
                // updates are skipped.
                if (titleView != null) {
                    titleView.setText(pageTitle);
                }
            }else{
                //加载了新的页面
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
    };

    /**
     * 加载进度条样式
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        // Solid green drawable wrapped in a horizontal ClipDrawable, so the drawable level (0 to
        // 10000) sets how much of its width is drawn.
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(0);
        colorDrawable.setColor(Color.rgb(83, 189, 76));
        ClipDrawable clipDrawable = new ClipDrawable(colorDrawable, 2, ClipDrawable.HORIZONTAL);
        Drawable[] layer = new Drawable[] { clipDrawable };
        return new LayerDrawable(layer);
    }

    /**
     * 加载网页失败
     */
    private void onPageLoadError() {
        //当前显示为在线URL，则改为加载本地URL
        if (!alwaysOnlineMode){
            if (webView == null) {
                return; // 如果 webView 为空，不执行后续操作
            }
            if (TextUtils.isEmpty(currentUrl)){
                return;
            }
            // In intent mode a failure of the online URL falls back once to the offline URL. Once
            // currentUrl is the offline one, or no offline URL exists, the page is hidden and the
            // simple error panel is shown.
            if (currentUrl.equals(onlineUrl) && !TextUtils.isEmpty(offlineUrl)){
                currentUrl = offlineUrl;
                webView.loadUrl(currentUrl);
            }else{
                UserAppHelper.LogD(TAG,  "展示网页请求失败");
                loadFailed = true;
                webView.setVisibility(View.GONE);
                showSimpleError();
            }
        }  else{
            // Always-online mode has no offline fallback; it hides the page and shows the network
            // error panel, whose tap handler refreshes config and polls again.
            UserAppHelper.LogD(TAG,  "展示网页请求失败");
            loadFailed = true;
            webView.setVisibility(View.GONE);
            showNetError();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here by returning true before super runs, so it goes
            // through goBackOrExit.
            case KeyEvent.KEYCODE_BACK:
                goBackOrExit();
                return true;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        goBackOrExit();
    }

    private void goBackOrExit() {
        if (webView != null) {
            // While a page is still loading, back only stops the load. Once the page is complete
            // it steps back through WebView history, and closes the activity only when no history
            // is left.
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        } else {
            if (webView != null) {
                webView.clearHistory();
                webView.clearCache(true);
            }
            // With no WebView, because no usable URL was found or creation failed, back closes the
            // activity at once.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("ResourceType")
    private void showSimpleError() {
        // Unlike showNetError, this panel retries by reloading the existing WebView and never
        // fetches config.
        errorLayout  = new RelativeLayout(this);
        errorLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.addView(errorLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //null图
        ImageView errorImg = new ImageView(this);
        errorImg.setImageDrawable(getResources().getDrawable(R.drawable.dbtsdk_ic_net_error));
        RelativeLayout.LayoutParams errorImgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorImgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        errorImg.setId(6);
        errorLayout.addView(errorImg, errorImgParam);

        //无网络提示语
        TextView errorTextView = new TextView(this);
        errorTextView.setText(getResources().getString(R.string.net_error));
        errorTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams errorViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorViewParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        errorViewParam.addRule(RelativeLayout.BELOW, errorImg.getId());
        errorLayout.addView(errorTextView, errorViewParam);

        //点击任意刷新
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        // Flags the reload so onPageFinished removes the error panel, clears the failure flag, and
        // restores the intent title before any new page title arrives.
        reloadPending = true;
        loadFailed = false;
        if (titleView != null){
            titleView.setText(pageTitle);
        }
        // With no WebView there is nothing to reload, and the panel stays.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        // Runs a retry on every resume, including the first after onCreate, where it reloads the
        // page onCreate just started. A page that failed while the activity was away is thus
        // reloaded on return.
        retryLoad();
        super.onResume();
    }

    private boolean createWebView(String url) {
        try {
            // The page sees the bridge as a global object named FeedBackAct. The WebView is added
            // after loadUrl, so it sits below the progress strip.
            webView = new FeedbackWebView(this);
            webView.addJavascriptInterface(new JsBridge(this), "FeedBackAct");
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
            webView.loadUrl(url);
            rootLayout.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (AndroidRuntimeException e) {
            // A WebView that cannot be created returns false, so setupWebLayout shows an error
            // panel instead.
            UserAppHelper.LogD(TAG,  "网页创建失败");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void setupWebLayout(String url){
        // Screen width sizes both the title (60 percent) and the progress strip.
        screenWidth = BaseActivityHelper.getScreenWidth(this);
        screenHeight = BaseActivityHelper.getScreenHeight(this);

        // The title is bold and single-line, limited to 60 percent of the screen width and cut
        // with an ellipsis; a 1080 px screen gives a 648 px title.
        if (!hideTitle){
            ViewGroup.LayoutParams titleParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //TitleBackLayout
            RelativeLayout titleBack = new RelativeLayout(this);
            titleBack.setPadding(15, 15, 15, 15);
            titleBack.setBackgroundColor(Color.WHITE);
            rootLayout.addView(titleBack, titleParam);
            //Back
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            imageParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ImageView backImage = new ImageView(this);
            backImage.setBackgroundResource(R.drawable.dbtsdk_ic_back);
            titleBack.addView(backImage, imageParam);
            backImage.setOnClickListener(backClickListener);
            //Title根节点
            RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
                    (int)(screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            mainParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            //标题
            titleView = new TextView(this);
            titleView.setText(pageTitle);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.BLACK);
            titleView.getPaint().setFakeBoldText(true);
            titleBack.addView(titleView, mainParam);
        }

        // 4 px high green strip with zero width until the first progress callback.
        progressBar = new LinearLayout(this);
        progressBar.setBackgroundColor(Color.argb(255, 0, 225, 0));
        rootLayout.addView(progressBar, new LinearLayout.LayoutParams(0, progressBarHeight));

        // On a failed WebView creation, always-online mode gets the network error panel, whose tap
        // polls config; intent mode gets the simple panel, whose tap reloads.
        if (!createWebView(url)){
            if (alwaysOnlineMode){
                showNetError();
            }else{
                showSimpleError();
            }
        }
    }

    /**
     * 跳转标题回退键逻辑
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title back icon follows the same rules as the hardware back key.
            goBackOrExit();
        }
    };

    /**
     * 跳转标题关闭键逻辑
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the activity at once without stepping back through history.
            finish();
        }
    };

    private void showToast(String msg){
        UserAppHelper.showToast(this, msg);
    }

    @Override
    public Resources getResources() {
        // Forces font scale to 1 so the system font size setting does not resize text. For a
        // non-default scale the resources come from a context built with the changed
        // configuration, and scaledDensity is set equal to density.
        Resources res = super.getResources();
        Configuration c = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (res != null && c.fontScale != 1f) {
            c.fontScale = 1f;
            res = createConfigurationContext(c).getResources();
            metrics.scaledDensity = metrics.density * c.fontScale;
        }
        return res;
    }

    class JsBridge{
        private Activity activity;

        JsBridge(Activity activity){
                this.activity = activity;
        }

        @JavascriptInterface
        public void jsCallMobileShowToast(String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void jsCallMobileFinishActivity() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the activity that created the bridge, the same as the title close
                    // action.
                    activity.finish();
                }
            });
        }

        @JavascriptInterface
        public String jsCallMobileGetAppName() {
            // Returned to JavaScript synchronously as a string; it needs no UI thread because it
            // only reads app info.
            String appName = CommonUtil.getAppName(activity);
            DebugLog.log(TAG, "jsCallMobileGetAppName == " + appName);
            return appName;
        }
    }



}
