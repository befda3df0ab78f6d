/*
 * Stand-in for the map program's servers (com.veltebex.*), written for this project: plain-JDK HTTP
 * servers on 127.0.0.1 at the ports the map code names (stubs/server/protocol.md, section 6):
 * POI search :8090, bus plans and line shapes :8091 (MapRoutes), car routes :8092 (MapRoutes),
 * tiles :8095, traffic :8096, reverse geocoding :8098, suggestions :8180. Text is GBK both ways, as the client reads it.
 * Data: stubs/server/seed/map-seed.json (-Delocal.mapseed=FILE), plus the elocal seed's merchants.
 * BackendServer starts and stops them with itself.
 */
package com.welnelio.elocal.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Loads the cities and places from the map seed, adds the elocal seed's merchants as more places,
 * then opens one HTTP context per port, all sharing a pool of 16 daemon threads. If one of them
 * cannot be opened, the servers already started are stopped before the error is rethrown. Each
 * handler turns the request path and the GBK-decoded query into a byte body. A null body is sent
 * as a 404 and a RuntimeException as a 500. A body whose bytes 1 to 3 read PNG is sent as
 * image/png, and any other body as GBK XML. POI search, reverse geocoding and suggestions all scan
 * the same list of places, while tiles and traffic layers are drawn in memory.
 */
final class MapServers {
	static final Charset GBK = Charset.forName("GBK");
	private static final Pattern TILE = Pattern.compile("^/(-?\\d+)/(-?\\d+)/(-?\\d+)\\.png$");
	private static final Pattern AREA = Pattern.compile("POINT\\(\\s*(-?\\d+)\\s+(-?\\d+)\\s*\\)");

	record City(String code, String name, String py) {
	}

	record Place(String id, String city, String name, String add, String tel, double lng, double lat, String cls, String sub) {
	}

	private interface Handler {
		byte[] answer(String path, Map<String, String> q);
	}

	final List<City> cities = new ArrayList<>();
	final List<Place> places = new ArrayList<>();
	private final MapRoutes routes;
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool;

