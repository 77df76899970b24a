/*
 * Runs the upload queue as an Android service: it keeps a list of UploadInfo tasks and, keyed by
 * each task's database id, an Uploads worker that can start, pause and report whether it is
 * running. Start intents load stored tasks once, add a new task and rebroadcast the list; clients
 * act through the bound UploadBinder by list position or by task. Other components can stop every
 * task or ask how many are running by sending broadcasts, and the reply comes back as another
 * broadcast. Each change to a task is saved through DBBusiness and then announced by broadcast.
 */
package com.ng.upload.core;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.ng.upload.core.db.DBBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ql.utils.debug.QLLog;

public class UploadService extends Service {
    
    private final String tag = UploadService.class.getSimpleName();
    
    public static final String ACTION_UPDATE_LIST = "action.update.list";//刷新列表通知
    public static final String ACTION_UPDATE_LIST_DATA = "action.update.list.data";//刷新列表数据通知
    public static final String ACTION_REPLY_COUNT_RUN = "action.reply.count.run";//反馈正在运行的个数
    
    public static final String ACTION_UPLOAD_STOPALL = "action.upload.stopall";
    public static final String ACTION_UPLOAD_COUNT_RUN = "action.upload.count.run";
    
    public static final String EXTRA_UPDATE_LIST = "extra.update.list.date";
    
    public static final String EXTRA_INDEX = "extra.index";
    public static final String EXTRA_STATUS = "extra.status";
    public static final String EXTRA_TYPE = "extra.type";
    public static final String EXTRA_PROGRESS = "extra.progress";
    public static final String EXTRA_SUM_PROGRESS = "extra.sum.progress";
    public static final String EXTRA_COUNT_RUNING = "extra.count.runing";
    
    public static final String EXTRA_ADD_UPLOADINFO = "extra.add.uploadinfo";
    
    /**
     * Holds the tasks in display order; positions passed to UploadBinder and the EXTRA_INDEX
     * broadcast both refer to indexes in this list.
     */
    private ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
    
    /**
     * Maps a task's database id to the worker driving it; every add and delete changes this map
     * and the list together so the two stay matched.
     */
    private HashMap<Long, Uploads> map = new HashMap<Long, Uploads>();
    
    private final UploadBinder binder = new UploadBinder();
    
    /**
     * Both broadcast intents are reused on every send, so each new send replaces the extras the
     * previous one carried.
     */
    private final Intent updateListIntent = new Intent(ACTION_UPDATE_LIST);
    private final Intent updateDateIntent = new Intent(ACTION_UPDATE_LIST_DATA);
    
    public final int NOTIFY_ID_UPLOAD = -7864303;
    
    @Override
    public void onCreate() {
        QLLog.v(tag, "onCreate");
        super.onCreate();
        // The same receiver is registered once for each action, and onReceive tells them apart by
        // the intent's action.
        IntentFilter intentF = new IntentFilter(ACTION_UPLOAD_STOPALL); 
        registerReceiver(mReceiver, intentF);
        intentF = new IntentFilter(ACTION_UPLOAD_COUNT_RUN); 
        registerReceiver(mReceiver, intentF);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default Service.onStartCommand calls onStart, so the work for each start request is
        // done there.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        QLLog.v(tag, "onStart");
        super.onStart(intent, startId);
        if(intent != null){
            // The host, name and pwd extras are passed to every Uploads worker created during this
            // call.
            String host = intent.getStringExtra("host");
            String name = intent.getStringExtra("name");
            String pwd = intent.getStringExtra("pwd");
            
            // Stored tasks are read from the database only while the list is empty, so later start
            // requests keep the workers that already exist rather than building new ones.
            if(list.isEmpty()){
                list = DBBusiness.getAllData(this);
                map = new HashMap<Long, Uploads>();
                int size = list.size();
                for(int i = 0; i < size; i++){
                    UploadInfo info = list.get(i);
                    Uploads uploads = new Uploads(this, info, host, name, pwd);
                    map.put(info.getId(), uploads);
                }
            }
            
            UploadInfo info = (UploadInfo) intent.getSerializableExtra(EXTRA_ADD_UPLOADINFO);
            // A task whose id is already a key in the map is skipped, so re-sending a task that is
            // already queued does not create a second row or worker.
            if(info != null && !containsKey(info.getId())){ // 有新任务就写入到数据库
                // The task's id is replaced before it is used as the map key, so the worker is
                // filed under the new database id.
                info.setId(DBBusiness.insert(this, info));
                list.add(info);
                Uploads uploads = new Uploads(this, info, host, name, pwd);
                map.put(info.getId(), uploads);
                info.log();
            }
            updateList();
            binder.showNotify();
        }
    }
    
