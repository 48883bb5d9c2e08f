/*
 * Lets the user type a channel search and shows matching channels in a vertical list. Each text
 * change goes into a PublishSubject, which is debounced and passed as the query to the
 * activity-scoped ChannelSearchViewModel; the view model's paged results are observed and handed
 * to the adapter. The adapter is made in onCreate, the views in onCreateView, and the subject,
 * view model, observers and click wiring in onActivityCreated. The text watcher needs the subject
 * from that last step.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.presentation.view.adapter.ChannelListAdapter;
import com.player.zaltv.presentation.view.custom.LeanbackRecyclerView;
import com.player.zaltv.presentation.view.custom.VerticalLeanbackRecyclerView;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class SearchFragmentLegacy extends Fragment {

	private final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Filled from the dimension resource when ButterKnife.bind runs in onActivityCreated, and used
	 * there as the list's vertical spacing.
	 */
	@BindDimen(R.dimen.channel_list_view_item_spacing)
	int channelSpacing;

	private PublishSubject<String> searchSubject;
	private VerticalLeanbackRecyclerView recyclerView;
	private LeanbackRecyclerView.ItemClickListener itemClickListener;
	private ChannelListAdapter channelAdapter;
	private ChannelSearchViewModel viewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelAdapter = new ChannelListAdapter(Objects.requireNonNull(getContext()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		EditText searchText = view.findViewById(R.id.searchText);
		recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setAdapter(channelAdapter);
		recyclerView.setHideSelectionOnFocusLoss(true);
		recyclerView.setOnItemOverScrollListener(new LeanbackRecyclerView.OverScrollListener() {
			@Override
			public void onOverScrollForward(boolean top) {
			}

			// Overscrolling the list backward returns focus to the search box; forward overscroll
			// is ignored.
			@Override
			public void onOverScrollBackward(boolean bottom) {
				searchText.requestFocus();
			}
		});

		searchText.addTextChangedListener(new SearchTextWatcher());
		searchText.setInputType(
				searchText.getInputType() |
				EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
				EditorInfo.TYPE_TEXT_VARIATION_FILTER
		);

		searchText.setOnEditorActionListener(this::onEditorAction);
		return view;
	}

	/**
	 * Done, previous and next actions toggle the soft keyboard and move focus to the results,
	 * returning true so the editor does no more with the action. Other actions return false.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_ACTION_PREVIOUS ||
				actionId == EditorInfo.IME_ACTION_NEXT) {

			if (getActivity() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
			}

			if (recyclerView != null) {
				recyclerView.requestFocus();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() == null) return;

		ButterKnife.bind(this, getView());

		recyclerView.setVerticalSpacing(channelSpacing);

		searchSubject = PublishSubject.create();

		// Scoped to the activity, so the query and results outlive this fragment's recreation
		// within that activity.
		ViewModelProvider factory = ViewModelProviders.of(getActivity());
		viewModel = factory.get(ChannelSearchViewModel.class);

		// Debounce typed text before running the search
		Disposable disposable = searchSubject
				.debounce(90L, TimeUnit.MILLISECONDS)
				.subscribe(this::search);
		// Kept in disposables so that onDestroy ends the subscription. Typing "a", "ab" and "abc"
		// less than 90 ms apart triggers one search, for "abc". A timed debounce emits on RxJava's
		// computation scheduler, so search is called off the main thread.
		disposables.add(disposable);

		// The observation is tied to the lifecycle of this fragment's view.
		viewModel.channels.observe(getViewLifecycleOwner(), this::showResults);

		if (getActivity() instanceof LeanbackRecyclerView.ItemClickListener) {
			this.itemClickListener = (LeanbackRecyclerView.ItemClickListener) getActivity();
			recyclerView.setOnItemClickListener(this::onItemClick);
		}
	}

	private void showResults(androidx.paging.PagedList results) {
		channelAdapter.registerDataObserver(null);
		channelAdapter.registerDataObserver(results);
	}

	private void onItemClick(View view, int position) {
		if (itemClickListener == null) return;

		Channel channel = channelAdapter.getChannel(position);
		if (channel != null) {
			// Sends the channel's number minus one rather than the row position: channel number 5
			// is sent as 4, whatever row it occupies among the results.
			itemClickListener.onClick(view, channel.number - 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disposables.dispose();
	}

	private void search(String query) {
		// An empty query and the literal text "nil" both clear the search by setting an empty
		// query.
		if (TextUtils.isEmpty(query) || query.equals("nil")) {
			viewModel.setQuery("");
		} else {
			viewModel.setQuery(query);
		}
	}

	/**
	 * Only onTextChanged acts: it sends the whole current text, not the changed range.
	 */
	final class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchSubject.onNext(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}

}
