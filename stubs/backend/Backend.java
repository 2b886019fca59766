// Stand-in for the app's backend, a server that can't be had here. It answers every URL of
// res/xml/firebase_rconfig_defaults.xml (JSON POSTs at /startAppUrl, /urlsLogin, ...), computing
// each answer from seed.json (class-path resource /backend/seed.json) and from what the app sent,
// and keeps its state (installs, users, votes, views, hits, paid charges, stream reservations) in
// memory. StreamServer stands in for the live stream server (a WebSocket that answers pings).
// Run: java -Dbackend.port=8080 -Dstream.port=8081 backend.Backend
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    static final String[] ENDPOINTS = {"startAppUrl", "urlsLogin", "urlsRegister", "urlsUpdateLang",
            "urlsLogOut", "urlsMediaItems", "urlsGetMedia", "urlsVoteMedia", "urlsOpenMedia", "urlsGetNews",
            "urlsWebView", "urlsPayUrl", "goLiveUrl"};

    /** One app install: who is signed in on it (null: nobody) and its language. */
    static class Install {
        final String id;
        String userId;
        String lang = "eng";

        Install(String id) {
            this.id = id;
        }
    }

    /** A go-live channel held by one install until {@code until} (epoch millis). */
    static class Reservation {
        final String installId;
        long until;

        Reservation(String installId, long until) {
            this.installId = installId;
            this.until = until;
        }
    }

    private final HttpServer http;
    private final StreamServer stream;
    private final String base;

    // Seed data, parsed anew for every start, so counters live in these objects.
    private final JSONObject seed;
    private final Map<String, JSONObject> menus = new LinkedHashMap<>();
    private final Map<String, JSONObject> media = new LinkedHashMap<>();
    private final Map<String, JSONObject> articles = new LinkedHashMap<>();
    private final Map<String, JSONObject> packages = new HashMap<>();
    private final Map<String, JSONObject> streamKeys = new HashMap<>();
    private final List<JSONObject> users = new ArrayList<>();

    // State computed from requests.
    private final Map<String, Install> installs = new HashMap<>();
    private final Map<String, Map<String, String>> votes = new HashMap<>(); // media id -> install id -> "1"/"0"
    private final Set<String> paidCharges = new HashSet<>();
    private final Set<String> unlocked = new HashSet<>(); // "installId/mediaId"
    private final Map<String, Reservation> reservations = new HashMap<>(); // chan_id ->
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private long reservationMillis = 10 * 60 * 1000;
    private int nextInstall = 3001;
    private int nextUser;
    private int nextToken = 1;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        int streamPort = Integer.parseInt(System.getProperty("stream.port", String.valueOf(port + 1)));
        Backend backend = start(port, streamPort);
        System.out.println("Backend stand-in listening on " + backend.base + "/ (stream server ws://localhost:"
                + backend.streamPort() + "/)");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }

    /** Starts both servers on localhost; port 0 picks a free port (see port() and streamPort()). */
    public static Backend start(int port, int streamPort) throws Exception {
        return new Backend(port, streamPort);
    }

    private Backend(int port, int streamPort) throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("class-path resource /backend/seed.json not found");
            }
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        index(seed.getJSONArray("menus"), "id", menus);
        index(seed.getJSONArray("media"), "id", media);
        index(seed.getJSONArray("articles"), "id", articles);
        index(seed.getJSONArray("packages"), "id", packages);
        index(seed.getJSONArray("streamKeys"), "key", streamKeys);
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            users.add(seedUsers.getJSONObject(i));
            nextUser = Math.max(nextUser, Integer.parseInt(seedUsers.getJSONObject(i).getString("user_id")) + 1);
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://localhost:" + http.getAddress().getPort();
        stream = new StreamServer(new InetSocketAddress(loopback, streamPort));
        try {
            stream.begin();
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
    }

    private static void index(JSONArray list, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            into.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int streamPort() {
        return stream.getPort();
    }

    /** Stops both servers and frees their ports. */
    public void stop() {
        http.stop(0);
        try {
            stream.stop(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- test hooks (nothing in the app calls them) ----

    /** After this, a req_type "2" payment of that charge answers "11". */
    public synchronized void markPaid(String chargeId) {
        paidCharges.add(chargeId);
    }

    /** Length of a go-live channel reservation (default 10 minutes). */
    public synchronized void setReservationMillis(long ms) {
        reservationMillis = ms;
    }

    /** A new article, newer than every other, copied from the newest with another id and title. */
    public synchronized void publishArticle(String title) throws JSONException {
        long newest = 0;
        for (String id : articles.keySet()) {
            newest = Math.max(newest, number(id));
        }
        JSONObject b = new JSONObject(articles.get(String.valueOf(newest)).toString())
                .put("id", String.valueOf(newest + 1)).put("title", title);
        articles.put(b.getString("id"), b);
    }

    /** Bodies received at that endpoint ("urlsLogin" or "/urlsLogin"), in order. */
    public synchronized List<JSONObject> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint.replaceFirst("^/", ""), List.of()));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/site") || path.startsWith("/site/")) {
                byte[] page = sitePage(path.replaceFirst("^/site/?", ""), ex.getRequestURI().getQuery());
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        page == null ? "<p>No such page</p>".getBytes(StandardCharsets.UTF_8) : page);
                return;
            }
            String name = path.substring(1);
            if (!List.of(ENDPOINTS).contains(name)) {
                sendJson(ex, 404, status("404", "No such endpoint: " + path));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                sendJson(ex, 405, status("405", "POST a JSON object"));
                return;
            }
            JSONObject body;
            try {
                body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                sendJson(ex, 400, status("400", "The body is not a JSON object"));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
                answer = answer(name, body);
            }
            sendJson(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, status("500", String.valueOf(e)));
            } catch (IOException ignored) {
                // the answer had begun; closing the exchange below ends it
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String endpoint, JSONObject body) throws JSONException {
        switch (endpoint) {
            case "startAppUrl": return startApp(body);
            case "urlsLogin": return login(body);
            case "urlsRegister": return register(body);
            case "urlsUpdateLang": return updateLang(body);
            case "urlsLogOut": return logOut(body);
            case "urlsMediaItems": return mediaPage(str(body, "subclicked"), str(body, "lastid"));
            case "urlsGetMedia": return getMedia(body);
            case "urlsVoteMedia": return vote(body);
            case "urlsOpenMedia": return openArticle(body);
            case "urlsGetNews": return news(body);
            case "urlsWebView": return new JSONObject().put("cleanurl", cleanUrl(str(body, "urllink")));
            case "urlsPayUrl": return pay(body);
            default: return goLive(body);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject answer) throws IOException {
        send(ex, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject status(String status, String msg) {
        try {
            return new JSONObject().put("status", status).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request value as a trimmed string; "" when absent or JSON null. */
    private static String str(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key).trim();
    }

    private String site(String page) {
        return base + "/site/" + page;
    }

    private String image(String folder, String name) {
        return base + "/images/" + folder + "/" + name + ".jpg";
    }

    private static String tr(JSONObject o, String key, String lang) throws JSONException {
        JSONObject t = o.getJSONObject(key);
        return t.has(lang) ? t.getString(lang) : t.getString("eng");
    }

    private String msg(Install in, String key, String... pairs) throws JSONException {
        JSONObject all = seed.getJSONObject("messages");
        String text = (all.has(in.lang) ? all.getJSONObject(in.lang) : all.getJSONObject("eng")).getString(key);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return text;
    }

    // ---- installs and users ----

    /**
     * The install named by installId. One the stand-in does not know (e.g. after a restart) is
     * taken in under that id; "0", empty or null gets a new id.
     */
    private Install install(JSONObject body) {
        String id = str(body, "installId");
        Install in = installs.get(id);
        if (in == null) {
            in = new Install(id.isEmpty() || id.equals("0") || id.equals("null") ? String.valueOf(nextInstall++) : id);
            installs.put(in.id, in);
        }
        return in;
    }

    private JSONObject user(String userId) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("user_id").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByPhone(String countryCode, String phone) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("country_code").equals(countryCode) && u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** A phone number as stored: digits only, without the trunk prefix 0 ("0712 345 678" -> "712345678"). */
    private static String phone(String s) {
        return digits(s).replaceFirst("^0+", "");
    }

    /** usDeviceData: the install and its signed-in user ("1" and empty strings when signed out). */
    private String deviceData(Install in) throws JSONException {
        JSONObject u = in.userId == null ? null : user(in.userId);
        JSONObject d = new JSONObject();
        d.put("user_id", u == null ? "1" : u.getString("user_id"));
        d.put("responseUrlSess", site("session/" + in.id));
        d.put("responseMalipoUrl", site("pay"));
        d.put("responseAboutUrl", site("about"));
        d.put("responseContacttUrl", site("contact"));
        d.put("responsePrivacyUrl", site("privacy"));
        d.put("install_id", in.id);
        d.put("user_code", u == null ? "" : u.getString("user_code"));
        d.put("fname", u == null ? "" : u.getString("fname"));
        d.put("lname", u == null ? "" : u.getString("lname"));
        d.put("phone", u == null ? "" : u.getString("phone"));
        d.put("country", u == null ? "" : "+" + u.getString("country_code"));
        d.put("email", u == null ? "" : u.getString("email"));
        d.put("regUserCard", u == null ? "" : u.getString("regUserCard"));
        d.put("deviceLang", in.lang);
        JSONObject langs = new JSONObject();
        JSONObject labels = seed.getJSONObject("labels");
        for (Iterator<String> it = labels.keys(); it.hasNext(); ) {
            String lang = it.next();
            langs.put(lang, labels.getJSONObject(lang).toString());
        }
        d.put("appLang", langs.toString());
        d.put("goLive", u == null ? "null" : "1");
        return d.toString();
    }

    private JSONObject startApp(JSONObject body) throws JSONException {
        Install in = installs.get(str(body, "installId"));
        if (in == null) {
            in = new Install(String.valueOf(nextInstall++));
            installs.put(in.id, in);
        }
        JSONObject a = new JSONObject();
        a.put("usDeviceData", deviceData(in));
        JSONArray slides = new JSONArray();
        JSONArray slideIds = seed.getJSONArray("slideShow");
        for (int i = 0; i < slideIds.length(); i++) {
            slides.put(mediaRecord(media.get(slideIds.getString(i))));
        }
        a.put("slideShowData", slides);
        JSONObject blog = blogPage("0", "0", "0", "0");
        JSONArray rows = new JSONArray();
        JSONArray homeRows = seed.getJSONArray("homeRows");
        for (int i = 0; i < homeRows.length(); i++) {
            JSONObject r = homeRows.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("rowTitle", tr(r, "title", in.lang));
            row.put("rowName", r.getString("rowName"));
            row.put("rowAlias", tr(r, "alias", in.lang));
            row.put("rowColor", r.getString("rowColor"));
            row.put("rowCat", r.getString("rowCat"));
            // HomeActivity fills row3 from rowsBlog; its sliderData holds the same articles.
            row.put("sliderData", r.getString("rowName").equals("row3") ? blog.getJSONArray("articles")
                    : mediaPage(r.getString("rowCat"), "0").getJSONArray("sliderData"));
            rows.put(row);
        }
        a.put("ottHomeRows", rows);
        a.put("rowsBlog", blog);
        JSONObject tabs = new JSONObject();
        for (JSONObject m : menus.values()) {
            tabs.put(m.getString("id"), tr(m, "title", in.lang));
        }
        a.put("mediaMenuTabs", tabs);
        a.put("mediaDataList", mediaPage("0", "0"));
        JSONArray globalMenus = new JSONArray();
        JSONArray seedMenus = seed.getJSONArray("globalMenus");
        for (int i = 0; i < seedMenus.length(); i++) {
            JSONObject g = seedMenus.getJSONObject(i);
            globalMenus.put(new JSONObject().put("menu_title", tr(g, "title", in.lang))
                    .put("menu_id", g.getString("menu_id"))
                    .put("menu_action_info", g.getString("menu_action_info"))
                    .put("menu_type", g.getString("menu_type")));
        }
        a.put("globalMenus", globalMenus);
        List<JSONObject> methods = new ArrayList<>();
        JSONArray seedMethods = seed.getJSONArray("paymentMethods");
        for (int i = 0; i < seedMethods.length(); i++) {
            methods.add(seedMethods.getJSONObject(i));
        }
        methods.sort((x, y) -> Integer.compare(x.optInt("pay_ordering"), y.optInt("pay_ordering")));
        JSONArray payments = new JSONArray();
        for (JSONObject p : methods) {
            payments.put(new JSONObject().put("payment_id", p.getString("payment_id"))
                    .put("payment_cover", image("media", p.getString("cover")))
                    .put("payment_method", p.getString("payment_method"))
                    .put("payment_url", p.getString("payment_url")) // relative: urlsWebView makes it absolute
                    .put("pay_ordering", p.getString("pay_ordering")));
        }
        a.put("paymentMethods", payments);
        return a;
    }

    private JSONObject login(JSONObject body) throws JSONException {
        Install in = install(body);
        String cc = digits(str(body, "logCountryCode"));
        String phone = phone(str(body, "logUserPhone"));
        String code;
        String text;
        JSONObject u = userByPhone(cc, phone);
        if (phone.isEmpty()) {
            code = "log_001";
            text = msg(in, code);
        } else if (cc.isEmpty()) {
            code = "log_003";
            text = msg(in, code);
        } else if (u == null) {
            code = "log_002";
            text = msg(in, code, "phone", cc + phone);
        } else {
            in.userId = u.getString("user_id");
            code = "log_000";
            text = msg(in, code, "name", u.getString("fname"));
        }
        JSONObject result = new JSONObject().put("error", code).put("errorMsg", text);
        return new JSONObject().put("userLogin", result.toString());
    }

    private JSONObject register(JSONObject body) throws JSONException {
        Install in = install(body);
        String fname = str(body, "regUserFirstName");
        String lname = str(body, "regUserLastName");
        String cc = digits(str(body, "regCountryCode"));
        String phone = phone(str(body, "regUserPhone"));
        String code;
        String text;
        if (fname.isEmpty()) {
            code = "reg_001";
            text = msg(in, code);
        } else if (lname.isEmpty()) {
            code = "reg_002";
            text = msg(in, code);
        } else if (phone.isEmpty()) {
            code = "reg_003";
            text = msg(in, code);
        } else if (cc.isEmpty()) {
            code = "reg_005";
            text = msg(in, code);
        } else if (userByPhone(cc, phone) != null) {
            code = "reg_004";
            text = msg(in, code, "phone", cc + phone);
        } else {
            String id = String.valueOf(nextUser++);
            users.add(new JSONObject().put("user_id", id).put("user_code", "SOL" + id)
                    .put("fname", fname).put("lname", lname).put("country_code", cc).put("phone", phone)
                    .put("email", str(body, "regUserEmail")).put("regUserCard", str(body, "regUserCard"))
                    .put("wallet", "0"));
            in.userId = id;
            code = "reg_000";
            text = msg(in, code, "name", fname);
        }
        JSONObject result = new JSONObject().put("error", code).put("errorMsg", text);
        return new JSONObject().put("userRegistration", result.toString());
    }

    /** A language the seed has no labels for leaves the install's language as it was. */
    private JSONObject updateLang(JSONObject body) throws JSONException {
        Install in = install(body);
        String lang = str(body, "newLang");
        if (seed.getJSONObject("labels").has(lang)) {
            in.lang = lang;
        }
        return new JSONObject().put("usDeviceData", deviceData(in));
    }

    private JSONObject logOut(JSONObject body) throws JSONException {
        Install in = install(body);
        in.userId = null;
        return new JSONObject().put("usDeviceData", deviceData(in));
    }

    // ---- media ----

    private JSONObject mediaRecord(JSONObject m) throws JSONException {
        JSONObject menu = menus.get(m.getString("menu"));
        JSONObject r = new JSONObject();
        r.put("media_id", m.getString("id"));
        r.put("media_type", menu.getString("type"));
        r.put("media_type_join", m.getString("menu"));
        r.put("media_title", m.getString("title"));
        r.put("media_cover", image("media", m.getString("cover")));
        r.put("media_type_name", menu.getString("typeName"));
        r.put("media_type_color", menu.getString("color"));
        r.put("media_views", m.getString("views"));
        r.put("media_votes_up", String.valueOf(m.getInt("up") + count(m, "1")));
        r.put("media_votes_down", String.valueOf(m.getInt("down") + count(m, "0")));
        r.put("media_introtext", m.getString("intro"));
        r.put("postDate", m.getString("date"));
        r.put("pack_name", packName(m));
        return r;
    }

    private int count(JSONObject m, String vote) throws JSONException {
        int n = 0;
        for (String v : votes.getOrDefault(m.getString("id"), Map.of()).values()) {
            n += v.equals(vote) ? 1 : 0;
        }
        return n;
    }

    private String packName(JSONObject m) throws JSONException {
        JSONObject pack = packages.get(m.getString("pack"));
        return pack == null ? seed.getString("freePack") : pack.getString("name");
    }

    /** Media of a menu in id order; menu "0" (trending) holds them all. */
    private List<JSONObject> mediaOfMenu(String menu) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : media.values()) {
            if (menu.equals("0") || m.getString("menu").equals(menu)) {
                list.add(m);
            }
        }
        list.sort((x, y) -> Long.compare(number(x.optString("id")), number(y.optString("id"))));
        return list;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page of a menu's media after lastId ("0", empty or not a number: from the start). */
    private JSONObject mediaPage(String menu, String lastId) throws JSONException {
        menu = menu.isEmpty() ? "0" : menu;
        long after = number(lastId);
        int size = seed.getInt("pageSize");
        JSONArray page = new JSONArray();
        int rest = 0;
        String last = lastId.isEmpty() ? "0" : lastId;
        for (JSONObject m : mediaOfMenu(menu)) {
            if (number(m.getString("id")) <= after) {
                continue;
            }
            if (page.length() < size) {
                page.put(mediaRecord(m));
                last = m.getString("id");
            } else {
                rest++;
            }
        }
        return new JSONObject().put("sliderData", page).put("loadMore", rest > 0 ? "1" : "0")
                .put("lastId", last).put("currmenu", menu);
    }

    /** mediaDetails is "id-type-join"; all three must match a media of the seed. */
    private JSONObject mediaByKey(String key) throws JSONException {
        String[] parts = key.split("-");
        JSONObject m = parts.length == 3 ? media.get(parts[0]) : null;
        if (m == null) {
            return null;
        }
        JSONObject r = mediaRecord(m);
        return r.getString("media_type").equals(parts[1]) && r.getString("media_type_join").equals(parts[2]) ? m : null;
    }

    /** Unknown media: currentMedia "[]" (MediaPlayer then stays as it is), status "04" and msg. */
    private JSONObject getMedia(JSONObject body) throws JSONException {
        Install in = install(body);
        JSONObject m = mediaByKey(str(body, "mediaDetails"));
        JSONObject a = new JSONObject();
        if (m == null) {
            return a.put("status", "04").put("msg", msg(in, "pay_04")).put("currentMedia", "[]")
                    .put("relatedMedia", new JSONObject().put("sliderData", new JSONArray()));
        }
        m.put("views", m.getInt("views") + 1);
        JSONObject r = mediaRecord(m);
        JSONObject menu = menus.get(m.getString("menu"));
        String url = m.getString("url");
        String lower = url.toLowerCase();
        String type = lower.endsWith(".m3u8") ? "1" : lower.endsWith(".mpd") ? "2"
                : lower.endsWith("/manifest") ? "3" : "0";
        boolean free = !packages.containsKey(m.getString("pack"));
        JSONObject c = new JSONObject();
        c.put("media_url_link", base + "/streams/" + url);
        c.put("media_synopsis", m.getString("synopsis"));
        c.put("media_video_type", type);
        c.put("media_place_logo", menu.getString("logo"));
        c.put("postDate", r.getString("postDate"));
        c.put("pack_name", r.getString("pack_name"));
        c.put("media_views", r.getString("media_views"));
        c.put("media_votes_up", r.getString("media_votes_up"));
        c.put("media_votes_down", r.getString("media_votes_down"));
        c.put("allowCurrUser", free || unlocked.contains(in.id + "/" + m.getString("id")) ? "1" : "0");
        c.put("media_is_audio", menu.getString("audio"));
        c.put("media_cover", r.getString("media_cover"));
        JSONArray related = new JSONArray();
        for (JSONObject other : mediaOfMenu(m.getString("menu"))) {
            if (other != m) {
                related.put(mediaRecord(other));
            }
        }
        return a.put("currentMedia", new JSONArray().put(c).toString())
                .put("relatedMedia", new JSONObject().put("sliderData", related));
    }

    /** One vote per install and media; a new one replaces the old. A voteMade other than "1"/"0" changes nothing. */
    private JSONObject vote(JSONObject body) throws JSONException {
        Install in = install(body);
        JSONObject m = mediaByKey(str(body, "mediaDetails"));
        if (m == null) {
            return status("04", msg(in, "pay_04"));
        }
        Map<String, String> mine = votes.computeIfAbsent(m.getString("id"), k -> new HashMap<>());
        String v = str(body, "voteMade");
        if (v.equals("1") || v.equals("0")) {
            mine.put(in.id, v);
        }
        JSONObject r = mediaRecord(m);
        return new JSONObject().put("media_votes_up", r.getString("media_votes_up"))
                .put("media_votes_down", r.getString("media_votes_down"))
                .put("myvote", mine.getOrDefault(in.id, ""));
    }

    // ---- blog ----

    private JSONObject articleRecord(JSONObject b) throws JSONException {
        String intro = b.getString("intro");
        JSONObject r = new JSONObject();
        r.put("media_type", "5");
        r.put("blog_id", b.getString("id"));
        r.put("media_id", b.getString("id"));
        r.put("media_type_join", b.getString("cat"));
        r.put("media_title", b.getString("title"));
        r.put("media_cover", image("blog", b.getString("cover")));
        r.put("images_intro", image("blog", b.getString("cover")));
        r.put("images_fulltext", image("blog", b.getString("cover") + "-full"));
        r.put("introtext", "<p>" + intro + "</p>");
        r.put("media_introtext", intro);
        r.put("articleInfo", b.getString("author") + " | " + b.getString("created"));
        r.put("hits", b.getString("hits"));
        r.put("author_name", b.getString("author"));
        r.put("fullblog", "<p><b>" + intro + "</b></p><p>" + b.getString("body") + "</p>");
        r.put("created", b.getString("created"));
        return r;
    }

    /** Unknown article: an empty articles array. */
    private JSONObject openArticle(JSONObject body) throws JSONException {
        JSONObject b = articles.get(str(body, "articleid"));
        JSONArray list = new JSONArray();
        if (b != null) {
            b.put("hits", b.getInt("hits") + 1);
            list.put(articleRecord(b));
        }
        return new JSONObject().put("articles", list);
    }

    private JSONObject news(JSONObject body) throws JSONException {
        return new JSONObject().put("rowsBlog", blogPage(str(body, "request_type"), str(body, "startArticle"),
                str(body, "stopArticle"), str(body, "blogCat")));
    }

    /**
     * A page of articles (blogCat "0" or empty: all). Type "0" (or unknown): the newest page,
     * newest first. "2": the page just older than stopArticle, newest first. "1": the page just
     * newer than startArticle, oldest first, because BlogHabari inserts each one at the top.
     * startId is the newest id of the page, stopId the oldest; an empty page keeps the ids sent.
     */
    private JSONObject blogPage(String type, String start, String stop, String cat) throws JSONException {
        List<JSONObject> newestFirst = new ArrayList<>();
        for (JSONObject b : articles.values()) {
            if (cat.isEmpty() || cat.equals("0") || b.getString("cat").equals(cat)) {
                newestFirst.add(b);
            }
        }
        newestFirst.sort((x, y) -> Long.compare(number(y.optString("id")), number(x.optString("id"))));
        int size = seed.getInt("blogPageSize");
        List<JSONObject> page = new ArrayList<>();
        if (type.equals("1")) {
            for (int i = newestFirst.size() - 1; i >= 0 && page.size() < size; i--) {
                if (number(newestFirst.get(i).getString("id")) > number(start)) {
                    page.add(newestFirst.get(i));
                }
            }
        } else {
            for (JSONObject b : newestFirst) {
                if (page.size() < size && (!type.equals("2") || number(b.getString("id")) < number(stop))) {
                    page.add(b);
                }
            }
        }
        JSONArray list = new JSONArray();
        long newest = Long.MIN_VALUE;
        long oldest = Long.MAX_VALUE;
        for (JSONObject b : page) {
            list.put(articleRecord(b));
            newest = Math.max(newest, number(b.getString("id")));
            oldest = Math.min(oldest, number(b.getString("id")));
        }
        return new JSONObject().put("articles", list)
                .put("startId", page.isEmpty() ? (start.isEmpty() ? "0" : start) : String.valueOf(newest))
                .put("stopId", page.isEmpty() ? (stop.isEmpty() ? "0" : stop) : String.valueOf(oldest));
    }

    // ---- site ----

    /**
     * A link made absolute against the site's address; empty gives the home page. Absolute http(s)
     * links stay as they are; other schemes and links that are not URIs give the home page.
     */
    private String cleanUrl(String link) {
        String home = site("");
        if (link.isEmpty()) {
            return home;
        }
        try {
            URI uri = URI.create(home).resolve(link);
            String scheme = uri.getScheme();
            return scheme != null && (scheme.equals("http") || scheme.equals("https")) ? uri.toString() : home;
        } catch (IllegalArgumentException e) {
            return home;
        }
    }

    /** A tiny page for GET /site/<page>; null when there is no such page. */
    private synchronized byte[] sitePage(String page, String query) throws JSONException {
        String[] p = page.split("/");
        String title;
        StringBuilder text = new StringBuilder();
        switch (p[0]) {
            case "":
                title = "Solralia";
                for (String s : new String[] {"about", "contact", "privacy", "pay"}) {
                    text.append("<p><a href=\"").append(s).append("\">").append(s).append("</a></p>");
                }
                break;
            case "about":
            case "contact":
            case "privacy":
                title = p[0].substring(0, 1).toUpperCase() + p[0].substring(1);
                JSONObject m = p.length > 1 ? media.get(p[1]) : null;
                if (m != null) {
                    text.append("<p>").append(m.getString("title")).append(": ").append(packName(m)).append("</p>");
                }
                break;
            case "pay":
                title = "Payments";
                JSONArray packs = seed.getJSONArray("packages");
                for (int i = 0; i < packs.length(); i++) {
                    JSONArray charges = packs.getJSONObject(i).getJSONArray("charges");
                    for (int j = 0; j < charges.length(); j++) {
                        JSONObject c = charges.getJSONObject(j);
                        if (p.length == 1 || c.getString("charge_id").equals(p[1])) {
                            text.append("<p>").append(packs.getJSONObject(i).getString("name")).append(": ")
                                    .append(c.getString("charge_name"))
                                    .append(paidCharges.contains(c.getString("charge_id")) ? " (paid)" : "")
                                    .append("</p>");
                        }
                    }
                }
                JSONArray methods = seed.getJSONArray("paymentMethods");
                for (int i = 0; i < methods.length(); i++) {
                    if (methods.getJSONObject(i).getString("payment_url").equals("pay?" + query)) {
                        text.insert(0, "<p>" + methods.getJSONObject(i).getString("payment_method") + "</p>");
                    }
                }
                break;
            case "session":
                Install in = p.length > 1 ? installs.get(p[1]) : null;
                if (in == null) {
                    return null;
                }
                title = "Install " + in.id;
                text.append("<p>").append(in.userId == null ? "signed out" : "user " + in.userId).append("</p>");
                break;
            default:
                return null;
        }
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + text + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- billing: the stand-in answers unpaid until a test marks a charge paid ----

    private JSONObject pay(JSONObject body) throws JSONException {
        Install in = install(body);
        String type = str(body, "req_type");
        JSONObject m = media.get(str(body, "media_id"));
        if (!type.equals("1") && !type.equals("2")) {
            return status("09", msg(in, "pay_09"));
        }
        if (m == null) {
            return status("04", msg(in, "pay_04"));
        }
        String title = m.getString("title");
        JSONObject pack = packages.get(m.getString("pack"));
        if (pack == null) {
            return status("03", msg(in, "pay_03", "title", title));
        }
        JSONArray charges = pack.getJSONArray("charges");
        if (type.equals("1")) {
            JSONArray prices = new JSONArray();
            for (int i = 0; i < charges.length(); i++) {
                prices.put(new JSONObject().put("charge_id", charges.getJSONObject(i).getString("charge_id"))
                        .put("charge_name", charges.getJSONObject(i).getString("charge_name")));
            }
            JSONObject u = in.userId == null ? null : user(in.userId);
            JSONObject r = mediaRecord(m);
            return new JSONObject().put("status", "00").put("msg", msg(in, "pay_00", "title", title))
                    .put("title", title).put("cat", r.getString("media_type_name"))
                    .put("packs", new JSONObject().put("pack_name", pack.getString("name")).toString())
                    .put("packPrice", prices.toString())
                    .put("wallet", seed.getString("currency") + " " + (u == null ? "0" : u.getString("wallet")))
                    .put("thumb", r.getString("media_cover"));
        }
        String chargeId = str(body, "charge_id");
        JSONObject charge = null;
        boolean known = false;
        for (JSONObject p : packages.values()) {
            JSONArray list = p.getJSONArray("charges");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("charge_id").equals(chargeId)) {
                    known = true;
                    charge = p == pack ? list.getJSONObject(i) : null;
                }
            }
        }
        if (!known) {
            return status("05", msg(in, chargeId.isEmpty() ? "pay_05" : "pay_05_unknown"));
        }
        if (charge == null) {
            return status("06", msg(in, "pay_06", "title", title));
        }
        if (paidCharges.contains(chargeId)) {
            unlocked.add(in.id + "/" + m.getString("id"));
            return status("11", msg(in, "pay_11", "title", title));
        }
        return status("07", msg(in, "pay_07", "charge", charge.getString("charge_name")))
                .put("pay", site("pay/" + chargeId));
    }

    // ---- go live ----

    /**
     * With streamKey: "00" for an empty or unknown key, else "01" and the channel reserved for
     * this install for reservationMillis (the same key again takes the channel over). With
     * streamId (a chan_id, GoLiveActivity's progress report): "00" when this install holds no
     * running reservation of it, else "01" with the reservation renewed.
     */
    private JSONObject goLive(JSONObject body) throws JSONException {
        Install in = install(body);
        long now = System.currentTimeMillis();
        if (body.has("streamKey") || !body.has("streamId")) {
            String key = str(body, "streamKey");
            JSONObject k = streamKeys.get(key);
            if (k == null) {
                return status("00", msg(in, key.isEmpty() ? "live_empty" : "live_unknown"));
            }
            String chan = k.getString("chan_id");
            reservations.put(chan, new Reservation(in.id, now + reservationMillis));
            String token = Integer.toHexString((key + "/" + in.id + "/" + nextToken++).hashCode());
            return status("01", msg(in, "live_reserved", "channel", k.getString("chanel_name"),
                    "minutes", String.valueOf(Math.max(1, reservationMillis / 60000))))
                    .put("stream_server", "ws://localhost:" + streamPort() + "/WebRTCAppEE/websocket")
                    .put("stream_id", k.getString("stream"))
                    .put("token_id", "pub-" + token)
                    .put("stream_broadcaster", k.getString("stream") + "-guest")
                    .put("broadcast_token", "play-" + token)
                    .put("stream_media", k.getString("media"))
                    .put("chan_id", chan)
                    .put("chanel_name", k.getString("chanel_name"));
        }
        String chan = str(body, "streamId");
        String name = chan;
        for (JSONObject k : streamKeys.values()) {
            name = k.getString("chan_id").equals(chan) ? k.getString("chanel_name") : name;
        }
        Reservation r = reservations.get(chan);
        if (r == null || !r.installId.equals(in.id)) {
            return status("00", msg(in, "live_none"));
        }
        if (r.until <= now) {
            reservations.remove(chan);
            return status("00", msg(in, "live_over", "channel", name));
        }
        r.until = now + reservationMillis;
        return status("01", msg(in, "live_renewed", "channel", name)).put("chan_id", chan);
    }
}
