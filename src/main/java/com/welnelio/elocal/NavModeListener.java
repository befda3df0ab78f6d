/*
 * An implementer gets true when the map enters main mode and false when it leaves it.
 */
package com.welnelio.elocal;

/**
 * 地图界面在主模式与导航模式之间切换时得到通知
 */
public interface NavModeListener {

	void setMainMode(boolean mainMode);
}
