/*
 * Shows the video download tasks of a DownloadManager reached by binding DownloadService, with
 * unfinished tasks listed before completed ones. The adapter works from its own copies of the
 * manager's two lists, re-taken on each notifyDataSetChanged. The UpdateListener forwards progress
 * and completion events through a Handler, so those refreshes run on the handler's thread. Taps
 * pause, resume or play a task, while the status icon, the checkboxes and a drag-selection overlay
 * switch rows into an edit mode whose selected rows delete() removes. The service is started in
 * onCreate, bound in onResume and unbound in onPause; the listener is added on connection and
 * removed in onStop.
 */
package com.ng.activity.my;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.data.manager.PlayerManager;
import com.ng.downloader.core.DownloadManager;
import com.ng.downloader.core.DownloadService;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.core.UpdateListener;

import java.io.File;
import java.util.ArrayList;

import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLFileUtil;
import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

/***************************************************
 * @Description 下载：
 * 
 ***************************************************/ 
@SuppressLint("HandlerLeak")
public class FragmentDownload extends BaseFragment implements AdapterView.OnItemClickListener {
	/** TAG */
	private final String tag = FragmentDownload.class.getSimpleName();
	/** 容器布局 */
	private View contentView;
	/** 显示列表 */
	private ListView listView;
	/** 正在下载的列表 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<Downloader>();
	/** 下载完成的列表 */
	private ArrayList<Downloader> completedTaskes = new ArrayList<Downloader>();
	/** 下载管理器 */
	protected DownloadManager downloadMgr = null;
	/** 定义兆字节 */
	private static final double MB = 1024;
	/** 定义千兆字节 */
	private static final double GB = 1024 * 1024;

	/**
	 * Starting the service, not only binding it, keeps it running after onPause unbinds. Like the
	 * bind and unbind calls below, it goes through the parent activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动下载服务
		getActivity().getParent().startService(new Intent(getActivity().getParent(), DownloadService.class));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// contentView must be set before setAdapter, because ListView.setAdapter calls getCount,
		// which shows or hides the empty-list view inside contentView.
		contentView = inflater.inflate(R.layout.downloader_fragment, null);
		listView = (ListView) contentView.findViewById(R.id.listview);
		TextView memorySize = (TextView) contentView.findViewById(R.id.memorySize);
		listView.setOnItemClickListener(this);
		// The adapter's lists are still empty here, so the empty-list view shows until the service
		// connects and the lists are copied.
		listView.setAdapter(adapter);
		// Both sizes are in bytes; Formatter turns them into readable text for the storage line.
		long totalSize = QLFileUtil.getTotalExternalMemorySize();
		long availableSize = QLFileUtil.getAvailableExternalMemorySize();
		// 文件大小格式化
		String total = Formatter.formatFileSize(getActivity(), totalSize);
		String available = Formatter.formatFileSize(getActivity(), availableSize);
		memorySize.setText("总内存："+total+"\t\t\t剩余内存："+available);
		// Runs after contentView is set, since it looks up the slide overlay inside it.
		initSlideView();
		return contentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Bound on every resume; onServiceConnected then fetches the manager and registers the
	 * listener again.
	 */
	@Override
	public void onResume() {
		// 绑定管理服务
		getActivity().getParent().bindService(new Intent(getActivity().getParent(), DownloadService.class), serviceConn, Context.BIND_AUTO_CREATE);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// 解除绑定管理服务
		getActivity().getParent().unbindService(serviceConn);
		super.onPause();
	}

	/**
	 * Stops progress callbacks while hidden. downloadMgr itself is kept and is replaced on the
	 * next connection.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (downloadMgr != null) {
			// 删除下载监听器
			downloadMgr.removeListener(fdListener);
		}
	}
	
	/**
	 * onPause has normally unbound already, so unbindService throws IllegalArgumentException here
	 * and the exception is only logged.
	 */
	@Override
	public void onDestroy() {
		// 解除绑定管理服务
		try {
			getActivity().getParent().unbindService(serviceConn);
		} catch (IllegalArgumentException e) {
			QLLog.i(tag, "Service already unbound");
		}
		super.onDestroy();
	}
	
