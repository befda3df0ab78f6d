/*
 * Custom view that, while visible, asks the native module for a 480 by 400 bitmap centred on the
 * current expmap centre and rotated against the vehicle heading, then draws it at the top-left
 * corner.
 */
package com.veltebex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.veltebex.onlinenav.mdmodule.JniMDModule;
import com.veltebex.onlinenav.sc.ScExpmapInfo;
import com.veltebex.onlinenav.sc.ScModule;

public class ExpmapView extends View {
	
	int[] pixels;

	public ExpmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pixels = new int[480*400];
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if(this.getVisibility() == View.VISIBLE){
			JniMDModule md = JniMDModule.getSingleton();
			ScExpmapInfo currExpmapInfo = ScModule.getSingleton().getExpmapInfo();
			// Heading is divided by 1000 before the subtraction, so a heading of 90000 yields an
			// angle of 270.
			int mapAngle = 360 - ScModule.getSingleton().getCurrVehiclePosition().mHeading / 1000;
			GeoPoint centerPoint = new GeoPoint(currExpmapInfo.ptCenter.getLatitudeE5(), currExpmapInfo.ptCenter.getLongitudeE5());
			
			md.getExpmapBuffer(centerPoint, 480, 400, mapAngle, pixels);
			if(pixels != null ){
				canvas.drawBitmap(pixels, 0, 480, 0, 0, 480, 400, false, null);
			}		
		}
	}
}
