/*
 * Dialog that lists days through DateRadioAdapter and reports the chosen one. show attaches it
 * with arguments supplied by the caller, and onCreate reads the selected day, reference time and
 * start position from them. onActivityCreated then binds the list, builds the adapter and wires
 * clicks. A click passes the day item and position to the activity when it implements
 * DaySelectListener, then dismisses the dialog.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.adapter.DateRadioAdapter;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.SelectionDialog;

public class SelectDayFragment extends DialogFragment {

	private String selectedDay = "";
	private int selectedPosition;
	private long currentTime;

	@BindView(R.id.days_list)
	LeanbackRecyclerView daysList;
	private DateRadioAdapter adapter;
	private DaySelectListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the fields keep an empty day, position 0 and time 0; with arguments
		// but no current_time key, the time falls back to now.
		if (args != null) {
			selectedDay = args.getString("selected_day", "");
			currentTime = args.getLong("current_time", System.currentTimeMillis());
			selectedPosition = args.getInt("selected_position", 0);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new SelectionDialog(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_day, container, false);
	}

	public static void show(AppCompatActivity activity, Bundle bundle) {

		// A finishing activity gets no dialog; otherwise it is added under the tag
		// SelectDayDialogFragment.
		if (activity.isFinishing()) {
			return;
		}
		SelectDayFragment dialogFragment = new SelectDayFragment();
		dialogFragment.setArguments(bundle);
		FragmentManager manager = activity.getSupportFragmentManager();

		if (manager == null) {
			return;
		}
		dialogFragment.show(manager, "SelectDayDialogFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ButterKnife.bind(this, getView());

		// Built here rather than in onCreate, from the time and day read out of the arguments, and
		// started at the position given there.
		adapter = new DateRadioAdapter(currentTime, selectedDay);
		adapter.setPosition(selectedPosition);
		daysList.setAlignItemCenter(true, 0);
		if (getActivity() instanceof DaySelectListener) {
			this.listener = (DaySelectListener) getActivity();
		}
		daysList.setOnItemClickListener(this::onItemClick);
		daysList.setAdapter(adapter);
	}

	private void onItemClick(View view, int position) {
		if (adapter == null) return;

		DateRadioAdapter.DateItem dayItem = null;
		// A position outside the adapter's range leaves dayItem null. The listener still receives
		// null and that position before the dialog closes.
		if (position >= 0 && position < adapter.getItemCount()) {
			dayItem = adapter.items.get(position);
		}

		if (listener != null) {
			listener.onDaySelected(dayItem, position);
		}

		dismiss();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	public interface DaySelectListener {
		void onDaySelected(DateRadioAdapter.DateItem dateItem, int position);
	}
}
