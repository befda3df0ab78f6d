/*
 * Turns each vehicle position into guidance output for ScModule. PushVpInfoToCalc copies the
 * position into mVpPos, fetches prompt info from JniRGModule, updates the road name and lane info,
 * speaks any prompt, and fills the banner and enlarged-map data. It then hands both to ScModule
 * and reports arrival (0), a recalculation mode (-1) or normal progress (1).
 * GetCurPmtInfoAndBroadcast raises bReadyPrompt and blocks until the next UpdatePos fetches into
 * mCurPromptInfo and clears it. StartNav and StopNav reset the per-trip state.
 */
package com.veltebex.onlinenav.sc;

import com.veltebex.onlinenav.agmodule.JniAGModule;
import com.veltebex.onlinenav.db.JniRNDBApi;
import com.veltebex.onlinenav.db.JniSmgRNDBSegmentInfo;
import com.veltebex.onlinenav.rgmodule.JniLaneInfo;
import com.veltebex.onlinenav.rgmodule.JniRGModule;
import com.veltebex.onlinenav.rgmodule.JniSmgRGVpPos;
import com.veltebex.onlinenav.rgmodule.JniSmgRgPromptInfo;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.JniSmgVpInfo;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

public class ScModuleRG 
{
	/**
	 * Segment and direction of the last on-road position, used to detect a segment change; they
	 * reset to (0,0) and -1.
	 */
	private JniSmgObjID         m_curSegID = new JniSmgObjID(0,0);
	private ScDrawInfo          m_drawInfo = new ScDrawInfo();
	private ScExpmapInfo        m_expmapInfo = new ScExpmapInfo();
	/**
	 * Route index last used for lane info; -1 means none yet, so any index of 0 or more qualifies
	 * on the first pass.
	 */
	private int                 m_curIndex = -1;
	private int                 m_nCurDir  = -1;
	/**
	 * Handshake flag: GetCurPmtInfoAndBroadcast sets it, and UpdatePos clears it after fetching
	 * into mCurPromptInfo.
	 */
	private boolean             bReadyPrompt = false;
	private JniLaneInfo         m_laneInfo = new JniLaneInfo();
	private final int           SMG_RT_IC = 0x04;
	private final int           SMG_RT_JCT = 0x02;
	
	private JniSmgRGVpPos         mVpPos = new JniSmgRGVpPos();
	/**
	 * mPromptInfo receives the regular fetch; mCurPromptInfo receives only the fetch requested for
	 * a broadcast.
	 */
	private JniSmgRgPromptInfo  mPromptInfo = new JniSmgRgPromptInfo();
	private JniSmgRgPromptInfo  mCurPromptInfo = new JniSmgRgPromptInfo();
	
	private JniRGModule         mRgModule = new JniRGModule();
	
	ScModuleRG() {}
	
