/*
 * Reacts to page-level events inside the web view dialog. A page start resets and shows the
 * progress bar when the settings ask for it, and a page finish hides it. A load error on the main
 * frame becomes a Fail message through the listener. Link navigation either stays in the dialog or
 * goes to another app through an ACTION_VIEW intent, decided by the URL scheme and the shared
 * browse list held by EpochWebView.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events of the web view dialog: progress bar, links that leave the dialog and load errors.
 */
public class EpochWebViewClient extends WebViewClient {

    private static final String TAG = "EpochWebViewClient";

    /**
     * Mode of the page on screen; None while no dialog shows.
     */
    private static EpochWebView.WebViewMode webMode = EpochWebView.WebViewMode.None;

    private Activity activity;
    private EpochWebViewLayout layout;
    private EpochWebViewSettings settings;
    private EpochWebViewListener listener;

    public EpochWebViewClient(Activity activity, EpochWebViewLayout layout, EpochWebViewSettings settings, EpochWebViewListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * Static, so one mode is shared by every client instance; in this class it is read only for
     * the log line in shouldOverrideUrlLoading.
     */
    public static void SetWebMode(EpochWebView.WebViewMode mode) {
        webMode = mode;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (settings.GetUseProgressBar()) {
            layout.GetProgressBar().setProgress(0);
            layout.GetProgressBar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Hidden whether or not the progress bar setting is on, so finishing never depends on that
        // setting.
        layout.GetProgressBar().setVisibility(View.GONE);
    }

    /**
     * Links into the browse list, and links that are not web pages (intent:, market:, tel: ...),
     * open in another app; every other link stays in the dialog.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading :: " + url + ", mode :: " + webMode);
        boolean leaves = !URLUtil.isNetworkUrl(url);
        for (String browseUrl : EpochWebView.getInstance().getBrowseList()) {
            leaves |= url.startsWith(browseUrl);
        }
        if (!leaves)
            return false;

        try {
            // Because true is returned after this, the dialog never loads the link itself, even
            // when no app could open it and only a warning is logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources are ignored; only an error on the page itself sends Fail, and
        // only when a listener was given.
        if (request.isForMainFrame() && listener != null)
            listener.onFail();
    }
}
