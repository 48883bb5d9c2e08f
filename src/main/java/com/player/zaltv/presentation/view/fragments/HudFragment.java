/*
 * Shows a full-screen grid menu with four fixed entries, puts the highlighted entry's subtitle in
 * a description line, and reports clicks to the host activity. onAttach requires the host to
 * implement MenuItemListener and throws otherwise, and onDetach clears it, so clicks after
 * detaching are ignored. onCreateView builds the list, adapter and listeners, and
 * onActivityCreated then moves focus to the first cell. A key listener limits which remote keys
 * reach the grid, so focus stays inside the menu.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.play.iptvshqip.R;
import com.player.zaltv.util.UiHelper;
import com.player.zaltv.ui.HudItemAdapter;
import com.player.zaltv.ui.MenuItem;

import java.util.ArrayList;
import java.util.List;

public final class HudFragment extends Fragment {
	private GridView gridView;
	private TextView descriptionView;
	private List<MenuItem> menuItems;
	private HudItemAdapter menuAdapter;
	private MenuItemListener listener;

	public static HudFragment newInstance() {
		HudFragment fragment = new HudFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View root = inflater.inflate(R.layout.fragment_hud, container, false);

		gridView = root.findViewById(R.id.full_screen_menu_grid_view);
		descriptionView = root.findViewById(R.id.selected_item_description);
		gridView.setOnItemClickListener(this::onMenuItemClick);
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = menuItems.get(position);
				if (item == null) {
					return;
				}

				// An entry with no subtitle clears the description instead of leaving the previous
				// text.
				String desc = item.subtitle == null ? "" : item.subtitle;
				descriptionView.setText(desc);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The ids 0 to 3 are what MenuItemListener receives, so the host's handling depends on
		// these numbers.
		menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(0, "TV Guide", "Show the Electronic Program Guide", R.drawable.ic_live_tv));
		menuItems.add(new MenuItem(1, "Channel Search", "Search through available channels", R.drawable.ic_search));
		menuItems.add(new MenuItem(2, "Settings", "Customize the main app settings", R.drawable.ic_settings_e));
		menuItems.add(new MenuItem(3, "Exit", "Exit Application", R.drawable.ic_exit_app));
		menuAdapter = new HudItemAdapter(menuItems, getActivity());
		gridView.setAdapter(menuAdapter);
		gridView.setOnKeyListener(this::onMenuKey);
		gridView.setItemChecked(0, true);
		return root;
	}

	private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
		if (listener == null) return;

		// The entry's own id is forwarded, not the clicked position.
		MenuItem menuItem = menuAdapter.getItem(position);
		if (menuItem == null) {
			return;
		}

		listener.onMenuItemSelected(menuItem.id);
	}

	/**
	 * Returning true consumes the key so the grid never sees it, and false lets the grid and host
	 * handle it. Select and back keys always pass through, and left and right pass except at the
	 * ends. All other keys, up and down included, are consumed, and every key is consumed before
	 * the adapter exists.
	 */
	private boolean onMenuKey(View v, int keyCode, KeyEvent event) {
		if (menuAdapter == null) return true;

		if (UiHelper.isSelectKey(keyCode)) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK ||
				keyCode == KeyEvent.KEYCODE_ESCAPE ||
				keyCode == KeyEvent.KEYCODE_BUTTON_B) {
			return false;
		}

		// Left/right move inside the grid, but are consumed at its edges
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			if (gridView.getSelectedItemPosition() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return true;
			}

			// With four entries the last index is 3: right at position 3 returns true and is
			// swallowed, while right at position 1 returns false so the grid moves to 2.
			return gridView.getSelectedItemPosition() == menuAdapter.getCount() - 1 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		return true;
	}

	/**
	 * Does nothing until onCreateView has set the grid; otherwise focuses it and highlights the
	 * first entry.
	 */
	public void focusMenu() {
		if (gridView == null) return;
		gridView.requestFocus();
		gridView.setSelection(0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MenuItemListener) {
			listener = (MenuItemListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		focusMenu();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface MenuItemListener {
		void onMenuItemSelected(int id);
	}
}
