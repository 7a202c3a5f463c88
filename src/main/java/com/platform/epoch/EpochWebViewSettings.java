/*
 * Holds the display options for a web view and builds them in two ways: chained calls on the
 * nested builder, whose constructor turns on every flag except cutout mode, or GetSettings, which
 * parses a JSON string and passes the parsed values through that same builder. The built object is
 * read only through getters and has no setters, so its options are fixed once Build runs. Screen
 * orientation travels as an integer code and is turned into the enum by FromInteger. Control-bar
 * button visibility lives in a separate ControlBar object that the settings hold by reference.
 */
package com.platform.epoch;

import android.os.Build;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EpochWebViewSettings
{
    private boolean isShowTitle;
    private boolean isShowDim;
    private boolean isShowControl;
    private boolean isUseProgressBar;
    private boolean isUseNotToday;
    private boolean isUseFloatingBack;
    /**
     * Taken by reference from the builder; ControlBar has no setters, so sharing the instance
     * cannot change these settings later.
     */
    private ControlBar controlBarSettings;
    private String titleString;
    private boolean isShowClose;
    private int smallScreenWidth;
    private int smallScreenHeight;
    private String borderStrokeColor;
    private boolean isCutoutShortEdgesMode;
    /**
     * The constructor always overwrites this with the builder's value, which itself starts as
     * Default.
     */
    private ScreenOrientation screenOrientation = ScreenOrientation.Default;

    /**
     * Maps each orientation to the integer code used in the settings JSON and by
     * SetScreenOrientation; toString yields that code, not the constant name.
     */
    public enum ScreenOrientation {
        Default(0),
        Portrait(1),
        Landscape(2),
        Sensor(3);

        private int orientation;

        public int getScreenOrientation() {
            return orientation;
        }

        ScreenOrientation(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Finds the constant whose code equals x, with any code outside 0 to 3 falling back to
         * Default: 2 gives Landscape, while 7 or -1 gives Default.
         */
        public static ScreenOrientation FromInteger(int x)
        {
            // java.util.stream is available on Android only from API level 24 (N), so older
            // devices use the loop below, which gives the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Arrays.stream(ScreenOrientation.values())
                        .filter(orientation -> x == orientation.orientation)
                        .findAny()
                        .orElse(ScreenOrientation.Default);
            } else {
                for (ScreenOrientation orientation: ScreenOrientation.values()) {
                    if (x == orientation.orientation) {
                        return orientation;
                    }
                }
                return ScreenOrientation.Default;
            }
        }

        @Override
        public String toString() {
            // Returns the numeric code, so Landscape prints as "2".
            return Integer.toString(orientation);
        }
    }

    /**
     * Private, so Build on the builder is the only way to create settings; each field is copied
     * from the builder, and the builder's isUseFloatBack lands in isUseFloatingBack.
     */
    private EpochWebViewSettings(EpochWebViewSettingsBuilder builder)
    {
        this.isShowTitle = builder.isShowTitle;
        this.isShowDim = builder.isShowDim;
        this.isShowControl = builder.isShowControl;
        this.isUseProgressBar = builder.isUseProgressBar;
        this.isUseNotToday = builder.isUseNotToday;
        this.isUseFloatingBack = builder.isUseFloatBack;
        this.controlBarSettings = builder.controlBarSettings;
        this.titleString = builder.titleString;
        this.isShowClose = builder.isShowClose;
        this.smallScreenWidth = builder.smallScreenWidth;
        this.smallScreenHeight = builder.smallScreenHeight;
        this.borderStrokeColor = builder.borderStrokeColor;
        this.isCutoutShortEdgesMode = builder.isCutoutShortEdgesMode;
        this.screenOrientation = builder.screenOrientation;
    }

    /**
     * Collects options through chained setters that each return this; any option left unset keeps
     * the value from the builder's constructor.
     */
    public static class EpochWebViewSettingsBuilder
    {
        private boolean isShowTitle;
        private boolean isShowDim;
        private boolean isShowControl;
        private boolean isUseProgressBar;
        private boolean isUseNotToday;
        private boolean isUseFloatBack;
        private ControlBar controlBarSettings;
        private String titleString;
        private boolean isShowClose;
        private int smallScreenWidth;
        private int smallScreenHeight;
        private String borderStrokeColor;
        private boolean isCutoutShortEdgesMode;
        private ScreenOrientation screenOrientation = ScreenOrientation.Default;

        public EpochWebViewSettingsBuilder SetShowTitle(boolean isShowTitle)
        {
            this.isShowTitle = isShowTitle;
            return this;
        }
        public EpochWebViewSettingsBuilder SetShowDim(boolean isShowDim)
        {
            this.isShowDim = isShowDim;
            return this;
        }
        public EpochWebViewSettingsBuilder SetShowControlPanel(boolean isShowControl)
        {
            this.isShowControl = isShowControl;
            return this;
        }
        public EpochWebViewSettingsBuilder SetProgressBar(boolean isUseProgressBar)
        {
            this.isUseProgressBar = isUseProgressBar;
            return this;
        }
        public EpochWebViewSettingsBuilder SetNotShowToday(boolean isUseNotToday)
        {
            this.isUseNotToday = isUseNotToday;
            return this;
        }
        public EpochWebViewSettingsBuilder SetControlBar(ControlBar controlBarSettings)
        {
            this.controlBarSettings = controlBarSettings;
            return this;
        }
        public EpochWebViewSettingsBuilder SetFloatingBack(boolean isUseFloatBack)
        {
            this.isUseFloatBack = isUseFloatBack;
            return this;
        }

        public EpochWebViewSettingsBuilder SetTitle(String titleString)
        {
            this.titleString = titleString;
            return this;
        }

        public EpochWebViewSettingsBuilder SetShowClose(boolean isShowClose)
        {
            this.isShowClose = isShowClose;
            return this;
        }

        public EpochWebViewSettingsBuilder SetSmallScreenWidth(int smallScreenWidth)
        {
            this.smallScreenWidth = smallScreenWidth;
            return this;
        }

        public EpochWebViewSettingsBuilder SetSmallScreenHeight(int smallScreenHeight)
        {
            this.smallScreenHeight = smallScreenHeight;
            return this;
        }

        public EpochWebViewSettingsBuilder SetBorderStrokeColor(String borderStrokeColor)
        {
            this.borderStrokeColor = borderStrokeColor;
            return this;
        }

        public EpochWebViewSettingsBuilder SetCutoutShortEdgesMode(boolean isCutoutShortEdgesMode)
        {
            this.isCutoutShortEdgesMode = isCutoutShortEdgesMode;
            return this;
        }

        /**
         * Converts the raw code at once, so an unknown code is stored as Default rather than
         * rejected.
         */
        public EpochWebViewSettingsBuilder SetScreenOrientation(int orientation)
        {
            this.screenOrientation = ScreenOrientation.FromInteger(orientation);
            return this;
        }

        /**
         * These presets apply as they stand only to direct builder use; GetSettings overrides most
         * of them with parsed values, where a missing key means false or 0.
         */
        public EpochWebViewSettingsBuilder()
        {
            isShowTitle = true;
            isShowControl = true;
            isUseProgressBar = true;
            isUseNotToday = true;
            isShowDim = true;
            isUseFloatBack = true;
            isShowClose = true;
            controlBarSettings = new ControlBar();
            smallScreenWidth = 0;
            smallScreenHeight = 0;
            borderStrokeColor = "ffcc00";
            isCutoutShortEdgesMode = false;
            titleString = "Epoch_CommonWebView";
        }

        /**
         * Each call creates a new settings object from the builder's current values, so a builder
         * can be changed and built again.
         */
        public EpochWebViewSettings Build()
        {
            return new EpochWebViewSettings(this);
        }
    }

    public boolean GetShowTitle() { return isShowTitle; }
    public boolean GetShowDim() { return isShowDim; }
    public boolean GetNotShowToday() { return isUseNotToday; }
    /**
     * Reports the control-panel flag set by SetShowControlPanel.
     */
    public boolean GetUseControlBar() { return isShowControl; }
    public boolean GetUseProgressBar() { return isUseProgressBar; }
    public boolean GetUseFloatingBack() { return isUseFloatingBack; }
    public boolean GetShowClose() { return isShowClose; }
    public ControlBar GetControlBarSettings() { return controlBarSettings; }
    public String GetTitle() { return titleString; }
    public int GetSmallScreenWidth() { return smallScreenWidth; }
    public int GetSmallScreenHeight() { return smallScreenHeight; }
    public EpochWebViewSettings.ScreenOrientation GetScreenOrientation() { return screenOrientation; }
    public String GetBorderStrokeColor() { return borderStrokeColor; }
    public boolean isCutoutShortEdgesMode() { return isCutoutShortEdgesMode; }

    /**
     * The opt reads never throw and return false, 0 or an empty string for a missing key, so only
     * the JSONObject constructor can throw. Progress bar and control bar are never read from the
     * JSON and keep the builder's defaults, and the title is always the fixed string.
     */
    public static EpochWebViewSettings GetSettings(String settings, EpochWebView.WebViewMode webViewMode)
    {
        // If the string cannot be parsed, the result is built from these locals: every flag off,
        // size 0 by 0, orientation code 0, and the preset border colour.
        JSONObject settingsJson = null;
        boolean isShowTitle = false;
        boolean isShowDim = false;
        boolean isShowControl = false;
        boolean isUseNotToday = false;
        boolean isUseFloatingBack = false;
        boolean isShowClose = false;
        int smallScreenWidth = 0;
        int smallScreenHeight = 0;
        String borderStrokeColor = "ffcc00";
        boolean isCutoutShortEdgesMode = false;
        int screenOrientation = 0;
        try
        {
            settingsJson = new JSONObject(settings);
            isShowDim = settingsJson.optBoolean("SetShowDim");
            isShowControl = settingsJson.optBoolean("SetShowControlPanel");
            isUseNotToday = settingsJson.optBoolean("SetNotShowToday");
            isUseFloatingBack = settingsJson.optBoolean("SetFloatingBack");
            isShowTitle = settingsJson.optBoolean("SetShowTitleBar");
            smallScreenWidth = settingsJson.optInt("SmallScreenWidth");
            smallScreenHeight = settingsJson.optInt("SmallScreenHeight");
            // When the JSON parses but lacks this key, optString's default replaces the preset
            // colour, which survives only on a parse failure.
            borderStrokeColor = settingsJson.optString("BorderStrokeColor");
            isCutoutShortEdgesMode = settingsJson.optBoolean("IsCutoutShortEdgesMode");
            // Any code other than 0 to 3 later becomes Default through FromInteger.
            screenOrientation = settingsJson.optInt("ScreenOrientation");
            isShowClose = settingsJson.optBoolean("SetClose");
        }
        catch(JSONException e)
        {
            // A parse failure is only logged; the method still returns settings built from the
            // fallback locals, with every flag off.
            e.printStackTrace();
        }

        // The terms screen never shows the close button
        if (webViewMode == EpochWebView.WebViewMode.TermsInfo) {
            isShowClose = false;
        }

        // Goes through the builder so that options not set here (progress bar, control bar) keep
        // its defaults; the close flag passed in already reflects the TermsInfo override.
        return new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                .SetTitle("Epoch_CommonWebView")
                .SetShowTitle(isShowTitle)
                .SetShowDim(isShowDim)
                .SetFloatingBack(isUseFloatingBack)
                .SetShowControlPanel(isShowControl)
                .SetNotShowToday(isUseNotToday)
                .SetSmallScreenWidth(smallScreenWidth)
                .SetSmallScreenHeight(smallScreenHeight)
                .SetBorderStrokeColor(borderStrokeColor)
                .SetCutoutShortEdgesMode(isCutoutShortEdgesMode)
                .SetScreenOrientation(screenOrientation)
                .SetShowClose(isShowClose)
                .Build();
    }

    /**
     * Holds visibility for the control bar's five buttons; the no-argument constructor shows all
     * of them, the other sets each one, and neither can be changed afterwards.
     */
    public static class ControlBar
    {
        private boolean isShowBack;
        private boolean isShowForward;
        private boolean isShowRefresh;
        private boolean isShowBrowser;
        private boolean isShowShare;

        public ControlBar()
        {
            isShowBack = true;
            isShowForward = true;
            isShowRefresh = true;
            isShowBrowser = true;
            isShowShare = true;
        }

        public ControlBar(boolean isShowBack, boolean isShowForward, boolean isShowRefresh, boolean isShowBrowser, boolean isShowShare)
        {
            this.isShowBack = isShowBack;
            this.isShowForward = isShowForward;
            this.isShowRefresh = isShowRefresh;
            this.isShowBrowser = isShowBrowser;
            this.isShowShare = isShowShare;
        }

        public boolean GetShowBack() { return isShowBack; }
        public boolean GetShowForward() { return isShowForward; }
        public boolean GetShowRefresh() { return isShowRefresh; }
        public boolean GetShowBrowser() { return isShowBrowser; }
        public boolean GetShowShare() { return isShowShare; }
    }
}
