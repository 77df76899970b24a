// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPAbortedException (the patched jar the app used
// is not served by any registry): thrown by a transfer that abortCurrentDataTransfer stopped.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
	private static final long serialVersionUID = 1L;
}
