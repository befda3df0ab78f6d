/*
 * Wraps the native positioning module for real and simulated navigation and hands each resulting
 * vehicle position to ScModule. For real navigation StartRealNav creates and configures the
 * position tool, getGpsInfo filters each GPS fix, matches it and forwards the candidate, and
 * StopRealNav releases the tool. For simulation StartSimNav prepares a thread and the simulation
 * tool, StartSimNavThread starts it, and StopSimNav hands it to SimNaviTask to be stopped in the
 * background. The tick thread and the speed methods share the distance, tick and speed fields
 * under the instance lock.
 */
package com.veltebex.onlinenav.sc;

import android.app.ProgressDialog;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.VeltebexGlobalConstant;
import com.veltebex.onlinenav.agmodule.JniAGModule;
import com.veltebex.onlinenav.gpsmodule.JniGpsInfo;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.JniSmgVpInfo;
import com.veltebex.onlinenav.vpmodule.JniSmgVPCandidate;
import com.veltebex.onlinenav.vpmodule.JniSmgVPConfig;
import com.veltebex.onlinenav.vpmodule.JniSmgVPGPSInfo;
import com.veltebex.onlinenav.vpmodule.JniVPModule;

/**
 * 
 * （私有类）Sc模块对VP模块 的代理类
 * 
 */
public class ScModuleVP {

	private GeoPoint preGeoPoint = null;

	int m_simNavSpeed = 5000;
	/**
	 * Speed saved by SusPendSimNav and put back by ResumeSimNav.
	 */
	private int m_simNavSpeed_cp = m_simNavSpeed;
	private static final int SIMNAV_MULTI_FACTOR = 1;
	private static final int SIMNAV_TIME_INTERVAL = 300;

	private static boolean bThreadStatus = false;

	private Thread simNavThread = null;
	int mDistance = 0;
	int mEmuTickCount = 0;
	private boolean mFollowMode = false;
	private ProgressDialog progDialog = null;
	private SimNaviTask mSimNaviTask = null;

	JniVPModule mVpModule = new JniVPModule();

	ScModuleVP() {

	}

