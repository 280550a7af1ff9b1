package com.melvorix.guestapp.Util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The version name of the installed app, as the manifest gives it.
 */
public class AppVersion {

    public static String get(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null, so callers can show or send it directly.
            return "";
        }
    }
}
