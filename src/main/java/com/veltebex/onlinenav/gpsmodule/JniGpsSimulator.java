package com.veltebex.onlinenav.gpsmodule;

/**
 * This is used as a wrapper class of the GPS simulator.
 * 
 *
 */
public class JniGpsSimulator {

	protected static JniGpsSimulator singleton = null;
	private GpsInfoReciever gpsReciever;
	private Thread gpsThread = null;
	
	static {
		System.loadLibrary("onlinenav");
	}
	
	/**
	 * Implement Singleton
	 */
	protected JniGpsSimulator() {
		
	}
	
	/**
	 * 唯一的实例
	 * @return JniGpsSimulator
	 */
	public synchronized static JniGpsSimulator getSingleton() {
		if (singleton == null) {
			singleton = new JniGpsSimulator();
		}
		
		return singleton;
	}
	
	public void SetGpsInfoReciever (GpsInfoReciever gpsReciever){
		this.gpsReciever = gpsReciever;
	}
	
	/**
	 * Create the native simulator and start the Gps thread.
	 */
	public void StartGpsSimulation() {
		// Checked again under the lock so concurrent calls create one native simulator and one
		// thread.
		if (gpsThread == null) {
			synchronized (this) {
				if (gpsThread == null) {
					// The native simulator must exist before the thread starts, since the task
					// reads from it immediately.
					createNativeSimulator();
					StartGpsThread();
				}
			}
		}
	}
	
	/**
	 * Stop the Gps thread and release the native simulator.
	 */
	public void StopGpsSimulation(){
		if (gpsThread != null) {
			synchronized (this) {
				if (gpsThread != null) {
					// The thread is stopped before the native simulator it reads from is released.
					StopGpsThread();
					releaseNativeSimulator();
				}
			}
		}
	}
	
	private void StartGpsThread(){
		gpsThread = new Thread(new GpsSimulatorTask(this));
		gpsThread.start();
	}
	
	private void StopGpsThread(){
		Thread thread = gpsThread;
		try {
			thread.interrupt();
		} catch (Exception e){}
		// Wait for the thread to finish so it no longer reads from the native simulator.
		boolean interrupted = false;
		while (thread != Thread.currentThread() && thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		// Clearing the field lets a later StartGpsSimulation create a new simulator and thread.
		gpsThread = null;
	}

	/**
	 * Get the new Gps Info from C++.
	 * @return JniGpsInfo.
	 */
	final native JniGpsInfo getSimulatedGpsInfo();
	
	/**
	 * Create a simulator object.
	 */
	private native void createNativeSimulator();
	
	/**
	 * Release the simulator from C++.
	 */
	private native void releaseNativeSimulator();
	
	/**
	 * Send JniGpsInfo to the Gps Reciever.
	 * @param newGpsInfo
	 */
	final void sendGpsInfo2Reciever(JniGpsInfo newGpsInfo) {
		// With no receiver set, the simulated info is discarded.
		if (gpsReciever != null) {
			gpsReciever.getNewGpsInfo(newGpsInfo);
		}
	}
	
}
