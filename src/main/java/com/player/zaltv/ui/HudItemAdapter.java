/*
 * Renders MenuItem entries as rows inflated from the hud_item layout, each showing the item's
 * title and icon drawable. A new row gets a ViewHolder stored as its tag, so a recycled row reuses
 * the two found views instead of looking them up again.
 */
package com.player.zaltv.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.play.iptvshqip.R;

import java.util.List;

public final class HudItemAdapter extends ArrayAdapter<MenuItem> {

	private final Context context;

	public HudItemAdapter(List<MenuItem> playlists, Context context) {
		super(context, R.layout.hud_item, playlists);
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final MenuItem item = getItem(position);
		// A null item at a requested position is treated as an error rather than drawn as an empty
		// row.
		if (item == null) {
			throw new IllegalStateException("Unable to get object from item position");
		}
		final ViewHolder viewHolder;
		final View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(getContext()).inflate(R.layout.hud_item, parent, false);
			viewHolder.title = view.findViewById(R.id.menu_item_title);
			viewHolder.icon = view.findViewById(R.id.menu_item_icon);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			// A recycled row was inflated by the branch above, so its tag holds the ViewHolder set
			// there.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(item.title);
		final Drawable drawable = context.getResources().getDrawable(item.iconResId);
		viewHolder.icon.setImageDrawable(drawable);
		return view;
	}

	static final class ViewHolder {
		TextView title;
		ImageView icon;
	}
}
