/*
 * Stand-in for the map program's route servers, written for this project (part of MapServers):
 * bus plans and bus line shapes computed from the map seed's bus lines (:8091/bus), car routes
 * searched over the map seed's roads (:8092/OnlineNav). Protocol: stubs/server/protocol.md, section 6.
 */
package com.welnelio.elocal.server;

import static com.welnelio.elocal.server.MapServers.GBK;
import static com.welnelio.elocal.server.MapServers.deg;
import static com.welnelio.elocal.server.MapServers.el;
import static com.welnelio.elocal.server.MapServers.intOr;
import static com.welnelio.elocal.server.MapServers.metres;
import static com.welnelio.elocal.server.MapServers.num;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Built once from a parsed seed, each seed bus line becomes two directions: rsid is rid*10+1 in
 * seed order and rid*10+2 reversed, each with running metres along its shape. Each distinct stop
 * is added once as a place to the MapServers list, and road points rounded to E5 become a graph of
 * nodes with one edge each way per piece. bus() answers either a stop-and-shape slice of one line
 * or up to mn plans (10 by default). A plan is one line, or two lines with a change within 400 m
 * and walks of at most 1200 m, ranked by ride plus three times the walks plus 2000 per change. A
 * two-line plan is dropped when either of its lines makes the trip alone. car() snaps each point
 * to the nearest node within 5 km and runs Dijkstra for each leg, weighting by length, or by time
 * adjusted for road kind or tolls. Both answer GBK XML. A bad bus query gives an empty error
 * element, and a failing car query gives null.
 */
final class MapRoutes {
	/** Longest walk to or from a stop, and between two stops to change lines, in metres. */
	private static final double WALK = 1200, TRANSFER = 400;
	private static final String[] COMPASS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	record Stop(int sid, int ssid, String name, double lng, double lat, int node) {
	}

	/** One direction of a bus line: rsid = rid * 10 + 1 as the seed lists its stops, + 2 the other way. */
	private static final class Line {
		int rid, rsid;
		String name, city;
		final List<Stop> stops = new ArrayList<>();
		final List<double[]> shape = new ArrayList<>();
		double[] along;
	}

	private record Leg(Line line, int from, int to) {
		double ride() {
			return line.along[line.stops.get(to).node()] - line.along[line.stops.get(from).node()];
		}
	}

	private record Plan(List<Leg> legs, double[] walks, double cost) {
	}

	private record Road(String city, String name, String kind, boolean toll) {
		double kmh() {
			return kind.equals("highway") ? 70 : kind.equals("main") ? 40 : 25;
		}
	}

	/** A piece of road between two of its points; index numbers the piece in the whole network. */
	private record Edge(int from, int to, int road, int index, boolean forward, double length) {
	}

	private final MapServers maps;
	private final List<Line> lines = new ArrayList<>();
	private final List<Road> roads = new ArrayList<>();
	private final List<int[]> nodes = new ArrayList<>();
	private final List<List<Edge>> out = new ArrayList<>();
	private int pieces;

