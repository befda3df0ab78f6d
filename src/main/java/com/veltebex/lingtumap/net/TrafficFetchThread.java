/*
 * Worker thread that fetches the real-time traffic overlay for one assigned tile at a time. It
 * runs only while Constant.CURR_TRAFFIC_FLAG is set, and it polls every 200 ms when idle. It skips
 * tiles whose traffic data is already stamped with the current global traffic timestamp. Each
 * finished tile is removed from the owner's request list and released with tryAssign(null). Only a
 * successful fetch sends a message to the Handler.
 */
package com.veltebex.lingtumap.net;

import android.os.Handler;
import android.os.Message;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.mapapi.MapView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 实时路况数据线程
 */
class TrafficFetchThread extends Thread {
	final MapCurrTrafficRequestManager owner;
	Handler handler;
	volatile GridMap currentMap;
	
	
	public TrafficFetchThread(final MapCurrTrafficRequestManager requestManager, final Handler handler) {
		this.owner = requestManager;
		this.handler = handler;
	}

	/**
	 * Takes a tile only while idle; a null argument always clears the slot.
	 */
	synchronized boolean tryAssign(final GridMap map) {
		if( this.currentMap == null || map == null ) {
			this.currentMap = map;
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		// Once the flag is false, the loop exits and the thread ends.
		while(Constant.CURR_TRAFFIC_FLAG) {
			// 路况时间戳已是最新，无需重新请求
			if( currentMap != null && currentMap.trafficTimestamp!=null&&currentMap.trafficdata!=null&&currentMap.trafficTimestamp.longValue() == Constant.CURR_TRAFFIC_TIMESTAMP) {
				tryAssign(null);
			}
			if( currentMap == null ) {
				try {
					sleep(200L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			DefaultHttpClient httpClient = null;
			try {
				// The URL is built from TRAFFIC_HOST and the tile key, with nothing added in
				// between.
				String url = Constant.TRAFFIC_HOST + currentMap.key;
				HttpGet getRequest = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 8 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
				HttpConnectionParams.setSoTimeout(httpParameters, 8000);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpClient.execute(getRequest);
				String contentType=response.getEntity().getContentType().getValue();
				
				// A non-PNG reply drops the tile silently and clears its traffic data; no message
				// is sent.
				if(!contentType.equalsIgnoreCase("image/png"))
				{
					GridMap map = currentMap;
					owner.removeFromRequestList(currentMap);
					tryAssign(null);
					map.trafficdata =null;
					continue;
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					try{
					byte[] body = EntityUtils.toByteArray(response.getEntity());
					//响应数据一次性复制到收集器，减少频繁的IO操作
					currentMap.trafficdata = new byte[body.length];
					System.arraycopy(body, 0, currentMap.trafficdata, 0, body.length);
					// Stamping with the current global timestamp lets the check at the top of the
					// loop skip this map next time; the tile request's own timestamp stays.
					currentMap.trafficTimestamp = Constant.CURR_TRAFFIC_TIMESTAMP;// 更新时间戳
					}catch (final OutOfMemoryError e) {
						System.gc();
						if(MapView.mapVectorMax > MapView.mapVectorMin)
							 MapView.mapVectorMax = MapView.mapVector.size() - 1;
						e.printStackTrace();
						currentMap.trafficdata =null;
						owner.removeFromRequestList(currentMap);
						tryAssign(null);
						continue;
					}
					// The message carries the tile and is sent before the tile is released, while
					// currentMap still refers to it.
					handler.sendMessage(Message.obtain(handler, Constant.MSG_GRID_TRAFFIC, currentMap));

					owner.removeFromRequestList(currentMap);
					
					tryAssign(null);
				}
				else
				{
					// A PNG reply with a status other than 200 is dropped without a retry or a
					// message.
					owner.removeFromRequestList(currentMap);					
					// 清空请求标志
					tryAssign(null);
				}
			} catch (Exception e) {
				// Errors release the tile without notifying the handler.
				e.printStackTrace();
				owner.removeFromRequestList(currentMap);
				
				// 清空请求标志
				tryAssign(null);
				
			} finally {
				// The client can still be null if an exception was thrown before it was created.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}
}
