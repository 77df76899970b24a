/*
 * Abstract base for fragments hosted by MyActivity that share an edit mode: setting the mode here
 * also pushes it to the activity, and subclasses supply the refresh and delete actions.
 */
package com.ng.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import smc.ng.ydtv.a.R;

public abstract class BaseFragment extends Fragment {
	protected View slideView;
	protected int oldPoint;
	protected int point;

	private boolean editStatus = false;
	private MyActivity mActivity;

	public boolean getEditStatus() {
		return editStatus;
	}

	/**
	 * Needs onCreate to have run first, because mActivity is assigned there.
	 */
	public void setEditStatus(boolean editStatus) {
		this.editStatus = editStatus;
		mActivity.updateEditStatus(editStatus);
	}

	public abstract void notifyDataSetChanged();

	public abstract void delete();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts the host activity, so these fragments must be attached to a MyActivity.
		mActivity = (MyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_pact, null);
	}
}
