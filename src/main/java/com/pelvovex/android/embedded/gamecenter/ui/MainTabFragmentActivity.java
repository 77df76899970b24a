/*
 * Hosts the main tabbed screen. init binds the title bar, a back button that finishes the
 * activity, and a ViewPager whose pages come from ContentFrameAdapter, one for each entry of the
 * titles string array. The tab indicator and the underline indicator both follow the pager, and
 * the tab indicator forwards page changes to the underline. The launching intent supplies the
 * title and the starting tab, and the download agreement is opened when the settings ask for it.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.ContentFrameAdapter;
import com.pelvovex.android.embedded.gamecenter.cache.LdSharedPrefDao;
import com.pelvovex.android.embedded.gamecenter.entity.TitleInfo;
import com.pelvovex.android.framework.component.viewpagerindicator.TabPageIndicator;
import com.pelvovex.android.framework.component.viewpagerindicator.UnderlinePageIndicatorEx;
import com.pelvovex.android.framework.util.log.LoggerConfig;

import java.util.ArrayList;

/**
 * 主界面标签
 */
public class MainTabFragmentActivity extends BaseFragmentActivity {

	
	private ContentFrameAdapter contentFrameAdapter;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;
	private ViewPager viewPager;
	private Button back_btn;
	private ArrayList<TitleInfo> titleList;
	private Intent intent;
	private TextView title_tv;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		// Stored before init runs, because init reads the title and tab extras from it.
		intent = getIntent();
		init();
	}

	protected void init() {
		title_tv = (TextView) findViewById(R.id.title_bar);
		tabIndicator = (TabPageIndicator) findViewById(R.id.main_tab_indicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.main_underline_indicator);
		viewPager = (ViewPager) findViewById(R.id.tabcontent);
		back_btn = (Button) findViewById(R.id.back_btn);
		title_tv.setText(intent.getStringExtra("title"));
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleList = new ArrayList<TitleInfo>();
		// The number of entries in this array sets the number of tabs and pages.
		String[] arrStrings = this.getResources().getStringArray(R.array.titles);
		int count = arrStrings.length;
		for (int i = 0; i < count; i++) {
			TitleInfo titleInfo = new TitleInfo();
			titleInfo.setTitle(arrStrings[i]);
			titleList.add(titleInfo);
		}
		contentFrameAdapter = new ContentFrameAdapter(getSupportFragmentManager());
		contentFrameAdapter.setTitlelist(titleList);

		// Keeps up to three pages on each side of the current one alive, so switching between
		// nearby tabs does not recreate their views.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(contentFrameAdapter);
		

		tabIndicator.setViewPager(viewPager);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
		Resources res = getResources();
		int selectedColor = res.getColor(R.color.under_line_indicator_color);
		underlineIndicator.setSelectedColor(selectedColor);
		// The tab indicator takes over the pager's page-change listener, so the underline gets
		// page changes through it and not from the pager directly.
		tabIndicator.setOnPageChangeListener(underlineIndicator);
		// Without a tab extra, the pager opens on index 1, the second title.
		viewPager.setCurrentItem(intent.getIntExtra("tab", 1));

		
		
		// Opened only when the SDK settings require the agreement and checkDownloadAgreement in
		// shared preferences returns false.
		if (GameCenterSdk.getInstance().getSettings().isShowDownloadAgreement()
				&& !LdSharedPrefDao.getInstance().checkDownloadAgreement()) {
			GameCenterSdk.getInstance().openDownloadAgreement(this);
		}
		
	}

	
	@Override
	protected void onDestroy() {
		// All downloads are paused here only when debug logging is enabled.
		if (LoggerConfig.isDEBUG()) {
			GameCenterSdk.getInstance().pauseAllDownload(getApplicationContext());
		}
		super.onDestroy();
	}

}
