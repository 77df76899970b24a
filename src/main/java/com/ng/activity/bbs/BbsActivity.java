/*
 * Shows one discussion topic: a header with its description, join count and picture, and a paged
 * list of posts under it. The topic id comes from the intent, and the topic detail is fetched
 * first. Its successful callback clears the filters and starts the first list load of 18 items.
 * Pull-to-refresh, load-more and the filter popup all reload through loadContentListData, sharing
 * the page counter and the weibos list. The join button lets a user record or pick a video.
 * onActivityResult turns the result into an UploadInfo with a saved thumbnail and opens ShearSite
 * prefilled with the topic tag.
 */
package com.ng.activity.bbs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.activity.ImageScanActivity;
import com.ng.activity.bbs.pojo.QueryInfo;
import com.ng.activity.more.LocalVideoActivity;
import com.ng.activity.more.ShearSite;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PlayerManager;
import com.ng.upload.core.UploadInfo;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.WeiboController;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.jalnefen.pms.core.pojo.WeiboTopicInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ql.activity.customtitle.FragmentActActivity;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLFileUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLAsyncImage.ImageCallback;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;

/**
 * Implements the list's refresh and load-more callbacks, so onRefresh and onLoadMore below are
 * driven by the user pulling listView.
 */
public class BbsActivity extends FragmentActActivity implements QLXListView.IXListViewListener {

	/**
	 * Intent key for the topic id read in onCreate; a missing extra gives id 0.
	 */
	public static final String EXTRA_ID = "id";
	private QLXListView listView;
	private WeiboContentAdapter adapter;
	private QLAsyncImage asyncImage;
	private View bbsHeaderView;
	private View btnBack;
	private TextView tvInfo;
	private TextView tvNum;
	private TextView tvTvs;
	private Button btnSort;
	private ImageView imageUpdown;
	private ViewGroup expandableContainer;
	private View btnJoin;
	private FilterPopupWindow filterPopupWindow;
	private View maskLoadding;
	/**
	 * Full line count of the description, measured in loadSectionDetail before it is clamped to
	 * two lines; showDetail uses it as the expanded height.
	 */
	private int rowCount=0;
	/**
	 * Null until the detail callback succeeds; the filter callback, list loading and the video
	 * results all dereference it.
	 */
	private WeiboTopicInfo weiboTopicInfo;
	/**
	 * Zero-based index of 18-item pages: onLoadMore increments it before requesting, and a failed
	 * reply for a later page decrements it again.
	 */
	private int page = 0;
	/**
	 * Replaced by the reply on page 0 and appended to for later pages; row click handlers index
	 * into it by position.
	 */
	private List<WeiboInfo> weibos;
	private int id;
	/**
	 * Total post count taken from the positive status of the last list reply, compared with
	 * weibos.size() to decide whether load-more stays enabled.
	 */
	private int totalCount; 
	private ImageView headerIcon;// 头像
	private boolean isExpanded=false;//是否展开详情
	private int lastHeight=0;

	// 图库请求码
	public static final int REQUEST_CODE_2_IMAGE = 20;
	/**
	 * Request code for the system video camera launched from selectDialog; its result arrives as a
	 * content Uri.
	 */
	public static final int REQUEST_CODE_2_VIDEO = 10;
	// 选择本地视频
	public static final int REQUEST_CODE_2_LOCALVIDEO = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setScreen(LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.activity_bbs);


		// Each filter choice overwrites only one of tags, area or keywords, so the other two keep
		// earlier choices; the list then reloads from the first page behind the loading mask.
		filterPopupWindow = new FilterPopupWindow(this, new FilterPopupWindow.OnFilerListener(){

			@Override
			public void onCallBack(QueryInfo filerValue) {
				// A filter name other than the three known ones still triggers a reload, with the
				// criteria unchanged.
				if(filerValue.getFilterName().equals("tags")){
					weiboTopicInfo.setTags(filerValue.getValue());
				}else if(filerValue.getFilterName().equals("area")){
					weiboTopicInfo.setArea(filerValue.getValue());
				}else if(filerValue.getFilterName().equals("keyword")){
					weiboTopicInfo.setKeywords(filerValue.getValue());
				}

				maskLoadding.setVisibility(View.VISIBLE);
				// Resetting page first makes the reply replace weibos instead of being appended to
				// the old results.
				page = 0;
				loadContentListData(0,18);	
			}
		});

