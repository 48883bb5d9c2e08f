/*
 * Shows every channel as a card in a four-column leanback grid, and its search button opens
 * SearchActivity. onCreate builds the grid presenter and an adapter that compares items with
 * ChannelListAdapter.DIFF_CALLBACK. onActivityCreated subscribes to the channel list of the
 * activity-scoped GuideViewModel, and each new PagedList is handed to the adapter's differ.
 * CardPresenter builds ImageCardViews whose background color follows their selected state and
 * whose logos Glide loads at card size.
 */
package com.player.zaltv.presentation.view.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Util;
import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.database.channel.BaseChannel;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.presentation.view.GuideViewModel;
import com.player.zaltv.presentation.view.activity.SearchActivity;
import com.player.zaltv.presentation.view.adapter.ChannelListAdapter;
import com.player.zaltv.presentation.view.adapter.DiffObjectAdapter;

public class BrowseFragment extends VerticalGridSupportFragment {
   private DiffObjectAdapter rowsAdapter;
   private GuideViewModel viewModel;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      gridPresenter = new VerticalGridPresenter();
      // four columns
      if (gridPresenter.getNumberOfColumns() != 4) {
         gridPresenter.setNumberOfColumns(4);
      }
      // Items are drawn by CardPresenter, which casts each one to Channel.
      rowsAdapter = new DiffObjectAdapter(ChannelListAdapter.DIFF_CALLBACK,new CardPresenter());
      setAdapter(rowsAdapter);
      if (gridPresenter == null) {
         throw new IllegalArgumentException("Grid presenter may not be null");
      }
      setGridPresenter(gridPresenter);
      setOnSearchClickedListener(edtSearchListener -> onSearchClicked(edtSearchListener));

   }

   private void onSearchClicked(View clicked) {
      startActivity(new Intent(getActivity(), SearchActivity.class));
   }

   /**
    * Holds the presenter that onCreate creates and sets.
    */
   private VerticalGridPresenter gridPresenter;
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Scoping to the activity shares one GuideViewModel, and its channel list, with the other
      // fragments of the same activity.
      viewModel = ViewModelProviders.of(getActivity()).get(GuideViewModel.class);
      // The fragment is the lifecycle owner, so updates stop when it is destroyed.
      viewModel.channels.observe(this, this::onRowsChanged);
      // The grid shows every channel: the empty group selects them all.
      viewModel.setGroup("");
   }

   private void onRowsChanged(PagedList pagedList) {
      // Only the differ receives the list, so changes reach the grid through the diff of old and
      // new items.
      rowsAdapter.differ.submitList(pagedList);
   }

   /**
    * One presenter serves all cards, so the colors and placeholder in its fields are shared. They
    * are re-read from resources each time a card is created.
    */
   public static final class CardPresenter extends Presenter {

      private int selectedColor = Color.WHITE;
      private int defaultColor = Color.WHITE;
      private Drawable backgroundDrawable;

      @Override
      public final ViewHolder onCreateViewHolder(ViewGroup parent) {
         defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
         selectedColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);

         // getDrawable(int, Theme) exists from API 21. On older versions backgroundDrawable stays
         // null and Glide gets no placeholder.
         if (Util.SDK_INT > 20)
            backgroundDrawable = parent.getResources().getDrawable(R.drawable.movie,null);


         ImageCardView cardView =
               new ImageCardView(parent.getContext()) {
                // Any call to setSelected recolors the card before the default handling, so grid
                // selection and SelectionDelegate-style calls both change its background.
                @Override
                public final void setSelected(boolean selected) {
                   updateBackground(this, selected);
                   super.setSelected(selected);
                }
             };

         cardView.setFocusable(true);
         cardView.setFocusableInTouchMode(true);
         // New cards start in the unselected color until the first setSelected call.
         updateBackground(cardView, false);
         return new ViewHolder(cardView);
      }

      final void updateBackground(ImageCardView cardView, boolean selected) {
         final int color = selected ? selectedColor : defaultColor;

         cardView.setBackgroundColor(color);
         // The info area is colored together with the card so that the whole card shows one color.
         cardView.findViewById(R.id.info_field).setBackgroundColor(color);
      }

      @Override
      public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
         // Items must be Channel instances; any other type throws ClassCastException here.
         BaseChannel channel = (Channel) item;
         ImageCardView cardView = (ImageCardView) viewHolder.view;

         cardView.setTitleText(channel.displayName);
         cardView.setContentText(channel.description);

         // A channel without a logo loads no image, so its card keeps the main image cleared by
         // onUnbindViewHolder.
         if (channel.logo != null) {
            final Resources res = cardView.getResources();
            final int width = res.getDimensionPixelSize(R.dimen.card_width);
            final int height = res.getDimensionPixelSize(R.dimen.card_height);
            cardView.setMainImageDimensions(width, height);
            cardView.setMainImageAdjustViewBounds(true);

            // The override and fitCenter scale the logo to fit inside the card's dimensions, and
            // the placeholder shows while it loads.
            Glide.with(cardView.getContext())
                  .load(channel.logo)
                  .placeholder(backgroundDrawable)
                  .override(width,height)
                  .fitCenter()
                  .into(cardView.getMainImageView());
         }
      }

      @Override
      public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
         ImageCardView cardView = (ImageCardView) viewHolder.view;
         // Remove references to images.
         cardView.setBadgeImage(null);
         cardView.setMainImage(null);
      }

   }
}
