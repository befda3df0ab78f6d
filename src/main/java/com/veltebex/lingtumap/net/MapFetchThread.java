/*
 * Worker thread that loads one map tile at a time and reports it to a Handler. Work arrives
 * through tryAssign, and the run loop polls every 200 ms while no tile is assigned. During real or
 * simulated navigation the tile bytes come from the native module by key; otherwise they come over
 * HTTP from the grid host. Every outcome that gives up the tile calls the owner's
 * removeFromRequestList and then tryAssign(null), which frees the thread for its next assignment.
 * The only exception is a retryable HTTP status, which keeps the tile assigned.
 */
package com.veltebex.lingtumap.net;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.lingtumap.map.MapCacheManager;
import com.veltebex.mapapi.MapView;
import com.veltebex.onlinenav.mdmodule.JniMDModule;
import com.veltebex.onlinenav.sc.ScModule;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 电子地图数据线程
 */
class MapFetchThread extends Thread {
	final MapRequestManager owner;
	Handler handler;
	/**
	 * Volatile because tryAssign writes it under the thread's monitor, while run reads it without
	 * locking.
	 */
	volatile GridMap currentMap;
	/**
	 * Counts non-200 PNG replies for the current tile and is reset on every assignment.
	 */
	int retryCount = 0;
	JniMDModule mdModule = JniMDModule.getSingleton();
	
	public MapFetchThread(final MapRequestManager requestManager, final Handler handler) {
		this.owner = requestManager;
		this.handler = handler;
	}

	/**
	 * Accepts a tile only while idle and returns false when busy. A null argument always succeeds,
	 * which is how run releases its tile.
	 */
	synchronized boolean tryAssign(final GridMap map) {
		if( this.currentMap == null || map == null ) {
			this.currentMap = map;
			this.retryCount = 0;
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		while(true) {
			if( currentMap == null ) {
				try {
					sleep(200L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			try {
				ScModule scModule = ScModule.getSingleton();
				// While navigating, tiles are read locally by key instead of being fetched over
				// HTTP.
				if (scModule.isInRealNav() || scModule.isInSimNav()) {
					// 导航中使用本地数据
					try {
						long beginDecodeTime = SystemClock.uptimeMillis();
						currentMap.vdata = mdModule.getMapBufferByPakID(currentMap.key);
						Log.w("mapdecode 111", Long.toString(SystemClock.uptimeMillis()-beginDecodeTime));
						if (currentMap.vdata != null) currentMap.vImage = BitmapFactory.decodeByteArray(currentMap.vdata, 0, currentMap.vdata.length);
						Message msg = new Message();
						// Message codes sent to the handler: MSG_GRID_OK carries the tile or null,
						// MSG_GRID_OOM out-of-memory, MSG_GRID_ERROR non-PNG reply, MSG_GRID_FAILED
						// request given up.
						msg.what=Constant.MSG_GRID_OK;
						// A missing local buffer still reports MSG_GRID_OK, but with no tile
						// attached.
						if(currentMap.vdata==null)
						{
							msg.obj=null;
						}
						else
						{
							msg.obj=currentMap;
						}
						handler.sendMessage(msg);
					} catch (final OutOfMemoryError e) {
						
						System.gc();
						// After an out-of-memory error, mapVectorMax is lowered to the current
						// mapVector size minus one, but only when it exceeds mapVectorMin.
						if(MapView.mapVectorMax > MapView.mapVectorMin) {
							 MapView.mapVectorMax = MapView.mapVector.size() - 1;
						}
						e.printStackTrace();
						Message msg = new Message();
						msg.what=Constant.MSG_GRID_OOM;
						msg.obj=null;
						handler.sendMessage(msg);
					}
					// Runs after both the success path and the out-of-memory path of local
					// loading.
					owner.removeFromRequestList(currentMap);
					// 清空请求标志
					tryAssign(null);
				} else {
					String url = "http://"+ Constant.GRIDMAP_HOST + currentMap.url;
					HttpGet getRequest = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					//set timeout
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					try {
					
					HttpResponse response = httpClient.execute(getRequest);
					
					// A reply with no entity or no Content-Type header throws here, and the outer
					// catch reports MSG_GRID_FAILED.
					String contentType=response.getEntity().getContentType().getValue();
					
					// A non-PNG reply drops the request with no retry and sends MSG_GRID_ERROR without a
					// tile.
					if(!contentType.equalsIgnoreCase("image/png"))
					{
						// The tile is kept in a local variable first because tryAssign(null)
						// clears currentMap before the tile is used.
						GridMap map = currentMap;
						owner.removeFromRequestList(currentMap);
						
						// 清空请求标志
						tryAssign(null);
						map.data = null;
						Message msg = new Message();
						msg.what = Constant.MSG_GRID_ERROR;
						handler.sendMessage(msg);
						continue;
					}
					
					if (response.getStatusLine().getStatusCode() == 200) {
						try{
							byte[] body = EntityUtils.toByteArray(response.getEntity());
							// The body is written to the cache by url before it is decoded into a
							// bitmap.
							MapCacheManager.SaveImageDada(currentMap.url, body);// 写入文件
							//响应数据一次性复制到收集器，减少频繁的IO操作
							currentMap.data = new byte[body.length];
							System.arraycopy(body, 0, currentMap.data, 0, body.length);
							// 解码数据
							currentMap.pcdata = BitmapFactory.decodeByteArray(currentMap.data, 0, currentMap.data.length);
						
						}catch (final OutOfMemoryError e) {
							System.gc();
							if(MapView.mapVectorMax > MapView.mapVectorMin)
							   MapView.mapVectorMax = MapView.mapVector.size() - 1;
							e.printStackTrace();
							currentMap.data =null;
							currentMap.pcdata =null;
							// The request is released and MSG_GRID_OOM is sent without a tile.
							owner.removeFromRequestList(currentMap);
							// 清空请求标志
							tryAssign(null);
							Message msg = new Message();
							msg.what = Constant.MSG_GRID_OOM;
							handler.sendMessage(msg);
							continue;
						}
										
						// Captured before release for the same reason: after tryAssign(null) the
						// field is null.
						GridMap map = currentMap;
	
						owner.removeFromRequestList(currentMap);
						
						// 清空请求标志
						tryAssign(null);	
						Message msg = new Message();
						msg.what = Constant.MSG_GRID_OK;
						
						if(map.data==null)
						{
							msg.obj=null;							
						}
						else
						{
							msg.obj=map;
						}					
						handler.sendMessage(msg);
						
					}
					else {
						// A PNG reply with another status leaves the map assigned, so the next
						// loop pass retries it; the fifth failure gives up and sends MSG_GRID_FAILED.
						retryCount++;
						// 多次失败后放弃请求
						if (retryCount > 4) {
							owner.removeFromRequestList(currentMap);
							// 清空请求标志
							tryAssign(null);
							
							// 无网发送数据为空
							Message msg = new Message();
							msg.what = Constant.MSG_GRID_FAILED;
							handler.sendMessage(msg);
						}
					}
					} finally {
						// Runs on every path out of the try, including the continue statements.
						httpClient.getConnectionManager().shutdown();
					}
				}				
			} catch (Exception e) {
				// Any other exception drops the tile and reports MSG_GRID_FAILED.
				e.printStackTrace();
				owner.removeFromRequestList(currentMap);	
				// 清空请求标志
				tryAssign(null);
				// 无网发送数据为空
				Message msg = new Message();
				msg.what = Constant.MSG_GRID_FAILED;
				handler.sendMessage(msg);
			}
		}
	}
}
