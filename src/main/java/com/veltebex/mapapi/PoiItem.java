/*
 * A search result that adds an id, phone, distance and type text to an overlay item; only the id
 * is fixed, the rest are set after construction.
 */
package com.veltebex.mapapi;

/**
 * 检索结果中的一个兴趣点：标题为名称，说明为地址
 */
public class PoiItem extends OverlayItem {

	private final String poiId;
	private String tel;
	private int distance;
	private String typeDes;

	public PoiItem(String poiId, GeoPoint point, String name, String address) {
		super(point, name, address);
		this.poiId = poiId;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}
}