	/**
	 * In edit mode a tap toggles the row, and edit mode stays on only while some row is selected,
	 * so clearing the last selected row ends it. Outside edit mode a finished task plays from its
	 * file under its label, and other tasks are paused or resumed by state.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		final Downloader item = (Downloader) adapter.getItem(position);
		// 编辑状态下点击事件
		if (getEditStatus()) {
			this.setEditStatus(false);
			item.setSelect(!item.isSelect());
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				Downloader dl = (Downloader) adapter.getItem(i);
				if (dl.isSelect()) {
					this.setEditStatus(true);
					break;
				}
			}
			// Redraws so the checkboxes, and the status icons hidden in edit mode, match the new
			// state.
			adapter.notifyDataSetChanged();
		} else {
			// 无编辑状态下点击事件
			if (item.isFinished()) {
				PlayerManager.playSimpleVideo(getActivity(), item.getLabel(), new File(
						item.getFileDirectory(), item.getFileName())
						.getAbsolutePath(), item.getVideoId(),
						item.getContentType(), 1);
			} else {
				// STATE_WAIT to STATE_DOWNLOADING are paused on tap, STATE_PAUSED and STATE_FAILED are
				// resumed, and STATE_FINISHED is played from the file, using the file name as the
				// label.
				switch (item.getState()) {
				case Downloader.STATE_WAIT:
				case Downloader.STATE_CONNECTING:
				case Downloader.STATE_DOWNLOADING:
					downloadMgr.pauseResouseDownload(item);
					adapter.notifyDataSetChanged();
					break;
				case Downloader.STATE_PAUSED:
				case Downloader.STATE_FAILED:
					downloadMgr.resumeResourceDownload(item);
					adapter.notifyDataSetChanged();
					break;
				case Downloader.STATE_FINISHED:
					PlayerManager.playSimpleVideo(getActivity(), item.getFileName(), new File(
							item.getFileDirectory(), item.getFileName())
							.getAbsolutePath(), item.getVideoId(),
							item.getContentType(), 1);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation, then shows the activity's dialog 1, waits 500 ms and removes each
	 * selected task. Finished tasks go through deleteCompleted and the others through
	 * deleteResouseDownload. Afterwards edit mode is cleared, the lists are re-copied and dialog 1
	 * is removed.
	 */
	@Override
	public void delete() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("温馨提示");
		alert.setMessage("是否确定删除？");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getActivity().showDialog(1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The loop reads the adapter's copied lists. The manager deletions leave
						// those copies unchanged until notifyDataSetChanged re-copies them below,
						// so every position keeps pointing at the same task.
						for (int i = adapter.getCount() - 1; i >= 0; i--) {
							Downloader dl = (Downloader) adapter.getItem(i);
							if (dl.isSelect()) {
								if (dl.isFinished()) {// 删除已完成的下载文件
									downloadMgr.deleteCompleted(dl);
								} else {
									downloadMgr.deleteResouseDownload(dl);
								}
							}
						}
						setEditStatus(false);
						adapter.notifyDataSetChanged();
						getActivity().removeDialog(1);
					}
				}, 500);
			}
		});
		alert.setNegativeButton("取消", null);
		alert.show();
	}
	
	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/** adapter */
	private final BaseAdapter adapter = new BaseAdapter() {
		/**
		 * The rows are copies of the manager's lists, taken here on the main thread under the lock
		 * its download threads move finished tasks under.
		 */
		@Override
		public void notifyDataSetChanged() {
			// Until the service connects the manager is null, and the existing copies, empty at
			// first, are kept.
			if (downloadMgr != null) {
				synchronized (downloadMgr) {
					downloadingTaskes = new ArrayList<Downloader>(downloadMgr.getResourceList());
					completedTaskes = new ArrayList<Downloader>(downloadMgr.getCompletedList());
				}
			}
			super.notifyDataSetChanged();
		}

		// A row past the unfinished tasks maps into the completed list. For example, with 3
		// unfinished and 2 completed tasks, position 4 returns completedTaskes.get(1).
		@Override
		public Downloader getItem(final int position) {
			int downloadingSize = downloadingTaskes.size();
			int completedSize = completedTaskes.size();
			QLLog.v(tag, "position=" + position);
			QLLog.v(tag, "downloadingSize=" + downloadingSize);
			QLLog.v(tag, "completedSize=" + completedSize);

			if (position < downloadingSize) {
				return downloadingTaskes.get(position);
			} else {
				return completedTaskes.get(position - downloadingSize);
			}
		}

		// Besides counting, it shows the no-data image and text when there are no rows and hides
		// them otherwise. Every call, from the ListView or the click code, also updates that view.
		@Override
		public int getCount() {
			// 统计大小
			int size = downloadingTaskes.size() + completedTaskes.size();
			if (size < 0)
				size = 0;
			QLLog.v(tag, "size=" + size);
			if (size < 1) {
				contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				((ImageView) contentView.findViewById(R.id.nodataImage))
						.setImageResource(R.drawable.nodata_download);
				((TextView) contentView.findViewById(R.id.nodateText)).setText("您还没有下载的视频！");
			} else {
				contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
			}
			return size;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/** 按钮事件 */
		private final View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each button carries its row position as its tag, set in getView, so one listener
				// serves every row.
				int position = (Integer) v.getTag();
				int id = v.getId();
				QLLog.v(tag, "position = " + position);
				final Downloader item = getItem(position);
				if (item != null) {
					switch (id) {
					// Tapping the status icon enters edit mode with this row already selected.
					case R.id.status:
						setEditStatus(true);
						item.setSelect(true);
						notifyDataSetChanged();
						break;
					// A checkbox tap toggles the row and keeps edit mode only while at least one
					// row is selected.
					case org.ql.weibo.R.id.checkbox:
						setEditStatus(false);
						item.setSelect(!item.isSelect());
						int size = getCount();
						for (int i = 0; i < size; i++) {
							Downloader dl = getItem(i);
							if (dl.isSelect()) {
								setEditStatus(true);
								break;
							}
						}
						notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		};

		/** 显示列表项 */
		@Override
		public View getView(final int position, final View v, final ViewGroup parent) {
			ViewHolder holder = null;
			View view = v;
			// A recycled row that has a ViewHolder tag is reused; otherwise a row is inflated and
			// its views are cached in a new holder.
			if(view == null || (holder = (ViewHolder) view.getTag()) == null){
				holder = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.downloader_list_item, null);
				holder.icon = (ImageView) view.findViewById(org.ql.weibo.R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				holder.length = (TextView) view.findViewById(R.id.length);
				holder.speed = (TextView) view.findViewById(R.id.speed);
				holder.status = (ImageView) view.findViewById(R.id.status);
				holder.checkbox = (ImageView) view.findViewById(org.ql.weibo.R.id.checkbox);
				view.setTag(holder);
			}
			// 正在下载列表和已下载完成列表
			final Downloader item = getItem(position);
			if (item != null) {
				// 视频图标
				holder.icon.setImageResource(R.drawable.download_video);
				// 下载标题
				holder.name.setText(item.getLabel());
				if (!item.isFinished()) {
					holder.progressBar.setVisibility(View.VISIBLE);
					// 显示进度条
					if (item.getSize() <= 0) {
						holder.progressBar.setProgress(0);
					} else if (item.getCurLength() > 0) {
						// Progress is the share of the size already read, as a percentage: a
						// current length of 512 against a size of 2048 gives 0.25 and a bar value
						// of 25.
						double temp = (Integer.valueOf(item.getCurLength())
								.doubleValue() / item.getSize());
						int progress = (int) (temp * 100);
						holder.progressBar.setProgress(progress);
					}
					// 显示下载状态
					holder.speed.setVisibility(View.VISIBLE);
					switch (item.getState()) {
					case Downloader.STATE_WAIT:// 等待
						holder.speed.setText("等待中");
						break;
					case Downloader.STATE_PAUSED:// 暂停
						holder.speed.setText("暂停");
						break;
					case Downloader.STATE_CONNECTING:
					case Downloader.STATE_DOWNLOADING:// 下载中
						holder.speed.setText("下载中");
						break;
					case Downloader.STATE_FINISHED:
						holder.speed.setText("");
						break;
					// A failed task shows getConnMessage() as its status text instead of a fixed
					// label.
					case Downloader.STATE_FAILED:
						holder.speed.setText(item.getConnMessage());
						break;
					default:
						break;
					}
				} else {
					// Finished tasks hide the bar but keep its space, and drop the status text
					// entirely.
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.speed.setVisibility(View.GONE);
				}
				// 显示文件大小及加载进度              
				if (item.getSize() > 0) {
					holder.length.setText(QLFileUtil.FormetFileSize(item.getCurLength())
							+ "/"+ QLFileUtil.FormetFileSize(item.getSize()));
					// Speed is appended only in STATE_DOWNLOADING, the state shown as downloading.
					if(item.getState() == Downloader.STATE_DOWNLOADING){
						holder.length.append("\t\t"+ showFileSize(item.getSpeed())+ "/S");
					}
				} else {
					holder.length.setText("未知大小");
				}
				// 显示下载状态
				holder.status.setTag(position);
				// Edit mode swaps the status icon for the checkbox, and both carry the position
				// for the shared click listener.
				holder.status.setVisibility(getEditStatus() ? View.GONE : View.VISIBLE);
				holder.status.setOnClickListener(click);
				// 显示选择框
				holder.checkbox.setVisibility(getEditStatus() ? View.VISIBLE : View.GONE);
				holder.checkbox.setTag(position);
				holder.checkbox.setOnClickListener(click);
				holder.checkbox.setImageResource(item.isSelect() ? R.drawable.my_checkbox_on
						: R.drawable.my_checkbox_off);
			}
			return view;
		}

		class ViewHolder {
			public ImageView icon; // 视频图标
			public TextView name; // 标题
			public ProgressBar progressBar; // 下载进度
			public TextView length; // 文件大小
			public TextView speed; // 下载状态
			public ImageView status; // 下载状态图标
			public ImageView checkbox; // 选择图标
		}
	};

	/**
	 * Both message kinds, progress update and task completion, trigger the same re-copy and
	 * redraw. The uuid in msg.obj is not read.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/** 下载监听器 */
	private final UpdateListener fdListener = new UpdateListener() {
		@Override
		public void notifyUpdate(final String uuid) {
			// The listener only posts a message, so the re-copy and redraw run on the handler's
			// thread, whichever thread reports the event.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(final String uuid) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}
	};

	/** 服务连接 */
	private final ServiceConnection serviceConn = new ServiceConnection() {
		// Only logs; downloadMgr keeps pointing at the last manager.
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			QLLog.i(tag, "Service disconnected!");
		}

		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			QLLog.i(tag, "Service connected!");
			// The binder is cast to DownloadService.DownloadBinder, and the video manager it
			// returns replaces any earlier one.
			downloadMgr = ((DownloadService.DownloadBinder) service).getDownloadManager4Video();
			downloadMgr.addListener(fdListener);
			// The adapter now copies the manager's lists rather than keeping the empty lists the
			// fragment started with.
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The overlay consumes every touch by returning true, so presses and drags on it drive
	 * selection rather than reaching the list.
	 */
	private void initSlideView() {
		slideView = contentView.findViewById(R.id.slide_select);
		slideView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				int count = adapter.getCount();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN toggles the row under the finger. pointToPosition gives -1 when
					// no row is there, and the range check skips that case.
					point = listView.pointToPosition((int) event.getX(), (int) event.getY());
					if (point >= 0 && point < count) {
						Downloader item = (Downloader) adapter.getItem(point);
						item.setSelect(!item.isSelect() ? true : false);
						updateEditStatus();
						adapter.notifyDataSetChanged();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getX();
					int y = (int) event.getY();
					// 滑动选择
					point = listView.pointToPosition(x, y);
					// A move toggles a row only when the finger enters a different row than at the
					// previous event, since oldPoint is stored after every event. Dragging from
					// row 2 into row 3 toggles row 3 once, however many moves follow inside it.
					if (point >= 0 && point < count && point != oldPoint) {
						Downloader item = (Downloader) adapter.getItem(point);
						item.setSelect(!item.isSelect());
						updateEditStatus();
					}
					// 滚动列表
					int top = listView.getFirstVisiblePosition();
					// Within 40 px of the overlay's top, and with the finger on a row past the
					// first, the list scrolls up one and toggles the row above the first visible
					// one. Within 40 px of the bottom, and on a row before the last, it scrolls
					// down and toggles the row after the first visible one.
					if (y < 40) {// 上滚
						if (point > 0) {
							listView.setSelection(top - 1);
							Downloader item = (Downloader) adapter.getItem(top - 1);
							item.setSelect(!item.isSelect() ? true : false);
							updateEditStatus();
						}
					} else if (y > slideView.getHeight() - 40) {
						if (point >= 0 && point < count && point < count - 1) {// 下滚
							listView.setSelection(top + 1);
							Downloader item = (Downloader) adapter.getItem(top + 1);
							item.setSelect(!item.isSelect() ? true : false);
							updateEditStatus();
						}
					}
					break;
				default:
					break;
				}
				oldPoint = point;
				return true;
			}
		});
	}

	// 更新编辑按钮状态
	private void updateEditStatus() {
		// Edit mode ends unless at least one row is still selected, then the list is redrawn.
		this.setEditStatus(false);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			Downloader itemDataInterface = (Downloader) adapter.getItem(i);
			if (itemDataInterface.isSelect()) {
				this.setEditStatus(true);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Values below 1024 print as whole K, values below 1024*1024 as M with one decimal, and the
	 * rest as G. For example, 512 gives 512K, 1536 gives 1.5M and 3145728 gives 3.0G.
	 * String.format uses the default locale, so the decimal separator can vary.
	 */
	public static String showFileSize(final long size){
		String fileSizeString = "";
		if (size < MB) {
			fileSizeString = size + "K";
		} else if (size < GB) {
			double value = size / MB;
			fileSizeString = String.format("%.1f", value) + "M";
		} else {
			double value = size / GB;
			fileSizeString = String.format("%.1f", value) + "G";
		}
		return fileSizeString;
	}
}
