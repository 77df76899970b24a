/*
 * Holds one clarity adapter, static, so every controller subclass shares it.
 */
package com.ng.activity.player;

import com.ng.data.adapter.ClarityAdapter;

public abstract class BaseMediaController {

	public static ClarityAdapter adapter;
	
}
