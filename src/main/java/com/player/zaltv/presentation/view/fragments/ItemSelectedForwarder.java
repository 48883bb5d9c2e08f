/*
 * Turns a LeanbackRecyclerView selection callback into an RxJava stream: each selected position is
 * pushed to the given emitter as onNext, with no filtering.
 */
package com.player.zaltv.presentation.view.fragments;

import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;

import io.reactivex.ObservableEmitter;

public final class ItemSelectedForwarder implements
		LeanbackRecyclerView.ItemSelectedListener {

	private final ObservableEmitter emitter;

	public ItemSelectedForwarder(ObservableEmitter emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onItemSelected(int position) {
		this.emitter.onNext(position);
	}
}
