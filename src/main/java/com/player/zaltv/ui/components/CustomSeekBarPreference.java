/*
 * Shows an integer setting as a SeekBar whose progress runs from 0 to maxValue - minValue, with
 * the value held as progress plus minValue. The constructor reads range, key step and display
 * options from attributes, and onBindViewHolder wires up the bar, its label and a key listener on
 * the row. Touch drags, key presses and restores all funnel into setCurrentValue, which clamps to
 * the range, updates the label and persists the int. When the preference is not persistent, value
 * and range travel through SavedState instead.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.play.iptvshqip.R;

public class CustomSeekBarPreference extends Preference {

    private int minValue;
    private int maxValue;
    private boolean allowDpadSeek;
    /**
     * Label size in pixels, or -1 when the custom attribute is absent, which leaves the layout's
     * text size untouched.
     */
    private final int valueTextSize;
    private final boolean showValue;

    private TextView valueText;
    /**
     * True between the start and end of a touch drag; while set, progress changes only update the
     * label.
     */
    private boolean trackingTouch;
    private SeekBar seekBar;
    /**
     * Zero means the bar's own step is adopted at bind time.
     */
    private int keyIncrement;

    private int value;

    public CustomSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        TypedArray tas = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBarPreference, defStyleAttr, defStyleRes);

        minValue = a.getInt(androidx.preference.R.styleable.SeekBarPreference_min, 0);
        int max = a.getInt(1, 100);
        // A max below min collapses the range to one value, so maxValue - minValue is never
        // negative.
        if (max < minValue) {
            max = minValue;
        }
        if (max != maxValue) {
            maxValue = max;
            notifyChanged();
        }
        int incr = a.getInt(androidx.preference.R.styleable.SeekBarPreference_seekBarIncrement, 0);
        if (incr != keyIncrement) {
            // The step is made positive and capped at the range: with min 0, max 10 and an
            // attribute of -20, the step becomes 10.
            keyIncrement = Math.min(maxValue - minValue, Math.abs(incr));
            notifyChanged();
        }
        allowDpadSeek = a.getBoolean(androidx.preference.R.styleable.SeekBarPreference_adjustable, true);
        showValue = a.getBoolean(androidx.preference.R.styleable.SeekBarPreference_showSeekBarValue, true);
        valueTextSize = tas.getDimensionPixelSize(0, -1);
        a.recycle();
        tas.recycle();

    }

    public CustomSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public CustomSeekBarPreference(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Keys reaching the row view are passed on to the bar by keyListener.
        holder.itemView.setOnKeyListener(keyListener);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        valueText = (TextView) holder.findViewById(R.id.seekbar_value);

        if (showValue) {
            // The layout must contain seekbar_value, because the label is used here before any
            // null check.
            valueText.setVisibility(View.VISIBLE);
            if(valueTextSize != -1){
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
            }
        } else {
            valueText.setVisibility(View.GONE);
            // Clearing the field makes every later label update skip the hidden view.
            valueText = null;
        }

        if (seekBar == null) {
            // There is no seekbar to interact with.
            return;
        }

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // With min 10, max 50 and value 30, the bar gets max 40 and progress 20.
        seekBar.setMax(maxValue - minValue);

        // If the increment is not zero, use that. Otherwise, use the default mKeyProgressIncrement
        // in AbsSeekBar when it's zero or not available.
        if (keyIncrement != 0) {
            seekBar.setKeyProgressIncrement(keyIncrement);
        } else {
            // Caching the bar's default keeps keyIncrement non-zero, so later binds set it
            // explicitly.
            keyIncrement = seekBar.getKeyProgressIncrement();
        }

        seekBar.setProgress(value - minValue);
        if (valueText != null) {
            valueText.setText(String.valueOf(value));
        }
        // The bar follows the preference's enabled state on each bind.
        seekBar.setEnabled(isEnabled());
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current value when nothing is stored; true asks
        // setCurrentValue to rebind the view.
        setCurrentValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue, true);
    }

    @Override
    public final Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // The XML default is read as an int, and is 0 when missing.
        return a.getInt(index, 0);
    }

    /**
     * Clamps into minValue..maxValue, so 60 with a range of 10 to 50 becomes 50. Nothing happens
     * when the clamped value equals the current one; otherwise the label and stored int are
     * updated. Only the initial-value path calls notifyChanged, because after a user change the
     * bar is already in the right place.
     */
    private void setCurrentValue(int newValue, boolean fromPersist) {
        if (newValue < minValue) {
            newValue = minValue;
        }
        if (newValue > maxValue) {
            newValue = maxValue;
        }
        if (newValue != value) {
            value = newValue;
            if (valueText != null) {
                valueText.setText(String.valueOf(value));
            }
            persistInt(newValue);
            if (fromPersist) {
                notifyChanged();
            }
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage, so only a non-persistent one
        // needs SavedState.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = value;
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Compares the exact class, so a state from any other type goes straight to the
        // superclass.
        if (!state.getClass().equals(SavedState.class)) {
            // State was not saved by this preference
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        value = myState.value;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        // The rebind pushes the restored range and value into the bar and label.
        notifyChanged();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // User changes outside a drag, such as key steps forwarded by keyListener, are
                    // committed at once; drags are committed in onStopTrackingTouch.
                    if (fromUser && !trackingTouch) {
                        commitChange(seekBar);
                    }

                    if (valueText != null) {
                        // The label follows the thumb even before a value is committed.
                        final int newValue = progress + minValue;
                        valueText.setText(String.valueOf(newValue));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    trackingTouch = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    trackingTouch = false;
                    final int newValue = seekBar.getProgress() + minValue;
                    // Skipped when the drag ended where it began.
                    if (newValue != value) {
                        commitChange(seekBar);
                    }
                }
            };

    /**
     * When callChangeListener is false the thumb snaps back to the stored value, so it never shows an uncommitted
     * value.
     */
    private void commitChange(SeekBar seekBar) {
        final int newValue = seekBar.getProgress() + minValue;
        // No listener call is made when the thumb already matches the stored value.
        if (newValue != value) {
            if (callChangeListener(newValue)) {
                setCurrentValue(newValue, false);
            } else {
                seekBar.setProgress(value - minValue);
            }
        }
    }

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key presses are handled; releases are left unconsumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            if (!allowDpadSeek && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // Left and right stay unconsumed when the adjustable attribute turned seeking off.
                return false;
            }

            // Center and enter are never sent to the bar.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // ignore
                return false;
            }

            // Before the first bind, or with no bar in the layout, nothing is consumed.
            if (seekBar == null) {
                return false;
            }
            // Forward key events to the SeekBar view
            return seekBar.onKeyDown(keyCode, event);
        }
    };

    /**
     * Carries value and range across recreation for non-persistent preferences.
     */
    static class SavedState extends BaseSavedState {
        int value;
        int minValue;
        int maxValue;

        SavedState(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel writes: value, min, max.
            value = source.readInt();
            minValue = source.readInt();
            maxValue = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(minValue);
            dest.writeInt(maxValue);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Used by the platform to rebuild this state from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }


}
