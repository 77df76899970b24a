/*
 * Static helpers for apps and APK files. openFile checks that a content URI can be opened and then
 * hands it to the system package installer. openGame starts an installed package's launch intent,
 * and checkAPP reports whether the package manager knows a package name. The methods share no
 * state and can be called in any order.
 */
package com.pelvovex.android.embedded.gamecenter.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ApkUtils {

	public static void openFile(Context mContext, Uri localUri) {
		try {
			// Opening and closing a read descriptor tests that the URI resolves. A
			// FileNotFoundException shows a toast and stops, while any other IOException falls
			// through to the install attempt.
			mContext.getContentResolver()
					.openFileDescriptor(localUri, "r").close();
		} catch (FileNotFoundException e) {
			Toast.makeText(mContext,
					R.string.download_can_not_found_file, Toast.LENGTH_LONG)
					.show();
			return;
		} catch (IOException e) {
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(localUri,
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer, and the read
		// grant lets the installer read the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext,
					R.string.download_can_not_open_file, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	public static void openGame(Context mContext, String packagename) {
		PackageManager packageManager = mContext.getPackageManager(); 
		Intent intent=packageManager.getLaunchIntentForPackage(packagename); 
		mContext.startActivity(intent);
	}
	
	public static boolean checkAPP(Context context, String packageName){
		// A null or empty name returns false without asking the package manager.
		if(packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES widens the lookup. A NameNotFoundException is swallowed and
			// the method returns false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return false;
	}

}
