/*
 * Hosts the three "my" pages in a ViewPager with a tab indicator and routes the title-bar buttons.
 * The delete button acts on whichever fragment is current, and it is enabled from that page's edit
 * status whenever the page changes. Any key press while a page is in edit mode leaves edit mode
 * instead of going to the default handling.
 */
package com.ng.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ng.activity.home.BaseHomeTabActivity;
import com.ng.activity.more.MoreActivity;
import com.ng.activity.search.SearchActivity;
import com.ng.util.AppDialog;

import io.vov.vitamio.utils.Log;

import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.ydtv.a.R;

public class MyActivity extends BaseHomeTabActivity
		implements View.OnClickListener {
	
	private PagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private Button btnDelete;
	private ImageButton btnMore;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		this.setScreen(-1);
		this.setContentView(R.layout.my_activity);
		
		adapter = new PagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) this.findViewById(R.id.pager);
		indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		btnDelete = (Button) this.findViewById(R.id.delete);
		btnMore = (ImageButton) this.findViewById(R.id.btn_title_right);
		
		// A limit of 10 is above the three pages, so all of them stay attached while the user
		// swipes.
		pager.setOffscreenPageLimit(10);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager, new TabPageIndicator.OnTabViewListener() {
			
			public View getTabView(int position, CharSequence label, int iconResid) {
				return null;
			}
		});
		indicator.setOnPageChangeListener(mPagerListener);
		
		this.findViewById(R.id.btn_title_left).setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnMore.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Every dialog id gets an AppDialog, including the id 1 that FragmentReserve shows during a
	 * delete.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private final ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Log.e(tag, "position = " + position);
			
			// The delete button follows the newly selected page's own edit status, so selections
			// on another page do not enable it.
			boolean status = adapter.getItem(position).getEditStatus();
			updateEditStatus(status);
		}
	};
	
	public void updateEditStatus(boolean status) {
		btnDelete.setEnabled(status);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.delete:
			// adapter.getItem returns the instance cached for that position, so delete runs on the
			// same fragment object each time.
			int itemId = pager.getCurrentItem();
			BaseFragment fragment = adapter.getItem(itemId);
			fragment.delete();
			break;
		case R.id.btn_title_right:
			Intent intent = new Intent(this, MoreActivity.class);
			this.startActivity(intent);
			break;
		case R.id.btn_title_left:
			this.startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}

	/**
	 * Checks the pages in order for any key code. The first page found in edit mode leaves it,
	 * redraws its rows and consumes the key, so only one page is reset per press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags;
		for (int i = 0; i < adapter.getCount(); i++) {
			BaseFragment fragment = adapter.getItem(i);
			if (fragment.getEditStatus()) {
				fragment.setEditStatus(false);
				fragment.notifyDataSetChanged();
				flags = true;
				return flags;
			}
		}
		
		flags = super.onKeyDown(keyCode, event);
		return flags;
		
	}
	
}
