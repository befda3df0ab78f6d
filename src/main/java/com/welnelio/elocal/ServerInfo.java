package com.welnelio.elocal;

/**
 * The older program's server settings, one per process.
 */
public class ServerInfo {
	private static ServerInfo instance;

	private ServerInfo() {
	}

	public static synchronized ServerInfo getInstance() {
		if (instance == null) {
			instance = new ServerInfo();
		}
		return instance;
	}
}