	@SuppressWarnings("unchecked")
	MapServers() throws IOException {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
		for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("cities")) {
			cities.add(new City((String) c.get("code"), (String) c.get("name"), (String) c.get("py")));
		}
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("places")) {
			places.add(new Place((String) p.get("id"), (String) p.get("city"), (String) p.get("name"), (String) p.get("add"),
					(String) p.get("tel"), num(p.get("lng")), num(p.get("lat")), (String) p.get("cls"), (String) p.get("sub")));
		}
		addMerchants((Map<String, Object>) Json.parse(Store.readSeed()));
		routes = new MapRoutes(this, seed);
		pool = Executors.newFixedThreadPool(16, r -> {
			Thread t = new Thread(r, "map-stub");
			t.setDaemon(true);
			return t;
		});
		try {
			serve(8090, "/LocalSearch", (path, q) -> poiSearch(q));
			serve(8091, "/bus", (path, q) -> routes.bus(q));
			serve(8092, "/OnlineNav", (path, q) -> routes.car(q));
			serve(8095, "/", (path, q) -> tile(path));
			serve(8096, "/traffic", (path, q) -> traffic(q.get("pid")));
			serve(8098, "/rgc", (path, q) -> nearest(q));
			serve(8180, "/tps", (path, q) -> suggest(q));
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	void stop() {
		servers.forEach(s -> s.stop(0));
		pool.shutdownNow();
	}

	/** The map seed: -Delocal.mapseed=FILE, or stubs/server/seed/map-seed.json from the working directory up. */
	private static String readSeed() throws IOException {
		String prop = System.getProperty("elocal.mapseed");
		if (prop != null) {
			return Files.readString(Path.of(prop));
		}
		for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			if (Files.isRegularFile(dir.resolve("stubs/server/seed/map-seed.json"))) {
				return Files.readString(dir.resolve("stubs/server/seed/map-seed.json"));
			}
		}
		throw new IOException("map-seed.json not found (set -Delocal.mapseed=PATH)");
	}

	/** The elocal seed's merchants are places too, classed by their type and its parent. */
	@SuppressWarnings("unchecked")
	private void addMerchants(Map<String, Object> elocal) {
		Map<String, String[]> types = new HashMap<>();
		for (Map<String, Object> t : (List<Map<String, Object>>) elocal.get("types")) {
			for (List<String> child : (List<List<String>>) t.get("children")) {
				types.put(child.get(0), new String[] { (String) t.get("name"), child.get(1) });
			}
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) elocal.get("merchants")) {
			String[] type = types.getOrDefault((String) m.get("typeCode"), new String[] { "", "" });
			places.add(new Place((String) m.get("id"), (String) m.get("cityCode"), (String) m.get("name"), (String) m.get("addr"),
					(String) m.get("tel"), num(m.get("lng")), num(m.get("lat")), type[0], type[1]));
		}
	}

	private void serve(int port, String path, Handler h) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.setExecutor(pool);
		http.createContext(path, ex -> {
			try {
				byte[] body;
				try {
					body = h.answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", "server error".getBytes(GBK));
					return;
				}
				boolean png = body != null && body.length > 4 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
				send(ex, body == null ? 404 : 200, body == null ? "text/plain" : png ? "image/png" : "text/xml; charset=GBK",
						body == null ? "not found".getBytes(GBK) : body);
			} finally {
				ex.close();
			}
		});
		http.start();
		servers.add(http);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The query's parameters, GBK-decoded. A query without '=' was encoded whole, separators too
	 * (POI search, bus): it is decoded first and split after.
	 */
	static Map<String, String> query(String raw) {
		Map<String, String> p = new LinkedHashMap<>();
		if (raw == null) {
			return p;
		}
		boolean whole = raw.indexOf('=') < 0;
		for (String pair : (whole ? URLDecoder.decode(raw, GBK) : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1);
				p.put(pair.substring(0, eq), whole ? v : URLDecoder.decode(v, GBK));
			}
		}
		return p;
	}

	static double num(Object o) {
		return ((Number) o).doubleValue();
	}

	static int intOr(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static double metres(double lng1, double lat1, double lng2, double lat2) {
		return Store.km(lat1, lng1, lat2, lng2) * 1000;
	}

	/** The city code a request names by code, name ("广州" or "广州市") or pinyin; null for none, "?" for an unknown one. */
	String cityCode(String q) {
		if (q == null || q.isBlank()) {
			return null;
		}
		String s = q.trim().replaceAll("市$", "");
		for (City c : cities) {
			if (c.code.equals(s) || c.py.equalsIgnoreCase(s) || c.name.replaceAll("市$", "").equals(s)) {
				return c.code;
			}
		}
		return "?";
	}

	static StringBuilder el(StringBuilder sb, String name, Object... attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			sb.append(' ').append(attrs[i]).append("=\"").append(String.valueOf(attrs[i + 1]).replace("&", "&amp;")
					.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")).append('"');
		}
		return sb.append("/>");
	}

	static String deg(double v) {
		return String.format(Locale.ROOT, "%.5f", v);
	}

	// ---- POI search (GET :8090/LocalSearch?LocalSearch3<GBK-encoded &city=...&words=...>) ----

	private byte[] poiSearch(Map<String, String> q) {
		String city = cityCode(q.get("city")), cls = q.getOrDefault("class", "").trim().toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<>();
		for (String w : q.getOrDefault("words", "").trim().toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		Matcher area = AREA.matcher(q.getOrDefault("area", ""));
		boolean hasArea = area.find();
		double lng = hasArea ? Integer.parseInt(area.group(1)) / 1e5 : 0, lat = hasArea ? Integer.parseInt(area.group(2)) / 1e5 : 0;
		int radius = intOr(q.getOrDefault("radius", ""), 0), cap = Math.max(1, Math.min(50, intOr(q.getOrDefault("pagecap", ""), 10)));
		int page = Math.max(1, intOr(q.getOrDefault("start", ""), 1));
		Map<Place, Integer> hits = new LinkedHashMap<>();
		for (Place pl : places) {
			String text = (pl.name + " " + pl.add + " " + pl.cls + " " + pl.sub).toLowerCase(Locale.ROOT);
			int dis = hasArea ? (int) Math.round(metres(lng, lat, pl.lng, pl.lat)) : 0;
			if ((city == null || city.equals(pl.city)) && words.stream().allMatch(text::contains)
					&& (cls.isEmpty() || pl.cls.toLowerCase(Locale.ROOT).contains(cls) || pl.sub.toLowerCase(Locale.ROOT).contains(cls))
					&& (!hasArea || radius <= 0 || dis <= radius)) {
				hits.put(pl, dis);
			}
		}
		List<Place> found = new ArrayList<>(hits.keySet());
		if (hasArea && "2".equals(q.get("sortType"))) {
			found.sort(Comparator.comparing(hits::get));
		} else {
			found.sort(Comparator.comparing((Place pl) -> words.stream().allMatch(pl.name.toLowerCase(Locale.ROOT)::contains) ? 0 : 1));
		}
		StringBuilder sb = new StringBuilder("<result error=\"0\"><res total=\"" + found.size() + "\">");
		for (Place pl : found.subList(Math.min(found.size(), (page - 1) * cap), Math.min(found.size(), page * cap))) {
			sb.append("<rs>");
			el(sb, "lsid", "v", pl.id);
			el(sb, "na", "v", pl.name);
			el(sb, "add", "v", pl.add);
			el(sb, "tel", "v", pl.tel);
			el(sb, "geo", "lo", Math.round(pl.lng * 1e5), "la", Math.round(pl.lat * 1e5), "cla", pl.cls);
			el(sb, "dis", "v", hits.get(pl));
			el(sb, "class", "g2", pl.sub);
			sb.append("</rs>");
		}
		return sb.append("</res></result>").toString().getBytes(GBK);
	}

	// ---- reverse geocoding (GET :8098/rgc?lo=&la=, E5): the nearest place, in the POI search's format ----

	private byte[] nearest(Map<String, String> q) {
		int lo = intOr(q.getOrDefault("lo", ""), Integer.MIN_VALUE), la = intOr(q.getOrDefault("la", ""), Integer.MIN_VALUE);
		if (lo == Integer.MIN_VALUE || la == Integer.MIN_VALUE) {
			return "<result error=\"1\"><error>lo and la are required</error></result>".getBytes(GBK);
		}
		Place best = null;
		double dis = Double.MAX_VALUE;
		for (Place pl : places) {
			double d = metres(lo / 1e5, la / 1e5, pl.lng, pl.lat);
			if (d < dis) {
				best = pl;
				dis = d;
			}
		}
		StringBuilder sb = new StringBuilder("<result error=\"0\">");
		if (best == null) {
			return sb.append("<res total=\"0\"/></result>").toString().getBytes(GBK);
		}
		sb.append("<res total=\"1\"><rs>");
		el(sb, "lsid", "v", best.id);
		el(sb, "na", "v", best.name);
		el(sb, "add", "v", best.add);
		el(sb, "geo", "lo", Math.round(best.lng * 1e5), "la", Math.round(best.lat * 1e5));
		el(sb, "dis", "v", Math.round(dis));
		return sb.append("</rs></res></result>").toString().getBytes(GBK);
	}

	// ---- suggestions (GET :8180/tps?city=&word=&num=&type=1) ----

	private byte[] suggest(Map<String, String> q) {
		String city = cityCode(q.get("city")), word = q.getOrDefault("word", "").trim();
		int num = Math.max(1, Math.min(50, intOr(q.getOrDefault("num", ""), 10)));
		Set<String> names = new LinkedHashSet<>();
		if (!word.isEmpty()) {
			for (Place pl : places) {
				if ((city == null || city.equals(pl.city)) && pl.name.contains(word)) {
					names.add(pl.name);
				}
			}
			names.addAll(routes.roadNames(city, word));
		}
		List<String> list = new ArrayList<>(names);
		list.sort(Comparator.comparing((String n) -> n.startsWith(word) ? 0 : 1).thenComparing(String::length));
		StringBuilder sb = new StringBuilder("<tps>");
		list.stream().limit(num).forEach(n -> el(sb, "Rs", "v", n));
		return sb.append("</tps>").toString().getBytes(GBK);
	}

	// ---- tiles (GET :8095/{level}/{col}/{row}.png) and traffic (GET :8096/traffic?pid=) ----

	/** A 512 px tile: a checkerboard shade by column and row, a hue by level, a grid every 64 px. */
	private static byte[] tile(String path) {
		Matcher m = TILE.matcher(path);
		if (!m.matches()) {
			return null;
		}
		int level = Integer.parseInt(m.group(1)), col = Integer.parseInt(m.group(2)), row = Integer.parseInt(m.group(3));
		BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float hue = (0.1f + level * 0.03f) % 1f;
		g.setColor(Color.getHSBColor(hue, 0.12f, ((col + row) & 1) == 0 ? 0.97f : 0.91f));
		g.fillRect(0, 0, 512, 512);
		g.setColor(Color.getHSBColor(hue, 0.2f, 0.8f));
		for (int i = 64; i < 512; i += 64) {
			g.drawLine(i, 0, i, 511);
			g.drawLine(0, i, 511, i);
		}
		g.setColor(Color.getHSBColor(hue, 0.35f, 0.55f));
		g.drawRect(0, 0, 511, 511);
		g.dispose();
		return png(img);
	}

	/** A transparent 512 px layer: three roads coloured free, slow or jammed, for this tile and five-minute slot. */
	private static byte[] traffic(String pid) {
		if (pid == null || pid.isBlank()) {
			return null;
		}
		BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color[] levels = { new Color(0x2E, 0xB8, 0x4B), new Color(0xF5, 0xC0, 0x1E), new Color(0xE0, 0x32, 0x2A) };
		long slot = System.currentTimeMillis() / 300_000;
		int[][] roads = { { 0, 160, 511, 160 }, { 0, 352, 511, 352 }, { 256, 0, 256, 511 } };
		g.setStroke(new BasicStroke(8));
		for (int i = 0; i < roads.length; i++) {
			g.setColor(levels[Math.floorMod(Objects.hash(pid.trim(), slot, i), levels.length)]);
			g.drawLine(roads[i][0], roads[i][1], roads[i][2], roads[i][3]);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
