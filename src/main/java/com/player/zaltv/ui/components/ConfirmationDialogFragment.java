/*
 * Shows a confirmation dialog for a preference and writes the user's yes or no answer back to it.
 * newInstance puts the preference key in the arguments. On attach, the fragment takes its
 * preference from the target fragment's confirmationPreference when that target is a
 * SettingsFragment. On close, the answer is offered to the preference's change listener and then
 * stored through setConfirmed.
 */
package com.player.zaltv.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.player.zaltv.ui.SettingsFragment;

/**
 * A {@link f} dialog for a {@link ConfirmationDialogPreference} identified by a given key.
 */
public final class ConfirmationDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Stays null when no SettingsFragment target was set before attach, and then closing the
     * dialog changes nothing.
     */
    private ConfirmationDialogPreference preference;

    public static ConfirmationDialogFragment newInstance(String key) {
        final ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        // The "key" argument is the one PreferenceDialogFragmentCompat reads to find the
        // preference this dialog belongs to.
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any exception in the lookup is swallowed, which leaves the preference null rather than
        // failing the attach.
        try {
            if (getTargetFragment() instanceof SettingsFragment) {
                preference = ((SettingsFragment) getTargetFragment()).confirmationPreference;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // Runs the same lookup as the Context overload, so a host that calls both only assigns the
        // same field twice.
        super.onAttach(activity);
        try {
            if (getTargetFragment() instanceof SettingsFragment) {
                preference = ((SettingsFragment) getTargetFragment()).confirmationPreference;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The result is applied only when a preference was found and its change listener accepts it.
     */
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (preference != null) {
            if (preference.callChangeListener(positiveResult)) {
                preference.setConfirmed(positiveResult);
            }
        }
    }
}
