/*
 * Builds the tab pages of a player screen from a numeric video type, creating one fragment per tab
 * up front and serving them to a ViewPager. The constructor fills tabList and then fragemtList in
 * the same order, so one position indexes both lists. A refresh for a page not yet attached to an
 * activity is retried through the created handler after one second. If the page is still
 * unattached then, the refresh is parked in pendingRefresh until finishUpdate finds the page
 * attached.
 */
package com.ng.activity.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.ng.activity.player.fragments.AlbumFragment;
import com.ng.activity.player.fragments.AlbumInfoFragment;
import com.ng.activity.player.fragments.AlbumMutualityFragment;
import com.ng.activity.player.fragments.BaseFragment;
import com.ng.activity.player.fragments.CommentListFragment;
import com.ng.activity.player.fragments.GatherVideoInfoFragment;
import com.ng.activity.player.fragments.GatherVideoMutualityFragment;
import com.ng.activity.player.fragments.LiveFragment;
import com.ng.activity.player.fragments.OriginalInfoFragment;
import com.ng.activity.player.fragments.OriginalMutualityFragment;
import com.ng.activity.player.fragments.TabInfo;
import com.ng.activity.player.fragments.VodInfoFragment;
import com.ng.activity.player.fragments.VodMutualityFragment;
import com.ng.data.Public;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smc.ng.ydtv.a.R;

public class FragmentAdapter extends FragmentStatePagerAdapter {

	private final Context context;
	private final int videoType;
	/**
	 * Static, so each new adapter replaces the weekday names for every instance; Public.getWeek
	 * indexes it to title the live tabs.
	 */
	protected static String[] content;

	private final List<TabInfo> tabList;
	private final List<BaseFragment> fragemtList;

	private final int id;
	public static String playingTime = "00000";

	public static Object data;
	private final IController controller;

	/**
	 * Indexes whose refresh waits for attachment; as a set, repeated requests for one page
	 * collapse into a single refresh.
	 */
	private final Set<Integer> pendingRefresh = new HashSet<Integer>();

	/**
	 * msg.what is a fragment index. If that fragment is not attached to an activity yet, its
	 * refresh waits until the pager attaches it.
	 */
	public Handler created = new Handler() {
		// Runs on the Looper of the thread that created the adapter, one second after a delayed
		// send; msg.what must be a valid index into fragemtList.
		public void handleMessage(Message msg) {
			if (fragemtList.get(msg.what).getActivity() == null) {
				pendingRefresh.add(msg.what);
			} else {
				fragemtList.get(msg.what).notifyDataSetChanged();
			}

		}
	};

	public FragmentAdapter(FragmentManager fm, Context context, int id, int type, IController controller) {
		super(fm);

		this.controller = controller;
		this.context = context;
		this.videoType = type;
		// Must be loaded before inittabConfig, which reads it for the live tab titles.
		content = this.context.getResources().getStringArray(R.array.week);
		tabList = new ArrayList<TabInfo>();
		fragemtList = new ArrayList<BaseFragment>();
		this.id = id;
		// Runs last, so controller and id are already set when the TabInfo objects and fragments
		// are built.
		inittabConfig();
	}

	public List<BaseFragment> getFragemtList() {
		return fragemtList;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes the pager rebuild all pages whenever the
		// adapter's notifyDataSetChanged is called.
		return POSITION_NONE;
	}

	private void inittabConfig() {
		tabList.clear();

		// Types 1 and 14 give the same three tabs; 7 and 9 swap in their own info and related
		// types, 12 adds an episode tab for four, and 4 builds seven live tabs. Any other value
		// leaves tabList empty, so getCount returns 0.
		switch (videoType) {
		case 1:
			TabInfo info = new TabInfo(controller);
			info.title = "详情";
			info.id = id;
			info.type = TabInfo.TAB_VIDEO_INFO;
			info.index = 0;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "评论";
			info.id = id;
			// contentType equals the video type in each comment tab, except case 14, which also
			// uses 1.
			info.contentType = 1;
			info.type = TabInfo.TAB_COMMENT;
			info.index = 1;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "相关";
			info.id = id;
			info.index = 2;
			info.type = TabInfo.TAB_MUTUALITY_VIDEO;
			tabList.add(info);
			break;
		case 4:
			for (int i = 0; i < 7; i++) {
				// Offsets run from -3 to +3 days, so index 3 is the current day; e.g. i = 0 gives
				// now minus 259,200,000 ms, and the int product stays in range.
				Date date = new Date(System.currentTimeMillis() + (i - 3) * 24 * 60 * 60 * 1000);
				info = new TabInfo(controller);
				info.title = content[Public.getWeek(date)];
				info.id = id;
				info.index = i;
				info.type = TabInfo.TAB_LIVE;
				info.date = date;
				tabList.add(info);

			}
			break;

		case 7:
			info = new TabInfo(controller);
			info.title = "详情";
			info.id = id;
			info.type = TabInfo.TAB_ORIGINAL_VIDEO_INFO;
			info.index = 0;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "评论";
			info.id = id;
			info.contentType = 7;
			info.type = TabInfo.TAB_COMMENT;
			info.index = 1;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "相关";
			info.id = id;
			info.index = 2;
			info.type = TabInfo.TAB_MUTUALITY_ORIGINAL_VIDEO;
			tabList.add(info);
			break;

		case 9:
			info = new TabInfo(controller);
			info.title = "详情";
			info.id = id;
			info.type = TabInfo.TAB_GATHER_VIDEO_INFO;
			info.index = 0;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "评论";
			info.id = id;
			info.contentType = 9;
			info.type = TabInfo.TAB_COMMENT;
			info.index = 1;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "相关";
			info.id = id;
			info.index = 2;
			info.type = TabInfo.TAB_MUTUALITY_GATHER_VIDEO;
			tabList.add(info);
			break;

		case 12:
			info = new TabInfo(controller);
			info.title = "详情";
			info.id = id;
			info.type = TabInfo.TAB_ALBUM_INFO;
			info.index = 0;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "选集";
			info.id = id;
			info.type = TabInfo.TAB_ALBUM;
			info.index = 1;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "评论";
			info.id = id;
			info.contentType = 12;
			info.type = TabInfo.TAB_COMMENT;
			info.index = 2;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "相关";
			info.id = id;
			info.type = TabInfo.TAB_MUTUALITY_ALBUM;
			info.index = 3;
			tabList.add(info);
			break;

		case 14:
			info = new TabInfo(controller);
			info.title = "详情";
			info.id = id;
			info.type = TabInfo.TAB_VIDEO_INFO;
			info.index = 0;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "评论";
			info.id = id;
			info.contentType = 1;
			info.type = TabInfo.TAB_COMMENT;
			info.index = 1;
			tabList.add(info);

			info = new TabInfo(controller);
			info.title = "相关";
			info.id = id;
			info.index = 2;
			info.type = TabInfo.TAB_MUTUALITY_VIDEO;
			tabList.add(info);
			break;
		}
		initFragment();
	}

