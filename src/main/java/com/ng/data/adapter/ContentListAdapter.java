/*
 * Array adapter of SectionContent items that passes the context, item layout resource and list
 * unchanged to QLArrayAdapter and adds nothing of its own.
 */
package com.ng.data.adapter;

import android.content.Context;

import com.jalnefen.pms.core.pojo.SectionContent;

import java.util.List;

import org.ql.utils.QLArrayAdapter;

public class ContentListAdapter extends QLArrayAdapter<SectionContent> {

	public ContentListAdapter(final Context context, final int textViewResourceId, final List<SectionContent> objects) {
		super(context, textViewResourceId, objects);
	}

}
