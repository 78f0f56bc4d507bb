/*
 * Stands in for the tyre & car-service shop's REST API server (the one FitAndFixApi talks to),
 * which can't be had here. A small working server on JDK com.sun.net.httpserver and Gson: it
 * serves all 28 FitAndFixApi endpoints under /fitandfix/api/, keeps users and sessions in memory,
 * and answers the catalogue from seed.json beside it (see Catalogue). Images are served from
 * /images/<name>.png as one small plain placeholder.
 *
 * Use:
 *   ApiServer server = ApiServer.start();  // 127.0.0.1, free port, seed loaded
 *   SiteUrls.baseUrl = server.url();       // "http://127.0.0.1:PORT"
 *   server.stop();
 * Read access for tests (all return copies):
 *   user(userName)     the stored user as JSON {UserId, UserName, Password, Email, FullName,
 *                      GenderId, BirthDate ("MM/dd/yyyy" or ""), BirthYear, Address, FacebookId},
 *                      or null
 *   feedback()         the accepted FeedBack bodies, in order
 *   downloads()        the ApplicationDownloaded bodies, in order
 *   isLive(token)      whether a token is a live session
 *   requests()         every request received, as "METHOD /path?rawQuery"
 *   register(body)     runs RegisterUser in-process and returns its AuthResponse JSON
 *                      (a quick way for a test to get a user id and live token)
 *   editSeed(edit)     changes the catalogue the next replies are built from
 *
 * Rules: endpoints whose FitAndFixApi method sends Token/UserId headers answer only when Token is
 * a live token of that UserId, otherwise HTTP 401. Unknown ids get 404, missing query values 400.
 * AuthResponse.Success is "true"/"false"; StatusResponse/AboutUs Success is "1"/"0" with the
 * message or reason in English/Arabic. String fields are never null ("" when empty).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's API over HTTP from in-memory state. Each exchange reaches handle on a daemon
 * pool thread: the request is logged, /images/ paths get the placeholder, and any other path must
 * be /fitandfix/api/ plus a route name registered in the constructor, sent with that route's
 * method. Under the object's lock, guarded routes first have their Token and UserId headers
 * checked against sessions, then the route's handler builds the JSON reply. Account handlers share
 * users, sessions and devices, and signIn opens a session for register, login and Facebook;
 * catalogue routes pass to Catalogue. An HttpError becomes its status with a Message object, any
 * other runtime error a 500.
 */
public final class ApiServer {
    /**
     * Stripped from the path to get the route key, so "/fitandfix/api/Promotions" looks up
     * "Promotions"; a path outside this prefix gets 404.
     */
    private static final String API = "/fitandfix/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * Month and day of one or two digits, a four-digit year, spaces around allowed; whether the
     * date is real is left to LocalDate.of in parseDate.
     */
    private static final Pattern DATE = Pattern.compile("\\s*(\\d{1,2})/(\\d{1,2})/(\\d{4})\\s*");
    /**
     * Exactly four digits, used for the birth year fields.
     */
    private static final Pattern YEAR = Pattern.compile("\\d{4}");
    /**
     * A single path segment of letters, digits, dot, underscore or hyphen ending in .png;
     * "/images/a/b.png" does not match and falls through to 404.
     */
    private static final Pattern IMAGE = Pattern.compile("/images/[A-Za-z0-9._-]+\\.png");
    /** An 8x8 light grey PNG. */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");

    private final HttpServer http;
    /**
     * Cached pool of daemon threads that runs handle; stop() shuts it down.
     */
    private final ExecutorService pool;
    private final String url;
    /**
     * Built from seed.json; editSeed changes its seed in place.
     */
    private final Catalogue catalogue;
    /**
     * Keyed by endpoint name only, so each name has one method; filled in the constructor, which
     * finishes before start() calls http.start, and not changed afterwards.
     */
    private final Map<String, Route> routes = new HashMap<>();