    @Override
    public void onDestroy() {
        QLLog.v(tag, "onDestroy");
        // Pauses every worker before the service goes away, so no upload keeps running after it is
        // destroyed.
        binder.stopAll();
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        QLLog.v(tag, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    UploadBinder getBinder() {
        return binder;
    }
    
    public synchronized void updateList(){
        // Sends a copy of the list so that the extra carries the list as it is now.
        updateListIntent.putExtra(EXTRA_UPDATE_LIST, new ArrayList<UploadInfo>(list));
        sendBroadcast(updateListIntent);
    }
    
    public synchronized void updateList(UploadInfo info){
        // Saves the task first and then broadcasts its state; the index comes from indexOf, so it
        // is -1 when this task object is not in the list.
        DBBusiness.update(this, info);
        updateDateIntent.putExtra(EXTRA_INDEX, list.indexOf(info));
        updateDateIntent.putExtra(EXTRA_STATUS, info.status);
        updateDateIntent.putExtra(EXTRA_TYPE, info.sendType);
        updateDateIntent.putExtra(EXTRA_PROGRESS, info.progress);
        updateDateIntent.putExtra(EXTRA_SUM_PROGRESS, info.sumProgree);
        sendBroadcast(updateDateIntent);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_UPLOAD_STOPALL.equals(action)){
                binder.stopAll();
            }else if(ACTION_UPLOAD_COUNT_RUN.equals(action)){
                // Answers a count request with a reply broadcast carrying the number of workers
                // whose isRun is true.
                int count = binder.getCountFromRuning();
                Intent it = new Intent(ACTION_REPLY_COUNT_RUN);
                it.putExtra(EXTRA_COUNT_RUNING, count);
                context.sendBroadcast(it);
            }
        }
    };
    
    public class UploadBinder extends Binder{
        public Service getService(){
            return UploadService.this;
        }
        
        public synchronized void showNotify(){
        }
        
        public synchronized void cancelNotify(){
            // Removes any notification that was posted under NOTIFY_ID_UPLOAD.
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFY_ID_UPLOAD);
        }

        /**
         * The position must be a valid list index, or list.get throws; a task with no worker in
         * the map is left as it is.
         */
        public synchronized void start(int position) {
            UploadInfo i = list.get(position);
            if(containsKey(i.getId())){
                map.get(i.getId()).start();
            }
            showNotify();
        }
        
        public synchronized void stop(int position){
            UploadInfo i = list.get(position);
            if(containsKey(i.getId())){
                map.get(i.getId()).pause();
            }
            showNotify();
        }
        
        public synchronized void stopAll() {
            Iterator<Map.Entry<Long, Uploads>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Uploads> entry = it.next();
                entry.getValue().pause();
            }
            showNotify();
        }
        
        /**
         * Checks every worker; for example, with three tasks of which one is uploading, this
         * returns 1.
         */
        public synchronized int getCountFromRuning(){
            int count = 0;
            Iterator<Map.Entry<Long, Uploads>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Uploads> entry = it.next();
                if(entry.getValue().isRun()){
                    count++;
                }
            }
            return count;
        }
        
        /**
         * Pauses the worker, removes the database row, then drops the task from the map and the
         * list before broadcasting the new list, so a listener never sees a task whose worker is
         * gone.
         */
        public synchronized void delete(int position){
            UploadInfo i = list.get(position);
            if(containsKey(i.getId())){
                map.get(i.getId()).pause();
            }
            DBBusiness.delete(UploadService.this, i.getId());
            map.remove(i.getId());
            list.remove(position);
            updateList();
            showNotify();
        }
        
        /**
         * Finds the task in the list by id rather than by object, so a deserialized copy of a task
         * still removes the matching entry.
         */
        public synchronized void delete(UploadInfo i){
            if(containsKey(i.getId())){
                map.get(i.getId()).pause();
            }
            DBBusiness.delete(UploadService.this, i.getId());
            map.remove(i.getId());
            for(UploadInfo info : list){
                if(info.getId() == i.getId()){
                    list.remove(info);
                    // Leaving the loop right after the removal is required, because taking another
                    // step in a for-each loop over an ArrayList after it has been changed throws
                    // ConcurrentModificationException.
                    break;
                }
            }
            updateList();
            showNotify();
        }
        
        public synchronized void updateList(){
            UploadService.this.updateList();
        }
    }
    
    /**
     * The long id is boxed to Long, so it matches the map keys by value.
     */
    private synchronized boolean containsKey(Long key) {
        return map.containsKey(key);
    }
}
