/*
 * Drives a search screen that switches between a keyword list and a tabbed result pager. On
 * creation it requests a hot-keyword list, a full keyword list and the result tab types, all
 * behind progress dialog 100. Typing filters the full list. Voice input fills the keyword list
 * from the system recognizer when one is installed, or else from a RecognizerDialog. Tapping or
 * submitting a keyword runs search, which resets every pager fragment with that keyword behind
 * dialog 10. checkComplete then shows either the pager or the no-data view once all fragments have
 * loaded.
 */
package com.ng.activity.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ng.activity.search.pojo.ContentType;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SectionController;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.ql.activity.customtitle.FragmentActActivity;
import org.ql.utils.QLArrayAdapter;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.views.listview.QLXListView;
import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.ydtv.a.R;

/**
 * 搜索列表
 */
public class SearchActivity extends FragmentActActivity implements View.OnClickListener, RecognizerDialogListener {

	private QLXListView listView;
	private EditText edit;
	private Button btSearch;
	private ImageView voice;
	private View hotVew;

	private List<SectionContent> hotList = new ArrayList<SectionContent>();
	private List<SectionContent> usedList = new ArrayList<SectionContent>();
	/**
	 * Set when non-empty text is typed and decides whether the voice button clears the text or
	 * starts recognition; only that button resets it.
	 */
	private boolean editInput = false;
	private View keywordLayout; // 搜索词布局容器
	private View pagerLayout; // ViewPager布局容器
	private View nodata; // 没有搜索结果
	/**
	 * Completion flags for the hot list request (index 0) and the full keyword list request (index
	 * 1); isCompleted reads them together with boolType.
	 */
	private boolean[] boolDialog = { false, false };
	/**
	 * Becomes true once the tab-type detail request has answered, whatever its reply; from then on
	 * refreshKeyword no longer sends that request.
	 */
	private boolean boolType = false;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private PagerAdapters pagerAdapter;
	private QLArrayAdapter<SectionContent> keywordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(-16);
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.search_list);

		listView = (QLXListView) findViewById(R.id.listview);
		edit = (EditText) findViewById(R.id.edit);
		btSearch = (Button) findViewById(R.id.btSearch);
		voice = (ImageView) findViewById(R.id.search4Voice);
		hotVew = findViewById(R.id.hot);
        keywordLayout = findViewById(R.id.keywordLayout);
        pagerLayout = findViewById(R.id.pagerLayout);
		nodata = findViewById(R.id.nodata);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Keeps up to 20 pages on each side of the current one attached instead of destroyed.
		pager.setOffscreenPageLimit(20);

		// The adapters must exist before refreshKeyword, because its callbacks fill keywordAdapter
		// and pagerAdapter.
		initAdapter();
		initListener();
		refreshKeyword();
	}

	private RecognizerDialog iatDialog;

	/**
	 * Creates the dialog once and reuses it, but reapplies the engine and sample rate from string
	 * resources on every call; an unrecognised rate string falls back to 16 kHz.
	 */
	private RecognizerDialog getRecognizerDialog() {
		if (iatDialog == null) {
			iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.iflytek_app_id));
			iatDialog.setListener(this);
		}
		iatDialog.setEngine(getString(R.string.iflytek_iat_engine), "", null);
		String rate = getString(R.string.iflytek_iat_rate);
		if (rate.equals("rate8k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		else if (rate.equals("rate11k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		else if (rate.equals("rate16k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		else if (rate.equals("rate22k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		else
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		return iatDialog;
	}

	private void initAdapter() {
		pagerAdapter = new PagerAdapters(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);

		// Rows show only the item name; the map stored as the view tag caches the name TextView,
		// so recycled rows skip findViewById.
		keywordAdapter = new QLArrayAdapter<SectionContent>(this, 0, new ArrayList<SectionContent>()) {
            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SectionContent item = getItem(position);
                HashMap<String,View> tag;
                // A recycled view that carries no tag is treated like a missing view and is
                // inflated again.
                if(convertView == null || (tag = (HashMap<String,View>)convertView.getTag()) == null) {
                    convertView = View.inflate(SearchActivity.this, R.layout.search_list_keyword_item, null);
                    tag = new HashMap<String, View>();
                    tag.put("name", convertView.findViewById(R.id.name));
                    convertView.setTag(tag);
                }
                TextView name = (TextView) tag.get("name");
                name.setText(item.getName());
                return convertView;
            }
        };

	}

	private void initListener() {
        findViewById(R.id.search4Voice).setOnClickListener(this);

        listView.setXListViewListener(new QLXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshKeyword();
            }

            @Override
            public void onLoadMore() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QLLog.v(tag, "position=" + position + ",id=" + id);
                // Header and footer rows of the wrapped list report id -1 and are ignored.
                if(id < 0) return;
                SectionContent sc = (SectionContent) parent.getItemAtPosition(position);
                edit.setText(sc.getName());
                search(sc.getName());
            }
        });


		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					search(edit.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				// Any text change returns to the keyword view with pull-to-refresh on, so a pull
				// reloads both keyword lists through refreshKeyword.
				changedLayout(true);
                listView.setAdapter(keywordAdapter);
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(false, true);
				// Empty text shows the hot list. Otherwise the list shows each usedList entry
				// whose name contains the trimmed text; for example, typing " ab " matches a name
				// "cabin".
				if (TextUtils.isEmpty(keyword)) {
					btSearch.setVisibility(View.GONE);
					voice.setImageResource(R.drawable.search_sound);
					hotVew.setVisibility(View.VISIBLE);

                    keywordAdapter.clear();
                    keywordAdapter.addAll(hotList);
				} else {
					editInput = true;
					btSearch.setVisibility(View.VISIBLE);
					voice.setImageResource(R.drawable.delete_small);
					hotVew.setVisibility(View.GONE);

					// 判断搜索词
                    keywordAdapter.clear();
					for (SectionContent used : usedList) {
						String name = used.getName();
						if (!TextUtils.isEmpty(name)) {
							if (name.indexOf(keyword.trim()) >= 0) {
								keywordAdapter.add(used);
							}
						}
					}
				}
			}
		});
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(edit.getText().toString());
			}
		});

	}

	/**
	 * 是否刷新完成
	 */
	private synchronized void isCompleted() {
		// Dialog 100 is removed only when both list flags and boolType are true. boolType stays
		// true after the first detail reply, so later refreshes wait only on the two list
		// requests.
		boolean bool = true;
		for (boolean temp : boolDialog) {
			if (!temp || !boolType) {
				bool = false;
				break;
			}
		}
		if (bool)
			removeDialog(100);
	}

	/**
	 * 刷新搜索词
	 */
	private synchronized void refreshKeyword() {
		// Both flags are set back to true by their callbacks, and each callback then calls
		// isCompleted.
		showDialog(100);
		boolDialog[0] = false;
		boolDialog[1] = false;

		SectionController.contentList(this, 866, 0, 1000, 56, -1, null, null, null, null, -1,
				new Listener<Integer[], List<SectionContent>>() {
					@Override
					public void onCallBack(Integer[] status, List<SectionContent> reply) {
						// The flag and isCompleted come first, and the reply then replaces
						// hotList. The shown list is reset to the hot keywords, which also ends a
						// pending pull refresh.
						boolDialog[0] = true;
						isCompleted();
						hotList.clear();
						hotList.addAll(reply);
                        listView.stopRefresh();
                        listView.setAdapter(keywordAdapter);
                        listView.setPullLoadEnable(false);
                        keywordAdapter.clear();
                        keywordAdapter.addAll(hotList);
					}
				});

		// This second list only replaces usedList, which typing filters, and does not change what
		// is currently shown.
		SectionController.contentList(this, 867, 0, Integer.MAX_VALUE, 56, -1, null, null, null, null, -1,
				new Listener<Integer[], List<SectionContent>>() {
					@Override
					public void onCallBack(Integer[] status, List<SectionContent> reply) {
						boolDialog[1] = true;
						isCompleted();
						usedList.clear();
						usedList.addAll(reply);
					}
				});

		if (!boolType) {
			// The reply's secondQuery JSON holds a contentfilter array, and each element's name
			// and value become a ContentType tab; for example, {"name":"A","value":"1"} gives a
			// tab titled A with type 1. Tabs are replaced only when the array is non-empty.
			SectionController.detail(SearchActivity.this, 865, new Listener<Boolean, SectionInfo>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onCallBack(Boolean status, SectionInfo reply) {
					if (reply != null) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getSecondQuery());
						if (json != null) {
							JSONArray array = (JSONArray) json.get("contentfilter");
							if (array != null && !array.isEmpty()) {
								List<ContentType> type = new ArrayList<ContentType>();
								int size = array.size();
								for (int i = 0; i < size; i++) {
									JSONObject j = (JSONObject) array.get(i);
									ContentType ct = new ContentType();
									ct.setName(QLJsonUtil.doString(j.get("name")));
									ct.setType(QLJsonUtil.doString(j.get("value")));
									type.add(ct);
								}
								pagerAdapter.setType(type);
								indicator.notifyDataSetChanged();
							}
						}
					}
					// Set even for a null or unparsable reply, so dialog 100 can still close and
					// the request is not repeated.
					boolType = true;
					isCompleted();
				}
			});
		}
	}

	/**
	 * 刷新显示界面
	 * @param edit 是否显示搜索词布局
	 */
	private void changedLayout(boolean edit) {
		// true shows the keyword list and false shows the result pager; the no-data view is hidden
		// in both cases.
		nodata.setVisibility(View.GONE);
        keywordLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
        pagerLayout.setVisibility(!edit ? View.VISIBLE : View.GONE);
	}

	/**
	 * 开始搜索
	 * @param keyword 关键字
	 */
	private synchronized void search(String keyword) {
		changedLayout(true);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		showDialog(10);

		// The adapter is cleaned and reset before the loop, and the loop then reads getCount and
		// getItem from it. So the fragments that get cleared, given the keyword and refreshed are
		// those present after the reset.
		pager.removeAllViews();
		pagerAdapter.clean();
		pagerAdapter.reset(this);
		pager.setCurrentItem(0);
		indicator.notifyDataSetChanged();

		int count = pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ListFragments fragment = pagerAdapter.getItem(i);
			fragment.clean();
			fragment.setKeyword(keyword);
			fragment.refresh(true);
		}

	}

	/**
	 * 更新PagerTab
	 * @param ct 要更新的类型
	 */
	public synchronized void removeTab(ContentType ct) {
		// Removes the given type's tab, returns to the first page, and notifies both the indicator
		// and the adapter so that tab titles and pages match again.
		pager.removeAllViews();
		pagerAdapter.remove(ct);
		pager.setCurrentItem(0);
		indicator.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 检测搜索结果是否有数据
	 */
	public synchronized void checkComplete() {
		// Scans fragments from last to first and stops at the first one not yet loaded, so nothing
		// changes until every fragment is loaded. With zero tabs the loop is skipped and the
		// no-data view appears; otherwise the pager is shown. Dialog 10 from search is removed in
		// both cases.
		boolean bool = true;
		for (int i = pagerAdapter.getCount() - 1; i >= 0; i--) {
			ListFragments fragment = pagerAdapter.getItem(i);
			if (!fragment.isLoadComplete()) {
				bool = false;
				break;
			}
		}
		if (bool) {
			if (pagerAdapter.getCount() == 0) {
                pagerLayout.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_public);
                ((TextView)findViewById(R.id.nodateText)).setText("无符合条件的内容");
			} else {
				changedLayout(false);
			}
			removeDialog(10);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids 100 and 10 both get the same AppDialog; the ids only pair each showDialog
		// with its removeDialog.
		return new AppDialog(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.search4Voice:
			// With text typed, the button clears it; setText("") also fires afterTextChanged,
			// which brings back the hot list.
			if (editInput) {
				editInput = false;
				edit.setText("");
				voice.setImageResource(R.drawable.search_sound);
			} else {
				// 调用默认引擎
				PackageManager pm = getPackageManager();
				// The system recognizer is used when any activity handles the intent; otherwise
				// the bundled RecognizerDialog is shown.
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (activities != null && !activities.isEmpty()) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(org.ql.weibo.R.string.app_name));
					// Request code 100 is matched in onActivityResult; it is separate from dialog
					// id 100.
					startActivityForResult(intent, 100);
				} else {
					getRecognizerDialog().show();
				}
			}
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each recognition candidate becomes a keyword row that can be tapped to search, while the
        // text in the edit box stays unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty()) {
                changedLayout(true);
                hotVew.setVisibility(View.GONE);
                listView.setAdapter(keywordAdapter);
                listView.setPullRefreshEnable(false);
                listView.setPullLoadEnable(false);
                keywordAdapter.clear();
                for(String name : matches) {
                    SectionContent sc = new SectionContent();
                    sc.setName(name);
                    keywordAdapter.add(sc);
                }
            }

        }
    }

    /**
     * Collects recognizer text across onResults calls; onEnd consumes it and resets it to null.
     */
    private StringBuilder builder = null;

	/* 
	 * 科大迅飞引擎
	 * @see com.iflytek.ui.RecognizerDialogListener#onEnd(com.iflytek.speech.SpeechError)
	 */
	@Override
	public void onEnd(SpeechError error) {
		// On success, the joined text becomes a single keyword row; on error it is dropped.
		// builder is cleared either way, so the next session starts empty.
		if (error == null && builder != null) {
			String keyword = builder.toString();
			changedLayout(true);
			hotVew.setVisibility(View.GONE);
            listView.setAdapter(keywordAdapter);
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            keywordAdapter.clear();
            SectionContent sc = new SectionContent();
            sc.setName(keyword);
            keywordAdapter.add(sc);
		}
		builder = null;
	}

	/* 
	 * 科大迅飞引擎
	 * @see com.iflytek.ui.RecognizerDialogListener#onResults(java.util.ArrayList, boolean)
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> resultList, boolean isLast) {
		// Results can arrive in several batches, and appending each batch builds the full phrase;
		// for example, batches "hello" and " world" give "hello world".
		if (builder == null)
			builder = new StringBuilder();
		for (RecognizerResult recognizerResult : resultList) {
			builder.append(recognizerResult.text);
		}
	}
}
