/*
 * Tracks a set of download tasks, runs their connections on a shared ThreadPool, stores task state
 * through DownloadHelper and tells registered listeners about changes. resumeResourceDownload adds
 * a task to the active list. It then marks the task waiting on a new thread, creates its target
 * file, asks the server for the size when it is unknown, and submits a DownloadHttpConnection to
 * the pool. The connection reports back through connListener, which finds the task by UUID, stores
 * it and notifies listeners. When a transfer finishes, the task moves from the active list to the
 * completed list. A one-second timer recalculates speeds and stops itself once no task is waiting,
 * connecting or downloading.
 */
package com.ng.downloader.core;

import com.ng.downloader.db.DownloadHelper;
import com.ng.downloader.http.DefaultHttpConnection;
import com.ng.downloader.http.ErrorMessage;
import com.ng.downloader.http.HttpConnection;
import com.ng.downloader.http.HttpRequest;
import com.ng.downloader.http.NetWorkInvalidException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.ql.utils.QLFileUtil;
import org.ql.utils.debug.QLLog;

public class DownloadManager {
	private static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * Executor for download connections; pausing removes a queued connection from it by UUID.
	 */
	private ThreadPool tp;

	public DownloadManager() {
		tp = new ThreadPool();
		taskes = new ArrayList<Downloader>();
		completedTaskes = new ArrayList<Downloader>();
		listeners = new Vector<UpdateListener>();
	}

	/**
	 * Active tasks. Resume looks for duplicates here by file name, and the connection callbacks
	 * look tasks up here by UUID.
	 */
	protected ArrayList<Downloader> taskes = null;
	protected ArrayList<Downloader> completedTaskes = null;

	public ArrayList<Downloader> getResourceList() {
		return taskes;
	}

	public ArrayList<Downloader> getCompletedList() {
		return completedTaskes;
	}

	public void resumeResourceDownload(final Downloader r) {
		// A finished task is not restarted; its state is stored and listeners get its UUID.
		if (r.isFinished()) {
			notifyUpdate(r, r.getUUID());
			return;
		}

		boolean isExist = false;
		// Only the file name is compared. If a match exists, r itself is not added, but the state
		// check below still runs on r.
		for (Downloader task : taskes) {
			if (task.getFileName().equals(r.getFileName())) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			taskes.add(r);
		}

		// States 0 to 2 mean the task is already queued or running, so no second connection is
		// started.
		if (r.getState() == Downloader.STATE_WAIT || r.getState() == Downloader.STATE_CONNECTING || r.getState() == Downloader.STATE_DOWNLOADING) {
			QLLog.i(TAG, "task is connecting or downloading " + r);
			notifyUpdate(r, r.getUUID());
		} else {
			// The size request opens a network connection, so this work runs off the caller's
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					// 下载状态改为等待连接
					r.setState(Downloader.STATE_WAIT);

					// 创建文件
					try {
						// A failure here is only printed; the download is still submitted.
						boolean createFile = QLFileUtil.createFile(new File(r.getFileDirectory(), r.getFileName()), true);
						QLLog.i(TAG, "create file " + createFile);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 设置 文件 Size
					int filesize = r.getSize();
					// A size of 0 or less means unknown (the default is -1). If the request also
					// fails, filesize stays -1 and the download starts anyway.
					if (filesize <= 0) {
						filesize = initResourceSize(r);
					}
					QLLog.i(TAG, "file size: " + filesize + " byte");

					// 开始下载 线程
					HttpConnection conn = new DownloadHttpConnection(r, connListener);
					conn.setName(r.getLabel());
					tp.start(conn);
					notifyUpdate(r, r.getUUID());
				}
			}).start();

