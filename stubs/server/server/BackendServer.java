/*
 * Stands in for Hooter's REST backend (http://203.0.113.10:8181/MakeOver/rest/service/...), which cannot be had.
 * A small working replacement on the JDK's com.sun.net.httpserver with Android's org.json (from android-all),
 * bound to 127.0.0.1. It serves every endpoint of /work/shared/API.md from the seed file beside it
 * (stubs/server/seed.json) and computes each answer from that data and the request. State (users, one-time codes,
 * reviews, favourites) lives in memory and starts again from the seed at every start.
 *
 *   In tests:      BackendServer s = BackendServer.start(0);  ... s.port() ...  s.stop();
 *   Command line:  java -cp <classes>:<android-all.jar> server.BackendServer [port=8181] [seed=stubs/server/seed.json]
 *
 * Endpoints answer under /MakeOver/rest/service/<name>; the placeholder image is /MakeOver/img/placeholder.png.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.function.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    public static final String SERVICE_PATH = "/MakeOver/rest/service/";
    public static final String PLACEHOLDER_PATH = "/MakeOver/img/placeholder.png";
    static final int PAGE_SIZE = 10;

    /** An application-level error: HTTP 200 with errorCode 1 (or the given HTTP status). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(String message) { this(200, message); }
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    static final class User {
        final String userId, email;
        String fullName = "", gender = "", usrImgUrl = "", otp = "";
        boolean verified;
        User(String userId, String email) { this.userId = userId; this.email = email; }
    }

    static final class Review {
        final String saloonId, userId;
        String rating, review, reviewDate;
        long seq;
        Review(String saloonId, String userId) { this.saloonId = saloonId; this.userId = userId; }
    }

    /** What a rendered salon depends on besides the data: the Host (image URLs), the user, the origin (distance). */
    record Ctx(String host, String userId, Double lat, Double lon) {}

    /** One request: its form parameters and headers. */
    record Req(Map<String, String> params, String host, String auth) {
        String opt(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        String req(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new ApiError(k + " is required");
            return v;
        }
    }

    private final HttpServer http;
    private final byte[] placeholderPng = placeholderPng();
    private final Map<String, String> serviceNames = new LinkedHashMap<>();
    private final Map<String, JSONObject> cities = new LinkedHashMap<>();
    private final Map<String, JSONObject> salons = new LinkedHashMap<>();
    private final Map<String, JSONObject> stylists = new LinkedHashMap<>(); // stylishId -> stylist (+ saloonId)
    private final List<JSONObject> tutorials = new ArrayList<>();
    private final List<JSONObject> offers = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private final Map<String, Set<String>> favourites = new HashMap<>(); // userId -> stylishIds
    private final SecureRandom random = new SecureRandom();
    private long reviewSeq;
    private int nextUserId = 1;

    // ------------------------------------------------------------------ start / stop

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed named by -Dhooter.seed or the default. */
    public static BackendServer start(int port) throws IOException {
        return start(port, System.getProperty("hooter.seed", "stubs/server/seed.json"));
    }

    public static BackendServer start(int port, String seedFile) throws IOException {
        return new BackendServer(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        BackendServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Hooter stand-in backend on http://127.0.0.1:" + s.port() + SERVICE_PATH);
    }

    private BackendServer(int port, String seedFile) throws IOException {
        try {
            load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(SERVICE_PATH, this::serve);
        http.createContext("/", this::serveStatic);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + SERVICE_PATH; }

    public void stop() { http.stop(0); }

    /** The last one-time code "sent" to this e-mail (the console print is the real channel); null if none. */
    public synchronized String lastOtpFor(String email) {
        User u = userByEmail(email);
        return u == null || u.otp.isEmpty() ? null : u.otp;
    }

    // ------------------------------------------------------------------ seed

    private void load(JSONObject seed) throws JSONException {
        for (JSONObject o : list(seed.getJSONArray("services"))) serviceNames.put(o.getString("serviceId"), o.getString("serviceName"));
        for (JSONObject o : list(seed.getJSONArray("cities"))) cities.put(o.getString("city_id"), o);
        for (JSONObject s : list(seed.getJSONArray("salons"))) {
            salons.put(s.getString("saloonId"), s);
            JSONArray st = s.optJSONArray("stylists");
            for (int j = 0; st != null && j < st.length(); j++) {
                st.getJSONObject(j).put("saloonId", s.getString("saloonId"));
                stylists.put(st.getJSONObject(j).getString("stylishId"), st.getJSONObject(j));
            }
        }
        for (JSONObject o : list(seed.getJSONArray("users"))) {
            User u = new User(o.getString("userId"), o.optString("email"));
            u.fullName = o.optString("fullName");
            u.gender = o.optString("gender");
            u.usrImgUrl = o.optString("usrImgUrl");
            u.verified = "Y".equals(o.optString("isVerified"));
            u.otp = o.optString("otp");
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1); // seed user ids are numbers
        }
        List<JSONObject> rv = list(seed.getJSONArray("reviews"));
        rv.sort(Comparator.comparing(o -> o.optString("reviewDate"))); // oldest first, so seq orders them
        for (JSONObject o : rv) {
            Review r = new Review(o.getString("saloonId"), o.getString("userId"));
            r.rating = o.getString("rating");
            r.review = o.optString("review");
            r.reviewDate = o.optString("reviewDate");
            r.seq = ++reviewSeq;
            reviews.add(r);
        }
        for (JSONObject o : list(seed.getJSONArray("favourites")))
            favourites.computeIfAbsent(o.getString("userId"), k -> new LinkedHashSet<>()).add(o.getString("stylishId"));
        tutorials.addAll(list(seed.getJSONArray("tutorials")));
        offers.addAll(list(seed.getJSONArray("offers")));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(SERVICE_PATH.length()).replaceAll("/+$", "");
            Req r = new Req(params(ex), host(ex), ex.getRequestHeaders().getFirst("Authorization"));
            Object result;
            synchronized (this) {
                try {
                    result = dispatch(name, r);
                } catch (ApiError e) {
                    send(ex, e.status, envelope(1, e.getMessage(), JSONObject.NULL));
                    return;
                }
            }
            if (result == null) send(ex, 404, envelope(1, "Unknown endpoint: " + name, JSONObject.NULL));
            else send(ex, 200, result instanceof JSONObject o && o.has("error") ? o : envelope(0, "Success", result));
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, 500, envelope(1, "Internal error: " + e, JSONObject.NULL));
        }
    }

    /** Answers the endpoint's `object` (or a whole body for myProfile); null for an unknown endpoint. */
    private Object dispatch(String name, Req r) throws JSONException {
        switch (name) {
            case "getCityList": return getCityList();
            case "getSaloon": return getSaloon(r);
            case "getTutorial": return itemsPage(r, tutorials, s -> true, this::tutorialItem);
            case "getOffer": return itemsPage(r, offers, s -> true, this::offerItem);
            case "keySearch": return keySearch(r);
            case "saloonSearch": return saloonSearch(r);
            case "searchTutorial": return searchItems(r, tutorials, this::tutorialItem);
            case "searchOffer": return searchItems(r, offers, this::offerItem);
            case "filterData": return filterData(r);
            case "getFabStylist": return getFabStylist(r);
            case "addFaborateStylist": return addFaborateStylist(r);
            case "getReviewBySaloon": return getReviewBySaloon(r);
            case "rateSaloon": return rateSaloon(r);
            case "registerUser": return registerUser(r);
            case "verifyUser": return verifyUser(r);
            case "myProfile": return myProfile(r);
            default: return null;
        }
    }

    private void serveStatic(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals(PLACEHOLDER_PATH)) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, placeholderPng.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(placeholderPng); }
        } else {
            send(ex, 404, envelope(1, "Not found", JSONObject.NULL));
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        for (String part : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isBlank() ? "127.0.0.1:" + port() : h.trim();
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static JSONObject envelope(int code, String message, Object object) {
        return obj("error", obj("errorCode", code, "errorMessage", message), "errorMessage", message, "object", object);
    }

    /** A JSONObject of key/value pairs; a null value becomes JSON null (Android's put(k, null) would drop the key). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    // ------------------------------------------------------------------ rendering

    private String url(String host, String u) { return u.startsWith("/") ? "http://" + host + u : u; }

    private JSONArray urls(String host, JSONArray a) {
        JSONArray out = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) out.put(url(host, a.optString(i)));
        return out;
    }

    private List<String> serviceIdsOf(JSONObject s) {
        List<String> l = new ArrayList<>();
        JSONArray a = s.optJSONArray("serviceIds");
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    /** "Hair, Face & Body, SPA": the names carry the tokens the client looks for (API.md §4). */
    private String servicesText(Iterable<String> ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) b.append(b.length() == 0 ? "" : ", ").append(serviceNames.getOrDefault(id, id));
        return b.toString();
    }

    private List<Review> reviewsOf(String saloonId) {
        List<Review> l = new ArrayList<>();
        for (Review r : reviews) if (r.saloonId.equals(saloonId)) l.add(r);
        l.sort(Comparator.comparingLong((Review r) -> r.seq).reversed());
        return l;
    }

    static String oneDecimal(double d) { return String.format(Locale.ROOT, "%.1f", d); }

    static Double parseDouble(String s) {
        try { return s == null || s.isBlank() ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** Haversine distance in km from (lat, lon) to the salon; MAX_VALUE when the salon has no coordinates. */
    static double distanceKm(JSONObject s, double lat, double lon) {
        Double slat = parseDouble(s.optString("saloonLat")), slon = parseDouble(s.optString("saloonLong"));
        if (slat == null || slon == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(slat - lat), dLon = Math.toRadians(slon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(slat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private int fabCount(String stylishId) {
        int n = 0;
        for (Set<String> s : favourites.values()) if (s.contains(stylishId)) n++;
        return n;
    }

    private JSONObject stylistJson(JSONObject st, Ctx c) {
        String id = st.optString("stylishId");
        Object flag = c.userId() == null || c.userId().isEmpty() ? null
                : favourites.getOrDefault(c.userId(), Set.of()).contains(id) ? "Y" : "N";
        return obj("stylishId", id, "stylistName", st.optString("stylistName"),
                "styListImgUrl", url(c.host(), st.optString("styListImgUrl")),
                "stylistFabCount", fabCount(id), "faborateFlag", flag);
    }

    /** A Salon with every field of API.md §3.1. */
    private JSONObject salonJson(JSONObject s, Ctx c) {
        String id = s.optString("saloonId");
        List<Review> rv = reviewsOf(id);
        double sum = 0;
        for (Review r : rv) sum += Double.parseDouble(r.rating);
        String distance = "0";
        if (c.lat() != null && c.lon() != null) {
            double d = distanceKm(s, c.lat(), c.lon());
            distance = d == Double.MAX_VALUE ? "0" : oneDecimal(d);
        }
        JSONArray services = new JSONArray();
        JSONArray st = s.optJSONArray("stylists");
        for (String sid : serviceIdsOf(s)) {
            JSONArray groups = new JSONArray();
            for (String position : new String[] {"Senior", "Junior"}) {
                JSONArray members = new JSONArray();
                for (int i = 0; st != null && i < st.length(); i++) {
                    JSONObject one = st.optJSONObject(i);
                    if (sid.equals(one.optString("serviceId")) && position.equalsIgnoreCase(one.optString("position")))
                        members.put(stylistJson(one, c));
                }
                groups.put(obj("position", position, "stylistresp", members));
            }
            services.put(obj("serviceName", serviceNames.getOrDefault(sid, sid), "groups", groups));
        }
        JSONArray contacts = s.optJSONArray("saloonContact");
        return obj("saloonId", id, "saloonName", s.optString("saloonName"), "mainArea", s.optString("mainArea"),
                "saloonAddress", s.optString("saloonAddress"), "saloonServices", servicesText(serviceIdsOf(s)),
                "sallonReviewCount", rv.size(), "saloonDstfrmCurrLocation", distance,
                "saloonRating", rv.isEmpty() ? "0" : oneDecimal(sum / rv.size()),
                "gender", s.optString("gender", "U"), "saloonLat", s.optString("saloonLat"),
                "saloonLong", s.optString("saloonLong"), "saloonInfo", s.optString("saloonInfo"),
                "saloonContact", contacts == null ? new JSONArray() : contacts,
                "menuImages", urls(c.host(), s.optJSONArray("menuImages")),
                "clubImages", urls(c.host(), s.optJSONArray("clubImages")),
                "startTiming", s.optString("startTiming"), "endTiming", s.optString("endTiming"),
                "saloonProducts", s.optString("saloonProducts"),
                "creditDebitCardSupport", s.optString("creditDebitCardSupport", "N"),
                "services", services, "saloonMobile", s.optString("saloonMobile"));
    }

    private JSONObject tutorialItem(JSONObject t, Ctx c) {
        return obj("saloonResponse", salonJson(salons.get(t.optString("saloonId")), c),
                "tutorials", obj("tutId", t.optString("tutId"), "tutType", t.optString("tutType"),
                        "tutDesc", t.optString("tutDesc"), "images", urls(c.host(), t.optJSONArray("images"))));
    }

    private JSONObject offerItem(JSONObject o, Ctx c) {
        String desc = o.optString("offerDesc");
        return obj("saloonResponse", salonJson(salons.get(o.optString("saloonId")), c),
                "offer", obj("offerId", o.optString("offerId"), "offerType", o.optString("offerType"),
                        "offerDesc", "IMAGE".equals(o.optString("offerType")) ? url(c.host(), desc) : desc));
    }

    // ------------------------------------------------------------------ lookups and checks

    private String city(Req r) {
        String id = r.req("cityId");
        if (!cities.containsKey(id)) throw new ApiError("Unknown city: " + id);
        return id;
    }

    /** serviceId "1".."7"; "" only when allowEmpty. */
    private String serviceId(Req r, boolean allowEmpty) {
        String id = r.opt("serviceId");
        if (id.isEmpty() && allowEmpty) return id;
        if (!serviceNames.containsKey(id)) throw new ApiError("Invalid serviceId: '" + id + "'");
        return id;
    }

    /** The city's salons (seed order), restricted to those offering serviceId unless it is null/"". */
    private List<JSONObject> salonsIn(String cityId, String serviceId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : salons.values())
            if (s.optString("cityId").equals(cityId)
                    && (serviceId == null || serviceId.isEmpty() || serviceIdsOf(s).contains(serviceId))) l.add(s);
        return l;
    }

    private User user(String userId) {
        User u = users.get(userId);
        if (u == null) throw new ApiError("Unknown user: '" + userId + "'");
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private JSONObject salon(String id) {
        JSONObject s = salons.get(id);
        if (s == null) throw new ApiError("Unknown saloon: '" + id + "'");
        return s;
    }

    private static Ctx ctx(Req r) { return new Ctx(r.host(), r.opt("userId"), null, null); }

    /** Page pageNo (1-based, default 1) of PAGE_SIZE elements; [] past the end. */
    private static <T> JSONArray page(Req r, List<T> all, Function<T, JSONObject> render) {
        int pageNo;
        try { pageNo = r.opt("pageNo").isEmpty() ? 1 : Integer.parseInt(r.opt("pageNo")); }
        catch (NumberFormatException e) { throw new ApiError("Invalid pageNo: '" + r.opt("pageNo") + "'"); }
        if (pageNo < 1) throw new ApiError("Invalid pageNo: " + pageNo);
        JSONArray out = new JSONArray();
        long from = (long) (pageNo - 1) * PAGE_SIZE;
        for (long i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) out.put(render.apply(all.get((int) i)));
        return out;
    }

    private static <T> JSONArray all(List<T> all, Function<T, JSONObject> render) {
        JSONArray out = new JSONArray();
        for (T t : all) out.put(render.apply(t));
        return out;
    }

    /** Minutes after midnight of "H:M" / "HH:mm". */
    static int minutes(String hm, String what) {
        String[] p = hm.trim().split(":");
        try {
            int h = Integer.parseInt(p[0].trim()), m = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
            if (p.length > 2 || h < 0 || h > 24 || m < 0 || m > 59 || h * 60 + m > 24 * 60) throw new NumberFormatException();
            return h * 60 + m;
        } catch (NumberFormatException e) {
            throw new ApiError("Invalid " + what + ": '" + hm + "' (expected H:M)");
        }
    }

    // ------------------------------------------------------------------ lists

    private JSONArray getCityList() {
        JSONArray a = new JSONArray();
        for (JSONObject c : cities.values()) a.put(obj("city_id", c.optString("city_id"), "cityName", c.optString("cityName")));
        return a;
    }

    private JSONArray getSaloon(Req r) {
        String sid = serviceId(r, false), city = city(r);
        Double lat = parseDouble(r.opt("curr_lat")), lon = parseDouble(r.opt("curr_Long"));
        if (!r.opt("curr_lat").isEmpty() && lat == null || !r.opt("curr_Long").isEmpty() && lon == null)
            throw new ApiError("Invalid curr_lat/curr_Long");
        List<JSONObject> l = salonsIn(city, sid);
        if (lat != null && lon != null) l.sort(Comparator.comparingDouble(s -> distanceKm(s, lat, lon))); // NEAR_BY
        Ctx c = new Ctx(r.host(), r.opt("userId"), lat, lon);
        return page(r, l, s -> salonJson(s, c));
    }

    /** Tutorials or offers of the city's salons (seed order), optionally only those whose salon passes a filter. */
    private List<JSONObject> itemsIn(String city, List<JSONObject> items, Predicate<JSONObject> salonOk) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : items) {
            JSONObject s = salons.get(t.optString("saloonId"));
            if (s != null && s.optString("cityId").equals(city) && salonOk.test(s)) l.add(t);
        }
        return l;
    }

    private JSONArray itemsPage(Req r, List<JSONObject> items, Predicate<JSONObject> salonOk,
                                BiFunction<JSONObject, Ctx, JSONObject> f) {
        Ctx c = ctx(r);
        return page(r, itemsIn(city(r), items, salonOk), t -> f.apply(t, c));
    }

    // ------------------------------------------------------------------ search

    private JSONObject searchItem(String key, String value, String helper, String services) {
        return obj("searchKey", key, "searchValue", value, "searchHelper", helper, "services", services);
    }

    /**
     * Suggestions among the city's salon names ("saloon_name": value = name, helper = mainArea), areas
     * ("saloon_address": value = area, helper = city name) and service names ("service": value = service name).
     */
    private JSONArray keySearch(Req r) {
        String city = city(r), q = r.req("searchString").toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        Map<String, Set<String>> areas = new LinkedHashMap<>();
        Set<String> offered = new TreeSet<>();
        for (JSONObject s : salonsIn(city, null)) {
            offered.addAll(serviceIdsOf(s));
            if (s.optString("saloonName").toLowerCase(Locale.ROOT).contains(q))
                out.put(searchItem("saloon_name", s.optString("saloonName"), s.optString("mainArea"), servicesText(serviceIdsOf(s))));
            if (s.optString("mainArea").toLowerCase(Locale.ROOT).contains(q))
                areas.computeIfAbsent(s.optString("mainArea"), k -> new TreeSet<>()).addAll(serviceIdsOf(s));
        }
        for (Map.Entry<String, Set<String>> a : areas.entrySet())
            out.put(searchItem("saloon_address", a.getKey(), cities.get(city).optString("cityName"), servicesText(a.getValue())));
        for (String sid : offered) {
            String name = serviceNames.get(sid);
            if (name != null && name.toLowerCase(Locale.ROOT).contains(q)) out.put(searchItem("service", name, "", name));
        }
        return out;
    }

    /**
     * Which salons a chosen suggestion means. For saloon_address the client swaps value and helper when it sends
     * them back (API.md §2.8), so the area may be in either: a salon matches when its mainArea equals one of them.
     * An unknown key is taken as free text over name, area, address and services.
     */
    private Predicate<JSONObject> searchMatch(Req r) {
        String key = r.req("searchKey"), v = r.opt("searchValue"), h = r.opt("searchHelper");
        if (v.isEmpty() && h.isEmpty()) throw new ApiError("searchValue is required");
        switch (key) {
            case "saloon_name":
                return s -> s.optString("saloonName").equalsIgnoreCase(v)
                        && (h.isEmpty() || s.optString("mainArea").equalsIgnoreCase(h));
            case "saloon_address":
                return s -> s.optString("mainArea").equalsIgnoreCase(v) || s.optString("mainArea").equalsIgnoreCase(h);
            case "service":
                return s -> serviceIdsOf(s).stream().anyMatch(id -> serviceNames.get(id).equalsIgnoreCase(v));
            default:
                String q = v.toLowerCase(Locale.ROOT);
                return s -> (s.optString("saloonName") + "\n" + s.optString("mainArea") + "\n" + s.optString("saloonAddress")
                        + "\n" + servicesText(serviceIdsOf(s))).toLowerCase(Locale.ROOT).contains(q);
        }
    }

    private JSONArray saloonSearch(Req r) {
        String city = city(r), sid = serviceId(r, true);
        Predicate<JSONObject> m = searchMatch(r);
        Ctx c = ctx(r);
        List<JSONObject> l = new ArrayList<>(salonsIn(city, sid));
        l.removeIf(m.negate());
        return all(l, s -> salonJson(s, c));
    }

    private JSONArray searchItems(Req r, List<JSONObject> items, BiFunction<JSONObject, Ctx, JSONObject> f) {
        String city = city(r), sid = serviceId(r, true);
        Predicate<JSONObject> m = searchMatch(r);
        Ctx c = ctx(r);
        return all(itemsIn(city, items, s -> m.test(s) && (sid.isEmpty() || serviceIdsOf(s).contains(sid))), t -> f.apply(t, c));
    }

    // ------------------------------------------------------------------ filter

    /** filterBy timeRange (open for the whole window; endTime "" = open at startTime), gender, creditCard. */
    private Predicate<JSONObject> salonFilter(Req r) {
        String by = r.req("filterBy");
        switch (by) {
            case "timeRange": {
                int from = minutes(r.req("startTime"), "startTime");
                Integer to = r.opt("endTime").isEmpty() ? null : minutes(r.opt("endTime"), "endTime");
                if (to != null && to < from) throw new ApiError("endTime is before startTime");
                return s -> {
                    int open = minutes(s.optString("startTiming", "0:0"), "startTiming");
                    int close = minutes(s.optString("endTiming", "24:0"), "endTiming");
                    return open <= from && (to == null ? from < close : to <= close);
                };
            }
            case "gender": {
                // Unisex ("U") salons serve both, so they match M and F alike.
                String g = r.req("gender").toUpperCase(Locale.ROOT);
                if (!g.equals("M") && !g.equals("F")) throw new ApiError("gender must be M or F");
                return s -> s.optString("gender").equals(g) || s.optString("gender").equals("U");
            }
            case "creditCard": {
                String y = r.req("credirCardAvl").toUpperCase(Locale.ROOT);
                if (!y.equals("Y") && !y.equals("N")) throw new ApiError("credirCardAvl must be Y or N");
                return s -> s.optString("creditDebitCardSupport").equals(y);
            }
            default:
                throw new ApiError("Unknown filterBy: '" + by + "'");
        }
    }

    /**
     * serviceId 1..7: the city's salons of that service that pass the filter (Salon shape), paged.
     * serviceId "tutorials" / "offers" (the Tutorials and the Offers tab): the city's tutorial or offer items
     * (the shapes getTutorial / getOffer give) whose salon passes the filter, paged.
     */
    private JSONArray filterData(Req r) {
        String city = city(r), sid = r.opt("serviceId");
        Predicate<JSONObject> ok = salonFilter(r);
        if (sid.equals("tutorials")) return itemsPage(r, tutorials, ok, this::tutorialItem);
        if (sid.equals("offers")) return itemsPage(r, offers, ok, this::offerItem);
        Ctx c = ctx(r);
        List<JSONObject> l = new ArrayList<>(salonsIn(city, serviceId(r, false)));
        l.removeIf(ok.negate());
        return page(r, l, s -> salonJson(s, c));
    }

    // ------------------------------------------------------------------ stylists

    /** All stylists of serviceId in the city's salons, most favourited first: {saloonResponse, stlitsResponse}. */
    private JSONArray getFabStylist(Req r) {
        String sid = serviceId(r, false), city = city(r);
        Ctx c = ctx(r);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject st : stylists.values()) {
            JSONObject s = salons.get(st.optString("saloonId"));
            if (s.optString("cityId").equals(city) && sid.equals(st.optString("serviceId"))) l.add(st);
        }
        l.sort(Comparator.comparingInt((JSONObject st) -> fabCount(st.optString("stylishId"))).reversed());
        return all(l, st -> obj("saloonResponse", salonJson(salons.get(st.optString("saloonId")), c),
                "stlitsResponse", stylistJson(st, c)));
    }

    /** fabFlag Y adds, N removes (a set per user, so retries are harmless); object = the stylist's new count. */
    private JSONObject addFaborateStylist(Req r) {
        User u = user(r.req("userId"));
        String id = r.req("stylishId"), flag = r.req("fabFlag").toUpperCase(Locale.ROOT);
        if (!stylists.containsKey(id)) throw new ApiError("Unknown stylist: '" + id + "'");
        Set<String> mine = favourites.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
        String msg;
        if (flag.equals("Y")) { mine.add(id); msg = "Stylist added to your favourites"; }
        else if (flag.equals("N")) { mine.remove(id); msg = "Stylist removed from your favourites"; }
        else throw new ApiError("fabFlag must be Y or N");
        return envelope(0, msg, fabCount(id));
    }

    // ------------------------------------------------------------------ reviews

    private String displayName(User u) {
        if (u == null) return "Anonymous";
        if (!u.fullName.isEmpty()) return u.fullName;
        int at = u.email.indexOf('@');
        return at > 0 ? u.email.substring(0, at) : "Anonymous";
    }

    private JSONArray getReviewBySaloon(Req r) {
        String id = r.req("saloonId");
        salon(id);
        JSONArray out = new JSONArray();
        for (Review rv : reviewsOf(id)) {
            User u = users.get(rv.userId);
            out.put(obj("user", displayName(u), "reviewDate", rv.reviewDate, "rating", rv.rating, "review", rv.review,
                    "userImgUrl", u == null ? "" : url(r.host(), u.usrImgUrl)));
        }
        return out;
    }

    /** One review per user and salon: a repeat replaces it (and becomes the newest). object = new review count. */
    private JSONObject rateSaloon(Req r) {
        JSONObject s = salon(r.req("saloonId"));
        User u = user(r.req("userId"));
        Double rating = parseDouble(r.req("rating"));
        if (rating == null || rating <= 0 || rating > 5) throw new ApiError("rating must be a number in (0, 5]");
        Review rv = null;
        for (Review x : reviews) if (x.saloonId.equals(s.optString("saloonId")) && x.userId.equals(u.userId)) rv = x;
        if (rv == null) reviews.add(rv = new Review(s.optString("saloonId"), u.userId));
        rv.rating = oneDecimal(rating);
        rv.review = r.opt("review");
        rv.reviewDate = LocalDate.now().toString();
        rv.seq = ++reviewSeq;
        return envelope(0, "Thank you for your review", reviewsOf(rv.saloonId).size());
    }

    // ------------------------------------------------------------------ users

    private static JSONObject userJson(User u) {
        return obj("userId", u.userId, "isVerified", u.verified ? "Y" : "N", "fullName", u.fullName, "gender", u.gender);
    }

    private void sendOtp(User u) {
        u.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        System.out.println("OTP for " + u.email + ": " + u.otp); // no mail server here: the console is the mail
        System.out.flush();
    }

    private User newUser(String email) {
        User u = new User(Integer.toString(nextUserId++), email);
        users.put(u.userId, u);
        return u;
    }

    /**
     * createdBy Email, fullName "": log-in/sign-up (new or unverified user: a fresh one-time code, isVerified N;
     * verified: Y with the stored name and gender). createdBy Email with a fullName: the profile completion after
     * verification (sets name and gender; an unknown or unverified e-mail is an error). createdBy Facebook:
     * create-or-find by email (the client sends the Facebook id there when it has no e-mail), verified. An e-mail that
     * cannot be mailed (dots leading, trailing or doubled in a part, no dotted domain) is refused.
     */
    private JSONObject registerUser(Req r) {
        String email = r.req("email"), by = r.req("createdBy");
        User u = userByEmail(email);
        if (by.equalsIgnoreCase("Facebook")) {
            if (u == null) u = newUser(email);
            u.verified = true;
            if (!r.opt("fullName").isEmpty()) u.fullName = r.opt("fullName");
            if (!r.opt("gender").isEmpty()) u.gender = r.opt("gender");
            if (!r.opt("usrImgUrl").isEmpty()) u.usrImgUrl = r.opt("usrImgUrl");
            return envelope(0, "Logged in", userJson(u));
        }
        if (!by.equalsIgnoreCase("Email")) throw new ApiError("createdBy must be Email or Facebook");
        if (!email.matches("[^.@\\s]+(\\.[^.@\\s]+)*@[^.@\\s]+(\\.[^.@\\s]+)+")) throw new ApiError("Please enter a valid e-mail address");
        if (!r.opt("fullName").isEmpty()) {
            if (u == null || !u.verified) throw new ApiError("Please verify your e-mail first");
            u.fullName = r.opt("fullName");
            u.gender = r.opt("gender");
            return envelope(0, "Profile updated", userJson(u));
        }
        if (u == null) u = newUser(email);
        if (u.verified) return envelope(0, "Logged in", userJson(u));
        sendOtp(u);
        return envelope(0, "A verification code has been sent to " + email, userJson(u));
    }

    /** The last code sent stays valid after success, so a retried request succeeds again. */
    private JSONObject verifyUser(Req r) {
        User u = user(r.req("userId"));
        String otp = r.req("otp");
        if (u.otp.isEmpty() || !u.otp.equals(otp)) throw new ApiError("Invalid verification code!");
        u.verified = true;
        return envelope(0, "Your e-mail is verified", userJson(u));
    }

    /** The user of "Authorization: NoAuth <userId>" (HTTP 401 for none): rated salons and favourite stylists. */
    private JSONObject myProfile(Req r) {
        String auth = r.auth() == null ? "" : r.auth().trim();
        if (auth.regionMatches(true, 0, "NoAuth", 0, 6)) auth = auth.substring(6).trim();
        User u = users.get(auth);
        if (u == null) throw new ApiError(401, "Please login to continue");
        Ctx c = new Ctx(r.host(), u.userId, null, null);
        List<Review> mine = new ArrayList<>();
        for (Review rv : reviews) if (rv.userId.equals(u.userId)) mine.add(rv);
        mine.sort(Comparator.comparingLong((Review rv) -> rv.seq).reversed());
        JSONArray rated = new JSONArray(), fab = new JSONArray();
        for (Review rv : mine)
            rated.put(obj("saloonresponse", salonJson(salons.get(rv.saloonId), c), "reviewDate", rv.reviewDate,
                    "myReview", rv.review, "rating", rv.rating));
        for (String id : favourites.getOrDefault(u.userId, Set.of())) {
            JSONObject st = stylists.get(id);
            fab.put(obj("stylistName", st.optString("stylistName"), "stylishId", id,
                    "sallonResponse", salonJson(salons.get(st.optString("saloonId")), c)));
        }
        return obj("error", obj("errorCode", 0, "errorMessage", "Success"), "errorMessage", "Success",
                "object", userJson(u), "myRatedSaloons", rated, "fabStylist", fab);
    }

    // ------------------------------------------------------------------ placeholder image

    /** A 16x16 grey PNG, made here so no binary file is needed. */
    static byte[] placeholderPng() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < 48; x++) z.write(0xC8);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}); // 16x16, 8-bit RGB
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
