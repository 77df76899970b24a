package com.pelvovex.android.embedded.gamecenter.cache;

public class LdSharedPrefDao {

	private static LdSharedPrefDao instance;

	private LdSharedPrefDao() {
	}

	public static LdSharedPrefDao getInstance() {
		if (instance == null) {
			instance = new LdSharedPrefDao();
		}

		return instance;
	}

	public void setDownloadAgreement(boolean b) {
		// Stored in the file at index 0 of Constants.sharePreArray and committed immediately.
		LdSharedPreferences.getInstance(0).SaveBoolean("DownloadAgreement", b);
	}

	public boolean checkDownloadAgreement() {
		// Returns false if the flag has never been saved.
		return LdSharedPreferences.getInstance(0).ReadBoolean(
				"DownloadAgreement", false);
	}
}
