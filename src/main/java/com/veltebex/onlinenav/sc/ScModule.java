/*
 * Runs a navigation session as one shared instance. The start methods hand the route stored by
 * SetRoute to ScModuleRG, ScModuleRouteDraw and ScModuleVP, and set the simulated or real flag.
 * GetVehiclePosition takes each new position and passes it through drawing, the UI and guidance.
 * Guidance pushes banner and enlarged-map data back through ChangeDrawInfo and ChangeExpmapInfo,
 * and the UI reads them through the getters.
 */
package com.veltebex.onlinenav.sc;

import com.veltebex.onlinenav.agmodule.JniAGModule;
import com.veltebex.onlinenav.gpsmodule.JniGpsInfo;
import com.veltebex.onlinenav.mdmodule.JniMDModule;
import com.veltebex.onlinenav.rgmodule.JniSmgRect;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.JniSmgVpInfo;
import com.veltebex.onlinenav.vpmodule.JniSmgVPCandidate;

public class ScModule 
{
	// 单例模式
	protected static ScModule singleton;
	protected ScModule() {}
	/**
	 * Synchronized so that concurrent first calls create only one instance; ScModuleRG reaches
	 * this instance through it.
	 */
	public static synchronized ScModule getSingleton()
	{
		if(singleton == null)
			singleton = new ScModule();
		return singleton;
	}
	
	private ScModuleRG mScRg = new ScModuleRG();
	private ScModuleVP mScVp = new ScModuleVP();
	private ScModuleRouteDraw mScRd = new ScModuleRouteDraw();
	private JniSmgVpInfo mVpInfo;
	private boolean  mbSimNav = false;
	private boolean  mbRealNav = false;
	private JniSmgRoute  mRoute = null;
	private UIInterface  mUI = null;
	private ScDrawInfo       mDrawInfo = new ScDrawInfo();
	private ScExpmapInfo    mExpmapInfo = new ScExpmapInfo();
	
	private void sendDrawInfoChangedMsgToUI()
	{
		if(mUI != null && (mbSimNav || mbRealNav))
			mUI.getNavDrawInfoChangedMsg();
	}
	
	/**
	 * Sent whenever a UI is set, whatever the navigation flags.
	 */
	private void sendNavEndMsgToUI()
	{
		if(mUI != null)
			mUI.getNavEndMsg();
	}
	
	/**
	 * The off-route notice goes out only in real navigation.
	 */
	private void sendNavOutWayMsgToUI() 
	{
		if(mUI != null && mbRealNav)
			mUI.getAwayRouteMsg();
	}
	
	private void sendVPChangedMsgToUI()
	{
		if(mUI != null && (mbSimNav || mbRealNav))
			mUI.getVehiclePosChangedMsg();
	}
	
