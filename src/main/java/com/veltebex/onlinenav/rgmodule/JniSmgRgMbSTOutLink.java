/*
 * One outgoing junction link, with a flag telling whether it lies on the guided route.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

public class JniSmgRgMbSTOutLink{
	public JniSmgObjID			stLinkID;					//[in]Link唯一标识
	public boolean				bOnRoute;					//[out]是否引导路段 是的话true,否被标示false

	public JniSmgRgMbSTOutLink(){
		stLinkID = new JniSmgObjID();
		bOnRoute = false;
	}
}
