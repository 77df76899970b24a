/*
 * Binds a list of GameInfo to rows showing name, icon, rating, size, download count and type, plus
 * a ManageButton whose style follows the download state. getView reads the shared static maps in
 * GameCenterApplication to choose progress-bar visibility and button style, and updates those maps
 * as it sees each status. These maps are downloadMap (game id to DownloadItem), downloadingMap and
 * mapping (download id to game id). A button tap first passes an optional download-agreement
 * check. startDownload(GameInfo, String) then acts on the button label and ends with
 * notifyDataSetChanged, so getView rebinds every row with the new state.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.cache.LdSharedPrefDao;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.util.ApkUtils;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.ManageButton;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.cache.JPExternalOverFroyoUtils;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendationAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GameInfo> gameInfos;

	private DownloadManager mDownloadManager;
	private String localUri;
	private JPBitmapCacheWork imageFetcher;
	private LayoutInflater inflater;
	// 使用map更加仔细将view进行重用
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public RecommendationAdapter(Context context,
			ArrayList<GameInfo> gameInfos, DownloadManager downloadManager,
			GameCenterApplication gameCenterApplication) {
		this.gameInfos = gameInfos;
		this.mContext = context;
		this.mDownloadManager = downloadManager;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Icons are decoded at 128 dp converted to pixels for both sizes, show empty_photo while
		// loading, and share the application's file cache.
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				context, DensityUtils.dipTopx(context, 128),
				DensityUtils.dipTopx(context, 128));
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(context,
				R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(context);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication()
				.getFileCache());
	}

	public int getCount() {
		return gameInfos.size();
	}

	public Object getItem(int position) {
		return gameInfos.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so it is only stable while the list order stays the same.
		return position;
	}

	static class ViewHolder {
		ImageView icon;// 游戏图标
		TextView gameName;// 游戏名称
		RatingBar star;// 星星
		TextView size;// apk大小
		TextView downloadCount;// 下载人数
		TextView type;// 游戏类型
		ManageButton downloadBtn;// 游戏下载按钮
		LinearLayout layout;
		ProgressBar progressBar;
		TextView downloadUrl;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// The first bind of a position inflates and caches a view. Later binds reuse that cached
		// view, whatever convertView holds.
		if (lmap.get(position) == null) {
			// Inflating with a null parent means the layout root's own layout_ attributes are not
			// applied.
			view = inflater.inflate(R.layout.game_general_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.game_icon);
			holder.gameName = (TextView) view.findViewById(R.id.game_name);
			holder.layout = (LinearLayout) view.findViewById(R.id.game_layout_bottom);
			holder.star = (RatingBar) view.findViewById(R.id.game_star_rating);
			holder.size = (TextView) view.findViewById(R.id.game_apk_size);
			holder.downloadCount = (TextView) view.findViewById(R.id.game_download_count);
			holder.type = (TextView) view.findViewById(R.id.game_type);
			holder.downloadBtn = (ManageButton) view
					.findViewById(R.id.game_download_button);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.game_progressbar);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		GameInfo gameinfo = gameInfos.get(position);
		holder.gameName.setText(gameinfo.getGameName());
		imageFetcher.loadFormCache(gameinfo.getIconUrl(), holder.icon);
		// Star and size are strings parsed here, so a non-numeric value throws
		// NumberFormatException out of getView.
		holder.star.setRating(Float.parseFloat(gameinfo.getStar()));
		holder.size.setText(Utils.bytes2kb(Long.parseLong(gameinfo.getSize())));
		holder.downloadCount.setText(Utils.formatDownloadTimes(gameinfo
				.getDownloadTimes()));
		holder.type.setText(gameinfo.getGameType());

		// 判断下载状态
		DownloadItem downloadItem = GameCenterApplication.downloadMap.get(gameinfo.getGameId());
		if (downloadItem != null) {
			// Only the five DownloadManager statuses are handled. Any other value leaves
			// visibility and button style as the reused view last had them.
			switch (downloadItem.getStatus()) {
			case DownloadManager.STATUS_PENDING:// 下载等待
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStyleCancel();
				break;
			// Running records the game id, stored as both key and value, in downloadingMap.
			// Paused, successful and failed each remove it, so the map holds only games last seen
			// running.
			case DownloadManager.STATUS_RUNNING:// 下载中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStylePause();
				int downloadProgress = downloadItem.getProgress();
				holder.progressBar.setProgress(downloadProgress);
				// 下载中的记录
				if(GameCenterApplication.downloadingMap.get(gameinfo.getGameId()) == null){
					GameCenterApplication.downloadingMap.put(gameinfo.getGameId(), gameinfo.getGameId());
				}
				break;
			case DownloadManager.STATUS_PAUSED:// 下载暂停
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(downloadItem.getProgress());
				holder.downloadBtn.setButtonStyleContinue();
				// 下载中取消暂停的记录
				if(GameCenterApplication.downloadingMap.get(gameinfo.getGameId()) != null){
					GameCenterApplication.downloadingMap.remove(gameinfo.getGameId());
				}
				break;
			case DownloadManager.STATUS_SUCCESSFUL:// 下载完成
				JPLogger.d(RecommendationAdapter.this, "下载完成："+downloadItem.getDownloadId());
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.downloadBtn.setButtonStyleInstall();
				// 下载中取消完成的记录
				if(GameCenterApplication.downloadingMap.get(gameinfo.getGameId())!=null){
					GameCenterApplication.downloadingMap.remove(gameinfo.getGameId());
				}
				break;
			// The toast shows on this bind. The entry is then dropped from mapping and downloadMap
			// and the download row is marked deleted, so the next bind takes the no-download
			// branch.
			case DownloadManager.STATUS_FAILED:// 下载失败
				Toast.makeText(mContext, "下载 " + gameinfo.getGameName() + " 失败,请检查网络之后重试", Toast.LENGTH_LONG).show();
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				// 清除数据
				GameCenterApplication.mapping.remove(downloadItem.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameinfo.getGameId());
				mDownloadManager.markRowDeleted(gameinfo.getGameId());
				holder.downloadBtn.setButtonStyleDownload();
				// 下载中取消失败的记录
				if(GameCenterApplication.downloadingMap.get(gameinfo.getGameId())!=null){
					GameCenterApplication.downloadingMap.remove(gameinfo.getGameId());
				}
				break;
			}
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.downloadBtn.setButtonStyleDownload();
		}
		// This runs after the status switch, so an installed package always shows Open, whatever
		// its download state.
		if(ApkUtils.checkAPP(mContext, gameinfo.getPackageName())){
			holder.downloadBtn.setButtonStyleOpen();
		}
		// A fresh listener is set on each bind. It reads gameInfos at click time and passes the
		// button's current label as the action to perform.
		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManageButton btn = (ManageButton) v;
				final String text = btn.getText().toString();
				final GameInfo gameInfo = gameInfos.get(position);
				// When the settings require the agreement and none is recorded, only the agreement
				// screen opens. Nothing downloads until a later tap.
				if (GameCenterSdk.getInstance().getSettings()
						.isShowDownloadAgreement()) {
					if (LdSharedPrefDao.getInstance().checkDownloadAgreement()) {
						startDownload(gameInfo, text);
					} else {
						GameCenterSdk.getInstance()
								.openDownloadAgreement(mContext);
					}
				} else {
					startDownload(gameInfo, text);
				}
			}
		});
		return view;
	}

	/**
	 * Dispatches on the button label by comparing it with string resources. Pause, resume and
	 * cancel act only when the stored status is running, paused or pending respectively. Every
	 * path ends in notifyDataSetChanged so rows rebind.
	 */
	public void startDownload(GameInfo gameInfo, String text) {
		// This item is looked up once before the dispatch. Pause, resume and cancel act only if it
		// exists with the matching status, so a label out of step with the stored status does
		// nothing.
		DownloadItem downloadItem = GameCenterApplication.downloadMap.get(gameInfo.getGameId());
		if (mContext.getResources().getString(R.string.download).equals(text)) {
			long downloadId = startDownload(gameInfo);
			// A result of -1 means no storage or a failed enqueue. No maps are touched then, so
			// after the notify the row still offers download.
			if (downloadId != -1) {
				DownloadItem item = new DownloadItem();
				item.setDownloadId(downloadId);
				item.setId(gameInfo.getGameId());
				// The mapping entry lets a lookup by download id find the game id for this item.
				GameCenterApplication.downloadMap.put(gameInfo.getGameId(), item);
				// downloadId与gameid关联
				GameCenterApplication.mapping
						.put(downloadId, gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.pause)
				.equals(text)) {

			if (downloadItem != null
					&& downloadItem.getStatus() == DownloadManager.STATUS_RUNNING) {
				mDownloadManager.pauseDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.resume)
				.equals(text)) {
			if (downloadItem != null
					&& downloadItem.getStatus() == DownloadManager.STATUS_PAUSED) {
				mDownloadManager.resumeDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.cancel)
				.equals(text)) {
			if (downloadItem != null
					&& downloadItem.getStatus() == DownloadManager.STATUS_PENDING) {
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				GameCenterApplication.mapping.remove(downloadItem.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.complete)
				.equals(text)) {
			// 打开文件安装
			DownloadManager.Query query = new DownloadManager.Query()
					.setOnlyIncludeVisibleInDownloadsUi(true);
			query.setFilterByGameId(gameInfo.getGameId());
			// The query covers only rows visible in the downloads UI for this game. If there are
			// several rows, the loop keeps the last row's local_uri. If there are none, localUri
			// stays null and nothing opens.
			Cursor cursor = mDownloadManager.query(query);
			int mLocalUriColumnId = cursor
					.getColumnIndexOrThrow("local_uri");
			localUri = null;
			while (cursor.moveToNext()) {
				localUri = cursor.getString(mLocalUriColumnId);
			}
			cursor.close();
			if (localUri != null) {
				ApkUtils.openFile(mContext, Uri.parse(localUri));
			}
		} else if(mContext.getResources().getString(R.string.open)
				.equals(text)){
			ApkUtils.openGame(mContext, gameInfo.getPackageName());
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the enqueue id, or -1 when external storage is missing (with a toast) or when
	 * parsing or enqueueing throws (stack trace printed). Files go to the app's external files
	 * directory under gamecenter_download.
	 */
	private long startDownload(GameInfo gameInfo) {

		long downloadId = -1;
		if (!JPExternalOverFroyoUtils.hasExternalStorage()) {
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试",
					Toast.LENGTH_LONG).show();
			return downloadId;
		}
		try {
			String uriString = gameInfo.getDownloadUrl();
			Uri uri = Uri.parse(uriString);
			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setDestinationInExternalFilesDir(
					mContext.getApplicationContext(),
					"gamecenter_download", "");
			req.setGameId(gameInfo.getGameId());
			req.setDescription("下载中……");
			req.setTitle(gameInfo.getGameName());
			downloadId = mDownloadManager.enqueue(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadId;
	}

}
