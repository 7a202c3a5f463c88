/*
 * A full-screen Android dialog that hosts a WebView showing either a URL or an inline HTML string,
 * with a JavaScript bridge that sends page messages back to an EpochWebViewListener. The
 * constructor only stores its inputs and styles the window. onCreate builds and wires the WebView
 * through Init, then loads content and reports onOpen. dismiss is the single teardown path: it
 * destroys the WebView, unregisters from the activity, and restores the window cutout mode that
 * onCreate changed. Back presses first walk the WebView history; two presses within two seconds
 * with no history left bring up an exit dialog.
 */
package com.platform.epoch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class EpochWebViewDialog extends Dialog
{
	private static final String TAG = "EpochWebViewDialog";
	/**
	 * Window in milliseconds within which a second back press counts as an exit request.
	 */
	private static final long FINISH_INTERVAL_TIME = 2000;

	private long backPressedTime = 0;

	private Activity activity;
	private String url;
	private String htmlData;
	private WebView webView;
	private FrameLayout fullScreenView;
	private EpochWebViewSettings settings;
	private EpochWebViewListener listener;

	private EpochWebViewLayout webViewLayout;
	private EpochWebViewClient webViewClient;
	private EpochWebViewChrome webViewChrome;

	/**
	 * Cutout mode saved in onCreate so dismiss can put the window back as it found it.
	 */
	private int beforeCutoutMode = 0;

	public EpochWebViewDialog(
			Activity activity, String url, String htmlData, EpochWebViewSettings settings, EpochWebViewListener listener) {
		// The translucent theme and transparent background let the chosen layout decide how much
		// of the activity stays visible behind the page.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		Window window = getWindow();
		if (window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		this.activity = activity;
		this.url = url;
		this.htmlData = htmlData;
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window = getWindow();

		// Hardware acceleration is enabled for the dialog's window.
		window.setFlags(
			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Short-edges cutout mode exists only from API 28, so older devices skip this whole block.
		if (settings.isCutoutShortEdgesMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			window.setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
			WindowManager.LayoutParams lp = window.getAttributes();
			Log.d(TAG, "CurrentLayoutInDisplayCutoutMode: " + lp.layoutInDisplayCutoutMode);
            this.beforeCutoutMode = lp.layoutInDisplayCutoutMode;
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}

		// Init must run before any load, because it creates webView and attaches the clients and
		// bridge that the load depends on.
		Init();

		if (this.settings != null && webView != null) {
		    // Cache and history are cleared on every open, so a new dialog neither starts from
		    // cached content nor can go back into an earlier session.
		    webView.clearCache(true);
		    webView.clearHistory();

			// An inline HTML string wins over the URL; it loads with a null base URL.
			if(this.htmlData == null)  {
				webView.loadUrl(this.url);
			}
			else {
                webView.loadDataWithBaseURL(null, this.htmlData, "text/html", "utf-8", null);
			}

			if( this.listener != null ) this.listener.onOpen();

			// The shared EpochWebView instance gets activity events only while the dialog is open;
			// dismiss removes it again.
			if( this.activity instanceof EpochCorePlayerActivity )
				((EpochCorePlayerActivity) this.activity).addActivityEventListener(EpochWebView.getInstance());
		}
	}

	private void Init() {
		// GetShowDim false picks the full layout; true, or no settings at all, picks the small
		// layout.
		int viewID = 0;
		if (this.settings != null) {
			if (false == this.settings.GetShowDim()) {
				viewID = EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "layout", "activity_epochwebviewservice");
				setContentView(viewID);
			}
			else {
				viewID = EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "layout", "activity_epochwebviewservice_small");
				setContentView(viewID);
			}
		} else {
			viewID = EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "layout", "activity_epochwebviewservice_small");
			setContentView(viewID);
		}

		// The WebView is built in code rather than inflated, and fills its parent.
		webView = new WebView(this.activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		String userAgent = webSettings.getUserAgentString();
		// Client ID and device ID are appended to the default user agent, so every request carries
		// them.
		userAgent += "/winjoyepoch" +
				" clientID=" + EpochCorePlayer.GetClientID() +
				" deviceID=" + EpochCorePlayer.GetAndroidID() +
				" /webviewos:mobileandroid";
		Log.i(TAG, "UserAgent: " + userAgent);
		webSettings.setUserAgentString(userAgent);

		// 웹뷰 HTML5 Storage 활성화
		webSettings.setDomStorageEnabled(true);

		// Web debugging (over Wifi) only in a debuggable build
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		// For Cookies
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Mixed content is never allowed, while first- and third-party cookies are accepted
		    // for this WebView.
		    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
		    cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		EpochWebView.getInstance().loadWebViewLocale();

		webSettings.setDefaultTextEncodingName("UTF-8");

		// Soft keyboard: hidden at start, window pans when it opens
		this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Create Full Screen View
		fullScreenView = new FrameLayout(this.activity);
		// A hidden black frame, handed to EpochWebViewLayout, ready to hold full-screen content on
		// top of the page.
		FrameLayout.LayoutParams fullScreenLayoutParams =
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		fullScreenView.setLayoutParams(fullScreenLayoutParams);
		fullScreenView.setBackgroundColor(Color.BLACK);
		fullScreenView.setVisibility(View.GONE);

		// Webview Client Create & WebView Add
		webViewLayout = new EpochWebViewLayout( this.activity, this, webView, fullScreenView, this.settings );

		webViewClient = new EpochWebViewClient( this.activity, webViewLayout, settings, this.listener );
		webViewChrome = new EpochWebViewChrome( this.activity, webViewLayout );
		// Page scripts reach the AndroidBridge methods through the global object named android.
		webView.addJavascriptInterface(new AndroidBridge( this.listener ), "android");

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webViewChrome);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		View decorView = getWindow().getDecorView();
		// Flags are built from the current visibility and applied only on regaining focus, which
		// hides the system bars again after they were revealed.
		int uiOptions = decorView.getSystemUiVisibility();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		if (hasFocus) {
			decorView.setSystemUiVisibility(uiOptions);
			// A pending file-chooser callback is answered with an empty array and cleared.
			// Returning to the dialog without a chosen file therefore ends that request as a
			// cancel.
			if (EpochWebViewChrome.uploadMessage == null) return;
			EpochWebViewChrome.uploadMessage.onReceiveValue(new Uri[]{});
			EpochWebViewChrome.uploadMessage = null;
		}
	}

	/**
	 * Notifies onClose, then tears down; calling dismiss directly skips onClose.
	 */
	public void close() {
		if( this.listener != null ) this.listener.onClose();

		this.dismiss();
	}

	@Override
	public void dismiss() {
        EpochWebViewClient.SetWebMode(EpochWebView.WebViewMode.None);

        // Nulling the fields after destroy turns GoBack, onResume, onPause and the bridge's page
        // loads into no-ops.
        if (webView != null)
            webView.destroy();
        webView = null;
        fullScreenView = null;

		if (this.activity instanceof  EpochCorePlayerActivity)
			((EpochCorePlayerActivity) this.activity).removeActivityEventListener(EpochWebView.getInstance());

		if (settings.isCutoutShortEdgesMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = beforeCutoutMode;
			getWindow().setAttributes(lp);
		}
        super.dismiss();
    }

	/**
	 * Returns true when a history step was taken, so the back press is used up.
	 */
	public boolean GoBack() {
		if (webView != null && webView.canGoBack()) {
        	webView.goBack();
        	return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Runs on the main looper because it touches the WebView and shows a dialog.
		new Handler(Looper.getMainLooper()).post( () -> {
			if( !GoBack() ){
				// 2000 milliseconds between first press and second press to exit
				if (backPressedTime + FINISH_INTERVAL_TIME > System.currentTimeMillis()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("앱 종료");
					builder.setMessage("앱을 종료하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("종료",
									(dialog, which) -> Process.killProcess(Process.myPid()))
							.setNegativeButton("취소",
									(dialog, which) -> dialog.cancel())
							.show();
				} else {
					backPressedTime = System.currentTimeMillis();
				}
			}
		} );
	}


	private class AndroidBridge {
		private Handler handler = new Handler(Looper.getMainLooper());
		private EpochWebViewListener listener;

		public AndroidBridge( EpochWebViewListener listener ) {
			this.listener = listener;
		}

		@JavascriptInterface
		public void setMessage(final String arg) {
			handler.post( () -> {
				Log.d("Epoch JSBridge", "AndroidBridge.setMessage(" + arg + ")");

				if( listener != null )
					listener.onSuccess( "OptString", arg );
			});
		}

		@JavascriptInterface
		public void pageLoad() {
			handler.post( () -> {
				Log.d("Epoch JSBridge", "AndroidBridge.pageLoad()");
				if( webView != null )
					webView.loadUrl( url );
			});
		}

		@JavascriptInterface
		public void pageReload() {
			handler.post( () -> {
				Log.d("Epoch JSBridge", "AndroidBridge.pageReload()");
				// Reloads through a javascript: URL, which runs inside the current page.
				if( webView != null )
					webView.loadUrl( "javascript:window.location.reload(true)" );
			});
		}
	}

	/**
	 * Returns the URL given at construction, not the page currently shown.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * The owner must forward lifecycle calls here, because a Dialog does not receive activity
	 * resume and pause.
	 */
	public void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			if( webView != null )
				webView.onResume();
	}

	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			if( webView != null )
				webView.onPause();
	}
}
