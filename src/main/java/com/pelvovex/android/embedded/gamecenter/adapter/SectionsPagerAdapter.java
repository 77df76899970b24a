/*
 * Supplies a tab pager with three pages: intro, data and event fragments in that order. Page
 * titles come from a list set through setTitlelist, falling back to the base adapter when none is
 * set.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvovex.android.embedded.gamecenter.entity.TitleInfo;
import com.pelvovex.android.embedded.gamecenter.ui.BaseFragment;
import com.pelvovex.android.embedded.gamecenter.ui.DataFragment;
import com.pelvovex.android.embedded.gamecenter.ui.EventFragment;
import com.pelvovex.android.embedded.gamecenter.ui.IntroFragment;

import java.util.ArrayList;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private DataFragment dataFragment;
	private IntroFragment introFragment;
	private EventFragment eventFragment;

	private ArrayList<TitleInfo> titlelist;
	public void setTitlelist(ArrayList<TitleInfo> titlelist) {
		this.titlelist = titlelist;
	}

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Each call builds a new fragment, and the fields keep the latest instance. Positions outside
	 * 0 to 2 return null, but getCount keeps the pager within that range.
	 */
	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;

		switch (position) {
		case 0:
			introFragment = new IntroFragment();
			fragment = introFragment;
			break;
		case 1:
			dataFragment = new DataFragment();
			fragment = dataFragment;
			break;
		case 2:
			eventFragment = new EventFragment();
			fragment = eventFragment;
			break;
		default:
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Once set, titlelist needs at least three entries. Without it the base PagerAdapter
		// result is used, which is null.
		if(titlelist!=null){
			return titlelist.get(position).getTitle();
		}
		return super.getPageTitle(position);
	}

}