    // In-memory state; every access holds this object's lock.
    private final Map<String, User> users = new LinkedHashMap<>();       // by UserId
    /**
     * A user can hold several sessions at once: every sign-in adds one and earlier ones stay live
     * until logout ends them.
     */
    private final Map<String, Session> sessions = new HashMap<>();       // by token
    /**
     * Values are "1", "2", … in order of first sight of a serial and type.
     */
    private final Map<String, String> devices = new LinkedHashMap<>();   // "serial|type" -> DeviceId
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> downloads = new ArrayList<>();
    /**
     * Every request as logged by handle, including refused ones and image fetches.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Last user id handed out; users are never removed, so ids are never reused.
     */
    private int lastUserId;

    // ---- public API ----------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1 and a free port, with the seed catalogue loaded. */
    public static ApiServer start() {
        try {
            // Port 0 lets the OS choose a free port; a backlog of 0 takes the system default.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            // Routes and seed are set up before http.start, so no request can arrive before the
            // route table is complete.
            ApiServer server = new ApiServer(http, loadSeed());
            http.start();
            return server;
        } catch (IOException e) {
            // Binding failures and a missing or unreadable seed.json both end up here as an
            // unchecked exception.
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", for SiteUrls.baseUrl. */
    public String url() {
        return url;
    }

    public void stop() {
        // Delay 0 stops at once without waiting for exchanges in progress; shutdownNow then
        // interrupts the pool threads.
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized JsonObject user(String userName) {
        User u = byUserName(userName);
        if (u == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("UserName", u.userName);
        o.addProperty("Password", u.password);
        o.addProperty("Email", u.email);
        o.addProperty("FullName", u.fullName);
        o.addProperty("GenderId", u.genderId);
        // Zero-padded month/day/year, so 3 July 1990 gives "07/03/1990"; an unset date gives "".
        o.addProperty("BirthDate", u.birthDate == null ? ""
                : String.format(Locale.ROOT, "%02d/%02d/%04d", u.birthDate.getMonthValue(), u.birthDate.getDayOfMonth(), u.birthDate.getYear()));
        o.addProperty("BirthYear", u.birthYear);
        o.addProperty("Address", u.address);
        o.addProperty("FacebookId", u.facebookId);
        return o;
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    public synchronized List<JsonObject> downloads() {
        return copies(downloads);
    }

    public synchronized boolean isLive(String token) {
        // A null token gives false before the map is asked.
        return token != null && sessions.containsKey(token);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized JsonObject register(JsonObject body) {
        // The server works on its own copy of the body, and the call holds the lock just as a
        // request's handler does.
        return registerUser(copy(body));
    }

    /** Changes the catalogue in place (seed.json as loaded), e.g. to empty a list. */
    public synchronized void editSeed(Consumer<JsonObject> edit) {
        // Runs under the same lock as every handler, so an edit never lands while a reply is being
        // built; replies built afterwards see it.
        edit.accept(catalogue.seed);
    }

    /** Runs the server on its own: prints its URL and serves until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().url());
        // Joining the current thread never returns, so main blocks while the pool threads serve
        // requests.
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------------

    private ApiServer(HttpServer http, JsonObject seed) {
        this.http = http;
        // The port is read back from the bound socket, since 0 was asked for.
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        this.catalogue = new Catalogue(seed, url + "/images/");
        // Daemon threads do not keep the JVM alive once other threads end.
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // One context for every path: handle does all dispatch, so unknown paths still get this
        // server's JSON 404.
        http.createContext("/", this::handle);

        // Open endpoints (no Token/UserId headers in FitAndFixApi).
        route("GET", "Gender", false, c -> catalogue.genders());
        route("GET", "ForgetPassword", false, this::forgetPassword);
        route("POST", "RegisterUser", false, c -> registerUser(c.body()));
        route("POST", "UserLogin", false, this::userLogin);
        route("POST", "ContinueWithFacebook", false, this::continueWithFacebook);
        route("POST", "ApplicationDownloaded", false, this::applicationDownloaded);
        // Endpoints for a signed-in user.
        route("GET", "GetUserProfile", true, this::userProfile);
        route("POST", "UpdateUser", true, this::updateUser);
        route("GET", "Logout", true, this::logout);
        route("POST", "FeedBack", true, this::feedBack);
        route("GET", "Promotions", true, c -> catalogue.promotions());
        // required turns a missing id into 400 before Catalogue is asked; what an unknown id gets
        // is up to Catalogue.
        route("GET", "PromotionDetails", true, c -> catalogue.promotionDetails(c.required("id")));
        route("GET", "Services", true, c -> catalogue.services());
        route("GET", "ServiceDetails", true, c -> catalogue.serviceDetails(c.required("serviceId")));
        route("GET", "Governorate", true, c -> catalogue.governorates());
        route("GET", "Branches", true, c -> catalogue.branches(c.required("governorateId")));
        route("GET", "BranchDetails", true, c -> catalogue.branchDetails(c.required("branchId")));
        route("GET", "GetBranchesService", true, c -> catalogue.branchServices(c.required("branchId")));
        route("GET", "ContactUs", true, c -> catalogue.contactUs());
        route("GET", "AboutUs", true, c -> catalogue.aboutUs());
        route("GET", "RatingQuestions", true, c -> catalogue.ratingQuestions());
        route("GET", "TireProducts", true, c -> catalogue.tireModels());
        // brandId is required, while tireId defaults to "0" when absent.
        route("GET", "TireDetails", true, c -> catalogue.tireKinds(c.required("brandId"),
                c.query.getOrDefault("tireId", "0")));
        route("GET", "PatternDetails", true, c -> catalogue.patternDetails(c.required("id")));
        // An absent search passes null; a bare "search" with no '=' passes "".
        route("GET", "SearchPatterns", true, c -> catalogue.searchPatterns(c.query.get("search")));
        route("GET", "NonTireProducts", true, c -> catalogue.nonTireProducts());
        route("GET", "SubProductDetails", true, c -> catalogue.subProductDetails(c.required("id")));
        route("GET", "SearchProducts", true, c -> catalogue.searchProducts(c.query.get("search")));
    }

    private static JsonObject loadSeed() throws IOException {
        // Looked up relative to ApiServer's package on the classpath, so seed.json must sit beside
        // the class.
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found beside ApiServer");
            }
            // getAsJsonObject throws an unchecked IllegalStateException if the top level of the
            // file is not an object.
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Builds a route's reply; it may throw HttpError to answer with another status.
     */
    private interface Handler {
        JsonElement handle(Call call);
    }

    private static final class Route {
        final String method;
        /**
         * When true, handle checks the session before calling the handler.
         */
        final boolean auth;
        final Handler handler;

        Route(String method, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An HTTP error reply; the app's failure callbacks see it as a RetrofitError. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * The HTTP status code handle sends with the error's message.
         */
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its query values, JSON body, and the signed-in user for guarded endpoints. */
    private static final class Call {
        final Map<String, String> query;
        final byte[] body;
        /**
         * Set by handle only on guarded routes, after the session check; null on open routes.
         */
        String userId;
        String token;

        Call(Map<String, String> query, byte[] body) {
            this.query = query;
            this.body = body;
        }

        /**
         * An empty value ("id=" or a bare "id") passes as ""; only an absent name is a 400.
         */
        String required(String name) {
            String v = query.get(name);
            if (v == null) {
                throw new HttpError(400, "Missing query value " + name);
            }
            return v;
        }

        /** The body as a JSON object, whatever Content-Type (or "header") was sent. */
        JsonObject body() {
            try {
                // An empty body, or one that is an array, string or number, ends in the 400 below,
                // whether the parser rejects it or returns something that is not an object.
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw new HttpError(400, "The body must be a JSON object");
        }
    }

    private void route(String method, String name, boolean auth, Handler handler) {
        // A second registration under the same name would replace the first.
        routes.put(name, new Route(method, auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                // Logged before any check, so requests() also shows 404s, 401s and image fetches;
                // the query stays raw, e.g. "GET /fitandfix/api/PromotionDetails?id=2".
                requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            // Image paths skip routing and the session check; every matching name gets the same
            // bytes.
            if (IMAGE.matcher(path).matches() && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, "image/png", PLACEHOLDER);
                return;
            }
            // The rest of the path is the key: "/fitandfix/api/Services/" gives "Services/", which
            // has no route, so 404.
            Route route = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
            if (route == null) {
                throw new HttpError(404, "No such endpoint " + path);
            }
            // The method is checked only after the name is found, so POST to Gender is a 405, not
            // a 404.
            if (!route.method.equals(ex.getRequestMethod())) {
                throw new HttpError(405, path + " takes " + route.method);
            }
            Call call = new Call(parseQuery(rawQuery), body);
            JsonElement reply;
            // Session check and handler share one lock hold, so a logout cannot end the session
            // between them, and handlers use the shared maps without locking again.
            synchronized (this) {
                if (route.auth) {
                    call.token = ex.getRequestHeaders().getFirst("Token");
                    call.userId = ex.getRequestHeaders().getFirst("UserId");
                    Session s = call.token == null ? null : sessions.get(call.token);
                    // The token must exist and belong to exactly the user named in UserId; a live
                    // token sent with another user's id is a 401.
                    if (s == null || !s.userId.equals(call.userId)) {
                        throw new HttpError(401, "Not signed in");
                    }
                }
                reply = route.handler.handle(call);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            // Error replies carry only a Message field, with the status from the HttpError.
            JsonObject o = new JsonObject();
            o.addProperty("Message", e.getMessage());
            send(ex, e.status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Any other runtime failure is printed and answered as 500 with the exception's text
            // as plain text.
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends the exchange on every path, even when send itself throws.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // For HttpServer, -1 means no body follows; 0 would mean a chunked body instead.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                // Skips the empty pieces left by "&&" or a trailing '&'.
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // A bare name maps to ""; a repeated name keeps its last value; '+' decodes to a
                // space, so "search=oil+filter" gives "oil filter".
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- accounts ----------------------------------------------------------------------------------

    private static final class User {
        /**
         * id is the decimal counter value; userName is matched ignoring case by byUserName.
         */
        String id;
        String userName;
        String password = "";
        String email = "";
        String fullName = "";
        /**
         * "0" stands for no gender, as gender() returns for "" or "0".
         */
        String genderId = "0";
        LocalDate birthDate;      // null when unset
        String birthYear = "";
        String address = "";
        String facebookId = "";
    }

    private static final class Session {
        /**
         * Must equal the UserId header for a request to pass the session check.
         */
        final String userId;
        /**
         * The DeviceId from deviceId(); logout uses it to end this user's other sessions on the
         * same device.
         */
        final String deviceId;

        Session(String userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    private JsonObject registerUser(JsonObject b) {
        String userName = trimmed(b, "UserName");
        // Not trimmed, so spaces count as part of the password and one made only of spaces is
        // accepted.
        String password = value(b, "Password");
        String email = trimmed(b, "Email");
        // Checks run in this order and the first failure is the reply, so a taken user name with a
        // bad email reports the email.
        if (userName.isEmpty() || password.isEmpty() || email.isEmpty()) {
            return authRefused("User name, password and email are required.",
                    "اسم المستخدم وكلمة المرور والبريد الإلكتروني مطلوبة.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return authRefused("The email address is not valid.", "البريد الإلكتروني غير صحيح.");
        }
        // Matched ignoring case after trimming, so "Pia" clashes with an existing "pia".
        if (byUserName(userName) != null) {
            return authRefused("This user name is already taken.", "اسم المستخدم هذا مستخدم بالفعل.");
        }
        if (byEmail(email) != null) {
            return authRefused("This email is already registered.", "هذا البريد الإلكتروني مسجل بالفعل.");
        }
        // A missing GenderId reads as "" and becomes "0"; an id not in the seed refuses.
        String genderId = gender(value(b, "GenderId"));
        if (genderId == null) {
            return authRefused("The gender is not valid.", "النوع غير صحيح.");
        }
        String dateText = trimmed(b, "BirthDate");
        LocalDate birthDate = parseDate(dateText);
        // The lower-case "Birthyear" key is read first; "BirthYear" is used only when it is blank.
        String year = trimmed(b, "Birthyear").isEmpty() ? trimmed(b, "BirthYear") : trimmed(b, "Birthyear");
        // Blank date and blank year both pass; a non-blank date that fails parseDate, or a
        // non-blank year that is not four digits, refuses.
        if ((!dateText.isEmpty() && birthDate == null) || (!year.isEmpty() && !YEAR.matcher(year).matches())) {
            return authRefused("The birth date is not valid.", "تاريخ الميلاد غير صحيح.");
        }
        User u = new User();
        // Pre-increment, so the first user gets "1".
        u.id = String.valueOf(++lastUserId);
        u.userName = userName;
        u.password = password;
        u.email = email;
        u.fullName = trimmed(b, "Name");
        u.genderId = genderId;
        u.birthDate = birthDate;
        // A parsed date wins over the year field: BirthDate "7/3/1990" with Birthyear "1985"
        // stores "1990".
        u.birthYear = birthDate != null ? String.valueOf(birthDate.getYear()) : year;
        u.address = trimmed(b, "Address");
        users.put(u.id, u);
        // Registering also signs in, so the reply carries a live token and DeviceId.
        return signIn(u, b, "Your account has been created.", "تم إنشاء حسابك.");
    }

    private JsonElement userLogin(Call c) {
        JsonObject b = c.body();
        User u = byUserName(trimmed(b, "UserName"));
        String password = value(b, "Password");
        // An account with no password, as Facebook creates, can never sign in here, since an empty
        // password is refused before the comparison.
        if (u == null || password.isEmpty() || !u.password.equals(password)) {
            return authRefused("Wrong user name or password.", "اسم المستخدم أو كلمة المرور غير صحيحة.");
        }
        return signIn(u, b, "Welcome back.", "مرحبا بعودتك.");
    }

    /** Finds the user by FacebookId, or creates one (user name made unique, no password). */
    private JsonElement continueWithFacebook(Call c) {
        JsonObject b = c.body();
        String facebookId = trimmed(b, "FacebookId");
        if (facebookId.isEmpty()) {
            return authRefused("The Facebook account could not be read.", "تعذرت قراءة حساب فيسبوك.");
        }
        // A linked account signs in at once; the email and name in the body are not checked
        // against it.
        for (User u : users.values()) {
            if (u.facebookId.equals(facebookId)) {
                return signIn(u, b, "Welcome back.", "مرحبا بعودتك.");
            }
        }
        String email = trimmed(b, "Email");
        // An email already held by another account refuses rather than linking to it; a blank
        // email is allowed.
        if (!email.isEmpty() && byEmail(email) != null) {
            return authRefused("This email is already registered; please sign in with your user name.",
                    "هذا البريد الإلكتروني مسجل بالفعل؛ من فضلك سجل الدخول باسم المستخدم.");
        }
        String name = trimmed(b, "Name");
        // Base name: UserName, else Name, else "user".
        String base = !trimmed(b, "UserName").isEmpty() ? trimmed(b, "UserName") : !name.isEmpty() ? name : "user";
        String userName = base;
        // If taken, appends " 2", " 3" … until free: with "pia" and "pia 2" taken, the new name is
        // "pia 3"; matching ignores case, so "Pia" also counts as taken.
        for (int i = 2; byUserName(userName) != null; i++) {
            userName = base + " " + i;
        }
        String genderId = gender(value(b, "GenderId"));
        User u = new User();
        u.id = String.valueOf(++lastUserId);
        u.userName = userName;
        u.email = email;
        u.fullName = name;
        // An unknown gender id falls back to "0" here instead of refusing as RegisterUser does.
        u.genderId = genderId == null ? "0" : genderId;
        u.facebookId = facebookId;
        users.put(u.id, u);
        return signIn(u, b, "Welcome.", "مرحبا.");
    }

    private JsonElement userProfile(Call c) {
        // The userId query value must equal the UserId header: absent gives 400, another user's id
        // 403.
        if (!c.required("userId").equals(c.userId)) {
            throw new HttpError(403, "Only your own profile can be read");
        }
        // Found, because the session check matched this id and users are never removed.
        User u = users.get(c.userId);
        JsonObject p = new JsonObject();
        p.addProperty("UserName", u.userName);
        p.addProperty("FullName", u.fullName);
        p.addProperty("Email", u.email);
        p.addProperty("Password", u.password);
        p.addProperty("GenderId", u.genderId);
        // No date gives 01/01/0001; a set one, e.g. 7 March 1990, gives "03/07/1990 12:00:00 AM".
        LocalDate d = u.birthDate == null ? LocalDate.of(1, 1, 1) : u.birthDate;
        p.addProperty("BirthDate", String.format(Locale.ROOT, "%02d/%02d/%04d 12:00:00 AM",
                d.getMonthValue(), d.getDayOfMonth(), d.getYear()));
        p.addProperty("BirthYear", u.birthYear);
        p.addProperty("Address", u.address);
        JsonObject o = new JsonObject();
        o.add("English", p);
        // Arabic gets a separate copy with the same values, not the same object.
        o.add("Arabic", copy(p));
        return o;
    }

    /**
     * Changes the fields present in the body, all or none. A BirthDate must be M/d/yyyy, as in
     * RegisterUser.
     */
    private JsonElement updateUser(Call c) {
        JsonObject b = c.body();
        // Id is optional; when present it must be the caller's own id.
        if (b.has("Id") && !trimmed(b, "Id").equals(c.userId)) {
            return status(false, "You can only change your own profile.", "يمكنك تعديل ملفك الشخصي فقط.");
        }
        User u = users.get(c.userId);
        // Absent fields keep their stored values; every check below runs before any field is
        // written, so a refused update changes nothing.
        String userName = b.has("UserName") ? trimmed(b, "UserName") : u.userName;
        String email = b.has("Email") ? trimmed(b, "Email") : u.email;
        String password = b.has("Password") ? value(b, "Password") : u.password;
        // A GenderId that is present but unknown becomes null and is refused below.
        String genderId = b.has("GenderId") ? gender(value(b, "GenderId")) : u.genderId;
        if (userName.isEmpty()) {
            return status(false, "The user name can't be empty.", "لا يمكن أن يكون اسم المستخدم فارغا.");
        }
        User holder = byUserName(userName);
        // Keeping one's own name, in any case, passes because its holder is this user.
        if (holder != null && holder != u) {
            return status(false, "This user name is already taken.", "اسم المستخدم هذا مستخدم بالفعل.");
        }
        // Checked only when the email changes ignoring case, so sending back the stored one
        // passes; changing it to "" fails the pattern.
        if (!email.equalsIgnoreCase(u.email)) {
            if (!EMAIL.matcher(email).matches()) {
                return status(false, "The email address is not valid.", "البريد الإلكتروني غير صحيح.");
            }
            if (byEmail(email) != null) {
                return status(false, "This email is already registered.", "هذا البريد الإلكتروني مسجل بالفعل.");
            }
        }
        // An empty password is allowed only for an account that already has none.
        if (password.isEmpty() && !u.password.isEmpty()) {
            return status(false, "The password can't be empty.", "لا يمكن أن تكون كلمة المرور فارغة.");
        }
        if (genderId == null) {
            return status(false, "The gender is not valid.", "النوع غير صحيح.");
        }
        // An absent BirthDate reads as "", which leaves the stored date as it is.
        String dateText = trimmed(b, "BirthDate");
        LocalDate birthDate = parseDate(dateText);
        if (!dateText.isEmpty() && birthDate == null) {
            return status(false, "The birth date is not valid.", "تاريخ الميلاد غير صحيح.");
        }
        u.userName = userName;
        u.email = email;
        u.password = password;
        u.genderId = genderId;
        // A new date sets the year too; otherwise a four-digit BirthYear (only this key, not
        // "Birthyear") sets just the year and leaves the stored date, and any other value is
        // ignored, not refused.
        if (birthDate != null) {
            u.birthDate = birthDate;
            u.birthYear = String.valueOf(birthDate.getYear());
        } else if (YEAR.matcher(trimmed(b, "BirthYear")).matches()) {
            u.birthYear = trimmed(b, "BirthYear");
        }
        // Address changes only when the key is present, so "" clears it but absence keeps it.
        if (b.has("Address")) {
            u.address = trimmed(b, "Address");
        }
        return status(true, "Your profile has been updated.", "تم تحديث ملفك الشخصي.");
    }

    private JsonElement forgetPassword(Call c) {
        // Open route with the email in the query; the reply only says whether an account holds it,
        // matched ignoring case.
        String email = c.query.getOrDefault("email", "").trim();
        if (email.isEmpty()) {
            return status(false, "Please enter your email.", "من فضلك أدخل بريدك الإلكتروني.");
        }
        if (byEmail(email) == null) {
            return status(false, "No account is registered with this email.", "لا يوجد حساب مسجل بهذا البريد الإلكتروني.");
        }
        return status(true, "We have sent you an email to reset your password.",
                "أرسلنا إليك بريدا إلكترونيا لإعادة تعيين كلمة المرور.");
    }

    /** Ends the token used, and any other session of this user on the given device. */
    private JsonElement logout(Call c) {
        // userId in the query is optional; only a different one is refused.
        String userId = c.query.get("userId");
        if (userId != null && !userId.equals(c.userId)) {
            return status(false, "You can only log yourself out.", "يمكنك تسجيل خروجك فقط.");
        }
        // The token used always ends, even when deviceId is absent.
        sessions.remove(c.token);
        String deviceId = c.query.get("deviceId");
        // Also ends this user's other sessions on the same DeviceId; with no deviceId query value,
        // equals(null) matches none, so only the used token ends.
        sessions.values().removeIf(s -> s.userId.equals(c.userId) && s.deviceId.equals(deviceId));
        return status(true, "You have been logged out.", "تم تسجيل خروجك.");
    }

    private JsonElement applicationDownloaded(Call c) {
        JsonObject b = c.body();
        // Registers the device so a later sign-in with the same serial and type gets the same
        // DeviceId; the returned id is not sent back here.
        deviceId(value(b, "Serial"), value(b, "TypeId"));
        downloads.add(copy(b));
        return status(true, "Thank you for downloading the app.", "شكرا لتحميلك التطبيق.");
    }

    /** Needs a known branch, a service of that branch if one is named, and one 0-5 rate per question. */
    private JsonElement feedBack(Call c) {
        JsonObject b = c.body();
        // UserId is optional; when present it must be the caller's own id.
        if (b.has("UserId") && !trimmed(b, "UserId").equals(c.userId)) {
            return status(false, "You can only send feedback as yourself.", "يمكنك إرسال تقييمك باسمك فقط.");
        }
        String branchId = trimmed(b, "BranchId");
        if (branchId.isEmpty() || !catalogue.hasBranch(branchId)) {
            return status(false, "Please choose a branch.", "من فضلك اختر الفرع.");
        }
        String serviceId = trimmed(b, "ServiceId");
        // ServiceId is optional; when given, the branch must offer it.
        if (!serviceId.isEmpty() && !catalogue.branchOffers(branchId, serviceId)) {
            return status(false, "This branch does not offer that service.", "هذا الفرع لا يقدم هذه الخدمة.");
        }
        Set<String> rated = new HashSet<>();
        boolean valid = b.has("Ratings") && b.get("Ratings").isJsonArray();
        if (valid) {
            for (JsonElement e : b.getAsJsonArray("Ratings")) {
                // A non-object entry reads as an empty object, whose blank Rate fails to parse and
                // marks the list invalid.
                JsonObject r = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                double rate;
                try {
                    rate = Double.parseDouble(trimmed(r, "Rate"));
                } catch (NumberFormatException notANumber) {
                    // -1 lies outside 0..5, so an unreadable rate always fails the check below.
                    rate = -1;
                }
                // add returns false for a repeated QuestionId, so rating one question twice fails;
                // && stops early, so an out-of-range rate adds no id; once false, valid stays
                // false.
                valid &= rate >= 0 && rate <= 5 && rated.add(trimmed(r, "QuestionId"));
            }
        }
        // The rated ids must equal the seed's question ids exactly: with questions {1, 2}, rates
        // for 1 and 2 pass, while a missing 2 or an extra 3 fails.
        if (!valid || !rated.equals(catalogue.questionIds())) {
            return status(false, "Please rate every question.", "من فضلك قيم كل الأسئلة.");
        }
        feedback.add(copy(b));
        return status(true, "Thank you for your feedback.", "شكرا على تقييمك.");
    }

    // ---- helpers -------------------------------------------------------------------------------------

    /** Opens a session: a new random token for this user on the body's device. */
    private JsonObject signIn(User u, JsonObject b, String en, String ar) {
        // Device comes from DeviceSerial and DeviceType; missing values read as "", so all such
        // sign-ins share the key "|" and one DeviceId.
        String deviceId = deviceId(value(b, "DeviceSerial"), value(b, "DeviceType"));
        // A new random token per sign-in; earlier sessions of the user stay live.
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(u.id, deviceId));
        JsonObject o = new JsonObject();
        o.addProperty("Success", "true");
        o.addProperty("UserId", u.id);
        o.addProperty("ApiToken", token);
        o.addProperty("DeviceId", deviceId);
        o.addProperty("Message", en);
        o.addProperty("MessageAr", ar);
        return o;
    }

    private static JsonObject authRefused(String en, String ar) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", "false");
        o.addProperty("UserId", "");
        o.addProperty("ApiToken", "");
        o.addProperty("DeviceId", "");
        o.addProperty("Message", en);
        o.addProperty("MessageAr", ar);
        return o;
    }

    /**
     * Success is "1" or "0" for these replies, unlike the "true"/"false" of auth replies.
     */
    private static JsonObject status(boolean done, String en, String ar) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", done ? "1" : "0");
        o.addProperty("English", en);
        o.addProperty("Arabic", ar);
        return o;
    }

    /** The same device (serial and type) always gets the same DeviceId. */
    private String deviceId(String serial, String type) {
        // The new id is the count before insertion plus one: with two devices known, a third gets
        // "3"; entries are never removed, so ids stay unique and stable.
        return devices.computeIfAbsent(serial + "|" + type, k -> String.valueOf(devices.size() + 1));
    }

    /** "" or "0" means no gender ("0"); otherwise a seed gender id, or null when unknown. */
    private String gender(String id) {
        // Trimmed first, so " 1 " is treated as "1" and whitespace alone as "0".
        String g = id.trim();
        if (g.isEmpty() || g.equals("0")) {
            return "0";
        }
        return catalogue.hasGender(g) ? g : null;
    }

    private User byUserName(String userName) {
        for (User u : users.values()) {
            // The argument is trimmed for each comparison; stored names were trimmed when saved.
            if (u.userName.equalsIgnoreCase(userName.trim())) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            // Users with no email are skipped, so a blank email never matches one of them.
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** M/d/yyyy as the app sends it, or null when blank or not a real date. */
    private static LocalDate parseDate(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.matches()) {
            return null;
        }
        try {
            // Groups are month, day, year; LocalDate.of throws DateTimeException for e.g.
            // 2/30/2020 or 13/1/2020, which gives null.
            return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** A body value as a string (numbers too), "" when missing or null. */
    private static String value(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Arrays, objects and JSON null give ""; a number 3 gives "3" and true gives "true".
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String trimmed(JsonObject o, String key) {
        return value(o, key).trim();
    }

    private static JsonObject copy(JsonObject o) {
        // Deep copy made by printing and parsing again, so a stored body shares no objects with
        // the one passed in.
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(copy(o));
        }
        return out;
    }
}
