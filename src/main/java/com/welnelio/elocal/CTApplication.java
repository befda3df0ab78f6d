/*
 * Application object holding state shared across screens: the list of live activities, which
 * BaseActivity adds to on create and removes from on destroy, plus the current position and a
 * separately stored user-selected one. onCreate also initializes the Frontia framework after the
 * base setup.
 */
package com.welnelio.elocal;

import android.app.Activity;

import com.baidu.frontia.FrontiaApplication;
import com.welnelio.elocal.model.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class CTApplication extends VeltebexGlobalApplication {

	private List<Activity> activityList = new ArrayList<Activity>();
	private LocationInfo mLocationInfo;// 当前所在位置
	private LocationInfo mLocationInfoBySelected;// 当前用户经手动选择的位置

	@Override
	public void onCreate() {
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(this);
	}

	public List<Activity> getActivityList() {
		// Returns the live list itself, so a caller's changes affect the registry.
		return activityList;
	}

	// 把一个activity添加到list集合里
	public void addActivityToList(Activity activity) {
		activityList.add(activity);
	}

	// 把一个activity从list集合里删除
	public void removeActivityFromList(Activity activity) {
		activityList.remove(activity);
	}

	public LocationInfo getLocation() {
		return mLocationInfo;
	}

	public void setLocation(LocationInfo locationInfo) {
		this.mLocationInfo = locationInfo;
	}
	
	public LocationInfo getLocationBySelected() {
		return mLocationInfoBySelected;
	}

	public void setLocationBySelected(LocationInfo locationInfo) {
		this.mLocationInfoBySelected = locationInfo;
	}
}
