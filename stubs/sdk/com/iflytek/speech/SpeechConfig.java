// Stand-in for the iFlytek Msc v1 class com.iflytek.speech.SpeechConfig (not served by any
// registry): only the members this app calls.
package com.iflytek.speech;

public class SpeechConfig {
	private SpeechConfig() {
	}

	/** Recording sample rates. */
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
