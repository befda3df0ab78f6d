/*
 * Holds a latitude and longitude as integers in 1/100000 degree and compares points by both
 * values, so equals and hashCode agree. getDistanceTo converts both points to unit-sphere vectors
 * and turns their chord into a great-circle distance in metres; getRawGeoPoint passes a point
 * through the native ltMapGpsEncryption routine.
 */
package com.veltebex.mapapi;

/**
 * 地理坐标类 经纬度以 1/100000 度为单位
 */
public class GeoPoint {

	private static final double NF_pi = 0.01745329251994329;
	private int latitudeE5;
	private int longitudeE5;

	public GeoPoint(int latitudeE5, int longitudeE5) {
		this.latitudeE5 = latitudeE5;
		this.longitudeE5 = longitudeE5;
	}

	GeoPoint Copy() {
		return new GeoPoint(latitudeE5, longitudeE5);
	}

	public void Reset() {
		longitudeE5 = 0;
		latitudeE5 = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GeoPoint other = (GeoPoint) obj;
		if (latitudeE5 != other.latitudeE5) {
			return false;
		}
		if (longitudeE5 != other.longitudeE5) {
			return false;
		}
		return true;
	}

	public double getDistanceTo(GeoPoint to) {
		if (to == null) {
			// A null target yields 1.0E30, larger than any real distance on earth, rather than
			// throwing.
			return 1.0E30;
		}
		double dx0 = (double) longitudeE5;
		double dx1 = (double) to.longitudeE5;
		double dy0 = (double) latitudeE5;
		double dy1 = (double) to.latitudeE5;
		double xx, yy, zz;
		// Multiplying by NF_pi and dividing by 100000 turns E5 units into the radians Math.sin and
		// Math.cos expect; longitude acts as x and latitude as y.
		dx0 = (dx0 * NF_pi / 100000);
		dx1 = (dx1 * NF_pi / 100000);
		dy0 = (dy0 * NF_pi / 100000);
		dy1 = (dy1 * NF_pi / 100000);
		double sinx0 = Math.sin(dx0);
		double siny0 = Math.sin(dy0);
		double conx0 = Math.cos(dx0);
		double cony0 = Math.cos(dy0);
		double sinx1 = Math.sin(dx1);
		double siny1 = Math.sin(dy1);
		double conx1 = Math.cos(dx1);
		double cony1 = Math.cos(dy1);
		// points on the unit sphere
		double[] x = new double[3];
		double[] x1 = new double[3];
		x[0] = (conx0 * cony0);
		x[1] = (cony0 * sinx0);
		x[2] = siny0;

		x1[0] = (cony1 * conx1);
		x1[1] = (cony1 * sinx1);
		x1[2] = siny1;

		// Squared component differences; the root of their sum is the straight-line chord between
		// the two points.
		xx = (x[0] - x1[0]) * (x[0] - x1[0]);
		yy = (x[1] - x1[1]) * (x[1] - x1[1]);
		zz = (x[2] - x1[2]) * (x[2] - x1[2]);

		// chord length turned into arc length, scaled by the earth's diameter in metres
		double distance = Math.asin(Math.sqrt(xx + yy + zz) / 2.0) * 1.27420015798544E07;
		return distance;
	}

	public int getLatitudeE5() {
		return latitudeE5;
	}

	public int getLongitudeE5() {
		return longitudeE5;
	}

	public GeoPoint getRawGeoPoint(GeoPoint point) {
		// The native call works on a longitude, latitude array in place, so index 0 is read back
		// as longitude and index 1 as latitude; the argument object is not modified here and the
		// call's return value is ignored.
		int array[] = { point.getLongitudeE5(), point.getLatitudeE5() };
		ltMapGpsEncryption(array);
		point = new GeoPoint(array[1], array[0]);
		return point;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + latitudeE5;
		result = prime * result + longitudeE5;
		return result;
	}

	public native int ltMapGpsEncryption(int[] arrPoints);

	public void setLatitudeE5(int latitudeE5) {
		this.latitudeE5 = latitudeE5;
	}

	public void setLongitudeE5(int longitudeE5) {
		this.longitudeE5 = longitudeE5;
	}

	@Override
	public String toString() {
		return "latitudeE5:'" + latitudeE5 + "'" + "," + "longitudeE5:'"
				+ longitudeE5 + "'";
	}
}
