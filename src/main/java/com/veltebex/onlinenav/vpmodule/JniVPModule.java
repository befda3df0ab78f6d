/*
 * Wraps the native onlinenav library, loaded once when the class initializes, around two tools: a
 * position tool and a simulation tool, each tracked by a long handle field that starts at 0. Each
 * public wrapper skips the native call while its handle is 0, returning null, 0, -1 or nothing, so
 * the matching create method must run first. Native calls return a status code, and handleError
 * turns any nonzero code into an exception, except in simulationToolGetCandidate, which returns
 * the raw code.
 */
package com.veltebex.onlinenav.vpmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;

public class JniVPModule {
	private long mPositionToolHandle;
	private long mSimulationToolHandle;

	static
	{
		System.loadLibrary("onlinenav");
	}

	public JniVPModule()
	{
		mPositionToolHandle = 0L;
		mSimulationToolHandle = 0L;
	}

	/**
	 * A nonzero code becomes a java.lang.Exception whose message is the code, so 5 gives message
	 * "5"; sneakyThrow lets this checked exception leave methods that declare no throws clause.
	 */
	private void handleError(long error)
	{
		if (error != 0L)
			throw JniVPModule.<RuntimeException>sneakyThrow(new Exception(error + ""));
	}

	// Throws the checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at runtime, and the caller fixes T as
		// RuntimeException, so no throws clause is needed while the Throwable passed in is thrown
		// unchanged.
		throw (T) thrown;
	}

	long getPositionToolHandle() {
		return this.mPositionToolHandle;
	}

	long getSimulationToolHandle() {
		return this.mSimulationToolHandle;
	}

	private native long PositionToolCalcPosition(JniSmgVPGPSInfo gpsInfo);

	public void positionToolCalcPosition(JniSmgVPGPSInfo gpsInfo)
	{
		if ((this.mPositionToolHandle != 0L) && (gpsInfo != null))
			handleError(PositionToolCalcPosition(gpsInfo));
	}

	private native long PositionToolCreate();

	/**
	 * An existing handle is released and zeroed before creating again; the native create result is
	 * checked as a status code and is not stored in the handle field.
	 */
	public void positionToolCreateHandle()
	{
		if (this.mPositionToolHandle != 0L)
			synchronized (this)
			{
				positionToolReleaseHandle();
				this.mPositionToolHandle = 0L;
			}
		handleError(PositionToolCreate());
	}

	private native long PositionToolGetCandidate(int index, JniSmgVPCandidate candidate);

	/**
	 * Always asks for candidate index 0.
	 */
	public JniSmgVPCandidate positionToolGetCandidate()
	{
		if (this.mPositionToolHandle == 0L)
			return null;
		JniSmgVPCandidate candidate = new JniSmgVPCandidate();
		handleError(PositionToolGetCandidate(0, candidate));
		return candidate;
	}

	private native long PositionToolGetConfig(JniSmgVPConfig config);

	public JniSmgVPConfig positionToolGetConfig()
	{
		if (this.mPositionToolHandle == 0L)
			return null;
		JniSmgVPConfig config = new JniSmgVPConfig();
		handleError(PositionToolGetConfig(config));
		return config;
	}

	private native long PositionToolRelease();

	public void positionToolReleaseHandle()
	{
		if (this.mPositionToolHandle != 0L)
			handleError(PositionToolRelease());
	}

	private native long PositionToolSetConfig(JniSmgVPConfig config);

	public void positionToolSetConfig(JniSmgVPConfig cfg)
	{
		if (this.mPositionToolHandle != 0L)
			handleError(PositionToolSetConfig(cfg));
	}

	private native long PositionToolSetRoute(JniSmgRoute route);

	public void positionToolSetRoute(JniSmgRoute route)
	{
		if (this.mPositionToolHandle != 0L)
			handleError(PositionToolSetRoute(route));
	}

	private native long SimulationToolCreate();

	public void simulationToolCreateHandle()
	{
		if (this.mSimulationToolHandle != 0L)
			synchronized (this)
			{
				simulationToolReleaseHandle();
				this.mSimulationToolHandle = 0L;
			}
		handleError(SimulationToolCreate());
	}

	private native long SimulationToolGetCandidate(long value, JniSmgVPCandidate candidate);

	public long simulationToolGetCandidate(long error, JniSmgVPCandidate candidate)
	{
		// Returns -1 with no handle, else the native code without passing it through handleError,
		// so callers must test the result themselves.
		return this.mSimulationToolHandle == 0L ? -1L : SimulationToolGetCandidate(error, candidate);
	}

	private native long SimulationToolGetDist(GeoPoint errorPoint, GeoPoint simulationPoint);

	public int simulationToolGetDist(GeoPoint errorPoint)
	{
		int error = 0;
		if (this.mSimulationToolHandle != 0L)
		{
			GeoPoint simulationPoint = new GeoPoint(0 ,0);
			handleError(SimulationToolGetDist(errorPoint, simulationPoint));
			// The result is the longitude component of the point the native call fills; with no
			// handle the method returns 0.
			error = simulationPoint.getLongitudeE5();
		}
		return error;
	}

	private native long SimulationToolGetPoint(long value, GeoPoint point);

	public GeoPoint simulationToolGetPoint(long value)
	{
		if (this.mSimulationToolHandle == 0L)
			return null;
		GeoPoint point = new GeoPoint(0, 0);
		handleError(SimulationToolGetPoint(value, point));
		return point;
	}

	private native long SimulationToolRelease();

	public void simulationToolReleaseHandle()
	{
		if (this.mSimulationToolHandle != 0L)
			handleError(SimulationToolRelease());
	}

	private native long SimulationToolSetRoute(JniSmgRoute route);

	public void simulationToolSetRoute(JniSmgRoute route)
	{
		if (this.mSimulationToolHandle != 0L)
			handleError(SimulationToolSetRoute(route));
	}
}
