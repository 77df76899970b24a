package org.ql.views.gifview;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * gif解码线程：逐帧解出完整画面的位图，通过 GifAction 报告进度
 */
class GifDecoder extends Thread {
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;
	private final GifAction action;
	private volatile boolean stopped;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	private int width, height;
	private int[] gct;
	private int bgIndex;
	private int[] image;			// 当前画面
	private int[] lastImage;		// 上一帧画面（dispose 3 用）
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;
	private boolean lastTransparency;
	private int lastBgColor;

	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	private final byte[] block = new byte[256];
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;
	private byte[] pixels;

	GifDecoder(InputStream in, GifAction action) {
		this.in = in;
		this.action = action;
	}

	@Override
	public void run() {
		try {
			decode();
		} catch (IOException e) {
			// 文件不完整：已解出的帧照常显示
		} catch (RuntimeException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (!stopped) {
			action.parseReturn(getFrameCount() > 0 ? GifAction.RETURN_FINISH : GifAction.RETURN_ERROR);
		}
	}

	void free() {
		stopped = true;
		synchronized (this) {
			for (Bitmap b : frames) {
				b.recycle();
			}
			frames.clear();
			delays.clear();
		}
	}

	synchronized int getFrameCount() {
		return frames.size();
	}

	synchronized Bitmap getFrame(int n) {
		return n < frames.size() ? frames.get(n) : null;
	}

	synchronized int getDelay(int n) {
		return n < delays.size() ? delays.get(n) : 100;
	}

	private void decode() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		bgIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		while (!stopped) {
			int code = read();
			switch (code) {
			case 0x2C:
				readImage();
				break;
			case 0x21:
				if (read() == 0xF9) {
					readGraphicControl();
				} else {
					skip();
				}
				break;
			default:
				// 0x3B 结束，或文件不完整
				return;
			}
		}
	}

	private void readGraphicControl() throws IOException {
		read(); // block size
		int packed = read();
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // terminator
	}

	private void readImage() throws IOException {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null) {
			throw new IOException("no color table");
		}
		int save = 0;
		if (transparency && transIndex < act.length) {
			save = act[transIndex];
			act[transIndex] = 0;
		}
		decodeImageData(iw * ih);
		skip();
		if (transparency && transIndex < act.length) {
			act[transIndex] = save;
		}

		// 处理上一帧的 dispose
		if (lastDispose == 2) {
			int c = lastTransparency ? 0 : lastBgColor;
			for (int y = lastY; y < Math.min(height, lastY + lastH); y++) {
				for (int x = lastX; x < Math.min(width, lastX + lastW); x++) {
					image[y * width + x] = c;
				}
			}
		} else if (lastDispose == 3 && lastImage != null) {
			System.arraycopy(lastImage, 0, image, 0, image.length);
		}
		if (dispose == 3) {
			lastImage = image.clone();
		}

		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					if (pass == 2) {
						iline = 4;
					} else if (pass == 3) {
						iline = 2;
						inc = 4;
					} else if (pass == 4) {
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			int k = line * width;
			int dx = k + ix;
			int dlim = Math.min(dx + iw, k + width);
			int sx = i * iw;
			while (dx < dlim) {
				int c = act[pixels[sx++] & 0xff];
				if (c != 0) {
					image[dx] = c;
				}
				dx++;
			}
		}
		Bitmap frame = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
		boolean first;
		synchronized (this) {
			if (stopped) {
				frame.recycle();
				return;
			}
			frames.add(frame);
			delays.add(delay);
			first = frames.size() == 1;
		}
		if (first) {
			action.parseReturn(GifAction.RETURN_FIRST);
		}
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		lastTransparency = transparency;
		lastBgColor = gct != null && bgIndex < gct.length ? gct[bgIndex] : 0;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * LZW 解码一帧的像素索引
	 */
	private void decodeImageData(int npix) throws IOException {
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		int dataSize = read();
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}

	private int[] readColorTable(int ncolors) throws IOException {
		byte[] c = new byte[3 * ncolors];
		readFully(c, c.length);
		int[] tab = new int[ncolors];
		for (int i = 0, j = 0; i < ncolors; i++) {
			int r = c[j++] & 0xff, g = c[j++] & 0xff, b = c[j++] & 0xff;
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private int readBlock() throws IOException {
		int blockSize = read();
		if (blockSize > 0) {
			readFully(block, blockSize);
		}
		return blockSize;
	}

	private void skip() throws IOException {
		int size;
		do {
			size = readBlock();
		} while (size > 0 && !stopped);
	}

	private void readFully(byte[] b, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int count = in.read(b, n, len - n);
			if (count < 0) {
				throw new IOException("unexpected end of gif");
			}
			n += count;
		}
	}

	private int read() throws IOException {
		int c = in.read();
		if (c < 0) {
			throw new IOException("unexpected end of gif");
		}
		return c;
	}

	private int readShort() throws IOException {
		return read() | (read() << 8);
	}
}
