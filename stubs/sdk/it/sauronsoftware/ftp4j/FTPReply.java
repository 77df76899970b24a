// Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPReply (the patched jar the app used is not
// served by any registry): a server reply, its code and its text lines without the code.
package it.sauronsoftware.ftp4j;

public class FTPReply {
	private final int code;
	private final String[] messages;

	FTPReply(int code, String[] messages) {
		this.code = code;
		this.messages = messages;
	}

	public int getCode() {
		return code;
	}

	public String[] getMessages() {
		return messages;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getName()).append(" [code=").append(code).append(", message=");
		for (int i = 0; i < messages.length; i++) {
			sb.append(i > 0 ? " " : "").append(messages[i]);
		}
		return sb.append("]").toString();
	}
}
