/*
 * Gives the app one shared access point to PackageCodeDB, opened with the application context, and
 * adds existence checks around insert and select.
 */
package com.pelvovex.android.embedded.gamecenter.db;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.entity.PackageCodeInfo;

/**
 * 
 * @description
 * PackageCodeInfo专用Dao对象
 *
 */
public class PackageCodeInfoDao {
	private static PackageCodeDB db;
	private static PackageCodeInfoDao instance;

	private PackageCodeInfoDao() {
		db = PackageCodeDB.getInstance(GameCenterApplication.getApplication());
	}

	public static PackageCodeInfoDao getInstance() {
		if (instance == null) {
			instance = new PackageCodeInfoDao();
		}
		return instance;
	}

	public boolean isAlreadyFetch(String packagecodeid) {
		return db.isAlreadyFetch(packagecodeid);
	}
	
	
	public void insertPackageCodeInfo(PackageCodeInfo packageCodeInfo) {
		String packageCodeId = packageCodeInfo.getPackageid();
		// Inserts only when the id is absent, so an existing code is never overwritten here; use
		// updatePackageCodeInfo to change it.
		if (!db.isAlreadyFetch(packageCodeId))
			db.insert(packageCodeInfo);
	}

	public void deletePackageCodeInfo(String id) {
		db.delete(id);
	}

	public void updatePackageCodeInfo(PackageCodeInfo packageCodeInfo) {
		db.update(packageCodeInfo);
	}

	public PackageCodeInfo selectPackageCodeInfo(String id) {
		// Checks existence first and returns null when no row has this id.
		return db.isAlreadyFetch(id) ? db.select(id) : null;
	}
}
