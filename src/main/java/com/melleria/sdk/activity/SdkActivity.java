/*
 * Shows a web page in a WebView inside its own activity. start() packs the url, bar type,
 * orientation and the name of a JavaScript bridge class into Intent extras, and onCreate reads
 * them back. onCreate shows a wait tip, chooses which bar is visible, sets the orientation and
 * parses the user JSON. Only then does it call initWebView, because getJsObject hands mLoginUser
 * to the bridge constructor. The WebViewClient dismisses the tip when a page finishes, loads a
 * bundled error page on load errors and reports the outcome of terms pages. onDestroy tears the
 * view down, and onActivityResult passes chooser results to any stored file callback.
 */
package com.melleria.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melleria.base.ConfigService;
import com.melleria.base.constant.ResId;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.PageClickEvent;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.notch.NotchScreenManager;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdkActivity extends Activity {
    /**
     * Orientation codes compared against the extra and the game config. Only "1" requests
     * portrait, and any other value requests landscape. The error page works the other way: only
     * "0" picks the landscape page.
     */
    private final String SCREEN_ORIENTATION_PORTRAIT = "1";
    private final String SCREEN_ORIENTATION_LANDSCAPE = "0";
    public static final String TAG = "SdkActivity";
    public static final String PARAM_URL = "url";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SCREEN_ORIENTATION = "screenOrientation";
    public static final String PARAM_OBJECT_NAME = "objectName";
    public static final String PARAM_USER_INFO = "userInfo";


    public static final String PARAM_TERMS_TYPE = "termsType";

    public static final String JS_OBJECT = "jsObject";
    public static final String CLOSE_ACTION = "closeAction";
    private WebView mWebView = null;
    private UserBean mLoginUser = null;

    /**
     * A type of "1" shows only the toolbar, a blank or null type shows only the title bar, and any
     * other value hides both bars.
     */
    public static final String TYPE_SHOW_TOOLBAR = "1";
    /**
     * Orientation taken from the game config. It is the fallback when the extra is blank, and
     * onReceivedError uses it alone to choose which error page to load.
     */
    private String mScreenOrientation;
    /**
     * Bridge instance built by reflection; it stays null if getJsObject fails.
     */
    private Object mJsObject;

    /**
     * Makes sure a terms page's success is reported once per load; onPageStarted clears it again
     * for each navigation.
     */
    private boolean mIsReportedPageFinsh = false;
    /**
     * When non-blank, the page's outcome is reported through termsDetailShowingReport with status
     * "1" on finish or "2" on a load or certificate error.
     */
    private String mTermsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        NotchScreenManager.getInstance().setDisplayInNotch(window);
        setFinishOnTouchOutside(false);
        // A text from SeaResUtil is preferred; the bundled resource string is used only when that
        // text comes back blank.
        String waitText = SeaResUtil.getString("lt_android_wait_page_load_msg");
        if (PreCheck.isAnyBlank(waitText)) {
            waitText= ResUtil.getString(this, ResId.string.lt_wait_page_load_msg);
        }
        ProgressUtil.showTip(this, waitText);
        // Set before the config lookup so that an exception there leaves portrait in place.
        mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;
        try {
            mScreenOrientation = ConfigService.getService().getGameInfo().getScreenOrientation();
        }catch (Exception e) {
            MLog.e(e);
        }
        // These stay empty strings when there are no extras; Bundle.getString returns null for
        // keys that are absent, which is why later checks use isAnyBlankOrNull.
        String screenOrientation = "";
        String url = "";
        String objectName = "";
        String userInfoStr = "";
        String type = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            screenOrientation = bundle.getString(PARAM_SCREEN_ORIENTATION);
            url = bundle.getString(PARAM_URL);
            objectName = bundle.getString(PARAM_OBJECT_NAME);
            userInfoStr = bundle.getString(PARAM_USER_INFO);
            mTermsType = bundle.getString(PARAM_TERMS_TYPE);
            type = bundle.getString(PARAM_TYPE);
        }

        // The JSON is built once here and reused as the payload of every button click report and
        // of close().
        Map<String, String> temp = new HashMap<>();
        temp.put("url", url);
        temp.put(PARAM_SCREEN_ORIENTATION, screenOrientation);
        temp.put(PARAM_TYPE, type);
        String reportData = GsonUtils.toJson(temp);
        MLog.d(TAG, "open web: " + reportData);

        setContentView(ResUtil.getResId(this,"layout", "ltsea_webview"));
        mWebView = findViewById(ResUtil.getResId(this,"id", "lt_webview"));
        ImageView iv_company = findViewById(ResUtil.getResId(this,"id", "lt_iv_company"));
        iv_company.setImageResource(ResUtil.getResId(this,"drawable", "lt_webview_corporate"));

        View title_bar = findViewById(ResUtil.getResId(this,"id", "web_title_bar"));
        View tool_bar = findViewById(ResUtil.getResId(this,"id", "web_tool_bar"));

        // Example: type "1" hides the title bar and shows the toolbar; type "2" hides both.
        if (PreCheck.isAnyBlankOrNull(type)) {
            title_bar.setVisibility(View.VISIBLE);
            tool_bar.setVisibility(View.GONE);
        } else if (TYPE_SHOW_TOOLBAR.equals(type)) {
            title_bar.setVisibility(View.GONE);
            tool_bar.setVisibility(View.VISIBLE);
        } else {
            title_bar.setVisibility(View.GONE);
            tool_bar.setVisibility(View.GONE);
        }

        // Back, forward and reload each post a PageClickEvent on the bus first, then act on the
        // WebView, then send the click report.
        findViewById(ResUtil.getResId(this,"id", "iv_web_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MBus.getDefault().post(new PageClickEvent("goBack"));
                mWebView.goBack();
                ShushuLogHelper.getInstance().clickReport("webview_back", reportData,null);
            }
        });

        findViewById(ResUtil.getResId(this,"id", "iv_web_go")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MBus.getDefault().post(new PageClickEvent("goForward"));
                mWebView.goForward();
                ShushuLogHelper.getInstance().clickReport("webview_go_forward", reportData,null);
            }
        });

        findViewById(ResUtil.getResId(this,"id", "iv_web_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MBus.getDefault().post(new PageClickEvent("reload"));
                mWebView.reload();
                ShushuLogHelper.getInstance().clickReport("webview_go_reload", reportData,null);
            }
        });

        findViewById(ResUtil.getResId(this,"id", "iv_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(reportData);
            }
        });

        // Both close buttons lead to the same close() path.
        findViewById(ResUtil.getResId(this,"id", "lt_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(reportData);
            }
        });

        // The intent extra overrides the config value only when it is non-blank.
        if (PreCheck.isAnyBlankOrNull(screenOrientation)) {
            screenOrientation = mScreenOrientation;
        }

        // On API 26 no orientation is requested at all, so the activity keeps whatever orientation
        // it already has.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (SCREEN_ORIENTATION_PORTRAIT.equals(screenOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // A blank or malformed userInfo leaves mLoginUser null, and the bridge is then built with
        // a null user.
        try {
            mLoginUser = GsonUtils.fromJson(userInfoStr, UserBean.class);
        }catch (Exception e) {
            MLog.e(e);
        }
        initWebView(url, objectName);
    }

    /**
     * Reports and posts the close event before destroying the WebView and finishing; onDestroy
     * then runs its own teardown.
     */
    private void close(String reportData) {
        ShushuLogHelper.getInstance().clickReport("webview_go_close", reportData, null);
        MBus.getDefault().post(new PageClickEvent("close"));
        mWebView.destroy();
        finish();
    }

    private void initWebView(String url, String objectName) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//开启js

        settings.setBuiltInZoomControls(false);//隐藏缩放控件
        settings.setTextZoom(100);//防止字体变大
        settings.setSupportZoom(false);//用于设置是否支持变焦
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(false); // 禁止加载file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The bridge is visible to page scripts as the global name jsObject.
        mJsObject = getJsObject(objectName);
        mWebView.addJavascriptInterface(mJsObject, JS_OBJECT);
        // With LOAD_NO_CACHE the page is never served from the cache, so with no network
        // onReceivedError fires instead.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	// 只从网络获取数据

        // Removes interface names the platform may register on its own; failures are only logged
        // so setup still goes on.
        try{
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }catch (Exception e) {
            MLog.e(e);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                MLog.d("mWebView WebChromeClient" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            // These openFileChooser overloads are not WebChromeClient overrides. They only store
            // the single-Uri callback so that onActivityResult can complete it.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
            }

            // Returning true tells the WebView that the app owns filePathCallback; the callback is
            // stored for onActivityResult to answer.
            @Override
            public boolean onShowFileChooser( WebView webView,
                                              ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadMessageAboveL = filePathCallback;
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MLog.d("===========onPageStarted========");
                // Each new navigation allows one more finish report.
                mIsReportedPageFinsh = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MLog.d("===========onPageFinished========");
                // Runs for every finished page, including the error page, so the wait tip goes
                // away even after a failure.
                ProgressUtil.dismiss();
                if (!PreCheck.isAnyBlankOrNull(mTermsType) && !mIsReportedPageFinsh) {
                    mIsReportedPageFinsh = true;
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType,"1","");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MLog.e("onReceivedError errorCode:" + errorCode + " , description:" + description + " , failingUrl=" + failingUrl);
                // The failing url is stored in a static BaseObject field, so it is shared beyond
                // this activity.
                BaseObject.reloadUrl = failingUrl;

                // This uses the config orientation, not the intent extra. Example: config "0" with
                // extra "1" shows the landscape error page in a portrait activity.
                if (SCREEN_ORIENTATION_LANDSCAPE.equals(mScreenOrientation)){
                    view.loadUrl("file:///android_asset/html/error303.html");
                }else {
                    view.loadUrl("file:///android_asset/html/error303_portrait.html");
                }

                if (!PreCheck.isAnyBlankOrNull(mTermsType)) {
                    // The report uses the url first passed to initWebView, not failingUrl.
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType,"2", String.format("onReceivedError errorCode:%s,description:%s",errorCode,description));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error; the page is never allowed
                // to proceed.
                handler.cancel();
                if (!PreCheck.isAnyBlankOrNull(mTermsType)) {
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType,"2", "证书校验失败>"+error.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        MLog.d(TAG + " 加载网页》", url);
        mWebView.loadUrl(url);
    }

    /**
     * The named class needs a public constructor taking (Activity, WebView, UserBean). Any
     * failure, such as an unknown class or a missing constructor, is logged and yields null. It
     * relies on mWebView and mLoginUser already being set.
     */
    private Object getJsObject(String objectName) {
        try {
            Class<?> clz = Class.forName(objectName);
            Constructor<?> c = clz.getConstructor(Activity.class, WebView.class, UserBean.class);
            return c.newInstance(this, mWebView, mLoginUser);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public void backBtnOnClick(View v) {
        finish();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history; at the first page it falls through to the
        // default behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        ProgressUtil.dismiss();
        ProgressUtil.dismissPayTip();
        // Teardown order: detach from the parent, stop loading, turn off JavaScript, clear
        // history, load a blank page, drop child views, then destroy. The destroy call is wrapped
        // because close() may already have destroyed the view.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            }catch (Exception e) {
                MLog.e(e);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On each configuration change it reapplies the stored language tag, defaulting to "en",
        // so the locale does not reset.
        String localTag = SPUtils.getString("localization_language_tags_file", "type", "en");
        if (!TextUtils.isEmpty(localTag)) {
            Locale locale = new Locale(localTag);
            PhoneUtil.setLanguage(this, locale);
        }
    }

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Request code that onActivityResult matches to decide whether a result belongs to the file
     * chooser.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == FILE_CHOOSER_RESULT_CODE)
        {
            // Nothing is pending, so the result is dropped.
            if ( null == mUploadMessage && null == mUploadMessageAboveL ) return;
            // Null when the user cancelled or the result carries no Intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are set, the array callback wins and the single-Uri one is left
            // untouched.
            if (mUploadMessageAboveL != null ) {
                onActivityResultAboveL( requestCode, resultCode, data );
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // Any other request code answers a pending callback with null. Because of the else-if,
            // only one of the two is cleared per call.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL( int requestCode, int resultCode, Intent intent ) {
        // Repeats the caller's checks so this method also holds on its own.
        if( requestCode != FILE_CHOOSER_RESULT_CODE || mUploadMessageAboveL == null ) return;
        Uri[] results = null;
        if( resultCode == Activity.RESULT_OK ) {
            if( intent != null ) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if( clipData != null ) {
                    results = new Uri[clipData.getItemCount()];
                    for( int i = 0; i < clipData.getItemCount(); i++ ) {
                        ClipData.Item item = clipData.getItemAt( i );
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces the clip results. Example: three clip items plus a data
                // string give a one-element array holding only the parsed data string.
                if( dataString != null ) results = new Uri[] { Uri.parse( dataString ) };
            }
        }
        // Null is delivered on cancel or with no data, and the field is cleared so each callback
        // is answered once.
        mUploadMessageAboveL.onReceiveValue( results );
        mUploadMessageAboveL = null;
    }

    @Override
    public void onBackPressed() {
        // super runs first, which normally finishes the activity, and the tip is dismissed
        // afterwards.
        super.onBackPressed();
        try {
            ProgressUtil.dismiss();
        }catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * The context is passed straight to startActivity with no extra flags. A blank objectName
     * falls back to BaseObject, so getJsObject always gets a class name to load.
     */
    public static void start(Context activity, String url, String type, String screenOrientation, String objectName) {
        Bundle bundle = new Bundle();
        bundle.putString(SdkActivity.PARAM_URL, url);
        bundle.putString(SdkActivity.PARAM_TYPE, type);
        bundle.putString(SdkActivity.PARAM_SCREEN_ORIENTATION, screenOrientation);
        if (PreCheck.isAnyBlankOrNull(objectName)) {
            objectName = BaseObject.class.getName();
        }
        bundle.putString(SdkActivity.PARAM_OBJECT_NAME, objectName);
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
