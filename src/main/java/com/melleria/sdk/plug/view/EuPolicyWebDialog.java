/*
 * Modal dialog that shows the EU privacy consent page in a WebView. It tries the given URL first
 * and switches once to a bundled local HTML page if the main frame errors or no page finishes
 * within 30 seconds. initView runs when the base dialog creates its layout: it configures the
 * WebView, attaches EuPolicyJsObject for agree/reject, reports a start event, arms the timeout for
 * online loads and loads the URL. The WebView callbacks, the timer and loadLocalFallback share
 * mIsLoadingLocal and mPageLoaded, which choose the event to report and keep the fallback from
 * running twice.
 */
package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.plug.utils.EuPolicyReportUtil;
import com.melleria.sdk.utils.LocalizationLanguageUtil;

/**
 * 欧盟合规弹窗 WebView 加载控件
 * 支持在线加载和加载失败时降级到本地静态 HTML 资源的功能
 * <p>
 * 
 * 使用方式：
 * EuPolicyWebDialog dialog = new EuPolicyWebDialog(activity, url, showType, callback);
 * dialog.show();
 */
public class EuPolicyWebDialog extends BaseCommonDialog {

	private static final String TAG = "EuPolicyWebDialog";

	/** 本地 HTML 资源路径 */
	private static final String LOCAL_FALLBACK_URL = "file:///android_asset/html/localProtocols/eu_policy.html";

	/** JS 对象名称 */
	private static final String JS_OBJECT_NAME = "jsObject";

	/** 在线加载超时时间（毫秒），30s */
	private static final int TIMEOUT_MS = 30000;

	/** 在线加载 URL */
	private String mUrl;
	
	/** 弹窗类型 */
	private String mShowType;

	/** 用户操作回调 */
	private SingleCall<String> mCallback;

	/** WebView 容器 */
	private WebView mWebView;

	/** 加载进度条 */
	private RelativeLayout mProgressLayout;

	/** Activity 上下文 */
	private Activity mActivity;

	/** JS 交互对象 */
	private EuPolicyJsObject mJsObject;

	/** 超时定时器 */
	private CountDownTimer mTimeoutTimer;

	/** 页面是否加载完成 */
	private boolean mPageLoaded = false;

	/** 是否正在加载本地降级页面 */
	private boolean mIsLoadingLocal = false;

