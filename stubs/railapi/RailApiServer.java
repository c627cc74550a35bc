/*
 * Stand-in for the railway enquiry server the app's URL strings name: a small HTTP server on
 * 127.0.0.1 that answers the app's twelve endpoints (pnr, route, get_spot, get_trains, trains_bw,
 * get_avail, get_fare, get_live_stn, get_cb, cancelled, diverted, resch) with JSON computed from the
 * request and the data in stubs/railapi/rail-data.json (path overridable with -Drailapi.data=...).
 * Requests are form-encoded POSTs (GET query strings work too). Replies carry response_code 200 on
 * success, 503 with an "error" text for a request the data can't answer, and, for a route request
 * whose train number is not 5 digits, 1 with "msg". Dates in the data are days from today.
 * Run: java -cp <classes>:<android-all jar> railapi.RailApiServer [port], default port 8642.
 */
package railapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RailApiServer {

	private static final Map<Integer, RailApiServer> RUNNING = new HashMap<Integer, RailApiServer>();
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private final HttpServer server;
	private final int port;
	private JSONObject data;
	private JSONObject stations;
	private final Map<String, JSONObject> trains = new HashMap<String, JSONObject>();

	/** An endpoint: request parameters in, reply out. */
	private interface Endpoint {
		JSONObject reply(Map<String, String> p) throws JSONException;
	}

	/** A request the data can't answer; becomes a 503 reply carrying the message. */
	private static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/**
	 * Starts the server on 127.0.0.1:port, or returns the one already serving that port in this
	 * JVM. A test class loaded by another class loader (a separate Robolectric sandbox) finds the
	 * port taken: it gets a handle on the running server whose stop() leaves it running (and asks
	 * again on its next start(), in case the owner has stopped it).
	 */
	public static synchronized RailApiServer start(int port) {
		RailApiServer running = RUNNING.get(port);
		if (running != null) {
			return running;
		}
		try {
			running = new RailApiServer(port, System.getProperty("railapi.data", "stubs/railapi/rail-data.json"));
		} catch (BindException e) {
			running = new RailApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (running.server != null) {
			RUNNING.put(port, running);
		}
		return running;
	}

	public void stop() {
		synchronized (RailApiServer.class) {
			RUNNING.remove(port);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		if (start(port).server == null) {
			System.err.println("Port " + port + " is already in use");
			System.exit(1);
		}
		System.out.println("Railway API stand-in on http://127.0.0.1:" + port + "/");
	}

	/** A handle on a server that another class loader of this JVM runs. */
	private RailApiServer(int port) {
		this.port = port;
		server = null;
	}

	/** Loads the data, binds the port and starts serving. */
	private RailApiServer(int port, String path) throws IOException {
		this.port = port;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			stations = data.getJSONObject("stations");
			for (JSONObject t : list("trains")) {
				trains.put(t.getString("number"), t);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("rail-data.json: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serve("pnr", this::pnr);
		serve("route", this::route);
		serve("get_spot", this::spot);
		serve("get_trains", this::searchTrains);
		serve("trains_bw", this::trainsBetween);
		serve("get_avail", this::availability);
		serve("get_fare", this::fare);
		serve("get_live_stn", this::liveStation);
		serve("get_cb", this::currentBooking);
		serve("cancelled", this::cancelled);
		serve("diverted", this::diverted);
		serve("resch", this::rescheduled);
		server.start();
	}

	private void serve(String name, final Endpoint endpoint) {
		server.createContext("/" + name, (HttpExchange ex) -> {
			String reply;
			try {
				reply = endpoint.reply(params(ex)).toString();
			} catch (Fail f) {
				reply = "{\"response_code\":503,\"error\":" + JSONObject.quote(f.getMessage()) + "}";
			} catch (Exception e) {
				reply = "{\"response_code\":500,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** Query string and form-encoded body, merged; a missing parameter reads as "". */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
			}
		}
		return p;
	}

	// ---- endpoints ----

	/** pnr: the booking, its chart state and its passengers. */
	private JSONObject pnr(Map<String, String> p) throws JSONException {
		String number = get(p, "pnr");
		if (!number.matches("\\d{10}")) {
			throw new Fail("Please enter a valid 10 digit PNR number");
		}
		for (JSONObject b : list("pnrs")) {
			if (!b.getString("pnr").equals(number)) {
				continue;
			}
			JSONObject t = train(b.getString("train"));
			LocalDate doj = LocalDate.now().plusDays(b.getInt("doj_offset_days"));
			JSONArray passengers = new JSONArray();
			JSONArray list = b.getJSONArray("passengers");
			for (int j = 0; j < list.length(); j++) {
				passengers.put(obj("sr", j + 1, "booking_status", list.getJSONObject(j).getString("booking"),
						"current_status", list.getJSONObject(j).getString("current")));
			}
			return obj("response_code", 200, "error", JSONObject.NULL, "pnr", number, "doj", doj.toString(),
					"train_num", t.getString("number"), "train_name", t.getString("name"),
					"class", b.getString("class"),
					"chart_prepared", LocalDate.now().isBefore(doj) ? "N" : "Y",
					"from_station", obj("code", b.getString("from"), "name", stationName(b.getString("from"))),
					"to_station", obj("code", b.getString("to"), "name", stationName(b.getString("to"))),
					"passengers", passengers);
		}
		throw new Fail("PNR " + number + " not found: flushed PNR or not yet generated");
	}

	/** route: the train's schedule. */
	private JSONObject route(Map<String, String> p) throws JSONException {
		String number = get(p, "train_num");
		if (!number.matches("\\d{5}")) {
			return obj("response_code", 1, "msg", "Train number must have 5 digits");
		}
		return schedule(train(number));
	}

	/** get_spot: where the train is expected at one station on the run starting TD/YS/TM. */
	private JSONObject spot(Map<String, String> p) throws JSONException {
		JSONObject t = train(get(p, "train_num"));
		JSONObject stop = stop(t, get(p, "stn_code"));
		int offset = "TD".equals(get(p, "day_type")) ? 0 : "YS".equals(get(p, "day_type")) ? -1
				: "TM".equals(get(p, "day_type")) ? 1 : 99;
		if (offset == 99) {
			throw new Fail("Invalid day: " + get(p, "day_type"));
		}
		LocalDate start = LocalDate.now().plusDays(offset);
		if (findRun("cancelled", t, start) != null) {
			throw new Fail("Train " + t.getString("number") + " is cancelled on " + DMY.format(start));
		}
		JSONObject resch = findRun("rescheduled", t, start);
		int delay = t.getInt("delay_min") + (resch == null ? 0 : resch.getInt("delay_min"));
		JSONArray status = new JSONArray();
		String[][] rows = {
				{"Station", stationName(stop.getString("stn")) + " (" + stop.getString("stn") + ")"},
				{"Train Start Date", DMY.format(start)},
				{"Date", DMY.format(start.plusDays(stop.getInt("day") - 1))},
				{"Scheduled Arrival", stop.getString("arr")},
				{"Expected Arrival", later(stop.getString("arr"), delay)},
				{"Scheduled Departure", stop.getString("dep")},
				{"Expected Departure", later(stop.getString("dep"), delay)},
				{"Delay", delayText(delay)}};
		for (String[] row : rows) {
			status.put(obj("key", row[0], "value", row[1]));
		}
		return obj("response_code", 200, "status", status);
	}

	/** get_trains: trains whose number starts with, or whose name contains, the text. */
	private JSONObject searchTrains(Map<String, String> p) throws JSONException {
		String text = get(p, "search_string").toLowerCase(Locale.ROOT);
		if (text.length() < 2) {
			throw new Fail("Enter at least 2 characters of the train number or name");
		}
		JSONArray found = new JSONArray();
		for (JSONObject t : list("trains")) {
			if (t.getString("number").startsWith(text) || t.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
				JSONArray r = t.getJSONArray("route");
				found.put(obj("train_no", t.getString("number"), "train_name", t.getString("name"),
						"from_stn", stationName(r.getJSONObject(0).getString("stn")),
						"to_stn", stationName(r.getJSONObject(r.length() - 1).getString("stn")),
						"sch_json", schedule(t).toString()));
			}
		}
		if (found.length() == 0) {
			throw new Fail("No train found for \"" + get(p, "search_string") + "\"");
		}
		return obj("response_code", 200, "trains", found, "latest_version_code", data.getInt("latest_version_code"),
				"new_features", data.getString("new_features"));
	}

	/** trains_bw: trains that stop at fscode and later at tscode. */
	private JSONObject trainsBetween(Map<String, String> p) throws JSONException {
		String fs = get(p, "fscode"), ts = get(p, "tscode");
		JSONArray found = new JSONArray();
		for (JSONObject t : list("trains")) {
			int from = index(t, fs), to = index(t, ts);
			if (from < 0 || to <= from) {
				continue;
			}
			JSONObject a = t.getJSONArray("route").getJSONObject(from), b = t.getJSONArray("route").getJSONObject(to);
			int minutes = (b.getInt("day") - a.getInt("day")) * 1440 + minutes(b.getString("arr")) - minutes(a.getString("dep"));
			found.put(obj("train_num", t.getString("number"), "train_name", t.getString("name"),
					"fscode", fs, "tscode", ts, "fsname", stationName(fs), "tsname", stationName(ts),
					"run_days", t.getString("days"), "dep", a.getString("dep"), "arr", b.getString("arr"),
					"duration", String.format("%dh %02dm", minutes / 60, minutes % 60), "type", t.getString("type")));
		}
		if (found.length() == 0) {
			throw new Fail("No direct trains found from " + fs + " to " + ts);
		}
		return obj("response_code", 200, "trains", found);
	}

	/** get_avail: one class, six days from the date. */
	private JSONObject availability(Map<String, String> p) throws JSONException {
		JSONObject t = train(get(p, "tnum"));
		JSONObject from = journey(t, get(p, "fscode"), get(p, "tscode"));
		String cls = travelClass(t, get(p, "class"));
		LocalDate date = date(get(p, "date"));
		JSONArray days = new JSONArray();
		for (int i = 0; i < 6; i++) {
			LocalDate day = date.plusDays(i);
			days.put(obj("date", DMY.format(day), "class_1", seatStatus(t, from, cls, get(p, "quota"), day)));
		}
		return obj("response_code", 200, "class_count", 1, "class_code1", cls,
				"class_name1", data.getJSONObject("class_names").optString(cls, cls), "availability_status", days);
	}

	/** get_fare: base fare by distance, reservation and tatkal charges, total; "ALL": a total per class. */
	private JSONObject fare(Map<String, String> p) throws JSONException {
		JSONObject t = train(get(p, "tnum"));
		JSONObject from = journey(t, get(p, "fscode"), get(p, "tscode"));
		int km = stop(t, get(p, "tscode")).getInt("km") - from.getInt("km");
		boolean tatkal = "CK".equals(get(p, "quota")) || "PT".equals(get(p, "quota"));
		date(get(p, "date"));
		JSONArray lines = new JSONArray();
		if ("ALL".equals(get(p, "class"))) {
			for (String cls : t.getString("classes").split(":")) {
				lines.put(obj("fare_name", "Total (" + cls + ")", "value", String.valueOf(fareOf(cls, km, tatkal)[3])));
			}
		} else {
			int[] f = fareOf(travelClass(t, get(p, "class")), km, tatkal);
			lines.put(obj("fare_name", "Base Fare", "value", String.valueOf(f[0])));
			lines.put(obj("fare_name", "Reservation Charge", "value", String.valueOf(f[1])));
			if (tatkal) {
				lines.put(obj("fare_name", "Tatkal Charge", "value", String.valueOf(f[2])));
			}
			lines.put(obj("fare_name", "Total", "value", String.valueOf(f[3])));
		}
		return obj("response_code", 200, "error", JSONObject.NULL, "fare_breakup", lines);
	}

	/** get_live_stn: every train stopping at the station, by time, with expected times. */
	private JSONObject liveStation(Map<String, String> p) throws JSONException {
		String code = station(get(p, "stn_code"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : list("trains")) {
			if (index(t, code) < 0) {
				continue;
			}
			JSONObject s = stop(t, code);
			JSONArray r = t.getJSONArray("route");
			int delay = t.getInt("delay_min");
			rows.add(obj("train_num", t.getString("number"), "train_name", t.getString("name"),
					"route", r.getJSONObject(0).getString("stn") + "-" + r.getJSONObject(r.length() - 1).getString("stn"),
					"sch_arr", s.getString("arr"), "sch_dep", s.getString("dep"),
					"exp_arr", later(s.getString("arr"), delay), "exp_dep", later(s.getString("dep"), delay),
					"del_arr", minutes(s.getString("arr")) < 0 ? "-" : delayText(delay),
					"del_dep", minutes(s.getString("dep")) < 0 ? "-" : delayText(delay)));
		}
		return obj("response_code", 200, "trains", sortedByTime(rows, "sch_arr", "sch_dep"));
	}

	/** get_cb: trains leaving the station today, with today's seats in their first class. */
	private JSONObject currentBooking(Map<String, String> p) throws JSONException {
		String code = station(get(p, "stn_code"));
		LocalDate today = LocalDate.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : list("trains")) {
			int i = index(t, code);
			JSONArray r = t.getJSONArray("route");
			if (i < 0 || i == r.length() - 1 || !runs(t, today.minusDays(r.getJSONObject(i).getInt("day") - 1))) {
				continue;
			}
			rows.add(obj("train_num", t.getString("number"), "train_name", t.getString("name"),
					"destination", stationName(r.getJSONObject(r.length() - 1).getString("stn")),
					"availability", seatStatus(t, r.getJSONObject(i), t.getString("classes").split(":")[0], "GN", today),
					"dep_time", r.getJSONObject(i).getString("dep")));
		}
		return obj("response_code", 200, "trains", sortedByTime(rows, "dep_time", "dep_time"));
	}

	/** cancelled: fully cancelled runs; "time" is the date of the run. */
	private JSONObject cancelled(Map<String, String> p) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : list("cancelled")) {
			out.put(endpoints(e).put("time", DMY.format(runDate(e))));
		}
		return obj("response_code", 200, "trains", out);
	}

	/** diverted: runs diverted from a station. */
	private JSONObject diverted(Map<String, String> p) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : list("diverted")) {
			out.put(endpoints(e).put("start_date", DMY.format(runDate(e)))
					.put("diverted", stationName(e.getString("from")) + " (" + e.getString("from") + ")"));
		}
		return obj("response_code", 200, "trains", out);
	}

	/** resch: rescheduled runs; rs_date is the new departure, scheduled plus delay. */
	private JSONObject rescheduled(Map<String, String> p) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : list("rescheduled")) {
			JSONObject first = train(e.getString("train")).getJSONArray("route").getJSONObject(0);
			int newDep = minutes(first.getString("dep")) + e.getInt("delay_min");
			LocalDate start = runDate(e);
			out.put(endpoints(e).put("start_date", DMY.format(start))
					.put("rs_date", DMY.format(start.plusDays(newDep / 1440)) + " " + clock(newDep))
					.put("delay", delayText(e.getInt("delay_min")).replace(" late", "")));
		}
		return obj("response_code", 200, "trains", out);
	}

	// ---- helpers ----

	private static String get(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private JSONObject train(String number) {
		JSONObject t = trains.get(number);
		if (t == null) {
			throw new Fail("Invalid train number " + number);
		}
		return t;
	}

	private String station(String code) {
		if (!stations.has(code)) {
			throw new Fail("Invalid station code " + code);
		}
		return code;
	}

	private String stationName(String code) throws JSONException {
		return stations.getString(station(code));
	}

	private static int index(JSONObject t, String code) throws JSONException {
		JSONArray r = t.getJSONArray("route");
		for (int i = 0; i < r.length(); i++) {
			if (r.getJSONObject(i).getString("stn").equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private JSONObject stop(JSONObject t, String code) throws JSONException {
		int i = index(t, station(code));
		if (i < 0) {
			throw new Fail("Train " + t.getString("number") + " does not stop at " + code);
		}
		return t.getJSONArray("route").getJSONObject(i);
	}

	/** The stop at fs, after checking that the train reaches ts after it. */
	private JSONObject journey(JSONObject t, String fs, String ts) throws JSONException {
		JSONObject from = stop(t, fs);
		stop(t, ts);
		if (index(t, ts) <= index(t, fs)) {
			throw new Fail("Train " + t.getString("number") + " does not run from " + fs + " to " + ts);
		}
		return from;
	}

	private static String travelClass(JSONObject t, String cls) throws JSONException {
		for (String c : t.isNull("classes") ? new String[0] : t.getString("classes").split(":")) {
			if (c.equals(cls)) {
				return cls;
			}
		}
		throw new Fail("Class " + cls + " is not available in train " + t.getString("number"));
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text, DMY);
		} catch (RuntimeException e) {
			throw new Fail("Invalid date " + text + ", expected dd-MM-yyyy");
		}
	}

	/** The route reply: train details and every stop. */
	private JSONObject schedule(JSONObject t) throws JSONException {
		JSONArray stops = new JSONArray();
		JSONArray r = t.getJSONArray("route");
		for (int i = 0; i < r.length(); i++) {
			JSONObject s = r.getJSONObject(i);
			stops.put(obj("stn_code", s.getString("stn"), "stn_name", stationName(s.getString("stn")),
					"arrival_time", s.getString("arr"), "departure_time", s.getString("dep"),
					"day", s.getInt("day"), "distance", s.getInt("km")));
		}
		return obj("response_code", 200, "train_num", t.getString("number"), "train_name", t.getString("name"),
				"type", t.getString("type"), "days", t.getString("days"),
				"classes", t.isNull("classes") ? JSONObject.NULL : t.getString("classes"), "route", stops);
	}

	/** Whether a run of the train starts on that date ("Daily" or a list such as "Mon,Wed,Sat"). */
	private static boolean runs(JSONObject t, LocalDate start) throws JSONException {
		String days = t.getString("days");
		return "Daily".equals(days) || days.contains(start.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
	}

	/** Seat status boarding at stop on day: departed, not running, available or waitlisted. */
	private String seatStatus(JSONObject t, JSONObject stop, String cls, String quota, LocalDate day) throws JSONException {
		if (day.isBefore(LocalDate.now())) {
			return "TRAIN DEPARTED";
		}
		LocalDate start = day.minusDays(stop.getInt("day") - 1);
		if (!runs(t, start)) {
			return "NOT AVAILABLE";
		}
		int seats = t.getJSONObject("seats").getInt(cls);
		int left = ("GN".equals(quota) ? seats : seats / 10) - booked(t, start, cls);
		return left > 0 ? "AVAILABLE " + left : "REGRET/WL " + (1 - left);
	}

	/** Passengers the PNR data books on the run of the train starting that date, in that class. */
	private int booked(JSONObject t, LocalDate start, String cls) throws JSONException {
		int count = 0;
		for (JSONObject b : list("pnrs")) {
			if (b.getString("train").equals(t.getString("number")) && b.getString("class").equals(cls)) {
				LocalDate doj = LocalDate.now().plusDays(b.getInt("doj_offset_days"));
				if (doj.minusDays(stop(t, b.getString("from")).getInt("day") - 1).equals(start)) {
					count += b.getJSONArray("passengers").length();
				}
			}
		}
		return count;
	}

	/** Base fare, reservation charge, tatkal charge (0 unless tatkal) and total, in rupees. */
	private int[] fareOf(String cls, int km, boolean tatkal) throws JSONException {
		int base = (int) Math.round(km * data.getJSONObject("fare_per_km").getDouble(cls));
		int reservation = data.getJSONObject("reservation_charge").getInt(cls);
		int extra = tatkal ? data.getJSONObject("tatkal_charge").getInt(cls) : 0;
		return new int[] {base, reservation, extra, base + reservation + extra};
	}

	/** The objects of one list in the data: trains, pnrs, cancelled, diverted, rescheduled. */
	private List<JSONObject> list(String name) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray(name);
		for (int i = 0; i < all.length(); i++) {
			out.add(all.getJSONObject(i));
		}
		return out;
	}

	private JSONObject findRun(String name, JSONObject t, LocalDate start) throws JSONException {
		for (JSONObject e : list(name)) {
			if (e.getString("train").equals(t.getString("number")) && runDate(e).equals(start)) {
				return e;
			}
		}
		return null;
	}

	private static LocalDate runDate(JSONObject entry) throws JSONException {
		return LocalDate.now().plusDays(entry.getInt("offset_days"));
	}

	/** Number, name and first and last stop of the entry's train. */
	private JSONObject endpoints(JSONObject entry) throws JSONException {
		JSONObject t = train(entry.getString("train"));
		JSONArray r = t.getJSONArray("route");
		String fs = r.getJSONObject(0).getString("stn"), ts = r.getJSONObject(r.length() - 1).getString("stn");
		return obj("train_num", t.getString("number"), "train_name", t.getString("name"),
				"fs_code", fs, "ts_code", ts, "fs_name", stationName(fs), "ts_name", stationName(ts));
	}

	/** Rows ordered by the time in the first key, or the second where the first is no time. */
	private static JSONArray sortedByTime(List<JSONObject> rows, final String key, final String fallback) {
		rows.sort((a, b) -> Integer.compare(sortTime(a, key, fallback), sortTime(b, key, fallback)));
		return new JSONArray(rows);
	}

	private static int sortTime(JSONObject row, String key, String fallback) {
		int m = minutes(row.optString(key));
		return m >= 0 ? m : minutes(row.optString(fallback));
	}

	/** "HH:mm" as minutes from midnight; -1 for "Source", "Destination" and the like. */
	private static int minutes(String time) {
		if (!time.matches("\\d\\d:\\d\\d")) {
			return -1;
		}
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	private static String clock(int minutes) {
		return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}

	/** The time moved by the delay; a non-time such as "Source" stays as it is. */
	private static String later(String time, int delay) {
		return minutes(time) < 0 ? time : clock(minutes(time) + delay);
	}

	private static String delayText(int delay) {
		if (delay == 0) {
			return "Right Time";
		}
		return delay < 60 ? delay + " min late" : delay / 60 + " hr " + delay % 60 + " min late";
	}
}
