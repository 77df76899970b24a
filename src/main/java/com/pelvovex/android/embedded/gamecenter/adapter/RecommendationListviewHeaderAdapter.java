/*
 * Pages three focus banners in the recommendation list header. The constructor builds three
 * CENTER_CROP image views once, and instantiateItem returns the one for the position. It loads
 * that view's picture and adds it to the pager only when the list has more than two entries, and
 * destroyItem removes it. Tapping a banner opens a GameCenterSdk screen chosen by the entry's
 * type. State saving and restoring do nothing.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.FocusInfo;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendationListviewHeaderAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<FocusInfo> list;
	private JPBitmapCacheWork imageFetcher;
	private List<ImageView> imageViews;

	public RecommendationListviewHeaderAdapter(Context context,
			ArrayList<FocusInfo> list) {
		this.mContext = context;
		this.list = list;
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				context, DensityUtils.dipTopx(context, 128),
				DensityUtils.dipTopx(context, 128));
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(context,
				R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(context);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication()
				.getFileCache());
		imageViews = new ArrayList<ImageView>();
		// The count of 3 must match getCount. Reused views let instantiateItem index imageViews
		// directly by position.
		for (int i = 0; i < 3; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
	};

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// Requiring more than two entries makes list.get(position) valid for positions 0 to 2.
		// With fewer entries the view is returned without being added or loaded.
		if (list != null && list.size() > 2) {
			imageFetcher.loadFormCache(list.get(position).getPicurl(),
					imageViews.get(position));
			((ViewPager) container).addView(imageViews.get(position));
		}
		// The listener is replaced each time the page is instantiated, and it reads the list entry
		// at tap time.
		imageViews.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FOCUS_TYPE_1 to FOCUS_TYPE_5 pick the screen to open. Any other type makes the
				// tap do nothing.
				if (Constants.FOCUS_TYPE_1.equals(list.get(position).getType())) {
					GameCenterSdk.getInstance().enterGameDetail(mContext,
							list.get(position).getId());
				}
				if (Constants.FOCUS_TYPE_2.equals(list.get(position).getType())) {
					GameCenterSdk.getInstance().enterGameStrategy(mContext,
							list.get(position).getWeburl());
				}
				if (Constants.FOCUS_TYPE_3.equals(list.get(position).getType())) {
					GameCenterSdk.getInstance().enterGameNews(mContext,
							list.get(position).getWeburl());
				}
				if (Constants.FOCUS_TYPE_4.equals(list.get(position).getType())) {
					GameCenterSdk.getInstance().enterGameGifts(mContext,
							list.get(position).getWeburl(),
							list.get(position).getId());
				}
				if (Constants.FOCUS_TYPE_5.equals(list.get(position).getType())) {
					GameCenterSdk.getInstance().enterGameActivities(mContext,
							list.get(position).getWeburl(),
							list.get(position).getId());
				}
			}
		});
		return imageViews.get(position);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null saves nothing, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