	@SuppressWarnings("unchecked")
	MapRoutes(MapServers maps, Map<String, Object> seed) {
		this.maps = maps;
		Map<String, Integer> sids = new HashMap<>();
		Map<Integer, Set<String>> served = new LinkedHashMap<>();
		for (Map<String, Object> l : (List<Map<String, Object>>) seed.get("busLines")) {
			List<List<Object>> items = new ArrayList<>((List<List<Object>>) l.get("stops"));
			for (int dir = 1; dir <= 2; dir++) {
				Line line = new Line();
				line.rid = ((Number) l.get("rid")).intValue();
				line.rsid = line.rid * 10 + dir;
				line.city = (String) l.get("city");
				line.name = dir == 1 ? (String) l.get("name") : ((String) l.get("name")).replaceAll("^(.*)\\((.*)-(.*)\\)$", "$1($3-$2)");
				if (dir == 2) {
					Collections.reverse(items);
				}
				for (List<Object> it : items) {
					boolean stop = it.size() == 3;
					double lng = num(it.get(stop ? 1 : 0)), lat = num(it.get(stop ? 2 : 1));
					line.shape.add(new double[] { lng, lat });
					if (stop) {
						String name = (String) it.get(0);
						int sid = sids.computeIfAbsent(line.city + "/" + name, k -> 1001 + sids.size());
						line.stops.add(new Stop(sid, line.rsid * 100 + line.stops.size() + 1, name, lng, lat, line.shape.size() - 1));
						served.computeIfAbsent(sid, k -> new LinkedHashSet<>()).add(line.name.substring(0, line.name.indexOf('(')));
					}
				}
				line.along = new double[line.shape.size()];
				for (int i = 1; i < line.along.length; i++) {
					double[] a = line.shape.get(i - 1), b = line.shape.get(i);
					line.along[i] = line.along[i - 1] + metres(a[0], a[1], b[0], b[1]);
				}
				lines.add(line);
			}
		}
		// every stop is a place too
		for (Line line : lines) {
			for (Stop s : line.stops) {
				if (served.containsKey(s.sid)) {
					boolean metro = s.name.endsWith("站");
					maps.places.add(new MapServers.Place("B" + s.sid, line.city, metro ? s.name : s.name + "公交站",
							"途经" + String.join("、", served.remove(s.sid)), "", s.lng, s.lat, "交通设施", metro ? "地铁站" : "公交车站"));
				}
			}
		}
		Map<Long, Integer> nodeAt = new HashMap<>();
		for (Map<String, Object> r : (List<Map<String, Object>>) seed.get("roads")) {
			roads.add(new Road((String) r.get("city"), (String) r.get("name"), (String) r.get("kind"), Boolean.TRUE.equals(r.get("toll"))));
			int prev = -1;
			for (List<Number> p : (List<List<Number>>) r.get("pts")) {
				int lon = (int) Math.round(p.get(0).doubleValue() * 1e5), lat = (int) Math.round(p.get(1).doubleValue() * 1e5);
				int node = nodeAt.computeIfAbsent(((long) lon << 32) | lat, k -> {
					nodes.add(new int[] { lon, lat });
					out.add(new ArrayList<>());
					return nodes.size() - 1;
				});
				if (prev >= 0) {
					int index = pieces++;
					double len = metres(nodes.get(prev)[0] / 1e5, nodes.get(prev)[1] / 1e5, lon / 1e5, lat / 1e5);
					out.get(prev).add(new Edge(prev, node, roads.size() - 1, index, true, len));
					out.get(node).add(new Edge(node, prev, roads.size() - 1, index, false, len));
				}
				prev = node;
			}
		}
	}

	Set<String> roadNames(String city, String word) {
		Set<String> names = new LinkedHashSet<>();
		for (Road r : roads) {
			if ((city == null || city.equals(r.city)) && r.name.contains(word)) {
				names.add(r.name);
			}
		}
		return names;
	}

