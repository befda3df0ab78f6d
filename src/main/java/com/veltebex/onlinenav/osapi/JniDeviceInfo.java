/*
 * Gives native callers the device path constant as bytes, encoded with the platform default
 * charset.
 */
package com.veltebex.onlinenav.osapi;

import com.veltebex.lingtumap.constants.Constant;

/**
 * 获取系统信息
 *
 */
public class JniDeviceInfo {
	
	/**
	 * 获取设备路径
	 * @return 如：/sdCard/
	 */
	public byte[] getDevicePath(){
		return Constant.DEVICEPATH.getBytes();
	}
}
