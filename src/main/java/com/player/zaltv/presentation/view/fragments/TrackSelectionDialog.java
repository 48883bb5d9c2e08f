/*
 * Builds a tabbed dialog for choosing video, audio and text tracks for a DefaultTrackSelector.
 * newInstance walks every renderer in the selector's current mapped track info and creates one
 * TrackSelectionFragment for each renderer that has tracks of a supported type, starting it from
 * the renderer's current disabled flag and override. Each fragment records the user's choices as
 * its TrackSelectionView reports them. Pressing OK runs the click listener, which rebuilds the
 * selector parameters from those fragments before dismissing; Cancel only dismisses. The dismiss
 * listener passed to newInstance is called from onDismiss.
 */
package com.player.zaltv.presentation.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;
import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.custom.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Keyed by renderer index and sparse, because renderers without supported tracks get no tab.
   */
  private final SparseArray<TrackSelectionFragment> tabFragments;
  /**
   * Runs in step with tabFragments: both get entries in ascending renderer order, so position n
   * here matches tabFragments.valueAt(n).
   */
  private final ArrayList<Integer> tabTypes;

  private int titleResId;
  private DialogInterface.OnClickListener clickListener;
  private DialogInterface.OnDismissListener dismissListener;

  /** Returns whether a track selection dialog will have content to display if initialized with the specified {@link DefaultTrackSelector}. */
  public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
    // Null when no tracks have been mapped yet, which gives false.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
        if (hasTracks(mappedTrackInfo, i)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Creates a dialog for a given {@link DefaultTrackSelector}, whose parameters will be updated when tracks are selected. */
  public static TrackSelectionDialog newInstance(final DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    // Callers are expected to check hasSelectableTracks first; checkNotNull throws if the selector
    // has no mapped track info.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
      TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
      // Captured at creation, so OK applies the user's choices on top of these parameters, not on
      // any set on the selector later.
      DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
    DialogInterface.OnClickListener onClickListener =
        (dialog, which) -> {
          DefaultTrackSelector.ParametersBuilder parametersBuilder = parameters.buildUpon();
          for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // Every renderer's existing overrides are cleared first, so only the dialog's choices
            // remain.
            parametersBuilder.clearSelectionOverrides(i);
            TrackSelectionFragment trackSelectionFragment = trackSelectionDialog.tabFragments.get(i);
            // A renderer with no tab always ends up enabled, because the flag is false when its
            // fragment is null.
            parametersBuilder.setRendererDisabled(i, trackSelectionFragment != null && trackSelectionFragment.rendererDisabled);
            List<DefaultTrackSelector.SelectionOverride> overrides =
                (trackSelectionFragment == null)
                    ? Collections.emptyList()
                    : trackSelectionFragment.selectionOverrides;
            if (!overrides.isEmpty()) {
              // Ignore multiple overrides for each track group.
              parametersBuilder.setSelectionOverride(
                  i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
            }
          }
          // Applies all renderers' changes in one update once the loop has finished.
          trackSelector.setParameters(parametersBuilder);
        };
    trackSelectionDialog.titleResId = R.string.stream_settings;
    trackSelectionDialog.clickListener = onClickListener;
    trackSelectionDialog.dismissListener = onDismissListener;
    // Runs in ascending renderer order, which keeps tabFragments and tabTypes aligned.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (hasTracks(mappedTrackInfo, i)) {
        int trackType = mappedTrackInfo.getRendererType(i);
          TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
          TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        boolean isDisabled = parameters.getRendererDisabled(i);
          DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, trackGroupArray);
        trackSelectionFragment.trackInfo = mappedTrackInfo;
        trackSelectionFragment.rendererIndex = i;
        trackSelectionFragment.rendererDisabled = isDisabled;
        // Wrapped as a list because TrackSelectionView works with a list of overrides.
        trackSelectionFragment.selectionOverrides =
                override == null
                ? Collections.emptyList()
                : Collections.singletonList(override);
        // Adaptive selections are allowed within a group, but only one override per renderer can
        // be chosen.
        trackSelectionFragment.allowAdaptiveSelections = true;
        trackSelectionFragment.allowMultipleOverrides = false;
          trackSelectionDialog.tabFragments.put(i, trackSelectionFragment);
        trackSelectionDialog.tabTypes.add(trackType);
      }
    }
    return trackSelectionDialog;
  }

  /** Creates a dialog. */
  public TrackSelectionDialog() {
    tabFragments = new SparseArray<>();
    tabTypes = new ArrayList<>();
    // Keeps the instance across configuration changes. The fields set by newInstance are not saved
    // anywhere else and would otherwise be lost.
    setRetainInstance(true);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    return new CustomDialog(getActivity());
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // Runs after the framework's dismissal handling. For example, it lets the playback glue clear
    // its trackDialogShowing flag.
    dismissListener.onDismiss(dialogInterface);
  }

  @Override
  public final View onCreateView(
          LayoutInflater layoutInflater,
          ViewGroup viewGroup,
          Bundle savedInstanceState) {
      View dialogView = layoutInflater.inflate(R.layout.track_selection_dialog, viewGroup, false);
      TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
      ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
      Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
      Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

    // The child fragment manager owns the tab fragments, so they belong to this dialog.
    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // With zero or one tab, the tab strip is hidden and only the page shows.
    tabLayout.setVisibility(tabFragments.size() <= 1 ? View.GONE : View.VISIBLE);
    cancelButton.setOnClickListener(this::onCancelClicked);
    okButton.setOnClickListener(this::onOkClicked);

    return dialogView;
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  private void onOkClicked(View view) {
    // Parameters are applied before dismiss, so they are already set when the dismiss listener
    // runs.
    clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  /**
   * A renderer counts only if it has at least one track group and its type is video, audio or
   * text.
   */
  private static boolean hasTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
      TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
    if (trackGroupArray.length == 0) {
      return false;
    }
      int trackType = mappedTrackInfo.getRendererType(rendererIndex);
    return isSupportedTrackType(trackType);
  }

  private static boolean isSupportedTrackType(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_VIDEO:
      case C.TRACK_TYPE_AUDIO:
      case C.TRACK_TYPE_TEXT:
        return true;
      default:
        return false;
    }
  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {
      /**
       * Filled in by newInstance before the view is created; the view reads them in onCreateView.
       */
      MappingTrackSelector.MappedTrackInfo trackInfo;
       int rendererIndex;
      boolean allowAdaptiveSelections;
      boolean allowMultipleOverrides;
      boolean rendererDisabled;
     List<DefaultTrackSelector.SelectionOverride> selectionOverrides;

    /** Creates a track selection fragment. */
    public TrackSelectionFragment() {
      // Retained for the same reason as the dialog: its fields live only in memory.
      setRetainInstance(true);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
        TrackSelectionView selectionView = rootView.findViewById(R.id.exo_track_selection_view);
        // Offers a disable option, whose state comes back through onTrackSelectionChanged as
        // isDisabled.
        selectionView.setShowDisableOption(true);
        selectionView.setAllowMultipleOverrides(allowMultipleOverrides);
        selectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
        selectionView.setTrackNameProvider(new TrackNameProvider(getResources()));
        // This fragment is the listener, so every change the user makes updates the fields that OK
        // later reads.
        selectionView.init(trackInfo, rendererIndex, rendererDisabled, selectionOverrides, /* trackFormatComparator= */ null, /* listener= */ this);
      return rootView;
    }

    @Override
    public final void onTrackSelectionChanged(
            boolean isDisabled,
         List<DefaultTrackSelector.SelectionOverride> selectionOverrides) {
      // Stored until the dialog's OK handler reads them for this renderer.
      this.rendererDisabled = isDisabled;
      this.selectionOverrides = selectionOverrides;
    }
      /**
       * A non-empty format label wins. Otherwise the default name is used, with "Unknown" replaced
       * by "Default".
       */
      final class TrackNameProvider extends DefaultTrackNameProvider {

          TrackNameProvider(Resources resources) {
              super(resources);
          }

          @Override
          public final String getTrackName(Format format) {
              if (!TextUtils.isEmpty(format.label)) {
                  return format.label;
              }
              String trackName = super.getTrackName(format);
              return !"Unknown".equals(trackName) ? trackName : "Default";
          }
      }
  }

  final class TrackPagerAdapter extends FragmentPagerAdapter {

    TrackPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
      // Pages follow the ascending renderer order of tabFragments, matching tabTypes at the same
      // position.
      return tabFragments.valueAt(position);
    }

    @Override
    public final int getCount() {
      return tabFragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
      // The default branch can't be reached from newInstance, since hasTracks only admits the
      // three types listed.
      switch (tabTypes.get(position)) {
        case C.TRACK_TYPE_TEXT:
          return getResources().getString(R.string.track_selection_title_text);
        case C.TRACK_TYPE_AUDIO:
          return getResources().getString(R.string.exo_track_selection_title_audio);
        case C.TRACK_TYPE_VIDEO:
          return getResources().getString(R.string.exo_track_selection_title_video);
        default:
          throw new IllegalArgumentException();
      }
    }
  }
}
