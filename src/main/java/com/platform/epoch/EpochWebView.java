/*
 * Shows one web page dialog at a time over the current activity and passes lifecycle events and
 * file-chooser results on to it. The static entry points take numeric modes and listener IDs,
 * resolve a URL and settings, and hand them to the process-wide singleton. Its ShowWebView checks
 * the URL, the per-URL "not today" preference and whether a dialog is already open, then creates
 * the dialog on the main thread. Each mode's URL is stored on its WebViewMode constant, so SetURL
 * must run before a mode-based ShowWebView for that mode.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Singleton. The dialog field is the shared state that isShowing, close, dismiss and the lifecycle
 * callbacks all test before forwarding.
 */
public class EpochWebView implements EpochActivityEventListener {

    private static final String TAG = "EpochWebView";

    /**
     * Preferences file that maps each URL to the yyyyMMdd day on which SaveShowNotToday last ran
     * for it.
     */
    private static final String PREF_NOT_SHOW_TODAY = "EpochWebView_DateData";

    private EpochWebViewDialog webViewDialog;
    private String isoLocale = null;
    // The process's default locale before any language was applied here
    private final Locale systemLocale = Locale.getDefault();

    /**
     * Filled by setBrowseList from a JSON array of strings and handed out by getBrowseList.
     */
    private ArrayList<String> browseWebList = new ArrayList<>();

    /**
     * 웹사이트타입을 나타내는 정의
     */
    public enum WebViewMode {
        Notice("공지", 0),
        Coupon("쿠폰", 1),
        Certification("본인인증", 2),
        TermsInfo("이용약관", 3),
        Promotion("프로모션", 4),
        SetLimitLose("손실한도 설정", 5),
        LimitLose("손실한도", 6),
        UPPTest("UPP 테스트", 7),
        Customerservice("고객센터", 8),
        UPPInfo("UPP 안내", 9),
        CustomerInquiry("고객문의", 10),
        GameGuide("게임가이드", 11),
        CertificationForUnresist("본인인증", 12),
        CertificationForReleaseDormancy("본인인증", 13),
        CertificationForCertOnly("본인인증", 14),
        VIPCustomerservice("VIP고객센터", 15),
        VIPCustomerInquiry("VIP고객문의", 16),
        //앱 접근권한 모드
        AccessAuthority("앱 접근권한", 17),

        //디폴트값을 위한 모드
        None("없음", 18);


        private String title;
        private int mode;
        /**
         * Held on the enum constant, so it is process-wide and shared by every caller. It stays
         * null until SetURL assigns it.
         */
        private String url;

        public int getMode() {
            return this.mode;
        }

        public String getURL() {
            return this.url;
        }

        public void setURL(String url) {
            this.url = url;
        }

        WebViewMode(String msg, int mode) {
            this.title = msg;
            this.mode = mode;
        }

        /**
         * Both branches give the same result, since codes 0 to 18 are unique. Any unmatched code,
         * for example 99, yields None.
         */
        public static WebViewMode FromInteger(int n) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Arrays.stream(WebViewMode.values()).filter((mode) -> n == mode.mode).findAny().orElse(None);
            else {
                WebViewMode[] modes = WebViewMode.values();

                for (int i = 0; i < modes.length; ++i) {
                    if (modes[i].mode == n)
                        return modes[i];
                }
            }

