// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferListener (the patched jar the app
// used is not served by any registry).
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
	/** The data connection is open. */
	void started();

	/** length more bytes went over the data connection. */
	void transferred(int length);

	/** The server confirmed the whole transfer. */
	void completed();

	/** abortCurrentDataTransfer stopped the transfer. */
	void aborted();

	/** The data connection failed. */
	void failed();
}
