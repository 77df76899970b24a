/*
 * Shows the guide images in a ViewFlow and leaves for MainTabActivity from the close button on the
 * last page. A BaseAdapter over imgs feeds the ViewFlow and reuses page views through a tag map.
 * On close, a signed-in user's channel is updated through AccountManager.updateChannel, and the
 * incoming ClitentInfo extra is passed on.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ng.activity.home.MainTabActivity;
import com.ng.data.manager.AccountManager;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.HashMap;

import org.ql.activity.customtitle.ActActivity;
import org.taptwo.android.widget.ViewFlow;

import smc.ng.ydtv.a.R;

/**
 * 
 * Class Note:用户新手指导
 */

public class GuideActivity extends ActActivity implements View.OnClickListener  {
	private ViewFlow viewFlow;
	/**
	 * There is one entry, so the first page is also the last and shows the close button.
	 */
	private final int[] imgs = new int[] { R.drawable.guide1};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(-1, -4, -2);
		setContentView(R.layout.guide_activity);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				HashMap<String , View> tag = null;
				// A recycled view is reused only if it carries the tag map. Otherwise the page
				// layout is inflated and its image and close views are cached in a new map, which
				// saves findViewById calls on later binds.
				if (convertView==null || (tag =(HashMap<String, View>) convertView.getTag())==null) {
					convertView = View.inflate(GuideActivity.this, R.layout.gudie_pager, null);
					tag = new HashMap<String, View>();
					tag.put("image", convertView.findViewById(R.id.image));
					tag.put("close", convertView.findViewById(R.id.close));
					convertView.setTag(tag);
				}
				ImageView image = (ImageView) tag.get("image");
				image.setImageResource(getItem(position));
				View close = tag.get("close");
				// Close is visible only on the final page; for example, position 0 with a count of
				// 1 shows it.
				int visibility = position==getCount()-1 ? View.VISIBLE : View.GONE;
				close.setVisibility(visibility);
				close.setOnClickListener(GuideActivity.this);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Integer getItem(int position) {
				return imgs[position];
			}

			@Override
			public int getCount() {
				return imgs.length;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close:
			UserInfo ui = AccountManager.getInstance().getUserInfo();
			if (ui!=null) {
				AccountManager.getInstance().updateChannel(this, ui.getAccount(), null);
			}
			Intent intent = new Intent(this, MainTabActivity.class);
			// The extra is copied under the key it arrived with, so it is null when the starting
			// intent had none.
			intent.putExtra("ClitentInfo", getIntent().getSerializableExtra("ClitentInfo"));
			startActivity(intent);
			// Finishing removes the guide from the back stack, so Back from the main screen does
			// not return here.
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the guide is not closed by keys and is left
		// through the close button.
		return true;
	}
}
