/*
 * Asks the package manager for this app's own package info, with no flags, and returns its version
 * name.
 */
package com.player.zaltv.providers;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version name, sent with the activation request. */
public final class AppVersionProvider {

    private AppVersionProvider() {
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string, so callers never have to handle this
            // exception.
            return "";
        }
    }
}
