package com.veltebex.onlinenav.rgmodule;

public enum NaviSearch$Query$RouteCalculateType {
	/**
	 * Declaration order does not match the wire value. RECOMMENDED is ordinal 0 but sends 3, so
	 * use value(), never ordinal().
	 */
	ROUTE_CALCULATE_TYPE_RECOMMENDED(3), ROUTE_CALCULATE_TYPE_SHORTEST(0), ROUTE_CALCULATE_TYPE_MORE_HIGHWAY(1), ROUTE_CALCULATE_TYPE_LESS_FEE(2);

	private int value = 0xFFFFFFF;

	private NaviSearch$Query$RouteCalculateType(int id) {
		value = id;
	}

	/**
	 * Returns null for any id outside 0 to 3.
	 */
	public static NaviSearch$Query$RouteCalculateType valueOf(int id) {
		NaviSearch$Query$RouteCalculateType result = null;
		switch (id) {
		case 0:
			result = ROUTE_CALCULATE_TYPE_SHORTEST;
			break;
		case 1:
			result = ROUTE_CALCULATE_TYPE_MORE_HIGHWAY;
			break;
		case 2:
			result = ROUTE_CALCULATE_TYPE_LESS_FEE;
			break;
		case 3:
			result = ROUTE_CALCULATE_TYPE_RECOMMENDED;
			break;
		}
		return result;
	}

	public int value() {
		return value;
	}
}
