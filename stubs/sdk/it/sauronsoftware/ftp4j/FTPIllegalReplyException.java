// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPIllegalReplyException (the patched jar the app
// used is not served by any registry): the server answered something that is no FTP reply.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
