/*
 * Stand-in for the request-code API server's merchant requests (com.renvelin.lbswm.api.RequestSender
 * from the older screens), written for this project, as stubs/server/protocol.md section 6 describes:
 * 29 adds a merchant, 30 corrects one, 31 records a launch of the browser. 29 and 30 become merchant
 * reports of the Store (ugcDataApiService/addOrCorrectionBiz), checked and kept like the main
 * program's own. ApiRequests takes CODES in.
 */
package com.welnelio.elocal.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiFunction;

final class MerchantRequests {
	static final Map<Integer, BiFunction<Store, Map<String, Object>, Map<String, Object>>> CODES = Map.of(
			29, MerchantRequests::add, 30, MerchantRequests::correct, 31, MerchantRequests::launch);

	/** Launches counted per Store, so a server reset starts again from none. */
	private static final Map<Store, Integer> LAUNCHES = new WeakHashMap<>();

	private MerchantRequests() {
	}

	/** A new merchant: its name and address are required. */
	private static Map<String, Object> add(Store store, Map<String, Object> r) {
		need(r, "str_address");
		return report(store, "type", "1", "name", r.get("str_name"), "addr", r.get("str_address"), "tel",
				r.get("str_phone"), "longitude", r.get("str_longitude"), "latitude", r.get("str_latitude"), "typeCode",
				r.get("str_category_index"));
	}

	/**
	 * str_type 2: the merchant's new position (address, coordinates); 3: its details from the
	 * add-merchant form, the merchant found by name; 5: another error in words (str_content).
	 */
	private static Map<String, Object> correct(Store store, Map<String, Object> r) {
		switch (String.valueOf(r.get("str_type"))) {
		case "2":
			return report(store, "type", "2", "poiId", need(r, "str_poi_id"), "addr", r.get("str_address"),
					"longitude", r.get("str_longitude"), "latitude", r.get("str_latitude"));
		case "3":
			return report(store, "type", "2", "poiId", byName(store, need(r, "str_name")), "userId",
					r.get("str_user_id"), "name", r.get("str_name"), "addr", r.get("str_address"), "tel", r.get("str_phone"),
					"longitude", r.get("str_longitude"), "latitude", r.get("str_latitude"));
		case "5":
			return report(store, "type", "3", "poiId", need(r, "str_poi_id"), "content", need(r, "str_content"));
		default:
			throw new Store.Fail("100001", "str_type 须为 2、3 或 5");
		}
	}

	private static Map<String, Object> launch(Store store, Map<String, Object> r) {
		synchronized (LAUNCHES) {
			return ApiRequests.reply(0, "", Map.of("int_launch_count", LAUNCHES.merge(store, 1, Integer::sum)));
		}
	}

	private static String need(Map<String, Object> r, String key) {
		Object v = r.get(key);
		if (v == null || v.toString().isBlank()) {
			throw new Store.Fail("100001", "缺少参数：" + key);
		}
		return v.toString().trim();
	}

	/** The id of the merchant of that name. */
	@SuppressWarnings("unchecked")
	private static String byName(Store store, String name) {
		Map<String, Object> found = store.call(params("serviceName", "prodBizInfoApiService", "method",
				"getBizListBySolr", "keyWord", name, "pageSize", "100"));
		for (Map<String, Object> m : (List<Map<String, Object>>) found.get("list")) {
			if (name.equals(m.get("name"))) {
				return (String) m.get("id");
			}
		}
		throw new Store.Fail("100006", "商户不存在");
	}

	/** A merchant report of the Store with the given parameters (null ones left out); its refusal as Store.Fail. */
	private static Map<String, Object> report(Store store, Object... kv) {
		Map<String, String> p = params(kv);
		p.put("serviceName", "ugcDataApiService");
		p.put("method", "addOrCorrectionBiz");
		Map<String, Object> answer = store.call(p);
		if (!"00".equals(answer.get("result"))) {
			throw new Store.Fail(String.valueOf(answer.get("result")), String.valueOf(answer.get("description")));
		}
		return ApiRequests.reply(0, String.valueOf(answer.get("description")), null);
	}

	private static Map<String, String> params(Object... kv) {
		Map<String, String> p = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				p.put((String) kv[i], kv[i + 1].toString());
			}
		}
		return p;
	}
}
