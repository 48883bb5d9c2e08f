package com.player.zaltv.presentation.view.fragments;

import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

import io.reactivex.d_2;

/**
 * Sends each selected position from a LeanbackRecyclerView to the emitter given at construction.
 */
public final class ItemSelectedForwarder implements
		LeanbackRecyclerView.ItemSelectedListener {

	private final d_2 emitter;

	public ItemSelectedForwarder(d_2 emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onItemSelected(int position) {
		this.emitter.a(position);
	}
}