		id = getIntent().getIntExtra(EXTRA_ID, 0);

		// initView must assign the view fields before the detail request, because its callback
		// writes into them.
		initView();
		loadSectionDetail();

		asyncImage = new QLAsyncImage(this);
	}

	/**
	 * 设置标题
	 * @param title
	 */
	private void setTitle(String title){
		// A null title leaves the current title text in place.
		if(title!=null){
			((TextView)findViewById(R.id.tv_title)).setText(title);
		}
	}

	private void initView() {

		// 关闭按钮
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (QLXListView)findViewById(R.id.listView);		
		bbsHeaderView = View.inflate(this, R.layout.activity_bbs_header, null);
		listView.addHeaderView(bbsHeaderView);


		adapter = new WeiboContentAdapter();
		listView.setAdapter(adapter);
		// Load-more starts disabled; the list callback enables it only when the reported total
		// exceeds the loaded rows.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		tvInfo = (TextView) bbsHeaderView.findViewById(R.id.tv_description);
		tvNum = (TextView) bbsHeaderView.findViewById(R.id.tv_num);
		tvTvs = (TextView) bbsHeaderView.findViewById(R.id.tv_tvs);
		btnSort = (Button) findViewById(R.id.btn_type);
		maskLoadding = findViewById(R.id.mask_loadding);
		headerIcon = (ImageView) findViewById(org.ql.weibo.R.id.icon);
		imageUpdown = (ImageView)findViewById(R.id.imageUpDown);
		btnJoin = findViewById(R.id.btn_join);
		btnJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uploading requires a user whose account type is above 1; anyone else, including
				// a null user, is sent to app authorization instead.
				UserInfo userInfo = AccountManager.getInstance().getUserInfo(BbsActivity.this, true);
				if(userInfo != null && userInfo.getAccountType()>1){
					selectDialog(BbsActivity.this,"");
				}else{//应用授权
					AccountManager.appAuthorizeSelect(BbsActivity.this);
				}
			}
		});

		btnSort.setOnClickListener(new OnClickListener() {



			@Override
			public void onClick(View v) {
				filterPopupWindow.showAsDropDown(btnSort, 0, 0);
			}
		});

		imageUpdown.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDetail();
			}
		});

		tvInfo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDetail();
			}
		});
	}


	/**
	 * Item 0 starts the system camera and item 1 starts LocalVideoActivity. Both are started for
	 * result on the given activity, which here is this one, so the results come back to
	 * onActivityResult below.
	 */
	private void selectDialog(final Activity activity,String url){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		String[] items = {"拍摄视频","本地视频"};
		alert.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					activity.startActivityForResult(intent,
							REQUEST_CODE_2_VIDEO);
					break;
				case 1:
					Intent intentV = new Intent();
					intentV.setClass(activity, LocalVideoActivity.class);
					activity.startActivityForResult(intentV, REQUEST_CODE_2_LOCALVIDEO);
					break;
				default:
					break;
				}
			}
		});
		alert.show();
	}

	/**
	 * Toggles the description between two ellipsized lines and rowCount lines, swapping the arrow
	 * drawable; the flag flips after the new state is applied.
	 */
	public void showDetail(){
		if(isExpanded){
			imageUpdown.setBackgroundResource(R.drawable.community_activity_more_down_selector);
			tvInfo.setMaxLines(2);
			tvInfo.setEllipsize(TextUtils.TruncateAt.END);
		}else{
			tvInfo.setMaxLines(rowCount);
			imageUpdown.setBackgroundResource(R.drawable.community_activity_more_up_selector);
			tvInfo.setEllipsize(null);
		}
		isExpanded=!isExpanded;
	}

	/**
	 * start is an item offset and limit is a count, so page 2 requests start 36, limit 18. The
	 * request uses the topic name plus whatever tag, area and keyword filters are currently set.
	 */
	private void loadContentListData(int start,int limit) {

		WeiboController.topicWeiboList(BbsActivity.this,weiboTopicInfo.getTopicName(),
				weiboTopicInfo.getKeywords(),weiboTopicInfo.getTags(),weiboTopicInfo.getArea(), start, limit, 
				new Listener<Integer, List<WeiboInfo>>() {

					@Override
					public void onCallBack(Integer status,
							List<WeiboInfo> reply) {
						// A positive status is success and carries the total count; zero or less
						// is failure. On a failed later page, page is stepped back, so if page 3
						// (offset 54) fails, the next load-more asks for offset 54 again.
						if(status > 0){
							totalCount = status;
							tvTvs.setText(""+totalCount);
							List<WeiboInfo> list = reply;
							// Page 0 swaps in the reply list object. Later pages append to the
							// same list that the adapter already holds.
							if(page==0){
								weibos = list;
							}else{
								weibos.addAll(list);
							}
							// An empty result leaves the adapter's previous data and display
							// unchanged.
							if(weibos != null && weibos.size() > 0){
								adapter.setData(weibos, weiboTopicInfo.getTopicName());
								adapter.notifyDataSetChanged();
							}
							// With a total of 40 and 36 rows loaded, load-more is enabled; at 40
							// rows it is disabled.
							if(totalCount > weibos.size()){
								listView.setPullLoadEnable(true);
							}else{
								listView.setPullLoadEnable(false);
							}
						}else if(page > 0){
							page--;
						}
						// Runs on success and failure alike, so the refresh indicators and the
						// loading mask are always cleared.
						onLoad();
					}
				});
	}


	/**
	 * Fetches the topic by id. Only on success does it fill the header and start the first list
	 * load, so a failed detail request leaves the list empty.
	 */
	private void loadSectionDetail() {
		WeiboController.detailWeibo(BbsActivity.this, id, new Listener<Boolean, WeiboTopicInfo>() {

			@Override
			public void onCallBack(Boolean status,
					WeiboTopicInfo reply) {
				if(status){
					weiboTopicInfo = reply;
					// Clears the filters so the first list request is unfiltered, whatever values
					// the detail reply carried.
					weiboTopicInfo.setKeywords(null);
					weiboTopicInfo.setTags(null);
					weiboTopicInfo.setArea(null);
					
					tvInfo.setText(weiboTopicInfo.getDescription()==null?"暂无描述":weiboTopicInfo.getDescription());
					// Read right after setText and before setMaxLines(2), so it reflects the full
					// description; two lines or fewer hides the expand arrow.
					rowCount = tvInfo.getLineCount();
					tvInfo.setEllipsize(TextUtils.TruncateAt.END);
					QLLog.i("123", ""+rowCount);
					if(rowCount<=2){
						imageUpdown.setVisibility(View.GONE);
					}
					tvInfo.setMaxLines(2);
					tvNum.setText(""+weiboTopicInfo.getJoinCount());
					setTitle(weiboTopicInfo.getTopicName());	
					
					
					asyncImage.loadImage(weiboTopicInfo.getPicPath(), new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							
							headerIcon.setImageBitmap(bitmap);
							
						}
					});

					// The sort button and filter popup are only offered when the topic supplies a
					// non-empty secondary query.
					if(weiboTopicInfo.getSecondQuery() != null && !"".equals(weiboTopicInfo.getSecondQuery())){	
						btnSort.setVisibility(View.VISIBLE);
						filterPopupWindow.setData(weiboTopicInfo.getSecondQuery());

					}
					loadContentListData(0,18);
				}	
			}
		});
	}

	/**
	 * Ends both pull states, stamps the refresh time and hides the loading mask.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());

		removeLoaddingMask();
	}

	private void removeLoaddingMask(){
		maskLoadding.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 0, so the reply replaces the list.
		page = 0;
		loadContentListData(0,18);	
	}

	@Override
	public void onLoadMore() {
		// Offset is page times 18: the first load-more asks for items 18 to 35.
		page++;
		loadContentListData(page*18,18);	
	}


	/**
	 * Three successful cases are handled: a captured video Uri, a local video id from
	 * LocalVideoActivity, and a bitmap in the "data" extra. Any other result goes to the
	 * superclass.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// 程序正常执行并返回
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_2_VIDEO
				&& data.getData() != null) {

			// 开始视频上传
			UploadInfo uploadinfo = initUploadInfo(data.getData());
			// A null UploadInfo, from a null cursor or a thumbnail that could not be saved, means
			// the share screen is not opened.
			if(uploadinfo!=null){
				Intent dataIntent = new Intent();
				dataIntent.setClass(this, ShearSite.class);
				dataIntent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_VIDEO);
				dataIntent.putExtra("info", uploadinfo);
				// The share text is prefilled with "#topic#", the same marker the adapter strips
				// from post text.
				dataIntent.putExtra("content", "#"+weiboTopicInfo.getTopicName()+"#");
				startActivity(dataIntent);

			}
		} else if(resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_2_LOCALVIDEO ){
			// An id of 0 means no video was chosen, so nothing happens.
			long id = data.getLongExtra("id", 0);
			 if(id != 0){
			//创建UploadInfo对象
				 UploadInfo uploadinfo = initUploadInfo(id);
				// 上传
				if(uploadinfo!=null){
					Intent dataIntent = new Intent();
					dataIntent.setClass(this, ShearSite.class);
					dataIntent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_VIDEO);
					dataIntent.putExtra("info", uploadinfo);
					dataIntent.putExtra("content", "#"+weiboTopicInfo.getTopicName()+"#");
					startActivity(dataIntent);
				}
			 }
		}else if(resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_2_IMAGE
				) {
			
			// The bitmap is saved as a quality-100 JPEG under DCIM in a file named to the second.
			// Any exception resets the path to null so ShearSite is not opened.
			String picPath = null;
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bm = (Bitmap) extras.get("data");
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					String fileName = formatter.format(new Date()) + ".jpg";
					File file = new File(Environment
							.getExternalStorageDirectory(),
							"/DCIM/tiyuhiu/" + fileName);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					picPath = file.getAbsolutePath();
					FileOutputStream fos = new FileOutputStream(picPath);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					picPath = null;
				}
			}
			if(!TextUtils.isEmpty(picPath)){
				Intent dataIntent = new Intent();
				dataIntent.setClass(this, ShearSite.class);
				dataIntent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_IMAGE);
				dataIntent.putExtra("path",
						picPath);
				dataIntent.putExtra("content", "视频上传");
				startActivity(dataIntent);
			}
		
			
		}else{
			// Results for other request codes, or not RESULT_OK, fall through to the superclass.
			super.onActivityResult(requestCode, resultCode, data);  
		}
	}

	/**
	 * 初始化外站上传的Info
	 * 
	 * @param mVideoUri
	 * @return
	 */
	private UploadInfo initUploadInfo(Uri mVideoUri) {
		// Reads the display name and file path from the first row for the Uri, saves a thumbnail,
		// and builds an UploadInfo only when the thumbnail path is non-empty; a null cursor
		// returns null.
		UploadInfo uploadinfo = null;
		String[] proj = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Audio.Media.DURATION };
		// 获取视频的路径
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(mVideoUri, proj, null, null, null);
		if (c == null) {
			return uploadinfo;
		}
		c.moveToFirst();
		// 得到视频名称
		String videoName = c.getString(c
				.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		// 得到视频地址
		String videoPath = c.getString(c
				.getColumnIndex(MediaStore.Audio.Media.DATA));
		c.close();
		// 上传时命名

		SimpleDateFormat formatter1 = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS", Locale.getDefault());
		// The video and image upload names share this millisecond stamp and differ only by their
		// file extensions.
		String timeName = formatter1.format(new Date());
		String PicPath=ceratebitmap(videoPath);
		if(!TextUtils.isEmpty(PicPath)){
			uploadinfo = new UploadInfo();
			uploadinfo.setTitle(videoName);
			uploadinfo.setLocalVideoFilePath(videoPath);
			uploadinfo.setLocalImageFilePath(PicPath);
			uploadinfo.setVideoFileName(timeName + "."
					+ QLFileUtil.getFileExtension(new File(videoPath)));
			uploadinfo.setImageFileName(timeName + "."
					+ QLFileUtil.getFileExtension(new File(PicPath)));
			uploadinfo.setUploadDirectoyPath("video");
		}

		return uploadinfo;
	}

	/**
	 * 初始化外站上传的Info
	 * 
	 * @param id
	 * @return
	 */
	private UploadInfo initUploadInfo(long id) {
		// Looks up the external video table by _ID and returns null when the cursor is null, has
		// no rows, or the thumbnail cannot be saved. The cursor is closed whenever it is non-null.
		UploadInfo uploadinfo = null;

		ContentResolver mResolver = getContentResolver();
		Cursor c = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Video.Media._ID + "=" + id, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					String videoName = c .getString(c
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					// 得到视频地址
					String videoPath = c.getString(c
							.getColumnIndex(MediaStore.Video.Media.DATA));
					// 上传时命名
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS", Locale.getDefault());
					String timeName = formatter1.format(new Date());
					String PicPath=ceratebitmap(videoPath);
					if(!TextUtils.isEmpty(PicPath)){
						uploadinfo = new UploadInfo();
						uploadinfo.setTitle(videoName);
						uploadinfo.setLocalVideoFilePath(videoPath);
						uploadinfo.setLocalImageFilePath(PicPath);
						uploadinfo.setVideoFileName(timeName + "."
								+ QLFileUtil.getFileExtension(new File(videoPath)));
						uploadinfo.setImageFileName(timeName + "."
								+ QLFileUtil.getFileExtension(new File(PicPath)));
						uploadinfo.setUploadDirectoyPath("video");
					}

				}
			}
			c.close();
		}

		return uploadinfo;
	}


	// 保存缩略图
	private String ceratebitmap(String filePath) {
		// Makes a MINI_KIND video frame, fits it to 320x240 and writes it as a PNG under thumb/ in
		// the app's storage folder. It returns the absolute path, or null when no bitmap was
		// produced or writing threw.
		String path=null;
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filePath,
				MediaStore.Video.Thumbnails.MINI_KIND), 320, 240);
		if (bitmap != null) {
			try {
				String timeName = new SimpleDateFormat("yyyyMMddHHmmssSSS")
				.format(new Date()) + ".png";

				File file = new File(Public.getAppSdcardPath(), "thumb/" + timeName);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
				bos.flush();
				bos.close();
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 观点内容适配器
	 */
	class WeiboContentAdapter extends BaseAdapter{

		/**
		 * After setData this is the same list object as the activity's weibos, so appended pages
		 * show up after notifyDataSetChanged.
		 */
		private List<WeiboInfo> datas;
		/**
		 * Topic name whose "#name#" marker is removed from each post's text.
		 */
		private String title;
		/**
		 * Only mode 1 builds rows; for any other value getView returns convertView unchanged.
		 */
		private int showMode = 1;
		/**
		 * When true, images are loaded from cache only instead of being fetched.
		 */
		private boolean busy = false;
		private QLAsyncImage asyncImage;
		private LayoutInflater layoutInflater;
		public WeiboContentAdapter() {
			asyncImage = new QLAsyncImage(BbsActivity.this);
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Frees the adapter's own image loader, which is separate from the activity's header
		 * loader.
		 */
		public void release(){
			if(asyncImage != null){
				asyncImage.release();
			}
		}
		
		public void setData(List<WeiboInfo> datas,String title) {
			this.datas = datas;
			this.title = title;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (showMode) {
			case 1:
				convertView = getView1(position, convertView, parent);
				break;
			default:
				break;
			}
			return convertView;
		}

		public View getView1(int position, View convertView, ViewGroup parent) {
			ViewHolder1 tag = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_section_content, parent, false);
				tag = new ViewHolder1();
				tag.tv1 = (TextView) convertView.findViewById(R.id.tv_text1);// 标题
				tag.tv2 = (TextView) convertView.findViewById(R.id.tv_text2);// 内容
				tag.tv3 = (TextView) convertView.findViewById(R.id.tv_text3);// 时间
				tag.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);//图片
				tag.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
				tag.btnMask = convertView.findViewById(R.id.btn_mask);
				tag.lyIcon = convertView.findViewById(R.id.ly_icon);
				convertView.setTag(tag);
			} else {
				tag = (ViewHolder1) convertView.getTag();
			}

			// The position is stored on the mask view so the click handler reads the row's current
			// position after recycling. A post with an MP4 plays as video; otherwise, if it has a
			// picture, it opens in the image viewer.
			tag.btnMask.setTag(position);
			tag.btnMask.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					if(weibos.get(position).getVideoMp4() != null){
						// The "sectionId" extra is passed through from this activity's intent,
						// defaulting to -1.
						PlayerManager.playOriginalVideo(BbsActivity.this,weibos.get(position).getVideoId(),7,0,BbsActivity.this.getIntent().getIntExtra("sectionId", -1));
					}else if(weibos.get(position).getPicPath() != null){
						Intent intent = new Intent(BbsActivity.this, ImageScanActivity.class);
						intent.putExtra("PicPath", weibos.get(position).getPicPath());
						intent.putExtra("title", weibos.get(position).getVideoName());
						startActivity(intent);
					}

				}
			});

			WeiboInfo info = datas.get(position);

			// The picture area is shown only for posts with a picture path, and the title view is
			// always hidden.
			if(info.getPicPath() == null){
				tag.lyIcon.setVisibility(View.GONE);
			}else{
				tag.lyIcon.setVisibility(View.VISIBLE);
			}
			tag.tv1.setVisibility(View.GONE);
			if(info.getVideoMp4() == null){
				tag.ivType.setVisibility(View.GONE);
			}else{
				tag.ivType.setVisibility(View.VISIBLE);
			}

			// 修改内容，去除话题名
			String strContent = info.getWeiboContent();
			// Only the first marker is removed. With title "Cats", "hi #Cats# ok" gives index 3
			// and keeps the text from 3+4+2=9 onward, producing "hi  ok".
			int index_jing = strContent.indexOf("#" + title + "#");
			if (index_jing >= 0) {
				String str1 = strContent.substring(0, index_jing);
				String str2 = strContent.substring(index_jing
						+ title.length() + 2);
				strContent = str1 + str2;
			}
			tag.tv2.setText(strContent);
			tag.tv2.setTextColor(Color.BLACK);

			tag.tv2.setSingleLine(false);

			String date = Public.formatterDate.format(info
					.getCreateTime());
			tag.tv3.setText(date);
			if(tag.lyIcon.getVisibility() == View.VISIBLE){
				if(busy){
					asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
				}else{
					asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
				}
				String imgUrl = Public.addParamsToImageUrl(info.getPicPath(), 120, 40);
				final ImageView icon = tag.ivIcon;
				// Tagging the icon with its URL and setting a placeholder first means the callback
				// only sets the bitmap if the view is still tagged with that URL. This stops a
				// recycled row from showing an earlier row's image.
				icon.setTag(imgUrl);
				icon.setImageResource(R.drawable.nodata_list_cf);
				asyncImage.loadImage(imgUrl, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null && icon.getTag() != null && imageUrl.equals(icon.getTag().toString())) {
							icon.setImageBitmap(bitmap);
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Row views are looked up once per inflated row and reused through the view's tag.
		 */
		public class ViewHolder1 {
			public TextView tv1;// 标题
			public TextView tv2;// 内容
			public TextView tv3;// 时间
			public ImageView ivIcon;// 图片
			public ImageView ivType;// 类型img
			public View btnMask;
			public View lyIcon;
		}
	}
}
