// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (Vitamio, a native player library, is not
// served by any registry): the members this app calls, with the player's state machine and
// callbacks but no decoding. prepare/prepareAsync open the source (a file path, file:// or
// http(s) URL) and read what a player learns first: the duration and picture size from an MP4's
// moov box, or the duration of an HLS playlist (0 for a live one without #EXT-X-ENDLIST), or an
// X-Content-Duration header; a source of another kind opens with duration 0 (a stream of unknown
// length) and size 0x0. While started, the position advances with the clock
// (SystemClock.uptimeMillis) until the duration, where playback completes. The first start of
// an http(s) source and every seek buffer for BUFFERING_MS (info 701, buffering updates 0..100 and
// the download rate 901, then 702; a seek then reports seek complete). Callbacks run on the
// looper of the thread that made the player (the main looper if it has none), as in Vitamio.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Stands in for decoding with a clock: position plus the uptime elapsed since advance gives the
 * playhead, freeze folds that into position, and a posted completion runnable ends playback at the
 * duration. A Buffering runnable posted to the handler stands in for network fill and holds the
 * clock until its last step. Unlike Vitamio, which decodes and renders through native code,
 * nothing is drawn or heard here. Every callback is posted to the handler, and generation, bumped
 * by reset and release, drops a prepare result that arrives after them.
 */
