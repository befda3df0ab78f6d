/*
 * Stand-in for the app store and market servers of the older program's parts, written for this
 * project: the request codes of the store (2 statistics, 3 app infos / upgrade, 4 details, 5/6
 * comments) and of the market (0x20 activity list, 0x21 one activity), answered over
 * stubs/server/seed/store-seed.json (stubs/server/protocol.md section 6), and the files the replies
 * point at under /store/: images (img/NAME.png?w=&h=), APKs (apk/ID.apk), market pages
 * (market/list.html, market/activity/ID.html). Comments submitted are kept per Store, so a reset
 * of the server drops them.
 */
package com.welnelio.elocal.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StoreRequests {
	/** The request codes answered here, added to ApiRequests' own. */
	static final Map<Integer, BiFunction<Store, Map<String, Object>, Map<String, Object>>> CODES = new HashMap<>();

	private static final Map<String, Object> SEED = seed();
	private static final String BASE = (String) SEED.get("baseUrl");
	private static final LocalDate STARTED = LocalDate.now();
	/** The comments of each Store (the seed's, then those submitted), newest last. */
	private static final Map<Store, List<Map<String, Object>>> COMMENTS = new WeakHashMap<>();

	static {
		CODES.put(2, (store, r) -> ApiRequests.reply(0, "统计已收到", null));
		CODES.put(3, (store, r) -> ApiRequests.reply(0, "", Map.of("array_app_infos", r.containsKey("int_app_id")
				? List.of(upgrade(app(r))) : list("apps").stream().filter(a -> newer(a) == null).map(a -> info(a, a, -1)).toList())));
		CODES.put(4, (store, r) -> ApiRequests.reply(0, "", details(store, app(r), r)));
		CODES.put(5, (store, r) -> ApiRequests.reply(0, "", comments(store, app(r), num(r.get("int_page"), 25),
				num(r.get("int_offset"), 0))));
		CODES.put(6, StoreRequests::submit);
		CODES.put(0x20, (store, r) -> {
			String city = (String) r.get("str_city");
			String query = "sort=" + r.getOrDefault("enum_sort_type", "TIME") + "&field=" + r.getOrDefault("enum_sort_field", "ACTNAME")
					+ (city == null ? "" : "&city=" + city);
			return ApiRequests.reply(0, "", Map.of("str_activity_list_url", BASE + "/store/market/list.html?" + query,
					"int_total_num", activities(city).size()));
		});
		CODES.put(0x21, (store, r) -> ApiRequests.reply(0, "", Map.of("str_activity_url",
				BASE + "/store/market/activity/" + num(activity(num(r.get("int_activity_id"), -1)).get("id"), 0) + ".html")));
	}

	private StoreRequests() {
	}

	// ---- requests ----

	/** A comment on an app: refused when empty or when the rating is outside 0..5. */
	private static Map<String, Object> submit(Store store, Map<String, Object> r) {
		Map<String, Object> app = app(r);
		String content = r.get("str_content") instanceof String ? ((String) r.get("str_content")).trim() : "";
		double rating = r.get("float_rating") instanceof Number ? ((Number) r.get("float_rating")).doubleValue() : 0;
		if (content.isEmpty()) {
			throw new Store.Fail("3003", "评论内容不能为空");
		}
		if (rating < 0 || rating > 5) {
			throw new Store.Fail("3004", "评分须在0到5之间");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("app", app.get("id"));
		c.put("user", r.get("str_user_id") == null ? "网友" : "用户" + r.get("str_user_id"));
		c.put("rating", rating);
		c.put("content", content);
		c.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		comments(store).add(c);
		return ApiRequests.reply(0, "评论成功", null);
	}

	/**
	 * The app's comments, newest first: count of them after offset, the index of the last row the app
	 * holds (0 when it holds none), and how many there are.
	 */
	private static Map<String, Object> comments(Store store, Map<String, Object> app, int count, int offset) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> c : comments(store)) {
			if (c.get("app").equals(app.get("id"))) {
				all.add(0, Map.of("str_user_name", c.get("user"), "float_rating", c.get("rating"), "str_content",
						c.get("content"), "str_time", c.get("time")));
			}
		}
		int from = Math.min(offset > 0 ? offset + 1 : 0, all.size());
		return Map.of("array_comments", all.subList(from, Math.min(all.size(), from + Math.max(count, 0))),
				"int_total", all.size());
	}

	private static List<Map<String, Object>> comments(Store store) {
		synchronized (COMMENTS) {
			return COMMENTS.computeIfAbsent(store, s -> Collections.synchronizedList(new ArrayList<>(list("comments"))));
		}
	}

	/** The upgrade check of one app: its newer version when there is one, else itself with newid -1. */
	private static Map<String, Object> upgrade(Map<String, Object> app) {
		Map<String, Object> n = newer(app);
		return n == null ? info(app, app, -1) : info(n, app, num(n.get("id"), -1));
	}

	/** The catalogue entry of app, reported for the old app's id. */
	private static Map<String, Object> info(Map<String, Object> app, Map<String, Object> old, int newId) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("int_app_oldid", old.get("id"));
		m.put("int_app_newid", newId);
		m.put("str_app_name", app.get("name"));
		m.put("str_app_version", app.get("version"));
		m.put("str_app_intro", app.get("intro"));
		m.put("str_app_size", app.get("size"));
		m.put("array_app_urls", List.of(BASE + "/store/apk/" + app.get("id") + ".apk"));
		m.put("str_app_type_keyword", app.get("keyword"));
		m.put("int_app_type_level", app.get("level"));
		return m;
	}

	/** The details of app; the logo and screenshot sizes are "X" and a width (X64, X128). */
	private static Map<String, Object> details(Store store, Map<String, Object> app, Map<String, Object> r) {
		Map<String, Object> m = info(app, app, -1);
		int logo = width(r.get("str_logo_size"), 64), shot = width(r.get("str_image_size"), 128);
		m.put("str_app_package_name", app.get("package"));
		m.put("str_app_logo", BASE + "/store/img/logo_" + app.get("id") + ".png?w=" + logo + "&h=" + logo);
		m.put("float_app_charge", app.get("charge"));
		m.put("str_app_author", app.get("author"));
		double sum = 0;
		int n = 0;
		for (Map<String, Object> c : comments(store)) {
			if (c.get("app").equals(app.get("id"))) {
				sum += ((Number) c.get("rating")).doubleValue();
				n++;
			}
		}
		m.put("float_app_rating", n == 0 ? 0 : Math.round(sum / n * 2) / 2.0);
		m.put("int_app_download", app.get("downloads"));
		List<String> shots = new ArrayList<>();
		for (int i = 1; i <= num(app.get("shots"), 0); i++) {
			shots.add(BASE + "/store/img/shot_" + app.get("id") + "_" + i + ".png?w=" + shot + "&h=" + shot * 5 / 3);
		}
		m.put("array_image_urls", shots);
		return m;
	}

	/** The activities (of the city, when one is given) by start date, newest first, then by name. */
	private static List<Map<String, Object>> activities(String city) {
		return list("activities").stream().filter(a -> city == null || city.equals(a.get("city")))
				.sorted(Comparator.comparing((Map<String, Object> a) -> -num(a.get("start"), 0))
						.thenComparing(a -> (String) a.get("name"))).toList();
	}

	private static Map<String, Object> activity(int id) {
		return list("activities").stream().filter(a -> num(a.get("id"), 0) == id).findFirst()
				.orElseThrow(() -> new Store.Fail("3002", "活动不存在"));
	}

	private static Map<String, Object> app(Map<String, Object> r) {
		int id = num(r.get("int_app_id"), -1);
		return list("apps").stream().filter(a -> num(a.get("id"), 0) == id).findFirst()
				.orElseThrow(() -> new Store.Fail("3001", "应用不存在"));
	}

	private static Map<String, Object> newer(Map<String, Object> app) {
		return list("apps").stream().filter(a -> app.get("id").equals(a.get("replaces"))).findFirst().orElse(null);
	}

	// ---- files ----

	/** GET /store/img/NAME.png?w=&h=, /store/apk/ID.apk, /store/market/list.html?city=, /store/market/activity/ID.html. */
	static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/store/".length());
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			if (path.startsWith("img/") && path.endsWith(".png") && image(path.substring(4, path.length() - 4))) {
				send(ex, "image/png", png(path, size(q.get("w")), size(q.get("h"))));
			} else if (path.matches("apk/\\d+\\.apk")) {
				send(ex, "application/vnd.android.package-archive", apk(app(Map.of("int_app_id",
						(long) Integer.parseInt(path.substring(4, path.length() - 4))))));
			} else if (path.equals("market/list.html")) {
				StringBuilder html = new StringBuilder("<html><body><h1>活动列表</h1><ul>");
				for (Map<String, Object> a : activities(q.get("city"))) {
					html.append("<li><a href=\"activity/").append(a.get("id")).append(".html\">").append(a.get("name"))
							.append("</a> ").append(days(a)).append("</li>");
				}
				send(ex, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("market/activity/\\d+\\.html")) {
				Map<String, Object> a = activity(Integer.parseInt(path.replaceAll("\\D", "")));
				send(ex, "text/html; charset=UTF-8", ("<html><body><h1>" + a.get("name") + "</h1><p>" + days(a) + "</p><p>"
						+ a.get("description") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Store.Fail f) {
			ex.sendResponseHeaders(404, -1);
		} finally {
			ex.close();
		}
	}

	private static String days(Map<String, Object> a) {
		return STARTED.plusDays(num(a.get("start"), 0)) + " 至 " + STARTED.plusDays(num(a.get("end"), 0));
	}

	/** The store's image names: the apps' logos and screenshots. */
	private static boolean image(String name) {
		for (Map<String, Object> a : list("apps")) {
			if (name.equals("logo_" + a.get("id")) || name.matches("shot_" + a.get("id") + "_\\d+")
					&& Integer.parseInt(name.substring(name.lastIndexOf('_') + 1)) <= num(a.get("shots"), 0)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] png(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.getHSBColor((name.hashCode() & 0x7fffffff) % 360 / 360f, 0.5f, 0.8f).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A small zip standing for the app's package. */
	private static byte[] apk(Map<String, Object> app) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// The Android package installer rejects an archive without an AndroidManifest.xml, so
			// this file, which holds only assets/app.txt, downloads with the APK content type but
			// cannot be installed.
			zip.putNextEntry(new ZipEntry("assets/app.txt"));
			zip.write((app.get("package") + " " + app.get("name") + " " + app.get("version") + "\n").repeat(200)
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- seed ----

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) SEED.get(key);
	}

	private static int num(Object o, int absent) {
		return o instanceof Number ? ((Number) o).intValue() : absent;
	}

	private static int width(Object size, int absent) {
		return size instanceof String && ((String) size).matches("X\\d+") ? size(((String) size).substring(1)) : absent;
	}

	private static int size(String s) {
		try {
			return Math.max(1, Math.min(2048, Integer.parseInt(s.trim())));
		} catch (RuntimeException e) {
			return 100;
		}
	}

	/** store-seed.json beside the elocal seed (-Delocal.seed), on the classpath, or in stubs/server/seed/. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> seed() {
		try {
			String prop = System.getProperty("elocal.seed");
			if (prop != null) {
				return (Map<String, Object>) Json.parse(Files.readString(Path.of(prop).resolveSibling("store-seed.json")));
			}
			try (InputStream in = StoreRequests.class.getResourceAsStream("/seed/store-seed.json")) {
				if (in != null) {
					return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
				if (Files.isRegularFile(dir.resolve("stubs/server/seed/store-seed.json"))) {
					return (Map<String, Object>) Json.parse(Files.readString(dir.resolve("stubs/server/seed/store-seed.json")));
				}
			}
			throw new IOException("store-seed.json not found");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
