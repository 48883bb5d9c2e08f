/*
 * Dialog that lists channel groups and reports the chosen one to the activity. The names come from
 * the groups LiveData of the activity-scoped GuideViewModel. Each update is arranged so that the
 * favourites and all-channels labels appear exactly once, first and second, and is then submitted
 * to the adapter. The position given in the arguments is selected again after every update. A
 * click sends the group name and position to a GroupSelectListener activity and dismisses the
 * dialog.
 */
package com.player.zaltv.presentation.view.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.GuideViewModel;
import com.player.zaltv.presentation.view.adapter.StringRadioAdapter;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.SelectionDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SelectGroupFragment extends DialogFragment {

	private String selectedGroup = "";
	private int selectedPosition = 0;

	@BindView(R.id.groups_list)
	LeanbackRecyclerView groupsList;
	private StringRadioAdapter adapter;
	private GroupSelectListener listener;
	private GuideViewModel groupViewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			selectedGroup = args.getString("selected_group", "");
			selectedPosition = args.getInt("selected_group_position", 0);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new SelectionDialog(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_group, container, false);
	}

	public static void show(AppCompatActivity activity, Bundle bundle) {

		if (activity.isFinishing()) {
			return;
		}

		SelectGroupFragment dialogFragment = new SelectGroupFragment();
		dialogFragment.setArguments(bundle);

		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager == null) {
			return;
		}

		dialogFragment.show(manager, "SelectDialogFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ButterKnife.bind(this, getView());

		adapter = new StringRadioAdapter();
		groupsList.setAlignItemCenter(true, 0);

		if (getActivity() instanceof GroupSelectListener) {
			this.listener = (GroupSelectListener) getActivity();
		}

		ViewModelProvider factory = ViewModelProviders.of(getActivity());
		groupViewModel = factory.get(GuideViewModel.class);

		String favorites = getString(R.string.favorites);
		String all_channels = getString(R.string.all_channels);

		// Observed with the fragment itself as lifecycle owner; the two labels are read once here
		// and reused on every update.
		groupViewModel.groups.observe(this, groups -> {
			updateGroups(favorites, all_channels, groups);
		});

		groupsList.setOnItemClickListener(this::onItemClick);
	}

	/**
	 * A null list becomes empty, so the result is just the two fixed entries. For example, [News,
	 * favourites label, Sports] becomes [favourites label, all-channels label, News, Sports]. The
	 * delivered list is edited in place.
	 */
	private void updateGroups(String favorites, String all_channels, List<String> groups) {
		adapter.selectedValue = selectedGroup;
		if (groups == null) {
			groups = new ArrayList<>();
		}

		// The fixed entries are re-added at the top below
		Iterator<String> iterator = groups.iterator();
		while (iterator.hasNext()) {
			String group = iterator.next();
			if (Objects.equals(favorites, group) || Objects.equals(all_channels, group)) {
				iterator.remove();
			}
		}

		groups.add(0, favorites);
		groups.add(1, all_channels);

		// The adapter is attached on the first update only, after its list has been submitted.
		adapter.differ.submitList(groups);
		if (groupsList.getAdapter() == null) {
			groupsList.setAdapter(this.adapter);
		}

		// Posted to the list's message queue, so the selection is applied after this update
		// returns rather than during it.
		groupsList.post(this::restoreSelection);
	}

	private void restoreSelection() {
		// Uses selectedPosition from the arguments, not the last click, so every groups update
		// returns to that position.
		groupsList.setSelectedPosition(selectedPosition, false, true);
	}

	private void onItemClick(View view, int position) {
		if (adapter == null) return;

		// Positions include the two fixed entries, so position 0 is the favourites label and 1 the
		// all-channels label.
		String groupName = adapter.differ.getCurrentList().get(position);

		if (listener != null) {
			listener.onGroupSelected(groupName, position);
		}

		dismiss();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	public interface GroupSelectListener {
		void onGroupSelected(String groupName, int position);
	}
}