public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private static final String TAG = "Vitamio";
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	private static final int MEDIA_ERROR_IO = -1004;
	private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	/** How long a buffering phase lasts, in BUFFERING_STEPS updates. */
	static final long BUFFERING_MS = 500;
	private static final int BUFFERING_STEPS = 5;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private enum State {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END
	}

	private final Handler handler;
	private State state = State.IDLE;
	private String path;
	/** Bumped by reset/release, so that a prepare still running is dropped. */
	private int generation;
	private Source source;
	private boolean startedOnce;
	/** Position (ms) when the clock was last read; since is that clock time while advancing. */
	private long position;
	private long since;
	private boolean advancing;
	private Buffering buffering;

	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnSeekCompleteListener onSeekCompleteListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;

	private SurfaceHolder display;
	private boolean screenOnWhilePlaying;
	private long bufferSize;
	private float leftVolume = 1, rightVolume = 1;

	public MediaPlayer(Context ctx) {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		if (state != State.IDLE) {
			throw new IllegalStateException("setDataSource in state " + state);
		}
		if (path == null || path.length() == 0) {
			throw new IllegalArgumentException("no data source");
		}
		this.path = path;
		state = State.INITIALIZED;
	}

	/** Opens the source on the calling thread; the prepared callbacks follow on the looper. */
	public void prepare() throws IOException, IllegalStateException {
		checkPreparable();
		state = State.PREPARING;
		final int gen = generation;
		final Source s;
		try {
			s = Source.open(path);
		} catch (IOException e) {
			state = State.ERROR;
			throw e;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				prepared(gen, s);
			}
		});
	}

	/** Opens the source on a worker thread; onPrepared or onError follows on the looper. */
	public void prepareAsync() throws IllegalStateException {
		checkPreparable();
		state = State.PREPARING;
		final int gen = generation;
		final String p = path;
		new Thread("Vitamio-prepare") {
			@Override
			public void run() {
				try {
					final Source s = Source.open(p);
					handler.post(new Runnable() {
						@Override
						public void run() {
							prepared(gen, s);
						}
					});
				} catch (final IOException e) {
					Log.e(TAG, "cannot open " + p + ": " + e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							failed(gen, e instanceof UnsupportedSource ? MEDIA_ERROR_UNSUPPORTED : MEDIA_ERROR_IO);
						}
					});
				}
			}
		}.start();
	}

	private void checkPreparable() {
		if (state != State.INITIALIZED && state != State.STOPPED) {
			throw new IllegalStateException("prepare in state " + state);
		}
	}

	private void prepared(int gen, Source s) {
		if (gen != generation || state != State.PREPARING) {
			return;
		}
		source = s;
		position = 0;
		startedOnce = false;
		state = State.PREPARED;
		if (onVideoSizeChangedListener != null) {
			onVideoSizeChangedListener.onVideoSizeChanged(this, s.width, s.height);
		}
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(this);
		}
	}

	private void failed(int gen, int extra) {
		if (gen != generation) {
			return;
		}
		freeze();
		state = State.ERROR;
		boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
		if (!handled && onCompletionListener != null) {
			onCompletionListener.onCompletion(this);
		}
	}

	public void start() throws IllegalStateException {
		switch (state) {
		case PREPARED:
		case PAUSED:
			state = State.STARTED;
			if (!startedOnce && source.network) {
				startBuffering(false);
			} else if (buffering == null) {
				advance();
			}
			break;
		case COMPLETED:
			position = 0;
			state = State.STARTED;
			advance();
			break;
		case STARTED:
			break;
		default:
			Log.w(TAG, "start in state " + state + " ignored");
		}
	}

	public void pause() throws IllegalStateException {
		if (state == State.STARTED) {
			freeze();
			state = State.PAUSED;
		}
	}

	public void stop() throws IllegalStateException {
		if (state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED) {
			freeze();
			buffering = null;
			handler.removeCallbacksAndMessages(null);
			state = State.STOPPED;
		}
	}

	public void reset() {
		clear();
		state = State.IDLE;
	}

	public void release() {
		clear();
		state = State.END;
		onPreparedListener = null;
		onCompletionListener = null;
		onBufferingUpdateListener = null;
		onSeekCompleteListener = null;
		onVideoSizeChangedListener = null;
		onErrorListener = null;
		onInfoListener = null;
	}

	private void clear() {
		generation++;
		handler.removeCallbacksAndMessages(null);
		advancing = false;
		buffering = null;
		position = 0;
		source = null;
		path = null;
	}

	/** Moves to msec (kept within the duration when it is known), then buffers and reports. */
	public void seekTo(long msec) throws IllegalStateException {
		if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED) {
			Log.w(TAG, "seekTo in state " + state + " ignored");
			return;
		}
		freeze();
		position = Math.max(0, source.duration > 0 ? Math.min(msec, source.duration) : msec);
		if (state == State.COMPLETED) {
			state = State.PAUSED;
		}
		startBuffering(true);
	}

	public long getDuration() {
		return source != null && state != State.ERROR ? source.duration : 0;
	}

	public long getCurrentPosition() {
		if (!advancing) {
			return position;
		}
		long p = position + SystemClock.uptimeMillis() - since;
		return source.duration > 0 ? Math.min(p, source.duration) : p;
	}

	public boolean isPlaying() {
		return state == State.STARTED;
	}

	public boolean isBuffering() {
		return buffering != null;
	}

	/** The picture now shown: no frames are decoded here, so a black picture of the video's size. */
	public Bitmap getCurrentFrame() {
		if (source == null || source.width <= 0 || source.height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(source.width, source.height, Bitmap.Config.RGB_565);
	}

	/**
	 * The holder is only kept and nothing is drawn on it, whereas Vitamio renders the video onto
	 * this display's surface.
	 */
	public void setDisplay(SurfaceHolder sh) {
		display = sh;
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		screenOnWhilePlaying = screenOn;
	}

	public void setBufferSize(long bufSize) {
		bufferSize = bufSize;
	}

	/**
	 * Only stored: with no audio output in this stub the volume changes nothing audible, whereas
	 * Vitamio applies it to the sound it plays.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	/** Stops the clock, keeping the position it reached. */
	private void freeze() {
		position = getCurrentPosition();
		advancing = false;
		handler.removeCallbacks(completion);
	}

	/** Runs the clock from the position, and completes at the duration when it is known. */
	private void advance() {
		if (advancing) {
			return;
		}
		since = SystemClock.uptimeMillis();
		advancing = true;
		if (source.duration > 0) {
			handler.postDelayed(completion, Math.max(0, source.duration - position));
		}
	}

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			if (state != State.STARTED) {
				return;
			}
			freeze();
			position = source.duration;
			state = State.COMPLETED;
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	private void startBuffering(boolean seek) {
		startedOnce = true;
		freeze();
		if (buffering != null) {
			handler.removeCallbacks(buffering);
		}
		buffering = new Buffering(seek);
		handler.post(buffering);
	}

	private class Buffering implements Runnable {
		private final boolean seek;
		private int step;

		Buffering(boolean seek) {
			this.seek = seek;
		}

		@Override
		public void run() {
			if (buffering != this) {
				return;
			}
			if (step == 0) {
				info(MEDIA_INFO_BUFFERING_START, 0);
				// The rate is the one measured once while opening the source (bytes read over the
				// open time) and never changes for this player, whereas Vitamio reports the rate
				// as it downloads; for example 524288 bytes read in 250 ms gives 524288 * 1000 /
				// 1024 / 250 = 2048 kB/s.
				info(MEDIA_INFO_DOWNLOAD_RATE_CHANGED, source.rate);
			}
			if (onBufferingUpdateListener != null) {
				onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, step * 100 / BUFFERING_STEPS);
			}
			if (buffering != this) {
				return;
			}
			if (step < BUFFERING_STEPS) {
				step++;
				handler.postDelayed(this, BUFFERING_MS / BUFFERING_STEPS);
				return;
			}
			buffering = null;
			info(MEDIA_INFO_BUFFERING_END, 0);
			if (seek && onSeekCompleteListener != null) {
				onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
			}
			if (state == State.STARTED && buffering == null) {
				advance();
			}
		}
	}

	private void info(int what, int extra) {
		if (onInfoListener != null) {
			onInfoListener.onInfo(this, what, extra);
		}
	}

	private static class UnsupportedSource extends IOException {
		private static final long serialVersionUID = 1L;

		UnsupportedSource(String path) {
			super("unsupported source " + path);
		}
	}

	/** What opening a source tells: duration (ms, 0 unknown), picture size, download rate (kB/s). */
	private static class Source {
		private static final long MAX_SKIP = 64L * 1024 * 1024;
		private static final int MAX_BOX = 16 * 1024 * 1024;

		long duration;
		int width;
		int height;
		boolean network;
		int rate;
		private long bytes;

		static Source open(String path) throws IOException {
			Source s = new Source();
			String lower = path.toLowerCase(Locale.US);
			long t0 = System.nanoTime();
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				s.network = true;
				s.readUrl(new URL(path), 0);
			} else if (lower.startsWith("file://") || !lower.matches("^[a-z][a-z0-9+.-]*:.*")) {
				File f = lower.startsWith("file://") ? new File(Uri.parse(path).getPath()) : new File(path);
				if (!f.isFile() || !f.canRead()) {
					throw new FileNotFoundException(path);
				}
				InputStream in = new BufferedInputStream(new FileInputStream(f));
				try {
					s.read(in, f.toURI().toURL(), 0);
				} finally {
					in.close();
				}
			} else {
				throw new UnsupportedSource(path);
			}
			long ms = Math.max(1, (System.nanoTime() - t0) / 1000000);
			s.rate = (int) (s.bytes * 1000 / 1024 / ms);
			return s;
		}

		private void readUrl(URL url, int depth) throws IOException {
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			try {
				int code = c.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				InputStream in = new BufferedInputStream(c.getInputStream());
				try {
					read(in, c.getURL(), depth);
				} finally {
					in.close();
				}
				String header = c.getHeaderField("X-Content-Duration");
				if (duration == 0 && header != null) {
					try {
						duration = (long) (Double.parseDouble(header.trim()) * 1000);
					} catch (NumberFormatException e) {
						// no usable duration
					}
				}
			} finally {
				c.disconnect();
			}
		}

		private void read(InputStream in, URL base, int depth) throws IOException {
			in.mark(16);
			byte[] head = new byte[8];
			int n = 0;
			while (n < 8) {
				int r = in.read(head, n, 8 - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.reset();
			String start = new String(head, 0, n, "ISO-8859-1");
			if (start.startsWith("#EXTM3U")) {
				readPlaylist(in, base, depth);
			} else if (n == 8 && start.substring(4).matches("ftyp|moov|mdat|free|skip|wide")) {
				readMp4(new DataInputStream(in));
			}
		}

		/** Sums the segments of an HLS playlist (first variant of a master one); live has none. */
		private void readPlaylist(InputStream in, URL base, int depth) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int r;
			while ((r = in.read(buf)) != -1 && out.size() < MAX_BOX) {
				out.write(buf, 0, r);
			}
			bytes += out.size();
			String[] lines = out.toString("UTF-8").split("\r?\n");
			double seconds = 0;
			boolean ended = false;
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				if (line.startsWith("#EXT-X-STREAM-INF") && depth == 0) {
					for (int j = i + 1; j < lines.length; j++) {
						String uri = lines[j].trim();
						if (uri.length() > 0 && !uri.startsWith("#")) {
							readUrl(new URL(base, uri), depth + 1);
							return;
						}
					}
				} else if (line.startsWith("#EXTINF:")) {
					String value = line.substring(8);
					int comma = value.indexOf(',');
					try {
						seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
					} catch (NumberFormatException e) {
						// a segment without a usable length
					}
				} else if (line.startsWith("#EXT-X-ENDLIST")) {
					ended = true;
				}
			}
			duration = ended ? (long) (seconds * 1000) : 0;
		}

		/** Walks the top-level boxes to moov and reads mvhd and the first picture track's tkhd. */
		private void readMp4(DataInputStream in) throws IOException {
			long skipped = 0;
			while (true) {
				long size;
				String type;
				try {
					size = in.readInt() & 0xffffffffL;
					byte[] t = new byte[4];
					in.readFully(t);
					type = new String(t, "ISO-8859-1");
				} catch (EOFException e) {
					return;
				}
				long header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				}
				bytes += header;
				if ("moov".equals(type)) {
					if (size < header || size - header > MAX_BOX) {
						return;
					}
					byte[] moov = new byte[(int) (size - header)];
					in.readFully(moov);
					bytes += moov.length;
					readBoxes(moov, 0, moov.length);
					return;
				}
				if (size < header || skipped + size > MAX_SKIP) {
					return;
				}
				long left = size - header;
				while (left > 0) {
					long k = in.skip(left);
					if (k <= 0) {
						if (in.read() < 0) {
							return;
						}
						k = 1;
					}
					left -= k;
				}
				skipped += size;
				bytes += size - header;
			}
		}

		private void readBoxes(byte[] b, int from, int to) {
			int off = from;
			while (off + 8 <= to) {
				long size = u32(b, off);
				String type = new String(b, off + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
				if (size < 8 || off + size > to) {
					return;
				}
				int end = (int) (off + size);
				if ("trak".equals(type)) {
					readBoxes(b, off + 8, end);
				} else if ("mvhd".equals(type) && end - off >= 32) {
					int version = b[off + 8];
					long timescale = version == 1 ? u32(b, off + 28) : u32(b, off + 20);
					long units = version == 1 ? (u32(b, off + 32) << 32 | u32(b, off + 36)) : u32(b, off + 24);
					if (timescale > 0) {
						duration = units * 1000 / timescale;
					}
				} else if ("tkhd".equals(type) && width == 0 && end - off >= 16) {
					int w = (int) (u32(b, end - 8) >> 16);
					int h = (int) (u32(b, end - 4) >> 16);
					if (w > 0 && h > 0) {
						width = w;
						height = h;
					}
				}
				off = end;
			}
		}

		private static long u32(byte[] b, int off) {
			return (b[off] & 0xffL) << 24 | (b[off + 1] & 0xffL) << 16 | (b[off + 2] & 0xffL) << 8 | (b[off + 3] & 0xffL);
		}
	}
}
