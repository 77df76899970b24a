/*
 * Supplies the search ViewPager with one ListFragments page per content type. The type list starts
 * as five built-in types; setType replaces it (null or empty restores the defaults), and reset
 * creates a ListFragments for each type, so setType must come before reset to matter. Pages are
 * plain views from getContentView, and getItemPosition returns POSITION_NONE so
 * notifyDataSetChanged rebuilds every page after reset, clean or remove.
 */
package com.ng.activity.search;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ng.activity.search.pojo.ContentType;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapters extends PagerAdapter {
	private List<ContentType>	type;
	private List<ContentType>	defType	= new ArrayList<ContentType>();
	private final List<ListFragments> listView;

	public PagerAdapters(FragmentManager fm) {
		defType.add(new ContentType("视频", "1"));
		defType.add(new ContentType("专辑", "2"));
		defType.add(new ContentType("专题", "3"));
		defType.add(new ContentType("文章", "5"));
		defType.add(new ContentType("图集", "6"));
		type = new ArrayList<ContentType>();
		listView = new ArrayList<ListFragments>();
		type.addAll(defType);
	}

	public void setType(List<ContentType> type) {
		this.type.clear();
		this.type.addAll(type == null || type.isEmpty() ? defType : type);
	}

	/**
	 * Appends to the existing pages without clearing them, so clean must run first to avoid a
	 * second set.
	 */
	public void reset(SearchActivity activity) {
		for (ContentType ct : type) {
			ListFragments lf = new ListFragments(activity, ct);
			listView.add(lf);
		}
		notifyDataSetChanged();
	}

	public void clean() {
		if (listView != null && listView.size() > 0) {
			for (ListFragments f : listView) {
				f.release();
			}
		}
		listView.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first page whose type matches, then stops.
	 */
	public void remove(ContentType ct) {
		for (int i = 0; i < listView.size(); i++) {
			ContentType tmp = listView.get(i).getContentType();
			if (tmp.getName().equals(ct.getName()) && tmp.getType() == ct.getType()) {
				listView.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public ListFragments getItem(int index) {
		return listView.get(index);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page may already be gone from the list after remove or clean, so only views still
		// indexed are detached.
		if (position < getCount()) {
			View v = listView.get(position).getContentView();
			container.removeView(v);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view itself is the key object, matched by identity in isViewFromObject.
		container.addView(listView.get(position).getContentView(), 0);
		return listView.get(position).getContentView();
	}

	@Override
	public int getCount() {
		return listView.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < getCount() ? listView.get(position).getContentType().getName(): "";
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
