/*
 * Stand-in for the map program's account, favourite and gourmet-card requests of the request-code API
 * (POST /api?code=N, com.renvelin.lbswm.api.RequestSender and the lthandmap screens), written for this
 * project: 15/27 change/reset password, 17 profile, 19 photo, 20 update profile, 28 member points with a
 * promotion code, 40 favourite sync, 41 gourmet cards, 42 delete a gourmet card (protocol.md section 6).
 * Users, passwords, avatars and earned points are the Store's; profiles, promotion bonuses, favourites and
 * deleted cards are kept here for each Store, so BackendServer.reset() drops them too.
 */
package com.welnelio.elocal.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class HandmapRequests {
	/** One request code, as ApiRequests.CODES holds them. */
	interface Answer {
		Map<String, Object> answer(Store store, Map<String, Object> request);
	}

	/** What this stand-in keeps beside a Store. */
	private static final class State {
		final Map<String, Map<String, Object>> profiles = new HashMap<>();
		final Map<String, Integer> bonus = new HashMap<>();
		final Set<String> promoted = new HashSet<>();
		final Map<String, Map<String, Map<String, Object>>> favorites = new HashMap<>();
		final Set<String> deletedCards = new HashSet<>();
	}

	static final Map<Integer, Answer> CODES = new LinkedHashMap<>();
	private static final Map<Store, State> STATES = new WeakHashMap<>();
	private static final String[] PROFILE_KEYS = { "str_nick_name", "str_user_name", "str_sex", "str_birthday",
			"str_address", "str_profession", "str_hobby" };
	private static final String[] FAVORITE_KEYS = { "str_id", "str_name", "str_address", "str_city", "int_lat",
			"int_lng" };
	private static final int PROMOTION_BONUS = 10;

	static {
		put(15, (store, r) -> password(store, r, "密码修改成功"));
		put(27, (store, r) -> password(store, r, "新密码已通过短信发送"));
		put(17, (store, r) -> {
			Map<String, Object> body = new LinkedHashMap<>(state(store).profiles.getOrDefault(user(store, r), Map.of()));
			body.putAll(points(store, str(r, "str_user_id")));
			return ApiRequests.reply(0, "", body);
		});
		put(19, (store, r) -> {
			String muid = user(store, r);
			List<Object> photos = new ArrayList<>();
			if (store.userPic(muid) != null) {
				photos.add(Map.of("str_image_url", "http://api.elocal.example:8080/userpic?muid=" + muid));
			}
			return ApiRequests.reply(0, "", Map.of("array_photo", photos));
		});
		put(20, (store, r) -> {
			String muid = user(store, r);
			Map<String, Object> profile = new LinkedHashMap<>();
			for (String k : PROFILE_KEYS) {
				profile.put(k, str(r, k));
			}
			if (!str(r, "str_photo").isEmpty()) {
				store.setUserPic(muid, Base64.getMimeDecoder().decode(str(r, "str_photo")));
			}
			state(store).profiles.put(muid, profile);
			return ApiRequests.reply(0, "资料已保存", null);
		});
		put(28, (store, r) -> {
			String muid = user(store, r), code = str(r, "str_user_name");
			if (!code.isEmpty()) {
				promote(store, muid, code);
			}
			return ApiRequests.reply(0, "", points(store, muid));
		});
		put(40, HandmapRequests::syncFavorites);
		put(41, (store, r) -> {
			String muid = user(store, r);
			List<Object> cards = new ArrayList<>();
			for (Map<String, Object> card : cards(store)) {
				if (!state(store).deletedCards.contains(muid + "/" + card.get("str_card_id"))) {
					Map<String, Object> c = new LinkedHashMap<>(card);
					c.put("str_number", muid + "-" + card.get("str_card_id"));
					cards.add(c);
				}
			}
			return ApiRequests.reply(0, "", Map.of("array_cards", cards));
		});
		put(42, (store, r) -> {
			String muid = user(store, r), id = str(r, "str_card_id");
			if (cards(store).stream().noneMatch(c -> c.get("str_card_id").equals(id))
					|| !state(store).deletedCards.add(muid + "/" + id)) {
				throw new Store.Fail("100006", "美食卡不存在");
			}
			return ApiRequests.reply(0, "美食卡已删除", null);
		});
	}

	private HandmapRequests() {
	}

	/** Requests are answered one at a time, as the Store answers its calls. */
	private static void put(int code, Answer answer) {
		CODES.put(code, (store, r) -> {
			synchronized (HandmapRequests.class) {
				return answer.answer(store, r);
			}
		});
	}

	private static State state(Store store) {
		return STATES.computeIfAbsent(store, s -> new State());
	}

	private static String str(Map<String, Object> r, String key) {
		Object v = r.get(key);
		return v == null ? "" : v.toString().trim();
	}

	/** The user of str_user_id, which must be known; its muid. */
	private static String user(Store store, Map<String, Object> r) {
		integral(store, str(r, "str_user_id"));
		return str(r, "str_user_id");
	}

	/** The Store's point totals of a member (userIntegralApiService); an unknown member fails. */
	private static Map<String, Object> integral(Store store, String muid) {
		return ApiRequests.user(store, "getUserIntegral", "serviceName", "userIntegralApiService", "userId", muid);
	}

	/** str_type "2" changes the password from str_old_password to str_new_password, "1" resets it. */
	private static Map<String, Object> password(Store store, Map<String, Object> r, String message) {
		ApiRequests.user(store, "setPassword", "phone", r.get("str_account"), "setPwdType", r.get("str_type"),
				"oldPassword", r.get("str_old_password"), "newPassword", r.get("str_new_password"));
		return ApiRequests.reply(0, message, null);
	}

	/** The member's usable points (earned in the Store plus promotion bonuses) and the level they give. */
	private static Map<String, Object> points(Store store, String muid) {
		Map<String, Object> totals = integral(store, muid);
		int points = ((Number) totals.get("canUseIntegral")).intValue() + state(store).bonus.getOrDefault(muid, 0);
		return Map.of("int_points", points, "str_level_title", points < 50 ? "新手" : points < 200 ? "达人" : "美食家");
	}

	/** A promotion code is another member's id: an unknown one is refused (106). */
	static void member(Store store, String code) {
		try {
			integral(store, code);
		} catch (Store.Fail f) {
			throw new Store.Fail("106", "推荐码无效");
		}
	}

	/** A promotion code is another member's id; each member may use one, and both get the bonus. */
	static synchronized void promote(Store store, String muid, String code) {
		member(store, code);
		State state = state(store);
		if (code.equals(muid)) {
			throw new Store.Fail("106", "不能使用自己的推荐码");
		}
		if (!state.promoted.add(muid)) {
			throw new Store.Fail("106", "您已使用过推荐码");
		}
		state.bonus.merge(muid, PROMOTION_BONUS, Integer::sum);
		state.bonus.merge(code, PROMOTION_BONUS, Integer::sum);
	}

	/**
	 * 40: the client's pending changes (items "0", "1", ... with str_operation add or del) are applied
	 * in order; the reply holds all the member's favourites.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> syncFavorites(Store store, Map<String, Object> r) {
		String muid = user(store, r);
		Map<String, Map<String, Object>> mine = state(store).favorites.computeIfAbsent(muid, k -> new LinkedHashMap<>());
		Object items = r.getOrDefault("items", Map.of());
		for (Object o : ((Map<String, Object>) items).values()) {
			Map<String, Object> item = (Map<String, Object>) o;
			if ("del".equals(str(item, "str_operation"))) {
				mine.remove(str(item, "str_id"));
			} else {
				Map<String, Object> f = new LinkedHashMap<>();
				for (String k : FAVORITE_KEYS) {
					f.put(k, item.get(k));
				}
				mine.put(str(item, "str_id"), f);
			}
		}
		return ApiRequests.reply(0, "", Map.of("array_favorites", new ArrayList<>(mine.values())));
	}

	/** The gourmet cards on offer: one for each seed restaurant that takes cards, at its discount. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> cards(Store store) {
		List<Map<String, Object>> cards = new ArrayList<>();
		try {
			Map<String, Object> seed = (Map<String, Object>) Json.parse(Store.readSeed());
			for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("merchants")) {
				Map<String, Object> rest = (Map<String, Object>) m.get("restaurant");
				if (rest != null && "1".equals(rest.get("isSupportCard"))) {
					cards.add(Map.of("str_card_id", m.get("id"), "long_type_id", cards.size(), "str_name", m.get("name"),
							"int_discount", Integer.parseInt(rest.get("discount").toString()), "str_remark",
							"凭卡在本店消费享" + Integer.parseInt(rest.get("discount").toString()) / 10.0 + "折，" + m.get("addr")));
				}
			}
		} catch (IOException e) {
			throw new Store.Fail("100001", "数据读取失败");
		}
		return cards;
	}
}
