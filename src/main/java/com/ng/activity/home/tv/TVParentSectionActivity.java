/*
 * Live-list screen that shows the subsections of one parent section as swipeable tabs. onCreate
 * starts a handler loop that checks Public.linkComplete every 500 ms. Once it is true, the
 * subsection list and parent detail are requested. A non-empty subsection reply is given to the
 * pager adapter, which builds a TVFragment per section, and the tab indicator is then rebuilt. The
 * parent section's fee flag is requested at startup, before either request is sent.
 */
package com.ng.activity.home.tv;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.home.BaseHomeTabActivity;
import com.ng.data.Public;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.HashMap;
import java.util.List;

import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 直播列表
 */
public class TVParentSectionActivity extends BaseHomeTabActivity {

	private final int parentId = 3;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private TVFragmentPagerAdapter pagerAdapter;
	
	private List<SectionInfo> sectionInfos;
	/**
	 * Each message either starts loading or posts another message 500 ms later, so the loop runs
	 * until linkComplete becomes true and then sends the two requests once.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Public.linkComplete) {
				getData();
			} else {
				handler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(-1);
		setContentView(R.layout.activity_live);
		pagerAdapter = new TVFragmentPagerAdapter(getSupportFragmentManager(), this);
		initView();
		Public.getSectionFeeFlag(this, parentId, "获取直播栏目收费标识");
		handler.sendEmptyMessageDelayed(0, 500);
	}

	private void getData() {
		getSectionSubsectionList(parentId);
		getSectionParentDetail(parentId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The same dialog type is returned for every dialog id.
		return new AppDialog(this);
	}
	
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to ten pages on each side of the current one alive, so swiping back and forth
		// does not recreate their fragments and reload their lists.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(mPagerListener);
		indicator.setViewPager(viewPager);
	}
	
	private final ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
 
		}
	};
	
	private final TabPageIndicator.OnTabViewListener tabViewListener = new TabPageIndicator.OnTabViewListener() {
		@Override
		public View getTabView(int position, CharSequence tabTitle, int tabIconResId) {
			return null;
		}
	};
	
	private void getSectionParentDetail(int sectionId) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/section/section_detail"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", sectionId);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
				}
			}
		});
	}

	private void getSectionSubsectionList(int parentId) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/section/subsection_list"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		// The large limit asks for all subsections in one request, with no paging.
		entity.put("limit", 10000);
		entity.put("id", parentId);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					sectionInfos = Public.getGson().fromJson(reply.getReplyMsg().toString(), new TypeToken<List<SectionInfo>>() {
					}.getType());
					// A null or empty reply leaves the pager and tabs as they are.
					if (sectionInfos != null && sectionInfos.size() > 0) {
						pagerAdapter.setData(sectionInfos);
						// The adapter is notified before the pager moves and before the indicator,
						// so the tabs are built from the new section names.
						pagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0, true);
						indicator.notifyDataSetChanged();
					} 
				} 
			}
		});
	}
}
