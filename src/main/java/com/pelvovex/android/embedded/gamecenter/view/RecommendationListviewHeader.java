/*
 * A list header that shows focus items from a list. A ViewPager shows pages built by an adapter,
 * with three indicator dots. Three image views are loaded from list items 3, 4 and 5.
 * startAutoSwitching runs a background task that advances currentItem every three seconds and
 * posts to a Handler, which moves the pager on the handler's thread. Page changes from swipes
 * write currentItem back and move the highlighted dot. Taps on the pager or on an image map the
 * item's type to a GameCenterSdk screen.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.RecommendationListviewHeaderAdapter;
import com.pelvovex.android.embedded.gamecenter.entity.FocusInfo;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The lint check for views without the standard constructors is suppressed. The only constructor
 * also needs the item list.
 */
@SuppressLint("ViewConstructor") public class RecommendationListviewHeader extends LinearLayout implements ChildViewPager.OnSingleTouchListener{
	
	private Context mContext;
	private JPBitmapCacheWork imageFetcher;
	
	private ChildViewPager mViewPager;
	private RecommendationListviewHeaderAdapter adapter;
	
	private View view0;
	private View view1;
	private View view2;
	private ImageView img3,img4,img5;
	
	private List<View> dots;
	/**
	 * Page index shared by the timer thread, the handler and the page listener. It cycles through
	 * 0, 1 and 2.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	
	private ArrayList<FocusInfo> list;
	
	/**
	 * A Handler built without a Looper uses the constructing thread's Looper, so pager moves
	 * requested by the timer thread run there.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		};
	};
	
	public RecommendationListviewHeader(Context context, AttributeSet attrs, ArrayList<FocusInfo> list) {
		super(context, attrs);
		mContext = context;
		this.list = list;
		
		// Images are decoded at 128dp square, converted to pixels for the current screen density.
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(context, DensityUtils.dipTopx(context, 128), DensityUtils.dipTopx(context, 128));
        JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
        taBitmapCallBackHanlder.setLoadingImage(context, R.drawable.empty_photo);
        imageFetcher = new JPBitmapCacheWork(context);
        imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
        imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
        // Disk caching goes through the application-wide file cache.
        imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
        
        init();
	}
	
	private void init() {
		// Inflation adds children to this view, which is why refresh removes all views before
		// calling init again.
		LayoutInflater.from(mContext).inflate(R.layout.recommendation_listview_header, this);
		mViewPager = (ChildViewPager) findViewById(R.id.focus_viewpager);

		adapter = new RecommendationListviewHeaderAdapter(mContext, list);
		mViewPager.setAdapter(adapter);
		
		mViewPager.setOnPageChangeListener(new ViewpagerPageChangeListener());
		mViewPager.setOnSingleTouchListener(this);
		
		// There are exactly three dots, so onPageSelected needs page positions 0 to 2.
		dots = new ArrayList<View>();
		view0 = findViewById(R.id.v_dot0);
		view1 = findViewById(R.id.v_dot1);
		view2 = findViewById(R.id.v_dot2);
		dots.add(view0);
		dots.add(view1);
		dots.add(view2);
		
		img3 = (ImageView) findViewById(R.id.image_3);
		img4 = (ImageView) findViewById(R.id.image_4);
		img5 = (ImageView) findViewById(R.id.image_5);
		
		// Images load only when the list has at least six items, because index 5 must exist. With
		// fewer items the images are not loaded, yet their clicks still reach setClickAction,
		// which ignores positions at or beyond the list size.
		if(list != null && list.size() > 5) {
	        imageFetcher.loadFormCache(list.get(3).getPicurl(), img3);
	        imageFetcher.loadFormCache(list.get(4).getPicurl(), img4);
	        imageFetcher.loadFormCache(list.get(5).getPicurl(), img5);
		}
		
        img3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setClickAction(3);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setClickAction(4);
            }
        });
        img5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setClickAction(5);
            }
        });
	}
	
	public RecommendationListviewHeaderAdapter getAdapter() {
		return adapter;
	}
	
	public void refresh(ArrayList<FocusInfo> list) {
		// Replaces the list and rebuilds every child with a new adapter and listeners. currentItem
		// and any running timer are kept.
		this.list = list;
		removeAllViews();
		init();
	}
	
	public void startAutoSwitching() {
		// Each call creates a new executor. The first tick runs three seconds after the call, then
		// every three seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
		scheduledExecutorService.scheduleAtFixedRate(new FocusScrollTask(), 3, 3, TimeUnit.SECONDS); 
	}
	
	public void stopAutoSwitching() {
		// Needs a prior startAutoSwitching, since the executor field is only set there.
		scheduledExecutorService.shutdown();
	}
	
	private class FocusScrollTask implements Runnable {
		public void run() {
			synchronized (mViewPager) {
				// The index wraps from 0 to 1 to 2 to 0. The message carries no data, so the
				// handler reads currentItem when it runs.
				currentItem = (currentItem + 1) % 3;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	
	private class ViewpagerPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer in step with swipes, so the next tick advances from the page the
			// user chose.
			currentItem = position;
			// The previous dot is cleared before the new one is highlighted. oldPosition starts at
			// 0, matching the first page.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
	
	/**
	 * pos indexes the whole list. Type 1 opens the game detail by id, types 2–5 pass the web URL,
	 * and types 4–5 also pass the id; other types do nothing. A null list or a pos at or beyond
	 * the list size does nothing.
	 */
	public void setClickAction(int pos) {
		if(list == null || list.size() <= pos)
			return;
		
		// Each check is a separate if, but one type string can equal at most one of the distinct
		// constants, so at most one screen opens.
		if(Constants.FOCUS_TYPE_1.equals(list.get(pos).getType())) {
			GameCenterSdk.getInstance().enterGameDetail(mContext, list.get(pos).getId());
		}

		if(Constants.FOCUS_TYPE_2.equals(list.get(pos).getType())) {
			GameCenterSdk.getInstance().enterGameStrategy(mContext, list.get(pos).getWeburl());
		}
		
		if(Constants.FOCUS_TYPE_3.equals(list.get(pos).getType())) {
			GameCenterSdk.getInstance().enterGameNews(mContext, list.get(pos).getWeburl());
		}
		
		if(Constants.FOCUS_TYPE_4.equals(list.get(pos).getType())) {
			GameCenterSdk.getInstance().enterGameGifts(mContext, list.get(pos).getWeburl(), list.get(pos).getId());
		}
		
		if(Constants.FOCUS_TYPE_5.equals(list.get(pos).getType())) {
			GameCenterSdk.getInstance().enterGameActivities(mContext, list.get(pos).getWeburl(), list.get(pos).getId());
		}
	}

