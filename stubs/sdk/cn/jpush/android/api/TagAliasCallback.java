// Stand-in for the JPush Android SDK interface cn.jpush.android.api.TagAliasCallback
// (the 2013 API; not served by any registry).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 means the alias and tags were set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