	/**
	 * 构造函数
	 *
	 * @param activity 宿主 Activity
	 * @param url      在线加载的 URL 地址
	 * @param showType 弹窗类型
	 * @param callback 用户操作回调，参数为 "agree" 或 "reject"
	 */
	public EuPolicyWebDialog(Activity activity, String url, String showType, SingleCall<String> callback) {
		super(activity);
		this.mActivity = activity;
		this.mUrl = url;
		this.mShowType = showType;
		this.mCallback = callback;

		// 设置比例
		setLayoutRatio(1.2f, 1.2f, 1.2f, 1.2f);
		// 设置布局
		setContentView("ltsea_eu_policy_web_dialog", true);
		// 隐藏默认按钮
		setCloseVisible(View.GONE);
		setBackVisible(View.GONE);
		// The back key and outside touches do not close the dialog; it stays until dismiss is
		// called.
		setCancelable(false);

		// 获取布局中的控件
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View view, int id) {
				// Loading starts here, after the layout is inflated, not in the constructor.
				initView(view);
			}
		});
	}

	/**
	 * 获取当前加载的在线 URL
	 */
	public String getCurrentOnlineUrl() {
		return mIsLoadingLocal ? null : mUrl;
	}

	/**
	 * 获取弹窗类型
	 */
	public String getShowType() {
		return mShowType;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		mWebView = view.findViewById(ResUtil.getResId(mActivity, "id", "web_eu_policy"));
		mProgressLayout = view.findViewById(ResUtil.getResId(mActivity, "id", "rl_eu_policy_loading"));

		// Without the WebView nothing is configured, no start event is sent and nothing loads.
		if(null == mWebView) {
			MLog.e(TAG, "WebView not found");
			return;
		}

		// 配置 WebSettings
		WebSettings webSettings = mWebView.getSettings();

		// 启用 JavaScript
		webSettings.setJavaScriptEnabled(true);

		// DOM 存储
		webSettings.setDomStorageEnabled(true);

		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// 适配 WebView 窗口大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 设置 WebView 背景透明
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// 开启硬件加速
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// 添加 JS 交互对象
		mJsObject = new EuPolicyJsObject(mActivity, mWebView, this, mCallback);
		// The page script reaches agree, reject, getLanguage and getConfig through this global
		// name.
		mWebView.addJavascriptInterface(mJsObject, JS_OBJECT_NAME);

		// 移除不安全的接口
		try {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception e) {
			MLog.e(e);
		}

		// 设置 WebChromeClient
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// 设置 WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// A null request or URL returns false, letting the WebView load it normally.
				if(null != request && null != request.getUrl()) {
					String url = request.getUrl().toString();
					// 拦截用户协议和隐私政策链接，跳转到本地展示
					if(url.contains("clickAgreement")) {
						MLog.d(TAG, "拦截用户协议跳转");
						PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "showLicense", mActivity);
						return true;
					} else if(url.contains("clickPrivacy")) {
						MLog.d(TAG, "拦截隐私政策跳转");
						PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "showPrivacy", mActivity);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, request);
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The online page that the local fallback replaced reports nothing.
				if (mIsLoadingLocal && !String.valueOf(url).startsWith("file://")) {
					return;
				}
				// Once a page counts as loaded, the timer is cancelled, so the timeout fallback
				// cannot fire.
				mPageLoaded = true;
				hideProgress();
				stopTimer();
				
				if (mIsLoadingLocal) {
					EuPolicyReportUtil.reportLocalSuccess(mShowType);
				} else {
					String lang = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
					EuPolicyReportUtil.reportOnlineSuccess(mUrl, lang, mShowType);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				
				// 只处理主框架错误
				if (request != null && request.isForMainFrame()) {
					if (mIsLoadingLocal) {
						// 本地加载失败，不再降级
						String failReason = error != null ? String.valueOf(error.getDescription()) : "unknown";
						EuPolicyReportUtil.reportLocalFail(mShowType, failReason);
					} else {
						// 在线加载失败，降级到本地
						String failReason = error != null ? String.valueOf(error.getDescription()) : "unknown";
						String lang = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
						EuPolicyReportUtil.reportOnlineFail(mUrl, lang, mShowType, failReason);
						// The fallback also stops the timer, so the timeout will not report a
						// second online failure.
						loadLocalFallback();
					}
				}
			}
		});

		// 上报加载开始事件
		if (mUrl != null && mUrl.startsWith("file://")) {
			mIsLoadingLocal = true;
			EuPolicyReportUtil.reportLocalStart(mShowType);
		} else {
			String lang = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
			EuPolicyReportUtil.reportOnlineStart(mUrl, lang, mShowType);
		}
		
		// 启动超时定时器
		if (!mIsLoadingLocal) {
			startTimeoutTimer();
		}

		// 加载 URL
		mWebView.loadUrl(mUrl);
	}

	/**
	 * 启动超时定时器
	 */
	private void startTimeoutTimer() {
		// Ticks every second, but only onFinish acts: after 30000 ms with no finished page, it
		// reports an online failure with reason "timeout" and falls back.
		mTimeoutTimer = new CountDownTimer(TIMEOUT_MS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (!mPageLoaded) {
					MLog.w(TAG, "加载超时，使用本地兜底页面");
					String lang = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
					EuPolicyReportUtil.reportOnlineFail(mUrl, lang, mShowType, "timeout");
					loadLocalFallback();
				}
			}
		}.start();
	}

	/**
	 * 停止超时定时器
	 */
	private void stopTimer() {
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
			mTimeoutTimer = null;
		}
	}

	/**
	 * 加载本地降级页面
	 */
	private void loadLocalFallback() {
		// This guard makes the fallback run at most once. For example, an error arriving after the
		// timeout already switched finds mIsLoadingLocal set and returns. It also returns after
		// dismiss has nulled mWebView.
		if (mWebView == null || mIsLoadingLocal) {
			return;
		}
		mIsLoadingLocal = true;
		// Reset so the local page's onPageFinished sets it again; stopping the timer covers the
		// error path, where the online timer would otherwise still be running.
		mPageLoaded = false;
		stopTimer();
		
		// 上报本地加载开始
		EuPolicyReportUtil.reportLocalStart(mShowType);
		
		mWebView.loadUrl(LOCAL_FALLBACK_URL);
		// The loading indicator is hidden at once rather than waiting for the local page to
		// finish.
		hideProgress();
	}

	/**
	 * 隐藏加载进度条
	 */
	private void hideProgress() {
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismiss() {
		// The timer is stopped before the WebView is destroyed so onFinish cannot start a fallback
		// load afterwards; nulling mWebView also makes loadLocalFallback return early.
		stopTimer();
		if (mWebView != null) {
			// 移除所有子视图
			mWebView.removeAllViews();
			// 释放 WebView 资源
			try {
				mWebView.destroy();
			} catch (Exception e) {
				MLog.e(e);
			}
			mWebView = null;
		}
		mJsObject = null;
		super.dismiss();
	}
}
