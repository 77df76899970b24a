/*
 * Lists the videos the MediaStore reports on external storage and lets the user either pick one or
 * play it. onResume calls initArrayList, which clears the adapter and refills it from a fresh
 * query, so the list is rebuilt each time the screen comes back to the foreground. Tapping a row
 * returns that video's MediaStore id to the caller as RESULT_OK and closes the screen. Tapping a
 * row's player icon plays the file through PlayerManager instead. The adapter's
 * notifyDataSetChanged override shows the nodata placeholder whenever the list is empty.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.data.manager.PlayerManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.LocalVideo;

import java.util.ArrayList;
import java.util.HashMap;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLStringUtils;
import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

public class LocalVideoActivity extends ActActivity implements View.OnClickListener {

	private QLAsyncImage asyncImage;
	private View nodata;
	private ListView listView;
	private ArrayAdapter<LocalVideo> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		setTitle("本地视频");
		setContentView(R.layout.local_video);
		// One loader is shared by every row, and it fetches thumbnails by file path in the
		// background.
		this.asyncImage = new QLAsyncImage(this, 1, 1);
		this.nodata = findViewById(R.id.nodata);
		this.listView = (ListView) findViewById(R.id.listview);
		// The listener reads adapter, which is only assigned further down. This works because a
		// click can only arrive after onCreate has finished.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalVideo localVideo = adapter.getItem(position);
				Intent resultIntent = new Intent();
				// The MediaStore id is stored as a long extra, so the caller has to read it with
				// getLongExtra.
				resultIntent.putExtra("id", localVideo.getId());
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		// A resource id of 0 is workable only because getView is overridden and always inflates
		// its own layout. ArrayAdapter's default inflation is never used.
		this.adapter = new ArrayAdapter<LocalVideo>(this, 0, new ArrayList<LocalVideo>())
		{
			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				LocalVideo video = getItem(position);
				HashMap<String, View> tag = null;
				// The tag map caches the row's child views. A recycled view that has a map skips
				// inflation, and a null or untagged view gets a fresh layout and map.
				if(view == null || (tag = (HashMap<String, View>) view.getTag()) == null)
				{
					view = View.inflate(LocalVideoActivity.this, R.layout.local_video_item, null);
					tag = new HashMap<String, View>();
					tag.put("icon", view.findViewById(org.ql.weibo.R.id.icon));
					tag.put("name", view.findViewById(R.id.name));
					tag.put("message", view.findViewById(org.ql.weibo.R.id.message));
					tag.put("player", view.findViewById(R.id.player));
					view.setTag(tag);
				}
				
				ImageView player = (ImageView)tag.get("player");
				// The row position rides on the button's tag, and onClick parses it back to find
				// the video.
				player.setTag(position);
				player.setOnClickListener(LocalVideoActivity.this);
				
				final ImageView icon = (ImageView)tag.get("icon");
				// The placeholder is set first so a recycled row does not keep showing the
				// previous video's thumbnail while the new one loads.
				icon.setImageResource(R.drawable.img_broken_large);
				icon.setTag(video.getFilePath());
				asyncImage.loadImage(video.getFilePath(), new QLAsyncImage.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The bitmap is applied only if the icon's tag still equals the loaded
						// path. A late result for a row that has since been recycled is dropped.
						if(bitmap != null 
								&& icon.getTag()!=null 
								&& icon.getTag().equals(imageUrl)){
							icon.setImageBitmap(bitmap);
						}
					}
				});
				
				TextView name = (TextView)tag.get("name");
				name.setText(video.getFileName());
				TextView message = (TextView)tag.get("message");
				// The second line shows the formatted size, two tabs, then the duration formatted
				// by QLStringUtils.generateTime.
				message.setText(Formatter.formatFileSize(LocalVideoActivity.this, video.getFileSize()));
				message.append("\t\t");
				message.append(QLStringUtils.generateTime(video.getDuration()));
				return view;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				// ArrayAdapter.clear and add trigger this, so during a reload the placeholder
				// appears after clear and hides again on the first add.
				if (getCount() <= 0) {
					nodata.setVisibility(View.VISIBLE);
					((TextView) nodata.findViewById(R.id.nodateText)).setText("没有视频");
				} else {
					nodata.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initArrayList();
	}
	
	/**
	 * The query passes null projection, selection and order, so all columns and all rows come
	 * back. Five columns are copied into each LocalVideo.
	 */
	private void initArrayList() {
		adapter.clear();
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// With a null or empty cursor the list stays empty after clear, and the placeholder
		// remains visible.
		if(cursor != null ){
            if( cursor.getCount() >0){
                if(cursor.moveToFirst()){
                    do{
                    	LocalVideo video = new LocalVideo();
                        String fileName = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long fileSize = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        String filePath = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // MediaStore durations are milliseconds, so a 90-second clip stores 90000
                        // here.
                        int duration = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        long id = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        video.setFileName(fileName);
                        video.setFileSize(fileSize);
                        video.setFilePath(filePath);
                        video.setDuration(duration);
                        video.setId(id);
                        adapter.add(video);
                    }while(cursor.moveToNext());
                }
            }
            // The cursor is closed only once it has been fully read; a null cursor needs no close.
            cursor.close();
        }
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this, false);
	}

	@Override
	public void onClick(View v) {
		// The tag holds the boxed position set in getView, and it is converted back through its
		// string form.
		int index = Integer.parseInt(v.getTag().toString());
		LocalVideo video = adapter.getItem(index);
		PlayerManager.playSimpleVideo(this, video.getFileName(), video.getFilePath(), 0, 0, 0);
	}
}
