/*
 * Supplies the pager's three fragments and tab titles: positions 0, 1 and 2 map to
 * FragmentFavorite, FragmentDownload and FragmentReserve. Titles come from label by the same
 * index.
 */
package com.ng.activity.my;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class PagerAdapter extends FragmentPagerAdapter {
	
	private final String[] label = new String[] {
		"收藏",
		"缓存",
		"预约"
	};

	/**
	 * Caches one fragment per position, so repeated getItem calls from the pager and MyActivity
	 * return the same instance.
	 */
	public Map<Integer, BaseFragment> map = new HashMap<Integer, BaseFragment>();
	
	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public BaseFragment getItem(int position) {
		// Creates the fragment only on the first request for a position and stores it. A position
		// above 2 stores and returns null.
		BaseFragment mFragment = map.get(position);
		if (mFragment == null) {
			switch (position) {
			case 0:
				mFragment = new FragmentFavorite();
				break;
			case 1:
				mFragment = new FragmentDownload();
				break;
			case 2:
				mFragment = new FragmentReserve();
				break;
			}
			map.put(position, mFragment);
		}
		
		return mFragment;
	}

	@Override
	public int getCount() {
		return label.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return label[position];
	}

}
