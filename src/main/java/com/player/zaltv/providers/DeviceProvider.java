/*
 * Joins Build.MANUFACTURER and Build.MODEL with one space into a single device label.
 */
package com.player.zaltv.providers;

import android.content.Context;
import android.os.Build;

/** The device's maker and model, sent with the activation request. */
public final class DeviceProvider {

    private DeviceProvider() {
    }

    public static String getDevice(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
