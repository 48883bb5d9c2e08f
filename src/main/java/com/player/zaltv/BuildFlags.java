/*
 * Compile-time switches; crashReportingEnabled gates the crash-reporting calls in MainApplication.
 */
package com.player.zaltv;

public final class BuildFlags {

    public static final Boolean featureDisabled = false;
    public static final Boolean featureEnabled = true;

    public static final Boolean crashReportingEnabled = true;
}
