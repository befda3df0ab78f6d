/*
 * Stand-in for the ads and log side of the request-code API server (com.renvelin.ads AdsRequester,
 * TestAdsActivity and the coupon screens, com.renvelin.log.csdata.LogUploadService), written for
 * this project: codes 21 (hot POIs, ads and coupons of a map area, keyword, city or category,
 * coupons a page at a time), 22 (coupon or ad shows), 23 (coupon download), 25/26 (image lists) and
 * 35 (client log upload) over stubs/server/seed/ads-seed.json, as stubs/server/protocol.md section 6
 * describes. The images the seed names are served at GET /ads/image/NAME. Shows, downloads and logs
 * are kept for each Store, so a reset of the server drops them.
 */
package com.welnelio.elocal.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class AdsRequests {
	static final Map<Integer, BiFunction<Store, Map<String, Object>, Map<String, Object>>> CODES = new HashMap<>();
	private static final Map<Store, Ads> ADS = Collections.synchronizedMap(new WeakHashMap<>());
	private static volatile Ads current;

	/** The seed and what was submitted while one Store served. */
	private static final class Ads {
		final Map<String, Object> seed;
		final List<String> shows = new ArrayList<>();
		final List<String> logs = new ArrayList<>();
		final List<String> downloads = new ArrayList<>();
		final Set<String> images = new HashSet<>();

		@SuppressWarnings("unchecked")
		Ads() {
			try {
				seed = (Map<String, Object>) Json.parse(Store.readSeed("ads-seed.json"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			collectImages(seed);
		}

		private void collectImages(Object value) {
			if (value instanceof Map<?, ?> m) {
				m.values().forEach(this::collectImages);
			} else if (value instanceof List<?> l) {
				l.forEach(this::collectImages);
			} else if (value instanceof String s && s.contains("/ads/image/")) {
				images.add(s.substring(s.lastIndexOf('/') + 1));
			}
		}

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list(String key) {
			return (List<Map<String, Object>>) seed.get(key);
		}
	}

	static {
		CODES.put(21, (store, r) -> {
			List<Map<String, Object>> coupons = find(ads(store).list("coupons"), r);
			int size = num(r.get("int_page_size"), 0), from = Math.min(coupons.size(), size * num(r.get("int_page"), 0));
			int to = size <= 0 ? coupons.size() : Math.min(coupons.size(), from + size);
			List<Map<String, Object>> hpois = find(ads(store).list("hpois"), r), ads = find(ads(store).list("ads"), r);
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("array_hpois", hpois.subList(0, size <= 0 ? hpois.size() : Math.min(size, hpois.size())));
			body.put("array_ads", ads.subList(0, size <= 0 ? ads.size() : Math.min(size, ads.size())));
			body.put("array_coupons", coupons.subList(from, to));
			body.put("int_remain_num", coupons.size() - to);
			return ApiRequests.reply(0, "", body);
		});
		CODES.put(22, (store, r) -> {
			String type = String.valueOf(r.get("str_type"));
			List<Map<String, Object>> items = ads(store).list("2".equals(type) ? "coupons" : "4".equals(type) ? "ads" : "");
			if (items == null) {
				throw new Store.Fail("100001", "未知的展示类型：" + type);
			}
			List<String> ids = new ArrayList<>();
			for (String id : String.valueOf(r.getOrDefault("str_ids", "")).split(",")) {
				if (!id.isEmpty()) {
					if (items.stream().noneMatch(i -> id.equals(i.get("str_id")))) {
						throw new Store.Fail("100002", "未知的编号：" + id);
					}
					ids.add(type + ":" + id);
				}
			}
			synchronized (ads(store)) {
				ads(store).shows.addAll(ids);
			}
			return ApiRequests.reply(0, "已提交 " + ids.size() + " 条展示", Map.of("int_count", ids.size()));
		});
		CODES.put(23, (store, r) -> {
			Map<String, Object> coupon = ads(store).list("coupons").stream().filter(c -> c.get("str_id").equals(r.get("str_id")))
					.findFirst().orElseThrow(() -> new Store.Fail("100002", "未知的编号：" + r.get("str_id")));
			if ("WIDGET".equals(coupon.get("enum_use_type"))) {
				throw new Store.Fail("100003", "此优惠券不能下载");
			}
			String code;
			synchronized (ads(store)) {
				code = coupon.get("str_id") + "-" + (ads(store).downloads.size() + 1001);
				ads(store).downloads.add(code + ":" + r.getOrDefault("str_user_id", ""));
			}
			return ApiRequests.reply(0, "下载成功，券码：" + code, Map.of("str_code", code));
		});
		CODES.put(25, (store, r) -> images(store, String.valueOf(r.get("str_image_type")),
				(String) r.getOrDefault("str_image_key", "")));
		CODES.put(26, (store, r) -> images(store, "active", ""));
		CODES.put(35, (store, r) -> {
			String[] lines;
			try {
				lines = new String(Base64.getMimeDecoder().decode(String.valueOf(r.get("str_log"))),
						StandardCharsets.UTF_8).split("\n");
			} catch (IllegalArgumentException e) {
				throw new Store.Fail("100001", "日志格式错误");
			}
			synchronized (ads(store)) {
				Collections.addAll(ads(store).logs, lines);
			}
			return ApiRequests.reply(0, "", Map.of("int_count", lines.length));
		});
	}

	private AdsRequests() {
	}

	private static Ads ads(Store store) {
		current = ADS.computeIfAbsent(store, s -> new Ads());
		return current;
	}

	/** The log lines uploaded since the server's last start or reset. */
	public static synchronized List<String> uploadedLogs() {
		return current == null ? List.of() : List.copyOf(current.logs);
	}

	/** The shows submitted since the server's last start or reset, each "type:id". */
	public static synchronized List<String> submittedShows() {
		return current == null ? List.of() : List.copyOf(current.shows);
	}

	/** Items of the area (any point in it), keyword, city and category asked for, nearest the centre first. */
	private static List<Map<String, Object>> find(List<Map<String, Object>> items, Map<String, Object> r) {
		int[] min = point(r.get("str_min")), max = point(r.get("str_max")), center = point(r.get("str_center"));
		String keyword = (String) r.get("str_keyword"), city = (String) r.get("str_city");
		int category = num(r.get("int_category"), 0);
		return items.stream().filter(i -> min == null || max == null || points(i).stream().anyMatch(p ->
				p[0] >= min[0] && p[0] <= max[0] && p[1] >= min[1] && p[1] <= max[1]))
				.filter(i -> keyword == null || keyword.isBlank() || String.valueOf(i.get("str_name")).contains(keyword)
						|| String.valueOf(i.get("str_description")).contains(keyword))
				.filter(i -> city == null || city.isEmpty() || city.equals(i.get("str_city")))
				.filter(i -> category == 0 || category == num(i.get("int_category"), 0))
				.sorted(Comparator.comparingDouble(i -> center == null ? 0 : points(i).stream()
						.mapToDouble(p -> Math.hypot(p[0] - center[0], p[1] - center[1])).min().orElse(0)))
				.collect(Collectors.toList());
	}

	private static List<int[]> points(Map<String, Object> item) {
		List<int[]> points = new ArrayList<>();
		for (String p : String.valueOf(item.get("str_latlnt")).split(";")) {
			points.add(point(p));
		}
		return points;
	}

	private static int[] point(Object latLng) {
		if (latLng == null) {
			return null;
		}
		String[] p = latLng.toString().split(",");
		try {
			return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
		} catch (RuntimeException e) {
			throw new Store.Fail("100001", "坐标格式错误：" + latLng);
		}
	}

	private static int num(Object value, int otherwise) {
		return value instanceof Number n ? n.intValue() : otherwise;
	}

	private static Map<String, Object> images(Store store, String type, String key) {
		List<Map<String, Object>> images = ads(store).list("images").stream().filter(i -> type.equals(i.get("str_image_type"))
				&& (key == null || key.isEmpty() || key.equals(i.get("str_image_key")))).collect(Collectors.toList());
		return ApiRequests.reply(0, "", Map.of("array_images", images));
	}

	/** GET /ads/image/NAME for an image the seed names: a PNG in one colour chosen by the name; else 404. */
	static int image(HttpExchange ex, Store store, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		boolean known = ads(store).images.contains(name);
		byte[] body = "unknown image".getBytes(StandardCharsets.UTF_8);
		if (known) {
			BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0x7fffffff) % 360 / 360f, 0.6f, 0.8f));
			g.fillRect(0, 0, 160, 100);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			body = out.toByteArray();
		}
		ex.getResponseHeaders().set("Content-Type", known ? "image/png" : "text/plain");
		ex.sendResponseHeaders(known ? 200 : 404, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
		return known ? 200 : 404;
	}
}
