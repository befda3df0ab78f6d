package com.veltebex.onlinenav.gpsmodule;

/**
 * The GpsSimulator runs this task on its Gps thread to pass simulated Gps info to the receiver.
 */
public class GpsSimulatorTask implements Runnable {

	private final JniGpsSimulator owner;

    GpsSimulatorTask(JniGpsSimulator owner) {
        this.owner = owner;
    }

	/**
	 * Fetches one simulated fix from native code and forwards it on this thread.
	 */
	public void run() {
        JniGpsInfo newGpsInfo = this.owner.getSimulatedGpsInfo();
        this.owner.sendGpsInfo2Reciever(newGpsInfo);
	}

}
