/*
 * Holds the shared queues for map tile requests. Callers add GridMap tiles to waitList, and
 * start() launches MapFetchThreads plus a dispatcher thread, both given this manager. Finished
 * tiles leave inFlightList through removeFromRequestList. All list changes go through lock.
 * Duplicate checks compare keys, while removal matches urls.
 */
package com.veltebex.lingtumap.net;

import android.os.Handler;

import com.veltebex.lingtumap.map.GridMap;

import java.util.Vector;

public class MapRequestManager
{
	// 用于锁住同步的对象
	Object lock = new Object();
	// 请求等待池
	Vector waitList = new Vector(0);
	// 请求节点池
	Vector fetchThreads = new Vector(0);
	// 正在执行的请求池
	Vector inFlightList = new Vector(0);
	// 分发请求线程
	Thread dispatcher;
	int    threadCount;
	
	public void addWaitList(final GridMap map)
	{
		synchronized(lock)
		{
			waitList.add(map);
		}
	}

	/**
	 * Returns true when a tile with the same key is waiting or in flight. While scanning the
	 * in-flight list, it removes entries whose timestamp is more than 15000 ms old. For example,
	 * an entry stamped 16000 ms ago is removed, so its key can be requested again.
	 */
	public boolean isMapExist(final GridMap map)
	{
		synchronized(lock)
		{
			int length = 0;
			length = waitList.size();
			for(int i = 0; i < length; i++)
			{
				if(((GridMap)waitList.elementAt(i)).key.equals(map.key))
				{
					return true;
				}
			}
			length = inFlightList.size();
			for(int i = 0; i < length; i++)
			{
				final GridMap onFly = (GridMap)inFlightList.elementAt(i);
				if(onFly == null)continue;
				// 请求超时则移出执行池
				if((System.currentTimeMillis() - onFly.timestamp) > 15000L) {
					// Decrementing i and length keeps the scan aligned with the shifted elements
					// and the smaller list.
					inFlightList.remove(i--);
					length--;
					continue;
				}
				if(onFly.key.equals(map.key))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Matches by url and removes only the first match; the break avoids using stale indices after
	 * the removal.
	 */
	public void removeFromRequestList(final GridMap map)
	{
		synchronized(lock)
		{
			int length = inFlightList.size();
			for(int i = 0; i < length; i++)
			{
				if(((GridMap)inFlightList.elementAt(i)).url.equals(map.url))
				{
					inFlightList.remove(i);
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
		threadCount = DownloadThreadCount;
		
		// 创建并开始加载线程
		for(int i = 0; i < DownloadThreadCount; i ++)
		{
			MapFetchThread thread = new MapFetchThread(this, handler);
			thread.start();
			fetchThreads.add(thread);
		}
		
		// 创建并开始分发请求线程
		dispatcher = new MapDispatchThread(this);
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
					// Steps back so that the element shifted into slot i is also checked against
					// the scale.
					waitList.removeElementAt(i--);
				}
			}
		}
	}
}
