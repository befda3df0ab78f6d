/*
 * Stand-in for the elocal backend server, written for this project: a plain-JDK HTTP server that
 * answers the protocol of stubs/server/protocol.md on 127.0.0.1 (POST /service, GET /pic, GET/POST
 * /userpic, the update check /ifservice/softVersionServlet.htm and the APK it points to).
 * It starts the map program's servers (MapServers) with itself and stops them with itself.
 *
 * Run:   java -cp CLASSES com.welnelio.elocal.server.BackendServer [port]   (default 8080)
 * Tests: BackendServer.start(8080) returns the running server (the same one on later calls); stop().
 * The seed is found by Store.readSeed(): -Delocal.seed=FILE, the classpath, or stubs/server/seed/.
 */
package com.welnelio.elocal.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendServer {
	private static BackendServer running;
	private static boolean verbose;

	private final HttpServer http;
	private final ExecutorService pool;
	private final MapServers maps;
	private volatile Store store;
	private volatile boolean stopped;

	private BackendServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		store = new Store(Store.readSeed());
		// the map servers first: a server bound here but never started would keep its port
		maps = new MapServers();
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			maps.stop();
			throw e;
		}
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "elocal-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.createContext("/store/", StoreRequests::serve);
		http.createContext("/stub/stop", ex -> {
			send(ex, 200, "text/plain", new byte[0]);
			new Thread(this::stop).start();
		});
		http.start();
	}

	/**
	 * Starts the server on 127.0.0.1:port, or returns the one this class already runs on that port.
	 * A server that another copy of this class runs there (another test sandbox of this JVM) is
	 * asked to stop (GET /stub/stop) and replaced.
	 */
	public static synchronized BackendServer start(int port) throws IOException {
		if (running != null && !running.stopped) {
			if (port == 0 || running.port() == port) {
				return running;
			}
			throw new IllegalStateException("elocal stub already runs on port " + running.port());
		}
		try {
			running = new BackendServer(port);
		} catch (BindException e) {
			URLConnection stop = new URL("http://127.0.0.1:" + port + "/stub/stop").openConnection();
			stop.setReadTimeout(5000);
			stop.getInputStream().close();
			for (int i = 0; running == null || running.stopped; i++) {
				try {
					running = new BackendServer(port);
				} catch (BindException again) {
					if (i == 50) {
						throw again;
					}
					sleep(100);
				}
			}
		}
		return running;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void stop() {
		stopped = true;
		synchronized (BackendServer.class) {
			if (running == this) {
				running = null;
			}
		}
		http.stop(0);
		pool.shutdownNow();
		maps.stop();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Drops everything stored since the start and reloads the seed. */
	public void reset() throws IOException {
		store = new Store(Store.readSeed());
	}

	public static void main(String[] args) throws IOException {
		verbose = true;
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("elocal backend stub listening on " + s.baseUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status;
		try {
			Map<String, String> params = params(ex.getRequestURI().getRawQuery());
			status = switch (path) {
			case "/service" -> {
				if (!"POST".equals(ex.getRequestMethod()) && !"GET".equals(ex.getRequestMethod())) {
					yield send(ex, 405, "text/plain", new byte[0]);
				}
				params.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				yield json(ex, store.call(params));
			}
			case "/api" -> json(ex, ApiRequests.answer(store, params.get("code"),
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			case "/pic" -> picture(ex, params);
			case "/userpic" -> userPic(ex, params);
			case "/ifservice/softVersionServlet.htm" -> {
				params.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String host = ex.getRequestHeaders().getFirst("Host");
				yield json(ex, store.update(params.getOrDefault("currentversion", "").trim(),
						"http://" + (host == null ? "127.0.0.1:" + port() : host)));
			}
			default -> path.startsWith("/apk/") ? apk(ex, path)
					: path.startsWith("/ads/image/") ? AdsRequests.image(ex, store, path)
					: path.startsWith("/micro/") ? send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h1>eLocal 微站</h1><p>"
							+ path.substring(7).replaceAll("[^A-Za-z0-9_-]", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8))
					: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			};
		} catch (RuntimeException e) {
			e.printStackTrace();
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("resultCode", "-1");
			r.put("result", "-1");
			r.put("description", "服务器内部错误");
			status = json(ex, r);
		} finally {
			ex.close();
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		}
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> p = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				if (!k.isEmpty()) {
					p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return status;
	}

	private static int json(HttpExchange ex, Map<String, Object> reply) throws IOException {
		return send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** GET /pic?id=&w=&h=: a PNG of w x h in one colour chosen by the id; 404 for unknown ids. */
	private int picture(HttpExchange ex, Map<String, String> p) throws IOException {
		String id = p.getOrDefault("id", "");
		if (!store.hasImage(id)) {
			return send(ex, 404, "text/plain", "unknown image".getBytes(StandardCharsets.UTF_8));
		}
		int w = size(p.get("w")), h = size(p.get("h"));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.getHSBColor((id.hashCode() & 0x7fffffff) % 360 / 360f, 0.55f, 0.85f).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return send(ex, 200, "image/png", out.toByteArray());
	}

	private static int size(String s) {
		try {
			return Math.max(1, Math.min(2048, Integer.parseInt(s.trim())));
		} catch (RuntimeException e) {
			return 100;
		}
	}

	/** GET /userpic?muid= answers the stored avatar; POST stores the raw body as the avatar. */
	private int userPic(HttpExchange ex, Map<String, String> p) throws IOException {
		String muid = p.getOrDefault("muid", "");
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, Object> r = new LinkedHashMap<>();
			boolean ok = body.length > 0 && store.setUserPic(muid, body);
			r.put("resultCode", ok ? "00" : body.length == 0 ? "100001" : "100002");
			r.put("description", ok ? "" : body.length == 0 ? "图片为空" : "用户不存在");
			return json(ex, r);
		}
		byte[] pic = store.userPic(muid);
		if (pic == null) {
			return send(ex, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
		}
		boolean png = pic.length > 4 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
		return send(ex, 200, png ? "image/png" : "image/jpeg", pic);
	}

	/** GET /apk/NAME for a seeded version: a small zip standing for the APK, with Content-Length. */
	private int apk(HttpExchange ex, String path) throws IOException {
		String version = store.apkVersion(path);
		if (version == null) {
			return send(ex, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(("elocal stand-in package " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
	}
}
