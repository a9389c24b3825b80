/*
 * Describes one navigation menu entry as an id, a title and an icon resource, and supplies the
 * fixed set of entries through getMenus. getMenus needs a Context only to resolve the localized
 * titles. The titles therefore reflect the locale at call time, and a new call is needed to pick
 * up a language change.
 */
package com.telvario.vehicle.usanew.entity;

import android.content.Context;

import com.telvario.vehicle.usanew.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBean {
	private int id;
	private String title;
	private int iconResId;

	public MenuBean() {
	}

	public MenuBean(int id, String title, int iconResId) {
		this.id = id;
		this.title = title;
		this.iconResId = iconResId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	/**
	 * Returns a fresh list on each call, in display order: tracking, navigating, history, command,
	 * settings, notifications, zone alerts, account management and logout. Each id is an R.id
	 * value, so a selected entry can be matched against those same ids.
	 */
	public static List<MenuBean> getMenus(Context context) {
		// The capacity of 1 is only an initial hint; the list grows to hold all nine entries.
		List<MenuBean> list = new ArrayList<>(1);
		list.add(new MenuBean(R.id.menu_real_time_track,
				context.getString(R.string.menu_tracking), R.mipmap.ic_menu_tracker));
		list.add(new MenuBean(R.id.menu_navigating,
				context.getString(R.string.menu_navigating), R.mipmap.ic_menu_navigating));
		list.add(new MenuBean(R.id.menu_location_history,
				context.getString(R.string.menu_history), R.mipmap.ic_menu_history));
		list.add(new MenuBean(R.id.menu_command,
				context.getString(R.string.menu_command), R.mipmap.ic_menu_online_command));
		list.add(new MenuBean(R.id.menu_settings,
				context.getString(R.string.word_settings), R.mipmap.ic_menu_settings));
		list.add(new MenuBean(R.id.menu_notifications,
				context.getString(R.string.word_notifications), R.mipmap.ic_menu_notifications));
		list.add(new MenuBean(R.id.menu_alerts,
				context.getString(R.string.word_zone_alerts), R.mipmap.ic_menu_alerts));
		list.add(new MenuBean(R.id.menu_account_manage,
				context.getString(R.string.menu_account_manage), R.mipmap.ic_menu_account));
		list.add(new MenuBean(R.id.menu_logout,
				context.getString(R.string.word_logout), R.mipmap.ic_menu_logout));

		return list;
	}
}
