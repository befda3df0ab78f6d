/*
 * Bound service that keeps download tasks both in a list and in a DownloadTaskQueue. addDownload
 * and addDownloadInfo build a task; a task whose status is FINISHED or higher is only reported
 * through a notification. Any other task is appended to the queue and the list, started when no
 * task is running, announced with a toast, and broadcast to the UI as a task-count change.
 * resumeAll, startTask and the counters work on the list only. Clients bind through
 * DownloadBinder.
 */
package com.renvelin.lbswm.appdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.lbswm.ui.DownloadToast;
import com.renvelin.lbswm.ui.UiMainActivity;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadService extends Service{
	/**
	 * Each accepted task is added to both the queue and this list; lookups by id and the counts
	 * read this list only.
	 */
	List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private DownloadTaskQueue taskQueue = null;	
	private DownloadBinder binder = new DownloadBinder(this);
	
	/**
	 * Linear scan that returns the first task with the id, so with duplicate ids the earliest one
	 * wins; returns null if none matches.
	 */
	private DownloadTask findTask(int lbsId){
		int size = tasks.size();
		for(int i=0;i<size;i++){
			DownloadTask task = tasks.get(i);
			if(task.getId()==lbsId)
				return task;
		}
		
		return null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The queue exists only after onCreate, so the add methods rely on the service having been
		// created.
		taskQueue = new DownloadTaskQueue(new TaskQueueCallback(this));
	}
	
	public void resumeAll(){
		int len = tasks.size();
		for(int i=0;i<len;i++){
			DownloadTask task = tasks.get(i);
			int status = task.getStatus();
			// Only RUNNING or WAITING tasks are resumed; tasks in any other state are left alone.
			if(status==DownloadTask.RUNNING||status==DownloadTask.WAITING){
				task.resume();
			}
		}
	}
	
	public void startTask(int lbsId){
		DownloadTask task = findTask(lbsId);
		if(task!=null)
			task.start();
	}
	
	public void addDownload(int lbsId, int category, boolean autoPlay){
		try {
			DownloadTask task = new DownloadTask(this, lbsId, category, autoPlay);
			
			String fileName = task.getFileName();
			int status = task.getStatus();
			// Any status at or above FINISHED counts as done, so the task is reported and not
			// queued.
			if(status>=DownloadTask.FINISHED){
				//单个下载情况
				DownloadStatusNotifier.show(this.getApplicationContext(), fileName,status, task.getStatusInfo());
				return;
			}
			
			taskQueue.add(task);
			tasks.add(task);
			
			// With autoPlay the new task starts only when no task in the list is RUNNING; for
			// example, with one task running it stays queued.
			if(autoPlay){
				int len = tasks.size();
				if(len<1){
					task.start();
				}else{
					len = this.getRunningCount();
					if(len<1)
						task.start();
				}
			}
			
			//显示消息
			if(category!=0){
				DownloadToast.show(this, lbsId, task.getTitle());
			}
			else
				DownloadToast.show(this, lbsId);
			//通知UI		
			UiMainActivity.broadcastTaskNumberChanged(this);
			
		} catch (Exception e) {
		    AdsLogger.log("AppDownloadService", e.getMessage());
		}
	}
	
	/**
	 * @Description: 添加Download 信息
	 */
	public void addDownloadInfo(int lbsId, String name, String source, String  pkgName,
			String showName, String  appName, String  appVer, int  appCode, String  app2ServerVer, int  appSize)
	{
		try {
			DownloadTask task = new DownloadTask(this, 
					lbsId, name, source, pkgName, showName,  appName, appVer, appCode,app2ServerVer,appSize);
			String fileName = task.getFileName();
			int status = task.getStatus();
			if(status>=DownloadTask.FINISHED){
				//单个下载情况
				DownloadStatusNotifier.show(this.getApplicationContext(), fileName,
						status, task.getStatusInfo());
				return ;
			}
			
			taskQueue.add(task);
			tasks.add(task);
			
			// Unlike addDownload, this has no autoPlay flag: the task starts whenever no task in
			// the list is RUNNING.
			boolean playNow = false;
			int len = tasks.size();
				if(len<1){
					playNow = true;
				}else{
					len = this.getRunningCount();
					if(len<1)
						playNow = true;
				}
			if(playNow)
				task.start();
			//显示消息并通知UI
					DownloadToast.show(this, lbsId);
				
				UiMainActivity.broadcastTaskNumberChanged(this);
			
		} catch (Exception e) {
		    AdsLogger.log("AppDownloadService", e.getMessage());
		}
		
	}
	
	public int getTaskCount(){
		return tasks.size();
	}
	
	/**
	 * Counts tasks whose status is RUNNING, skipping null entries.
	 */
	public int getRunningCount(){
		int ret = 0;
		int len = tasks.size();
		if(len>0){
			DownloadTask task = null;
			for(int i=0;i<len;i++){
				 task = tasks.get(i);
				 if(task!=null&&task.getStatus()==DownloadTask.RUNNING)
					 ret++;
			}
		}
		
		return ret;
	}
	
}