			// Called from the caller's thread; isTimerStarted makes repeated resumes share one
			// timer.
			startTimer();
		}
	}

	public void pauseResouseDownload(Downloader r) {
		QLLog.i(TAG, "pauseResouseDownload " + r);
		// ThreadPool.remove searches only the executor's queue, so here a connection that is
		// already running is affected only by the state change below.
		tp.remove(r.getUUID());
		r.setState(Downloader.STATE_PAUSED);
		notifyUpdate(r, r.getUUID());
	}

	public void deleteResouseDownload(Downloader r) {
		// Tasks in states WAIT through DOWNLOADING (0 to 2) are paused before they are removed
		// from the list and the database.
		if (r.getState() >= Downloader.STATE_WAIT && r.getState() < Downloader.STATE_PAUSED) {
			pauseResouseDownload(r);
		}
		taskes.remove(r);
		DownloadHelper.getInstance().delete(r);
	}

	public void deleteCompleted(Downloader r) {
		DownloadHelper.getInstance().delete(r);
		completedTaskes.remove(r);
	}

	/**
	 * Returns the server's Content-Length, or -1 if any of the three caught exceptions occurs.
	 * HttpURLConnection.getContentLength also returns -1 when the header is absent.
	 */
	private int initResourceSize(Downloader r) {
		QLLog.i(TAG, "initResourceSize");
		int size = -1;
		try {
			HttpRequest req = new HttpRequest(r.getResourceUrl(), r.getUUID());
			req.setHeaders(r.getConnProperties());
			HttpConnection conn = new DefaultHttpConnection(req, null);
			conn.setName("获取下载文件size");
			HttpURLConnection uconn = conn.connect();
			size = uconn.getContentLength();
			r.setSize(size);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetWorkInvalidException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Callbacks from DownloadHttpConnection, keyed by task UUID. The connecting and connected
	 * callbacks pass no task, so nothing is stored and only listeners are notified.
	 */
	private DownloadHttpConnectionListener connListener = new DownloadHttpConnectionListener() {

		@Override
		public void onConnecting(String uuid) {
			notifyUpdate(null, uuid);
		}

		@Override
		public void onConnected(String uuid) {
			notifyUpdate(null, uuid);
		}

		@Override
		public void onError(int errorcode, String uuid) {
			QLLog.i(TAG, "onError uuid :" + uuid);
			// r is null if the task has already left the active list; listeners are still notified
			// with the UUID.
			Downloader r = findTaksByUUID(uuid);
			String msg = ErrorMessage.getErrorMessage(errorcode);
			if (r != null) {
				r.setConnMessage(msg);
			}
			notifyUpdate(r, uuid);
		}

		@Override
		public void onTransError(String uuid) {
			Downloader r = findTaksByUUID(uuid);
			if (r == null) {
				return;
			}
			// Both branches only log; the result of isTaskFailed does not change what happens
			// next.
			if (r.isTaskFailed()) {
				QLLog.i(TAG, r.getLabel() + " task failed");
			} else {
				QLLog.i(TAG, r.getLabel() + " task not failed");

			}
			notifyUpdate(r, uuid);
		}

		@Override
		public void onTransProgress(String uuid) {
			Downloader r = findTaksByUUID(uuid);
			notifyUpdate(r, uuid);

		}

		@Override
		public void onTransferred(String uuid) {
			Downloader r = findTaksByUUID(uuid);
			if (r == null) {
				return;
			}
			// isFinished needs the finished flag and curLength >= size. The move between lists
			// holds the manager's lock, which is the same lock caculateSpeeds takes while it
			// iterates taskes.
			if (r.isFinished()) {
				QLLog.i(TAG, r.getFileName() + " finished");
				synchronized (DownloadManager.this) {
					taskes.remove(r);
					completedTaskes.add(r);
				}
				notifyTaskCompleted(r, uuid);
			} else {
				QLLog.i(TAG, r.getFileName() + " not finished");
				notifyUpdate(r, uuid);
			}
		}

	};

	/**
	 * Searches only the active list, so completed tasks return null; a null uuid also returns
	 * null.
	 */
	public Downloader findTaksByUUID(String uuid) {
		for (Downloader task : taskes) {
			if (uuid != null && uuid.equals(task.getUUID())) {
				return task;
			}
		}
		return null;
	}

	/**
	 * The task is stored first, so listeners that read from DownloadHelper see the new state.
	 */
	private void notifyUpdate(Downloader task, String uuid) {
		if (task != null) {
			DownloadHelper.getInstance().update(task);
		}
		QLLog.v("dm", "listener size : " + listeners.size());
		for (UpdateListener listener : listeners) {
			listener.notifyUpdate(uuid);
		}
	}

	private void notifyTaskCompleted(Downloader task, String uuid) {
		if (task != null) {
			DownloadHelper.getInstance().update(task);
		}
		for (UpdateListener listener : listeners) {
			listener.notifyTaskCompleted(uuid);
		}
	}

	/*********************************************** 计算下载速度 ***************************************************************************/

	private static final int INTERVAL = 1000;
	private boolean isTimerStarted;

	private Timer timer = null;

	private synchronized void startTimer() {
		QLLog.i(TAG, "startTimer --- start");
		if (!isTimerStarted) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					boolean isCalulated = caculateSpeeds(INTERVAL / 1000);
					if (!isCalulated) {
						// The timer stops itself once no task is active; the next resume starts a
						// new one.
						stopTimer();
					}
				}
			};

			timer = new Timer("FileDownloadTimer");
			// Delay 0 makes the first sample run at once.
			timer.scheduleAtFixedRate(task, 0, INTERVAL);

			isTimerStarted = true;
			QLLog.i(TAG, "startTimer --- end");
		}

	}

	private synchronized void stopTimer() {
		QLLog.i(TAG, "stopTimer --- start");
		if (isTimerStarted) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			isTimerStarted = false;
			QLLog.i(TAG, "stopTimer --- end");
		}
	}

	/**
	 * 计算速度
	 * 
	 * @param interval
	 *            --- 间隔 s
	 */
	private synchronized boolean caculateSpeeds(int interval) {
		boolean isCaculated = false;
		for (Downloader task : taskes) {
			if (task.getState() >= Downloader.STATE_WAIT && task.getState() <= Downloader.STATE_DOWNLOADING) {
				int curlength = task.getCurLength();
				int speed = (curlength - task.getPreLength()) / 1024 / interval;
				task.setPreLength(curlength);
				task.setSpeed(speed);
				isCaculated = true;
			} else {
				// 速度为0 先不删除该task
				task.setSpeed(0);
				task.setPreLength(task.getCurLength());
			}
		}
		return isCaculated;
	}

	public void addListener(UpdateListener listener) {
		QLLog.v("dm", "======" + listeners.contains(listener) + "=======");
		// Duplicates are detected with equals, so a listener is registered at most once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * A Vector, so adding and removing listeners is synchronized per call.
	 */
	protected Vector<UpdateListener> listeners = null;
}
