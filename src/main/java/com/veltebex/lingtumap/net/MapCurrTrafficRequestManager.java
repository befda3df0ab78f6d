/*
 * Holds the shared queues for real-time traffic overlay requests. Callers put GridMap tiles on
 * waitList, and start() launches the fetch threads and a dispatcher thread, each handed this
 * manager. A fetch thread calls removeFromRequestList when its tile finishes. Every list change
 * goes through lock. Duplicate checks compare tile url, and updateWaitList drops waiting tiles of
 * other scales.
 */
package com.veltebex.lingtumap.net;

import android.os.Handler;

import com.veltebex.lingtumap.map.GridMap;

import java.util.Vector;

public class MapCurrTrafficRequestManager
{
	// 用于锁住同步的对象
	Object lock = new Object();
	// 请求等待池
	Vector waitList = new Vector(0);
	// 请求节点池
	Vector fetchThreads = new Vector(0);
	// 正在执行的请求池
	Vector requestList = new Vector(0);
	// 分发请求线程
	Thread dispatcher;
	/**
	 * Set by start() to the number of fetch threads created; release() loops up to it over
	 * fetchThreads.
	 */
	int    threadCount;
	
	boolean running = true;
	
	public void addWaitList(final GridMap map)
	{
		synchronized(lock)
		{
			waitList.add(map);
		}
	}

	/**
	 * Checks the waiting tiles first and then the in-progress ones, skipping null entries in
	 * requestList; a url match in either list means the tile is already queued.
	 */
	public boolean isMapExist(final GridMap map)
	{
		synchronized(lock)
		{
			int length = 0;
			length = waitList.size();
			for(int i = 0; i < length; i++)
			{
				if(((GridMap)waitList.elementAt(i)).url.equals(map.url))
				{
					return true;
				}
			}
			length = requestList.size();
			for(int i = 0; i < length; i++)
			{
				if(requestList.elementAt(i)!=null&&((GridMap)requestList.elementAt(i)).url.equals(map.url))
					return true;
			}
		}

		return false;
	}
	public void release()
	{
		for(int i = 0; i < threadCount; i ++)
		{
			TrafficFetchThread thread = (TrafficFetchThread)this.fetchThreads.get(i);
		}
		// Only the waiting and thread lists are emptied; requestList keeps its entries.
		synchronized(lock)
		{
			waitList.removeAllElements();
			fetchThreads.removeAllElements();
		}
		running = false;
		dispatcher = null;
	}
	
	/**
	 * Removes only the first entry with a matching url. The break is needed because removal shifts
	 * later entries down while length still holds the old size.
	 */
	public void removeFromRequestList(final GridMap map)
	{
		synchronized(lock)
		{
			int length = requestList.size();
			for(int i = 0; i < length; i++)
			{
				if(((GridMap)requestList.elementAt(i)).url.equals(map.url))
				{
					requestList.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * 启动分发请求线程
	 * @param handler
	 * @param DownloadThreadCount 创建下载线程个数
	 */
	public void start(final Handler handler, final int DownloadThreadCount)
	{
		running = true;
		threadCount = DownloadThreadCount;
		
		// 创建并开始加载线程
		for(int i = 0; i < DownloadThreadCount; i ++)
		{
			TrafficFetchThread thread = new TrafficFetchThread(this, handler);
			thread.start();
			fetchThreads.add(thread);
		}
		
		// 创建并开始分发请求线程
		dispatcher = new TrafficDispatchThread(this);
		dispatcher.start();
	}
	
	public void updateWaitList(final int scale)
	{
		synchronized(lock)
		{
			for(int i = 0; i < waitList.size(); i++)
			{
				if(((GridMap)waitList.get(i)).scale != scale)
				{
					// Stepping i back makes the loop recheck the slot that the removal shifted
					// into. For example, with scales [3,5,5] and scale 5, index 0 is removed, i
					// goes to -1 and then 0, and the former index 1 is checked.
					waitList.removeElementAt(i--);
				}
			}
		}
	}
}
