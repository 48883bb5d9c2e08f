/*
 * Hosts the onboarding guided-step flow fullscreen. It removes the title bar and sets the
 * fullscreen window flag, then picks immersive system UI flags by navigation type.
 * OnBoardingStepFragment is added as the root step into the content area on first creation only,
 * and the content view then takes focus.
 */
package com.player.zaltv.presentation.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.player.zaltv.presentation.view.custom.OnBoardingStepFragment;

public class OnBoardingActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen window
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        applySystemUiFlags();
        // On re-creation the fragment manager restores the existing step, so adding it again would
        // stack a second root.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new OnBoardingStepFragment(), android.R.id.content);
        }
        applySystemUiFlags();
        findViewById(android.R.id.content).requestFocus();
    }

    private void applySystemUiFlags() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (isDpadNavigation()) {
            // Immersive mode for d-pad navigation
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            // Sticky immersive mode for other navigation types
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True only when the configuration reports a d-pad; a null configuration counts as non-d-pad.
     */
    private boolean isDpadNavigation() {
        Configuration config = getResources().getConfiguration();
        return config != null && config.navigation == Configuration.NAVIGATION_DPAD;
    }
}
