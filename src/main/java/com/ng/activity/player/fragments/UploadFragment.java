/*
 * Lists the uploads kept by UploadService and lets the user start, stop, select and delete them.
 * The service is bound in onStart and unbound in onStop, and the binder it hands back is the
 * channel for start, stop, delete and list refreshes. The service is also started explicitly when
 * the view is created. Data comes back only through broadcasts received while the fragment is
 * resumed: one replaces the whole arrayList, the other updates the status and progress of one item
 * by index. Delete mode is read from UploadActivity.isDelete and controls checkbox visibility,
 * while selection flags live on each UploadInfo and are read by deleteVideoIds and
 * deleteLocalVideo.
 */
package com.ng.activity.player.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.upload.core.UploadInfo;
import com.ng.upload.core.UploadService;
import com.ng.upload.ui.UploadActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.ql.utils.QLFileUtil;
import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

@SuppressLint("ValidFragment")
public class UploadFragment extends Fragment {
   private QLAsyncImage asyncImage;

   private MyAdapter adapter;
   private ListView listView;
   private View loaddingLayout;
   private UploadService.UploadBinder binder;
   private View contentView;
   /**
    * Replaced wholesale by each full-list broadcast. It starts empty so the adapter has something
    * to count before the first broadcast arrives.
    */
   private ArrayList<UploadInfo> arrayList = new ArrayList<UploadInfo>();
   private boolean editStatus = false;
   /**
    * Set by the one-argument constructor, otherwise taken from the activity in onCreate. It is
    * used for the service and receiver calls and must be an Activity, since it is cast to one for
    * the image loader.
    */
   private Context context;

   public UploadFragment() {
   }

