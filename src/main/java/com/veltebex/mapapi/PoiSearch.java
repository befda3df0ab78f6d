/*
 * Collects a query, an optional bound and optional user info, and searchPOI hands all three to a
 * new PoiPagedResult, which does the fetching. Bound and info stay null unless their setters run
 * before searchPOI; the context is not kept.
 */
package com.veltebex.mapapi;

import android.content.Context;

import java.io.IOException;

/**
 * 兴趣点检索：按关键字、类别和城市，可限定在某点周围的范围内；结果按页从服务器取
 */
public class PoiSearch {

	private final Query query;
	private SearchBound bound;
	private UserInfo info;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBnd(SearchBound bound) {
		this.bound = bound;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	/**
	 * Pages are fetched by PoiPagedResult.getPage, from 1.
	 */
	public PoiPagedResult searchPOI() throws IOException {
		return new PoiPagedResult(query, bound, info);
	}

	/**
	 * Keyword, category and city; SearchTask passes "" for the category, and for the city when
	 * none is known, rather than null.
	 */
	public static class Query {
		private final String queryString;
		private final String category;
		private final String city;

		public Query(String queryString, String category, String city) {
			this.queryString = queryString;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return queryString;
		}

		public String getCategary() {
			return category;
		}

		public String getCity() {
			return city;
		}
	}

	/**
	 * A centre point and a radius in metres around it.
	 */
	public static class SearchBound {
		private final GeoPoint center;
		private final int radiusInMeters;

		public SearchBound(GeoPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}

		public GeoPoint getCenter() {
			return center;
		}

		public int getRadiusInMeters() {
			return radiusInMeters;
		}
	}

	/**
	 * Client details carried along with the search; all five are fixed at construction.
	 */
	public static class UserInfo {
		private final String imei;
		private final String clientId;
		private final String systemId;
		private final String userId;
		private final String appId;

		public UserInfo(String imei, String clientId, String systemId, String userId, String appId) {
			this.imei = imei;
			this.clientId = clientId;
			this.systemId = systemId;
			this.userId = userId;
			this.appId = appId;
		}

		public String getImei() {
			return imei;
		}

		public String getClient_id() {
			return clientId;
		}

		public String getSystem_id() {
			return systemId;
		}

		public String getUser_id() {
			return userId;
		}

		public String getApp_id() {
			return appId;
		}
	}
}
