/*
 * Shows a scrollable board of channel tiles loaded from the server's board list. A handler polls
 * every 500 ms until Public.linkComplete is set, then requests the list. reply parses the list and
 * fills channelItems, whose index must match the board's index: the first two boards fill the two
 * fixed top tiles, and the rest go two per inflated grid row. Each tile shows a board's name and
 * logo, and a tap acts on the board type. Pull to refresh resets the fixed tiles and clears the
 * grid before fetching again.
 */
package com.ng.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.ng.activity.more.TvListActivity;
import com.ng.activity.section.SectionActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.BoardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.listview.QLXListViewHeader;
import org.ql.views.proportion.ProportionImageView;
import org.ql.views.scrollview.RefreshScrollView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public class ChannelActivity extends BaseHomeTabActivity implements QLHttpResult,
		AdapterView.OnItemClickListener {

	private RefreshScrollView scrollView;
	private LinearLayout gridView;
	/**
	 * Last parsed board list. A reply without a message keeps the previous one.
	 */
	private List<BoardInfo> boardInfos;

	private QLAsyncImage asyncImage;
	
	/**
	 * Tile holders in board order: indexes 0 and 1 are the fixed top tiles, and later indexes
	 * follow the grid rows.
	 */
	private List<ChannelItem> channelItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);

		asyncImage = new QLAsyncImage(this);
		initView();
		Public.getSectionFeeFlag(this, 4023, "获取频带栏目收费标识");
		showLoaddingMask();
		
		// Starts polling for the network link; the data is requested only after the link
		// completes.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		if (asyncImage != null) {
			asyncImage.release();
		}
		super.onDestroy();
	}

	private void initView() {
		// 设置RefreshScrollView
		scrollView = (RefreshScrollView) findViewById(R.id.scroll_view);
		scrollView.setRefreshView((QLXListViewHeader) findViewById(R.id.refresh_view));
		scrollView.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {

			@Override
			public void refresh() {
				Public.getSectionFeeFlag(ChannelActivity.this, 4023, "获取频带栏目收费标识");
				// Stays hidden until the reply arrives, which shows it again and removes the mask.
				scrollView.setVisibility(View.INVISIBLE);
				showLoaddingMask();
				// 重新加载数据
				// 加载置顶
				channelItems.clear();
				channelItems.add(new ChannelItem(3.0f / 7.0f, findViewById(R.id.channel_1)));
				channelItems.add(new ChannelItem(1.0f / 3.5f, findViewById(R.id.channel_2)));
				gridView.removeAllViews();
				handler.sendEmptyMessage(0);
			}
		});

		 channelItems = new ArrayList<ChannelItem>();
		// 加载置顶
		channelItems.add(new ChannelItem(3.0f / 7.0f, findViewById(R.id.channel_1)));
		channelItems.add(new ChannelItem(1.0f / 3.5f, findViewById(R.id.channel_2)));
		gridView = (LinearLayout) findViewById(R.id.grid_view);
	}

	private void getDatas() {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/board/board_list"));
		 httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		if (reply.getReplyMsg() != null) {
			boardInfos = Public.getGson().fromJson(reply.getReplyMsgAsString(),
					new TypeToken<List<BoardInfo>>() {
					}.getType());
		}
		
		// Example with five boards: boards 0 and 1 load into the top tiles. At i=2 a row is added
		// and board 2 loads into its left tile; i becomes 3, and board 3 loads into the right tile
		// at the end of the body. At i=4 a second row takes board 4, and i becomes 5, equal to the
		// size, so the empty right tile is hidden and the loop stops.
		if (boardInfos != null) {
			for (int i = 0; i < boardInfos.size(); i++) {
				if (i > 1) {
					View view = View.inflate(this, R.layout.item_channel_gridview, null);
					gridView.addView(view);
					channelItems.add(new ChannelItem(1.0f / 1.4f, view.findViewById(R.id.channel_1)));
					// 加载内容
					channelItems.get(i).load(boardInfos.get(i));
					// Moves to the right tile of the same row; the loop's own increment then moves
					// past it.
					i++;
					if (i == boardInfos.size()) {
						view.findViewById(R.id.channel_2).setVisibility(View.INVISIBLE);
						break;
					}
					channelItems.add(new ChannelItem(1.0f / 1.4f, view.findViewById(R.id.channel_2)));
				}
				
				// 加载内容
				channelItems.get(i).load(boardInfos.get(i));
			}
		}
		scrollView.setVisibility(View.VISIBLE);
		removeLoaddingMask();
	}

	/**
	 * Only id 0, which opens the TV channel list, is handled; other ids do nothing.
	 */
	public void onTopChannelClick(int id) {
		switch (id) {
		case 0:
			 // 电视频道
			Intent intent = new Intent(ChannelActivity.this, TvListActivity.class);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * Retries every 500 ms until the link flag is set, then fetches once for that message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Public.linkComplete)
				getDatas();
			else
				handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Intent intent = null;
				BoardInfo boardInfo = (BoardInfo) v.getTag();
				switch (boardInfo.getBoardType()) {
				// 栏目（单独）boardType=1
				case 1:
					// Each case that reads the board's JSON ignores the tap when parsing yields
					// null.
					JSONObject jsonObj1 = QLJsonUtil.doJSONObject(boardInfo.getJson());
					if (jsonObj1 == null)
						break;
					intent = new Intent(ChannelActivity.this, SectionActivity.class);
	
					int sectionId = QLJsonUtil.doInt(jsonObj1.get("id"));
					boolean isParent = QLJsonUtil.doBoolean(jsonObj1.get("parent"));
					// 播放栏目
					PlayerManager.playSection(ChannelActivity.this, sectionId, isParent);
					break;
				// 栏目列表 boardType=2
				case 2:
					JSONObject jsonObj = QLJsonUtil.doJSONObject(boardInfo.getJson());
					if (jsonObj == null)
						break;
					intent = new Intent(ChannelActivity.this, SectionActivity.class);
					intent.putExtra("parentSectionID", QLJsonUtil.doInt(jsonObj.get("id")));
					// Marks the opened section list as launched from the channel page.
					intent.putExtra("channel", true);
					startActivity(intent);
					break;
				// 转分类 boardType=3
				case 3:
					// The game center board is matched by its display name, not by its JSON
					// content.
					if ("游戏中心".equals(boardInfo.getBoardName()))
						GameCenterSdk.getInstance().enterGameCenter(ChannelActivity.this, "游戏中心");
					else {
						JSONObject jsonObj2 = QLJsonUtil.doJSONObject(boardInfo.getJson());
						if(jsonObj2 != null){
							String url = QLJsonUtil.doString(jsonObj2.get("url"));
							Intent intent2 = new Intent(ChannelActivity.this, BrowserActivity.class);
							intent2.putExtra("url", url);
							startActivity(intent2);
						}
					}
					break;
				}
			}
		}
	};
	
	private class ChannelItem{

		private ProportionImageView img;
		private TextView title;
		
		public ChannelItem(float proportion, View view) {
			img = (ProportionImageView) view.findViewById(R.id.img);
			img.setHeightProportion(proportion);
			img.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
			title = (TextView) view.findViewById(org.ql.weibo.R.id.title);
			// Text size is one twentieth of the screen width in pixels, for example 36 px on a 720
			// px wide screen.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(ChannelActivity.this) / 20.0f);
		}
		
		public void load(BoardInfo info){
			title.setText(info.getBoardName());
			// Requests the logo sized to the image view's current width and height. When the
			// callback gets a null bitmap, the view is left as it was.
			asyncImage.loadImage(Public.addParamsToImageUrl(info.getLogoPath(), img.getWidth(), img.getHeight()), new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setImageBitmap(bitmap);
					}
				}
			});
			// Stores the board as the tag, so the shared click listener knows which board was
			// tapped.
			img.setTag(info);
			img.setOnClickListener(clickListener);
		}
	}
}
