// Stand-in for the iFlytek Msc v1 class com.iflytek.speech.RecognizerResult (not served by any
// registry): only the members this app calls.
package com.iflytek.speech;

/** One piece of recognised text. */
public class RecognizerResult {
	public String text;
	public int confidence;

	public RecognizerResult(String text, int confidence) {
		this.text = text;
		this.confidence = confidence;
	}
}
