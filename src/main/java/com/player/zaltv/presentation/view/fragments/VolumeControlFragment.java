/*
 * Shows the device's media-stream volume as a progress bar. onActivityCreated finds the bar in the
 * inflated layout and gets the AudioManager; each onResume then sets the bar's maximum and current
 * value from STREAM_MUSIC. Both fields are public, so other code can read or replace them.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.play.iptvshqip.R;

import java.util.Objects;

public final class VolumeControlFragment extends Fragment {
    public ProgressBar volumeBar;
    public AudioManager audioManager;

    public static VolumeControlFragment newInstance() {
        return new VolumeControlFragment();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any error while reading the volume is swallowed, and the bar keeps its previous values.
        try {
            // onActivityCreated runs before onResume, so both fields are normally set by the first
            // resume.
            if (volumeBar != null && audioManager != null) {
                // Maximum and current value use the same scale. Example: a maximum of 15 with
                // volume 6 fills 6/15 of the bar.
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volumeBar.setMax(max);
                int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeBar.setProgress(progress);
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volume_control, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            volumeBar = view.findViewById(R.id.volume_bar);
            // requireNonNull throws if the fragment has no activity at this point.
            audioManager = (AudioManager) Objects.requireNonNull(getActivity()).getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
