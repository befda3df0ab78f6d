package com.veltebex.lingtumap.net;

import com.veltebex.lingtumap.map.GridMap;

/**
 * Hands waiting tiles, oldest first, to idle fetch threads and moves them to the in-flight list,
 * stamped with the time they left (isMapExist drops them after 15 s).
 */
class MapDispatchThread extends Thread {

	private final MapRequestManager owner;

	MapDispatchThread(MapRequestManager owner) {
		this.owner = owner;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			synchronized (owner.lock) {
				for (int i = 0; i < owner.fetchThreads.size() && !owner.waitList.isEmpty(); i++) {
					GridMap map = (GridMap) owner.waitList.firstElement();
					if (((MapFetchThread) owner.fetchThreads.get(i)).tryAssign(map)) {
						owner.waitList.removeElementAt(0);
						map.timestamp = System.currentTimeMillis();
						owner.inFlightList.add(map);
					}
				}
			}
			try {
				sleep(50L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
