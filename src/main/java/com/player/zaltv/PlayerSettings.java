/*
 * Reads player options from the default shared preferences and falls back to fixed defaults when a
 * value is missing or unreadable. Each getter looks up its key by string resource through the
 * stored context.
 */
package com.player.zaltv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.play.iptvshqip.R;
import com.player.zaltv.ui.components.EpgSeekBarPreference;

import java.util.concurrent.TimeUnit;

public final class PlayerSettings {

    private static String viewModeGridKey;
    private final Context context;
    public final SharedPreferences preferences;

    public PlayerSettings(Context context) {
        this.context = context;
        // Static, so every construction overwrites it with the same resource string.
        viewModeGridKey = context.getString(R.string.pref_viewModeGrid);

        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public final int getBufferTime() {
        // A key stored with a non-int type throws ClassCastException, which falls through to the
        // 2500 default.
        try {
            return preferences.getInt(context.getString(R.string.pref_bufferTime), 2500);
        } catch (Exception ignored) {}

        return 2500;
    }

    // Maps the stored preference index to a player resize mode.
    public final int getAspectRatioMode() {
        if (preferences == null) { return AspectRatioFrameLayout.RESIZE_MODE_FILL; }

        String aspectRatioPreferenceKey = context.getString(R.string.pref_aspectRatio);
        // Stored as a string index that must parse as an integer: "1" gives FIT, "2" gives ZOOM,
        // and "0" or any other number gives FILL.
        String strValue = preferences.getString(aspectRatioPreferenceKey, "0");
        if (strValue == null) { return AspectRatioFrameLayout.RESIZE_MODE_FILL; }

        switch (Integer.valueOf(strValue)) {
            case 0: { return AspectRatioFrameLayout.RESIZE_MODE_FILL; }
            case 1: { return AspectRatioFrameLayout.RESIZE_MODE_FIT; }
            case 2: { return AspectRatioFrameLayout.RESIZE_MODE_ZOOM; }
            default: { return AspectRatioFrameLayout.RESIZE_MODE_FILL; }
        }
    }

    public final long getEpgTimeShiftMillis() {
        try {
            int timeShift = preferences.getInt(context.getString(R.string.pref_epgTimeShift), 600);

            // A missing key uses progress 600; progressToOffset turns the progress into minutes
            // before conversion, and any failure yields no shift.
            return TimeUnit.MINUTES.toMillis(EpgSeekBarPreference.progressToOffset(timeShift));
        } catch (Exception ignored) {}

        return 0;
    }
}
