// Stand-in for the AMap SDK interface com.amap.api.location.AMapLocationListener, written for this
// project. It does only what the project's callers need: an android LocationListener that also
// gets each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
