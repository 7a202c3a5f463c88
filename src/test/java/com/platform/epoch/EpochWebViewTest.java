/*
 * Tests for the web view dialog: showing by mode, by URL or by HTML, the settings applied by
 * EpochWebViewLayout, the JavaScript bridge, link handling in EpochWebViewClient, chrome client
 * features, back handling and lifecycle. Each test launches the player activity and routes
 * callbacks to WebBridge, and afterwards the shared EpochWebView singleton is dismissed and its
 * language and browse list are reset, since they outlive one test. Dialogs are built through the
 * main looper, so shown() idles it before fetching the latest dialog. Expected callback lines are
 * built by state(), which fixes callBackNum and state and leaves the mode code to the caller.
 */
package com.platform.epoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EpochWebViewTest {

    private EpochCorePlayerActivity activity;

    @Before
    public void start() {
        activity = UnityLog.launch();
        EpochCorePlayer.SetCallBackObject("WebBridge");
    }

    @After
    public void closeDialog() {
        // Dismissing and clearing shared state keeps one test's dialog, language or browse list
        // from carrying into the next.
        EpochWebView.getInstance().dismiss();
        EpochWebView.SetLanguage("");
        EpochWebView.getInstance().getBrowseList().clear();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, including dialog creation and listener
        // messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EpochWebViewDialog shown() {
        idle();
        return (EpochWebViewDialog) ShadowDialog.getLatestDialog();
    }

    private View view(EpochWebViewDialog dialog, String name) {
        return dialog.findViewById(EpochCorePlayer.getResourceId(activity, "id", name));
    }

    private WebView webView(EpochWebViewDialog dialog) {
        // The WebView is child 0 because EpochWebViewLayout inserts it at index 0 of
        // webview_container.
        return (WebView) ((ViewGroup) view(dialog, "webview_container")).getChildAt(0);
    }

    private static String state(int listenerId, String state) {
        // An open-ended prefix: adding the mode digits and the closing characters gives a full
        // line, e.g. state(5, "0") followed by 0"}) is the complete Open message for listener 5
        // with mode 0.
        return "WebBridge.Callback({\"callBackNum\":\"" + listenerId + "\",\"state\":\"" + state + "\",\"mode\":\"";
    }

    @Test
    public void modeUrlShowsWithItsSettings() {
        // Mode 0 takes its URL from SetURL; the last ShowWebView argument stays empty here, while
        // mode 4 uses it as its URL in the next test.
        EpochWebView.SetURL(0, "https://example.com/notice");
        // Settings arrive as a JSON string, and the listener id 5 is the third argument.
        EpochWebView.ShowWebView(0, "{\"SetShowTitleBar\":true,\"SetClose\":true,\"SetShowControlPanel\":false}", 5, "");

        EpochWebViewDialog dialog = shown();
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/notice", shadowOf(webView(dialog)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(dialog, "title_bar").getVisibility());
        // No title key is given, so the text comes from the settings' default title.
        assertEquals("Epoch_CommonWebView", ((TextView) view(dialog, "title_text")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "btn_close").getVisibility());
        assertEquals(View.GONE, view(dialog, "control_bar").getVisibility());
        assertEquals(View.GONE, view(dialog, "btn_not_today").getVisibility());
        // Without dim mode the layout has no webview_box view at all.
        assertNull(view(dialog, "webview_box"));
        // Exactly one Open message, with mode code 0, for listener 5.
        assertEquals(List.of(state(5, "0") + "0\"})"), UnityLog.messages());
    }

    @Test
    public void promotionShowsItsOwnUrlAndTermsNeverClose() {
        // Listener id 0 sends nothing, as the empty message list at the end of this test shows.
        EpochWebView.ShowWebView(4, "{}", 0, "https://example.com/promo");
        EpochWebViewDialog dialog = shown();
        assertEquals("https://example.com/promo", shadowOf(webView(dialog)).getLastLoadedUrl());
        dialog.dismiss();

        EpochWebView.SetURL(3, "https://example.com/terms");
        // Mode 3 keeps the close button hidden even though SetClose is true.
        EpochWebView.ShowWebView(3, "{\"SetClose\":true}", 0, "");
        assertEquals(View.GONE, view(shown(), "btn_close").getVisibility());
        assertTrue(UnityLog.messages().isEmpty());
    }

    @Test
    public void urlShowsAndCloseTellsTheListener() {
        // The client id ends up in the user agent, with a space on each side.
        EpochCorePlayer.SetClientID("client-9");
        EpochWebView.ShowWebView("https://example.com/page", "{}", 7);
        WebView webView = webView(shown());
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().contains(" clientID=client-9 "));
        // Mixed content is never allowed in the dialog's WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        EpochWebView.CloseWebView();
        // Closing posts work to the main looper, so it is idled before checking.
        idle();

        assertFalse(EpochWebView.getInstance().isShowing());
        assertEquals(2, UnityLog.messages().size());
        // Shows by URL report mode code 18; the Close message follows the Open one.
        assertTrue(UnityLog.messages().get(0).startsWith(state(7, "0") + "18\""));
        assertTrue(UnityLog.messages().get(1).startsWith(state(7, "1")));
    }

    @Test
    public void emptyUrlFailsAndSecondShowCloses() {
        // An empty URL is refused with Fail for listener 8 and no dialog opens.
        EpochWebView.ShowWebView("", "{}", 8);
        EpochWebView.ShowWebView("https://example.com/one", "{}", 0);
        shown();
        // Showing while a dialog is open is refused: listener 9 gets only Close, never Open.
        EpochWebView.ShowWebView("https://example.com/two", "{}", 9);

        assertEquals(List.of(state(8, "2") + "18\"})", state(9, "1") + "18\"})"), UnityLog.messages());
    }

    @Test
    public void notTodayHidesTheUrlForToday() {
        EpochWebView.ShowWebView("https://example.com/daily", "{\"SetNotShowToday\":true}", 0);
        // The click saves the URL for today and closes the dialog.
        view(shown(), "btn_not_today").performClick();
        assertFalse(EpochWebView.getInstance().isShowing());

        // The same URL is then refused with Close for listener 10, while a different URL still
        // opens for listener 11.
        EpochWebView.ShowWebView("https://example.com/daily", "{}", 10);
        EpochWebView.ShowWebView("https://example.com/other", "{}", 11);
        idle();

        assertEquals(state(10, "1") + "18\"})", UnityLog.messages().get(0));
        assertTrue(UnityLog.messages().get(1).startsWith(state(11, "0")));
    }

    @Test
    public void htmlIsShownAndTheJavaScriptBridgeAnswers() {
        // Arguments are the base URL, the HTML, the settings and the listener id.
        EpochWebView.ShowWebViewWithHTML("https://example.com/base", "<p>hi</p>", "{}", 12);
        EpochWebViewDialog dialog = shown();
        WebView webView = webView(dialog);
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The bridge object is registered under the JavaScript name "android".
        Object bridge = shadowOf(webView).getJavascriptInterface("android");

        // setMessage sends Success with its text under OptString; it is the second message, after
        // Open.
        invoke(bridge, "setMessage", "paid");
        // pageLoad loads the base URL into the WebView.
        invoke(bridge, "pageLoad");
        idle();

        assertTrue(UnityLog.messages().get(1).startsWith(state(12, "3") + "18\",\"OptString\":\"paid\""));
        assertEquals("https://example.com/base", shadowOf(webView).getLastLoadedUrl());
        invoke(bridge, "pageReload");
        idle();
        // pageReload runs a page reload through a javascript: URL.
        assertEquals("javascript:window.location.reload(true)", shadowOf(webView).getLastLoadedUrl());

        EpochWebView.CloseWebView();
        // After close the bridge calls must return without throwing, and the WebView must be
        // destroyed.
        invoke(bridge, "pageLoad");
        invoke(bridge, "pageReload");
        idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    /**
     * Calls a bridge method by name through reflection, taking only String parameters; any
     * reflection failure, including one thrown by the method, fails the test.
     */
    private static void invoke(Object bridge, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
            // setAccessible lets the call go through even when the bridge's class is not public.
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dimSettingsSizeAndFrameTheSmallBox() {
        // Width 600 and height 400 become exact layout sizes, ffcc00 becomes the border colour,
        // and ScreenOrientation 2 requests landscape.
        EpochWebView.ShowWebView("https://example.com/small",
                "{\"SetShowDim\":true,\"SmallScreenWidth\":600,\"SmallScreenHeight\":400,\"BorderStrokeColor\":\"ffcc00\","
                        + "\"SetShowControlPanel\":true,\"SetFloatingBack\":true,\"ScreenOrientation\":2}", 0);
        EpochWebViewDialog dialog = shown();
        View box = view(dialog, "webview_box");
        assertEquals(600, box.getLayoutParams().width);
        assertEquals(400, box.getLayoutParams().height);
        assertTrue(box.getBackground() instanceof GradientDrawable);
        assertEquals(View.VISIBLE, view(dialog, "control_bar").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "btn_floating_back").getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        dialog.dismiss();

        // A colour that does not parse leaves the box with no background at all.
        EpochWebView.ShowWebView("https://example.com/small", "{\"SetShowDim\":true,\"BorderStrokeColor\":\"nocolor\"}", 0);
        assertNull(view(shown(), "webview_box").getBackground());
    }

    @Test
    public void controlBarButtonsActOnThePage() {
        EpochWebView.ShowWebView("https://example.com/bar", "{\"SetShowControlPanel\":true}", 0);
        EpochWebViewDialog dialog = shown();
        ShadowActivity shadow = shadowOf(activity);

        // Browser starts ACTION_VIEW on the dialog's current URL.
        view(dialog, "btn_browser").performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/bar", browser.getDataString());
        // Share wraps an ACTION_SEND intent in a chooser, with the URL carried as EXTRA_TEXT.
        view(dialog, "btn_share").performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/bar", share.getStringExtra(Intent.EXTRA_TEXT));
        view(dialog, "btn_refresh").performClick();
        assertEquals(1, shadowOf(webView(dialog)).getReloadInvocations());
    }

    @Test
    public void progressBarShowsWhileAPageLoads() {
        EpochWebView.ShowWebView("https://example.com/load", "{}", 14);
        EpochWebViewDialog dialog = shown();
        WebView webView = webView(dialog);
        View progress = view(dialog, "progress_bar");

        // The client's callbacks are called directly, as the test WebView does not load real
        // pages.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.com/load", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/load");
        assertEquals(View.GONE, progress.getVisibility());

        // A main-frame error becomes Fail, the second message after Open; the error argument can
        // be null because only the request is read.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/load"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, null);
        assertTrue(UnityLog.messages().get(1).startsWith(state(14, "2")));
    }

    @Test
    public void browseListAndNonWebLinksLeaveTheDialog() {
        // The browse list arrives as a JSON array of URL prefixes.
        EpochWebView.SetBrowseList("[\"https://store.example.com/\"]");
        EpochWebView.ShowWebView("https://example.com/links", "{}", 0);
        WebView webView = webView(shown());
        ShadowActivity shadow = shadowOf(activity);

        // false means the link stays inside the dialog.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://store.example.com/item"));
        assertEquals("https://store.example.com/item", shadow.getNextStartedActivity().getDataString());
        // Non-web schemes leave the dialog even though they are not in the browse list.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0101234"));
        assertEquals("tel:0101234", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void languageIsAppliedWhenTheDialogOpens() {
        Locale saved = Locale.getDefault();
        try {
            // zh_TW is applied to the activity's resources when the dialog opens and must equal
            // Locale.TRADITIONAL_CHINESE.
            EpochWebView.SetLanguage("zh_TW");
            EpochWebView.ShowWebView("https://example.com/lang", "{}", 0);
            shown();
            assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
            EpochWebView.getInstance().dismiss();

            // The assertion expects the locale after "en" to equal the default saved at the start
            // of the test.
            EpochWebView.SetLanguage("en");
            EpochWebView.ShowWebView("https://example.com/lang", "{}", 0);
            shown();
            assertEquals(saved, activity.getResources().getConfiguration().getLocales().get(0));
        } finally {
            // The default locale is global, so it is restored for later tests.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void pageChromeHandlesAlertsWindowCloseAndFileChooser() {
        EpochWebView.ShowWebView("https://example.com/chrome", "{}", 13);
        WebView webView = webView(shown());
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // A JavaScript alert is shown as a native alert dialog with the same message.
        chrome.onJsAlert(webView, "https://example.com/chrome", "notice", null);
        assertEquals("notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<Uri[]> chosen = new ArrayList<>();
        // The file chooser starts an activity for result with its own request code, and the result
        // reaches the callback as a Uri array.
        chrome.onShowFileChooser(webView, chosen::add, null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EpochCorePlayerActivity.REQUEST_CODE_FILE_CHOOSER, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        chrome.onShowFileChooser(webView, chosen::add, null);
        // A cancel with null data gives the callback null rather than an empty array.
        activity.onActivityResult(EpochCorePlayerActivity.REQUEST_CODE_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.parse("content://pics/1"), chosen.get(0)[0]);
        assertNull(chosen.get(1));

        View video = new View(activity);
        // A custom view, such as full screen video, is placed in a parent container that becomes
        // visible.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, ((View) video.getParent()).getVisibility());

        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow fills the transport with a new WebView whose client sends even an
        // ordinary https link to another app.
        chrome.onCreateWindow(webView, true, false, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.com/popup"));
        assertEquals("https://example.com/popup", shadowOf(activity).getNextStartedActivity().getDataString());

        // A close requested by the page dismisses the dialog and reports Close for listener 13.
        chrome.onCloseWindow(webView);
        assertFalse(EpochWebView.getInstance().isShowing());
        assertTrue(UnityLog.messages().get(1).startsWith(state(13, "1")));
    }

    @Test
    public void secondBackPressWithinTwoSecondsAsksToQuit() {
        EpochWebView.ShowWebView("https://example.com/back", "{}", 0);
        EpochWebViewDialog dialog = shown();

        // The first back press shows no alert; it only starts the two-second window.
        dialog.onBackPressed();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dialog.onBackPressed();
        idle();

        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // A second press inside that window shows the quit alert with this title.
        assertEquals("앱 종료", shadowOf(quit).getTitle().toString());
    }

    @Test
    public void webViewPausesAndResumesWithTheActivity() {
        EpochWebView.ShowWebView("https://example.com/life", "{}", 0);
        WebView webView = webView(shown());

        // Pausing and resuming the activity is forwarded to the open WebView's onPause and
        // onResume.
        activity.onPause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        activity.onResume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }
}
