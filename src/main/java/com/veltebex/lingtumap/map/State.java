/*
 * Holds the map's centre in E5 degrees, the view size and the zoom level in one shared singleton.
 * Setters and zoomIn/zoomOut change it. copyFrom and equals handle only the centre, scale and view
 * size, so both ignore rotation, the previous values and msgSend. setState and the zoom steps
 * clamp the level to Constant's range, while setScale stores the level as given.
 */
package com.veltebex.lingtumap.map;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.MapView;

/**记录地图当前状态*/
public class State {
    protected static State singleton = null;  
    private int centerLng;  //中心经度E5
    private int centerLat;   //中心纬度E5
    public int mPreCenterLng;
    public int mPreCenterLat;
    public int mWidth = -1; //视图宽
    public int mHeight = -1;//视图高
    public int mMaxHeight = -1;
    public int mScale = 10;
    public int mPreScale;
    public float mRotate = 0;
    private boolean  msgSend=true;
    public int spaceZoom = 1;
    
    protected State() {  
    } 
    //单例    
    public static synchronized State getSingleton() {  
        if ( singleton == null ) {  
            singleton = new State();
        }  
        return singleton;  
    }  
    
    public void copyFrom( State state) {
    	centerLng = state.centerLng;
    	centerLat = state.centerLat;
    	mScale = state.mScale;
    	mWidth = state.mWidth;
    	mHeight = state.mHeight;
    }
    
    /**
     * An overload, not an override of Object.equals, so collections and callers of equals(Object)
     * do not use this comparison.
     */
    public boolean equals( State state ) {
    	return centerLng == state.centerLng &&
    		   centerLat == state.centerLat &&
    		   mScale == state.mScale &&
    		   mWidth == state.mWidth &&
    		   mHeight == state.mHeight;
    }
    
    public int getCenterLat() {
        return centerLat;
    }

    public int getCenterLng() {
        return centerLng;
    }
    //发送消息
    public boolean getMsgSend(){
    	return msgSend;
    }

    public double[] getOffset( double scale ) {
    	// Centre divided by scale, with the longitude negated.
    	return new double[] { -centerLng/scale, centerLat/scale };
    }

    //中心点的墨卡托投影偏移
    public double[] getOffsetM( double scale ) {
    	int[] iPos = GridMapNamingDirectory.toMercatorTransform(centerLng, centerLat);
    	return new double[] { -iPos[0]/scale, iPos[1]/scale };
    }
    //相应墨卡托距离上的像素距离
    public int getPixelOfMeter(float meters){
    	// Same ratio as the projection's metersToEquatorPixels, truncated to int.
    	return (int)(meters*MapView.GRID_DIA_LENGTH_PELS/GridMapNamingDirectory.getLatLonEachPngM(mScale));
    }

    public int getScale() {
    	return mScale;
    }
    
    // 按范围计算中心点和级别
    private void fitToRect(int minX, int maxX, int minY, int maxY) {
        // The centre becomes the rectangle's midpoint. The level is log2 of (extent / view size +
        // 1), with integer division first and the fraction truncated; the larger of the two axes
        // is taken and then clamped. For example, an extent of 3000 over a width of 480 gives 6 +
        // 1 = 7 and log2 of about 2.81, so level 2. A zero width or height throws
        // ArithmeticException, which is why modifyScaleByRect sets the size first.
        double powScale = 0;
        //中心点的经纬度
        centerLng = (int)(( minX + maxX) / 2 );
        centerLat = (int)(( minY + maxY) / 2 );
        //中心经纬度两方向上的差值
        int diffX = maxX - minX;
        int diffY = maxY - minY;
        powScale = diffX / mWidth + 1;
        powScale = Math.log( powScale ) / Math.log(2);
        int scaleX = (int)powScale;
        powScale = diffY / mHeight + 1;
        powScale = Math.log( powScale ) / Math.log(2);
        int scaleY = (int)powScale;
        if( scaleX >= scaleY ) mScale = scaleX;
        else mScale = scaleY;
        if( mScale < Constant.SCALE_MIN ) mScale = Constant.SCALE_MIN;
        if( mScale > Constant.SCALE_MAX ) mScale = Constant.SCALE_MAX;
    }
    //更新视图显示范围宽和高
    public void modifyScaleByRect(int targetWidth, int targetHeight,int minX, int maxX, int minY, int maxY) {
         mWidth = targetWidth;
         mHeight = targetHeight;
         fitToRect(minX, maxX, minY, maxY);
    }
    //设置中心经纬度
    public void setCenter( int lng,int lat ) {
    	centerLng = lng;
    	centerLat = lat;
    }
    //发送消息
    public void setMsgSend( boolean send){
    	this.msgSend = send;
    }
    //设置级别
    public void setScale( int lev ) {
        mScale = lev;
    }
    //设置中心经纬度、缩放级别
    public void setState( int lev, int lng, int lat ) {
        if( lev< Constant.SCALE_MIN ) lev = Constant.SCALE_MIN;
        if( lev> Constant.SCALE_MAX ) lev = Constant.SCALE_MAX;
    	mScale = lev;
    	centerLng = lng;
    	centerLat = lat;
    }

    public boolean zoomIn() {
    	boolean result = true;
        // Steps by spaceZoom and returns false once the level reaches or passes SCALE_MAX,
        // including when it lands exactly on it.
        mScale+=spaceZoom;
        if ( mScale >= Constant.SCALE_MAX ) {
        	mScale = Constant.SCALE_MAX;
            result = false;
        }
        return result ;
    }

    public boolean zoomOut() {
    	boolean result = true;
        // Returns false only when the level drops below SCALE_MIN; landing exactly on SCALE_MIN
        // still returns true.
        mScale-=spaceZoom;
        if ( mScale < Constant.SCALE_MIN ) {
        	mScale = Constant.SCALE_MIN;
        	result = false;
        }
        return result ;
    }
}
