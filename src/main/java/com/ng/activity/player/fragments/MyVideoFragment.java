/*
 * Lists the signed-in user's own uploaded posts in a pull-to-refresh list, showing each post's
 * upload or audit status, its text with #-delimited runs coloured, and a thumbnail loaded
 * asynchronously. refresh(boolean) asks MyVideoController for a page, and its callback feeds the
 * private refresh, which appends the same items to both the adapter and weiboInfos so the two stay
 * parallel. While UploadActivity.isDelete is set, tapping a row toggles its choice, and the chosen
 * post ids collect in map. The host reads them through selectAll and getDeleteIds. Rows whose
 * audit status is 0 can never be chosen.
 */
package com.ng.activity.player.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.activity.ImageScanActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PlayerManager;
import com.ng.upload.ui.UploadActivity;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.MyVideoController;
import com.jalnefen.pms.core.pojo.WeiboInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ql.utils.QLArrayAdapter;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;

public final class MyVideoFragment extends Fragment implements QLXListView.IXListViewListener {
	
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	public static final String EXTRA_PICPATH = "PicPath";
	public static final String EXTRA_VIDEO_URL = "url";
	public static final String EXTRA_VIDEO_TITLE = "title";
	public static final String EXTRA_VIDEO_ID = "videoId";
	public static boolean isMyself = false;
	
	private int userid;
	/**
	 * Replaced in onCreateView by the current date-time. onLoad shows the stored value and then
	 * records the current time for the next refresh.
	 */
	private String refreshtime = "刚刚";
	/**
	 * Offset of the next page to load. The list callback sets it to the number of items received
	 * so far.
	 */
	private int start = 0;
	private Context context; 
	/**
	 * True only until the first refresh, which forces a page size of 10 even though that request
	 * clears the list.
	 */
	private boolean temp = true;
	
	private View contentView;
	private QLXListView mListView;

	private QLAsyncImage asyncImage;
	private QLArrayAdapter<WeiboInfo> adapter;
	/**
	 * Mirrors the adapter's items in the same order. Click handling indexes it directly, and every
	 * redraw rebuilds the adapter from it.
	 */
	private List<WeiboInfo> weiboInfos;
	/**
	 * Raw map whose keys and values are both the chosen post ids, so a post is counted at most
	 * once.
	 */
	private Map map ;
	

	public MyVideoFragment(){
	}

	/**
	 * Context may be supplied here. Otherwise onAttach falls back to the attaching Activity.
	 */
	public MyVideoFragment(Context context){
		this.context = context ;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// asyncImage is created in onCreateView, so this relies on the view having been created.
		asyncImage.release();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_my_video, null, false);
		userid = AccountManager.getInstance().getUserInfo().getId();
		weiboInfos = new ArrayList<WeiboInfo>();
		map = new HashMap();
		
		Date now = new Date(); 
		DateFormat d1 = DateFormat.getDateTimeInstance();
		refreshtime = d1.format(now);
		
