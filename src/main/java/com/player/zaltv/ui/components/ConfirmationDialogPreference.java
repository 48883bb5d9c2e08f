/*
 * Stores a single confirmed flag for a dialog preference, persists it as a boolean, and uses it to
 * gate dependent preferences. The first value comes from the persisted boolean or the XML default.
 * Every later change goes through setConfirmed, which persists the flag first and then tells
 * dependents whether to disable themselves.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;

/**
 * A DialogPreference that presents a confirmation dialog.
 */
public class ConfirmationDialogPreference extends DialogPreference {

    /**
     * Starts false, so a restore with nothing persisted yields false.
     */
    private boolean confirmed;

    public ConfirmationDialogPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public ConfirmationDialogPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public ConfirmationDialogPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ConfirmationDialogPreference(@NonNull Context context) {
        super(context);

    }

    @Override
    public final Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // A default attribute that is missing from the XML yields false.
        return a.getBoolean(index, false);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When not restoring, defaultValue is unboxed, so it must be the non-null Boolean from
        // onGetDefaultValue.
        setConfirmed(restoreValue ? this.getPersistedBoolean(confirmed) : (Boolean) defaultValue);
    }

    // Dependents stay disabled until confirmed
    @Override
    public final boolean shouldDisableDependents() {
        // The superclass result still counts, so dependents are also disabled whenever it would
        // disable them.
        return !confirmed || super.shouldDisableDependents();
    }

    public final void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
        persistBoolean(this.confirmed);
        // The argument means "disable dependents", so passing true here reports an unconfirmed
        // state.
        notifyDependencyChange(!this.confirmed);
    }
}
