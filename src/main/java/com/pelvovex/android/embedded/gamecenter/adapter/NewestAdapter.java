/*
 * Binds a list of games to list rows, each showing the game's icon, rating, size, download count
 * and type, plus one button whose state follows that game's download. Each row reads the game's
 * download status from the application's shared download map, then sets its progress bar, info
 * area and button style to match, and keeps the shared downloading map in step. A button click
 * takes the button's current label and, after an optional download agreement check, passes it to
 * startDownload, which starts, pauses, resumes, cancels, installs or opens. Starting a download
 * enqueues a request with the download manager and records the returned id in the shared maps;
 * every action then refreshes the list.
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

public class NewestAdapter extends BaseAdapter {
	private ArrayList<GameInfo> gameInfos;
	private Context mContext;
	private LayoutInflater inflater;
	private DownloadManager mDownloadManager;
	/**
	 * Set only by the install branch of startDownload, where it ends up holding the last local URI
	 * found for the game, or null when none was found.
	 */
	private String localUri;
	/**
	 * Row views keyed by list position: each position is inflated once and reused on later calls,
	 * so convertView is never consulted and the map gains one entry per position shown.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	/**
	 * Loads game icons through the application's file cache, downloading and sizing them, and
	 * shows the empty photo drawable while loading.
	 */
	private JPBitmapCacheWork imageFetcher;

	public NewestAdapter(Context context, ArrayList<GameInfo> gameInfos, DownloadManager mDownloadManager, GameCenterApplication mGameCenterApplication) {
		this.gameInfos = gameInfos;
		this.mContext = context;
		this.mDownloadManager = mDownloadManager;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both dimensions are 128 dp converted to pixels for the current screen, e.g. 256 px at a
		// density of 2.0.
		JPDownloadBitmapHandler bitmapFetcher = new JPDownloadBitmapHandler(context, DensityUtils.dipTopx(context, 128),
				DensityUtils.dipTopx(context, 128));
		JPBitmapCallBackHanlder bitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		bitmapCallBackHanlder.setLoadingImage(context, R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(context);
		imageFetcher.setProcessDataHandler(bitmapFetcher);
		imageFetcher.setCallBackHandler(bitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
	}

	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return gameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a game only while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;
		// 每个位置的视图只创建一次并缓存
		if (viewMap.get(position) == null) {
			view = inflater.inflate(R.layout.game_general_item, null);
			holder = new ViewHolder();

			// 获取条目控件对象
			holder.icon = (ImageView) view.findViewById(R.id.game_icon);
			holder.gameName = (TextView) view.findViewById(R.id.game_name);
			holder.layout = (LinearLayout) view.findViewById(R.id.game_layout_bottom);
			holder.star = (RatingBar) view.findViewById(R.id.game_star_rating);
			holder.size = (TextView) view.findViewById(R.id.game_apk_size);
			holder.downloadCount = (TextView) view.findViewById(R.id.game_download_count);
			holder.type = (TextView) view.findViewById(R.id.game_type);
			holder.downloadBtn = (ManageButton) view.findViewById(R.id.game_download_button);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.game_progressbar);

			viewMap.put(position, view);
			// The holder is kept as the view's tag so the cached branch can recover the controls
			// without looking them up again.
			view.setTag(holder);
		} else {
			view = viewMap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		GameInfo gameInfo = gameInfos.get(position);

		holder.gameName.setText(gameInfo.getGameName());

		imageFetcher.loadFormCache(gameInfo.getIconUrl(), holder.icon);
		// Star and size arrive as strings and are parsed here; a non-numeric value throws and
		// stops binding this row.
		holder.star.setRating(Float.parseFloat(gameInfo.getStar()));
		holder.size.setText(Utils.bytes2kb(Long.parseLong(gameInfo.getSize())));
		holder.downloadCount.setText(Utils.formatDownloadTimes(gameInfo.getDownloadTimes()));
		holder.type.setText(gameInfo.getGameType());

		// The shared download map is keyed by game id; no entry means no tracked download, which
		// the else branch shows as a plain download button.
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo.getGameId());

		if (di != null) {
			int status = di.getStatus();

			// A status not listed here leaves the controls as last set, which carries over because
			// each position reuses its own view.
			switch (status) {
			case DownloadManager.STATUS_PENDING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStyleCancel();
				break;
			case DownloadManager.STATUS_RUNNING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStylePause();
				int progess = di.getProgress();
				holder.progressBar.setProgress(progess);
				// Running games are entered in the shared downloading map, keyed and valued by
				// game id; the paused, successful and failed cases remove that entry again.
				if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) == null) {
					GameCenterApplication.downloadingMap.put(gameInfo.getGameId(), gameInfo.getGameId());
				}
				break;
			case DownloadManager.STATUS_PAUSED:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(di.getProgress());
				holder.downloadBtn.setButtonStyleContinue();
				if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo.getGameId());
				}
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				JPLogger.d(this, "下载完成：" + di.getDownloadId());
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.downloadBtn.setButtonStyleInstall();
				if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo.getGameId());
				}
				break;
			// A failed download is reset while it is shown: its id mapping and download entry are
			// dropped and its row marked deleted, so the next bind falls into the no-download
			// branch.
			case DownloadManager.STATUS_FAILED:
				Toast.makeText(mContext, "下载 " + gameInfo.getGameName() + " 失败,请检查网络之后重试", Toast.LENGTH_LONG).show();
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				GameCenterApplication.mapping.remove(di.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				holder.downloadBtn.setButtonStyleDownload();
				if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo.getGameId());
				}
				break;
			}
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.downloadBtn.setButtonStyleDownload();
		}

		// An installed package overrides any download state, so the button is switched to opening
		// the game.
		if (ApkUtils.checkAPP(mContext, gameInfo.getPackageName())) {
			holder.downloadBtn.setButtonStyleOpen();
		}
		// A new listener is set on every bind; it looks the game up by position when clicked
		// rather than keeping the one bound here.
		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManageButton btn = (ManageButton) v;
				String action = btn.getText().toString();
				GameInfo gameInfo = gameInfos.get(position);
				// When the SDK settings require the download agreement, the action runs only once
				// it has been accepted; otherwise the agreement screen opens and nothing else
				// happens.
				if (GameCenterSdk.getInstance().getSettings().isShowDownloadAgreement()) {
					if (LdSharedPrefDao.getInstance().checkDownloadAgreement()) {
						startDownload(gameInfo, action);
					} else {
						GameCenterSdk.getInstance().openDownloadAgreement(mContext);
					}
				} else {
					startDownload(gameInfo, action);
				}
			}

		});
		return view;
	}

	/**
	 * Picks the action by comparing the label with string resources; a label that matches none of
	 * them only refreshes the list.
	 */
	public void startDownload(GameInfo gameInfo, String action) {
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo.getGameId());
		if (mContext.getResources().getString(R.string.download).equals(action)) {
			long id = startDownload(gameInfo);
			// -1 means nothing was enqueued; for an id such as 42, the game gets a new
			// DownloadItem in the download map and the mapping records 42 to the game id, so later
			// events for that id can find the game.
			if (id != -1) {
				DownloadItem dix = new DownloadItem();
				dix.setDownloadId(id);
				dix.setId(gameInfo.getGameId());
				GameCenterApplication.downloadMap.put(gameInfo.getGameId(), dix);
				GameCenterApplication.mapping.put(id, gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.pause).equals(action)) {
			// Pause, resume and cancel act only when the tracked status fits the action, so a
			// label left over from an earlier status does nothing.
			if (di != null && di.getStatus() == DownloadManager.STATUS_RUNNING) {
				mDownloadManager.pauseDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.resume).equals(action)) {
			if (di != null && di.getStatus() == DownloadManager.STATUS_PAUSED) {
				mDownloadManager.resumeDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.cancel).equals(action)) {
			if (di != null && di.getStatus() == DownloadManager.STATUS_PENDING) {
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				GameCenterApplication.mapping.remove(di.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.complete).equals(action)) {
			// Only rows visible in the downloads UI for this game are queried; if several match,
			// the loop keeps the last row's local URI, and with no rows localUri stays null and no
			// file opens.
			DownloadManager.Query mQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
			mQuery.setFilterByGameId(gameInfo.getGameId());
			Cursor cursor = mDownloadManager.query(mQuery);
			int mLocalUriColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);

			localUri = null;
			while (cursor.moveToNext()) {
				localUri = cursor.getString(mLocalUriColumnId);
			}
			cursor.close();
			if (localUri != null) {
				ApkUtils.openFile(mContext, Uri.parse(localUri));
			}
		} else if (mContext.getResources().getString(R.string.open).equals(action)) {
			ApkUtils.openGame(mContext, gameInfo.getPackageName());
		}
		// The refresh rebinds every row, so buttons and progress pick up the changed shared maps.
		notifyDataSetChanged();
	}

	/**
	 * Returns the download manager's id for the new request, or -1 when external storage is
	 * unavailable or building or enqueueing the request throws.
	 */
	private long startDownload(GameInfo gameInfo) {
		long id = -1;
		if (!JPExternalOverFroyoUtils.hasExternalStorage()) {
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试", Toast.LENGTH_LONG).show();
		} else {
			try {
				String url = gameInfo.getDownloadUrl();
				Uri uri = Uri.parse(url);
				DownloadManager.Request rq = new DownloadManager.Request(uri);
				// Files go to the gamecenter_download folder under the application's external
				// files directory, with an empty subpath.
				rq.setDestinationInExternalFilesDir(mContext.getApplicationContext(), "gamecenter_download", "");
				rq.setGameId(gameInfo.getGameId());
				rq.setDescription("下载中……");
				rq.setTitle(gameInfo.getGameName());
				id = mDownloadManager.enqueue(rq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	// 用于管理holder中的控件
	static class ViewHolder {
		TextView gameName;
		TextView downloadUrl;
		ImageView icon;
		LinearLayout layout;
		RatingBar star;
		TextView size;
		TextView downloadCount;
		TextView type;
		ManageButton downloadBtn;
		ProgressBar progressBar;
	}

}