	private static double bearing(double lng1, double lat1, double lng2, double lat2) {
		double d = Math.toDegrees(Math.atan2((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1));
		return d < 0 ? d + 360 : d;
	}

	private static String compass(double lng1, double lat1, double lng2, double lat2) {
		return COMPASS[(int) Math.round(bearing(lng1, lat1, lng2, lat2) / 45) % 8];
	}

	// ---- bus: GET :8091/bus?<GBK-encoded tp=bc&cy=&slo=&sla=&elo=&ela=&mn=&st=> or <tp=bcl&cy=&id=...> ----

	byte[] bus(Map<String, String> q) {
		String tp = q.getOrDefault("tp", ""), xml = null;
		try {
			xml = tp.equals("bcl") ? lineShape(q.getOrDefault("id", "")) : tp.equals("bc") ? plans(q) : null;
		} catch (NumberFormatException | NullPointerException e) {
			// a missing or bad coordinate is answered as an error below
		}
		return (xml == null ? "<bus type=\"1\" count=\"0\"/>" : xml).getBytes(GBK);
	}

	/** Plans of one line, or two with a change at a stop or a short walk, best first (rides plus three times the walks, 2 km per change). */
	private String plans(Map<String, String> q) {
		double slo = Double.parseDouble(q.get("slo")), sla = Double.parseDouble(q.get("sla"));
		double elo = Double.parseDouble(q.get("elo")), ela = Double.parseDouble(q.get("ela"));
		String city = maps.cityCode(q.get("cy"));
		Map<String, Plan> best = new HashMap<>();
		for (Line a : lines) {
			for (int i = 0; i < a.stops.size(); i++) {
				if ((city != null && !city.equals(a.city)) || metres(slo, sla, a.stops.get(i).lng, a.stops.get(i).lat) > WALK) {
					continue;
				}
				for (int k = i + 1; k < a.stops.size(); k++) {
					Stop off = a.stops.get(k);
					offer(best, List.of(new Leg(a, i, k)), slo, sla, elo, ela);
					for (Line b : lines) {
						for (int m = 0; m < b.stops.size(); m++) {
							if (b.rid != a.rid && b.city.equals(a.city)
									&& metres(off.lng, off.lat, b.stops.get(m).lng, b.stops.get(m).lat) <= TRANSFER) {
								for (int j = m + 1; j < b.stops.size(); j++) {
									offer(best, List.of(new Leg(a, i, k), new Leg(b, m, j)), slo, sla, elo, ela);
								}
							}
						}
					}
				}
			}
		}
		// a change is offered only between lines that do not make the trip alone
		Set<Integer> direct = new HashSet<>();
		best.values().stream().filter(p -> p.legs.size() == 1).forEach(p -> direct.add(p.legs.get(0).line.rsid));
		List<Plan> plans = new ArrayList<>(best.values());
		plans.removeIf(p -> p.legs.size() > 1 && p.legs.stream().anyMatch(l -> direct.contains(l.line.rsid)));
		plans.sort(Comparator.comparingDouble(Plan::cost));
		plans = plans.subList(0, Math.min(plans.size(), Math.max(1, intOr(q.getOrDefault("mn", ""), 10))));
		StringBuilder sb = new StringBuilder("<bus type=\"0\" count=\"" + plans.size() + "\">");
		for (Plan p : plans) {
			double total = 0;
			for (int n = 0; n < p.legs.size(); n++) {
				total += p.walks[n] + p.legs.get(n).ride();
			}
			total += p.walks[p.legs.size()];
			int changes = p.legs.size() - 1;
			sb.append("<changeroute times=\"" + changes + "\" weight=\"" + changes + "\" distance=\"" + Math.round(total) + "\">");
			double px = slo, py = sla;
			for (int n = 0; n < p.legs.size(); n++) {
				Leg leg = p.legs.get(n);
				Stop on = leg.line.stops.get(leg.from), off = leg.line.stops.get(leg.to);
				sb.append("<line rid=\"" + leg.line.rid + "\" rsid=\"" + leg.line.rsid + "\" name=\"" + leg.line.name + "\" viaStopNum=\""
						+ (leg.to - leg.from) + "\" viaDistance=\"" + Math.round(leg.ride()) + "\">");
				el(sb, "walk", "distance", Math.round(p.walks[n]), "direction", compass(px, py, on.lng, on.lat));
				for (Stop s : new Stop[] { on, off }) {
					el(sb, s == on ? "startStop" : "endStop", "sid", s.sid, "ssid", s.ssid, "name", s.name, "nodeNum", s.node,
							"lo", deg(s.lng), "la", deg(s.lat));
				}
				sb.append("</line>");
				px = off.lng;
				py = off.lat;
			}
			el(sb, "endToDes", "distance", Math.round(p.walks[p.legs.size()]), "direction", compass(px, py, elo, ela));
			sb.append("</changeroute>");
		}
		return sb.append("</bus>").toString();
	}

	private static void offer(Map<String, Plan> best, List<Leg> legs, double slo, double sla, double elo, double ela) {
		double[] walks = new double[legs.size() + 1];
		double px = slo, py = sla, cost = 2000 * (legs.size() - 1);
		for (int n = 0; n < legs.size(); n++) {
			Leg leg = legs.get(n);
			Stop on = leg.line.stops.get(leg.from), off = leg.line.stops.get(leg.to);
			walks[n] = metres(px, py, on.lng, on.lat);
			cost += 3 * walks[n] + leg.ride();
			px = off.lng;
			py = off.lat;
		}
		walks[legs.size()] = metres(px, py, elo, ela);
		if (walks[legs.size()] > WALK) {
			return;
		}
		cost += 3 * walks[legs.size()];
		StringBuilder key = new StringBuilder();
		legs.forEach(l -> key.append(l.line.rsid).append('/'));
		Plan old = best.get(key.toString());
		if (old == null || cost < old.cost) {
			best.put(key.toString(), new Plan(legs, walks, cost));
		}
	}

	/** The stops and shape points of line rsid from one of its stops to a later one: id = rsid,startSsid,startNode,endNode,endSsid. */
	private String lineShape(String id) {
		String[] f = id.split(",");
		Line line = null;
		for (Line l : lines) {
			if (f.length == 5 && l.rsid == intOr(f[0], -1)) {
				line = l;
			}
		}
		int a = -1, b = -1;
		for (int i = 0; line != null && i < line.stops.size(); i++) {
			a = line.stops.get(i).ssid == intOr(f[1], -1) ? i : a;
			b = line.stops.get(i).ssid == intOr(f[4], -1) ? i : b;
		}
		if (a < 0 || b < a) {
			return null;
		}
		int n0 = Math.max(0, intOr(f[2], 0)), n1 = Math.min(line.shape.size() - 1, intOr(f[3], -1));
		StringBuilder sb = new StringBuilder("<bus type=\"0\" count=\"" + (b - a + 1) + "\">");
		for (Stop s : line.stops.subList(a, b + 1)) {
			el(sb, "station", "name", s.name, "lo", deg(s.lng), "la", deg(s.lat), "sid", s.sid);
		}
		for (double[] p : line.shape.subList(Math.min(n0, n1 + 1), n1 + 1)) {
			el(sb, "point", "lo", deg(p[0]), "la", deg(p[1]));
		}
		return sb.append("</bus>").toString();
	}

	// ---- car: GET :8092/OnlineNav?start=lo,la&end=lo,la[&wp=lo,la;...]&type=&et=&total= (E5) ----

	/** The route through the points, or null (404) when a point is over 5 km from every road or no road joins them. */
	byte[] car(Map<String, String> q) {
		List<int[]> pts = new ArrayList<>();
		try {
			pts.add(e5(q.get("start")));
			for (String wp : q.getOrDefault("wp", "").split(";")) {
				if (!wp.isBlank()) {
					pts.add(e5(wp));
				}
			}
			pts.add(e5(q.get("end")));
		} catch (RuntimeException e) {
			return null;
		}
		int type = intOr(q.getOrDefault("type", ""), 3), et = intOr(q.getOrDefault("et", ""), 0);
		List<List<Edge>> legs = new ArrayList<>();
		double metres = 0, seconds = 0;
		for (int k = 0; k + 1 < pts.size(); k++) {
			int a = nearest(pts.get(k)), b = nearest(pts.get(k + 1));
			List<Edge> path = a < 0 || b < 0 ? null : path(a, b, type);
			if (path == null) {
				return null;
			}
			legs.add(path);
			for (Edge e : path) {
				metres += e.length;
				seconds += e.length / (roads.get(e.road).kmh() / 3.6);
			}
		}
		StringBuilder sb = new StringBuilder("<OnlineNav>");
		if (et == 0 || (et & 16) != 0) {
			sb.append("<Segs>");
			for (int k = 0; k < pts.size(); k++) {
				el(sb, "Wpt", "La", pts.get(k)[1], "Lo", pts.get(k)[0]);
				for (Edge e : k < legs.size() ? legs.get(k) : List.<Edge>of()) {
					long[] id = segId(nodes.get(e.from), nodes.get(e.to), e.index);
					el(sb, "Seg", "H", id[0], "L", id[1], "Dr", e.forward ? 1 : 0, "PM", Math.round(e.length));
				}
			}
			sb.append("</Segs>");
		}
		if (et == 0 || (et & 12) != 0) {
			sb.append("<Points>");
			int[] last = null;
			for (int[] p : polyline(pts, legs)) {
				boolean rarefied = et != 0 && (et & 4) == 0;
				if (last == null || p == pts.get(pts.size() - 1) || (!rarefied ? last[0] != p[0] || last[1] != p[1]
						: metres(last[0] / 1e5, last[1] / 1e5, p[0] / 1e5, p[1] / 1e5) >= 200)) {
					el(sb, "pt", "lo", p[0], "la", p[1]);
					last = p;
				}
			}
			sb.append("</Points>");
		}
		if (et == 0 || (et & 3) != 0) {
			keyPoints(sb.append("<KPSBody>"), legs, metres, seconds);
			sb.append("</KPSBody>");
		}
		return sb.append("</OnlineNav>").toString().getBytes(GBK);
	}

	private static int[] e5(String lola) {
		String[] f = lola.split(",");
		return new int[] { Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()) };
	}

