/*
 * Runs a home recommendation tab: a banner flow, a rotating notice line, a live-channel preview
 * and rows of recommended content tiles inside a pull-to-refresh scroll view. Start-up polls on
 * the handler until Public.linkComplete is set, then fires four separate requests for row style
 * codes, notices, the live channel and tile contents. Tile contents are grouped into rows by sort
 * number and laid out by the style codes, and each slot becomes an Item that cycles through its
 * own content list. Once every tile has a measured width, the handler ticks every five seconds,
 * reloading one row of tiles and advancing the notice per tick, and it stops while the activity is
 * paused.
 */
package com.ng.activity.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ng.data.Public;
import com.ng.data.adapter.home.HomeBannerAdapter;
import com.ng.data.manager.PlayerManager;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.HomeRecommendController;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.listview.QLXListViewHeader;
import org.ql.views.proportion.ProportionImageSwitcher;
import org.ql.views.proportion.ProportionImageView;
import org.ql.views.scrollview.RefreshScrollView;
import org.taptwo.android.widget.ScrollViewFlow;
import org.taptwo.android.widget.ViewFlow;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * Acts as the view factory for the notice TextSwitcher, which calls makeView to build the text
 * views it alternates between.
 */
@SuppressLint("HandlerLeak")
public class RecommendActivity extends BaseHomeTabActivity implements ViewSwitcher.ViewFactory {

	private HomeBannerAdapter homeBannerAdapter;
	private ViewFlow viewFlow;
	private TextSwitcher notificationView;
	private ProportionImageView liveView;
	/**
	 * Counts tiles that have reported a non-zero width; when it equals items.size() the first load
	 * is finished.
	 */
	private int measure;
	/**
	 * Per-row style codes ("1", "2", "-3", "3") read from the section detail reply, one code per
	 * layout row in order.
	 */
	private String[] styles;
	private List<SectionContent> notificationData;
	private QLAsyncImage asyncImage;
	/**
	 * Tiles in layout order, row by row; the handler's rotation relies on this order.
	 */
	private List<Item> items;
	/**
	 * When true, the next refresh tick reloads every tile at once instead of rotating one row.
	 */
	private boolean refresh;
	private SectionInfo.FeeFlag itemFeeFlag;

	/**
	 * Each value is used both as a handler message code and as that message's delay in
	 * milliseconds: 500 ms between link polls, 5000 ms between refresh ticks.
	 */
	private final int SECTION_FEE_FLAG_HTTPS = 500, AUTOMATIC_REFRESH_RATE = 5 * 1000;

	/**
	 * Index into notificationData of the notice currently shown; the click handler plays this same
	 * entry.
	 */
	private int notificationPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		initView();
		homeBannerAdapter.setOnItemClickListener(onBannerItemClickListener);

		asyncImage = new QLAsyncImage(this);

		// Makes the first refresh tick reload all tiles once the layout is measured.
		refresh = true;
		showLoaddingMask();
		Public.getSectionFeeFlag(this, 4019, "获取栏目收费标识");

