/*
 * Wraps native junction enlarged-map routines in a lazily created singleton. LoadModule and
 * UnLoadModule use bInitialized so repeated calls reach the native load or unload only once per
 * state change. Both are synchronized with the day and night setters on the same instance. The
 * mode setters pass 1 for day or 0 for night to native code only when the cached mode actually
 * changes. The two buffer getters forward their arguments straight to native code.
 */
package com.veltebex.onlinenav.mdmodule;

import com.veltebex.mapapi.GeoPoint;

/**
 * 路口扩大图模块的JNI封装
 * 
 */
public class JniMDModule {

	protected static JniMDModule singleton = null;
	/**
	 * This starts false, so setToDayMode reaches native code only after a setToNightMode.
	 */
	private boolean isNightMode = false;
	private boolean bInitialized = false;
	
	static {
		System.loadLibrary("onlinenav");
	}
	
	/**
	 * Implement Singleton
	 */
	protected JniMDModule() {
		
	}
	
	/**
	 * 唯一的实例
	 * @return JniMDModule
	 */
	public synchronized static JniMDModule getSingleton() {
		if (singleton == null) {
			singleton = new JniMDModule();
		}
		return singleton;
	}


	

	/**
	 * 加载地图路口扩大图
	 */
	public synchronized void LoadModule(){
		if (!bInitialized){
			this.NativeLoadMD();
			bInitialized = true;
		}	
	}
	
	/**
	 * 卸载大底图的内存操作
	 */
	public synchronized void UnLoadModule(){
		if (bInitialized){
			bInitialized = false;
			this.NativeUnloadMD();
		}	
	}
	
	/**
	 * 设置为白天模式
	 */
	public void setToDayMode() {
		synchronized (this) {
			if (isNightMode) {
				isNightMode = false;
				this.NativeSetMDMode(1);
			} 
		}
	}
	
	/**
	 * 设置为夜间模式
	 */
	public void setToNightMode() {
		synchronized (this) {
			if (!isNightMode) {
				isNightMode = true;
				this.NativeSetMDMode(0);
			} 
		}
	}
	private native void NativeLoadMD();
	private native void NativeUnloadMD();
	//0-夜间模式，1-白天模式
	private native void NativeSetMDMode(int mode);
	
	/**
	 * The returned array comes straight from native code with no checks here.
	 */
	public byte[] getMapBufferByPakID(long pakfileid){
		return NativeGetMapBufferByPakID(pakfileid);
	}
	
	/**
	 * 获取路口大底图
	 * @param pos  -当前位置
	 * @param zoomlevel -当前大底图的级别
	 * @param expbackx  横坐标偏移
	 * @param expbacky  纵坐标偏移
	 * @param data 	-由本地代码填写的返回数据
	 * @return 本地代码的返回值
	 */
	public int getExpmapBuffer(GeoPoint pos,int zoomlevel,int expbackx,int expbacky,int[] data){
		return NativeGetExpmapBuffer(pos,zoomlevel,expbackx,expbacky,data);
	}
	
	private native int NativeGetExpmapBuffer(GeoPoint pos,int zoomlevel,int expbackx,int expbacky,int[] data);
	/**
	 * 通过PakID号从地图里面得到数据
	 * @param pakfileid
	 * @return 地图数据
	 */
	private native byte[] NativeGetMapBufferByPakID(long pakfileid);
}
