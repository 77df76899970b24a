/*
 * Adapts a list of ShareApp items to a grid, one logo and name per cell. The ShareApp itself is
 * the click listener on both views, so tapping either runs that item's share action. Cells are
 * reused through a tag map holding the two child views.
 */
package com.ng.activity.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import smc.ng.ydtv.a.R;

public class ShareAppsAdapter extends BaseAdapter
{

	Context context;
    List<ShareApp> shareApps;
    
    public ShareAppsAdapter(Context context,List<ShareApp> shareApps){
    	this.context = context;
    	this.shareApps = shareApps;
    }
	@Override
	public int getCount()
	{
		return shareApps.size();
	}

	@Override
	public Object getItem(int position)
	{
		return shareApps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		ShareApp shareApp = shareApps.get(position);
		
		HashMap<String, View> tag = null;
		
		// A recycled view without a tag is inflated anew; the assignment inside the condition
		// fetches the tag for reuse.
		if (convertView == null || (tag = (HashMap<String, View>) convertView.getTag()) == null)
		{
			convertView = View.inflate(context, R.layout.item_share_app, null);
			
			tag = new HashMap<String, View>();
			
			tag.put("logo", convertView.findViewById(R.id.share_app_logo));
			tag.put("name", convertView.findViewById(R.id.share_app_name));
			
			convertView.setTag(tag);
		}
		
		ImageView logo = (ImageView) tag.get("logo");
		logo.setImageResource(shareApp.getLogo());
		TextView name =(TextView)tag.get("name");
		name.setText(shareApp.getName());
		// Listeners are set on every bind because a recycled cell may still carry another item's
		// listener.
		logo.setOnClickListener(shareApp);
		name.setOnClickListener(shareApp);
		
		return convertView;
	}

}