   public UploadFragment(Context context) {
      this.context = context;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (context == null) {
         context = getActivity();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      contentView = inflater.inflate(R.layout.fragment_upload, null, false);
      asyncImage = new QLAsyncImage((Activity) context, 3);
      listView = (ListView) contentView.findViewById(R.id.listview);
      adapter = new MyAdapter();
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UploadInfo info = (UploadInfo) parent.getItemAtPosition(position);
            // uploading (STATUS_START) or connecting (STATUS_CONNECTION) items are stopped, others are
            // started unless STATUS_COMPLETE
            if (info.status == UploadInfo.STATUS_START || info.status == UploadInfo.STATUS_CONNECTION) {
               // The row position is passed to the binder as the item index.
               binder.stop(position);
            } else if (info.status != UploadInfo.STATUS_COMPLETE) {
               binder.start(position);
            }
         }
      });
      // Starting the service as well as binding to it in onStart keeps it running after this
      // fragment unbinds.
      context.startService(UploadActivity.getUploadIntent(context));
      return contentView;
   }

   /**
    * When delete mode is on, every selection is cleared first, so the mode opens with nothing
    * checked. Either way the redraw shows or hides the checkboxes to match the mode.
    */
   public void isDeleteShow() {
      if (UploadActivity.isDelete) {
         for (int i = 0; i < arrayList.size(); i++) {
            arrayList.get(i).setSelect(false);
         }
      }
      adapter.notifyDataSetChanged();
   }

   /**
    * Marks every item selected and returns true only if there was at least one item.
    */
   public boolean selectAll() {
      boolean noZero = false;
      for (int i = 0; i < arrayList.size(); i++) {
         arrayList.get(i).setSelect(true);
         noZero = true;
      }
      adapter.notifyDataSetChanged();
      return noZero;
   }

   /**
    * Walks from the last item to the first, so ids come out in reverse list order, each followed
    * by a comma, including the last. Selected ids 5 at index 0 and 9 at index 2 give "9,5,". An
    * empty string means nothing is selected.
    */
   public String deleteVideoIds() {
      String ids = "";
      for (int i = arrayList.size() - 1; i >= 0; i--) {
         UploadInfo item = arrayList.get(i);
         if (item.isSelect()) {
            ids += item.getVideoId() + ",";
         }
      }
      return ids;

   }

   /**
    * Hands every selected item to the service for removal, scanning from the end of the list.
    */
   public void deleteLocalVideo() {
      for (int i = arrayList.size() - 1; i >= 0; i--) {
         UploadInfo item = arrayList.get(i);
         if (item.isSelect()) {
            binder.delete(item);
         }
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   /**
    * Returns the share as a percentage, or 0 when either value is zero or negative, which also
    * avoids dividing by zero. For example, 512 of 2048 gives 25.0.
    */
   public float getPercent(long progress, long sumProgree) {
      if (progress > 0 && sumProgree > 0) {
         return progress * 100f / sumProgree;
      }
      return 0f;
   }

   @Override
   public void onPause() {
      super.onPause();
      // One call removes the receiver from both filters registered in onResume.
      context.unregisterReceiver(mReceiver);
   }

   @Override
   public void onResume() {
      super.onResume();
      // The same receiver listens to two actions and is registered only while the fragment is
      // resumed, so broadcasts sent while it is paused are missed. The updateList call below asks
      // an already bound service to send the list again.
      IntentFilter intentF = new IntentFilter("action.update.list");
      context.registerReceiver(mReceiver, intentF);
      intentF = new IntentFilter("action.update.list.data");
      context.registerReceiver(mReceiver, intentF);
      if (binder != null) {
         binder.updateList();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      Intent intentS = UploadActivity.getUploadIntent(context);
      // Binding here pairs with the unbind in onStop, and binder stays null until
      // onServiceConnected runs.
      context.bindService(intentS, serviceConn, Context.BIND_AUTO_CREATE);

   }

   @Override
   public void onStop() {
      super.onStop();
      context.unbindService(serviceConn);
   }

   private final ServiceConnection serviceConn = new ServiceConnection() {

      @Override
      public void onServiceDisconnected(ComponentName name) {
         binder = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // The cast works only for a binder returned from the same process. The list is requested
         // as soon as the binder is available.
         binder = (UploadService.UploadBinder) service;
         binder.updateList();
      }
   };

   /**
    * Formats the percentage with one decimal place, so 25 becomes "25.0".
    */
   DecimalFormat formatter = new DecimalFormat("0.0");

   /**
    * Adapter over the fragment's arrayList field, which it reads afresh on each call, so a
    * replaced list is picked up by the next notifyDataSetChanged.
    */
   class MyAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         return arrayList.size();
      }

      @Override
      public UploadInfo getItem(int position) {
         return arrayList.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(final int position, View v, final ViewGroup parent) {
         UploadInfo info = getItem(position);
         ViewHolder holder = null;
         if (v != null) {
            holder = (ViewHolder) v.getTag();
         }
         // A new row is built when there is no view to reuse or the reused view carries no holder.
         if (holder == null) {
            holder = new ViewHolder();
            v = View.inflate(getActivity(), R.layout.downloader_list_item, null);
            holder.icon = (ImageView) v.findViewById(org.ql.weibo.R.id.icon);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            holder.length = (TextView) v.findViewById(R.id.length);
            holder.speed = (TextView) v.findViewById(R.id.speed);
            holder.status = (ImageView) v.findViewById(R.id.status);
            holder.checkbox = (ImageView) v.findViewById(org.ql.weibo.R.id.checkbox);
            v.setTag(holder);
         }
         holder.icon.setImageResource(R.drawable.img_broken_large);
         // The local image path tags the icon so the callback below can find the view still
         // showing this item. A bitmap that loadImage returns directly is applied at once.
         holder.icon.setTag(info.getLocalImageFilePath());
         Bitmap bitmap = asyncImage.loadImage(info.getLocalImageFilePath(), new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
               // Looks the view up by path within the list, so a row that has since been reused
               // for another item no longer matches and is left alone.
               ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
               if (imageViewByTag != null && bitmap != null) {
                  imageViewByTag.setImageBitmap(bitmap);
               }
            }
         });
         if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
         }
         // The percentage is truncated for the progress bar and shown with one decimal beside the
         // sizes, so 37.5 gives a bar at 37 and the text "37.5%".
         float uploadProgress = getPercent(info.progress, info.sumProgree);
         holder.progressBar.setProgress((int) uploadProgress);
         holder.name.setText(info.getTitle());
         holder.length.setText(QLFileUtil.showFileSize(info.progress) + "/" + QLFileUtil.showFileSize(info.sumProgree));
         holder.length.append("\t\t" + formatter.format(uploadProgress) + "%");

         // Statuses other than these four leave the text as it was.
         switch (info.status) {
            case UploadInfo.STATUS_START:
               holder.speed.setText("上传中");
               break;
            case UploadInfo.STATUS_PAUSE:
               holder.speed.setText("暂停");
               break;
            case UploadInfo.STATUS_COMPLETE:
               holder.speed.setText("");
               break;
            case UploadInfo.STATUS_CONNECTION:
               holder.speed.setText("连接中");
               break;
            default:
               break;
         }
         // The status and checkbox views both carry the row position in their tag for the shared
         // click listener, and the status view is hidden in every row.
         holder.status.setTag(position);
         holder.status.setVisibility(View.GONE);
         holder.status.setOnClickListener(click);
         holder.checkbox.setVisibility(UploadActivity.isDelete ? View.VISIBLE : View.GONE);
         holder.checkbox.setTag(position);
         holder.checkbox.setOnClickListener(click);
         holder.checkbox.setImageResource(info.isSelect() ? R.drawable.my_checkbox_on : R.drawable.my_checkbox_off);
         return v;
      }

      /**
       * Reads the row position from the clicked view's tag. The status view only selects the item,
       * while the checkbox toggles its selection; both then redraw the list.
       */
      private final View.OnClickListener click = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UploadInfo item;
            int position = (Integer) v.getTag();
            item = getItem(position);
            switch (v.getId()) {
               case R.id.status:
                  item.setSelect(true);
                  notifyDataSetChanged();
                  break;
               case org.ql.weibo.R.id.checkbox:
                  if (item.isSelect()) {
                     item.setSelect(false);
                  } else {
                     item.setSelect(true);
                  }
                  notifyDataSetChanged();
                  break;
               default:
                  break;
            }
         }
      };

      class ViewHolder {
         public ImageView icon, status, checkbox;
         public TextView name, length, speed;
         public ProgressBar progressBar;
      }

      @Override
      public void notifyDataSetChanged() {
         super.notifyDataSetChanged();
      }
   }

   /**
    * Handles the two service broadcasts registered in onResume.
    */
   private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
      @SuppressWarnings("unchecked")
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (action.equals("action.update.list")) {
            // The full list replaces arrayList outright. When it is empty, the no-data view with
            // its image and text is shown; otherwise that view is hidden.
            arrayList = (ArrayList<UploadInfo>) intent.getSerializableExtra("extra.update.list.date");
            adapter.notifyDataSetChanged();
            if (adapter.getCount() < 1) {
               contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
               ((ImageView) contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_upload);
               ((TextView) contentView.findViewById(R.id.nodateText)).setText("您没有视频正在上传!");
            } else {
               contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
            }
         } else if (action.equals("action.update.list.data")) {
            int index = intent.getIntExtra("extra.index", -1);
            // Only indices inside the current list are applied, and the item is changed in place.
            // Missing extras fall back to paused status, the video send type and zero progress.
            if (index >= 0 && arrayList.size() > index) {
               UploadInfo i = (UploadInfo) listView.getItemAtPosition(index);
               i.status = intent.getIntExtra("extra.status", UploadInfo.STATUS_PAUSE);
               i.sendType = intent.getIntExtra("extra.type", UploadInfo.SEND_VIDEO);
               i.progress = intent.getLongExtra("extra.progress", 0);
               i.sumProgree = intent.getLongExtra("extra.sum.progress", 0);
               adapter.notifyDataSetChanged();
            }
         }
      }
   };
}
