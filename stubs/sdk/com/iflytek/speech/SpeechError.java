// Stand-in for the iFlytek Msc v1 class com.iflytek.speech.SpeechError (not served by any
// registry): only the members the recognizer stand-in needs.
package com.iflytek.speech;

/** Why a recognition session ended without a result. */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