	@Override
	public void onSingleTouch() {
		// The pager's page index is used as the list index, so page 0 opens item 0. The type
		// mapping is the same as in setClickAction.
		int position = mViewPager.getCurrentItem();
		if(list == null || list.size() <= position)
			return;
		
		if(Constants.FOCUS_TYPE_1.equals(list.get(position).getType())) {
			GameCenterSdk.getInstance().enterGameDetail(mContext, list.get(position).getId());
		}

		if(Constants.FOCUS_TYPE_2.equals(list.get(position).getType())) {
			GameCenterSdk.getInstance().enterGameStrategy(mContext, list.get(position).getWeburl());
		}
		
		if(Constants.FOCUS_TYPE_3.equals(list.get(position).getType())) {
			GameCenterSdk.getInstance().enterGameNews(mContext, list.get(position).getWeburl());
		}
		
		if(Constants.FOCUS_TYPE_4.equals(list.get(position).getType())) {
			GameCenterSdk.getInstance().enterGameGifts(mContext, list.get(position).getWeburl(), list.get(position).getId());
		}
		
		if(Constants.FOCUS_TYPE_5.equals(list.get(position).getType())) {
			GameCenterSdk.getInstance().enterGameActivities(mContext, list.get(position).getWeburl(), list.get(position).getId());
		}
	}
}
