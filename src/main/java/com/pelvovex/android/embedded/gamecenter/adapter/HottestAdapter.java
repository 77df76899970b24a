/*
 * Shows a list of games, each row with an icon, name, rating, size, download count, type, a
 * progress bar and one action button that follows the game's download state. That state lives in
 * static maps on GameCenterApplication: downloadMap from game id to DownloadItem, mapping from
 * download id to game id, and downloadingMap of game ids seen running, and getView reads and
 * prunes them on every bind. A click passes the button's text to startDownload, which enqueues,
 * pauses, resumes, cancels, opens the downloaded file or launches the game, then calls
 * notifyDataSetChanged so every row is rebound from the updated maps.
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

public class HottestAdapter extends BaseAdapter
{

	private ArrayList<GameInfo> gameInfos;

	private Context mContext;
	private JPBitmapCacheWork imageFetcher;
	private DownloadManager mDownloadManager;
	/**
	 * Reset to null before each query in the complete branch, so a query that returns no rows
	 * leaves nothing to open.
	 */
	private String localUri;
	/**
	 * Holds one inflated row per position for the adapter's lifetime; getView ignores convertView
	 * and reuses only the view stored under its own position, so rows are never shared between
	 * positions.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	private LayoutInflater inflater;

	@SuppressWarnings("static-access")
	public HottestAdapter(Context context, ArrayList<GameInfo> gameInfos,
			DownloadManager mDownloadManager,
			GameCenterApplication mGameCenterApplication)
	{
		this.gameInfos = gameInfos;
		this.mContext = context;
		this.mDownloadManager = mDownloadManager;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				context, DensityUtils.dipTopx(context, 128),
				DensityUtils.dipTopx(context, 128));
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(context, R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(context);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
	}

	public int getCount()
	{
		return gameInfos.size();
	}

	public Object getItem(int position)
	{
		return gameInfos.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View itemView;
		ViewHolder holder;
		// The first request for a position inflates and caches its row; later requests for that
		// position get the same view back and only rebind its data.
		if (lmap.get(position) == null)
		{

			itemView = inflater.inflate(R.layout.game_general_item, null);

			holder = new ViewHolder();

			holder.icon = (ImageView) itemView.findViewById(R.id.game_icon);
			holder.gameName = (TextView) itemView
					.findViewById(R.id.game_name);
			holder.layout = (LinearLayout) itemView
					.findViewById(R.id.game_layout_bottom);
			holder.star = (RatingBar) itemView
					.findViewById(R.id.game_star_rating);
			holder.size = (TextView) itemView.findViewById(R.id.game_apk_size);
			holder.downloadCount = (TextView) itemView
					.findViewById(R.id.game_download_count);
			holder.type = (TextView) itemView.findViewById(R.id.game_type);

			holder.downloadBtn = (ManageButton) itemView
					.findViewById(R.id.game_download_button);

			holder.progressBar = (ProgressBar) itemView
					.findViewById(R.id.game_progressbar);

			lmap.put(position, itemView);
			itemView.setTag(holder);

		} else
		{
			itemView = lmap.get(position);
			holder = (ViewHolder) itemView.getTag();

		}

		final GameInfo gameInfo = gameInfos.get(position);

		holder.gameName.setText(gameInfo.getGameName());

		imageFetcher.loadFormCache(gameInfo.getIconUrl(), holder.icon);
		// The star string must parse as a float and the size string as a long; a non-numeric value
		// throws NumberFormatException during binding.
		holder.star.setRating(Float.parseFloat(gameInfo.getStar()));
		holder.size.setText(Utils.bytes2kb(Long.parseLong(gameInfo.getSize())));
		holder.downloadCount.setText(Utils.formatDownloadTimes(gameInfo
				.getDownloadTimes()));
		holder.type.setText(gameInfo.getGameType());

		// No entry for the game means no download is known, so the else branch shows the info row
		// and the download button.
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo
				.getGameId());
		if (di != null)
		{
			int status = di.getStatus();
			switch (status)
			{
			case DownloadManager.STATUS_PAUSED:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(di.getProgress());
				holder.downloadBtn.setButtonStyleContinue();

				// Paused, successful and failed downloads all leave downloadingMap, while a
				// running one is added to it, so the map holds only games whose last bind saw them
				// running.
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null)
				{
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				JPLogger.d(this, "下载完成：" + di.getDownloadId());
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.downloadBtn.setButtonStyleInstall();
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null)
				{
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			// A failed download is dropped from mapping, downloadMap and the download manager's
			// rows, so the next bind falls into the no-entry branch and shows the download button
			// again; the toast therefore appears on one bind only.
			case DownloadManager.STATUS_FAILED:
				Toast.makeText(mContext,
						"下载 " + gameInfo.getGameName() + " 失败,请检查网络之后重试", 1)
						.show();
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				GameCenterApplication.mapping.remove(di.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				holder.downloadBtn.setButtonStyleDownload();
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null)
				{
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			case DownloadManager.STATUS_RUNNING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStylePause();
				holder.progressBar.setProgress(di.getProgress());
				if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) == null)
				{
					GameCenterApplication.downloadingMap.put(gameInfo.getGameId(), gameInfo.getGameId());
				}
				break;
			// A pending download shows the progress bar but sets no progress and offers cancel,
			// which startDownload accepts only while the status is still pending.
			case DownloadManager.STATUS_PENDING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.INVISIBLE);
				holder.downloadBtn.setButtonStyleCancel();
				break;
			}
		} else
		{
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.downloadBtn.setButtonStyleDownload();
		}
		// Checked after the status switch so that an installed package always ends with the open
		// style, whatever the download status was.
		if (ApkUtils.checkAPP(mContext, gameInfo.getPackageName()))
		{
			holder.downloadBtn.setButtonStyleOpen();
		}

		holder.downloadBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The action is whatever text the button shows, matched in startDownload against
				// string resources, and the game is looked up again by position at click time.
				ManageButton manageBtn = (ManageButton) v;
				String str = manageBtn.getText().toString();
				GameInfo gameInfo = gameInfos.get(position);
				// When the settings require a download agreement and it has not been accepted, the
				// agreement screen opens and no action runs; the user must click again afterwards.
				if(GameCenterSdk.getInstance().getSettings().isShowDownloadAgreement()){
					if(LdSharedPrefDao.getInstance().checkDownloadAgreement()){
						startDownload(gameInfo, str);
					}else{
						GameCenterSdk.getInstance().openDownloadAgreement(mContext);
					}
				}else{
					startDownload(gameInfo, str);
				}
				
			}
		});

		return itemView;
	}

	/**
	 * Compares the action text with the download, pause, resume, cancel, complete and open string
	 * resources in that order; text matching none of them only triggers the final
	 * notifyDataSetChanged.
	 */
	public void startDownload(GameInfo gameInfo, String action)
	{
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo
				.getGameId());
		if (mContext.getResources().getString(R.string.download).equals(action))
		{
			long downloadId = startDownload(gameInfo);
			// -1 comes from the private overload when external storage is missing or enqueueing
			// throws, and in that case nothing is recorded in the maps.
			if (downloadId != -1)
			{
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setDownloadId(downloadId);
				downloadItem.setId(gameInfo.getGameId());
				GameCenterApplication.downloadMap.put(gameInfo.getGameId(),
						downloadItem);
				// Recording the download id under the game id lets code holding only a download id
				// find its game, and the cancel and failed paths remove this entry again.
				GameCenterApplication.mapping.put(downloadId,
						gameInfo.getGameId());
			}

		} else if (mContext.getResources().getString(R.string.pause)
				.equals(action))
		{
			// Each control acts only when the stored status matches it: pause needs running, resume
			// needs paused, cancel needs pending.
			if (di != null
					&& di.getStatus() == DownloadManager.STATUS_RUNNING)
			{
				mDownloadManager.pauseDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.resume)
				.equals(action))
		{
			if (di != null && di.getStatus() == DownloadManager.STATUS_PAUSED)
			{
				mDownloadManager.resumeDownload(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.cancel)
				.equals(action))
		{
			// Cancel clears the same three places the failed branch of getView clears: the
			// manager's row, mapping and downloadMap.
			if (di != null && di.getStatus() == DownloadManager.STATUS_PENDING)
			{
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				GameCenterApplication.mapping.remove(di.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
			}
		} else if (mContext.getResources().getString(R.string.complete)
				.equals(action))
		{
			// Finds this game's rows through the game id that the private startDownload attached
			// to the request.
			DownloadManager.Query baseQuery = new DownloadManager.Query()
					.setOnlyIncludeVisibleInDownloadsUi(true);
			baseQuery.setFilterByGameId(gameInfo
					.getGameId());
			Cursor cursor = mDownloadManager.query(baseQuery);
			int mLocalUriColumnId = cursor
					.getColumnIndexOrThrow("local_uri");
			localUri = null;
			// If several rows match, the last one's local_uri wins; for example, two rows with
			// uris a and b leave localUri as b.
			while (cursor.moveToNext())
			{
				localUri = cursor.getString(mLocalUriColumnId);
			}
			cursor.close();
			if (localUri != null) {
				ApkUtils.openFile(mContext, Uri.parse(localUri));
			}

		} else if (mContext.getResources().getString(R.string.open)
				.equals(action))
		{
			ApkUtils.openGame(mContext, gameInfo.getPackageName());
		}
		// Runs for every action, failed or skipped ones included, so each row is rebound from the
		// current maps.
		notifyDataSetChanged();
	}

	/**
	 * Returns the id from DownloadManager.enqueue, or -1 when external storage is unavailable or
	 * building or enqueueing the request throws.
	 */
	private long startDownload(final GameInfo gameInfo)
	{
		long downloadId = -1;
		if (!JPExternalOverFroyoUtils.hasExternalStorage())
		{
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试", Toast.LENGTH_LONG).show();
		} else
		{
			try
			{
				String url = gameInfo.getDownloadUrl();
				Uri srcUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						srcUri);
				// The file is saved under a gamecenter_download folder in the app's external files
				// directory, with an empty string as the last argument.
				request.setDestinationInExternalFilesDir(
						mContext.getApplicationContext(),
						"gamecenter_download", "");
				// Tags the request with the game id so the complete branch of the public
				// startDownload can filter by it.
				request.setGameId(gameInfo.getGameId());
				request.setDescription("下载中……");
				request.setTitle(gameInfo.getGameName());
				downloadId = mDownloadManager.enqueue(request);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return downloadId;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView gameName;
		LinearLayout layout;
		RatingBar star;
		TextView size;
		TextView downloadCount;
		TextView downloadUrl;
		TextView type;

		ManageButton downloadBtn;
		ProgressBar progressBar;
	}

}
