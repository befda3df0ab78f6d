package com.veltebex.onlinenav.agmodule;

/**
 * The JniAGModule runs this task on its voice thread to play queued media.
 */
public class AGTask implements Runnable {

	private final JniAGModule owner;

    AGTask(JniAGModule owner) {
        this.owner = owner;
    }

	/**
	 * Plays the queued media one by one until the module is shut down.
	 */
	public void run() {
		while (!this.owner.toShutdownThread) {
			this.owner.PlayAGMedia();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
