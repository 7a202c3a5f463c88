/*
 * Builds the dialog's on-screen structure from a layout whose views are found by resource-id name
 * at runtime. The constructor puts the WebView at the front of its container, attaches the full
 * screen view to the dialog content, then sets each bar and button from the settings and wires
 * click handlers that call back into the dialog, the WebView or the activity. Dim mode also sizes
 * and frames the inner box, and the chosen screen orientation is requested on the activity itself.
 * The progress bar and full screen view are kept so other classes can reach them later.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Finds the views of the dialog's content layout by name, places the WebView and the full
 * screen view, and applies every display setting.
 */
public class EpochWebViewLayout {

    /**
     * Border width in pixels, passed to GradientDrawable.setStroke.
     */
    private static final int BORDER_STROKE_WIDTH = 6;

    private Activity activity;
    private EpochWebViewDialog dialog;
    private ProgressBar progressBar;
    private FrameLayout fullScreenView;

    public EpochWebViewLayout(Activity activity, EpochWebViewDialog dialog, WebView webView, FrameLayout fullScreenView, EpochWebViewSettings settings) {
        this.activity = activity;
        this.dialog = dialog;
        this.fullScreenView = fullScreenView;

        ((ViewGroup) findView("webview_container")).addView(webView, 0);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).addView(fullScreenView);

        // Every name used with show or bind must exist in the layout, because show calls
        // setVisibility on whatever findView returns.
        show("title_bar", settings.GetShowTitle());
        ((TextView) findView("title_text")).setText(settings.GetTitle());
        bind("btn_close", settings.GetShowClose(), v -> dialog.close());

        // The bar itself follows GetUseControlBar, while each of its buttons takes its visibility
        // from the nested ControlBar settings.
        EpochWebViewSettings.ControlBar controlBar = settings.GetControlBarSettings();
        show("control_bar", settings.GetUseControlBar());
        bind("btn_back", controlBar.GetShowBack(), v -> dialog.GoBack());
        bind("btn_forward", controlBar.GetShowForward(), v -> {
            // Forward does nothing at the end of history, whereas back goes through the dialog's
            // GoBack.
            if (webView.canGoForward())
                webView.goForward();
        });
        bind("btn_refresh", controlBar.GetShowRefresh(), v -> webView.reload());
        // The URL is read from the dialog when the button is clicked, not when the layout is
        // built.
        bind("btn_browser", controlBar.GetShowBrowser(),
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.getURL()))));
        bind("btn_share", controlBar.GetShowShare(), v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, dialog.getURL());
            // A null chooser title leaves the system's default title.
            activity.startActivity(Intent.createChooser(share, null));
        });

        bind("btn_not_today", settings.GetNotShowToday(), v -> {
            // The URL is saved before closing, so a later show of the same URL that day is refused
            // and reported as Close instead of Open.
            EpochWebView.getInstance().SaveShowNotToday(dialog.getURL());
            dialog.close();
        });
        // The floating back button does exactly what the control bar's back button does.
        bind("btn_floating_back", settings.GetUseFloatingBack(), v -> dialog.GoBack());

        // Kept even when hidden, because EpochWebViewClient.onPageFinished reaches it through
        // GetProgressBar whatever the setting is.
        progressBar = (ProgressBar) show("progress_bar", settings.GetUseProgressBar());

        // Outside dim mode the small-screen sizes and the border colour are never read.
        if (settings.GetShowDim())
            applySmallScreen(findView("webview_box"), settings);

        // Any other orientation value leaves the activity's current request unchanged;
        // ScreenOrientation 2 in the settings JSON ends up as landscape.
        switch (settings.GetScreenOrientation()) {
            case Portrait:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Landscape:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Sensor:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the dimmed box when a size is given, and frames it with the border colour ("ffcc00");
     * an empty or unreadable colour leaves it without a border.
     */
    private void applySmallScreen(View box, EpochWebViewSettings settings) {
        ViewGroup.LayoutParams params = box.getLayoutParams();
        // Zero or a negative value keeps the layout's own dimension; width 600 and height 400
        // become exact pixel sizes.
        if (settings.GetSmallScreenWidth() > 0)
            params.width = settings.GetSmallScreenWidth();
        if (settings.GetSmallScreenHeight() > 0)
            params.height = settings.GetSmallScreenHeight();
        // Setting the params back makes the box request a new layout with the changed sizes.
        box.setLayoutParams(params);

        String color = settings.GetBorderStrokeColor();
        if (TextUtils.isEmpty(color))
            return;
        try {
            GradientDrawable border = new GradientDrawable();
            // White fill, so the drawn border replaces whatever background the box had.
            border.setColor(Color.WHITE);
            // The "#" prefix turns six hex digits such as ffcc00 into a form parseColor accepts; a
            // value like "nocolor" throws, and the background is left untouched.
            border.setStroke(BORDER_STROKE_WIDTH, Color.parseColor("#" + color));
            box.setBackground(border);
        } catch (IllegalArgumentException e) {
            // No border for a colour that does not parse.
        }
    }

    private View findView(String name) {
        // Ids are resolved by name through EpochCorePlayer.getResourceId, which gives 0 for an
        // unknown name.
        return dialog.findViewById(EpochCorePlayer.getResourceId(activity.getApplicationContext(), "id", name));
    }

    private View show(String name, boolean visible) {
        View view = findView(name);
        // GONE rather than INVISIBLE, so a hidden bar or button takes no room in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return view;
    }

    private void bind(String name, boolean visible, View.OnClickListener onClick) {
        // The listener is attached even when the view is hidden; a GONE view receives no clicks.
        show(name, visible).setOnClickListener(onClick);
    }

    public ProgressBar GetProgressBar() {
        return progressBar;
    }

    public FrameLayout GetFullScreen() {
        return fullScreenView;
    }
}
