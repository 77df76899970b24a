package com.ng.activity.share;

import android.view.View;

/**
 * One share target in the share grid: its logo, its name, and what a tap on it does.
 */
public abstract class ShareApp implements View.OnClickListener {

	private int logo;
	private String name;

	/**
	 * Logo and name are fixed at construction; only the click action differs per target.
	 */
	public ShareApp(int logo, String name) {
		this.logo = logo;
		this.name = name;
	}

	public int getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}
}