	private void DealPrompt(JniSmgVpInfo newVpInfo)
	{
		// A prompt with a positive biString is spoken after a ding at volume 25; audio exceptions
		// are printed and do not stop the draw update below.
		if(mPromptInfo.biString > 0)
		{
			try {
				JniAGModule.getSingleton().ChangeVolume(25);
				JniAGModule.getSingleton().AddDing();
				JniAGModule.getSingleton().AddPmtInfo(mPromptInfo.promtString);
			}catch(Exception e)	{
				e.printStackTrace();
			}
		}
		
		// Draw info is refreshed even when nothing is spoken, and the enlarged map's once the
		// engine has given its display range.
		UpdateDrawInfo();
		if(mPromptInfo.mstDisplsyRange != null)
			UpdateExpmapInfo();
	}	
	/**
	 * mCurPromptInfo is not reset here, so the last broadcast prompt survives a restart. A
	 * broadcast still waiting is released.
	 */
	private void ResetTempValue()
	{
		bReadyPrompt = false;
		m_curSegID  = new JniSmgObjID(0,0);
		m_drawInfo  = new ScDrawInfo();
		m_expmapInfo= new ScExpmapInfo();
		m_curIndex  = -1;
		m_nCurDir   = -1;
		m_laneInfo	= new JniLaneInfo();
		
		mVpPos		= new JniSmgRGVpPos();
		mPromptInfo = new JniSmgRgPromptInfo();
	}	
	/**
	 * The road name is looked up only when the segment changes. Positions that are not on road
	 * leave all of this state unchanged.
	 */
	private void UpdateCurRoadName(JniSmgVpInfo newVpInfo, int nIndex)
	{
		int nRutIndex = nIndex;
		
		if(newVpInfo.candidate.mOnRoad == 1)
		{
			if(false == m_curSegID.equals(newVpInfo.candidate.mSegID))
			{
				JniSmgRNDBSegmentInfo info = new JniSmgRNDBSegmentInfo();		
				JniRNDBApi.SmgeRNDBGetSegmentInfo(newVpInfo.candidate.mSegID, info);
							
				// 路名格式为：主名称/别名，只显示主名称
				int index = info.RoadName.indexOf('/');
				// "Main Rd/Route 5" becomes "Main Rd"; a name that starts with '/' becomes empty.
				if(index >= 0)
					info.RoadName = info.RoadName.substring(0, index);
							
				if(info.RoadName.equals("") && 
				   (SMG_RT_IC == info.linktype || SMG_RT_JCT == info.linktype))
				{
					m_drawInfo.szRoadName = "";
				}
				else
					m_drawInfo.szRoadName = info.RoadName;
			}
					
			// Lanes refresh on route when the index holds or moves forward, when segment or
			// direction change without an index, or whenever biMap is set. With m_curIndex 3, an
			// index of 3 or 5 refreshes and 2 does not.
			if(newVpInfo.candidate.mOnRoute != 0 && 
			   ((nRutIndex >= 0 && nRutIndex >= m_curIndex) ||
			   (nRutIndex < 0 && (m_curSegID != newVpInfo.candidate.mSegID ||
			    m_nCurDir != newVpInfo.candidate.mDirection)) ||
			   mPromptInfo.biMap != 0))		
			{		
				m_curIndex = nRutIndex;
				
				if(nRutIndex >= 0)
				{
					// With the enlarged map on and its index at or past the current one, lanes are
					// filtered over that index range; otherwise they are read at the current
					// index.
					if(mPromptInfo.biMap != 0 && mPromptInfo.mlRutIndex >= m_curIndex)
					{
						// Returning here skips the update of m_curSegID and m_nCurDir, so the next
						// call sees the segment as changed again.
						if(mRgModule.GetRoute() == null) return;
						
						JniRGModule.SmgeToolRGFiltLaneInfo(mRgModule.GetRoute(), 
								m_curIndex, 
								mPromptInfo.mlRutIndex, 
								mVpPos.nPassLen,
								newVpInfo.candidate.mSegID, 
								m_laneInfo);						
					}
					else
					{
						if(mRgModule.GetRoute() == null) return;
						
						JniRGModule.SmgeToolRGGetLaneInfo(mRgModule.GetRoute(), 
								m_curIndex, 
								mVpPos.nPassLen, 
								newVpInfo.candidate.mSegID, 
								newVpInfo.candidate.mDirection, 
								m_laneInfo);						
					}
				}
				else
				{
					// Without a route index, lane info is requested with no route, and mnTotal is
					// passed where the other call passes nPassLen.
					JniRGModule.SmgeToolRGGetLaneInfo(null, 
							m_curIndex, 
							mPromptInfo.mnTotal, 
							newVpInfo.candidate.mSegID, 
							newVpInfo.candidate.mDirection,
							m_laneInfo);
				}				
			}

			// Stored only for on-road positions, so off-road fixes never count as the last
			// segment.
			m_curSegID = newVpInfo.candidate.mSegID;
			m_nCurDir  = newVpInfo.candidate.mDirection;
		}
	}
	private void UpdateDrawInfo()
	{
		// Banner fields change only when the prompt sets biBanner; otherwise the previous values
		// stay.
		if(mPromptInfo.biBanner > 0)
		{
			m_drawInfo.nCrossDis = mPromptInfo.mnDist2nxt;
			m_drawInfo.nTargetDis = mPromptInfo.mnDist2tgt;
			m_drawInfo.nLeftTime = mPromptInfo.mnLeftTime;
			m_drawInfo.szNextName = mPromptInfo.mstrNextRoadName;
			m_drawInfo.nCrossType = mPromptInfo.mnTurnType;
			// A speed of 1500 gives 1500/100 = 15, and 15 × 3.6 = 54.
			m_drawInfo.nSpeed = (int) (mVpPos.speed/100 * 3.6);
			
			// Negative remaining time is clamped to 0.
			if(m_drawInfo.nLeftTime < 0)
				m_drawInfo.nLeftTime = 0;	
		}
	}	
	private void UpdateExpmapInfo()
	{
		// The centre is the midpoint of the display range: longitudes 11600000 and 11600200 give
		// 11600100.
		m_expmapInfo.ptCenter.setLongitudeE5((mPromptInfo.mstDisplsyRange.mlMinLongitude + mPromptInfo.mstDisplsyRange.mlMaxLongitude) / 2);
		m_expmapInfo.ptCenter.setLatitudeE5((mPromptInfo.mstDisplsyRange.mlMinLatitude + mPromptInfo.mstDisplsyRange.mlMaxLatitude) / 2);
		m_expmapInfo.biMap = mPromptInfo.biMap;
	}	
	private void UpdatePos(JniSmgVpInfo newVpInfo)
	{
		mVpPos.bDir = newVpInfo.candidate.mDirection == 1;
		mVpPos.bRoute = newVpInfo.candidate.mOnRoute == 1;
		mVpPos.nPassLen = newVpInfo.candidate.mDistFromStart;
		mVpPos.pos = newVpInfo.candidate.mPosition;
		mVpPos.segId = newVpInfo.candidate.mSegID;
		mVpPos.speed = newVpInfo.candidate.mSpeed;
		mVpPos.routeindex = newVpInfo.candidate.mRcRutIndex;
		
		// A pending broadcast request is served into mCurPromptInfo instead of the regular fetch,
		// so on that update mPromptInfo keeps its previous content for DealPrompt.
		synchronized(this)
		{
			if(bReadyPrompt)
			{
				mRgModule.FetchPromptInfo(newVpInfo, true, true, mCurPromptInfo);
				bReadyPrompt = false;
			}
			else
				mRgModule.FetchPromptInfo(newVpInfo, true, false, mPromptInfo);
		}
	}
	/**
	 * With the end flag set, 30 m left ends the trip and 31 m does not.
	 */
	private boolean isNavEnd()
	{
		if(mPromptInfo.mbEnd != 0 && mPromptInfo.mnDist2tgt <= 30) //到达终点后提前30米即结束导航
			return true;
		return false;
	}
	
