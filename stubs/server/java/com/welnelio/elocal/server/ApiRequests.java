/*
 * Stand-in for the request-code API server of the older program's parts (com.renvelin.lbswm.api.
 * RequestSender), written for this project: POST /api?code=N with the request as a JSON object of
 * typed keys, answered with {int_result_code, str_result_message[, body]} as stubs/server/protocol.md
 * section 6 describes. Each request code is one entry of CODES; the account codes answer through
 * the same Store (users, SMS codes) as the main program's /service calls.
 */
package com.welnelio.elocal.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class ApiRequests {
	/** One request code: its request's typed keys in, the reply out; a Store.Fail is answered as the error. */
	private interface Code {
		Map<String, Object> answer(Store store, Map<String, Object> request);
	}

	private static final Map<Integer, Code> CODES = new HashMap<>();

	static {
		CODES.put(11, (store, r) -> {
			// an unknown promotion code refuses the registration (106); a known one earns both the bonus
			String promotion = Objects.toString(r.get("str_promotion_code"), "").trim();
			if (!promotion.isEmpty()) {
				HandmapRequests.member(store, promotion);
			}
			Map<String, Object> u = user(store, "register", "phone", r.get("str_account"), "password",
					r.get("str_password"), "checkMobileId", r.get("str_valid_code"));
			if (!promotion.isEmpty()) {
				HandmapRequests.promote(store, (String) u.get("muid"), promotion);
			}
			return reply(0, "注册成功", Map.of("str_muid", u.get("muid")));
		});
		CODES.put(14, (store, r) -> reply(0, (String) user(store, "getSmsCode", "phone", r.get("str_account"))
				.get("description"), null));
		AdsRequests.CODES.forEach((code, answer) -> CODES.put(code, answer::apply));
		MerchantRequests.CODES.forEach((code, answer) -> CODES.put(code, answer::apply));
		StoreRequests.CODES.forEach((code, c) -> CODES.put(code, c::apply));
		HandmapRequests.CODES.forEach((code, answer) -> CODES.put(code, answer::answer));
	}

	private ApiRequests() {
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> answer(Store store, String code, String body) {
		try {
			Code c = CODES.get(Integer.valueOf(code));
			if (c == null) {
				throw new Store.Fail("100001", "未知的请求码：" + code);
			}
			return c.answer(store, (Map<String, Object>) Json.parse(body.isBlank() ? "{}" : body));
		} catch (IllegalArgumentException | ClassCastException e) {
			return reply(100001, "请求格式错误", null);
		} catch (Store.Fail f) {
			return reply(Integer.parseInt(f.code), f.getMessage(), null);
		}
	}

	static Map<String, Object> reply(int code, String message, Map<String, Object> body) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("int_result_code", code);
		r.put("str_result_message", message);
		if (body != null) {
			r.put("body", body);
		}
		return r;
	}

	/** A userApiService call of the Store with the given parameters (null ones left out); its failure as Store.Fail. */
	static Map<String, Object> user(Store store, String method, Object... params) {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("serviceName", "userApiService");
		p.put("method", method);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				p.put((String) params[i], params[i + 1].toString());
			}
		}
		Map<String, Object> r = store.call(p);
		Object status = r.containsKey("result") ? r.get("result") : r.get("resultCode");
		if (!"00".equals(status)) {
			throw new Store.Fail(String.valueOf(status), String.valueOf(r.get("description")));
		}
		return r;
	}
}
