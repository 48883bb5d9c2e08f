/*
 * Checks the settings screen with an activated account in place: WorkManager is reinitialized, the
 * account info and user id are set in MainApplication, and then SettingsActivity and its tagged
 * SettingsFragment are built. Preferences are read back both as row summaries and as the shared
 * preferences that PlayerSettings reads. The slider tests lay out the preference list, focus a row
 * and send D-pad keys. The reset and clear-cache tests click a preference, answer its confirmation
 * dialog and wait for the restart at StartupActivity.
 */
package com.player.zaltv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.Gson;
import com.play.iptvshqip.R;
import com.player.zaltv.LicensesActivity;
import com.player.zaltv.MainApplication;
import com.player.zaltv.PlayerSettings;
import com.player.zaltv.ScreenTests;
import com.player.zaltv.SettingsActivity;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.presentation.view.activity.StartupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen as the menu of the playback screen opens it, after an activation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    SettingsActivity activity;
    SettingsFragment fragment;
    SharedPreferences prefs;

    @Before
    public void open() throws Exception {
        // Runs before WorkManager and the activity are set up, so it cannot undo what this test
        // prepares.
        ScreenTests.reset();
        // The host starts WorkManager's initializer from the manifest; Robolectric leaves that to the test.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class, "com.play.iptvshqip.workmanager-init");
        // Set before the activity is built because the screen takes its summaries from these
        // values; 306 shows that the user id appears as the activation code.
        MainApplication.setAccountInfo(new Gson().fromJson("{\"result\":1,\"expirationDate\":\"2027-01-31\"}", AccountInfo.class));
        MainApplication.setUserId("482913");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_fragment");
    }

    /**
     * Takes a string resource id, resolves it to the preference key and returns that preference's
     * summary.
     */
    CharSequence summary(int key) {
        return fragment.findPreference(activity.getString(key)).getSummary();
    }

    @Test
    public void listShowsTheAccountAndTheDevice() {
        assertEquals("482913", summary(R.string.pref_activationCodeView));
        assertEquals("2027-01-31", summary(R.string.pref_expirationDateView));
        // Compares without case, so the device summary only has to contain the model name.
        assertTrue(summary(R.string.pref_deviceView).toString().toLowerCase().contains(Build.MODEL.toLowerCase()));
        assertEquals(Build.VERSION.RELEASE, summary(R.string.pref_osVersionView));
        assertEquals("1.2.2", summary(R.string.pref_appVersionView));
    }

    @Test
    public void changedSettingsAreStoredAndReadBack() {
        // Created before the writes and read after them, so these asserts show that the getters
        // read the preferences on each call.
        PlayerSettings settings = new PlayerSettings(activity);
        assertEquals(2500, settings.getBufferTime());
        assertEquals(0L, settings.getEpgTimeShiftMillis());
        prefs.edit().putInt(activity.getString(R.string.pref_bufferTime), 6000)
                .putString(activity.getString(R.string.pref_aspectRatio), "2")
                .putInt(activity.getString(R.string.pref_epgTimeShift), 720).commit();
        assertEquals(6000, settings.getBufferTime());
        // The stored list value "2" is not used as the mode directly; it maps to mode 4.
        assertEquals(4, settings.getAspectRatioMode());
        // A stored shift of 720 gives 2 hours, and 660 shows 1.0 further down, so each 60 above
        // 600 adds one hour: (720 - 600) / 60 = 2.
        assertEquals(2 * 3600_000L, settings.getEpgTimeShiftMillis());
        // A new time shift asks the playback screen to reload the guide through StartupActivity.
        assertTrue(prefs.getBoolean("time_shift_changed", false));
    }

    /** Lays the list out, moves the focus to the row of the preference and presses a D-pad key there. */
    android.view.View press(int key, int keyCode, int times) {
        // The list is measured and laid out at 1280x2000 on every call, so the row exists and
        // shows the latest value. With times 0, the row is only focused, which reads the current
        // value without changing it.
        androidx.recyclerview.widget.RecyclerView list = fragment.getListView();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2000);
        // The adapter's position callback maps the preference key to its row, so the row is found
        // whatever order the list has.
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(activity.getString(key));
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.requestFocus();
        for (int i = 0; i < times; i++) {
            row.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
            row.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        }
        return row;
    }

    /**
     * A hidden value view reads as "".
     */
    String shownValue(android.view.View row) {
        TextView value = row.findViewById(R.id.seekbar_value);
        return value.isShown() ? value.getText().toString() : "";
    }

    @Test
    public void slidersMoveByTheirStepAndShowTheirValue() {
        String buffer = activity.getString(R.string.pref_bufferTime);
        assertEquals("2500", shownValue(press(R.string.pref_bufferTime, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, 0)));
        // Each press moves the buffer by 500: 2500 plus three presses gives 4000.
        android.view.View row = press(R.string.pref_bufferTime, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals(4000, prefs.getInt(buffer, 0));
        assertEquals("4000", shownValue(row));
        // Twelve presses would reach 4000 - 6000 = -2000, but the stored value stops at 500, so
        // the slider has a floor.
        press(R.string.pref_bufferTime, android.view.KeyEvent.KEYCODE_DPAD_LEFT, 12);
        assertEquals(500, prefs.getInt(buffer, 0));

        assertEquals("0.0", shownValue(press(R.string.pref_epgTimeShift, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, 0)));
        // The shift starts at 0.0 and two presses reach 660, which is consistent with 30 per press
        // starting from 600.
        row = press(R.string.pref_epgTimeShift, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        assertEquals(660, prefs.getInt(activity.getString(R.string.pref_epgTimeShift), 0));
        assertEquals("1.0", shownValue(row));

        // The aspect entry named Fit gives a fitted picture.
        androidx.preference.ListPreference aspect = fragment.findPreference(activity.getString(R.string.pref_aspectRatio));
        // The entry is looked up by its label, so the test does not depend on the order of the
        // entries.
        aspect.setValueIndex(java.util.Arrays.asList(aspect.getEntries()).indexOf("Fit"));
        assertEquals(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT, new PlayerSettings(activity).getAspectRatioMode());
    }

    @Test
    public void resetAsksForConfirmationAndRestartsAtStartup() throws Exception {
        Preference reset = fragment.findPreference(activity.getString(R.string.pref_resetApplication));
        // Opens a confirmation dialog fragment under the preference dialog tag; idling the looper
        // lets the fragment transaction complete before the lookup.
        reset.performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                fragment.getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The default here is false, so a missing value also passes; cancelling must neither store
        // true nor start an activity.
        assertFalse(prefs.getBoolean(activity.getString(R.string.pref_resetApplication), false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        reset.performClick();
        ShadowLooper.idleMainLooper();
        dialog = (androidx.fragment.app.DialogFragment) fragment.getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset work may finish later, so the test waits for the restart intent before reading
        // it.
        ScreenTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Confirming also deletes the "tv_database" database file.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("tv_database").exists());
    }

    @Test
    public void licencesEntryOpensTheLicencesText() {
        // Looked up by its literal key, not through a string resource.
        Preference licences = fragment.findPreference("preferences_licenses");
        Intent intent = licences.getIntent();
        assertEquals(LicensesActivity.class.getName(), intent.getComponent().getClassName());
        LicensesActivity shown = Robolectric.buildActivity(LicensesActivity.class, intent).setup().get();
        String text = ((TextView) shown.findViewById(R.id.licensesRes)).getText().toString();
        assertTrue(text, text.contains("ExoPlayer - Apache License 2.0"));
    }

    @Test
    public void clearCacheOnConfirmationEmptiesTheFilesAndRestarts() throws Exception {
        // Creates a file in the app's files directory, so the clear can be seen to remove it.
        activity.openFileOutput("guide_file", 0).close();
        fragment.findPreference(activity.getString(R.string.pref_clearDiskCache)).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                fragment.getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Disk cache cleared successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getFileStreamPath("guide_file").exists());
        // The default here is true, so this passes only if the preference was written back as
        // false.
        assertFalse(prefs.getBoolean(activity.getString(R.string.pref_clearDiskCache), true));
    }
}
