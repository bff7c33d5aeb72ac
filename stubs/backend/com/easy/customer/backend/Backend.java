/*
 * The app's backend replacement for tests and the start example (its real server is not
 * reachable here). One local Jetty server on 127.0.0.1 (port 0) that answers every ApiService
 * method from in-memory state (users, sessions, OTPs, trips, cards, wallet, loyalty, documents,
 * contacts, favourites, split requests), serves socket.io on the same port (the trip room is the
 * trip id in single quotes), the uploaded images under the image base URL it puts in the
 * settings, a payment-gateway page, and the two Google web services the app calls through
 * AppConfig.MAPS_BASE_URL (directions and distance matrix, computed from the coordinates). The
 * driver's app is another machine: its actions are the public methods acceptTrip, arrive,
 * startTrip, moveDriver and endTrip. Seed data (settings, countries, cities with vehicle types,
 * promo codes, document types, drivers) is in public fields a test may change.
 */
package com.easy.customer.backend;

import com.google.gson.Gson;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Backend {

    /** A JSON object; the getters read a value whatever JSON type it came as. */
    public static class JsonMap extends LinkedHashMap<String, Object> {
        public JsonMap(Object... kv) {
            with(kv);
        }

        public JsonMap with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        public String getString(String k) {
            Object v = get(k);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return v == null ? "" : v.toString();
        }

        public double getDouble(String k) {
            Object v = get(k);
            if (v instanceof Number) return ((Number) v).doubleValue();
            try {
                return Double.parseDouble(getString(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getInt(String k) {
            return (int) getDouble(k);
        }

        public boolean getBoolean(String k) {
            Object v = get(k);
            return v instanceof Boolean ? (Boolean) v : "true".equals(getString(k)) || getDouble(k) != 0;
        }

        public JsonMap copy() {
            JsonMap m = new JsonMap();
            m.putAll(this);
            return m;
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> getList(String k) {
            if (!(get(k) instanceof List)) put(k, new ArrayList<>());
            return (List<T>) get(k);
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    interface ApiHandler {
        JsonMap run(JsonMap r);
    }

    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQqzUiCTGMahjVMHw1AAB63t0BySdljwAAAABJRU5ErkJggg==");
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, ApiHandler> api = new HashMap<>();
    private Server server;
    private SocketIoNamespace io;
    /** Connected app sockets; kept here so that emit sends to each without the library's broadcast,
     *  whose lock order deadlocks against a client's disconnect. */
    private final java.util.Set<SocketIoSocket> clients = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private String base = "";
    private int seq;

    // Seed data: the admin's side, public so that a test can change it before or during a run.
    public final JsonMap settings = new JsonMap("admin_phone", "+251111234567", "allow_multiple_stops", true,
            "android_places_auto_complete_key", "places-key", "android_user_app_force_update", false,
            "android_user_app_google_key", "maps-key", "android_user_app_version_code", "3.0.4",
            "contact_us_email", "support@easy.example", "max_split_user", 3, "maximum_phone_number_length", 10,
            "minimum_phone_number_length", 9, "multiple_stop_count", 2, "scheduled_request_pre_start_minute", 15,
            "show_estimation_in_user_app", true, "split_payment", true, "stripe_publishable_key", "pk_test_local",
            "twilio_call_masking", false, "twilio_number", "+251110000000", "user_email_verification", false,
            "user_loyalty_type", 2, "user_loyalty_value", 0.1, "user_path", true, "user_sms", true, "user_social_login", false,
            // rules of this server (sent along, unread by the app)
            "otp_expiry_seconds", 300, "otp_max_attempts", 3, "referral_credit_to_referrer", 25.0,
            "referral_bonus_to_user", 20, "trips_for_referral", 2, "average_speed_kmh", 30, "city_radius_km", 50,
            "mobile_card_amounts", Arrays.asList(50, 100));
    public final List<JsonMap> gateways = new ArrayList<>(List.of(new JsonMap("id", 10, "name", "Stripe")));
    public final List<JsonMap> countries = new ArrayList<>();
    public final List<JsonMap> cities = new ArrayList<>();
    public final List<JsonMap> promos = new ArrayList<>();
    public final List<JsonMap> documentTypes = new ArrayList<>();
    // State.
    public final Map<String, JsonMap> users = new LinkedHashMap<>();
    public final Map<String, JsonMap> drivers = new LinkedHashMap<>();
    public final Map<String, JsonMap> trips = new LinkedHashMap<>();
    public final Map<String, JsonMap> charges = new LinkedHashMap<>();
    /** SMS and e-mails sent: {to, text}. */
    public final List<JsonMap> outbox = new ArrayList<>();
    /** SOS alerts sent: {user_id, trip_id, map, time, sent_to}. */
    public final List<JsonMap> sosAlerts = new ArrayList<>();
    /** Masked calls placed: {trip_id, from, to, via}. */
    public final List<JsonMap> calls = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonMap> otps = new LinkedHashMap<>();
    private final Map<String, String> verified = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public Backend() {
        country("Ethiopia", "+251", 9, "ETB");
        country("Kenya", "+254", 9, "KES");
        country("India", "+91", 10, "INR");
        country("United Kingdom", "+44", 10, "GBP");
        country("United States", "+1", 10, "USD");
        // type values: base price, km in base, per km, per minute, per waiting minute, minimum fare,
        // tax %, user tax %, cancellation fee, free waiting minutes
        city("Addis Ababa", "Ethiopia", "ETB", "Africa/Addis_Ababa", 9.0108, 38.7613,
                type("Economy", 50, 1, 15, 2, 1, 80, 15, 0, 30, 3), type("Comfort", 80, 1, 22, 3, 1.5, 120, 15, 0, 50, 3));
        city("Nairobi", "Kenya", "KES", "Africa/Nairobi", -1.2864, 36.8172,
                type("Economy", 150, 1, 45, 5, 3, 250, 16, 0, 100, 3), type("Comfort", 220, 1, 60, 7, 4, 350, 16, 0, 150, 3));
        long day = 86400000L, now = System.currentTimeMillis();
        promo("WELCOME10", 2, 10, now - day, now + 30 * day, "");
        promo("FLAT20", 1, 20, now - day, now + 30 * day, cities.get(0).getString("_id"));
        promo("OLD15", 2, 15, now - 30 * day, now - day, "");
        documentTypes.add(new JsonMap("_id", id("doc"), "name", "Identity card", "option", 0, "is_expired_date", true, "is_unique_code", true));
        documentTypes.add(new JsonMap("_id", id("doc"), "name", "Proof of address", "option", 1, "is_expired_date", false, "is_unique_code", false));
        registerDriver("Abebe", "Kebede", "+251", "911000001", "Toyota Vitz", "AA 2-12345", 9.0120, 38.7600);
        registerDriver("Sara", "Tesfaye", "+251", "911000002", "Suzuki Dzire", "AA 3-54321", 9.0090, 38.7650);
        handlers();
    }

    // ---------------------------------------------------------------- server

    public synchronized void start() throws Exception {
        EngineIoServer eio = new EngineIoServer(EngineIoServerOptions.newFromDefault().setCorsHandlingDisabled(true));
        io = new SocketIoServer(eio).namespace("/");
        io.on("connection", a -> {
            SocketIoSocket socket = (SocketIoSocket) a[0];
            clients.add(socket);
            socket.on("disconnect", b -> clients.remove(socket));
        });
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                eio.handleRequest(request, response);
            }
        }), "/socket.io/*");
        ServletHolder all = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                serve(request, response);
            }
        });
        all.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        ctx.addServlet(all, "/");
        server.setHandler(ctx);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        settings.with("image_base_url", base + "images/", "terms_and_condition_url", base + "terms",
                "privacy_policy_url", base + "privacy");
    }

    public String baseUrl() {
        return base;
    }

    public void stop() throws Exception {
        if (server != null) server.stop();
    }

    private void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI().substring(1);
        Object out;
        if (path.startsWith("images/")) {
            byte[] b = files.get(path.substring(7));
            if (b == null) {
                response.sendError(404);
                return;
            }
            response.setContentType(path.endsWith(".png") ? "image/png" : "image/jpeg");
            response.getOutputStream().write(b);
            return;
        } else if (path.startsWith("pay/")) {
            response.setContentType("text/html; charset=utf-8");
            response.getWriter().write(gatewayPage(path.substring(4), request.getMethod(), request.getParameter("card_number")));
            return;
        } else if (path.equals("maps/api/directions/json")) {
            out = directions(query(request));
        } else if (path.equals("maps/api/distancematrix/json")) {
            out = distanceMatrix(query(request));
        } else {
            ApiHandler handler = api.get(path);
            if (handler == null) {
                response.sendError(404);
                return;
            }
            JsonMap r = body(request);
            synchronized (this) {
                try {
                    out = handler.run(r);
                } catch (ApiError e) {
                    out = new JsonMap("success", false, "error_code", e.code);
                }
            }
        }
        response.setContentType("application/json; charset=utf-8");
        response.getWriter().write(gson.toJson(out));
    }

    private JsonMap query(HttpServletRequest request) {
        JsonMap m = new JsonMap();
        request.getParameterMap().forEach((k, v) -> m.put(k, v[0]));
        return m;
    }

    private JsonMap body(HttpServletRequest request) throws IOException {
        JsonMap m = new JsonMap();
        if (request.getContentType() != null && request.getContentType().startsWith("multipart/")) {
            try {
                for (Part part : request.getParts()) {
                    byte[] data = part.getInputStream().readAllBytes();
                    if (part.getSubmittedFileName() == null) {
                        m.put(part.getName(), new String(data, StandardCharsets.UTF_8));
                    } else {
                        synchronized (this) {
                            String name = "uploads/" + id("img") + (part.getSubmittedFileName().endsWith(".png") ? ".png" : ".jpg");
                            files.put(name, data);
                            m.put(part.getName(), name);
                        }
                    }
                }
            } catch (jakarta.servlet.ServletException e) {
                throw new IOException(e);
            }
            return m;
        }
        String text = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!text.isBlank()) ((Map<?, ?>) gson.fromJson(text, Map.class)).forEach((k, v) -> m.put((String) k, toJsonMaps(v)));
        return m;
    }

    private static Object toJsonMaps(Object v) {
        if (v instanceof Map) {
            JsonMap m = new JsonMap();
            ((Map<?, ?>) v).forEach((k, x) -> m.put((String) k, toJsonMaps(x)));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object x : (Collection<?>) v) l.add(toJsonMaps(x));
            return l;
        }
        return v;
    }

    /** Tells the trip's room (socket event "'<trip id>'") that the trip changed. */
    private void emit(JsonMap t, boolean updated) {
        JsonMap d = drivers.get(t.getString("confirmed_provider"));
        JsonMap payload = new JsonMap("is_trip_updated", updated, "trip_id", t.getString("_id"), "is_provider_status", t.getInt("is_provider_status"),
                "total_distance", t.getDouble("total_distance"), "total_time", t.getDouble("total_time"));
        if (d != null) payload.with("providerLocation", d.get("providerLocation"), "bearing", d.getDouble("bearing"));
        if (io == null) return;
        try {
            JSONObject json = new JSONObject(gson.toJson(payload));
            for (SocketIoSocket socket : clients) socket.send("'" + t.getString("_id") + "'", json);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String id(String prefix) {
        return prefix + "_" + (++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static ApiError err(int code) {
        return new ApiError(code);
    }

    private static JsonMap ok(Object... kv) {
        return new JsonMap("success", true).with(kv);
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static double twoDecimals(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String normalizePhone(String phone) {
        return phone.replaceAll("[^0-9+]", "");
    }

    private JsonMap userByPhone(String cc, String phone) {
        for (JsonMap u : users.values())
            if (normalizePhone(u.getString("country_phone_code")).equals(normalizePhone(cc)) && normalizePhone(u.getString("phone")).equals(normalizePhone(phone))) return u;
        return null;
    }

    private JsonMap userByEmail(String email) {
        for (JsonMap u : users.values()) if (!email.isEmpty() && u.getString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user whose user_id and session token the request carries; 451 unknown or ended session, 474 replaced by a newer login. */
    private JsonMap auth(JsonMap r) {
        JsonMap u = users.get(r.getString("user_id"));
        String token = r.getString("token");
        if (u == null || token.isEmpty() || !token.equals(u.getString("token")))
            throw err(u != null && u.getString("_id").equals(tokens.get(token)) ? 474 : 451);
        return u;
    }

    private String newSession(JsonMap u, JsonMap r) {
        String token = hex(16);
        tokens.put(token, u.getString("_id"));
        u.put("token", token);
        if (!r.getString("device_token").isEmpty()) u.put("device_token", r.getString("device_token"));
        return token;
    }

    private JsonMap tripOf(JsonMap r, JsonMap u) {
        JsonMap t = trips.get(r.getString("trip_id"));
        if (t == null || !(t.getString("user_id").equals(u.getString("_id")) || splitUser(t, u.getString("_id")) != null)) throw err(605);
        return t;
    }

    private JsonMap splitUser(JsonMap t, String userId) {
        return find(t.getList("split_payment_users"), "user_id", userId);
    }

    private JsonMap cityOf(JsonMap t) {
        return need(find(cities, "_id", t.getString("city_id")), 605);
    }

    private JsonMap typeOf(JsonMap t) {
        return need(find(cityOf(t).getList("types"), "_id", t.getString("service_type_id")), 605);
    }

    private JsonMap cityAt(double lat, double lng) {
        JsonMap best = null;
        double bestKm = settings.getDouble("city_radius_km");
        for (JsonMap c : cities) {
            double km = meters(lat, lng, c.getDouble("latitude"), c.getDouble("longitude")) / 1000;
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    private JsonMap cityDetail(JsonMap c) {
        return new JsonMap("_id", c.get("_id"), "cityname", c.get("cityname"), "countryname", c.get("countryname"), "timezone", c.get("timezone"),
                "is_ask_user_for_fixed_fare", c.get("is_ask_user_for_fixed_fare"), "is_payment_mode_card", c.get("is_payment_mode_card"),
                "is_payment_mode_cash", c.get("is_payment_mode_cash"), "is_promo_apply_for_card", c.get("is_promo_apply_for_card"),
                "is_promo_apply_for_cash", c.get("is_promo_apply_for_cash"), "currency", c.get("currency"), "unit", c.get("unit"));
    }

    private int docsUploaded(JsonMap u) {
        for (JsonMap t : documentTypes)
            if (t.getInt("option") != 1 && find(u.getList("documents"), "_id", t.getString("_id")) == null)
                return 0;
        return 1;
    }

    private JsonMap userDetail(JsonMap u) {
        JsonMap d = new JsonMap("user_id", u.get("_id"), "_id", u.get("_id"));
        for (String k : "first_name last_name email phone country_phone_code picture token referral_code is_referral social_ids wallet_currency_code loyalty_balance city country home_address home_latitude home_longitude work_address work_latitude work_longitude".split(" "))
            d.put(k, u.get(k));
        int remaining = u.getInt("remaining_trip_for_referral");
        boolean pending = !u.getString("referred_by").isEmpty() && remaining > 0;
        JsonMap t = trips.get(u.getString("trip_id"));
        d.with("is_document_uploaded", docsUploaded(u), "is_approved", 1, "referral_bonus_to_user", settings.getDouble("referral_bonus_to_user"),
                "remaining_trip_for_referral", remaining, "is_referral_awarded", !pending,
                "pending_referal_balance", pending ? settings.getDouble("referral_bonus_to_user") : 0, "country_detail", new JsonMap("is_referral", true),
                "trip_id", t == null ? "" : t.getString("_id"), "provider_id", t == null ? "" : t.getString("confirmed_provider"),
                "is_provider_accepted", t == null ? 0 : t.getInt("is_provider_accepted"), "is_provider_status", t == null ? 0 : t.getInt("is_provider_status"),
                "is_trip_end", t == null ? 0 : t.getInt("is_trip_end"));
        return d;
    }

    private JsonMap withUser(JsonMap res, JsonMap u) {
        res.put("user_detail", userDetail(u));
        JsonMap sp = splitRequestFor(u);
        if (sp != null) res.put("split_payment_request", sp);
        return res;
    }

    /** The split request another rider sent this user, while the trip runs or the user's share is unpaid. */
    private JsonMap splitRequestFor(JsonMap u) {
        for (JsonMap t : trips.values()) {
            JsonMap s = splitUser(t, u.getString("_id"));
            if (s == null || t.getInt("is_trip_cancelled") == 1 || (t.getInt("is_trip_end") == 1 && (s.getInt("status") != 1 || s.getInt("payment_status") == 1)))
                continue;
            JsonMap owner = users.get(t.getString("user_id"));
            JsonMap req = new JsonMap().with("_id", t.getString("_id"), "user_id", t.getString("user_id"), "status", s.get("status"), "payment_mode", s.get("payment_mode"),
                    "payment_status", s.get("payment_status"), "total", s.get("total"), "currency", t.get("currencycode"), "is_trip_end", t.get("is_trip_end"));
            if (owner != null) for (String k : "first_name last_name phone country_phone_code picture".split(" ")) req.put(k, owner.get(k));
            return req;
        }
        return null;
    }

    private static JsonMap find(List<JsonMap> list, String key, String value) {
        for (JsonMap m : list) if (m.getString(key).equals(value)) return m;
        return null;
    }

    private static JsonMap need(JsonMap found, int code) {
        if (found == null) throw err(code);
        return found;
    }

    private JsonMap tripOut(JsonMap t, JsonMap u) {
        JsonMap o = t.copy();
        o.put("is_favourite_provider", u != null && u.getList("favourites").contains(t.getString("confirmed_provider")));
        o.remove("google_path");
        return o;
    }

    private void changeWallet(JsonMap u, double amount, int comment, int status, String text) {
        double before = u.getDouble("wallet");
        u.put("wallet", twoDecimals(before + (status == 1 ? amount : -amount)));
        String cur = u.getString("wallet_currency_code");
        u.<JsonMap>getList("wallet_history").add(0, new JsonMap("_id", id("wh"), "unique_id", u.getList("wallet_history").size() + 1, "added_wallet", twoDecimals(amount),
                "total_wallet_amount", u.getDouble("wallet"), "wallet_amount", before, "wallet_status", status, "wallet_comment_id", comment,
                "wallet_description", text, "created_at", iso(System.currentTimeMillis()), "current_rate", 1.0,
                "from_currency_code", cur, "to_currency_code", cur));
    }

    private JsonMap defaultCard(JsonMap u) {
        for (JsonMap c : u.<JsonMap>getList("cards")) if (c.getInt("is_default") == 1) return c;
        return null;
    }

    private JsonMap addCardRecord(JsonMap u, String lastFour, String brand, String method, int gateway) {
        JsonMap c = new JsonMap("_id", id("card"), "last_four", lastFour, "card_type", brand, "payment_method", method, "payment_gateway_type", gateway,
                "is_default", u.getList("cards").isEmpty() ? 1 : 0, "verified", false);
        u.<JsonMap>getList("cards").add(c);
        return c;
    }

    private void issueOtp(String cc, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.remove(normalizePhone(cc) + normalizePhone(phone));
        otps.put(normalizePhone(cc) + normalizePhone(phone), new JsonMap("country_phone_code", cc, "phone", phone, "code", code, "attempts", 0,
                "expires", System.currentTimeMillis() + settings.getInt("otp_expiry_seconds") * 1000L));
        outbox.add(new JsonMap("to", cc + phone, "text", "Your verification code is " + code));
    }

    private JsonMap otpSent(String cc, String phone) {
        issueOtp(cc, phone);
        return ok("otpForSMS", settings.getBoolean("user_sms") ? "" : lastOtp(phone), "is_user_exist", userByPhone(cc, phone) != null);
    }

    // ---------------------------------------------------------------- seed helpers

    private void country(String name, String code, int length, String currency) {
        countries.add(new JsonMap("_id", id("country"), "country_name", name, "country_phone_code", code, "phone_number_length", length,
                "phone_number_min_length", length, "currency_code", currency));
    }

    private static JsonMap type(String name, double... v) {
        return new JsonMap("service_type_name", name, "typename", name, "base_price", v[0], "base_price_distance", v[1],
                "price_per_unit_distance", v[2], "price_for_total_time", v[3], "price_for_waiting_time", v[4], "min_fare", v[5],
                "tax", v[6], "user_tax", v[7], "cancellation_fee", v[8], "waiting_time_start_after_minute", v[9], "base_price_time", 0.0);
    }

    private void city(String name, String country, String currency, String zone, double lat, double lng, JsonMap... types) {
        JsonMap c = new JsonMap("_id", id("city"), "cityname", name, "countryname", country, "currency", currency, "timezone", zone,
                "latitude", lat, "longitude", lng, "unit", 1, "is_ask_user_for_fixed_fare", false, "is_payment_mode_card", 1,
                "is_payment_mode_cash", 1, "is_promo_apply_for_card", 1, "is_promo_apply_for_cash", 1, "is_tip", true);
        for (JsonMap t : types) {
            t.put("_id", id("type"));
            t.with("type_image_url", "types/" + t.getString("_id") + ".png", "map_pin_image_url", "pins/" + t.getString("_id") + ".png");
            files.put(t.getString("type_image_url"), PNG);
            files.put(t.getString("map_pin_image_url"), PNG);
            c.getList("types").add(t);
        }
        cities.add(c);
    }

    private void promo(String code, int type, double value, long from, long to, String cityId) {
        promos.add(new JsonMap("_id", id("promo"), "promo_code", code, "code_type", type, "code_value", value, "start_date", iso(from),
                "expiry_date", iso(to), "_from", from, "_to", to, "city_id", cityId, "max_use_per_user", 1));
    }

    // ---------------------------------------------------------------- test and admin side

    /** Creates a customer as the admin would; returns the user id. A phone number belongs to one user, as at sign-up. */
    public synchronized String addUser(String countryPhoneCode, String phone, String password, String firstName, String lastName, String email) {
        if (userByPhone(countryPhoneCode, phone) != null) throw new IllegalArgumentException("A user has " + countryPhoneCode + " " + phone + " already");
        String cur = "USD";
        for (JsonMap c : countries) if (c.getString("country_phone_code").equals(countryPhoneCode)) cur = c.getString("currency_code");
        JsonMap u = new JsonMap("_id", id("user"), "first_name", firstName, "last_name", lastName, "email", email, "phone", phone,
                "country_phone_code", countryPhoneCode, "password", password, "picture", "", "social_ids", new ArrayList<>(),
                "referral_code", (firstName.replaceAll("[^A-Za-z]", "") + "XXX").substring(0, 3).toUpperCase(Locale.US) + (1000 + seq),
                "is_referral", 0, "wallet", 0.0, "wallet_currency_code", cur, "is_use_wallet", 0, "loyalty_balance", 0,
                "referral_credit", 0.0, "referred_by", "", "trip_id", "", "city", "", "country", "");
        users.put(u.getString("_id"), u);
        return u.getString("_id");
    }

    /** A Stripe card the user saved, as the add-card screen leaves it (the first one is the default); returns it. */
    public synchronized JsonMap addCard(String phone, String lastFour) {
        return addCardRecord(user(phone), lastFour, "Visa", "pm_" + lastFour + "_" + phone, 10);
    }

    /** Starts a session for the user as a login would; returns its token. */
    public synchronized String session(String userId) {
        return newSession(users.get(userId), new JsonMap());
    }

    public synchronized JsonMap user(String phone) {
        for (JsonMap u : users.values()) if (normalizePhone(u.getString("phone")).equals(normalizePhone(phone))) return u;
        return null;
    }

    public synchronized JsonMap trip(String tripId) {
        return trips.get(tripId);
    }

    public synchronized JsonMap driver(String driverId) {
        return drivers.get(driverId);
    }

    /** The code of the last OTP sent to this phone number (any country code), or null. */
    public synchronized String lastOtp(String phone) {
        String code = null;
        for (JsonMap o : otps.values()) if (normalizePhone(o.getString("phone")).equals(normalizePhone(phone))) code = o.getString("code");
        return code;
    }

    /** Books a trip for the user as the app's createTrip call does; returns the trip id. */
    public synchronized String bookTrip(String userId, String typeId, double lat, double lng, String address,
                                        Double dLat, Double dLng, String dAddress, int paymentMode) {
        return createTrip(users.get(userId), new JsonMap("service_type_id", typeId, "latitude", lat, "longitude", lng, "source_address", address,
                "d_latitude", dLat, "d_longitude", dLng, "destination_address", dAddress, "payment_mode", paymentMode));
    }

    /** The gateway's page: a card number completes the payment or card authorization behind the reference. */
    public synchronized String completeGatewayPayment(String reference, String cardNumber) {
        JsonMap c = charges.get(reference);
        if (c == null || !c.getString("status").equals("pending")) return "unknown";
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        if (digits.length() < 12) return "invalid";
        c.with("last_four", digits.substring(digits.length() - 4), "brand",
                digits.startsWith("4") ? "Visa" : digits.startsWith("5") ? "Mastercard" : digits.startsWith("3") ? "Amex" : "Card");
        complete(c);
        return "success";
    }

    private String gatewayPage(String reference, String method, String cardNumber) {
        if (reference.startsWith("done")) return "<html><body>Done</body></html>";
        if ("POST".equals(method)) {
            String status = completeGatewayPayment(reference, cardNumber);
            // As a gateway does: a mistyped number is asked again; a payment that can't go on ends as failed.
            if (status.equals("invalid")) return "<html><body>Card number is not valid" + form(reference) + "</body></html>";
            if (status.equals("unknown")) status = "failed";
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + base + "pay/done?reference=" + reference + "&status=" + status
                    + "\"></head><body>" + status + "</body></html>";
        }
        return "<html><body>" + form(reference) + "</body></html>";
    }

    private String form(String reference) {
        JsonMap c = charges.get(reference);
        return "<form method=\"post\" action=\"" + base + "pay/" + reference + "\"><input name=\"card_number\" placeholder=\"Card number\"/>"
                + "<button type=\"submit\">Pay " + (c == null ? "" : c.getString("amount")) + "</button></form>";
    }

    // ---------------------------------------------------------------- driver side

    /** Registers a driver (the driver app's sign-up); returns the driver id. */
    public synchronized String registerDriver(String firstName, String lastName, String countryPhoneCode, String phone,
                                              String carModel, String carNumber, double lat, double lng) {
        String id = id("driver");
        files.put("drivers/" + id + ".png", PNG);
        drivers.put(id, new JsonMap("_id", id, "first_name", firstName, "last_name", lastName, "country_phone_code", countryPhoneCode,
                "phone", phone, "email", firstName.toLowerCase(Locale.US) + "@drivers.example", "picture", "drivers/" + id + ".png",
                "car_model", carModel, "car_number", carNumber, "rate", 5.0, "rate_count", 0, "providerLocation", Arrays.asList(lat, lng),
                "bearing", 0.0, "unique_id", drivers.size() + 1, "trip_id", "",
                "vehicle_detail", List.of(new JsonMap("name", carModel, "color", "White", "plate_no", carNumber, "is_selected", true))));
        return id;
    }

    private JsonMap driverTrip(String tripId, int status) {
        JsonMap t = trips.get(tripId);
        if (t == null || t.getInt("is_trip_cancelled") == 1 || t.getInt("is_provider_status") != status)
            throw new IllegalStateException("trip " + tripId + " is not at status " + status);
        return t;
    }

    public synchronized void acceptTrip(String tripId, String driverId) {
        JsonMap t = driverTrip(tripId, 0), d = drivers.get(driverId);
        if (d == null || !d.getString("trip_id").isEmpty()) throw new IllegalStateException("driver " + driverId + " is not free");
        d.put("trip_id", tripId);
        JsonMap u = users.get(t.getString("user_id"));
        if (u.getString("trip_id").isEmpty()) u.put("trip_id", tripId);
        t.with("confirmed_provider", driverId, "current_provider", driverId, "provider_first_name", d.get("first_name"),
                "provider_last_name", d.get("last_name"), "is_provider_accepted", 1, "is_provider_status", 1,
                "accepted_time", iso(System.currentTimeMillis()));
        emit(t, true);
    }

    public synchronized void arrive(String tripId) {
        JsonMap t = driverTrip(tripId, 1);
        drivers.get(t.getString("confirmed_provider")).put("providerLocation", t.get("sourceLocation"));
        t.with("is_provider_status", 4, "_arrived", System.currentTimeMillis());
        emit(t, true);
    }

    public synchronized void startTrip(String tripId) {
        JsonMap t = driverTrip(tripId, 4);
        long now = System.currentTimeMillis();
        double waited = (now - (long) t.getDouble("_arrived")) / 60000.0 - typeOf(t).getDouble("waiting_time_start_after_minute");
        t.with("is_provider_status", 6, "_started", now, "_wait_minutes", Math.max(0, Math.ceil(waited)),
                "provider_trip_start_time", iso(now), "startTripToEndTripLocations", new ArrayList<>(List.of(t.get("sourceLocation"))));
        emit(t, true);
    }

    /** The driver's location update; during a started trip it extends the trip's path and distance. */
    public synchronized void moveDriver(String driverId, double lat, double lng) {
        JsonMap d = drivers.get(driverId);
        List<Double> from = d.getList("providerLocation");
        d.with("bearing", bearing(from.get(0), from.get(1), lat, lng), "providerLocation", Arrays.asList(lat, lng));
        JsonMap t = trips.get(d.getString("trip_id"));
        if (t == null) return;
        if (t.getInt("is_provider_status") == 6) {
            t.<Object>getList("startTripToEndTripLocations").add(Arrays.asList(lat, lng));
            t.with("total_distance", twoDecimals(pathKm(t)), "total_time", Math.floor((System.currentTimeMillis() - (long) t.getDouble("_started")) / 60000.0));
        }
        emit(t, false);
    }

    /** Ends the trip at its destination (or where the driver is), computes the invoice and takes what it can of the payment. */
    public synchronized void endTrip(String tripId) {
        JsonMap t = driverTrip(tripId, 6), ty = typeOf(t), u = users.get(t.getString("user_id")), d = drivers.get(t.getString("confirmed_provider"));
        long now = System.currentTimeMillis();
        Object end = t.<Double>getList("destinationLocation").isEmpty() ? d.get("providerLocation") : t.get("destinationLocation");
        t.<Object>getList("startTripToEndTripLocations").add(end);
        t.put("destinationLocation", end); // a trip booked without a destination ends where the driver is
        d.with("providerLocation", end, "trip_id", "");
        double km = pathKm(t), minutes = Math.max(Math.ceil((now - (long) t.getDouble("_started")) / 60000.0), Math.round(km / settings.getDouble("average_speed_kmh") * 60));
        t.putAll(fare(ty, t, km, minutes, t.getDouble("_wait_minutes")));
        double total = t.getDouble("total_after_surge_fees") + t.getDouble("tax_fee") + t.getDouble("user_tax_fee");
        double promo = promoValue(t, total);
        total = twoDecimals(total - promo);
        int points = settings.getInt("user_loyalty_type") == 1 ? settings.getInt("user_loyalty_value") : (int) Math.floor(total * settings.getDouble("user_loyalty_value"));
        t.with("total_distance", twoDecimals(km), "total_time", minutes, "promo_payment", twoDecimals(promo), "total", total, "is_trip_end", 1,
                "is_trip_completed", 1, "is_provider_status", 9, "provider_trip_end_time", iso(now),
                "invoice_number", String.format("INV%06d", t.getInt("unique_id")), "user_loyalty_point", points);
        double due = total;
        List<JsonMap> accepted = new ArrayList<>();
        for (JsonMap s : t.<JsonMap>getList("split_payment_users")) if (s.getInt("status") == 1) accepted.add(s);
        double share = twoDecimals(total / (accepted.size() + 1));
        for (JsonMap s : accepted) {
            s.with("total", share, "_due", share, "is_trip_end", 1, "payment_status", "1".equals(s.getString("payment_mode")) ? 1 : 2);
            if (s.getInt("payment_status") == 1) t.put("cash_payment", twoDecimals(t.getDouble("cash_payment") + share));
            due -= share;
        }
        if (u.getInt("is_use_wallet") == 1 && u.getDouble("wallet") > 0 && due > 0) {
            double w = Math.min(u.getDouble("wallet"), due);
            changeWallet(u, w, 4, 2, "Trip " + t.getString("unique_id"));
            t.put("wallet_payment", twoDecimals(w));
            due -= w;
        }
        t.put("_due", twoDecimals(due));
        if (due <= 0.005) t.with("_due", 0.0, "payment_status", 1);
        else if (t.getInt("payment_mode") == 1) t.with("cash_payment", twoDecimals(t.getDouble("cash_payment") + due), "_due", 0.0, "payment_status", 1);
        else t.put("payment_status", 2);
        u.put("loyalty_balance", u.getInt("loyalty_balance") + points);
        if (!u.getString("referred_by").isEmpty() && u.getInt("remaining_trip_for_referral") > 0) {
            u.put("remaining_trip_for_referral", u.getInt("remaining_trip_for_referral") - 1);
            if (u.getInt("remaining_trip_for_referral") == 0)
                u.put("loyalty_balance", u.getInt("loyalty_balance") + settings.getInt("referral_bonus_to_user"));
        }
        emit(t, true);
    }

    private JsonMap fare(JsonMap ty, JsonMap t, double km, double minutes, double waitMinutes) {
        double dist = Math.max(0, km - ty.getDouble("base_price_distance")) * ty.getDouble("price_per_unit_distance");
        double time = minutes * ty.getDouble("price_for_total_time"), wait = waitMinutes * ty.getDouble("price_for_waiting_time");
        double sub = t.getBoolean("is_fixed_fare") ? t.getDouble("fixed_price") : ty.getDouble("base_price") + dist + time + wait;
        boolean min = !t.getBoolean("is_fixed_fare") && sub < ty.getDouble("min_fare");
        if (min) sub = ty.getDouble("min_fare");
        boolean fixed = t.getBoolean("is_fixed_fare");
        return new JsonMap("distance_cost", fixed ? 0.0 : twoDecimals(dist), "time_cost", fixed ? 0.0 : twoDecimals(time), "waiting_time_cost", fixed ? 0.0 : twoDecimals(wait),
                "total_after_surge_fees", twoDecimals(sub), "is_min_fare_used", min ? 1 : 0, "tax_fee", twoDecimals(sub * ty.getDouble("tax") / 100),
                "user_tax_fee", twoDecimals(sub * ty.getDouble("user_tax") / 100), "surge_multiplier", 1.0, "surge_fee", 0.0);
    }

    private double promoValue(JsonMap t, double total) {
        for (JsonMap p : promos)
            if (p.getString("_id").equals(t.getString("promo_id")))
                return Math.min(total, p.getInt("code_type") == 2 ? total * p.getDouble("code_value") / 100 : p.getDouble("code_value"));
        return 0;
    }

    // ---------------------------------------------------------------- trips

    private String createTrip(JsonMap u, JsonMap r) {
        JsonMap current = trips.get(u.getString("trip_id"));
        if (current != null && current.getInt("is_trip_cancelled") == 0 && current.getInt("is_trip_end") == 0) throw err(611);
        JsonMap city = cityAt(r.getDouble("latitude"), r.getDouble("longitude"));
        if (city == null) throw err(610);
        JsonMap type = need(find(city.getList("types"), "_id", r.getString("service_type_id")), 604);
        int mode = r.getInt("payment_mode");
        if (mode == 0 && (city.getInt("is_payment_mode_card") == 0 || defaultCard(u) == null)) throw err(609);
        if (mode == 1 && city.getInt("is_payment_mode_cash") == 0) throw err(604);
        boolean hasDest = r.get("d_latitude") != null && r.getDouble("d_latitude") != 0;
        List<Double> dest = hasDest ? Arrays.asList(r.getDouble("d_latitude"), r.getDouble("d_longitude")) : new ArrayList<>();
        boolean scheduled = r.getBoolean("is_schedule_trip");
        Object stops = r.get("trip_stop_addresses") instanceof String ? toJsonMaps(gson.fromJson(r.getString("trip_stop_addresses"), List.class)) : r.get("trip_stop_addresses");
        long now = System.currentTimeMillis();
        JsonMap t = new JsonMap("_id", id("trip"), "unique_id", trips.size() + 1, "user_id", u.getString("_id"), "user_first_name", u.get("first_name"),
                "user_last_name", u.get("last_name"), "city_id", city.get("_id"), "service_type_id", type.get("_id"),
                "type_name", type.get("service_type_name"), "currencycode", city.get("currency"), "currency", city.get("currency"),
                "unit", city.get("unit"), "timezone", city.get("timezone"), "source_address", r.getString("source_address"),
                "sourceLocation", Arrays.asList(r.getDouble("latitude"), r.getDouble("longitude")), "destination_address", r.getString("destination_address"),
                "destinationLocation", dest, "initial_destination_address", r.getString("destination_address"), "initialDestinationLocation", dest,
                "trip_stop_addresses", stops instanceof List ? stops : new ArrayList<>(),
                "actual_trip_stop_address", new ArrayList<>(), "split_payment_users", new ArrayList<>(), "payment_mode", mode,
                "payment_gateway_type", gateways.isEmpty() ? 0 : gateways.get(0).getInt("id"), "payment_status", 0,
                "is_provider_accepted", 0, "is_provider_status", 0, "confirmed_provider", "", "is_trip_end", 0, "is_trip_completed", 0,
                "is_trip_cancelled", 0, "is_trip_cancelled_by_user", 0, "is_trip_cancelled_by_provider", 0, "is_cancellation_fee", 0,
                "is_provider_rated", 0, "is_tip", city.getBoolean("is_tip"), "tip_amount", 0.0, "promo_id", "", "promo_payment", 0.0, "referral_payment", 0.0,
                "wallet_payment", 0.0, "card_payment", 0.0, "cash_payment", 0.0, "remaining_payment", 0.0, "total", 0.0,
                "total_distance", 0.0, "total_time", 0.0, "is_fixed_fare", r.getBoolean("is_fixed_fare"), "fixed_price", r.getDouble("fixed_price"),
                "trip_type", 0, "trip_type_amount", 0.0, "is_ride_share", false, "is_schedule_trip", scheduled,
                "user_create_time", iso(now), "startTripToEndTripLocations", new ArrayList<>());
        if (scheduled) t.put("server_start_time_for_schedule", iso(r.get("start_time") == null ? now : (long) r.getDouble("start_time")));
        else u.put("trip_id", t.getString("_id"));
        if (hasDest)
            t.put("estimated_fare", twoDecimals(fare(type, t, meters(r.getDouble("latitude"), r.getDouble("longitude"), r.getDouble("d_latitude"), r.getDouble("d_longitude")) / 1000,
                    0, 0).getDouble("total_after_surge_fees")));
        trips.put(t.getString("_id"), t);
        return t.getString("_id");
    }

    private JsonMap tripResponse(JsonMap t, JsonMap u) {
        JsonMap ty = typeOf(t);
        double waited = t.getInt("is_provider_status") == 4 ? (System.currentTimeMillis() - (long) t.getDouble("_arrived")) / 1000.0 : 0;
        return ok("trip", tripOut(t, u), "city_detail", cityDetail(cityOf(t)), "payment_gateway", gateways,
                "cancellation_fee", ty.getDouble("cancellation_fee"), "is_promo_used", t.getString("promo_id").isEmpty() ? 0 : 1,
                "map_pin_image_url", ty.get("map_pin_image_url"), "price_for_waiting_time", ty.getDouble("price_for_waiting_time"),
                "total_wait_time", (int) (waited - ty.getDouble("waiting_time_start_after_minute") * 60));
    }

    /** The party paying for a trip: the rider (the trip) or an accepted split user's entry. */
    private JsonMap payer(JsonMap t, JsonMap u) {
        if (t.getString("user_id").equals(u.getString("_id"))) return t;
        JsonMap s = splitUser(t, u.getString("_id"));
        if (s == null || s.getInt("status") != 1) throw err(605);
        return s;
    }

    private void paid(JsonMap t, JsonMap p, String how) {
        t.put(how, twoDecimals(t.getDouble(how) + p.getDouble("_due")));
        p.with("_due", 0.0, "payment_status", 1);
        if (p != t) p.put("payment_mode", how.equals("cash_payment") ? "1" : "0");
        closeIfDone(t);
        emit(t, true);
    }

    /**
     * The trip stops being the rider's current one once its driver is rated (the app leaves a rated
     * trip for the map, which opens the rider's current trip again), or once it is over, paid, and
     * its invoice seen.
     */
    private void closeIfDone(JsonMap t) {
        JsonMap u = users.get(t.getString("user_id"));
        boolean over = t.getInt("is_trip_cancelled") == 1 || (t.getInt("is_trip_end") == 1 && t.getBoolean("_invoice_seen"));
        if (u != null && (t.getInt("is_provider_rated") == 1 || over && t.getInt("payment_status") == 1) && u.getString("trip_id").equals(t.getString("_id"))) u.put("trip_id", "");
    }

    /** Starts a payment by the first gateway: 10 Stripe intent, 11 saved-card charge (OTP on an unverified card), 12 web form. */
    private JsonMap startCharge(JsonMap u, String purpose, JsonMap t, double amount, int gateway) {
        if (amount <= 0) throw err(604);
        JsonMap c = new JsonMap("_id", "pi_" + hex(8), "user_id", u.getString("_id"), "purpose", purpose, "trip_id", t == null ? "" : t.getString("_id"),
                "amount", twoDecimals(amount), "gateway", gateway, "status", "pending");
        JsonMap card = defaultCard(u);
        if (gateway != 12 && card == null && !purpose.equals("card")) throw err(609);
        charges.put(c.getString("_id"), c);
        JsonMap res = ok("reference", c.getString("_id"), "wallet", u.getDouble("wallet"), "wallet_currency_code", u.get("wallet_currency_code"),
                "payment_gateway_type", gateway, "payment_status", t == null ? 0 : payer(t, u).getInt("payment_status"));
        if (purpose.equals("card")) return res.with("authorization_url", base + "pay/" + c.getString("_id"));
        if (gateway == 10) return res.with("payment_method", card.get("payment_method"), "client_secret", c.getString("_id") + "_secret_" + hex(6));
        if (gateway == 12) return res.with("html_form", form(c.getString("_id")));
        if (!card.getBoolean("verified")) {
            c.put("status", "otp");
            issueOtp(u.getString("country_phone_code"), u.getString("phone"));
            return new JsonMap("success", false, "required_param", "otp", "reference", c.getString("_id"));
        }
        complete(c);
        return res.with("wallet", u.getDouble("wallet"), "payment_status", 1, "message", purpose.equals("wallet") ? "91" : "109");
    }

    private void complete(JsonMap c) {
        c.put("status", "succeeded");
        JsonMap u = users.get(c.getString("user_id")), t = trips.get(c.getString("trip_id"));
        switch (c.getString("purpose")) {
            case "wallet":
                changeWallet(u, c.getDouble("amount"), 2, 1, "Added by card");
                break;
            case "trip":
                paid(t, payer(t, u), "card_payment");
                break;
            case "tip":
                t.put("tip_amount", twoDecimals(t.getDouble("tip_amount") + c.getDouble("amount")));
                break;
            default:
                addCardRecord(u, c.getString("last_four"), c.getString("brand"), "auth_" + c.getString("_id"), 11).put("verified", true);
        }
    }

    private JsonMap pendingCharge(JsonMap u, JsonMap t, String purpose) {
        JsonMap found = null;
        for (JsonMap c : charges.values())
            if (c.getString("user_id").equals(u.getString("_id")) && c.getString("trip_id").equals(t.getString("_id")) && c.getString("purpose").equals(purpose) && c.getString("status").equals("pending"))
                found = c;
        if (found == null) throw err(435);
        return found;
    }

    private int gateway(JsonMap r) {
        return r.getInt("payment_gateway_type") != 0 ? r.getInt("payment_gateway_type") : gateways.isEmpty() ? 10 : gateways.get(0).getInt("id");
    }

    private void rate(JsonMap t, JsonMap r) {
        if (t.getInt("is_trip_completed") != 1 || t.getInt("is_provider_rated") == 1 || r.getDouble("rating") <= 0) throw err(604);
        JsonMap d = drivers.get(t.getString("confirmed_provider"));
        t.with("is_provider_rated", 1, "user_rating", r.getDouble("rating"), "user_review", r.getString("review"));
        if (d != null) d.with("rate", twoDecimals((d.getDouble("rate") * d.getInt("rate_count") + r.getDouble("rating")) / (d.getInt("rate_count") + 1)), "rate_count", d.getInt("rate_count") + 1);
        closeIfDone(t);
    }

    // ---------------------------------------------------------------- API methods

    private void on(String name, ApiHandler handler) {
        api.put(name, handler);
    }

    private void handlers() {
        // Account
        on("getUserSettings", r -> {
            JsonMap res = ok("setting_detail", settings);
            JsonMap u = users.get(r.getString("user_id"));
            if (u == null || r.getString("token").isEmpty() || !r.getString("token").equals(u.getString("token"))) return res;
            u.put("app_version", r.getString("app_version"));
            return withUser(res, u);
        });
        on("getCountries", r -> ok("country", countries));
        on("login", r -> {
            JsonMap u = userByPhone(r.getString("country_phone_code"), r.getString("email"));
            if (u == null) throw err(602);
            if (u.getString("password").isEmpty() || !u.getString("password").equals(r.getString("password"))) throw err(601);
            newSession(u, r);
            return withUser(ok(), u);
        });
        on("forgotPassword", r -> {
            JsonMap u = userByEmail(r.getString("email"));
            if (u == null) throw err(602);
            outbox.add(new JsonMap("to", u.getString("email"), "text", "Reset your password: " + base + "reset?code=" + hex(8)));
            return ok("message", "103");
        });
        on("requestPasswordResetOtp", r -> {
            if (userByPhone(r.getString("country_phone_code"), r.getString("phone")) == null) throw err(602);
            return otpSent(r.getString("country_phone_code"), r.getString("phone"));
        });
        on("getOtp", api.get("requestPasswordResetOtp"));
        on("verifyAccount", r -> userByPhone(r.getString("country_phone_code"), r.getString("phone")) != null && !settings.getBoolean("user_sms")
                ? ok("otpForSMS", "", "is_user_exist", true) : otpSent(r.getString("country_phone_code"), r.getString("phone")));
        on("verifyOtp", r -> {
            String key = normalizePhone(r.getString("country_phone_code")) + normalizePhone(r.getString("phone"));
            JsonMap o = otps.get(key);
            if (o == null || System.currentTimeMillis() > o.getDouble("expires")) throw err(1106);
            if (o.getInt("attempts") >= settings.getInt("otp_max_attempts")) throw err(1107);
            if (!o.getString("code").equals(r.getString("otp"))) {
                o.put("attempts", o.getInt("attempts") + 1);
                throw err(o.getInt("attempts") >= settings.getInt("otp_max_attempts") ? 1107 : 1105);
            }
            otps.remove(key);
            String vt = hex(12);
            verified.put(key, vt);
            JsonMap u = userByPhone(r.getString("country_phone_code"), r.getString("phone"));
            if (u == null) return ok("verified_token", vt);
            newSession(u, r);
            return withUser(ok("verified_token", vt), u);
        });
        on("updatePassword", r -> {
            String key = normalizePhone(r.getString("country_phone_code")) + normalizePhone(r.getString("phone"));
            JsonMap u = userByPhone(r.getString("country_phone_code"), r.getString("phone"));
            if (!verified.containsKey(key)) throw err(1108);
            if (u == null) throw err(602);
            if (r.getString("password").isEmpty()) throw err(604);
            u.put("password", r.getString("password"));
            verified.remove(key);
            return ok("message", "102");
        });
        on("registerUser", r -> {
            String cc = r.getString("country_phone_code"), phone = r.getString("phone"), key = normalizePhone(cc) + normalizePhone(phone);
            if (r.getString("login_by").equals("manual") && !r.getString("verified_token").equals(verified.get(key))) throw err(1108);
            if (phone.isEmpty() || userByPhone(cc, phone) != null || userByEmail(r.getString("email")) != null) throw err(603);
            JsonMap u = users.get(addUser(cc, phone, r.getString("password"), r.getString("first_name"), r.getString("last_name"), r.getString("email")));
            u.with("country", r.getString("country"), "device_timezone", r.getString("device_timezone"), "login_by", r.getString("login_by"), "picture", r.getString("pictureData"));
            if (!r.getString("social_unique_id").isEmpty()) u.getList("social_ids").add(r.getString("social_unique_id"));
            verified.remove(key);
            newSession(u, r);
            return withUser(ok(), u);
        });
        on("updateUser", r -> {
            JsonMap u = auth(r), other = userByPhone(r.getString("country_phone_code"), r.getString("phone")), byEmail = userByEmail(r.getString("email"));
            if ((other != null && other != u) || (byEmail != null && byEmail != u)) throw err(603);
            for (String k : "first_name last_name email phone country_phone_code city".split(" ")) if (r.containsKey(k)) u.put(k, r.getString(k));
            if (r.containsKey("pictureData")) u.put("picture", r.getString("pictureData"));
            return withUser(ok("message", "104"), u);
        });
        on("deleteUser", r -> {
            JsonMap u = auth(r);
            if (r.containsKey("password") && !u.getString("password").isEmpty() && !u.getString("password").equals(r.getString("password"))) throw err(601);
            users.remove(u.getString("_id"));
            return ok("message", "101");
        });
        on("updateDeviceToken", r -> {
            auth(r).put("device_token", r.getString("device_token"));
            return ok("message", "101");
        });
        // Referral and loyalty
        on("getReferralCredit", r -> ok("total_referral_credit", auth(r).getDouble("referral_credit")));
        on("applyReferralCode", r -> {
            JsonMap u = auth(r);
            if (u.getInt("is_referral") == 1) throw err(604);
            if (r.getInt("is_skip") != 1) {
                JsonMap from = users.values().stream().filter(x -> x != u && x.getString("referral_code").equalsIgnoreCase(r.getString("referral_code")))
                        .findFirst().orElseThrow(() -> err(604));
                u.with("referred_by", from.getString("_id"), "remaining_trip_for_referral", settings.getInt("trips_for_referral"));
                from.put("referral_credit", twoDecimals(from.getDouble("referral_credit") + settings.getDouble("referral_credit_to_referrer")));
                changeWallet(from, settings.getDouble("referral_credit_to_referrer"), 3, 1, "Referral of " + u.getString("first_name"));
            }
            u.put("is_referral", 1);
            return ok("is_referral", 1, "message", "101");
        });
        on("getLoyaltyPoints", r -> withUser(ok(), auth(r)));
        on("transferLoyaltyPoints", r -> {
            JsonMap u = auth(r), to = userByPhone(r.getString("country_phone_code"), r.getString("phone"));
            int points = r.getInt("loyalty_point_amount_to_transfer");
            if (to == null) throw err(1109);
            if (to == u || points <= 0) throw err(604);
            if (points > u.getInt("loyalty_balance")) throw err(707);
            u.put("loyalty_balance", u.getInt("loyalty_balance") - points);
            to.put("loyalty_balance", to.getInt("loyalty_balance") + points);
            return withUser(ok("message", "101"), u);
        });
        on("convertLoyaltyToMobileCard", r -> {
            JsonMap u = auth(r);
            int amount = r.getInt("amount");
            if (!settings.getList("mobile_card_amounts").contains(amount)) throw err(604);
            if (amount > u.getInt("loyalty_balance")) throw err(707);
            u.put("loyalty_balance", u.getInt("loyalty_balance") - amount);
            JsonMap card = new JsonMap("_id", id("mc"), "amount", (double) amount, "card_code", String.format("%07d%07d", random.nextInt(10000000), random.nextInt(10000000)),
                    "created_at", iso(System.currentTimeMillis()));
            u.<JsonMap>getList("mobile_cards").add(0, card);
            return ok("mobile_card", card, "current_loyalty_balance", u.getInt("loyalty_balance"));
        });
        on("getMobileCards", r -> ok("mobile_cards", auth(r).getList("mobile_cards")));
        // Booking (the home map's two calls) and the current trip
        on("getTypes", r -> {
            auth(r);
            JsonMap city = cityAt(r.getDouble("latitude"), r.getDouble("longitude"));
            if (city == null) throw err(610);
            return ok("city_detail", cityDetail(city), "citytypes", city.getList("types"), "server_time", iso(System.currentTimeMillis()));
        });
        on("createTrip", r -> ok("trip_id", createTrip(auth(r), r), "message", "101"));
        on("getTripStatus", r -> {
            JsonMap u = auth(r), t = trips.get(u.getString("trip_id"));
            if (t == null) throw err(605);
            return tripResponse(t, u);
        });
        on("getFutureTrip", r -> {
            JsonMap u = auth(r);
            List<JsonMap> list = new ArrayList<>();
            for (JsonMap t : trips.values())
                if (t.getString("user_id").equals(u.getString("_id")) && t.getBoolean("is_schedule_trip") && t.getInt("is_trip_cancelled") == 0 && t.getInt("is_provider_accepted") == 0)
                    list.add(tripOut(t, u));
            list.sort((a, b) -> a.getString("server_start_time_for_schedule").compareTo(b.getString("server_start_time_for_schedule")));
            return ok("scheduledtrip", list);
        });
        on("cancelTrip", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (!t.getString("user_id").equals(u.getString("_id")) || t.getInt("is_trip_cancelled") == 1 || t.getInt("is_provider_status") >= 6) throw err(606);
            double fee = t.getInt("is_provider_status") == 4 ? typeOf(t).getDouble("cancellation_fee") : 0;
            t.with("is_trip_cancelled", 1, "is_trip_cancelled_by_user", 1, "cancel_reason", r.getString("cancel_reason"), "payment_status", 1);
            JsonMap d = drivers.get(t.getString("confirmed_provider"));
            if (d != null) d.put("trip_id", "");
            if (fee > 0) {
                t.with("is_cancellation_fee", 1, "total", fee, "_due", fee);
                if (u.getInt("is_use_wallet") == 1 && u.getDouble("wallet") >= fee) {
                    changeWallet(u, fee, 4, 2, "Cancellation fee, trip " + t.getString("unique_id"));
                    t.with("wallet_payment", fee, "_due", 0.0);
                } else t.put("payment_status", 0);
            }
            closeIfDone(t);
            emit(t, true);
            return ok("payment_status", t.getInt("payment_status"), "message", "105");
        });
        on("getProviderInfo", r -> {
            JsonMap d = drivers.get(r.getString("provider_id"));
            if (d == null) throw err(608);
            return ok("provider", d.copy());
        });
        on("getGoogleMapPath", r -> {
            JsonMap t = tripOf(r, auth(r));
            return ok("triplocation", new JsonMap("googlePickUpLocationToDestinationLocation", t.getString("google_path"),
                    "startTripToEndTripLocations", t.getList("startTripToEndTripLocations")));
        });
        on("setGoogleMapPath", r -> {
            tripOf(r, auth(r)).put("google_path", r.getString("googlePickUpLocationToDestinationLocation"));
            return ok();
        });
        on("setDestination", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (t.getInt("is_trip_end") == 1 || t.getInt("is_trip_cancelled") == 1 || t.getBoolean("is_fixed_fare")) throw err(604);
            List<Double> dest = Arrays.asList(r.getDouble("d_latitude"), r.getDouble("d_longitude"));
            List<Double> src = t.getList("sourceLocation");
            t.with("destination_address", r.getString("destination_address"), "destinationLocation", dest, "estimated_fare",
                    twoDecimals(fare(typeOf(t), t, meters(src.get(0), src.get(1), dest.get(0), dest.get(1)) / 1000, 0, 0).getDouble("total_after_surge_fees")));
            emit(t, true);
            return ok("destinationLocation", dest, "message", "101");
        });
        on("changePaymentType", r -> {
            JsonMap u = auth(r), t = tripOf(r, u), city = cityOf(t);
            int mode = r.getInt("payment_type");
            if (mode == 0 && defaultCard(u) == null) throw err(609);
            if (t.getInt("is_trip_end") == 1 || city.getInt(mode == 0 ? "is_payment_mode_card" : "is_payment_mode_cash") == 0) throw err(604);
            t.put("payment_mode", mode);
            emit(t, true);
            return ok("message", "101");
        });
        on("applyPromoCode", r -> {
            JsonMap u = auth(r), t = tripOf(r, u), city = cityOf(t);
            long now = System.currentTimeMillis();
            JsonMap p = need(find(promos, "promo_code", r.getString("promocode").trim().toUpperCase(Locale.ROOT)), 607);
            boolean modeOk = city.getInt(t.getInt("payment_mode") == 0 ? "is_promo_apply_for_card" : "is_promo_apply_for_cash") == 1;
            if (now < p.getDouble("_from") || now > p.getDouble("_to") || !modeOk || !(p.getString("city_id").isEmpty() || p.getString("city_id").equals(t.getString("city_id")))
                    || u.getList("promos_used").stream().filter(p.getString("_id")::equals).count() >= p.getInt("max_use_per_user")) throw err(607);
            if (!t.getString("promo_id").isEmpty() || t.getInt("is_trip_end") == 1) throw err(604);
            t.put("promo_id", p.getString("_id"));
            u.getList("promos_used").add(p.getString("_id"));
            return ok("promo_id", p.getString("_id"), "message", "101");
        });
        on("removePromoCode", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (t.getString("promo_id").isEmpty() || !t.getString("promo_id").equals(r.getString("promo_id")) || t.getInt("is_trip_end") == 1) throw err(607);
            u.getList("promos_used").remove(t.getString("promo_id"));
            t.put("promo_id", "");
            // The room hears of it, so a trip fetched while the promo still stood is fetched again.
            emit(t, true);
            return ok("message", "101");
        });
        on("makeVoiceCall", r -> {
            JsonMap t = trips.get(r.getString("trip_id"));
            if (t == null) throw err(605);
            JsonMap d = drivers.get(t.getString("confirmed_provider")), u = users.get(t.getString("user_id"));
            if (d == null || u == null) throw err(608);
            calls.add(new JsonMap("trip_id", t.getString("_id"), "type", r.getInt("type"), "from", u.getString("country_phone_code") + u.getString("phone"),
                    "to", d.getString("country_phone_code") + d.getString("phone"), "via", settings.getString("twilio_number")));
            return ok("message", "101");
        });
        on("sendSmsToEmergencyContact", r -> {
            JsonMap u = auth(r);
            List<JsonMap> contacts = u.getList("contacts");
            if (contacts.isEmpty()) throw err(604);
            List<String> to = new ArrayList<>();
            for (JsonMap c : contacts) {
                to.add(c.getString("phone"));
                outbox.add(new JsonMap("to", c.getString("phone"), "text", u.getString("first_name") + " " + u.getString("last_name") + " needs help: " + r.getString("map")));
            }
            sosAlerts.add(new JsonMap("user_id", u.getString("_id"), "trip_id", u.getString("trip_id"), "map", r.getString("map"), "time", iso(System.currentTimeMillis()), "sent_to", to));
            return ok("message", "101");
        });
        // History
        on("getUserHistory", r -> {
            JsonMap u = auth(r);
            List<JsonMap> list = new ArrayList<>();
            for (JsonMap t : trips.values()) {
                String day = t.getString("user_create_time").substring(0, 10);
                if (t.getString("user_id").equals(u.getString("_id")) && (t.getInt("is_trip_completed") == 1 || t.getInt("is_trip_cancelled") == 1)
                        && (r.getString("start_date").isEmpty() || day.compareTo(r.getString("start_date")) >= 0)
                        && (r.getString("end_date").isEmpty() || day.compareTo(r.getString("end_date")) <= 0))
                    list.add(0, tripOut(t, u).with("tripservice", typeOf(t)));
            }
            return ok("trips", list);
        });
        on("getTripHistoryDetail", r -> {
            JsonMap u = auth(r), t = tripOf(r, u), d = drivers.get(t.getString("confirmed_provider"));
            return ok("trip", tripOut(t, u), "tripservice", typeOf(t), "provider", d == null ? null : d.copy(),
                    "startTripToEndTripLocations", t.getList("startTripToEndTripLocations"));
        });
        on("submitProviderRating", r -> {
            rate(tripOf(r, auth(r)), r);
            return ok("message", "101");
        });
        on("giveRating", api.get("submitProviderRating"));
        on("setHomeAddress", r -> {
            JsonMap u = auth(r);
            String kind = r.containsKey("home_address") ? "home" : "work";
            u.with(kind + "_address", r.getString(kind + "_address"), kind + "_latitude", r.getDouble(kind + "_latitude"), kind + "_longitude", r.getDouble(kind + "_longitude"));
            return ok("message", "101");
        });
        // Invoice and trip payments
        on("getUserInvoice", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (t.getInt("is_trip_end") != 1 && t.getInt("is_cancellation_fee") != 1) throw err(604);
            return ok("trip", tripOut(t, u), "tripservice", typeOf(t));
        });
        on("submitInvoice", r -> {
            JsonMap t = tripOf(r, auth(r));
            t.put("_invoice_seen", true);
            closeIfDone(t);
            return ok();
        });
        on("payTripAmount", r -> {
            JsonMap u = auth(r), t = tripOf(r, u), p = payer(t, u);
            if (p.getInt("payment_status") == 1 || p.getDouble("_due") <= 0) return ok("payment_status", 1, "message", "109");
            return startCharge(u, "trip", t, p.getDouble("_due"), t.getInt("payment_gateway_type"));
        });
        on("getStripePaymentIntent", r -> {
            JsonMap u = auth(r);
            if (r.getString("trip_id").isEmpty()) return startCharge(u, "wallet", null, r.getDouble("amount"), gateway(r));
            JsonMap t = tripOf(r, u), p = payer(t, u);
            if (p.getInt("payment_status") == 1) return ok("payment_status", 1, "message", "109");
            return startCharge(u, "trip", t, p.getDouble("_due"), t.getInt("payment_gateway_type"));
        });
        on("payStripeIntentPayment", r -> {
            JsonMap u = auth(r);
            complete(pendingCharge(u, tripOf(r, u), "trip"));
            return ok("message", "109");
        });
        on("payByOtherMode", r -> {
            JsonMap u = users.get(r.getString("user_id"));
            if (u == null) throw err(451);
            JsonMap t = tripOf(r, u), p = payer(t, u);
            if (p.getInt("payment_status") == 1) throw err(604);
            if (u.getInt("is_use_wallet") == 1 && u.getDouble("wallet") >= p.getDouble("_due")) {
                changeWallet(u, p.getDouble("_due"), 4, 2, "Trip " + t.getString("unique_id"));
                paid(t, p, "wallet_payment");
            } else {
                if (p == t) t.put("payment_mode", 1);
                paid(t, p, "cash_payment");
            }
            return ok("message", "109");
        });
        on("createPaymentIntent", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (t.getInt("is_trip_completed") != 1) throw err(604);
            return startCharge(u, "tip", t, r.getDouble("amount"), gateway(r));
        });
        on("payTip", r -> {
            JsonMap u = auth(r);
            complete(pendingCharge(u, tripOf(r, u), "tip"));
            return ok("message", "109");
        });
        on("sendPaystackDetail", r -> {
            JsonMap u = auth(r), c = charges.get(r.getString("reference"));
            if (c == null || !c.getString("user_id").equals(u.getString("_id")) || !c.getString("status").equals("otp")) throw err(604);
            if (!r.getString("otp").equals(lastOtp(u.getString("phone"))))
                return new JsonMap("success", false, "required_param", "otp", "reference", c.getString("_id"), "error_message", "Wrong code");
            for (JsonMap card : u.<JsonMap>getList("cards")) if (card.getInt("is_default") == 1) card.put("verified", true);
            complete(c);
            return ok("wallet", u.getDouble("wallet"), "wallet_currency_code", u.get("wallet_currency_code"),
                    "message", c.getString("purpose").equals("wallet") ? "91" : "109");
        });
        // Cards and wallet
        on("getCards", r -> {
            JsonMap u = auth(r);
            List<JsonMap> cards = new ArrayList<>();
            for (JsonMap c : u.<JsonMap>getList("cards")) cards.add(c.copy());
            return ok("card", cards, "payment_gateway", gateways, "wallet", u.getDouble("wallet"), "wallet_currency_code", u.get("wallet_currency_code"),
                    "loyalty_balance", u.getInt("loyalty_balance"), "is_use_wallet", u.getInt("is_use_wallet"),
                    "payment_gateway_type", gateways.isEmpty() ? 0 : gateways.get(0).getInt("id"));
        });
        on("selectCard", r -> {
            JsonMap u = auth(r);
            JsonMap card = need(find(u.getList("cards"), "_id", r.getString("card_id")), 609);
            for (JsonMap c : u.<JsonMap>getList("cards")) c.put("is_default", c == card ? 1 : 0);
            return ok("message", "101");
        });
        on("deleteCard", r -> {
            JsonMap u = auth(r);
            List<JsonMap> cards = u.getList("cards");
            JsonMap card = need(find(cards, "_id", r.getString("card_id")), 609);
            boolean pending = trips.values().stream().anyMatch(t -> t.getString("user_id").equals(u.getString("_id")) && t.getDouble("_due") > 0
                    && (t.getInt("is_trip_end") == 1 || t.getInt("is_trip_cancelled") == 1));
            if (pending && cards.size() == 1) throw err(464);
            cards.remove(card);
            if (card.getInt("is_default") == 1 && !cards.isEmpty()) cards.get(0).put("is_default", 1);
            return ok("message", "107");
        });
        on("getPaystackAuthorizationUrl", r -> startCharge(auth(r), "card", null, 1, 11));
        on("getStripeAddCardIntent", r -> ok("client_secret", "seti_" + hex(8) + "_secret_" + hex(6)));
        on("addCard", r -> {
            JsonMap u = auth(r);
            String pm = r.getString("payment_method");
            String[] parts = pm.split("_");
            String last = parts.length > 1 && parts[1].matches("\\d{4}") ? parts[1] : pm.length() >= 4 ? pm.substring(pm.length() - 4) : "";
            if (last.isEmpty() || u.<JsonMap>getList("cards").stream().anyMatch(c -> c.getString("payment_method").equals(pm))) throw err(604);
            addCardRecord(u, last, "Card", pm, 10);
            return ok("message", "106");
        });
        on("addWalletAmount", r -> {
            JsonMap u = auth(r), c = charges.get(r.getString("payment_intent_id"));
            if (c == null || !c.getString("user_id").equals(u.getString("_id")) || !c.getString("purpose").equals("wallet") || !c.getString("status").equals("pending")) throw err(604);
            complete(c);
            return ok("wallet", u.getDouble("wallet"), "wallet_currency_code", u.get("wallet_currency_code"), "message", "91");
        });
        on("changeWalletStatus", r -> {
            auth(r).put("is_use_wallet", r.getInt("is_use_wallet"));
            return ok("message", "101");
        });
        on("getWalletHistory", r -> ok("wallet_history", auth(r).getList("wallet_history")));
        // Split payment
        on("searchUserForSplitPayment", r -> {
            JsonMap u = auth(r);
            String q = r.getString("search_user").trim();
            JsonMap found = users.values().stream().filter(x -> normalizePhone(x.getString("phone")).equals(normalizePhone(q)) || x.getString("email").equalsIgnoreCase(q))
                    .findFirst().orElseThrow(() -> err(1109));
            if (found == u) throw err(604);
            JsonMap d = new JsonMap("_id", found.getString("_id"), "user_id", found.getString("_id"), "status", -1);
            for (String k : "first_name last_name phone country_phone_code picture email".split(" ")) d.put(k, found.get(k));
            return ok("search_user_detail", d);
        });
        on("sendSplitPaymentRequest", r -> {
            JsonMap u = auth(r), t = tripOf(r, u), to = users.get(r.getString("split_request_user_id"));
            if (to == null) throw err(1109);
            if (!t.getString("user_id").equals(u.getString("_id")) || to == u || t.getInt("is_trip_end") == 1 || t.getInt("is_trip_cancelled") == 1) throw err(604);
            JsonMap s = splitUser(t, to.getString("_id"));
            if (s == null) {
                if (t.getList("split_payment_users").size() >= settings.getInt("max_split_user")) throw err(604);
                s = new JsonMap("_id", to.getString("_id"), "user_id", to.getString("_id"));
                for (String k : "first_name last_name phone country_phone_code picture email".split(" ")) s.put(k, to.get(k));
                s.with("currency", t.get("currencycode"), "payment_mode", "", "payment_status", 0, "total", 0.0, "is_trip_end", 0);
                t.<JsonMap>getList("split_payment_users").add(s);
            }
            s.put("status", 0);
            outbox.add(new JsonMap("to", to.getString("country_phone_code") + to.getString("phone"), "text", u.getString("first_name") + " asks you to split trip " + t.getString("unique_id")));
            emit(t, true);
            return ok("message", "101");
        });
        on("respondSplitPaymentRequest", r -> {
            JsonMap u = auth(r), t = tripOf(r, u);
            if (t.getString("user_id").equals(u.getString("_id"))) {
                if (!t.<JsonMap>getList("split_payment_users").removeIf(s -> s.getString("user_id").equals(r.getString("split_request_user_id")))) throw err(604);
            } else {
                JsonMap s = splitUser(t, u.getString("_id"));
                s.put("status", r.containsKey("status") ? r.getInt("status") : 1);
                if (r.containsKey("payment_mode")) s.put("payment_mode", r.getString("payment_mode"));
            }
            emit(t, true);
            return ok("message", "101");
        });
        // Favourite drivers
        on("getFavouriteDrivers", r -> {
            List<JsonMap> list = new ArrayList<>();
            for (Object id : auth(r).getList("favourites")) if (drivers.containsKey(id)) list.add(drivers.get(id).copy());
            return ok("provider_list", list);
        });
        on("getAllDriverList", r -> {
            auth(r);
            String q = r.getString("search_value").trim().toLowerCase(Locale.ROOT);
            List<JsonMap> list = new ArrayList<>();
            for (JsonMap d : drivers.values())
                if ((d.getString("first_name") + " " + d.getString("last_name") + " " + d.getString("phone") + " " + d.getString("email")).toLowerCase(Locale.ROOT).contains(q))
                    list.add(d.copy());
            return ok("provider_list", list);
        });
        on("addFavouriteDriver", r -> {
            JsonMap u = auth(r);
            if (!drivers.containsKey(r.getString("provider_id"))) throw err(608);
            if (!u.getList("favourites").contains(r.getString("provider_id"))) u.getList("favourites").add(r.getString("provider_id"));
            return ok("message", "101");
        });
        on("removeFavouriteDriver", r -> {
            if (!auth(r).getList("favourites").remove(r.getString("provider_id"))) throw err(608);
            return ok("message", "101");
        });
        // Documents
        on("getDocuments", r -> {
            JsonMap u = auth(r);
            List<JsonMap> list = new ArrayList<>();
            for (JsonMap type : documentTypes) {
                JsonMap doc = type.copy().with("document_picture", "", "expired_date", "", "unique_code", "", "is_uploaded", 0);
                JsonMap done = find(u.getList("documents"), "_id", type.getString("_id"));
                if (done != null) doc.putAll(done);
                list.add(doc);
            }
            return ok("documents", list);
        });
        on("uploadDocument", r -> {
            JsonMap u = auth(r);
            JsonMap type = need(find(documentTypes, "_id", r.getString("document_id")), 604);
            JsonMap doc = find(u.getList("documents"), "_id", type.getString("_id"));
            String picture = r.containsKey("pictureData") ? r.getString("pictureData") : doc == null ? "" : doc.getString("document_picture");
            if (picture.isEmpty() || (type.getBoolean("is_unique_code") && r.getString("unique_code").trim().isEmpty())
                    || (type.getBoolean("is_expired_date") && r.getString("expired_date").isEmpty())) throw err(604);
            if (doc == null) u.<JsonMap>getList("documents").add(doc = new JsonMap("_id", type.getString("_id")));
            doc.with("document_picture", picture, "unique_code", r.getString("unique_code"), "expired_date", r.getString("expired_date"), "is_uploaded", 1);
            JsonMap res = type.copy();
            res.putAll(doc);
            return res.with("success", true, "message", "108", "is_document_uploaded", docsUploaded(u));
        });
        // Emergency contacts
        on("getEmergencyContactList", r -> {
            List<JsonMap> list = auth(r).getList("contacts");
            return new JsonMap("success", !list.isEmpty(), "emergency_contact_data", list);
        });
        on("addEmergencyContact", r -> {
            JsonMap u = auth(r);
            if (r.getString("name").trim().isEmpty() || r.getString("phone").trim().isEmpty()
                    || u.<JsonMap>getList("contacts").stream().anyMatch(c -> normalizePhone(c.getString("phone")).equals(normalizePhone(r.getString("phone"))))) throw err(604);
            JsonMap c = new JsonMap("_id", id("contact"), "name", r.getString("name"), "phone", r.getString("phone"), "is_always_share_ride_detail", r.getInt("is_always_share_ride_detail"));
            u.getList("contacts").add(c);
            return ok("emergency_contact_data", c);
        });
        on("updateEmergencyContact", r -> {
            JsonMap c = need(find(auth(r).getList("contacts"), "_id", r.getString("emergency_contact_detail_id")), 604);
            c.with("name", r.containsKey("name") ? r.getString("name") : c.getString("name"), "phone", r.containsKey("phone") ? r.getString("phone") : c.getString("phone"),
                    "is_always_share_ride_detail", r.getInt("is_always_share_ride_detail"));
            return ok("emergency_contact_data", c);
        });
        on("deleteEmergencyContact", r -> {
            if (!auth(r).<JsonMap>getList("contacts").removeIf(x -> x.getString("_id").equals(r.getString("emergency_contact_detail_id")))) throw err(604);
            return ok("message", "101");
        });
    }

    // ---------------------------------------------------------------- Google web services

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        return (Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl))) + 360) % 360;
    }

    private static double pathKm(JsonMap t) {
        double m = 0;
        List<List<Double>> path = t.getList("startTripToEndTripLocations");
        for (int i = 1; i < path.size(); i++)
            m += meters(path.get(i - 1).get(0), path.get(i - 1).get(1), path.get(i).get(0), path.get(i).get(1));
        return m / 1000;
    }

    /**
     * Google's directions and distance matrix also take place names and street addresses and
     * geocode them. Here only "lat,lng" text parses; any other text gives null, which the callers
     * turn into NOT_FOUND or drop.
     */
    private static double[] latLng(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Google answers with a geocoded street address. Here the address is the coordinates to five
     * decimals, followed by the name and country of the nearest seeded city within city_radius_km.
     * Outside every city it is the coordinates alone, for example "9.01080,38.76130, Addis Ababa,
     * Ethiopia" or just "0.00000,0.00000".
     */
    private String address(double[] p) {
        JsonMap c = cityAt(p[0], p[1]);
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]) + (c == null ? "" : ", " + c.getString("cityname") + ", " + c.getString("countryname"));
    }

    private static JsonMap loc(double[] p) {
        return new JsonMap("lat", p[0], "lng", p[1]);
    }

    /**
     * Google takes durations from the road network and, when asked, from traffic. Here the
     * duration is the straight-line metres divided by average_speed_kmh / 3.6. For example, 5000 m
     * at 30 km/h is 5000 / 8.33 = 600 s, shown as "5.0 km" and "10 mins". The minutes in the text
     * are at least 1, so 20 m still reads "1 min" while value is 2 s.
     */
    private JsonMap span(double meters) {
        long s = Math.round(meters / (settings.getDouble("average_speed_kmh") / 3.6)), min = Math.max(1, Math.round(s / 60.0));
        return new JsonMap("distance", new JsonMap("value", Math.round(meters), "text", meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000)),
                "duration", new JsonMap("value", s, "text", (min >= 60 ? min / 60 + (min >= 120 ? " hours " : " hour ") : "") + (min % 60) + (min % 60 == 1 ? " min" : " mins")));
    }

    private static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    /** The REQUEST_DENIED answer when the key is not the settings' Google key, else null. */
    private JsonMap denied(JsonMap q) {
        return q.getString("key").equals(settings.getString("android_user_app_google_key")) ? null
                : new JsonMap("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "routes", List.of(), "rows", List.of());
    }

    /**
     * Google routes along roads, can give alternatives and splits a leg into many steps. Here
     * there is exactly one route, summary "Direct", with one leg per pair of consecutive stops.
     * Each leg has a single step drawn as a straight line. Parameters other than key, origin,
     * waypoints and destination (mode, alternatives, avoid, departure_time) are ignored.
     * geocoded_waypoints and waypoint_order are always empty, so an "optimize:true" waypoint list
     * is never reordered.
     */
    private JsonMap directions(JsonMap q) {
        JsonMap no = denied(q);
        if (no != null) return no;
        List<double[]> stops = new ArrayList<>();
        stops.add(latLng(q.getString("origin")));
        // Google answers NOT_FOUND when any waypoint cannot be geocoded. Here a waypoint that is
        // not "lat,lng" is silently left out, and the route goes on without it. An absent
        // waypoints parameter splits into one empty string and so adds no stop. The "via:" prefix
        // is only stripped: a via point still ends a leg here, where Google would not start a new
        // leg for it.
        for (String w : q.getString("waypoints").split("\\|")) if (latLng(w.replace("via:", "")) != null) stops.add(latLng(w.replace("via:", "")));
        stops.add(latLng(q.getString("destination")));
        // Only the origin or destination can be null here, since unparseable waypoints were never
        // added. Google's NOT_FOUND for these cases also carries geocoded_waypoints statuses,
        // which this answer lacks.
        if (stops.contains(null)) return new JsonMap("status", "NOT_FOUND", "error_message", "origin or destination is not lat,lng", "routes", List.of());
        List<JsonMap> legs = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1), b = stops.get(i);
            List<double[]> line = new ArrayList<>();
            // The leg is nine points at equal steps in degrees from a to b, a straight line in
            // latitude and longitude rather than a road. For every leg after the first, the first
            // point is dropped before joining the overview path, so a shared stop is not encoded
            // twice.
            for (int k = 0; k <= 8; k++) line.add(new double[]{a[0] + (b[0] - a[0]) * k / 8, a[1] + (b[1] - a[1]) * k / 8});
            all.addAll(i == 1 ? line : line.subList(1, line.size()));
            JsonMap span = span(meters(a[0], a[1], b[0], b[1]));
            JsonMap step = new JsonMap("travel_mode", "DRIVING", "start_location", loc(a), "end_location", loc(b), "polyline", new JsonMap("points", polyline(line)),
                    "html_instructions", "Drive to " + address(b)).with("distance", span.get("distance"), "duration", span.get("duration"));
            legs.add(new JsonMap("start_address", address(a), "end_address", address(b), "start_location", loc(a), "end_location", loc(b),
                    "steps", List.of(step), "distance", span.get("distance"), "duration", span.get("duration")));
        }
        return new JsonMap("status", "OK", "geocoded_waypoints", List.of(), "routes", List.of(new JsonMap("summary", "Direct", "legs", legs,
                "overview_polyline", new JsonMap("points", polyline(all)), "warnings", List.of(), "waypoint_order", List.of())));
    }

    /**
     * Google's distance matrix measures along roads, can weigh in traffic and has limits on
     * origins and destinations per request. Here every pair is the straight-line span from span(),
     * with status OK. An element is NOT_FOUND only when either side is not "lat,lng"; ZERO_RESULTS
     * never occurs. The mode, units and departure_time parameters are ignored.
     */
    private JsonMap distanceMatrix(JsonMap q) {
        JsonMap no = denied(q);
        if (no != null) return no;
        List<String> from = new ArrayList<>(), to = new ArrayList<>();
        List<JsonMap> rows = new ArrayList<>();
        String[] destinations = q.getString("destinations").split("\\|");
        for (String o : q.getString("origins").split("\\|")) {
            double[] a = latLng(o);
            // An origin that does not parse still gets a row, and an empty string in
            // origin_addresses, so rows stay aligned with the origins in the request.
            from.add(a == null ? "" : address(a));
            List<JsonMap> elements = new ArrayList<>();
            for (String d : destinations) {
                double[] b = latLng(d);
                elements.add(a == null || b == null ? new JsonMap("status", "NOT_FOUND") : span(meters(a[0], a[1], b[0], b[1])).with("status", "OK"));
            }
            rows.add(new JsonMap("elements", elements));
        }
        // A destination that does not parse likewise keeps its place with an empty address,
        // matching the position of its NOT_FOUND element in each row.
        for (String d : destinations) to.add(latLng(d) == null ? "" : address(latLng(d)));
        return new JsonMap("status", "OK", "origin_addresses", from, "destination_addresses", to, "rows", rows);
    }
}
