package com.veltebex.mapapi;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.NetRequestFunc;

import java.util.ArrayList;

/**
 * 逆地理编码：取某点处的名称和地址。服务器按 POI 检索的格式回答，取第一项
 */
public class Geocoder {

	/**
	 * Asks POSTOPOIINFO_HOST with lo and la in 1/100000 degree. Null when there is no answer or
	 * it names no place.
	 */
	public PoiItem getFromLocation(GeoPoint point) {
		String rsp = NetRequestFunc.NetSyncRequestForString(Constant.POSTOPOIINFO_HOST
				+ "lo=" + point.getLongitudeE5() + "&la=" + point.getLatitudeE5());
		PoiPagedResult result = new PoiPagedResult(null, null, null);
		result.items = new ArrayList<PoiItem>();
		if (new PoiResultParser(result).parse(rsp) != 0 || result.items.isEmpty()) {
			return null;
		}
		return result.items.get(0);
	}
}
