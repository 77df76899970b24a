/*
 * Supplies one TVFragment per section to a ViewPager and keeps a soft reference to each fragment
 * it creates, keyed by position. The owner can reach a page's fragment through this map, as long
 * as the garbage collector has not cleared it.
 */
package com.ng.activity.home.tv;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnefen.pms.core.pojo.SectionInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private Map<Integer, SoftReference<TVFragment>> fragmentMap;
	private List<SectionInfo> sectionInfos;
	
	public TVFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		sectionInfos = new ArrayList<SectionInfo>();
		fragmentMap = new HashMap<Integer, SoftReference<TVFragment>>();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built on every call, and the map entry for this position is replaced
		// by it.
		TVFragment fragment = TVFragment.newInstance(sectionInfos.get(position));
		fragmentMap.put(position, new SoftReference<TVFragment>(fragment));
		return fragment;
	}

	@Override
	public int getCount() {
		return sectionInfos.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return sectionInfos.get(position).getSectionName();
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the pager to see it.
	 */
	public void setData(List<SectionInfo> sectionInfos) {
		this.sectionInfos = sectionInfos;
	}

	public TVFragment getFragment(int position) {
		// Requires getItem to have run for this position; the result is null once the soft
		// reference has been cleared.
		SoftReference<TVFragment> sf = fragmentMap.get(position);
		return sf.get();
	}
}
