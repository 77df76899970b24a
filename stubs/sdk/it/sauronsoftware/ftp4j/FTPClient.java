// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPClient (the patched jar the app used, with
// setSEND_AND_RECEIVE_BUFFER_SIZE, is not served by any registry): the members this app calls,
// handing the FTP work on to commons-net (passive data connections, as ftp4j's default).
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;

public class FTPClient {
	private static final int TYPE_TEXTUAL = 1;
	public static final int TYPE_BINARY = 2;

	private interface Call<T> {
		T run() throws IOException;
	}

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private final Object lock = new Object();
	private boolean connected;
	private int type;
	private int bufferSize = 64 * 1024;
	/** The data stream of the upload under way, null between transfers. */
	private OutputStream dataStream;
	private volatile boolean aborted;

	public FTPClient() {
		// ftp4j talks in the platform charset until setCharset says otherwise.
		client.setControlEncoding(Charset.defaultCharset().name());
		client.setConnectTimeout(30000);
		client.setDefaultTimeout(30000);
	}

	/** Connects and reads the welcome reply; returns its lines. */
	public String[] connect(final String host, final int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (connected) {
			throw new IllegalStateException("Client already connected to " + host + " on port " + port);
		}
		call(new Call<Void>() {
			@Override
			public Void run() throws IOException {
				client.connect(host, port);
				return null;
			}
		});
		int code = client.getReplyCode();
		if (code < 200 || code >= 300) {
			String text = replyText();
			client.disconnect();
			throw new FTPException(code, text);
		}
		client.enterLocalPassiveMode();
		connected = true;
		return reply(code).getMessages();
	}

	public void login(final String username, final String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		boolean ok = call(new Call<Boolean>() {
			@Override
			public Boolean run() throws IOException {
				return client.login(username, password);
			}
		});
		if (!ok) {
			throw new FTPException(client.getReplyCode(), replyText());
		}
	}

	/**
	 * The charset of file names and replies. Commons-net reads it when it connects, so it applies
	 * from the next connection on.
	 */
	public void setCharset(String charset) {
		client.setControlEncoding(charset);
	}

	/** The transfer type, sent before each transfer. */
	public void setType(int type) {
		this.type = type;
	}

	/** The size of the chunks a transfer reads and sends (and reports as transferred). */
	public void setSEND_AND_RECEIVE_BUFFER_SIZE(int size) {
		bufferSize = size;
	}

	public boolean isConnected() {
		return connected && client.isConnected();
	}

	public FTPReply sendCustomCommand(final String command) throws IllegalStateException, IOException,
			FTPIllegalReplyException {
		checkConnected();
		int code = call(new Call<Integer>() {
			@Override
			public Integer run() throws IOException {
				return client.sendCommand(command);
			}
		});
		return reply(code);
	}

	/**
	 * Stores fileName from inputStream: skips streamOffset bytes of the stream, asks the server to
	 * write from restartAt on (REST), and sends the rest, telling the listener each chunk. The
	 * stream is left open, as ftp4j leaves it.
	 */
	public void upload(final String fileName, InputStream inputStream, long restartAt, long streamOffset,
			FTPDataTransferListener listener) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		checkConnected();
		call(new Call<Boolean>() {
			@Override
			public Boolean run() throws IOException {
				return client.setFileType(type == TYPE_TEXTUAL ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
			}
		});
		long skipped = 0;
		while (skipped < streamOffset) {
			long n = inputStream.skip(streamOffset - skipped);
			if (n <= 0) {
				if (inputStream.read() == -1) {
					break;
				}
				n = 1;
			}
			skipped += n;
		}
		client.setBufferSize(bufferSize);
		client.setRestartOffset(restartAt);
		OutputStream out = call(new Call<OutputStream>() {
			@Override
			public OutputStream run() throws IOException {
				return client.storeFileStream(fileName);
			}
		});
		if (out == null) {
			throw new FTPException(client.getReplyCode(), replyText());
		}
		synchronized (lock) {
			aborted = false;
			dataStream = out;
		}
		if (listener != null) {
			listener.started();
		}
		IOException failure = null;
		try {
			byte[] buffer = new byte[bufferSize];
			int n;
			while (!aborted && (n = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
		} catch (IOException e) {
			failure = e;
		}
		boolean wasAborted;
		synchronized (lock) {
			wasAborted = aborted;
			dataStream = null;
		}
		try {
			out.close();
		} catch (IOException e) {
			if (failure == null) {
				failure = e;
			}
		}
		boolean confirmed;
		try {
			confirmed = client.completePendingCommand();
		} catch (IOException e) {
			confirmed = false;
		}
		if (wasAborted) {
			if (listener != null) {
				listener.aborted();
			}
			throw new FTPAbortedException();
		}
		if (failure != null) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException(failure);
		}
		if (!confirmed) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPException(client.getReplyCode(), replyText());
		}
		if (listener != null) {
			listener.completed();
		}
	}

	/**
	 * Stops the upload under way, from another thread: its data connection is closed (no ABOR is
	 * sent), and upload reports aborted. Does nothing between transfers.
	 */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
		synchronized (lock) {
			if (dataStream != null) {
				aborted = true;
				try {
					dataStream.close();
				} catch (IOException e) {
					// the upload thread sees the closed connection
				}
			}
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		try {
			if (sendQuitCommand) {
				int code = call(new Call<Integer>() {
					@Override
					public Integer run() throws IOException {
						return client.quit();
					}
				});
				if (code < 200 || code >= 300) {
					throw new FTPException(code, replyText());
				}
			}
		} finally {
			connected = false;
			client.disconnect();
		}
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Client not connected");
		}
	}

	private <T> T call(Call<T> call) throws IOException, FTPIllegalReplyException {
		try {
			return call.run();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	private String replyText() {
		String text = client.getReplyString();
		return text == null ? "" : text.trim();
	}

	/** The last reply, each line without its leading code. */
	private FTPReply reply(int code) {
		String[] lines = client.getReplyStrings();
		if (lines == null) {
			lines = new String[0];
		}
		String prefix = Integer.toString(code);
		String[] messages = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith(prefix) && line.length() >= 4 && (line.charAt(3) == ' ' || line.charAt(3) == '-')) {
				line = line.substring(4);
			} else if (line.equals(prefix)) {
				line = "";
			}
			messages[i] = line;
		}
		return new FTPReply(code, messages);
	}
}
