/*
 * Shows one guided step with the activation notice as its guidance, the app name as breadcrumb and
 * no icon, plus a single confirm action; clicking that action finishes the host activity.
 */
package com.player.zaltv.presentation.view.custom;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.play.iptvshqip.R;

import java.util.List;

/**
 * The onboarding step: the activation notice with one confirm action, which closes the screen.
 */
public class OnBoardingStepFragment extends GuidedStepSupportFragment {

    private static final long ACTION_CONFIRM = 1;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.activation_notice_title),
                getString(R.string.activation_notice), getString(R.string.app_name), null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_CONFIRM).title(getString(R.string.confirm)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The activity check covers a click that arrives after the fragment has been detached,
        // when getActivity returns null.
        if (action.getId() == ACTION_CONFIRM && getActivity() != null) {
            getActivity().finish();
        }
    }
}