	/**
	 * Blocks, polling every 100 ms, until the next position update fills mCurPromptInfo. Does
	 * nothing while the AG module's state is true, or unless guidance runs and the last position
	 * (newVpInfo) was on route and not recalculating, as only such updates reach UpdatePos.
	 */
	public void GetCurPmtInfoAndBroadcast(JniSmgVpInfo newVpInfo)	
	{
		if(!JniAGModule.getSingleton().GetState() && mRgModule.GetRoute() != null && newVpInfo != null
				&& newVpInfo.recalcmode == 0 && newVpInfo.candidate.mOnRoute != 0)
		{
			// The wait has no timeout; it ends only when UpdatePos clears the flag or
			// ResetTempValue does on start or stop.
			bReadyPrompt = true;					
			try
			{
				while(bReadyPrompt)
					Thread.sleep(100);
				if(mCurPromptInfo != null)
				{
					JniAGModule.getSingleton().ChangeVolume(25);
					JniAGModule.getSingleton().PlayTTS_NoWait(mCurPromptInfo.promtString );
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	int PushVpInfoToCalc(JniSmgVpInfo newVpInfo)
	{
		// Stays -1 only for a position in recalculation mode; then only the road name and
		// segment-based lanes are refreshed.
		int ret = -1;
		if(newVpInfo.recalcmode > 0)
			UpdateCurRoadName(newVpInfo, -1);
		else
		{
			// With no guidance handle or an off-route position, nothing is fetched or spoken, and
			// the result is normal progress.
			if(mRgModule.GetRGHandle() == 0 || newVpInfo.candidate.mOnRoute == 0)
			{
				UpdateCurRoadName(newVpInfo, -1);
				ret = 1;
			}
			else
			{
				UpdatePos(newVpInfo);
				UpdateCurRoadName(newVpInfo, mPromptInfo.mnIndex);
				DealPrompt(newVpInfo);
				
				if(isNavEnd())
				{
					// Arrival returns before the draw and map info are pushed to ScModule.
					return 0; //到达终点
				}
				else
				{
					ret = 1; //正常导航
				}
			}
		}
		// These are the same objects on every update until ResetTempValue replaces them.
		ScModule.getSingleton().ChangeDrawInfo(m_drawInfo);
		ScModule.getSingleton().ChangeExpmapInfo(m_expmapInfo);
		
		return ret;
	}
	
	void StartNav(JniSmgRoute route)
	{
		// The reset comes before the route is installed, so a new trip never starts from the
		// previous segment, index or prompt.
		ResetTempValue();
		mRgModule.SetRGRoute(route);
	}
	
	void StopNav()
	{
		mRgModule.ReleaseHandles();
		ResetTempValue();
	}	
}