	/**
	 * Blocks the caller until the thread ends while the shared dialog is shown; the handle is
	 * released in its own try, so a failed join doesn't skip it.
	 */
	private void StopSimNav_Unsafe() {

		if (simNavThread != null) {
			try {
				progDialog = VeltebexGlobalConstant.pDialog;
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setIndeterminate(false);
				progDialog.setCancelable(true);
				progDialog.setMessage("取消模拟导航……");
				progDialog.show();

				simNavThread.interrupt();
				simNavThread.join();

				progDialog.dismiss();
				progDialog = null;
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			simNavThread = null;

			try {
				mVpModule.simulationToolReleaseHandle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private boolean isFollowMode() {
		return mFollowMode;
	}

	/**
	 * A fix passes only when it lies within ±180 and ±90 degrees in E5 units, is no more than 2000
	 * by getDistanceTo from the previous in-range fix, and falls inside a fixed longitude and
	 * latitude box. The previous point is updated before the jump test, so a rejected jump becomes
	 * the next reference.
	 */
	private boolean isValidGPSInfo(JniGpsInfo info) {
		if (info != null) {
			GeoPoint tmpPoint = info.getPosition();
			if (preGeoPoint == null) {
				if (tmpPoint.getLongitudeE5() >= -180 * 100000
						&& tmpPoint.getLongitudeE5() <= 180 * 100000
						&& tmpPoint.getLatitudeE5() >= -90 * 100000
						&& tmpPoint.getLatitudeE5() <= 90 * 100000) {
					preGeoPoint = tmpPoint;
				} else
					return false;
			} else {
				double dist = 0;
				if (tmpPoint.getLongitudeE5() >= -180 * 100000
						&& tmpPoint.getLongitudeE5() <= 180 * 100000
						&& tmpPoint.getLatitudeE5() >= -90 * 100000
						&& tmpPoint.getLatitudeE5() <= 90 * 100000) {
					dist = preGeoPoint.getDistanceTo(tmpPoint);
					preGeoPoint = tmpPoint;
				} else
					return false;
				if (dist > 2000)
					return false;
			}
			if (tmpPoint.getLongitudeE5() >= 7350430
					&& tmpPoint.getLongitudeE5() <= 13467099
					&& tmpPoint.getLatitudeE5() >= 1816835
					&& tmpPoint.getLatitudeE5() <= 5354842) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	synchronized void ResumeSimNav() {
		m_simNavSpeed = m_simNavSpeed_cp;
	}

	synchronized void SetSimNavSpeed(int nSpeed) {

		// Zero or negative speeds are ignored; SusPendSimNav is the way to halt.
		if (nSpeed > 0) {
			m_simNavSpeed = nSpeed;
		}
	}

	void SetToFollowMode() {
		mFollowMode = true;
	}

	void SetToNavMode() {
		mFollowMode = false;
	}

	void StartRealNav(JniSmgRoute mSmgRoute) {

		try {
			mVpModule.positionToolCreateHandle();

			JniSmgVPConfig vpConfig = mVpModule.positionToolGetConfig();
			vpConfig.mErrRadius = 50;
			vpConfig.mRoadWeight = 40;
			vpConfig.mConnWeight = 30;
			vpConfig.mRouteWeight = 30;
			vpConfig.mDistWeight = 15;
			vpConfig.mAngleWeight = 25;
			vpConfig.mMaxDistAfterSetRoute = 200;
			vpConfig.mMinDistToNext = 50;
			vpConfig.mRecalcDistAfterSetRoute = 50;
			mVpModule.positionToolSetConfig(vpConfig);

			mVpModule.positionToolSetRoute(mSmgRoute);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These prompts are queued even when setting up the position tool throws.
		JniAGModule.getSingleton().AddPmtInfo("行程引导开始");
		JniAGModule.getSingleton().AddPmtInfo("请按实际交通规则驾驶");
	}

	/**
	 * The thread is created but not started; StartSimNavThread starts it. Any previous reference
	 * is dropped, not interrupted. Every 300 ms the thread moves the vehicle m_simNavSpeed cm/s
	 * further along the route; past the end the simulation starts again.
	 */
	void StartSimNav(final JniSmgRoute mSmgRoute) {
		if (mSmgRoute != null) {

			Runnable runnable = new Runnable() {
				public void run() {
					bThreadStatus = true;
					try {
						while (!Thread.currentThread().isInterrupted()) {
							Thread.sleep(SIMNAV_TIME_INTERVAL);
							int distance;
							int tickCount;
							synchronized (ScModuleVP.this) {
								mEmuTickCount++;
								// With the default speed 5000 each tick adds 5000 * 300 / 100000 =
								// 15; integer division makes speeds below 334 add nothing.
								mDistance += m_simNavSpeed * SIMNAV_MULTI_FACTOR * SIMNAV_TIME_INTERVAL / 100000;
								distance = mDistance;
								tickCount = mEmuTickCount;
							}
							JniSmgVpInfo vpInfo = new JniSmgVpInfo();
							vpInfo.candidate = new JniSmgVPCandidate();
							// A negative result ends the thread; a result of 1 also reports the
							// end to ScModule, but the loop keeps going.
							long ret = mVpModule.simulationToolGetCandidate(distance, vpInfo.candidate);
							if (ret < 0) {
								break;
							}
							vpInfo.reliability = 1;
							vpInfo.timeStamp = tickCount;
							ScModule.getSingleton().GetVehiclePosition(vpInfo);
							if (ret == 1) {
								ScModule.getSingleton().SimNavEnded();
							}
						}
					} catch (InterruptedException e) {
					}
					bThreadStatus = false;
				}

			}; // end of runnable

			Thread thread = new Thread(runnable);

			if (simNavThread != null) {
				synchronized (simNavThread) {
					if (simNavThread != null) {
						simNavThread = null;
					}
				}
			}

			simNavThread = thread;

			// Reset before the thread starts, so the simulation begins from the route start.
			mDistance = 0;
			mEmuTickCount = 0;
			try {
				mVpModule.simulationToolCreateHandle();
				mVpModule.simulationToolSetRoute(mSmgRoute);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void StartSimNavThread(final JniSmgRoute mSmgRoute) {

		// When the global cancel flag is set the prepared thread is dropped unstarted and the flag
		// cleared. A Thread can be started only once, so each start needs a fresh StartSimNav.
		if (VeltebexGlobalConstant.bSimNaviCanceld) {
			VeltebexGlobalConstant.bSimNaviCanceld = false;
			simNavThread = null;
		} else {
			if (simNavThread != null) {
				simNavThread.start();
			}
		}

	}

	void StopRealNav() {

		try {
			mVpModule.positionToolSetRoute(null);
			mVpModule.positionToolReleaseHandle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void StopSimNav() {
		// Only a running thread is stopped; its reference is cleared at once, so later calls see
		// no thread while SimNaviTask interrupts it and releases the simulation handle.
		// AsyncTask.execute must be called on the UI thread.
		if (simNavThread != null && simNavThread.isAlive()) {
			synchronized (simNavThread) {
				mSimNaviTask = new SimNaviTask();
				mSimNaviTask.setVpModule(mVpModule);
				if (mSimNaviTask != null) {
					// SimNaviTask reads only the first slot.
					Thread[] params = new Thread[3];
					params[0] = simNavThread;
					mSimNaviTask.execute(params);
					simNavThread = null;
				}
			}
		}
	}

	synchronized void SusPendSimNav() {

		// The tick thread keeps running and counting ticks but adds no distance. A second call
		// before ResumeSimNav saves 0 as the speed to restore.
		m_simNavSpeed_cp = m_simNavSpeed;
		m_simNavSpeed = 0;
	}

	void getGpsInfo(JniGpsInfo gpsInfo) {

		if (isValidGPSInfo(gpsInfo)) {
			JniSmgVPGPSInfo vpInfo = new JniSmgVPGPSInfo();
			vpInfo.mLatitude = gpsInfo.getPosition().getLatitudeE5();
			vpInfo.mLongitude = gpsInfo.getPosition().getLongitudeE5();
			vpInfo.mSpeed = gpsInfo.getSpeed();
			vpInfo.mHeading = gpsInfo.getHeading();
			vpInfo.mTimeStamp = gpsInfo.getTimestamp();
			vpInfo.mAltitude = 0;

			try {
				mVpModule.positionToolCalcPosition(vpInfo);

				JniSmgVpInfo nVpInfo = new JniSmgVpInfo();
				nVpInfo.candidate = mVpModule.positionToolGetCandidate();
				if (nVpInfo.candidate != null) {
					nVpInfo.reliability = 1;
					nVpInfo.timeStamp = gpsInfo.getTimestamp();
					nVpInfo.recalcmode = nVpInfo.candidate.mRecalcMode;
					// Any positive recalc mode is reduced to 1 and the candidate marked off route.
					if (nVpInfo.recalcmode > 0) {
						nVpInfo.recalcmode = 1;
						nVpInfo.candidate.mOnRoute = 0;
					}

					// Follow mode forwards the raw position with an all-zero segment ID, which
					// makes adjustRouteDrawPointsByNewVehiclePos ignore it.
					if (isFollowMode()) {
						nVpInfo.candidate.mAwayRoute = 0;
						nVpInfo.candidate.mPosition = nVpInfo.candidate.mOriginPosition;
						nVpInfo.candidate.mSegID.mHighPart = 0;
						nVpInfo.candidate.mSegID.mLowPart = 0;
						nVpInfo.candidate.mOnRoad = 0;
						nVpInfo.candidate.mOnRoute = 0;
						nVpInfo.candidate.mDistFromStart = 0;
					}
					ScModule.getSingleton().GetVehiclePosition(nVpInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	synchronized void resetSimNavState() {
		mDistance = 0;
		mEmuTickCount = 0;
	}

	void setRecalculatedRoute(JniSmgRoute route) {
		try {
			mVpModule.positionToolSetRoute(route);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
