/*
 * Supplies a four-page view pager with its fragments, mapping positions 0 to 3 to the newest,
 * recommendation, video and hottest fragments. Page titles come from a title list handed in after
 * construction; until one is set, the base adapter's default title is used.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvovex.android.embedded.gamecenter.entity.TitleInfo;
import com.pelvovex.android.embedded.gamecenter.ui.HottestFragment;
import com.pelvovex.android.embedded.gamecenter.ui.NewestFragment;
import com.pelvovex.android.embedded.gamecenter.ui.RecommendationFragment;
import com.pelvovex.android.embedded.gamecenter.ui.VideoFragment;

import java.util.ArrayList;

public class ContentFrameAdapter extends FragmentPagerAdapter
{
	/**
	 * Once set, this list must hold at least four entries, because getPageTitle indexes it by page
	 * position 0 to 3 and an index past its end throws.
	 */
	private ArrayList<TitleInfo> titlelist;
	private NewestFragment newestFragment;// 最新
	private RecommendationFragment recommendationFragment;// 推荐
	private VideoFragment videoFragment;// 视频
	private HottestFragment hottestFragment;// 最热

	public ContentFrameAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public void setTitlelist(ArrayList<TitleInfo> titlelist)
	{
		this.titlelist = titlelist;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Each call builds a fresh fragment and the matching field keeps the latest one; a
		// position outside 0 to 3 falls through the switch and returns null.
		Fragment fragment = null;
		switch (position)
		{
		case 0:
			newestFragment = new NewestFragment();
			fragment = newestFragment;
			break;
		case 1:
			recommendationFragment = new RecommendationFragment();
			fragment = recommendationFragment;
			break;
		case 2:
			videoFragment = new VideoFragment();
			fragment = videoFragment;
			break;
		case 3:
			hottestFragment = new HottestFragment();
			fragment = hottestFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		// Must stay equal to the number of cases in getItem, or the pager asks for a page that
		// comes back null.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int pos)
	{
		if (titlelist != null)
		{
			return titlelist.get(pos).getTitle();
		}
		else
		{

			return super.getPageTitle(pos);
		}
	}
}
