/*
 * Converts between E5 geographic coordinates and screen pixels by passing the MapView's current
 * State to GridMapNamingDirectory. There is one shared instance, and setMapView supplies the view
 * that every conversion reads, so it must be called before any conversion.
 */
package com.veltebex.lingtumap.map;

import android.graphics.Point;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Projection;

/**投影实现类。用于地理坐标和屏幕坐标转换*/
public class ProjectionImpl implements Projection {
	
	private static ProjectionImpl instance = null;
	private MapView mapView;
	
	private ProjectionImpl(){}
	
	public static synchronized ProjectionImpl getInstance(MapView mapView){
		if( null==instance){
			instance = new ProjectionImpl();
		}
		return instance;
	}
	
	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	@Override
	public GeoPoint fromPixels(int x, int y) {
		int[] geoPoi = GridMapNamingDirectory.pels2LatLonM(x, y, mapView.state);
		return new GeoPoint(geoPoi[1], geoPoi[0]);
	}

	@Override
	public Point toPixels(GeoPoint p, Point reusable) {
		// The screen position is computed against the view centre, half the State's width and
		// height, and written into the caller's reusable Point.
		int[] scrPoi = GridMapNamingDirectory.latLon2PelsM(p.getLongitudeE5(), p.getLatitudeE5(), mapView.state.mWidth/2, mapView.state.mHeight/2, mapView.state);
		reusable.x = scrPoi[0];
		reusable.y = scrPoi[1];
		return reusable;
	}

	@Override
	public float metersToEquatorPixels(float meters) {
		// Scales meters by the grid's pixel length over the value getLatLonEachPngM gives for the
		// current scale.
		double metersPerTile = GridMapNamingDirectory.getLatLonEachPngM(mapView.state.getScale());
		return (float) (meters*MapView.GRID_DIA_LENGTH_PELS/(metersPerTile/1.0));
	}

}