		mListView = (QLXListView) contentView.findViewById(R.id.listView);
		// Loading more stays off until the private refresh compares the server's total with the
		// rows shown.
		mListView.setPullLoadEnable(false,false);
		mListView.setRefreshTime(refreshtime);
		asyncImage = new QLAsyncImage((Activity) context);
		asyncImage.setSampleSize(8);
		adapter = new QLArrayAdapter<WeiboInfo>(context, 0, new ArrayList<WeiboInfo>()) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				final ImageView icon;
				// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
				// reused row reads them back.
				if (convertView == null) {
					convertView = View.inflate(MyVideoFragment.this.context, R.layout.item_sign_locale_parade, null);
					holder = new ViewHolder();
					holder.LocaleState = (TextView) convertView.findViewById(R.id.locale_user);
					holder.LocaleState.setCompoundDrawables(null, null, null, null);
					holder.LocaleDate = (TextView) convertView.findViewById(R.id.locale_time);
					holder.LocaleContent = (TextView) convertView.findViewById(R.id.locale_content);
					holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
					holder.ivIcon_overlay = (ImageView) convertView.findViewById(R.id.hasVideo);
					holder.picture = convertView.findViewById(R.id.picture);
					holder.vDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Recycled rows may carry visibility from an earlier item, so it is reset before
				// binding.
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon_overlay.setVisibility(View.VISIBLE);
				WeiboInfo info = getItem(position);

				holder.LocaleDate.setText(formatter.format(info.getCreateTime()));
				
				// The delete checkbox appears only in delete mode and only for posts whose audit
				// status is not 0.
				if(UploadActivity.isDelete && info.getAuditStatus() != 0){
					holder.vDelete.setVisibility(View.VISIBLE);
				}else{
					holder.vDelete.setVisibility(View.GONE);
				}
				
				// 审核状态
				switch (info.getUploadStatus()) {
					case 0:
						holder.LocaleState.setText("上传中");
						break;
					case 1:
						switch (info.getAuditStatus()) {
							case 0:
								holder.LocaleState.setText("内容审核中");
								break;
							case 1:
								holder.LocaleState.setText("审核通过");
								break;
							case 2:
								holder.LocaleState.setText("审核不通过"
										+ ((info.getAuditOpinion() == null || info.getAuditOpinion().isEmpty()) ? ""
												: ":" + info.getAuditOpinion()));
								break;
							default:
								holder.LocaleState.setText("内容审核中");
								break;
						}
						break;
					case 2:
						holder.LocaleState.setText("上传失败");
						break;
					default:
						holder.LocaleState.setText("上传中");
						break;		
				}
				if(info.isChoosed()){
					holder.vDelete.setBackgroundResource(R.drawable.my_checkbox_on);
				}else{
					holder.vDelete.setBackgroundResource(R.drawable.my_checkbox_off);
				}
				
				// 内容
				if (TextUtils.isEmpty(info.getPicPath()) && TextUtils.isEmpty(info.getVideoMp4())) {
					holder.picture.setVisibility(View.GONE);
				} else {
					// The picture area stays visible if either a picture path or an MP4 exists.
					holder.picture.setVisibility(View.VISIBLE);
				}
				// 内容中的＃
				String text = info.getWeiboContent();
				String t = null;
				// Only the first occurrence of the marker is removed. The +6 skips its six
				// characters.
				int index_jing = text.indexOf("#我在现场#");
				if (index_jing >= 0) {
					t = text.substring(0, index_jing) + text.substring(index_jing + 6);
				} else {
					t = text;
				}
				holder.LocaleContent.setText(t, TextView.BufferType.SPANNABLE);
				// The cast works because the text was set with BufferType.SPANNABLE.
				Spannable spannable = (Spannable) holder.LocaleContent.getText();
				String str = holder.LocaleContent.getText().toString();
				
				int index;
				int s = 0;
				int length = -1;
				int i = 0;
				QLLog.i("LocaleContent length", str.length() + "");
				// length holds the absolute index of the current '#' in str's original text.
				// Odd-numbered '#'s mark a start, and each even one colours from that start
				// through itself. For "a#bc#d": first '#' gives length 1, so s=1; second gives
				// length 4, so the span is [1,5), covering "#bc#". An unpaired last '#' is left
				// uncoloured.
				while ((index = str.indexOf("#")) >= 0) {
					str = str.substring(index + 1);
					length += 1 + index;
					QLLog.i("LocaleContent", str + " " + index + " " + length);
					i++;
					if (i % 2 == 1) {
						s = length;
					} else {
						spannable.setSpan(new ForegroundColorSpan(
							MyVideoFragment.this.context.getResources().getColor(R.color.item_content_summary_tc)), s, length + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
				
				// 图片
				icon = holder.ivIcon;
				holder.ivIcon_overlay.setVisibility(TextUtils.isEmpty(info.getVideoMp4()) ? View.GONE : View.VISIBLE);
				// Placeholder and a cleared tag stop a recycled row from showing the previous
				// item's image.
				holder.ivIcon.setImageResource(R.drawable.nodata_list_cf);
				holder.ivIcon.setTag(null);
				if(!TextUtils.isEmpty(info.getPicPath())){
					String imgUrl = Public.addParamsToImageUrl(info.getPicPath(), 140, 104);
					holder.ivIcon.setTag(imgUrl);
					asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// Applies the bitmap only if the row's tag still equals this URL, so a
							// late load for a row already reused is dropped.
							if (bitmap != null && icon.getTag() != null && icon.getTag().equals(imageUrl)) {
								icon.setImageBitmap(bitmap);
							}
						}
					});
					
				}
				return convertView;
				}
			};

		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);	
		// Initial load goes through the same path as pull-to-refresh.
		onRefresh();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> paren, View view,
					int position, long id) {
				// Only rows with an id of 0 or more are handled.
				if(id >= 0){
					
					WeiboInfo wi = (WeiboInfo) paren.getItemAtPosition(position);
					// Indexes weiboInfos with position - 1.
					WeiboInfo wi1 = weiboInfos.get(position-1);
					if(!UploadActivity.isDelete){
						if(wi.getAuditStatus() == 1){
							String content = wi.getWeiboContent();
							String individer = "";
							int index;
							int j = 0;
							// Keeps the text outside #-pairs and skips a segment that is exactly
							// one space. For "#tag#hello", the empty lead is kept, "tag" is
							// skipped, and the result is "hello".
							while ((index = content.indexOf("#")) >= 0) {
								if (j % 2 == 0 && !" ".equals(content.substring(0, index))) {
									individer += content.substring(0, index);
								}										
								content = content.substring(index + 1);
								j++;
							}
							individer += content;
							
							
							// An MP4 goes to the player; otherwise a picture opens
							// ImageScanActivity with the path and the stripped text as its title.
							if (!TextUtils.isEmpty(wi.getVideoMp4())) {
								PlayerManager.play(context, 7, wi.getVideoId(), 0);
								
							} else if (!TextUtils.isEmpty(wi.getPicPath())) {
								Intent intent = new Intent(context, ImageScanActivity.class);
								intent.putExtra(EXTRA_PICPATH, wi.getPicPath());
								intent.putExtra(EXTRA_VIDEO_TITLE, individer);
								startActivity(intent);
							}
						}
					}else{
						
						if(wi1.getAuditStatus() != 0){
							if(wi1.isChoosed() == true){
								wi1.setChoosed(false);
								int un = (Integer) map.get(wi1.getId()) ; 
								QLLog.i("wi1.getId().toString() un", un+"");
								map.remove(wi1.getId());
								if(map.isEmpty()){
								}
								
								for(Object key:map.keySet()){
									QLLog.i("map.get(key)",map.get(key).toString()+"");
								}
							}else{
								wi1.setChoosed(true);
								map.put(wi1.getId(), wi1.getId());
								QLLog.i("wi1.getId()",wi1.getId()+"");
							}
					
							// Rebuilding the adapter from weiboInfos redraws the checkbox states.
							adapter.clear();
							adapter.addAll(weiboInfos);
							
						}else {
							Toast.makeText(context, "内容审核中暂不可删除", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		return contentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Total reported by the last list callback.
	 */
	int totalCount = 0;
	private  synchronized  void refresh(boolean clear,List<WeiboInfo> result , int totalCount) {
		mListView.setVisibility(View.VISIBLE);
		if(clear){
			adapter.clear();
			weiboInfos.clear();
		}
		
		adapter.addAll(result);
		weiboInfos.addAll(result);
		// A count of 2 means no data rows beyond the list's two fixed rows, so the empty-state
		// view is shown instead.
		if(mListView.getCount() == 2){						//已经有了静态的两个条目
			mListView.setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
			ImageView nodataImage = (ImageView) contentView.findViewById(R.id.nodataImage);
			nodataImage.setImageResource(R.drawable.nodata_myvideo);
			TextView nodateText = (TextView) contentView.findViewById(R.id.nodateText);
			nodateText.setText("您还没有上传任何视频!");
		}else{
			// Pull-to-load stays on while the server total exceeds the data rows shown, which is
			// the count minus the two fixed rows.
			if(totalCount > mListView.getCount()-2){ 
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setPullLoadEnable(false);
			}
		}
		
		// The host is assumed to be UploadActivity, whose loading mask is hidden once data
		// arrives.
		if (getActivity() != null) {
			((UploadActivity)getActivity()).maskLoadding.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Clearing requests list(0, start) to reload as many items as are shown; loading more requests
	 * list(start, 10). Example: the first refresh sends (0,10) and receives 10, so start=10;
	 * load-more sends (10,10) and receives 7, so start=17; a later refresh sends (0,17).
	 */
	public synchronized void refresh(final boolean clear){
		final int lastStart;
		final int end;
		
		if(clear){
			lastStart = 0;
		}else{
			lastStart = start;
		}
		int count = clear ? 0 : 10;
		if(temp){
			temp = false;
			count = 10;
		}
		end = clear ? start : 0;
		
		MyVideoController.list(lastStart, end+count, userid,new Listener<Integer, List<WeiboInfo>>() {
			public void onCallBack(Integer status, java.util.List<WeiboInfo> reply) {
				
				// The callback's status is used as the total item count.
				totalCount = status;
				int size = reply.size();
				
				start = (clear ? size : (size+lastStart));
	
				refresh(clear, reply,status);
			};
		});
	}
	
	private void onLoad() {
		// The request is asynchronous, so the refresh and load-more indicators stop right after it
		// is sent, not when data arrives.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshtime);
		Date now = new Date(); 
		DateFormat d1 = DateFormat.getDateTimeInstance();
		refreshtime = d1.format(now);
	}

	@Override
	public void onRefresh() {
		refresh(true);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		refresh(false);
		onLoad();		
	}
	class ViewHolder {
		public TextView LocaleState;
		public TextView LocaleContent;
		public TextView LocaleDate;
		public ImageView vDelete;
		public ImageView ivIcon;
		public ImageView ivIcon_overlay;
		public View picture;
	}

	/**
	 * Entering delete mode empties the chosen ids, while leaving it unchecks every post. Both
	 * cases rebuild the adapter so checkboxes redraw.
	 */
	public void isDeleteShow(boolean isDelete){
		if(isDelete){
			adapter.clear();
			adapter.addAll(weiboInfos);
			map.clear();
		}else{
			for(int i = 0;i<weiboInfos.size();i++){
				weiboInfos.get(i).setChoosed(false);
			}
			adapter.clear();
			adapter.addAll(weiboInfos);
		}
		
	}

	/**
	 * Chooses every post whose audit status is not 0 and returns whether at least one was chosen.
	 */
	public boolean selectAll() {
		map.clear();
		//使被选中
		for(int i = 0;i<weiboInfos.size();i++){
			if(weiboInfos.get(i).getAuditStatus() != 0){
				weiboInfos.get(i).setChoosed(true);
				map.put(weiboInfos.get(i).getId(), weiboInfos.get(i).getId());
			}
		}
		adapter.clear();
		adapter.addAll(weiboInfos);
		return map.size()>0;
		
	}

	/**
	 * Joins the chosen ids with a trailing comma, for example "12,15,", in HashMap iteration
	 * order. Returns an empty string when none are chosen.
	 */
	public String getDeleteIds() {	
		String ids = "";
		for(Object key:map.keySet()){
			ids += map.get(key).toString()+",";
			
		}
		QLLog.i("ids b", ids);
		return ids;
	}
	/**
	 * Copies front into a mutable ARGB_8888 bitmap, then draws back offset by the absolute size
	 * differences. With front 100x80 and back 40x30, back lands at (60,50), its bottom-right
	 * corner meeting front's.
	 */
	public Bitmap imageFix(Bitmap front, Bitmap back) {
	    Bitmap newbitmap = front.copy(Bitmap.Config.ARGB_8888, true);
	    Canvas canvas = new Canvas(newbitmap);
	    Paint paint = new Paint();
	    int w = front.getWidth();
	    int h = front.getHeight();
	    int ww = back.getWidth();
	    int wh = back.getHeight();
	    paint.setColor(Color.TRANSPARENT);
	    paint.setAlpha(0);
	    canvas.drawRect(0, 0, front.getWidth(), front.getHeight(), paint);
	    Paint pp = new Paint();
	    canvas.drawBitmap(back, Math.abs(w-ww), Math.abs(h-wh), pp);
	    canvas.save(Canvas.ALL_SAVE_FLAG);
	    canvas.restore();
	    return newbitmap;
	}

}
