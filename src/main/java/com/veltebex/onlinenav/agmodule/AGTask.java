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
	 * Each run makes one PlayAGMedia call and then returns.
	 */
	public void run() {
		this.owner.PlayAGMedia();
	}

}
