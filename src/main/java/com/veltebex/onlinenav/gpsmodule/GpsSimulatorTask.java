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
	 * Fetches a simulated fix from native code each second and forwards it on this thread, until
	 * the thread is interrupted.
	 */
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			JniGpsInfo newGpsInfo = this.owner.getSimulatedGpsInfo();
			this.owner.sendGpsInfo2Reciever(newGpsInfo);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
