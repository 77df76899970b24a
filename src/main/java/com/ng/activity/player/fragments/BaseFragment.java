/*
 * Base for the player's tab fragments, which hosts refresh through notifyDataSetChanged.
 */
package com.ng.activity.player.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	/**
	 * 通知观察
	 */
	public abstract void notifyDataSetChanged();
}
