package com.veltebex.lingtumap.net;

import com.veltebex.lingtumap.map.GridMap;

/**
 * Hands waiting traffic tiles, oldest first, to idle fetch threads and moves them to the request
 * list, until the manager is released.
 */
class TrafficDispatchThread extends Thread {

	private final MapCurrTrafficRequestManager owner;

	TrafficDispatchThread(MapCurrTrafficRequestManager owner) {
		this.owner = owner;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (owner.running) {
			synchronized (owner.lock) {
				for (int i = 0; i < owner.fetchThreads.size() && !owner.waitList.isEmpty(); i++) {
					GridMap map = (GridMap) owner.waitList.firstElement();
					if (((TrafficFetchThread) owner.fetchThreads.get(i)).tryAssign(map)) {
						owner.waitList.removeElementAt(0);
						owner.requestList.add(map);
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
