/*
 * Immutable value for one menu row: id, title, subtitle and icon drawable resource id.
 */
package com.player.zaltv.ui;

public final class MenuItem {

	final String title;
	public final String subtitle;
	final int iconResId;
	public final int id;

	public MenuItem(int id, String title, String subtitle, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
		this.subtitle = subtitle;
		this.id = id;
	}
}
