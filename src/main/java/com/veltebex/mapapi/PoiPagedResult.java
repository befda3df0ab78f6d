/*
 * Runs one paged POI search against the search host and keeps the matched items and the total
 * count from the latest reply. getPage builds a parameter string from the stored query, the
 * optional circular bound and the user info, then GBK-encodes it and sends it synchronously. It
 * hands the reply to a PoiResultParser, which fills the shared items list through its owner
 * reference. totalCount is only set by a getPage call that gets a reply, so getPageCount and
 * getTotalCount return 0 before that.
 */
package com.veltebex.mapapi;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.NetRequestFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {

	private PoiSearch.Query query;// 结果对应的查询
	private PoiSearch.SearchBound bound;// 结果对应的搜索范围
	private int totalCount = 0;// 结果总数
	private PoiSearch.UserInfo userInfo;
	/**
	 * Replaced by a new list on each non-null reply; PoiResultParser adds parsed items straight
	 * into it, so it must be non-null before parse runs.
	 */
	ArrayList<PoiItem> items = null;

	public PoiPagedResult(PoiSearch.Query query, PoiSearch.SearchBound bound,
			PoiSearch.UserInfo userInfo) {
		this.query = query;
		this.bound = bound;
		this.userInfo = userInfo;
	}

	public PoiSearch.SearchBound getBound() {
		return null;
	}

	public List<PoiItem> getPage(int pageIndex)
			throws UnsupportedEncodingException {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("&city=");
		urlBuffer.append(query.getCity());

		// Without a bound the request carries only city, words and class filters; with one it adds
		// a POINT center in E5 units, a radius in meters and the sort and mode flags.
		if (bound != null) {
			urlBuffer.append("&area=POINT(");
			urlBuffer.append(String.valueOf(bound.getCenter().getLongitudeE5()));
			urlBuffer.append(" ");
			urlBuffer.append(String.valueOf(bound.getCenter().getLatitudeE5()));
			urlBuffer.append(")");
			urlBuffer.append("&radius=");
			urlBuffer.append(String.valueOf(bound.getRadiusInMeters()));
			urlBuffer.append("&sortType=2");
			urlBuffer.append("&mode=1");
		}

		urlBuffer.append("&words=");
		urlBuffer.append(query.getQueryString());
		urlBuffer.append("&class=");
		urlBuffer.append(query.getCategary());
		urlBuffer.append("&showName=1");

		urlBuffer.append("&start=");
		urlBuffer.append(String.valueOf(pageIndex));
		urlBuffer.append("&pagecap=");
		urlBuffer.append("10");

		urlBuffer.append("&lbsi=");
		urlBuffer.append(userInfo.getImei());
		urlBuffer.append("&lbsc=");
		urlBuffer.append(userInfo.getClient_id());
		urlBuffer.append("&lbso=");
		urlBuffer.append(userInfo.getSystem_id());
		urlBuffer.append("&lbsu=");
		urlBuffer.append(userInfo.getUser_id());
		urlBuffer.append("&lbsa=");
		urlBuffer.append(userInfo.getApp_id());

		String encodingStr = null;
		String encodedUrl = urlBuffer.toString();
		// The whole parameter string is encoded, separators included, so & and = reach the host as
		// %26 and %3D.
		encodingStr = URLEncoder.encode(encodedUrl, "GBK");
		encodingStr = encodeSpaces(encodingStr);

		String searchUrl = Constant.SEARCH_HOST + encodingStr;
		String rsp = NetRequestFunc.NetSyncRequestForString(searchUrl);

		if (rsp != null) {
			items = new ArrayList<PoiItem>();
			PoiResultParser prs = new PoiResultParser(this);
			prs.parse(rsp);
			this.totalCount = prs.totalCount;
			// 请求的页超出总页数时返回 null
			if ((totalCount % 10 == 0 && pageIndex > totalCount / 10)
					|| (totalCount % 10 != 0 && pageIndex > totalCount / 10 + 1)) {
				// With 10 items per page, totalCount 25 gives 3 pages: pageIndex 3 still returns
				// items and 4 returns null; totalCount 20 accepts up to 2.
				return null;
			} else {
				return prs.getItems();
			}
		}
		return null;
	}

	// URLEncoder 把空格编码成 '+'，这里换成 %20
	private static String encodeSpaces(String text) {
		// Any '+' in the encoded text came from a space, because URLEncoder writes a literal '+'
		// as %2B; for example 'a b' becomes 'a+b', then 'a%20b'.
		String str = "";
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '+') {
				str += "%20";
			} else {
				str += text.charAt(i);
			}
		}
		return str;
	}

	public int getPageCount() {
		if (totalCount == 0) {
			return 0;
		}
		// Rounds up to whole pages: 21 items give 3 pages and 20 give 2.
		return (totalCount % 10 == 0) ? totalCount / 10 : totalCount / 10 + 1;
	}

	public List<PoiItem> getPageLocal(int pageIndex) {
		return null;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
