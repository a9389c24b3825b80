// Stands in for the app's backend (main, M2M and Money servers) and for Google's geocoding and directions web
// services, on one in-memory server loaded from stubs/server/data.json (times < 0 there are seconds before start).
// Routes by path: /Api/... main, /Api/M2M/... M2M, /Api/Money/... Money, /google/maps/api/... Google,
// POST /device/report a device's position report (the device's stand-in).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvario.vehicle.usanew.util.ServerEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    private static final String LOGON_OUT = "{\"Code\":430,\"Message\":\"LogonOut\"}";
    private static final double EARTH_RADIUS_METERS = 6371009;

    private final HttpServer server;
    private final long start = now();
    private final List<JSONObject> accounts, devices, points, powers, events, fences, links, sims, places;
    private final List<JSONObject> commands = new ArrayList<>(), smsLog = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 1000;

    private BackendServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        accounts = list(data, "accounts");
        devices = list(data, "devices");
        points = list(data, "points");
        powers = list(data, "powers");
        events = list(data, "events");
        fences = list(data, "fences");
        links = list(data, "links");
        sims = list(data, "sims");
        places = list(data, "places");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start(int port, File dataFile) {
        try {
            return new BackendServer(port, dataFile);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("BackendServer on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void pointApp() {
        pointAppAt(url());
    }

    public static void pointAppAt(String base) {
        ServerEnum.URL_BASE.setValue(base + "Api/");
        ServerEnum.URL_M2M.setValue(base + "Api/M2M/");
        ServerEnum.URL_MONEY.setValue(base + "Api/Money/");
        ServerEnum.URL_GOOGLE_MAPS.setValue(base + "google/maps/api/");
        ServerEnum.URL_GOOGLE_GEOCODER.setValue(base + "google/maps/api/");
    }

    /** The code last made by VERIFY_EMAIL / VERIFY_PHONE for that address or phone (it is also printed). */
    public synchronized String verifyCode(String address) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().endsWith(" " + address)) return e.getValue();
        }
        return null;
    }

    /** The SMS sent through the relay so far: {IMSI, Msg, Time}. */
    public synchronized List<JSONObject> smsLog() {
        return new ArrayList<>(smsLog);
    }

    /** A device's position report: SerialNumber, Lat, Lng, optional Sates, UpMode, Speed, GPSTime, PowerValue. */
    public synchronized String report(JSONObject in) throws JSONException {
        String sn = in.optString("SerialNumber");
        double lat = in.optDouble("Lat"), lng = in.optDouble("Lng");
        if (find(devices, "SerialNumber", sn) == null || Double.isNaN(lat) || Double.isNaN(lng)) return "0";
        long time = in.optLong("GPSTime", now());
        points.add(new JSONObject().put("SerialNumber", sn).put("Lat", lat).put("Lng", lng)
                .put("UpMode", in.optInt("UpMode", 1)).put("Sates", in.optInt("Sates", 8))
                .put("Speed", in.optInt("Speed", 0)).put("GPSTime", time));
        if (in.has("PowerValue")) {
            powers.add(new JSONObject().put("SerialNumber", sn).put("PowerValue", in.optInt("PowerValue")).put("PowerTime", time));
        }
        return "1";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int[] status = {200};
        String body;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream is = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = is.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String raw = buf.toString("UTF-8").trim();
            JSONObject in = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
            synchronized (this) {
                body = route(ex, ex.getRequestURI().getPath(), in, status);
            }
        } catch (Exception e) {
            status[0] = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status[0], out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(HttpExchange ex, String path, JSONObject in, int[] status) throws Exception {
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.startsWith("/google/maps/api/")) return google(path.substring(17), query(ex.getRequestURI().getRawQuery()));
        if (post && path.equals("/device/report")) return report(in);
        if (!path.startsWith("/Api/")) return notFound(status);
        String p = path.substring(5);
        if (post && p.equals("Account/NetAccount")) return register(in);
        if (post && p.equals("User/Login")) return login(in, status);
        JSONObject acc = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Token")));
        if (acc == null) {
            status[0] = 401;
            return LOGON_OUT;
        }
        String[] s = p.split("/");
        String last = s[s.length - 1];
        if (p.startsWith("M2M/")) return m2m(acc, p.substring(4), last, in, post, status);
        if (!post && p.startsWith("Money/point/balance/")) return String.valueOf(last.matches("USD|CNY") ? acc.optLong(last) : 0);
        if (!post) {
            if (p.equals("Account/All")) {
                return new JSONArray().put(pick(acc, "Id", "UserName", "PhoneNumber", "EmailAddress")).toString();
            }
            if (p.equals("User/DeviceBind/All")) {
                JSONArray out = new JSONArray();
                for (JSONObject b : list(acc, "Devices")) {
                    JSONObject d = find(devices, "SerialNumber", b.optString("SerialNumber"));
                    out.put(pick(d, "SerialNumber", "CountryCode", "PhoneNumber").put("DisplayName", b.optString("DisplayName")));
                }
                return out.toString();
            }
            if (p.startsWith("GPSPosition/Batch/")) return latest(acc, points, last, "GPSTime");
            if (p.startsWith("GPSPower/Batch/")) return latest(acc, powers, last, "PowerTime");
            if (p.startsWith("GPSPosition/Range/")) return range(acc, points, s, "GPSTime");
            if (p.startsWith("GPSEvent/Range/")) return range(acc, events, s, "EventTime");
            if (p.equals("Account-Fence/All")) return fenceList(acc, null);
            if (p.startsWith("GPSFence/GetByDevice/")) return fenceList(acc, last);
            if (p.startsWith("GPSFence/GetByFence/")) {
                JSONArray out = new JSONArray();
                if (fence(acc, last) != null) {
                    for (JSONObject l : links) if (l.optString("FenceId").equals(last)) out.put(l);
                }
                return out.toString();
            }
            return notFound(status);
        }
        String sn = in.optString("SerialNumber");
        switch (p) {
            case "Account/ChangePassword":
                if (!in.optString("Id").equals(acc.optString("Id")) || in.optString("Password").isEmpty()) return "0";
                acc.put("Password", in.optString("Password"));
                return "1";
            case "Verify-Email":
                return verify(acc, "EmailAddress", in.optString("EmailAddress"), ex.getRequestHeaders().getFirst("VerifyCode"));
            case "Verify-Phone":
                return verify(acc, "PhoneNumber", in.optString("PhoneNumber"), ex.getRequestHeaders().getFirst("VerifyCode"));
            case "User/DeviceBind/NetAccountBind": {
                String code = in.optString("Code");
                int colon = code.indexOf(':');
                if (colon < 1) return "-3";
                JSONObject d = find(devices, "SerialNumber", code.substring(0, colon));
                if (d == null) return "-4";
                if (!d.optString("Code").equals(code)) return "-3";
                if (binding(acc, d.optString("SerialNumber")) == null) {
                    acc.getJSONArray("Devices").put(pick(d, "SerialNumber", "DisplayName"));
                }
                return "1";
            }
            case "User/DeviceBind/DelBind": {
                JSONArray bound = acc.getJSONArray("Devices");
                for (int i = 0; i < bound.length(); i++) {
                    if (bound.getJSONObject(i).optString("SerialNumber").equals(sn)) {
                        bound.remove(i);
                        return "1";
                    }
                }
                return "0";
            }
            case "User/DeviceBind/ChangeDisplayName": {
                JSONObject b = binding(acc, sn);
                if (b == null || in.optString("DisplayName").isEmpty()) return "0";
                b.put("DisplayName", in.optString("DisplayName"));
                return "1";
            }
            case "Device-Label": {
                if (binding(acc, sn) == null) return "0";
                JSONObject d = find(devices, "SerialNumber", sn);
                if (!d.has("Labels")) d.put("Labels", new JSONObject());
                d.getJSONObject("Labels").put(in.optString("Key"), in.optString("Value"));
                return "1";
            }
            case "Account-Fence": {
                JSONArray pts = in.optJSONArray("Points"), stored = new JSONArray();
                if (in.optString("Name").isEmpty() || pts == null || pts.length() < 2) return "0";
                for (int i = 0; i < pts.length(); i++) {
                    JSONObject pt = pts.getJSONObject(i);
                    stored.put(new JSONObject().put("Lat", num(pt.optString("Lat"))).put("Lng", num(pt.optString("Lng"))));
                }
                int id = ++nextId;
                fences.add(new JSONObject().put("Id", id).put("UserId", acc.getInt("Id")).put("Name", in.optString("Name"))
                        .put("Type", in.optInt("Type", 1)).put("Coord", in.optString("Coord", "WGS84")).put("Points", stored));
                return String.valueOf(id);
            }
            case "GPSFence": {
                String fid = in.optString("FenceId");
                if (fence(acc, fid) == null || binding(acc, sn) == null) return "0";
                JSONObject l = link(fid, sn);
                if (l == null) links.add(l = new JSONObject().put("FenceId", Integer.parseInt(fid)).put("SerialNumber", sn));
                l.put("IsEnter", in.optInt("IsEnter", 1)).put("IsLeave", in.optInt("IsLeave", 1));
                return "1";
            }
            case "NetCommand": {
                if (binding(acc, in.optString("Target")) == null || in.optString("Commands").isEmpty()) return "0";
                int id = ++nextId;
                commands.add(new JSONObject().put("Id", id).put("Target", in.optString("Target"))
                        .put("Commands", in.optString("Commands")).put("Time", now()));
                return String.valueOf(id);
            }
        }
        if (p.startsWith("GPSFence/UnBind/") && s.length == 4) {
            if (fence(acc, s[3]) == null) return "0";
            links.remove(link(s[3], s[2]));
            return "1";
        }
        if (p.startsWith("Account-Fence/Delete/")) {
            JSONObject f = fence(acc, last);
            if (f == null) return "0";
            fences.remove(f);
            for (JSONObject l : new ArrayList<>(links)) if (l.optString("FenceId").equals(last)) links.remove(l);
            return "1";
        }
        return notFound(status);
    }

    private String m2m(JSONObject acc, String p, String last, JSONObject in, boolean post, int[] status) throws JSONException {
        String uid = acc.optString("Id");
        JSONObject sim = find(sims, "IMSI", in.optString("IMSI"));
        boolean own = sim != null && sim.optString("UserId").equals(uid);
        if (!post && p.equals("bind/all")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : sims) {
                if (c.optString("UserId").equals(uid)) {
                    out.put(pick(c, "IMSI", "ICCID", "SIM", "UserId", "CardType", "BindTime", "Balance"));
                }
            }
            return out.toString();
        }
        if (!post && p.startsWith("terminal/getDevice/")) {
            JSONArray out = new JSONArray();
            JSONObject c = find(sims, "IMSI", last), b = c == null ? null : binding(acc, c.optString("SerialNumber"));
            if (b != null) out.put(pick(b, "SerialNumber", "DisplayName"));
            return out.toString();
        }
        if (!post) return notFound(status);
        switch (p) {
            case "bind":
                if (sim == null || !in.optString("UserId").equals(uid)) return result(-1);
                if (!own && !sim.optString("UserId").isEmpty()) return result(0);
                sim.put("UserId", uid).put("BindTime", now());
                return result(1);
            case "bill/charge": {
                long cost = Math.round(in.optDouble("Cost", 0));
                if (!own || cost <= 0) return result(-1);
                String cur = in.optString("Currency"); // the account balance the app pays from
                if (!cur.matches("USD|CNY")) return result(-1);
                if (acc.optLong(cur) < cost) return result(-2);
                acc.put(cur, acc.optLong(cur) - cost);
                sim.put("Balance", sim.optLong("Balance") + cost);
                return result(1);
            }
            case "bill/charge/travelFree":
                if (!own || sim.optBoolean("TrialUsed")) return result(-130);
                sim.put("TrialUsed", true).put("Balance", sim.optLong("Balance") + 100 * Math.max(1, in.optInt("Cost", 1)));
                return result(1);
            case "terminal/sendSms": {
                String to = in.optString("SIM");
                JSONObject c = find(sims, "SIM", to);
                if (c == null) c = find(sims, "IMSI", to);
                if (c == null) c = find(sims, "SerialNumber", to);
                if (c == null || in.optString("Msg").isEmpty()
                        || !(c.optString("UserId").equals(uid) || binding(acc, c.optString("SerialNumber")) != null)) return result(0);
                smsLog.add(new JSONObject().put("IMSI", c.optString("IMSI")).put("Msg", in.optString("Msg")).put("Time", now()));
                return result(1);
            }
        }
        return notFound(status);
    }

    private String register(JSONObject in) throws JSONException {
        String name = in.optString("UserName"), pw = in.optString("Password");
        if (name.isEmpty() || pw.isEmpty()) return "0";
        if (find(accounts, "UserName", name) != null) return "-1";
        int id = ++nextId;
        accounts.add(new JSONObject().put("Id", id).put("UserName", name).put("Password", pw).put("UserType", 1)
                .put("PhoneNumber", "").put("EmailAddress", "").put("USD", 0).put("CNY", 0).put("Devices", new JSONArray()));
        return String.valueOf(id);
    }

    private String login(JSONObject in, int[] status) throws Exception {
        String name = in.optString("UserName");
        JSONObject acc = find(accounts, "UserName", name);
        if (acc == null || !md5("HYZ" + name + acc.optString("Password")).equalsIgnoreCase(in.optString("Password"))) {
            status[0] = 400;
            return "{\"Code\":401,\"Message\":\"the password invalid\"}";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, acc);
        return new JSONObject().put("UId", acc.getInt("Id")).put("UserType", acc.optInt("UserType", 1))
                .put("TokenPass", token).put("UserName", name).toString();
    }

    private String verify(JSONObject acc, String field, String value, String code) throws JSONException {
        String key = acc.optString("Id") + " " + value;
        if (value.isEmpty()) return "0";
        if (code == null || code.isEmpty()) {
            String made = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            codes.put(key, made);
            System.out.println("BackendServer: verify code for " + value + " is " + made);
            return "{\"Result\":1,\"Message\":\"\u9a8c\u8bc1\u7801\u5df2\u7ecf\u53d1\u9001\"}";
        }
        if (!code.equals(codes.get(key))) return "0";
        codes.remove(key);
        acc.put(field, value);
        return "1";
    }

    private String latest(JSONObject acc, List<JSONObject> all, String sn, String timeKey) {
        JSONObject best = null;
        if (binding(acc, sn) != null) {
            for (JSONObject o : all) {
                if (o.optString("SerialNumber").equals(sn) && (best == null || o.optLong(timeKey) >= best.optLong(timeKey))) best = o;
            }
        }
        return best == null ? "[]" : new JSONArray().put(best).toString();
    }

    private String range(JSONObject acc, List<JSONObject> all, String[] s, String timeKey) {
        List<JSONObject> hit = new ArrayList<>();
        if (s.length == 5 && binding(acc, s[2]) != null) {
            long from = Long.parseLong(s[3]), to = Long.parseLong(s[4]);
            for (JSONObject o : all) {
                long t = o.optLong(timeKey);
                if (o.optString("SerialNumber").equals(s[2]) && t >= from && t <= to) hit.add(o);
            }
            hit.sort((a, b) -> Long.compare(a.optLong(timeKey), b.optLong(timeKey)));
        }
        return new JSONArray(hit).toString();
    }

    private String fenceList(JSONObject acc, String sn) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : fences) {
            if (f.optInt("UserId") == acc.optInt("Id") && (sn == null || link(f.optString("Id"), sn) != null)) {
                out.put(pick(f, "Id", "Name", "Type", "Coord", "Points"));
            }
        }
        return out.toString();
    }

    /**
     * No API key is needed or checked here, and parameters such as language, region and units are
     * ignored; Google's web services refuse keyless requests with REQUEST_DENIED.
     */
    private String google(String p, Map<String, String> q) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray results = new JSONArray();
        // Reverse geocoding here returns at most one result: the stored place nearest by
        // great-circle distance, with only formatted_address and geometry.location. Google's
        // Geocoding API returns several results for a point, each also carrying
        // address_components, place_id and types.
        if (p.equals("geocode/json") && q.containsKey("latlng")) {
            double[] at = latLng(q.get("latlng"));
            JSONObject best = null;
            for (JSONObject pl : places) {
                if (best == null || dist(at, loc(pl)) < dist(at, loc(best))) best = pl;
            }
            if (best != null) results.put(place(best));
        } else if (p.equals("geocode/json")) {
            // Forward geocoding here is a case-insensitive substring match on a place's name and
            // address joined by a newline. A missing or empty address gives ZERO_RESULTS, whereas
            // Google answers INVALID_REQUEST when no address, latlng or components is given.
            String text = q.getOrDefault("address", "").toLowerCase(Locale.ROOT).trim();
            for (JSONObject pl : places) {
                if (!text.isEmpty() && (pl.optString("Name") + "\n" + pl.optString("Address")).toLowerCase(Locale.ROOT).contains(text)) {
                    results.put(place(pl));
                }
            }
        } else if (p.equals("directions/json")) {
            // The route is always two straight great-circle legs through the corner at the
            // destination's latitude and the origin's longitude, packed as one leg with status OK,
            // and any waypoints are ignored; Google's Directions API follows roads and can answer
            // ZERO_RESULTS or NOT_FOUND. A missing or malformed origin or destination throws in
            // latLng, so handle answers 500 with plain text instead of a JSON INVALID_REQUEST.
            double[] from = latLng(q.get("origin")), to = latLng(q.get("destination")), corner = {to[0], from[1]};
            String mode = q.getOrDefault("mode", "driving");
            // Durations use fixed speeds in metres per second: 1.4 walking, 4.2 bicycling, and
            // 13.9 for driving or any other mode, transit included. For example, 5000 m walking
            // gives 5000 / 1.4 ≈ 3571 s, whereas Google times the actual route.
            double speed = "walking".equals(mode) ? 1.4 : "bicycling".equals(mode) ? 4.2 : 13.9;
            JSONArray steps = new JSONArray().put(step(from, corner, speed, mode)).put(step(corner, to, speed, mode));
            double d = dist(from, corner) + dist(corner, to);
            JSONObject leg = new JSONObject().put("distance", metres(d)).put("duration", seconds(d / speed))
                    .put("start_location", ll(from)).put("end_location", ll(to)).put("steps", steps);
            results.put(new JSONObject().put("legs", new JSONArray().put(leg)).put("summary", "Stub route")
                    .put("overview_polyline", new JSONObject().put("points", encode(from, corner, to))));
            return out.put("status", "OK").put("routes", results).toString();
        } else {
            return out.put("status", "INVALID_REQUEST").put("results", results).toString();
        }
        return out.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString();
    }

    private JSONObject step(double[] a, double[] b, double speed, String mode) throws JSONException {
        double d = dist(a, b);
        return new JSONObject().put("distance", metres(d)).put("duration", seconds(d / speed)).put("start_location", ll(a))
                .put("end_location", ll(b)).put("travel_mode", mode.toUpperCase(Locale.ROOT))
                .put("polyline", new JSONObject().put("points", encode(a, b)));
    }

    private static JSONObject place(JSONObject pl) throws JSONException {
        return new JSONObject().put("formatted_address", pl.optString("Address"))
                .put("geometry", new JSONObject().put("location", ll(loc(pl))));
    }

    /**
     * The text is always metric, for example 999 m gives "999 m" and 1234 m gives "1.2 km"; Google
     * picks metric or imperial from the origin's region unless units is set.
     */
    private static JSONObject metres(double d) throws JSONException {
        return new JSONObject().put("value", Math.round(d))
                .put("text", d < 1000 ? Math.round(d) + " m" : String.format(Locale.US, "%.1f km", d / 1000));
    }

    /**
     * The text never drops below 1 minute and always uses plural units: 3900 s gives min 65 and "1
     * hours 5 mins", and 20 s gives "1 mins", where Google writes "1 hour 5 mins" and "1 min".
     */
    private static JSONObject seconds(double t) throws JSONException {
        long min = Math.max(1, Math.round(t / 60));
        return new JSONObject().put("value", Math.round(t))
                .put("text", min < 60 ? min + " mins" : min / 60 + " hours " + min % 60 + " mins");
    }

    private static JSONObject ll(double[] p) throws JSONException {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    private static double[] loc(JSONObject o) {
        return new double[]{o.optDouble("Lat"), o.optDouble("Lng")};
    }

    private static double[] latLng(String s) {
        String[] a = s.split(",");
        return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
    }

    private static double dist(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format (1e5 precision). */
    private static String encode(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - pLat, lng - pLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private JSONObject binding(JSONObject acc, String sn) {
        return find(list(acc, "Devices"), "SerialNumber", sn);
    }

    private JSONObject fence(JSONObject acc, String id) {
        JSONObject f = find(fences, "Id", id);
        return f != null && f.optInt("UserId") == acc.optInt("Id") ? f : null;
    }

    private JSONObject link(String fenceId, String sn) {
        for (JSONObject l : links) {
            if (l.optString("FenceId").equals(fenceId) && l.optString("SerialNumber").equals(sn)) return l;
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> all, String key, String value) {
        for (JSONObject o : all) if (o.optString(key).equals(value) && !value.isEmpty()) return o;
        return null;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.opt(k));
        return out;
    }

    /** The list under key; for the top-level lists, times below 0 become seconds before the start. */
    private List<JSONObject> list(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            for (String t : new String[]{"GPSTime", "PowerTime", "EventTime", "BindTime"}) {
                try {
                    if (e.optLong(t) < 0) e.put(t, start + e.optLong(t));
                } catch (JSONException ignored) {
                }
            }
            out.add(e);
        }
        return out;
    }

    private static String result(int n) {
        return "{\"Result\":" + n + "}";
    }

    private static String notFound(int[] status) {
        status[0] = 404;
        return "Not Found";
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