	/**
	 * The tab type picks the fragment class. TAB_ALBUM_INFO and TAB_MUTUALITY_VIDEO receive only the
	 * id, not the TabInfo.
	 * Unknown types fall back to VodInfoFragment.
	 */
	private void initFragment() {
		// Each fragment is created once here and kept, so a position always maps to the same
		// instance.
		BaseFragment fragment;
		for (int i = 0; i < tabList.size(); i++) {
			switch (tabList.get(i).type) {
			case TabInfo.TAB_LIVE:
				fragment = LiveFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_COMMENT:
				fragment = CommentListFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_ALBUM:
				fragment = AlbumFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_ALBUM_INFO:
				fragment = AlbumInfoFragment.newInstance(id);
				break;
			case TabInfo.TAB_VIDEO_INFO:
				fragment = VodInfoFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_ORIGINAL_VIDEO_INFO:
				fragment = OriginalInfoFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_MUTUALITY_VIDEO:
				fragment = VodMutualityFragment.newInstance(id);
				break;
			case TabInfo.TAB_MUTUALITY_ALBUM:
				fragment = AlbumMutualityFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_MUTUALITY_ORIGINAL_VIDEO:
				fragment = OriginalMutualityFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_GATHER_VIDEO_INFO:
				fragment = GatherVideoInfoFragment.newInstance(tabList.get(i));
				break;
			case TabInfo.TAB_MUTUALITY_GATHER_VIDEO:
				fragment = GatherVideoMutualityFragment.newInstance(tabList.get(i));
				break;
			default:
				fragment = VodInfoFragment.newInstance(tabList.get(i));
				break;
			}
			fragemtList.add(fragment);
		}
	}

	public String getProgramPlaying() {
		String s = "";
		if (fragemtList.get(0) instanceof LiveFragment) {
			// On the live layout index 3 holds the current day, so the playing programme is read
			// from that tab; other layouts return an empty string.
			LiveFragment liveFragment = (LiveFragment) fragemtList.get(3);
			s = liveFragment.getProgramPlaying();
		}
		return s;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt instance rather than a new fragment, so fragment state lasts as
		// long as the adapter.
		return fragemtList.get(position);
	}

	@Override
	public int getCount() {
		return tabList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabList.get(position).title;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// The superclass commits its pending fragment transaction first, so pages it just attached
		// report a non-null activity below.
		super.finishUpdate(container);
		List<Integer> ready = new ArrayList<Integer>();
		// Ready indexes are collected first and removed afterwards, because removing from the set
		// while iterating over it would throw ConcurrentModificationException.
		for (Integer i : pendingRefresh) {
			if (fragemtList.get(i).getActivity() != null) {
				ready.add(i);
			}
		}
		pendingRefresh.removeAll(ready);
		for (Integer i : ready) {
			fragemtList.get(i).notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged(int i) {
		// Refreshes only live pages and ignores every other fragment type, with no deferral when
		// the page is unattached.
		if (fragemtList.get(i) instanceof LiveFragment) {
			((LiveFragment) fragemtList.get(i)).notifyDataSetChanged();
		}
	}

	/**
	 * Fragments not yet attached are deferred to the created handler, and refreshed once the pager
	 * attaches them.
	 */
	public void notifyDataSetChangedAll() {
		for (int i = 0; i < fragemtList.size(); i++) {
			if (fragemtList.get(i).getActivity() == null) {
				Log.i("信息", "activity = null");
				// Each unattached page gets its own delayed message; the handler either refreshes
				// the page or parks it in pendingRefresh.
				created.sendEmptyMessageDelayed(i, 1 * 1000);
			} else {
				fragemtList.get(i).notifyDataSetChanged();
			}
		}
	}

	public void notifyDataSetChangedByIndex(int i) {
		// Uses the same deferral as notifyDataSetChangedAll for a single index, which must lie
		// within fragemtList.
		if (fragemtList.get(i) instanceof BaseFragment) {
			if (fragemtList.get(i).getActivity() == null) {
				created.sendEmptyMessageDelayed(i, 1 * 1000);
			} else {
				fragemtList.get(i).notifyDataSetChanged();
			}

		}
	}
}
