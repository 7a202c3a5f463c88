/*
 * Static helpers that report device and app details and the current local time. All but
 * getCurrentTime read through the activity returned by EpochCorePlayer.GetCurrentActivity, so they
 * depend on that activity being available.
 */
package com.platform.epoch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils
{
    public static String getAndroidId()
    {
        Context context = EpochCorePlayer.GetCurrentActivity();
        // With no current activity this returns an empty string instead of querying the secure
        // settings.
        if(context == null)
            return "";
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName()
    {

        String appName = "(unknown)";
        // Any failure, including a missing activity or an unknown package, is swallowed and leaves
        // "(unknown)".
        try
        {
            final PackageManager packageManager = EpochCorePlayer.GetCurrentActivity().getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(EpochCorePlayer.GetCurrentActivity().getApplicationInfo().packageName, 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        catch (final Exception e)
        {
        }

        return appName;
    }

    public static String getPackageName()
    {
        return EpochCorePlayer.GetCurrentActivity().getApplicationInfo().packageName;
    }

    public static String getAppVersion()
    {
        String version = "(unknown)";
        // Any exception while looking up the package info keeps the "(unknown)" fallback.
        try
        {
            version = EpochCorePlayer.GetCurrentActivity().getPackageManager().getPackageInfo(EpochCorePlayer.GetCurrentActivity().getApplicationInfo().packageName, 0).versionName;
        }
        catch (final Exception ex)
        {
        }

        return version;
    }
    static public String  getCurrentTime()
    {
        Calendar      cal    = Calendar.getInstance();
        Date          date   = cal.getTime();
        Locale        locale = Locale.getDefault();
        // A new formatter is built on each call with the default locale and time zone; HH gives a
        // 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        return          format.format(date);
    }
}
