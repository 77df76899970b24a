/*
 * Downloads one Downloader's resource over HTTP into its local file, resuming from the bytes
 * already on disk. The constructor works out the resume offset and sends it as a Range header.
 * handleResponse writes the stream at that offset until the stream ends or the task is paused.
 * handleConnectionFinished then closes the file and reports finished, paused or failed to the
 * listener by UUID.
 */
package com.ng.downloader.core;

import android.text.TextUtils;

import com.ng.downloader.http.HttpConnection;
import com.ng.downloader.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.ql.utils.debug.QLLog;

public class DownloadHttpConnection extends HttpConnection {
	
	private static final String TAG = DownloadHttpConnection.class.getSimpleName();
	
	/** 输出缓存 */
	public static final int MAX_BUFFER_SIZE = 32768;
	/** 1s通知一次进度 */
	public static final int NOTIFY_INTERVAL = 1000;
	
	
	private Downloader downloader;
	private RandomAccessFile rav = null;

	protected DownloadHttpConnection(Downloader d,DownloadHttpConnectionListener listener) {
		downloader = d;
		this.listener = listener;
		File file = new File(downloader.getFileDirectory(), downloader.getFileName());
		long localSize = file.length();
		QLLog.i(TAG, "size "+ d.getSize());
		QLLog.i(TAG, "local file size "+localSize);

		// Example: size 1000 with a 1000-byte local file resumes at 999 and sends "bytes=999-". A
		// size of 0 gives -1, which the next check raises to 0.
		if (localSize >= d.getSize())		//本地文件不小于总大小时，从最后一个字节续传
			localSize = d.getSize() - 1;

		QLLog.i(TAG, "local file size "+localSize);
		if(localSize < 0)
			localSize  = 0;
		QLLog.i(TAG, "local file size "+localSize);
		d.setCurLength((int) localSize);

		// The task's connection properties are applied first, and then the two range headers are
		// added.
		request = new HttpRequest(d.getResourceUrl(), d.getUUID());
		request.setHeaders(d.getConnProperties());
		request.setHeader("Accept-Ranges", "bytes");
		request.setHeader("RANGE", "bytes=" + d.getCurLength() + "-");
		QLLog.i(TAG, "RANGE : "+ request.getHeader("RANGE"));
	}
	
	protected DownloadHttpConnection(Downloader downloader){
		this(downloader,null);
	}

	public Downloader getDownloader() {
		return downloader;
	}

	@Override
	public void handleResponse(InputStream in, int responseCode)
			throws IOException {
		QLLog.i(TAG, "handleResponse -------> responseCode :" + responseCode);
		// Any reply other than 206 Partial Content means the server ignored the range and is
		// sending the whole body, so writing restarts at offset 0.
		if (!TextUtils.isEmpty(request.getHeader("RANGE")) && responseCode != HttpURLConnection.HTTP_PARTIAL) {			//断点传输失败
			downloader.setCurLength(0);
		} 

		File file = new File(downloader.getFileDirectory(), downloader.getFileName());
		// Mode rws writes both content and metadata synchronously to the device.
		rav = new RandomAccessFile(file, "rws");
		save2File(in, rav);
	}

	@Override
	public void handleConnectingFail() {
		// A failed connection takes the same path, so it ends as failed unless the task is already
		// finished or paused.
		handleConnectionFinished();		
	}

	@Override
	public void handleConnectionFinished() {
		QLLog.i(TAG, getName()+" "+ downloader.getCurLength()+"/"+downloader.getSize());
		try {
			if (rav != null) {
				rav.close();
				rav = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// isFinished is set by save2File when the stream ends without a pause.
		if (downloader.isFinished()) {
			QLLog.i(TAG, getName()+" downloader finished");
			// 已完成
			downloader.setState(Downloader.STATE_FINISHED);
			if (listener != null) {
				((DownloadHttpConnectionListener)listener).onTransferred(downloader.getUUID());
			}
		} else if (downloader.getState() == Downloader.STATE_PAUSED) {
			// 已停止
			QLLog.i(TAG, getName()+" downloader paused");
			downloader.setState(Downloader.STATE_PAUSED);
			if (listener != null) {
				((DownloadHttpConnectionListener)listener).onTransProgress(downloader.getUUID());
			}
		} else {
			QLLog.i(TAG, getName()+" downloader failed");
			// 连接失败
			downloader.setState(Downloader.STATE_FAILED);
			if (listener != null) {
				((DownloadHttpConnectionListener)listener).onTransError(downloader.getUUID());
			}
		}
	}

	private void save2File(InputStream input, RandomAccessFile rav)
			throws IOException {
		// 运行中
		downloader.setState(Downloader.STATE_DOWNLOADING);

		byte[] buffer = new byte[MAX_BUFFER_SIZE];
		int perRead;
		// Seeks to curLength, which the constructor or handleResponse has set.
		rav.seek(downloader.getCurLength());
		long startT = System.currentTimeMillis();
		// 读到停止状态(STATE_PAUSED)或流结束为止
		while (downloader.getState() != Downloader.STATE_PAUSED) {
			perRead = input.read(buffer);
			if (perRead == -1) {
				break;
			}
			rav.write(buffer, 0, perRead);
			downloader.setCurLength(downloader.getCurLength() + perRead);
			long endT = System.currentTimeMillis();
			// Progress is reported at most about once per second, and only when a chunk arrives.
			if ((endT - startT) > NOTIFY_INTERVAL) {
				startT = endT;
				if (listener != null)
					((DownloadHttpConnectionListener)listener).onTransProgress(downloader.getUUID());
			}
			QLLog.d(TAG, getName()+"  "+downloader.getCurLength()+"/"+downloader.getSize());
		}
		QLLog.i(TAG," state "+downloader.getState());
		// Reaching the end of the stream while not paused counts as finished, whatever curLength
		// is.
		if (downloader.getState() != Downloader.STATE_PAUSED) {
			downloader.setFinished(true);
		} else if(downloader.getState() == Downloader.STATE_PAUSED) {
			QLLog.i(TAG,getName()+" paused");
		}
	}
	
	@Override
	public String toString() {
		String s = "" ;
		s += "[" + TAG +"]" ;
		s = s + "downloader : " + downloader ;
		return s;
	}
}
