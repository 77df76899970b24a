// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferException (the patched jar the app
// used is not served by any registry): thrown when the data connection of a transfer fails.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPDataTransferException(Throwable cause) {
		super(cause);
	}
}
