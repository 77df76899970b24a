/*
 * Passes the context, row layout resource and backing list straight to ArrayAdapter and adds no
 * behavior of its own.
 */
package org.ql.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter, 子类自己实现getView.
 */
public class QLArrayAdapter<T> extends ArrayAdapter<T> {

	public QLArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