	/**
	 * The reference is stored as given, so getDrawInfo returns the same object that guidance keeps
	 * updating until its next reset.
	 */
	void ChangeDrawInfo(ScDrawInfo drawInfo)
	{
		mDrawInfo = drawInfo;
		sendDrawInfoChangedMsgToUI();
	}
	void ChangeExpmapInfo(ScExpmapInfo expmapInfo)
	{
		mExpmapInfo = expmapInfo;
	}
	/**
	 * Route points are adjusted and mVpInfo is stored before the UI is notified, so UI reads
	 * through getCurrVehiclePosition see the new position.
	 */
	void GetVehiclePosition(JniSmgVpInfo newVpInfo)
	{
		mScRd.adjustRouteDrawPointsByNewVehiclePos(newVpInfo);
		
		mVpInfo = newVpInfo;
		
		sendVPChangedMsgToUI();
		
		// The result is 0 on arrival, -1 when the position carries a recalculation mode and 1
		// otherwise. In simulation, both the end and the off-route results are ignored.
		int ret = mScRg.PushVpInfoToCalc(newVpInfo);
		if(!isInSimNav())
		{
			if(ret == 0)
			{
				JniAGModule.getSingleton().AddPmtInfo("行程引导结束");
				sendNavEndMsgToUI();
			}
			else if(ret == -1)
			{
				JniAGModule.getSingleton().AddPmtInfo("您已偏航");
				sendNavOutWayMsgToUI();
			}
		}
	}
	public void SCCurGuideInfoBroadcast()
	{
		mScRg.GetCurPmtInfoAndBroadcast(mVpInfo);
	}
	/**
	 * GPS fixes are forwarded only during real navigation and are dropped otherwise.
	 */
	public synchronized void SetHardwareGpsInfo(JniGpsInfo pGpsInfo)
	{
		if(isInRealNav())
			mScVp.getGpsInfo(pGpsInfo);
	}
	public void  SetRoute(JniSmgRoute route)
	{
		mRoute = route;
	}	
	/**
	 * Restarts guidance on the same route after a simulated run, then announces the simulation
	 * start and resets the simulation state. An interrupted pause just ends early.
	 */
	void  SimNavEnded()
	{
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {}
		
		mScRg.StopNav();
		mScRg.StartNav(mRoute);
		JniAGModule.getSingleton().AddPmtInfo("模拟引导开始");
		mScVp.resetSimNavState();	
	}
	public void SimResumeNav() 
	{
		mScVp.ResumeSimNav();
	}
	public void SimSusPendNav()
	{
		mScVp.SusPendSimNav();
	}
	/**
	 * The helpers start before the flag is set, so UI notices begin only after the flag turns on.
	 */
	public void  StartRealNav()
	{
		mScRg.StartNav(mRoute);
		mScRd.SetRoute(mRoute);
		mScVp.StartRealNav(mRoute);
		mbRealNav = true;
	}
	public void  StartSimNav()
	{
		mScRg.StartNav(mRoute);
		mScRd.SetRoute(mRoute);
		mScVp.StartSimNav(mRoute);
		mbSimNav = true;
	}
	/**
	 * 启动模拟导航，该接口另开一个线程运行
	 */
	public void  StartSimNavThread()
	{
		mScVp.StartSimNavThread(mRoute);
	}
	public void  StopRealNav()
	{
		// Clearing the flag first stops UI notices for any position processed while the helpers
		// shut down.
		mbRealNav = false;
		mScVp.StopRealNav();
		mScRg.StopNav();
		mScRd.SetRoute(null);
	}	
	public void  StopSimNav()
	{
		mbSimNav = false;
		mScVp.StopSimNav();
		mScRg.StopNav();
		mScRd.SetRoute(null);
	}
	public void changeSimSpeed(int nSpeed){
		//设置模拟导航的速度
		mScVp.SetSimNavSpeed(nSpeed);
	}
	/**
	 * Returns null outside navigation and before the first position update.
	 */
	public JniSmgVPCandidate getCurrVehiclePosition() {
		if((!isInSimNav() && !isInRealNav()) || mVpInfo == null)
			return null;
		return mVpInfo.candidate;
	}
	public ScDrawInfo getDrawInfo() 
	{
		return mDrawInfo;
	}
	public ScRouteDrawLines getDrawLines(JniSmgRect newRect) 
	{
		return mScRd.getRouteDrawLinesByRect(newRect);
	}
	public ScExpmapInfo getExpmapInfo()
	{
		return mExpmapInfo;
	}
	/**
	 * Re-feeds the current mRoute to drawing, the position helper and guidance, so the
	 * recalculated route takes effect only if SetRoute received it first. Guidance's StartNav also
	 * resets its per-trip state.
	 */
	public void getRecalculatedRoute()
	{
		mScRd.SetRoute(mRoute);
		mScVp.setRecalculatedRoute(mRoute);
		mScRg.StartNav(mRoute);
	}
	public boolean isInRealNav()
	{
		return mbRealNav;
	}
	public boolean isInSimNav()
	{
		return mbSimNav;
	}
	
	public void setToDayMode() 
	{
		JniMDModule.getSingleton().setToDayMode();
	}
	
	public void setToNightMode() 
	{
		JniMDModule.getSingleton().setToNightMode();
	}
	
	public void setUIInterface(UIInterface ui) 
	{
		mUI = ui;
	}
}
