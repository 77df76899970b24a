// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPException (the patched jar the app used is
// not served by any registry): a reply that reports a failure.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [code=" + code + ", message= " + getMessage() + "]";
	}
}