	private int nearest(int[] p) {
		int best = -1;
		double min = 5000;
		for (int i = 0; i < nodes.size(); i++) {
			double d = metres(p[0] / 1e5, p[1] / 1e5, nodes.get(i)[0] / 1e5, nodes.get(i)[1] / 1e5);
			if (d <= min) {
				min = d;
				best = i;
			}
		}
		return best;
	}

	/** Dijkstra: type 0 shortest, 1 favouring highways, 2 avoiding tolls, otherwise (3) fastest. */
	private List<Edge> path(int from, int to, int type) {
		double[] cost = new double[nodes.size()];
		Edge[] via = new Edge[nodes.size()];
		java.util.Arrays.fill(cost, Double.MAX_VALUE);
		cost[from] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble((double[] c) -> c[0]));
		queue.add(new double[] { 0, from });
		while (!queue.isEmpty()) {
			double[] c = queue.poll();
			int n = (int) c[1];
			if (c[0] > cost[n]) {
				continue;
			}
			for (Edge e : out.get(n)) {
				Road r = roads.get(e.road);
				double w = switch (type) {
				case 0 -> e.length;
				case 1 -> e.length / (r.kind.equals("highway") ? r.kmh() * 1.5 : r.kmh() * 0.8);
				case 2 -> e.length / r.kmh() * (r.toll ? 10 : 1);
				default -> e.length / r.kmh();
				};
				if (cost[n] + w < cost[e.to]) {
					cost[e.to] = cost[n] + w;
					via[e.to] = e;
					queue.add(new double[] { cost[e.to], e.to });
				}
			}
		}
		if (from != to && via[to] == null) {
			return null;
		}
		List<Edge> path = new ArrayList<>();
		for (int n = to; n != from; n = via[n].from) {
			path.add(via[n]);
		}
		Collections.reverse(path);
		return path;
	}

	/**
	 * A segment id as the client's route drawing decodes it: the block (x, y cells of 1562.5 x
	 * 1041.67 E5 from 0, 2^level cells wide) covering the piece, and the piece's number.
	 */
	private static long[] segId(int[] a, int[] b, int index) {
		double dx = 1562.5, dy = 1041.6666662597656;
		int x = (int) Math.floor(Math.min(a[0], b[0]) / dx), y = (int) Math.floor(Math.min(a[1], b[1]) / dy), level = 0;
		while ((x + (1 << level)) * dx < Math.max(a[0], b[0]) || (y + (1 << level)) * dy < Math.max(a[1], b[1])) {
			level++;
		}
		long block = ((long) x << 18) | ((long) y << 4) | level;
		return new long[] { block >>> 16, ((block & 0xFFFF) << 16) | (index & 0xFFFF) };
	}

	private List<int[]> polyline(List<int[]> pts, List<List<Edge>> legs) {
		List<int[]> line = new ArrayList<>();
		for (int k = 0; k < legs.size(); k++) {
			line.add(pts.get(k));
			for (Edge e : legs.get(k)) {
				if (e == legs.get(k).get(0)) {
					line.add(nodes.get(e.from));
				}
				line.add(nodes.get(e.to));
			}
		}
		line.add(pts.get(pts.size() - 1));
		return line;
	}

	/** One key point where the route enters a road: its name, the point, and what to do there. */
	private void keyPoints(StringBuilder sb, List<List<Edge>> legs, double metres, double seconds) {
		List<Edge> all = new ArrayList<>();
		legs.forEach(all::addAll);
		sb.append("<KPS v=\"全程" + String.format(java.util.Locale.ROOT, "%.1f", metres / 1000) + "公里，约"
				+ Math.max(1, Math.round(seconds / 60)) + "分钟\">");
		Edge prev = null;
		for (int i = 0; i < all.size();) {
			String road = roads.get(all.get(i).road).name;
			double len = 0;
			int j = i;
			while (j < all.size() && roads.get(all.get(j).road).name.equals(road)) {
				len += all.get(j++).length;
			}
			int[] p = nodes.get(all.get(i).from);
			String cm = (prev == null ? "从起点出发，沿" + road : turn(prev, all.get(i)) + "进入" + road + "，") + "行驶" + Math.round(len) + "米";
			sb.append("<KP>");
			el(sb, "Na", "v", road);
			el(sb, "p", "lo", p[0], "la", p[1]);
			el(sb, "CM", "v", cm);
			sb.append("</KP>");
			prev = all.get(j - 1);
			i = j;
		}
		sb.append("</KPS>");
	}

	private String turn(Edge in, Edge next) {
		int[] a = nodes.get(in.from), b = nodes.get(in.to), c = nodes.get(next.to);
		double d = bearing(b[0] / 1e5, b[1] / 1e5, c[0] / 1e5, c[1] / 1e5) - bearing(a[0] / 1e5, a[1] / 1e5, b[0] / 1e5, b[1] / 1e5);
		d = d > 180 ? d - 360 : d <= -180 ? d + 360 : d;
		return Math.abs(d) < 30 ? "直行" : Math.abs(d) > 150 ? "掉头" : d > 0 ? "右转" : "左转";
	}
}
