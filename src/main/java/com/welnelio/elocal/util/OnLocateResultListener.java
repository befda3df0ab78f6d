package com.welnelio.elocal.util;

import com.welnelio.elocal.model.LocationInfo;

/**
 * 定位回调接口
 */
public interface OnLocateResultListener {
	/**
	 * 定位结果回调
	 * 
	 * @param isSuccess
	 *            定位结果
	 * @param locationInfo
	 *            定位信息
	 * @param locateState
	 *            定位状态
	 */
	public void onLocateResult(boolean isSuccess, LocationInfo locationInfo, int locateState);
}
