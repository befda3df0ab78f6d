/*
 * Stand-in for the elocal backend server, written for this project: the in-memory data (loaded from
 * seed/elocal-seed.json) and every serviceName/method of stubs/server/protocol.md sections 2 and 3.
 * All reads and writes go through call(), which is synchronized, so listing calls read back what
 * earlier calls stored.
 */
package com.welnelio.elocal.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Keeps all server data in memory, built once from the parsed seed JSON, and answers each request
 * map through call(). call() joins serviceName and method into a key, sends it to one handler, and
 * turns any Fail into a status reply whose field name depends on the SINGLE set. The handlers
 * share the merchant, deal, user, comment, favourite, order, UGC and points collections, so a
 * write such as addComment, createOrder or register changes what later listing calls return;
 * addComment, register and a logged-in addUgc also append a points record through award. Deal
 * start and end dates are seed offsets added to the day the Store is built, but whether a deal is
 * live is checked against the current day on each call. Registration needs getSmsCode first for
 * the same phone, and that code is always the seed's fixed smsCode, only printed to standard
 * output; nothing is ever written back to the seed or to disk.
 */
final class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Calls whose status field is "result" (single-object replies); all others use "resultCode". */
	private static final Set<String> SINGLE = Set.of("prodBizCommentApiService/addProdBizComment",
			"orderApiService/getOrderDetailsById", "orderApiService/cancelOrder",
			"prodUserFavoriteApiService/addProdUserFavorite", "prodUserFavoriteApiService/deleteProdUserFavorite",
			"ugcDataApiService/addOrCorrectionBiz", "userIntegralApiService/getUserIntegral", "userApiService/login",
			"userApiService/imsiAuth", "userApiService/register", "userApiService/setPassword");

	/** An application error: answered with HTTP 200 and this code in the status field. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	record Pos(double lat, double lng) {
	}

	record Deal(boolean activity, String id, String poiId, String source, String fitBiz, String title,
			String description, String imgId, LocalDate start, LocalDate end) {
	}

	/** A user: muid, custId, phone, password, realname, birthday, sex, imsi (all strings). */
	private static final class User extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
	}

	private final Map<String, Object> seed;
	private final String smsCode;
	private final List<Map<String, Object>> types = new ArrayList<>();
	private final Map<String, String> typeNames = new HashMap<>();
	private final Map<String, Map<String, Object>> merchants = new LinkedHashMap<>();
	private final Map<String, Deal> deals = new LinkedHashMap<>();
	private final List<User> users = new ArrayList<>();
	private final List<Map<String, Object>> comments = new ArrayList<>();
	private final Map<String, Set<String>> favorites = new HashMap<>();
	private final List<Map<String, String>> orders = new ArrayList<>();
	private final List<Map<String, String>> ugc = new ArrayList<>();
	private final List<Map<String, Object>> integral = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, String> smsIssued = new HashMap<>();
	private final Map<String, byte[]> pics = new HashMap<>();
	private final Set<String> imageIds = new LinkedHashSet<>();
	private int seq = 100;

	@SuppressWarnings("unchecked")
	Store(String seedJson) {
		seed = (Map<String, Object>) Json.parse(seedJson);
		smsCode = str(seed, "smsCode");
		LocalDate today = LocalDate.now();
		for (Map<String, Object> t : maps("types")) {
			types.add(t);
			typeNames.put(str(t, "code"), str(t, "name"));
			imageIds.add(str(t, "imgId"));
			for (Object c : (List<Object>) t.get("children")) {
				List<Object> pair = (List<Object>) c;
				typeNames.put((String) pair.get(0), (String) pair.get(1));
			}
		}
		for (Map<String, Object> m : maps("merchants")) {
			merchants.put(str(m, "id"), m);
			imageIds.add(str(m, "imageId"));
		}
		for (String kind : new String[] { "coupons", "activities" }) {
			for (Map<String, Object> d : maps(kind)) {
				Deal deal = new Deal(kind.equals("activities"), str(d, "id"), str(d, "poiId"), str(d, "source"),
						str(d, "fitBiz"), str(d, "title"), str(d, "description"), str(d, "imgId"),
						today.plusDays(((Number) d.get("start")).longValue()),
						today.plusDays(((Number) d.get("end")).longValue()));
				deals.put(deal.id(), deal);
				imageIds.add(deal.imgId());
			}
		}
		maps("ads").forEach(a -> imageIds.add(str(a, "imgId")));
		for (Map<String, Object> u : maps("users")) {
			User user = new User();
			user.putAll(strings(u));
			users.add(user);
		}
		maps("comments").forEach(c -> comments.add(new LinkedHashMap<>(c)));
		for (Object f : (List<Object>) seed.get("favorites")) {
			List<Object> pair = (List<Object>) f;
			favorites.computeIfAbsent((String) pair.get(0), k -> new LinkedHashSet<>()).add((String) pair.get(1));
		}
		for (Map<String, Object> o : maps("orders")) {
			Map<String, Object> rest = merchants.get("DC" + str(o, "restaurantId"));
			Map<String, String> order = newOrder(strings(o), rest);
			order.putAll(strings(o));
			orders.add(order);
		}
		maps("ugc").forEach(g -> ugc.add(strings(g)));
		for (Map<String, Object> r : maps("integral")) {
			Map<String, Object> rec = obj("id", "I" + (++seq));
			rec.putAll(r);
			integral.add(rec);
		}
	}

	/** Reads the seed: -Delocal.seed=FILE, the classpath, or stubs/server/seed/ from the working directory up. */
	static String readSeed() throws IOException {
		String prop = System.getProperty("elocal.seed");
		return prop != null ? Files.readString(Path.of(prop)) : readSeed("elocal-seed.json");
	}

	/** Reads a seed file by name: beside -Delocal.seed, on the classpath, or in stubs/server/seed/ from the working directory up. */
	static String readSeed(String name) throws IOException {
		String prop = System.getProperty("elocal.seed");
		if (prop != null) {
			return Files.readString(Path.of(prop).resolveSibling(name));
		}
		for (String res : new String[] { "/" + name, "/seed/" + name }) {
			try (InputStream in = Store.class.getResourceAsStream(res)) {
				if (in != null) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			for (String rel : new String[] { "stubs/server/seed/" + name, "main/stubs/server/seed/" + name,
					"seed/" + name }) {
				if (Files.isRegularFile(dir.resolve(rel))) {
					return Files.readString(dir.resolve(rel));
				}
			}
		}
		throw new IOException(name + " not found (set -Delocal.seed=PATH)");
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> maps(String key) {
		Object v = seed.get(key);
		return v == null ? List.of() : (List<Map<String, Object>>) v;
	}

	private static String str(Map<String, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static Map<String, String> strings(Map<String, Object> m) {
		Map<String, String> out = new LinkedHashMap<>();
		m.forEach((k, v) -> out.put(k, v == null ? "" : v.toString()));
		return out;
	}

	private static String q(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The client's position, or null when absent, unparsable or 0/0. */
	private static Pos pos(Map<String, String> p) {
		try {
			double lat = Double.parseDouble(q(p, "latitude")), lng = Double.parseDouble(q(p, "longitude"));
			return lat == 0 && lng == 0 ? null : new Pos(lat, lng);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** City codes in one form: 4 digits padded, and a municipality's "xx0000" taken as its city "xx0100". */
	static String cityKey(String code) {
		if (code.length() == 4) {
			code += "00";
		}
		return code.endsWith("0000") ? code.substring(0, 2) + "0100" : code;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0088 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double dist(Map<String, Object> m, Pos pos) {
		return pos == null ? 0 : km(pos.lat(), pos.lng(), ((Number) m.get("lat")).doubleValue(), ((Number) m.get("lng")).doubleValue());
	}

	private static String distText(Map<String, Object> m, Pos pos) {
		return pos == null ? "" : String.format(Locale.ROOT, "%.2f", dist(m, pos));
	}

	/** An object with its keys in the given order: obj("k1", v1, "k2", v2, ...). */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static Map<String, Object> status(String field, String code, String description) {
		return obj(field, code, "description", description);
	}

	private static Map<String, Object> list(List<?> rows, int rowCount) {
		return obj("resultCode", "00", "description", "", "rowCount", rowCount, "list", rows);
	}

	/** One page of rows, by pageIndex (from 1) and pageSize (default 10). */
	private static <T> Map<String, Object> page(List<T> all, Map<String, String> p, java.util.function.Function<T, ?> fn) {
		int index = intOr(q(p, "pageIndex"), 1), size = intOr(q(p, "pageSize"), 10);
		if (index < 1 || size < 1) {
			throw new Fail("100001", "分页参数错误");
		}
		int from = (int) Math.min((long) (index - 1) * size, all.size()), to = Math.min(from + size, all.size());
		return list(all.subList(from, to).stream().map(fn).collect(Collectors.toList()), all.size());
	}

	private static int intOr(String s, int dflt) {
		try {
			return s.isEmpty() ? dflt : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new Fail("100001", "参数格式错误：" + s);
		}
	}

	private static String need(Map<String, String> p, String key) {
		String v = q(p, key);
		if (v.isEmpty()) {
			throw new Fail("100001", "缺少参数：" + key);
		}
		return v;
	}

	private User userById(String muid) {
		return users.stream().filter(u -> u.get("muid").equals(muid)).findFirst().orElse(null);
	}

	private User userByPhone(String phone) {
		return users.stream().filter(u -> u.get("phone").equals(phone)).findFirst().orElse(null);
	}

	/** The user named by userId, which must be present and known. */
	private User needUser(Map<String, String> p) {
		User u = userById(q(p, "userId"));
		if (u == null) {
			throw new Fail("100002", "用户不存在，请先登录");
		}
		return u;
	}

	/** The user named by userId if one was sent (guests send none); an unknown one fails. */
	private User optUser(Map<String, String> p) {
		return q(p, "userId").isEmpty() ? null : needUser(p);
	}

	private Map<String, Object> merchant(String poiId) {
		Map<String, Object> m = merchants.get(poiId);
		if (m == null) {
			throw new Fail("100006", "商户不存在");
		}
		return m;
	}

	private boolean ended(Deal d) {
		return d.end().isBefore(LocalDate.now());
	}

	private List<Deal> liveDeals(String poiId, boolean activity) {
		return deals.values().stream().filter(d -> d.poiId().equals(poiId) && d.activity() == activity && !ended(d)).toList();
	}

	private void award(User u, int points, String relationId, String remark) {
		integral.add(obj("id", "I" + (++seq), "userId", u.get("muid"), "recordType", points >= 0 ? "1" : "2", "relationId",
				relationId, "integral", points, "remark", remark, "createTime", now()));
	}

	private static <T> List<T> newestFirst(List<T> rows, java.util.function.Function<T, String> time) {
		List<T> out = new ArrayList<>(rows);
		java.util.Collections.reverse(out); // later-added first among equal times
		out.sort(Comparator.comparing(time).reversed());
		return out;
	}

	// ---- JSON shapes (protocol.md section 1) ----

	private Map<String, Object> lbs(Map<String, Object> m, Pos pos, User user, boolean withDeals) {
		String id = str(m, "id");
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : new String[] { "id", "name", "tel", "addr", "introduce", "lng", "lat", "typeCode" }) {
			o.put(k, m.get(k));
		}
		o.put("typeName", typeNames.getOrDefault(str(m, "typeCode"), ""));
		o.put("imageId", m.get("imageId"));
		o.put("distance", distText(m, pos));
		for (String k : new String[] { "districtCode", "cityCode", "popularizeFlag", "feeFlag" }) {
			o.put(k, str(m, k));
		}
		o.put("favoriteFlag", user != null && favorites.getOrDefault(user.get("muid"), Set.of()).contains(id) ? "1" : "0");
		o.put("couponFlag", liveDeals(id, false).isEmpty() ? "0" : "1");
		o.put("activeFlag", liveDeals(id, true).isEmpty() ? "0" : "1");
		o.put("bookingFlag", m.containsKey("restaurant") ? "1" : "0");
		o.put("microUrl", str(m, "microUrl"));
		if (withDeals) {
			o.put("couponList", liveDeals(id, false).stream().map(d -> deal(d, pos)).toList());
			o.put("activeList", liveDeals(id, true).stream().map(d -> deal(d, pos)).toList());
		}
		return o;
	}

	private Map<String, Object> deal(Deal d, Pos pos) {
		Map<String, Object> m = merchants.getOrDefault(d.poiId(), Map.of());
		Map<String, Object> o = obj(d.activity() ? "biz_active_id" : "biz_coupon_id", d.id(), "poi_id", d.poiId(), "biz_name",
				str(m, "name"), "biz_address", str(m, "addr"), "biz_tel", str(m, "tel"), "source", d.source(), "fit_biz", d.fitBiz(),
				"title", d.title(), "description", d.description(), "img_id", d.imgId(), "start_date", d.start().toString(),
				"end_date", d.end().toString(), "distance", m.isEmpty() ? "" : distText(m, pos));
		if (d.activity()) {
			// HorizontalActivityAdapter's tags: "1" 活动结束, "2" 即将开始, "3" 进行中
			o.put("active_status", ended(d) ? "1" : LocalDate.now().isBefore(d.start()) ? "2" : "3");
		}
		return o;
	}

	private Map<String, Object> guess(Map<String, Object> m) {
		String id = str(m, "id"), type = str(m, "typeCode");
		return obj("poi_id", id, "gps_x", str(m, "lng"), "gps_y", str(m, "lat"), "biz_name", str(m, "name"), "biz_address",
				str(m, "addr"), "city_code", str(m, "cityCode"), "district_code", str(m, "districtCode"), "feat_first_code",
				type.substring(0, 2), "feat_second_name", typeNames.getOrDefault(type, ""), "feat_code", type, "store_lat_lon",
				str(m, "lat") + "," + str(m, "lng"), "is_free", str(m, "free"), "ad_flag", str(m, "popularizeFlag").isEmpty() ? "0" : "1",
				"dc_flag", m.containsKey("restaurant") ? "1" : "0", "bc_flag", "0", "biz_coupon_flag",
				liveDeals(id, false).isEmpty() ? "0" : "1", "biz_active_flag", liveDeals(id, true).isEmpty() ? "0" : "1", "biz_tel",
				str(m, "tel"));
	}

	private Map<String, Object> userInfo(User u) {
		Map<String, Object> o = status("result", "00", "");
		for (String k : new String[] { "muid", "custId", "phone", "realname", "birthday", "sex" }) {
			o.put(k, u.get(k));
		}
		return o;
	}

	// ---- dispatch ----

	/** Answers one POST /service call. */
	synchronized Map<String, Object> call(Map<String, String> p) {
		String key = q(p, "serviceName") + "/" + q(p, "method");
		try {
			return switch (key) {
			case "homePageApiService/getMainData" -> mainData(p);
			case "featTypeApiService/getAllFeatType" -> allTypes();
			case "prodBizInfoApiService/getBizListBySolr" -> search(p);
			case "prodBizInfoApiService/getRestaurantDetail", "prodBizInfoApiService/getBizDetail" -> detail(p);
			case "prodBizCommentApiService/selectProdBizCommentList" -> comments(p);
			case "prodBizCommentApiService/addProdBizComment" -> addComment(p);
			case "bizActiveApiService/getBizActiveById" -> dealById(p, true);
			case "bizCouponApiService/getBizCouponById" -> dealById(p, false);
			case "cityApiService/getHotCityList" -> list(maps("cities"), maps("cities").size());
			case "orderApiService/createOrder" -> createOrder(p);
			case "orderApiService/getOrderByPage" -> ordersByPage(p);
			case "orderApiService/getOrderDetailsById" -> orderDetail(p);
			case "orderApiService/cancelOrder" -> cancelOrder(p);
			case "prodUserFavoriteApiService/addProdUserFavorite" -> follow(p, true);
			case "prodUserFavoriteApiService/deleteProdUserFavorite" -> follow(p, false);
			case "prodUserFavoriteApiService/selectProdUserFavoriteList" -> favoriteList(p);
			case "ugcDataApiService/addOrCorrectionBiz" -> addUgc(p);
			case "ugcDataApiService/getUgcDataDtlList" -> ugcList(p);
			case "feedbackApiService/addFeedback" -> feedback(p);
			case "poiTypeApiService/getPoiType1st" -> poiTypes(null);
			case "poiTypeApiService/getPoiType2nd" -> poiTypes(need(p, "typeCode"));
			case "userIntegralApiService/getUserIntegralRecordByType" -> integralRecords(p);
			case "userIntegralApiService/getUserIntegral" -> integralTotals(p);
			case "userApiService/login" -> login(p);
			case "userApiService/imsiAuth" -> imsiAuth(p);
			case "userApiService/getSmsCode" -> smsCode(p);
			case "userApiService/register" -> register(p);
			case "userApiService/setPassword" -> setPassword(p);
			default -> throw new Fail("100001", "未知的服务：" + key);
			};
		} catch (Fail f) {
			Map<String, Object> r = status(SINGLE.contains(key) ? "result" : "resultCode", f.code, f.getMessage());
			if (f.code.equals("100001") && f.getMessage().startsWith("未知的服务")) {
				r.put("result", f.code);
			}
			return r;
		}
	}

	// ---- merchants, categories, search ----

	/** Merchants in the asked city (if any) and within radius km of pos (if both given and radius < 6000). */
	private Predicate<Map<String, Object>> area(Map<String, String> p, Pos pos) {
		String city = cityKey(q(p, "cityCode"));
		double radius;
		try {
			radius = q(p, "radius").isEmpty() ? 0 : Double.parseDouble(q(p, "radius"));
		} catch (NumberFormatException e) {
			throw new Fail("100001", "参数格式错误：radius");
		}
		return m -> (city.isEmpty() || cityKey(str(m, "cityCode")).equals(city))
				&& (pos == null || radius <= 0 || radius >= 6000 || dist(m, pos) <= radius);
	}

	private Map<String, Object> mainData(Map<String, String> p) {
		Pos pos = pos(p);
		List<Map<String, Object>> near = merchants.values().stream().filter(area(p, pos))
				.sorted(Comparator.comparingDouble(m -> dist(m, pos))).toList();
		Set<String> nearIds = near.stream().map(m -> str(m, "id")).collect(Collectors.toSet());
		String city = cityKey(q(p, "cityCode"));
		Map<String, Object> r = status("resultCode", "00", "");
		r.put("admobList", maps("ads").stream()
				.filter(a -> city.isEmpty() || str(a, "cityCode").isEmpty() || cityKey(str(a, "cityCode")).equals(city))
				.map(a -> obj("type", str(a, "type"), "imgId", str(a, "imgId"), "url", str(a, "url"), "id", str(a, "id")))
				.toList());
		// five categories and "更多", the shape of MainActivity's own default data (its grid shows two rows of three)
		List<Object> nearby = new ArrayList<>(types.stream().limit(5).map(t -> obj("featCode", str(t, "code"), "featName", str(t, "name"), "imgId",
				str(t, "imgId"), "featNums", String.valueOf(near.stream().filter(m -> str(m, "typeCode").startsWith(str(t, "code"))).count())))
				.toList());
		nearby.add(obj("featName", "更多"));
		r.put("nearbyList", nearby);
		r.put("guessList", near.stream().sorted(Comparator.comparing(m -> str(m, "popularizeFlag").isEmpty())).limit(6)
				.map(this::guess).toList());
		for (boolean activity : new boolean[] { false, true }) {
			r.put(activity ? "activeList" : "couponList", deals.values().stream()
					.filter(d -> d.activity() == activity && !ended(d) && nearIds.contains(d.poiId()))
					.sorted(Comparator.comparingDouble(d -> dist(merchants.get(d.poiId()), pos))).limit(10)
					.map(d -> deal(d, pos)).toList());
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> allTypes() {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> t : types) {
			List<Object> children = new ArrayList<>();
			for (Object c : (List<Object>) t.get("children")) {
				List<Object> pair = (List<Object>) c;
				children.add(obj("code", pair.get(0), "name", pair.get(1), "parentCode", str(t, "code")));
			}
			rows.add(obj("code", str(t, "code"), "name", str(t, "name"), "children", children));
		}
		return list(rows, rows.size());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> poiTypes(String parent) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> t : types) {
			if (parent == null) {
				rows.add(obj("typeId", str(t, "code"), "typeCode", str(t, "code"), "typeName", str(t, "name")));
			} else if (str(t, "code").equals(parent)) {
				for (Object c : (List<Object>) t.get("children")) {
					List<Object> pair = (List<Object>) c;
					rows.add(obj("typeId", pair.get(0), "typeCode", pair.get(0), "typeName", pair.get(1)));
				}
				return list(rows, rows.size());
			}
		}
		if (parent != null) {
			throw new Fail("100006", "分类不存在：" + parent);
		}
		return list(rows, rows.size());
	}

	private Map<String, Object> search(Map<String, String> p) {
		Pos pos = pos(p);
		User user = userById(q(p, "userId"));
		String feat = q(p, "featCode");
		String[] words = q(p, "keyWord").toLowerCase(Locale.ROOT).split("\\s+");
		Predicate<Map<String, Object>> keyword = m -> {
			String text = (str(m, "name") + " " + str(m, "addr") + " " + typeNames.getOrDefault(str(m, "typeCode"), ""))
					.toLowerCase(Locale.ROOT);
			for (String w : words) {
				if (!text.contains(w)) {
					return false;
				}
			}
			return true;
		};
		Comparator<Map<String, Object>> order = Comparator.comparingInt(m -> 0);
		if (q(p, "orderByBizCouponFlag").equals("1")) {
			order = Comparator.comparing(m -> liveDeals(str(m, "id"), false).isEmpty());
		} else if (q(p, "orderByBizActiveFlag").equals("1")) {
			order = Comparator.comparing(m -> liveDeals(str(m, "id"), true).isEmpty());
		} else if (q(p, "orderByDcFlag").equals("1")) {
			order = Comparator.comparing(m -> !m.containsKey("restaurant"));
		} else if (q(p, "orderByIsFree").equals("1")) {
			order = Comparator.comparing(m -> !str(m, "free").equals("1"));
		}
		List<Map<String, Object>> rows = merchants.values().stream()
				.filter(area(p, pos).and(keyword).and(m -> str(m, "typeCode").startsWith(feat)))
				.sorted(order.thenComparingDouble(m -> dist(m, pos))).toList();
		return page(rows, p, m -> lbs(m, pos, user, false));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> detail(Map<String, String> p) {
		Map<String, Object> m = merchant(need(p, "poiId"));
		Map<String, Object> o = lbs(m, pos(p), userById(q(p, "userId")), true);
		Map<String, Object> rest = (Map<String, Object>) m.get("restaurant");
		if (rest != null) {
			o.putAll(rest);
			o.put("restaurantId", str(m, "id").substring(2));
		}
		return list(List.of(o), 1);
	}

	private Map<String, Object> dealById(Map<String, String> p, boolean activity) {
		Deal d = deals.get(need(p, "id"));
		if (d == null || d.activity() != activity) {
			throw new Fail("100006", activity ? "活动不存在" : "优惠不存在");
		}
		return list(List.of(deal(d, pos(p))), 1);
	}

	// ---- comments ----

	private Map<String, Object> comments(Map<String, String> p) {
		String poiId = q(p, "poiId"), userId = q(p, "userId");
		List<Map<String, Object>> rows = newestFirst(comments.stream()
				.filter(c -> (poiId.isEmpty() || str(c, "poiId").equals(poiId)) && (userId.isEmpty() || str(c, "userId").equals(userId)))
				.toList(), c -> str(c, "createTime"));
		return page(rows, p, c -> {
			Map<String, Object> o = new LinkedHashMap<>(c);
			User u = userById(str(c, "userId"));
			o.put("phone", u == null ? "" : u.get("phone"));
			o.put("chiName", str(merchants.getOrDefault(str(c, "poiId"), Map.of()), "name"));
			return o;
		});
	}

	private Map<String, Object> addComment(Map<String, String> p) {
		User u = needUser(p);
		String poiId = str(merchant(need(p, "poiId")), "id");
		String content = need(p, "content");
		double score;
		try {
			score = Double.parseDouble(q(p, "totalScore").isEmpty() ? "0" : q(p, "totalScore"));
		} catch (NumberFormatException e) {
			score = -1;
		}
		if (score < 0 || score > 5 || !q(p, "avgCost").matches("\\d*(\\.\\d+)?")) {
			throw new Fail("100001", "评分或人均消费格式错误");
		}
		comments.add(obj("userId", u.get("muid"), "poiId", poiId, "avgCost", q(p, "avgCost"), "totalScore",
				String.format(Locale.ROOT, "%.1f", score), "content", content, "createTime", now()));
		award(u, 5, "CMT" + comments.size(), "发表点评");
		return status("result", "00", "点评成功");
	}

	// ---- orders ----

	private static final String[] ORDER_FIELDS = ("orderId originOrderId orderSource restaurantId restaurantName orderStatus"
			+ " description custCheckFlag custAffirmWay cardNo cityId custName sex bookPersonNum bookTime isSendInvite custTel"
			+ " custEmail bookDeskNum bookRequire rsCheckFlag custCheckPersonNum custCheckDeskNum custCheckAmount settleWayCode"
			+ " createTime expenseAmount checkAmountTotal checkAmountDiscount checkAmountSave checkAmountCommon checkAmountOther"
			+ " checkPersonNum checkDeskNum callTel userId").split(" ");

	/** An order with every Order field (the owner's muid kept in userId) from createOrder's parameters. */
	private static Map<String, String> newOrder(Map<String, String> p, Map<String, Object> rest) {
		Map<String, String> o = new LinkedHashMap<>();
		for (String k : ORDER_FIELDS) {
			o.put(k, q(p, k));
		}
		o.put("restaurantId", rest == null ? "" : str(rest, "id").substring(2));
		o.put("restaurantName", rest == null ? "" : str(rest, "name"));
		o.put("cityId", rest == null ? "" : str(rest, "cityCode"));
		o.put("callTel", rest == null ? "" : str(rest, "tel"));
		o.put("sex", q(p, "custSex"));
		o.putAll(Map.of("orderStatus", "1", "custCheckFlag", "0", "bookDeskNum", "1", "rsCheckFlag", "0", "settleWayCode", "01",
				"createTime", now()));
		return o;
	}

	private Map<String, Object> createOrder(Map<String, String> p) {
		User u = optUser(p);
		if (u != null && !q(p, "custId").isEmpty() && !q(p, "custId").equals(u.get("custId"))) {
			throw new Fail("100002", "客户编号与用户不符");
		}
		String rid = need(p, "restaurantId");
		Map<String, Object> rest = merchants.get(rid.startsWith("DC") ? rid : "DC" + rid);
		if (rest == null || !rest.containsKey("restaurant")) {
			throw new Fail("100006", "餐厅不存在");
		}
		need(p, "custName");
		if (!need(p, "custTel").matches("[0-9+\\-]{5,20}")) {
			throw new Fail("100001", "联系电话格式错误");
		}
		try {
			LocalDateTime.parse(need(p, "bookTime"), TIME);
		} catch (DateTimeParseException e) {
			throw new Fail("100001", "就餐时间格式错误");
		}
		if (intOr(need(p, "bookPersonNum"), 0) < 1) {
			throw new Fail("100001", "就餐人数须大于0");
		}
		Map<String, String> o = newOrder(p, rest);
		o.put("orderId", String.valueOf(10000000 + orders.size() + 1));
		orders.add(o);
		Map<String, Object> r = list(List.of(obj("orderId", o.get("orderId"))), 1);
		r.put("description", "预订成功");
		return r;
	}

	private Map<String, Object> ordersByPage(Map<String, String> p) {
		String custId = need(p, "custId");
		User u = users.stream().filter(x -> x.get("custId").equals(custId)).findFirst()
				.orElseThrow(() -> new Fail("100002", "客户不存在"));
		List<Map<String, String>> rows = newestFirst(orders.stream().filter(o -> o.get("userId").equals(u.get("muid"))).toList(),
				o -> o.get("createTime"));
		return page(rows, p, o -> orderView(o));
	}

	private static Map<String, Object> orderView(Map<String, String> o) {
		Map<String, Object> v = new LinkedHashMap<>(o);
		v.remove("userId");
		return v;
	}

	private Map<String, String> order(Map<String, String> p) {
		String id = need(p, "orderId");
		Map<String, String> o = orders.stream().filter(x -> x.get("orderId").equals(id)).findFirst()
				.orElseThrow(() -> new Fail("100006", "订单不存在"));
		User u = optUser(p);
		if (u != null && !o.get("userId").isEmpty() && !o.get("userId").equals(u.get("muid"))) {
			throw new Fail("100008", "无权查看该订单");
		}
		return o;
	}

	private Map<String, Object> orderDetail(Map<String, String> p) {
		Map<String, Object> r = status("result", "00", "");
		r.putAll(orderView(order(p)));
		r.put("result", "00");
		r.put("description", "");
		return r;
	}

	private Map<String, Object> cancelOrder(Map<String, String> p) {
		Map<String, String> o = order(p);
		String phone = q(p, "phone");
		User owner = userById(o.get("userId"));
		if (!phone.isEmpty() && !phone.equals(o.get("custTel")) && (owner == null || !phone.equals(owner.get("phone")))) {
			throw new Fail("100008", "手机号与订单不符");
		}
		if (!o.get("orderStatus").equals("1") && !o.get("orderStatus").equals("2")) {
			throw new Fail("100008", "该订单当前状态不能取消");
		}
		// as OrderDetailActivity shows it: a pending order becomes 已取消, a confirmed one 已撤销
		o.put("orderStatus", o.get("orderStatus").equals("1") ? "4" : "6");
		return status("result", "00", "订单已取消");
	}

	// ---- favourites, UGC, feedback ----

	private Map<String, Object> follow(Map<String, String> p, boolean add) {
		User u = needUser(p);
		String poiId = need(p, "poiId");
		Set<String> set = favorites.computeIfAbsent(u.get("muid"), k -> new LinkedHashSet<>());
		if (add) {
			merchant(poiId);
			set.add(poiId);
		} else {
			set.remove(poiId);
		}
		return status("result", "00", add ? "收藏成功" : "已取消收藏");
	}

	private Map<String, Object> favoriteList(Map<String, String> p) {
		User u = needUser(p);
		List<String> ids = new ArrayList<>(favorites.getOrDefault(u.get("muid"), Set.of()));
		java.util.Collections.reverse(ids);
		Pos pos = pos(p);
		return page(ids.stream().map(merchants::get).filter(m -> m != null).toList(), p, m -> lbs(m, pos, u, false));
	}

	private Map<String, Object> addUgc(Map<String, String> p) {
		String type = need(p, "type");
		if (!type.matches("[123]")) {
			throw new Fail("100001", "type 须为 1、2 或 3");
		}
		User u = optUser(p);
		Map<String, Object> m = type.equals("1") ? null : merchant(need(p, "poiId"));
		String name = type.equals("1") ? need(p, "name") : q(p, "name").isEmpty() ? str(m, "name") : q(p, "name");
		if (type.equals("3")) {
			need(p, "content");
		}
		Map<String, String> g = new LinkedHashMap<>();
		g.put("userId", u == null ? "" : u.get("muid"));
		g.put("type", type);
		g.put("name", name);
		g.put("addr", q(p, "addr").isEmpty() && m != null ? str(m, "addr") : q(p, "addr"));
		g.put("tel", q(p, "tel").isEmpty() && m != null ? str(m, "tel") : q(p, "tel"));
		g.put("tip", q(p, "content"));
		g.put("time", now());
		g.put("status", "0");
		for (String k : new String[] { "poiId", "cityCode", "longitude", "latitude", "typeCode" }) {
			g.put(k, q(p, k));
		}
		ugc.add(g);
		if (u != null) {
			award(u, 10, "UGC" + ugc.size(), type.equals("1") ? "提交新商户" : type.equals("2") ? "修改商户信息" : "报告商户错误");
		}
		return status("result", "00", "提交成功，我们会尽快审核");
	}

	private static final Map<String, String> UGC_TYPES = Map.of("1", "新增商户", "2", "商户信息变更", "3", "商户报错");
	private static final Map<String, String> UGC_STATUSES = Map.of("0", "审核中", "1", "已采纳", "2", "未采纳");

	private Map<String, Object> ugcList(Map<String, String> p) {
		User u = needUser(p);
		List<Map<String, String>> rows = newestFirst(ugc.stream().filter(g -> g.get("userId").equals(u.get("muid"))).toList(),
				g -> g.get("time"));
		// UgcListAdapter shows type and status as they come: their names, not the codes
		return page(rows, p, g -> obj("name", g.get("name"), "addr", g.get("addr"), "tel", g.get("tel"), "type",
				UGC_TYPES.getOrDefault(g.get("type"), g.get("type")), "tip", g.get("tip"), "time", g.get("time"), "status",
				UGC_STATUSES.getOrDefault(g.get("status"), g.get("status"))));
	}

	private Map<String, Object> feedback(Map<String, String> p) {
		String content = need(p, "content");
		optUser(p);
		feedback.add(Map.of("content", content, "contact", q(p, "contact"), "userId", q(p, "userId"), "time", now()));
		return status("resultCode", "00", "感谢您的反馈");
	}

	// ---- points ----

	private Map<String, Object> integralRecords(Map<String, String> p) {
		User u = needUser(p);
		String type = q(p, "type");
		List<Map<String, Object>> rows = newestFirst(integral.stream()
				.filter(r -> str(r, "userId").equals(u.get("muid")) && (type.isEmpty() || str(r, "recordType").equals(type))).toList(),
				r -> str(r, "createTime"));
		return page(rows, p, r -> r);
	}

	private Map<String, Object> integralTotals(Map<String, String> p) {
		User u = needUser(p);
		int total = 0, usable = 0, fromUgc = 0;
		for (Map<String, Object> r : integral) {
			if (str(r, "userId").equals(u.get("muid"))) {
				int n = ((Number) r.get("integral")).intValue();
				usable += n;
				total += Math.max(n, 0);
				fromUgc += str(r, "relationId").startsWith("UGC") ? Math.max(n, 0) : 0;
			}
		}
		Map<String, Object> r = status("result", "00", "");
		r.put("userId", u.get("muid"));
		r.put("custId", u.get("custId"));
		r.put("totleIntegral", total);
		r.put("canUseIntegral", usable);
		r.put("ugcIntegral", fromUgc);
		return r;
	}

	// ---- users ----

	private Map<String, Object> login(Map<String, String> p) {
		User u = userByPhone(q(p, "phone"));
		if (u == null || !u.get("password").equals(p.getOrDefault("password", ""))) {
			throw new Fail("100003", "手机号或密码错误");
		}
		return userInfo(u);
	}

	private Map<String, Object> imsiAuth(Map<String, String> p) {
		String imsi = q(p, "imsi");
		User u = users.stream().filter(x -> !imsi.isEmpty() && x.get("imsi").equals(imsi)).findFirst()
				.orElseThrow(() -> new Fail("100090", "该手机卡尚未注册"));
		return userInfo(u);
	}

	private static String phone(Map<String, String> p) {
		String phone = need(p, "phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("100001", "请输入11位手机号");
		}
		return phone;
	}

	private Map<String, Object> smsCode(Map<String, String> p) {
		String phone = phone(p);
		if (userByPhone(phone) != null) {
			throw new Fail("100004", "该手机号已注册");
		}
		smsIssued.put(phone, smsCode);
		System.out.println("[elocal stub] SMS to " + phone + ": code " + smsCode);
		return status("resultCode", "00", "验证码已发送到 " + phone);
	}

	private Map<String, Object> register(Map<String, String> p) {
		String phone = phone(p);
		String password = need(p, "password");
		if (userByPhone(phone) != null) {
			throw new Fail("100004", "该手机号已注册");
		}
		String issued = smsIssued.get(phone);
		if (issued == null || !issued.equals(q(p, "checkMobileId"))) {
			throw new Fail("100005", "验证码错误或已过期");
		}
		smsIssued.remove(phone);
		User u = new User();
		int n = 1001 + users.size();
		u.putAll(Map.of("muid", "U" + n, "custId", "C" + n, "phone", phone, "password", password, "realname",
				q(p, "realName"), "birthday", "", "sex", q(p, "sex"), "imsi", ""));
		users.add(u);
		award(u, 20, "REG", "注册赠送");
		return userInfo(u);
	}

	private Map<String, Object> setPassword(Map<String, String> p) {
		User u = userByPhone(q(p, "phone"));
		if (u == null) {
			throw new Fail("100002", "手机号未注册");
		}
		String type = need(p, "setPwdType");
		if (type.equals("2")) {
			if (!u.get("password").equals(p.getOrDefault("oldPassword", ""))) {
				throw new Fail("100007", "原密码错误");
			}
			u.put("password", need(p, "newPassword"));
		} else if (type.equals("1")) {
			System.out.println("[elocal stub] SMS to " + u.get("phone") + ": password " + u.get("password"));
		} else {
			throw new Fail("100001", "setPwdType 须为 1 或 2");
		}
		Map<String, Object> r = status("result", "00", type.equals("1") ? "密码已通过短信发送" : "密码修改成功");
		r.put("muid", u.get("muid"));
		r.put("spid", "");
		return r;
	}

	// ---- pictures and updates (used by BackendServer) ----

	synchronized boolean hasImage(String id) {
		return imageIds.contains(id);
	}

	synchronized byte[] userPic(String muid) {
		return pics.get(muid);
	}

	/** Stores an avatar; false if the user is unknown. */
	synchronized boolean setUserPic(String muid, byte[] image) {
		boolean known = userById(muid) != null;
		if (known) {
			pics.put(muid, image);
		}
		return known;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The update reply for a client at currentVersion; apk paths are made absolute with base. */
	synchronized Map<String, Object> update(String currentVersion, String base) {
		List<Map<String, Object>> newer = maps("versions").stream()
				.filter(v -> currentVersion.isEmpty() || compareVersions(str(v, "version"), currentVersion) > 0)
				.sorted((a, b) -> compareVersions(str(a, "version"), str(b, "version"))).toList();
		Map<String, Object> r = new LinkedHashMap<>();
		if (newer.isEmpty()) {
			r.put("isoptional", "1");
			r.put("path", "");
			r.put("version", currentVersion);
			r.put("desc", "当前已是最新版本");
			return r;
		}
		Map<String, Object> newest = newer.get(newer.size() - 1);
		r.put("isoptional", newer.stream().anyMatch(v -> str(v, "isoptional").equals("0")) ? "0" : "1");
		r.put("path", base + str(newest, "apk"));
		r.put("version", str(newest, "version"));
		r.put("desc", str(newest, "desc"));
		return r;
	}

	/** The version whose apk is served at this path, or null. */
	synchronized String apkVersion(String path) {
		return maps("versions").stream().filter(v -> str(v, "apk").equals(path)).map(v -> str(v, "version")).findFirst()
				.orElse(null);
	}
}
