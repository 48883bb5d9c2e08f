/*
 * Stores an offset as an integer SeekBar setting and shows it in hours. Progress equals value
 * minus minValue. The label passes the value through progressToOffset, which subtracts 600
 * minutes, and then divides by 60. Changes from touch, keys and restores meet in setCurrentValue,
 * which clamps, relabels and persists the raw int rather than the offset. Non-persistent instances
 * keep value and range in SavedState across recreation.
 */
package com.player.zaltv.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.play.iptvshqip.R;

public class EpgSeekBarPreference extends Preference {

    private int minValue;
    private int maxValue;
    private boolean allowDpadSeek;
    private final boolean showValue;

    /**
     * Null when the label is hidden, so every label update is skipped.
     */
    private TextView valueText;
    /**
     * Set during a touch drag so that only onStopTrackingTouch commits it.
     */
    private boolean trackingTouch;
    private SeekBar seekBar;
    /**
     * Zero until either the attribute or the bar's own default supplies a step.
     */
    private int keyIncrement;

    private int value;

    public EpgSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);

        minValue = a.getInt(androidx.preference.R.styleable.SeekBarPreference_min, 0);
        int max = a.getInt(1, 100);
        // Keeps the range non-negative by raising max to min.
        if (max < minValue) {
            max = minValue;
        }
        if (max != maxValue) {
            maxValue = max;
            notifyChanged();
        }
        int incr = a.getInt(androidx.preference.R.styleable.SeekBarPreference_seekBarIncrement, 0);
        if (incr != keyIncrement) {
            // Abs and min make the step positive and no wider than the range: -5 on a 0..3 range
            // gives 3.
            keyIncrement = Math.min(maxValue - minValue, Math.abs(incr));
            notifyChanged();
        }
        allowDpadSeek = a.getBoolean(androidx.preference.R.styleable.SeekBarPreference_adjustable, true);
        // Only the platform SeekBarPreference attributes are read; the label keeps its layout text
        // size.
        showValue = a.getBoolean(androidx.preference.R.styleable.SeekBarPreference_showSeekBarValue, true);
        a.recycle();

    }

    public EpgSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EpgSeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public EpgSeekBarPreference(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Keys reaching the row view are routed to the bar through keyListener.
        holder.itemView.setOnKeyListener(keyListener);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        valueText = (TextView) holder.findViewById(R.id.seekbar_value);

        if (showValue) {
            // The label view is required in the layout, since it is used before any null check.
            valueText.setVisibility(View.VISIBLE);
        } else {
            valueText.setVisibility(View.GONE);
            valueText = null;
        }

        if (seekBar == null) {
            // There is no seekbar to interact with.
            return;
        }

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Progress spans 0..maxValue - minValue. With a range of 0..1200 and a value of 900, the
        // thumb sits at 900 and the label reads 5.0.
        seekBar.setMax(maxValue - minValue);

        // If the increment is not zero, use that. Otherwise, use the default mKeyProgressIncrement
        // in AbsSeekBar when it's zero or not available.
        if (keyIncrement != 0) {
            seekBar.setKeyProgressIncrement(keyIncrement);
        } else {
            // Keeping the bar's default makes later binds pass it back explicitly.
            keyIncrement = seekBar.getKeyProgressIncrement();
        }

        seekBar.setProgress(value - minValue);
        if (valueText != null) {
            valueText.setText(formatOffsetHours(value));
        }
        seekBar.setEnabled(isEnabled());
    }

    /**
     * Converts a stored value to hours as a float string: 630 gives 30 minutes and so "0.5", and 0
     * gives "-10.0". The value goes straight to progressToOffset without minValue being
     * subtracted.
     */
    private static String formatOffsetHours(int value) {
        return String.valueOf(EpgSeekBarPreference.progressToOffset(value) / 60f);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Falls back to the current value when nothing is persisted; fromPersist true triggers a
        // rebind.
        setCurrentValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue, true);
    }

    @Override
    public final Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // A missing default reads as 0, which clamping raises to minValue if that is higher.
        return a.getInt(index, 0);
    }

    /**
     * Clamps to the range, then acts only on a real change: it updates the label and the persisted
     * int, and on the initial-value path it also rebinds. For example, on a range of 0..1200 a new
     * value of 1500 becomes 1200 and is labelled 10.0.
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
                valueText.setText(formatOffsetHours(value));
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
        // Persistent values come back from storage, so SavedState is built only for non-persistent
        // ones.
        if (isPersistent()) {
            return superState;
        }

        final EpgSeekBarPreference.SavedState myState = new EpgSeekBarPreference.SavedState(superState);
        myState.value = value;
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // A state of any other class belongs to the superclass alone.
        if (!state.getClass().equals(EpgSeekBarPreference.SavedState.class)) {
            // State was not saved by this preference
            super.onRestoreInstanceState(state);
            return;
        }

        EpgSeekBarPreference.SavedState myState = (EpgSeekBarPreference.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        value = myState.value;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        // The rebind reapplies the restored range and value to the bar and label.
        notifyChanged();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    new StringBuilder("onProgress ").append(fromUser).append(" , ").append(trackingTouch);
                    // Key-driven changes commit on each step; drags wait until the finger lifts.
                    if (fromUser && !trackingTouch) {
                        commitChange(seekBar);
                    }

                    if (valueText != null) {
                        final int newValue = progress + minValue;
                        // Labels the thumb position even while a drag is uncommitted.
                        valueText.setText(formatOffsetHours(newValue));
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
                    // A drag that returns to the stored value commits nothing.
                    if (newValue != value) {
                        commitChange(seekBar);
                    }
                }
            };

    /**
     * When callChangeListener is false the thumb snaps back, so it never rests on an uncommitted value.
     */
    private void commitChange(SeekBar seekBar) {
        final int newValue = seekBar.getProgress() + minValue;
        // Equal values skip the change listener entirely.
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
            // Releases pass through untouched.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            // With adjustable off, left and right are not consumed here.
            if (!allowDpadSeek && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return false;
            }

            // Center and enter never reach the bar.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // ignore
                return false;
            }

            // With no bar bound yet, there is nothing to forward to.
            if (seekBar == null) {
                return false;
            }
            // Forward key events to the SeekBar view
            return seekBar.onKeyDown(keyCode, event);
        }
    };

    /**
     * Holds value and range when the preference is not persistent.
     */
    static class SavedState extends BaseSavedState {
        int value;
        int minValue;
        int maxValue;

        SavedState(Parcel source) {
            super(source);
            // The read order must match writeToParcel.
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
         * Lets the platform recreate SavedState from a parcel.
         */
        public static final Creator<EpgSeekBarPreference.SavedState> CREATOR =
                new Creator<EpgSeekBarPreference.SavedState>() {
                    @Override
                    public EpgSeekBarPreference.SavedState createFromParcel(Parcel in) {
                        return new EpgSeekBarPreference.SavedState(in);
                    }

                    @Override
                    public EpgSeekBarPreference.SavedState[] newArray(int size) {
                        return new EpgSeekBarPreference.SavedState[size];
                    }
                };
    }

    /**
     * Turns a value into minutes. Because maxMinutes / 1200f is 1, the result is progress - 600: 0
     * gives -600, 600 gives 0 and 1200 gives 600. Math.round takes the nearest int of the float
     * sum.
     */
    public static int progressToOffset(int progress) {
        int maxMinutes = 1200;
        int minMinutes = -600;
        return Math.round((progress + 0) * maxMinutes / 1200f + minMinutes);
    }


}
