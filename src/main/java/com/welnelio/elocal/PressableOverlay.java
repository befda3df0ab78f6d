/*
 * An implementer resets its pressed look in clearPress, which takes no arguments and returns
 * nothing.
 */
package com.welnelio.elocal;

/**
 * 抬起手指时清除按下状态的地图覆盖物
 */
interface PressableOverlay {

	void clearPress();
}
