/*
 * A Chrome client for the dialog's WebView. It turns page script dialogs into Android alert
 * dialogs, mirrors load progress to a bar, hosts full-screen custom views, sends network URLs from
 * new windows to external apps, and launches an image picker for file inputs. The progress bar and
 * full-screen frame come from the layout given at construction and may be absent, so each use
 * checks them for null. The pending file callback is a static field that EpochWebView completes
 * from onActivityResult.
 */
package com.platform.epoch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class EpochWebViewChrome extends WebChromeClient {

    private static final String TAG = "EpochWebViewChrome";
    /**
     * Holds at most one pending file-chooser callback.
     */
    public static ValueCallback<Uri[]> uploadMessage;

    private Activity activity;
    private ProgressBar progressBar;
    private FrameLayout fullScreenView;

    private View customView;
    private CustomViewCallback customViewCallback;

    public EpochWebViewChrome(Activity act, EpochWebViewLayout layout) {
        activity = act;
        if (null != layout) {
            progressBar = layout.GetProgressBar();
            fullScreenView = layout.GetFullScreen();
        }
    }

    /**
     * Returning true means the app owns the result, which must be confirmed or cancelled once. It
     * is cancelled at once when no live activity exists. Otherwise only OK confirms it, because
     * the dialog cannot be dismissed any other way.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        Log.w(TAG, "onJsAlert called");
        if (activity == null) {
            result.cancel();
            return true;
        } else if (activity.isFinishing()) {
            result.cancel();
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                    (dlg, i) -> result.confirm());
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        return true;
    }

    /**
     * Same handling as alerts, with Cancel mapped to result.cancel so the page's confirm returns
     * false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        Log.w(TAG, "onJsConfirm called");
        if (activity == null) {
            result.cancel();
            return true;
        } else if (activity.isFinishing()) {
            result.cancel();
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, (d, i) -> result.confirm())
                    .setNegativeButton(android.R.string.cancel, (d, i) -> result.cancel())
                    .setCancelable(false)
                    .create()
                    .show();
        }

        return true;
    }


    @Override
    public void onCloseWindow(WebView view) {
        Log.d(TAG,"EpochWebViewChrome onCloseWindow called.");
        super.onCloseWindow(view);
        // A page closing its window closes the whole singleton dialog.
        EpochWebView.getInstance().close();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress is shown only while the bar is visible.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setProgress(progress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.w(TAG, "onShowCustomView called");
        // Only one custom view is kept, so a second request is refused by telling its callback the
        // view is hidden.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        if(fullScreenView != null) {
            fullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.addView(view);
        }

        // Stored even without a frame, so onHideCustomView can still clear it.
        customView = view;
        customViewCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        Log.w(TAG, "onShowCustomView called");
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.w(TAG, "onHideCustomView called");
        if (customView == null)
            return;

        if(fullScreenView != null) {
            fullScreenView.setVisibility(View.INVISIBLE);
            fullScreenView.removeView(customView);
        }
        if (customViewCallback != null)
            customViewCallback.onCustomViewHidden();

        customView = null;
    }

    // 새 창 요청 시 네트워크 URL은 외부 앱으로 연다
    @Override
    public boolean onCreateWindow(WebView view, boolean isUserGesture, boolean isDialog, Message resultMsg) {
        Log.w(TAG, "onCreateWindow called");
        // The new window gets a WebView that is not attached to any layout. Non-network URLs
        // return false and load inside it.
        WebView browser = new WebView(view.getContext());

        browser.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w(TAG, "onCreateWindow :: " + url);
                if(URLUtil.isNetworkUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }

                return false;
            }
        });

        Log.w(TAG, "onCreateWindow called3");
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(browser);
        // Sending the message completes the window request.
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Returning true below keeps the new callback, which must later receive a value once.
        if (uploadMessage != null) {
            //cancel the pending callback with onReceiveValue(null)
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = filePathCallback;

        //CATEGORY_OPENABLE: only content that can be opened as a stream, limited to images
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // An empty array adds no extra choices to the image intent.
        Intent[] intents = new Intent[0];
        //Create a selection box of intents
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

        //the result comes back to EpochWebView.onActivityResult with this request code
        activity.startActivityForResult(chooserIntent, EpochCorePlayerActivity.REQUEST_CODE_FILE_CHOOSER);
        return true;
    }
}
