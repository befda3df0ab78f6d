/*
 * Describes one junction: the incoming link and its direction go in, and a count of guided
 * outgoing links comes back.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

public class JniSmgRgMbSTExpMapNode{

	public              JniSmgObjID		stInLinkID;			//[in]来向
	public              boolean				bInLinkDirect;		//[in]来向方向
	public              int					nOutLinkCnt;		//[out]可行引导出去路段数
	public              JniSmgRgMbSTOutLink[] stOutLinkIDs;

	/**
	 * stOutLinkIDs stays null here.
	 */
	public JniSmgRgMbSTExpMapNode(){	
		stInLinkID = new JniSmgObjID();
		bInLinkDirect = false;
		nOutLinkCnt = 0;
	}
}
