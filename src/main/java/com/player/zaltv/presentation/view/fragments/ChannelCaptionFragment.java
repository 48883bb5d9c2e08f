/*
 * Shows a caption for a channel: the current programme's title and time range, the channel name
 * and the next programme's title. Each channel pushed into channelSubject is first stored in
 * channel and then debounced by 150 ms, so quick switching leads to one lookup.
 * DatabaseViewModel.findProgram then runs off the main thread, and the result is rendered on the
 * main thread. The subscription is made in onActivityCreated and disposed in onDestroy.
 */
package com.player.zaltv.presentation.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.ProgramBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class ChannelCaptionFragment extends Fragment {

   @BindView(R.id.logo)
   ImageView logo;
   @BindView(R.id.channel_number)
   TextView number;
   @BindView(R.id.display_name)
   TextView displayName;
   @BindView(R.id.group)
   TextView group;
   @BindView(R.id.epg_duration)
   TextView epgDuration;
   @BindView(R.id.resolution)
   TextView resolution;
   @BindView(R.id.dimensions)
   TextView dimensions;
   @BindView(R.id.aspect_ratio)
   TextView aspectRatio;
   @BindView(R.id.bottom_info_view)
   View bottomInfoView;
   @BindView(R.id.next_program)
   TextView nextProgram;

   /**
    * Set before the debounce, so it always holds the newest channel, even while a lookup for an
    * older one is still running.
    */
   private Channel channel;

   private DatabaseViewModel viewModel;
   private Disposable subscription;

   private PublishSubject<Channel> channelSubject = PublishSubject.create();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_channel_caption, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      viewModel = ViewModelProviders.of(this).get(DatabaseViewModel.class);

      // Without a view the bound fields stay null, and showProgramInfo then returns without
      // rendering.
      if (getView() != null) {
         ButterKnife.bind(this, getView());
      }

      subscription = channelSubject
            .doOnNext((Channel channel1) -> channel = channel1)
            .debounce(150L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .map((Channel channel1) -> getCurrentAndNext(channel1))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showProgramInfo, (Throwable e) -> logError(e));
   }

   /**
    * Returns an empty list when there is no channel, view model or current programme. Otherwise it
    * returns exactly two entries, current and next, where next may be null. RxJava's map may not
    * emit null, so an empty list keeps the stream alive. The next lookup is made one millisecond
    * after the current end: an end of 1000 queries 1001.
    */
   private List getCurrentAndNext(Channel channel) {
      if (channel == null || viewModel == null) return new ArrayList();
      ProgramBase current = viewModel.findProgram(channel.tvgId, System.currentTimeMillis());
      if (current == null) {
         return new ArrayList();
      }

      Program next = viewModel.findProgram(channel.tvgId, current.end + 1L);
      List list = new ArrayList(2);
      list.add(current);
      list.add(next);
      return list;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A failure while disposing is swallowed so that teardown continues.
      try {
         if (subscription != null) {
            subscription.dispose();
         }
      } catch (Throwable ex) {

      }
   }

   private void showProgramInfo(List<Program> programs) {
      // An empty lookup result fails the size check, so the views keep their previous text.
      if (programs == null || programs.size() != 2 || channel == null || group == null
            || displayName == null || bottomInfoView == null || nextProgram == null
            || epgDuration == null) {
         return;
      }

      Program current = programs.get(0);
      ProgramBase next = programs.get(1);

      if (current == null) {
         return;
      }

      // Results whose current programme belongs to a different channel than the one held in
      // channel are dropped.
      if (!Objects.equals(current.channelTvgId, channel.tvgId)) {
         return;
      }

      // The last programme of the guide has no next one.
      nextProgram.setText(next == null ? "" : next.title);
      group.setText(current.title);
      displayName.setText(channel.displayName);
      // Locale.US keeps the separator format fixed; the times come from the programme's own text
      // methods.
      epgDuration.setText(String.format(Locale.US, "%s - %s", current.getStartTimeText(), current.getEndTimeText()));

      epgDuration.setVisibility(View.VISIBLE);
      // The caption area becomes visible only after the first result passes every check.
      bottomInfoView.setVisibility(View.VISIBLE);
   }

   /**
    * An error delivered here ends the subscription, so later channels show no caption until
    * onActivityCreated subscribes again.
    */
   private static void logError(Throwable throwable) {
   }
}