            return None;
        }
    }

    /**
     * 웹 상태
     */
    public enum WebViewState {
        /**
         * 열림
         */
        Open(0),
        /**
         * 닫힘
         */
        Close(1),
        /**
         * 실패
         */
        Fail(2),
        /**
         * 성공
         */
        Success(3),
        /**
         * 웹 주문 성공
         */
        WebPurchaseSuccess(4),
        /**
         * 웹 주문 실패
         */
        WebPurchaseFail(5),
        /**
         * 웹 지원하지 않음
         */
        NotSupported(6),
        /**
         * 인증 안됨
         */
        NotCertificated(7),
        /**
         * 윈조이 로그인
         * */
        JaltaBexLogin(8),
        /**
         * 전체 성공
         * */
        SuccessAll(9),

        /**
         * 에포크 인증 후 소셜로그인 성공
         * */
        EpochAuthWebSocialLogin(10),
        /**
         * 알 수 없음
         */
        Unknown(9999),
        ;

        private int state;

        public int getState() {
            return state;
        }

        WebViewState(int n) {
            this.state = n;
        }

        /**
         * Renders the numeric code, not the constant name, so Unknown prints as 9999.
         */
        @Override
        public String toString() {
            return Integer.toString(state);
        }
    }

    //region Static Methods
    private static class CommonWebViewHolder {
        /**
         * Created the first time getInstance touches the holder class, which the class loader
         * makes lazy and thread-safe.
         */
        static final EpochWebView instance = new EpochWebView();
    }

    public static EpochWebView getInstance() {
        return CommonWebViewHolder.instance;
    }
    //endregion Static Methods

    //region Maintainers
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void ShowWebView(String url, EpochWebViewSettings settings, EpochWebViewListener webViewListener) {
        ShowWebView(url, null, settings, webViewListener);
    }

    /**
     * The checks run in order. An empty URL or no current activity reports onFail, a URL saved
     * today reports onClose, and an already visible dialog also reports onClose. Only when all of
     * them pass is the dialog built and shown on the main looper.
     */
    public void ShowWebView(String url, String htmlSource, EpochWebViewSettings settings, EpochWebViewListener webViewListener) {
        Activity act = EpochCorePlayer.GetCurrentActivity();
        if (TextUtils.isEmpty(url) || act == null) {
            if (webViewListener != null)
                webViewListener.onFail();
            return;
        }

        if(isShowNotToday(act.getApplicationContext(), url)){
            if (webViewListener != null)
                webViewListener.onClose();
            return;
        }

        boolean isShowing = isShowing();

        if (isShowing) {
            if (webViewListener != null)
                webViewListener.onClose();
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            webViewDialog = new EpochWebViewDialog(act, url, htmlSource, settings, webViewListener);
            webViewDialog.show();
        });
    }


    /**
     * Opened lazily by whichever of SaveShowNotToday or LoadShowNotToday runs first, then reused
     * by both.
     */
    private static SharedPreferences savedData;

    /**
     * True only when the stored day for the URL equals today's yyyyMMdd string, so the hiding
     * lasts until the local date changes. A URL that was never saved reads back the empty default
     * and does not match. ShowWebView has already rejected empty URLs, so the null return of
     * LoadShowNotToday is not reached from here.
     */
    private boolean isShowNotToday(Context context, String url){
        String dateData = LoadShowNotToday(context, url);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        String today = dateFormat.format(date);

        if(dateData.equals(today)){
            return true;
        }

        return false;
    }

    /**
     * Stores today's date under the URL so that ShowWebView skips it for the rest of the day.
     * commit writes synchronously.
     */
    public void SaveShowNotToday(String url){
        Activity act = EpochCorePlayer.GetCurrentActivity();
        if(act.getApplicationContext() != null) {
            if(savedData == null)
                savedData = act.getApplicationContext().getSharedPreferences(PREF_NOT_SHOW_TODAY, Context.MODE_PRIVATE);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date date = new Date();
            String today = dateFormat.format(date);

            SharedPreferences.Editor editor = savedData.edit();

            editor.putString(url, today);
            editor.commit();
        }
    }

    private static String LoadShowNotToday(Context context, String url) {
        if(TextUtils.isEmpty(url))
            return null;

        if(savedData == null)
            savedData = context.getSharedPreferences(PREF_NOT_SHOW_TODAY, Context.MODE_PRIVATE);

        return savedData.getString(url, "");
    }

    public boolean isShowing() {
        return webViewDialog != null && webViewDialog.isShowing();
    }

    public void setLanguage(String langCode) {
        isoLocale = langCode;
    }

    /**
     * An empty string leaves the previous list untouched. Otherwise the list is cleared before
     * parsing, so invalid JSON leaves it empty.
     */
    public void setBrowseList(String list) {

        if (TextUtils.isEmpty(list))
            return;

        browseWebList.clear();
        try {
            JSONArray jsonArray = new JSONArray(list);
            for (int i = 0; i < jsonArray.length(); i++) {
                browseWebList.add(jsonArray.getString(i));
            }
            Log.d(TAG, "browseList :: " + list);
        } catch (Exception e) {
            Log.e(TAG, "browseList parse error :: " + e.getMessage());
        }

    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getBrowseList() {
        return browseWebList;
    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded only while a dialog is visible.
        if (isShowing()) {
            webViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (isShowing()) {
            webViewDialog.onPause();
        }
    }

    public void close() {
        if (isShowing()) {
            webViewDialog.close();
        }
    }

    public void dismiss(){
        if(isShowing()){
            webViewDialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        //Do nothing
    }

    /**
     * Applies isoLocale to the default locale and to the current activity's resources. Both
     * spellings of simplified and traditional Chinese map to the built-in constants. Any other
     * code is passed whole to the Locale constructor as the language.
     */
    public void loadWebViewLocale() {

        Log.d(TAG, "LangCode :: " + isoLocale);

        Activity act = EpochCorePlayer.GetCurrentActivity();

        Configuration config = new Configuration();

        // An empty code or "en" falls back to the process's original default locale and makes it
        // the default again.
        if (TextUtils.isEmpty(isoLocale) || isoLocale.equals("en")) {
            Locale.setDefault(systemLocale);
            config.locale = systemLocale;
            act.getResources().updateConfiguration(config, null);
            return;
        }

        Locale currentLocale;

        if (isoLocale.equals("zh-rCN") || isoLocale.equals("zh_CN"))
            currentLocale = Locale.SIMPLIFIED_CHINESE;
        else if (isoLocale.equals("zh-rTW") || isoLocale.equals("zh_TW"))
            currentLocale = Locale.TRADITIONAL_CHINESE;
        else
            currentLocale = new Locale(isoLocale);

        Locale.setDefault(currentLocale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            config.setLocale(currentLocale);
        else
            config.locale = currentLocale;

        act.getResources().updateConfiguration(config, act.getResources().getDisplayMetrics());
    }

    //endregion Maintainers

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "EpochWebView onActivityResult Called :: " + requestCode + ", resultCode :: "+resultCode);
        // File chooser request started by EpochWebViewChrome
        if (requestCode == EpochCorePlayerActivity.REQUEST_CODE_FILE_CHOOSER){
            // With no pending callback, no chooser is waiting, so the result is dropped.
            if (EpochWebViewChrome.uploadMessage == null) {
                return;
            }

            // A cancelled pick stays null, which tells the page that no file was chosen.
            Uri[] results = null;

            /* we have one file selected */
            if (resultCode == Activity.RESULT_OK) {
                results = new Uri[]{Uri.parse(data.getDataString())};
            }

            EpochWebViewChrome.uploadMessage.onReceiveValue(results);
            // Cleared after delivery so the callback fires once and the next chooser starts with
            // none pending.
            EpochWebViewChrome.uploadMessage = null;

        }
    }

    /**
     * An unknown code stores the URL on None.
     */
    public static void SetURL(int mode, String url) {
        WebViewMode evmode = WebViewMode.FromInteger(mode);
        evmode.setURL(url);
    }

    public static void SetBrowseList(String list) {
        getInstance().setBrowseList(list);
    }

    public static void SetLanguage(String langCode) {
        getInstance().setLanguage(langCode);
    }

    /**
     * A listener ID of 0 means no listener, so failures and closes go unreported. Settings are
     * resolved against None.
     */
    public static void ShowWebView(String url, String settings, int webViewListenerID) {

        EpochWebViewSettings resultSettings = EpochWebViewSettings.GetSettings(settings, WebViewMode.None);

        EpochWebViewListener listener = webViewListenerID == 0 ? null : new EpochWebViewListener(webViewListenerID, WebViewMode.None);

        getInstance().ShowWebView(url, resultSettings, listener);
    }

    /**
     * 각 모드별 웹뷰 오픈
     */
    public static void ShowWebView(int mode, String settings, int webViewListenerID, String promotionURL) {
        // The mode goes to EpochWebViewClient before the settings are built.
        WebViewMode evmode = WebViewMode.FromInteger(mode);
        EpochWebViewClient.SetWebMode(evmode);

        EpochWebViewSettings resultSettings = EpochWebViewSettings.GetSettings(settings, evmode);

        // Promotion takes its URL from the argument, while every other mode uses the URL saved by
        // SetURL. If none was saved, the null URL makes the instance method report onFail.
        String url = evmode != WebViewMode.Promotion ? evmode.getURL() : promotionURL;

        EpochWebViewListener listener = webViewListenerID == 0 ? null : new EpochWebViewListener(webViewListenerID, evmode);

        getInstance().ShowWebView(url, resultSettings, listener);
    }

    /**
     * Same path as the URL variant, but htmlSource is also passed to the dialog.
     */
    public static void ShowWebViewWithHTML(String url, String htmlSource, String settings, int webViewListenerID) {
        EpochWebViewSettings resultSettings = EpochWebViewSettings.GetSettings(settings, WebViewMode.None);

        EpochWebViewListener listener = webViewListenerID == 0 ? null : new EpochWebViewListener(webViewListenerID, WebViewMode.None);

        getInstance().ShowWebView(url, htmlSource, resultSettings, listener);
    }


    public static void CloseWebView() {
        // close touches the dialog, so it runs on the current activity's UI thread.
        EpochCorePlayer.GetCurrentActivity().runOnUiThread(()-> getInstance().close());
    }
}
