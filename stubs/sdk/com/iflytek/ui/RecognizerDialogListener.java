// Stand-in for the iFlytek Msc v1 interface com.iflytek.ui.RecognizerDialogListener (not served
// by any registry).
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	/** Recognised text, in pieces; isLast on the final piece of a session. */
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** The session ended: error null after a result, else why it ended without one. */
	void onEnd(SpeechError error);
}
