/*
 * Hosts the settings fragment full screen and opens each nested preference screen as its own
 * fragment on the back stack. Immersive flags are applied at creation and again on every resume.
 */
package com.player.zaltv;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import com.player.zaltv.ui.SettingsFragment;

public class SettingsActivity
        extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private void applyFullscreenFlags() {
        View view = getWindow().getDecorView();
        Configuration config = getResources().getConfiguration();
        // With a D-pad, plain IMMERSIVE is used; touch devices get IMMERSIVE_STICKY, so bars shown
        // by a swipe hide again by themselves.
        boolean hasDpad = config != null && config.navigation == Configuration.NAVIGATION_DPAD;
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | (hasDpad
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE
                        : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("settings_fragment");
            if (fragment == null) {
                fragment = new SettingsFragment();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    android.R.id.content,
                    fragment,
                    "settings_fragment"
            );
            fragmentTransaction.commit();
        }

        applyFullscreenFlags();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied here because the system can clear these flags while the activity is away.
        applyFullscreenFlags();
    }

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        // The new fragment uses this key as its root, so it shows only the chosen sub-screen.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);

        fragmentTransaction.replace(
                android.R.id.content,
                fragment,
                preferenceScreen.getKey()
        );
        // The back-stack entry lets Back return to the parent screen; returning true tells the
        // caller the navigation is handled.
        fragmentTransaction.addToBackStack(preferenceScreen.getKey());
        fragmentTransaction.commit();

        return true;
    }
}
