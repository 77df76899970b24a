/*
 * Supplies one SectionFragment per section to a view pager, creating each fragment through
 * newInstance from the section at that position. Each created fragment is also kept in a
 * position-keyed map of soft references, so callers can reach a live page through getFragment.
 */
package com.ng.activity.section;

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

public class SectionFragmentPagerAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Soft references let the garbage collector reclaim fragments the pager has dropped. Entries
	 * are overwritten when a position's fragment is created again.
	 */
	private Map<Integer, SoftReference<SectionFragment>> fragmentMap;

	private List<SectionInfo> sectionInfos;

	@SuppressWarnings("deprecation")
	public SectionFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		sectionInfos = new ArrayList<SectionInfo>();
		fragmentMap = new HashMap<Integer, SoftReference<SectionFragment>>();
	}

	@Override
	public Fragment getItem(int position) {
		// Called by the pager whenever it needs a page, so the map always holds the most recent
		// fragment for that position.
		SectionFragment contentFragment = SectionFragment.newInstance(sectionInfos.get(position));
		fragmentMap.put(position,new SoftReference<SectionFragment>( contentFragment));
		return contentFragment;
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
	 * 设置数据 
	 */
	public void setData(List<SectionInfo> sectionInfos){
		// Replaces the list without notifying the pager, so the caller has to call
		// notifyDataSetChanged for the page count and titles to update.
		this.sectionInfos = sectionInfos;
	}
	
	/**
	 * 得到指定位置的 fragment
	 */
	public SectionFragment getFragment(int position) {
		SoftReference<SectionFragment> sf = fragmentMap.get(position);
		// Returns null when no fragment was ever created for the position or when it has been
		// reclaimed.
		return sf == null ? null : sf.get();
	}

}