		// Starts the poll loop that calls getDatas only after Public.linkComplete is true.
		handler.sendEmptyMessage(SECTION_FEE_FLAG_HTTPS);
	}

	private void getDatas() {
		getSubSectionStyle();
		getNotificationData();
		getLiveData();
		getSubSectionData();
	}

	private void getNotificationData() {
		HomeRecommendController.getNotificationData(this, new Listener<Boolean, List<SectionContent>>() {

			@Override
			public void onCallBack(Boolean success, List<SectionContent> reply) {
				if (success) {
					notificationData = reply;
					notificationPosition = 0;
					if (notificationData != null && notificationData.size() > 0)
						notificationView.setText(notificationData.get(0).getName());
				}
			}
		});
	}

	private void getSubSectionData() {
		HomeRecommendController.subsectionContentList(this, new Listener<Boolean, List<SectionContent>>() {
			private SparseArray<List<SectionContent>> array;

			@Override
			public void onCallBack(Boolean success, List<SectionContent> reply) {
				if (success && reply != null && reply.size() > 0) {
					int sort;
					SectionContent sc;
					// group contents by row: sortNo / 100
					array = new SparseArray<List<SectionContent>>();
					for (int i = 0; i < reply.size(); i++) {
						sc = reply.get(i);
						sort = sc.getSortNo() / 100;
						if (sort >= 0) {
							if (array.get(sort) == null)
								array.put(sort, new ArrayList<SectionContent>());
							array.get(sort).add(sc);
						}
					}

					LinearLayout layout = (LinearLayout) findViewById(R.id.recommend_items);
					layout.removeAllViews();
					LayoutInflater inflater;
					View view = null;
					inflater = LayoutInflater.from(RecommendActivity.this);
					// Rows are read by key starting at 1 while style codes are consumed in order;
					// i only moves on when a row layout is used, and the loop ends once i passes
					// the number of distinct row keys. For styles "1,2" and rows 1..5: row 1 is
					// landscape, rows 2-3 a two-up layout, rows 4-5 the default two-up layout.
					for (int i = 1, style_index = 0; i <= array.size(); style_index++) {
						// Once the style codes run out, or none have arrived yet, every further
						// row uses the default two-up layout.
						if (styles != null && style_index < styles.length) {
							if ("1".equals(styles[style_index])) {
								// An empty row skips this style code but keeps i, so the next code
								// is tried on the same row.
								if (array.get(i) == null) {
									view = null;
									continue;
								}
								view = inflater.inflate(R.layout.recommend_item, null);// 一个
								items.add(new Item(view, array.get(i), ItemType.LANDSCAPE, 1));
								i++;

							} else if ("2".equals(styles[style_index])) {
								view = inflater.inflate(R.layout.recommend_style_two, null);// 两个
								View[] views = new View[2];
								views[0] = view.findViewById(R.id.left);
								views[1] = view.findViewById(R.id.right);
								// addItem always returns views.length, so i advances by the full
								// slot count even when some slots are hidden.
								int value = addItem(views, i, 2);
								if (value == 0) {
									view = null;
									continue;
								} else {
									i = i + value;
								}
							} else if ("-3".equals(styles[style_index])) {
								view = inflater.inflate(R.layout.recommend_style_three, null);// 一大两小
								View[] views = new View[3];
								views[0] = view.findViewById(R.id.left);
								views[1] = view.findViewById(R.id.right1);
								views[2] = view.findViewById(R.id.right2);
								int value = addItem(views, i, -3);
								if (value == 0) {
									view = null;
									continue;
								} else {
									i = i + value;
								}
							} else if ("3".equals(styles[style_index])) {
								view = inflater.inflate(R.layout.recommend_style_four, null);// 两小一大
								View[] views = new View[3];
								views[0] = view.findViewById(R.id.left1);
								views[1] = view.findViewById(R.id.left2);
								views[2] = view.findViewById(R.id.right);
								int value = addItem(views, i, 3);
								if (value == 0) {
									view = null;
									continue;
								} else {
									i = i + value;
								}
							}
						} else {
							view = inflater.inflate(R.layout.recommend_style_two, null);// 默认两个
							View[] views = new View[2];
							views[0] = view.findViewById(R.id.left);
							views[1] = view.findViewById(R.id.right);
							int value = addItem(views, i, 2);
							if (value == 0) {
								view = null;
								continue;
							} else {
								i = i + value;
							}
						}
						// An unrecognised style code leaves view null, so nothing is added for
						// that code and i stays put.
						if (view != null) {
							layout.addView(view);
							view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
							view = null;
						}
					}
					// On the first load tiles are filled only after each view has a width, because
					// loadItem sizes image URLs from the view's width and height.
					if (items.size() != 0 && maskLoadding.getVisibility() == View.VISIBLE) {
						for (final Item item : items) {
							item.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									if (item.view.getWidth() > 0) {
										item.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										measure++;
										// measure is never reset; this branch runs only while the
										// loading mask is visible, which is the first load.
										if (measure == items.size()) {
											handler.sendEmptyMessage(AUTOMATIC_REFRESH_RATE);
											ScrollViewFlow svf = (ScrollViewFlow) findViewById(R.id.scroll_view);
											svf.setVisibility(View.VISIBLE);
											svf.setViewFlow(viewFlow);
											svf.setRefreshView((QLXListViewHeader) findViewById(R.id.refresh_view));
											// Pull-to-refresh stops the tick, clears the tiles and
											// reruns all four requests; refresh makes the next
											// tick reload every tile.
											svf.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {

												@Override
												public void refresh() {
													handler.removeMessages(AUTOMATIC_REFRESH_RATE);
													refresh = true;
													items.clear();
													getDatas();
												}
											});
											removeLoaddingMask();
										}
									}
								}
							});
						}
					} else if (maskLoadding.getVisibility() != View.VISIBLE) {
						// On a refresh the views are already measured, so an immediate tick with
						// refresh set loads all tiles at once.
						handler.sendEmptyMessage(AUTOMATIC_REFRESH_RATE);
					} else {
						// A first load with no rows to lay out ends the loading too.
						removeLoaddingMask();
					}
				} else {
					removeLoaddingMask();
				}
			}

			// Adds one Item per slot whose row index + slot exists and hides slots without a row;
			// the loop always completes, so it returns views.length.
			private int addItem(View[] views, int index, int style) {
				int i;
				for (i = 0; i < views.length; i++) {
					if (array.get(index + i) != null) {
						// The large slot of a three-tile layout (slot 2 for style 3, slot 0 for
						// style -3) is a POSTERS tile; the rest are PICTURE tiles.
						if ((3 != style || i != 2) && (-3 != style || i != 0))
							items.add(new Item(views[i], array.get(index + i), ItemType.PICTURE, style));
						else
							items.add(new Item(views[i], array.get(index + i), ItemType.POSTERS, style));
					} else {
						views[i].setVisibility(View.INVISIBLE);
						continue;
					}
				}
				return i;
			}
		});
	}

	private void getSubSectionStyle() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		// Requests the detail of section 4022, whose parameters carry the row style codes.
		entity.put("id", 4022);
		entity.put("portalId", 56);
		QLHttpUtil http = new SMCHttpGet(RecommendActivity.this);
		http.setName("获取推荐样式信息");
		http.setUrl(Public.getUrl("/pms-service/section/section_detail"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				String result = reply.getReplyMsgAsString();
				if (!TextUtils.isEmpty(result)) {
					String str = Public.getJsonPrameters(QLJsonUtil.doString(QLJsonUtil.doJSONObject(result).get("jsonPrameters")), "style_");
					if (!TextUtils.isEmpty(str)) {
						// Drops the first six characters, the length of "style_", and splits the
						// rest at commas, e.g. "1,2,-3" gives three row codes.
						str = str.substring(6);
						styles = str.split(",");
					}
				}
			}
		});
	}

	private void getLiveData() {
		HomeRecommendController.getLiveData(this, new Listener<Boolean, List<BroadcastChannel>>() {

			@Override
			public void onCallBack(Boolean success, List<BroadcastChannel> reply) {
				// Only the first channel in the reply is shown; its id is kept in the tag for the
				// click handler.
				if (success && !reply.isEmpty()) {
					liveView.setTag(Integer.valueOf(reply.get(0).getId()));
					// The time parameter makes each request URL distinct.
					asyncImage.loadImage(reply.get(0).getScreenshotURL() + "?flag=" + System.currentTimeMillis(), new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							if (imageBitmap != null) {
								((View) liveView.getParent()).setBackgroundColor(Color.argb(125, 0, 0, 0));
								liveView.setImageResource(R.drawable.banner_play);
								liveView.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The 5 s tick resumes only after the first load has removed the mask; before that, the
		// layout listeners start it.
		viewFlow.startAutoFlowTimer();
		if (maskLoadding.getVisibility() != View.VISIBLE)
			handler.sendEmptyMessageDelayed(AUTOMATIC_REFRESH_RATE, AUTOMATIC_REFRESH_RATE);
		super.onResume();
	}

	@Override
	protected void onPause() {
		viewFlow.stopAutoFlowTimer();
		// Pending ticks are dropped so none run while paused and onResume does not queue a second
		// loop.
		handler.removeMessages(AUTOMATIC_REFRESH_RATE);
		super.onPause();
	}

	private void initView() {
		items = new ArrayList<Item>();

		notificationView = (TextSwitcher) findViewById(R.id.notification).findViewById(R.id.tv_info);
		notificationView.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		notificationView.setInAnimation(in);
		notificationView.setOutAnimation(out);
		notificationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notificationData != null && notificationData.size() > 0) {
					// notificationPosition is advanced by the same tick that changes the text, so
					// the click plays the notice on screen.
					SectionContent ct = notificationData.get(notificationPosition);
					PlayerManager.play(RecommendActivity.this, ct.getContentType(), ct.getId(), ct.getFeeFlag(), 4021);
				}
			}
		});

		viewFlow = (ViewFlow) findViewById(R.id.view_flow).findViewById(R.id.viewflow);
		homeBannerAdapter = new HomeBannerAdapter(this);

		liveView = (ProportionImageView) findViewById(R.id.live_view);
		liveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (liveView.getTag() != null) {
					// The channel id set by getLiveData is parsed back from the tag.
					PlayerManager.play(RecommendActivity.this, 4, Integer.parseInt(liveView.getTag().toString()), 0, 4020);
				}
			}
		});

		findViewById(R.id.jump_live_list).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainTabActivity) getParent()).btnLive.performClick();
			}
		});
	}

	private final List<SectionContent> bannerData = new ArrayList<SectionContent>();
	private final AdapterView.OnItemClickListener onBannerItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is reduced modulo the list size to pick an entry, e.g. id 7 with 3 entries
			// picks entry 1.
			SectionContent info = bannerData.get((int) id % bannerData.size());
			PlayerManager.play(RecommendActivity.this, info.getContentType(), info.getId(), info.getFeeFlag(), 5);
		}
	};

	/**
	 * Runs both timed loops on the main thread, so tiles and views are only touched from there.
	 */
	private Handler handler = new Handler() {
		// Position in items of the first tile of the next row to reload.
		private int index;

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SECTION_FEE_FLAG_HTTPS:
				if (Public.linkComplete) {
					itemFeeFlag = Public.getSectionFeeFlagById(RecommendActivity.this, 4019);
					getDatas();
				} else {
					// Polls again after 500 ms until the link flag is set.
					handler.sendEmptyMessageDelayed(SECTION_FEE_FLAG_HTTPS, SECTION_FEE_FLAG_HTTPS);
				}
				break;
			case AUTOMATIC_REFRESH_RATE:
				if (refresh) {
					refresh = false;
					for (Item item : items) {
						item.loadItem(true);
					}
					index = 0;
				} else if (!items.isEmpty()) {
					if (items.size() <= index)
						index = 0;
					// The tile's absolute style equals the slot count of its row layout, so one
					// tick reloads one row. For styles 1, 2, 3 with six tiles: tick one loads tile
					// 0, tick two tiles 1-2, tick three tiles 3-5, and tick four wraps to 0.
					int style = Math.abs(items.get(index).style);
					for (int i = 0; i < style && index + i < items.size(); i++) {
						items.get(index + i).loadItem(true);
					}
					index = index + style;
				}
				if (notificationData != null && notificationData.size() > 0) {
					// Steps to the next notice and wraps from the last back to the first.
					if (notificationPosition < notificationData.size() - 1) {
						notificationPosition = notificationPosition + 1;
					} else {
						notificationPosition = 0;
					}
					notificationView.setText(notificationData.get(notificationPosition).getName());
				}
				// Reschedules itself, making the tick repeat every 5 s until onPause removes it or
				// a pull-to-refresh restarts it.
				handler.sendEmptyMessageDelayed(AUTOMATIC_REFRESH_RATE, AUTOMATIC_REFRESH_RATE);
				break;
			}
		}
	};

	/**
	 * LANDSCAPE tiles are full-width at 3/8 height, PICTURE tiles 3/4 height; POSTERS tiles get no
	 * height proportion here.
	 */
	private enum ItemType {
		PICTURE, POSTERS, LANDSCAPE
	}

	@Override
	public View makeView() {
		// Notice text is vertically centred at 17 dp in a fixed colour.
		TextView t = new TextView(this);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		t.setTextColor(0xff665f48);
		return t;
	}

	/**
	 * One tile slot that cycles through its own list of contents, advanced by the refresh tick or
	 * by a horizontal swipe.
	 */
	private class Item {
		/**
		 * Index of the content to show on the next load; after a load it already points one past
		 * the content on screen.
		 */
		private int index;
		private View view;
		private List<SectionContent> sections;
		private ItemType itemType;
		/**
		 * Set by a swipe so the next automatic load of this tile is skipped once.
		 */
		private boolean pause;
		/**
		 * Style code of the row layout, kept with its sign; the handler uses its absolute value as
		 * a slot count.
		 */
		private int style;

		private Item(View view, List<SectionContent> sections, ItemType itemType, int style) {
			this.view = view;
			this.sections = sections;
			// Each tile starts at a random content; tiles created in the same millisecond get the
			// same seed and so the same first draw.
			Random random = new Random(System.currentTimeMillis());
			if (this.sections.size() != 0)
				index = random.nextInt(sections.size());
			this.itemType = itemType;
			this.style = style;
			ProportionImageSwitcher img = (ProportionImageSwitcher) view.findViewById(R.id.img);
			// The switcher and each child it creates get the same height proportion for the tile
			// type.
			if (ItemType.PICTURE == this.itemType) {
				img.setHeightProportion(3f / 4);
				img.setHeightProportionType(ProportionImageSwitcher.ProportionType.anotherBorder);
			} else if (ItemType.LANDSCAPE == this.itemType) {
				img.setHeightProportion(3f / 8);
				img.setHeightProportionType(ProportionImageSwitcher.ProportionType.anotherBorder);
			}
			img.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					ProportionImageView image = new ProportionImageView(RecommendActivity.this);
					if (ItemType.LANDSCAPE == itemType) {
						image.setHeightProportion(3f / 8);
						image.setHeightProportionType(org.ql.views.proportion.ProportionImageView.ProportionType.anotherBorder);
					} else if (ItemType.PICTURE == itemType) {
						image.setHeightProportion(3f / 4);
						image.setHeightProportionType(org.ql.views.proportion.ProportionImageView.ProportionType.anotherBorder);
					}
					image.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					image.setImageResource(R.drawable.nodata);
					return image;
				}
			});
			TextView title = (TextView) view.findViewById(org.ql.weibo.R.id.title);
			// Title size scales with screen width, e.g. 1080 px wide gives 43.2 px text.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(RecommendActivity.this) / 25f);
			view.setOnTouchListener(new View.OnTouchListener() {
				private float downX;
				private boolean trigger;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Each gesture starts clickable and unswiped so a plain tap still opens
						// the content.
						view.setClickable(true);
						downX = event.getX();
						trigger = false;
						break;
					case MotionEvent.ACTION_MOVE:
						float diffX = downX - event.getX();
						// Movement under 30 px counts as a tap, and trigger limits a gesture to
						// one swipe.
						if (Math.abs(diffX) < 30) {
							break;
						}
						if (trigger) {
							break;
						}
						trigger = true;
						// A rightward swipe steps back: index points one past the shown content,
						// so subtracting 2 lands on the one before it. With 5 contents showing 2,
						// index 3 becomes 1, and the while loop wraps values below zero.
						if (diffX < 0) {
							index = index - 2;
							while (index < 0)
								index += sections.size();
						}
						loadItem(false);
						// Unclickable after a swipe, so lifting the finger does not also open the
						// content.
						view.setClickable(false);
						pause = true;
						break;
					}
					// Returning false lets the view's own handling, including clicks, still see
					// the event.
					return false;
				}
			});
		}

		/**
		 * Shows the content at index in the switcher's hidden child, updates its fee badge, type
		 * icon, title and click target, then advances index.
		 */
		private void loadItem(boolean isAuto) {
			// An automatic load on a paused tile only clears the pause, so a swipe delays that
			// tile's rotation by one tick.
			if (sections.size() == 0 || (isAuto && pause)) {
				pause = false;
				return;
			}
			final SectionContent content;
			content = sections.get(index);
			// The image URL carries the view's current size, which is why loading waits until the
			// view has been measured.
			final String imgUrl = Public.addParamsToImageUrl(sections.get(index).getHorizontalPic(), view.getWidth(), view.getHeight());
			ProportionImageSwitcher imgSwitcher = (ProportionImageSwitcher) view.findViewById(R.id.img);
			// The hidden child is the one the switcher will show next; it is tagged with its URL
			// so a late callback only applies if that child still expects the same image.
			final ProportionImageView imgView = (ProportionImageView) imgSwitcher.getChildAtVisibility(View.GONE);
			imgView.setTag(imgUrl);
			Bitmap bitmap = asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap != null && imageUrl.equals(imgView.getTag().toString())) {
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgView.setImageBitmap(imageBitmap);
					}
				}
			});

			// A bitmap returned at once is shown directly; otherwise a placeholder is shown and
			// the callback fills the same child when the image arrives.
			if (bitmap != null) {
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			} else {
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imgSwitcher.setImageResource(R.drawable.nodata_channel);
			}

			// Free shows the badge on every content, Default only on contents whose fee flag is 0,
			// and any other value hides it.
			if (SectionInfo.FeeFlag.Free == itemFeeFlag) {
				view.findViewById(R.id.fee_flag).setVisibility(View.VISIBLE);
			} else if (SectionInfo.FeeFlag.Default == itemFeeFlag) {
				view.findViewById(R.id.fee_flag).setVisibility(content.getFeeFlag() == 0 ? View.VISIBLE : View.INVISIBLE);
			} else {
				view.findViewById(R.id.fee_flag).setVisibility(View.INVISIBLE);
			}

			// Other content types keep whatever icon was set before.
			if (1 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type)).setImageResource(R.drawable.recommend_type_video);
			} else if (5 == content.getContentType() | 6 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type)).setImageResource(R.drawable.recommend_type_pic_art);
			} else if (2 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type)).setImageResource(R.drawable.recommend_type_album);
			}
			((TextView) view.findViewById(org.ql.weibo.R.id.title)).setText(content.getName());
			// Bound to the content just shown, so a tap plays that content and not the one index
			// now points to.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PlayerManager.play(RecommendActivity.this, content.getContentType(), content.getId(), content.getFeeFlag(), 3024);
				}
			});

			// Moves to the next content with wrap-around, then requests its image with the same
			// size parameters the next load will use, so both URLs match.
			index++;
			if (index == sections.size())
				index = 0;

			// preload the next image
			asyncImage.loadImage(Public.addParamsToImageUrl(sections.get(index).getHorizontalPic(), view.getWidth(), view.getHeight()), null);
		}

	}
}
