/*
 * Lazily created singleton with no state of its own that keeps the download-agreement flag in a
 * preferences file chosen through LdSharedPreferences.
 */
package com.pelvovex.android.embedded.gamecenter.cache;

import com.pelvovex.android.embedded.gamecenter.util.Constants;

public class LdSharedPrefDao {

	private static LdSharedPrefDao instance;

	private LdSharedPrefDao() {
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static LdSharedPrefDao getInstance() {
		if (instance == null) {
			instance = new LdSharedPrefDao();
		}

		return instance;
	}

	public void setDownloadAgreement(boolean b) {
		// Stored in the file at index DownloadAgreementSharePre of Constants.sharePreArray and
		// committed immediately.
		LdSharedPreferences.getInstance(Constants.DownloadAgreementSharePre).SaveBoolean("DownloadAgreement", b);
	}

	/**
	 * Returns false until setDownloadAgreement has stored a value.
	 */
	public boolean checkDownloadAgreement() {
		return LdSharedPreferences.getInstance(Constants.DownloadAgreementSharePre).ReadBoolean(
				"DownloadAgreement", false);
	}
}
