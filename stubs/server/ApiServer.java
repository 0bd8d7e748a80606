// Stand-in for the app's backend: one JDK-only HTTP server that keeps its state in memory and serves
// every path the app's controllers name (the host of a URL is ignored, only the path counts).
// Run: java stubs/server/ApiServer.java PORT [latestVersion minVersion]; tests: ApiServer.start(0).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds all server state in this one instance's fields. Every JSON route runs inside
 * synchronized(this) in handle, and the synchronized test accessors below lock the same monitor.
 * Answers always go out with HTTP status 200; success or failure is told by retCode, and the
 * payload sits under ret.
 */
public class ApiServer {

    /** An answer with a non-zero retCode; retDesc says why. */
    static class Fail extends RuntimeException {
        /**
         * Becomes retCode in the JSON answer; handle catches it, and the HTTP status stays 200.
         */
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /**
     * applies is keyed by productId, so a user holds at most one apply per product, kept in the
     * order first made. password stays null for users made by SMS or WeChat login, so password
     * login always fails for them.
     */
    static class User {
        long userId;
        String mobile, password, name, avatar = "", from;
        int gender;
        final Map<Long, Map<String, Object>> applies = new LinkedHashMap<>();
    }

    /** One request: headers, query and form parameters, raw body. */
    class Req {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            // Query parameters go in first, so a form body parsed next overwrites any key that
            // both share.
            parse(ex.getRequestURI().getRawQuery(), true, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // contains rather than equals, so a type with a charset suffix still counts; any other
            // body, such as an avatar image, is kept only in body.
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), true, params);
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            // A missing header, a blank one or the literal text null all count as absent, so a
            // client that sends null as its token is treated as logged out.
            return v == null || v.isBlank() || "null".equals(v) ? null : v.trim();
        }

        /** The parameters of an encrypted request (form field data), or the plain ones. */
        Map<String, String> secure() {
            // Without a data field the plain parameters come back unchanged, so every endpoint
            // that calls this also accepts unencrypted requests.
            String data = params.get("data");
            if (data == null) {
                return params;
            }
            String appId = header("appId");
            String key = appId == null ? null : appKeys.get(appId);
            failIf(key == null, 403, "appId 无效，请先调用 /i/common/initial 初始化");
            String text;
            try {
                // The key is the 16-character text handed out by initial, taken as ASCII bytes,
                // which makes a 128-bit AES key.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
                // The replacements undo transport damage before decoding: URL decoding has already
                // turned '+' into a space, and the URL-safe alphabet uses '-' and '_' where
                // standard Base64 has '+' and '/'. The MIME decoder also skips line breaks.
                byte[] raw = Base64.getMimeDecoder().decode(data.replace(' ', '+').replace('-', '+').replace('_', '/'));
                text = new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Bad Base64, the wrong key and bad padding all end in this same 403 answer.
                throw new Fail(403, "加密数据无法用该 appId 的密钥解密");
            }
            Map<String, String> p = new LinkedHashMap<>();
            // The decrypted text is split on & and = without URL decoding, so its values are taken
            // literally.
            parse(text, false, p);
            return p;
        }
    }

    private static final String SCHEME = "xingdai://";
    /**
     * Shared by app keys, SMS codes and tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private String latest, minimum;

    // Apps and users
    private final Map<String, String> appKeys = new HashMap<>();
    /**
     * Device uniqueId to appId, so one device keeps one key across initial calls.
     */
    private final Map<String, String> appIdsByDevice = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    /**
     * tokens maps a login token to a userId, tempTokens does the same for getTempToken, and
     * weixinUsers maps a WeChat code to the userId it created.
     */
    private final Map<String, Long> tokens = new HashMap<>(), tempTokens = new HashMap<>(), weixinUsers = new HashMap<>();
    /**
     * smsCodes is keyed by mobile|type and each code is removed once used; lastSms keeps the
     * newest code per mobile for tests and is never cleared.
     */
    private final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>();
    /**
     * Uploaded avatar bytes by image name, served under /img/.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextUserId = 10001, nextApplyId = 1, nextAppId = 1;

    // Seeded content
    private final Map<Long, Map<String, Object>> products = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> productCategories = new LinkedHashMap<>();
    private final List<Map<String, Object>> homeBanners = new ArrayList<>(), welfareBanners = new ArrayList<>(),
            welfareTags = new ArrayList<>();
    /**
     * Keyed by position plus show type, as in home1 or welfare2; popupShowType picks which one a
     * position shows.
     */
    private final Map<String, Map<String, Object>> popupAds = new LinkedHashMap<>();
    private final Map<String, String> popupShowType = new HashMap<>();
    private final Map<String, Map<String, Object>> cornerAds = new HashMap<>();
    private Map<String, Object> promotionAd;
    private final Map<String, Map<String, Object>> articleCategories = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> articles = new HashMap<>();
    private final Map<Long, Map<String, Object>> welfareCategories = new LinkedHashMap<>();

    // Statistics and feedback
    private final Map<Long, Integer> productClicks = new HashMap<>();
    private final Map<String, Integer> adClicks = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();

    private ApiServer(int port, String latest, String minimum) throws IOException {
        this.latest = latest;
        this.minimum = minimum;
        // Binds to the loopback address only. Port 0 lets the system pick a free port, which
        // getPort and base then report.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every seeded link and image URL is built from base, so it must be set before seed runs.
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // Daemon threads, so the worker pool alone does not keep the JVM alive.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        // Seeding happens before the server starts, so no request can see half-filled maps.
        seed();
        // One context for "/" sends every path to handle, which dispatches by itself.
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ---- public API (tests) ----

    public static ApiServer start(int port) {
        // With latest equal to minimum at 1.0.0, checkAppUpdate reports no newer version to a
        // client on 1.0.0 or later.
        return start(port, "1.0.0", "1.0.0");
    }

    public static ApiServer start(int port, String latestVersion, String minimumVersion) {
        try {
            return new ApiServer(port, latestVersion, minimumVersion);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return base;
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges; shutdownNow then interrupts
        // the worker threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest SMS code sent to this mobile (any type), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Picks the popup ad of a position ("home" or "welfare") by show type "1", "2" or "3"; null for none. */
    public synchronized void setPopupShowType(String position, String showType) {
        // A null show type, or one with no seeded popup, makes the home and welfare index answers
        // carry popupAd null.
        popupShowType.put(position, showType);
    }

    public synchronized int productClickCount(long productId) {
        return productClicks.getOrDefault(productId, 0);
    }

    public synchronized int adClickCount(String adId) {
        return adClicks.getOrDefault(adId, 0);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        // The list is copied, but the entry maps inside it are the server's own.
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] args) throws Exception {
        // The default port is 18080. Versions are taken only when both are given; a single extra
        // argument is ignored.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = args.length > 2 ? start(port, args[1], args[2]) : start(port);
        System.out.println("ApiServer on " + server.getUrl() + " (latest " + server.latest + ", minimum "
                + server.minimum + ")");
        // Blocks forever, so the process keeps serving until it is killed.
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            // The body is read in full before any branch, so the exchange is drained even for
            // image, page and download requests.
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) {
                // For example, /img/avatar-10001-1.png gives the name avatar-10001-1; only a
                // trailing lowercase extension is removed.
                image(ex, path.substring(5).replaceAll("\\.[a-z]+$", ""));
            } else if (path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + path
                        + "</title></head><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                // Any file name under /download/ gets the same body: the text apk plus the latest
                // version.
                send(ex, 200, "application/vnd.android.package-archive", ("apk " + latest).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, Object> answer;
                try {
                    // Routes run one at a time on the shared monitor, so the plain maps need no
                    // locking of their own.
                    synchronized (this) {
                        answer = route(path, new Req(ex, body));
                    }
                } catch (Fail f) {
                    answer = o("retCode", f.code, "retDesc", f.getMessage(), "ret", o());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = o("retCode", 500, "retDesc", "服务器内部错误：" + e, "ret", o());
                }
                send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            // Closing in finally releases the exchange even when sending fails.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; passing 0 would instead select chunked
        // transfer.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> route(String path, Req r) {
        // Only the exact path matches, so a trailing slash falls to the 404 default. Routes given
        // r.secure() read their fields from the decrypted data field when one is present.
        switch (path) {
            case "/i/common/initial": return initial(r.params);
            case "/i/constants/get": return ok(o("defaultLogin", "sms"));
            case "/statistics/app": return statistics(r.params);
            case "/i/common/checkAppUpdate": return checkVersion(r.params);
            case "/i/index/home": return home(r);
            case "/i/product/list": return productList(r);
            case "/i/product/detail": return ok(o("product", productView(product(r.params.get("productId")), user(r, false))));
            case "/i/product/detail/addClickCount": return addClickCount(r.params);
            case "/i/product/getPromotionAd": return promotion(r.params);
            case "/i/apply/commit": return applyCommit(r);
            case "/i/apply/list": return applyList(r);
            case "/i/apply/getLuckList": return luckList(r.params);
            case "/article/list": return articleList(r.params);
            case "/welfare/index": return welfareIndex();
            case "/welfare/list": return welfareList(r.params);
            case "/i/sms/send": return sendSms(r.secure());
            case "/i/user/smsLogin": return smsLogin(r.secure());
            case "/i/user/login": return login(r.secure());
            case "/i/user/tokenLogin": return tokenLogin(r);
            case "/i/user/weixinLogin": return weixinLogin(r.secure());
            case "/i/user/getTempToken": return tempToken(r);
            case "/i/user/register": return register(r.secure());
            case "/i/user/password/forget": return forgetPassword(r.secure());
            case "/i/user/password/change": return changePassword(r);
            case "/i/user/commitInfo": return commitInfo(r);
            case "/i/user/avatar": return avatar(r);
            case "/i/common/feedback/commit": return feedback(r);
            default: throw new Fail(404, "未知接口：" + path);
        }
    }

    // ---- app, constants, statistics, version ----

    private Map<String, Object> initial(Map<String, String> p) {
        // The same uniqueId always gets back its earlier appId and key. Without one, every call
        // makes a new app; the first is app1001.
        String device = p.get("uniqueId");
        String appId = device == null ? null : appIdsByDevice.get(device);
        if (appId == null) {
            appId = "app" + (1000 + nextAppId++);
            appKeys.put(appId, randomText(16));
            if (device != null) {
                appIdsByDevice.put(device, appId);
            }
        }
        Map<String, Object> answer = ok(o());
        // appId and key sit at the top level next to retCode, not inside ret.
        answer.putAll(o("appId", appId, "key", appKeys.get(appId)));
        return answer;
    }

    private Map<String, Object> statistics(Map<String, String> p) {
        String id = p.get("id");
        failIf(blank(id), 400, "缺少广告 id");
        // merge starts a new id at 1, so the first click answers count 1.
        adClicks.merge(id, 1, Integer::sum);
        return ok(o("id", id, "count", adClicks.get(id)));
    }

    private Map<String, Object> checkVersion(Map<String, String> p) {
        String current = p.get("currentVersion");
        boolean newer = compareVersions(latest, current) > 0;
        Map<String, Object> answer = ok(o());
        // The version fields go at the top level. downloadUrl points at a /download/ path, which
        // handle serves.
        answer.putAll(o("version", latest, "minorVersion", minimum, "downloadUrl", base + "/download/app-" + latest
                + ".apk", "description", newer ? "发现新版本 " + latest + "，更新后体验更多新功能。" : "已是最新版本"));
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < 3; i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- products, home ----

    private Map<String, Object> home(Req r) {
        // The token is optional here; without a user every product shows status 1.
        User user = user(r, false);
        Long category = longParam(r.params, "category", null);
        Map<String, Object> ret = page(productsOf(category, user), r.params, "productList", o());
        ret.put("productCategorys", new ArrayList<>(productCategories.values()));
        ret.put("bannerList", homeBanners);
        ret.put("popupAd", popup("home"));
        ret.put("connerAd", cornerAds.get("home"));
        return ok(ret);
    }

    private Map<String, Object> productList(Req r) {
        User user = user(r, false);
        String age = r.params.get("queryAge");
        // The queryAge branch answers without paging: up to five products whose age range holds
        // the age, skipping those the logged-in user already applied for. Seeded minimum ages are
        // 3, 5 or 7 with ranges of six years, so age 5 matches products starting at 3 or 5 but not
        // 7. A blank age becomes 0 and matches none.
        if (age != null) {
            int years = intParam(r.params, "queryAge", 0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> product : products.values()) {
                if ((int) product.get("minAge") <= years && years <= (int) product.get("maxAge")
                        && (user == null || !user.applies.containsKey((Long) product.get("productId"))) && list.size() < 5) {
                    list.add(productView(product, user));
                }
            }
            return ok(o("productList", list, "queryAge", years));
        }
        // categoryId wins, and category is used only when categoryId is absent or blank.
        Long category = longParam(r.params, "categoryId", longParam(r.params, "category", null));
        Map<String, Object> ret = page(productsOf(category, user), r.params, "productList", o());
        if (category != null) {
            ret.put("category", productCategories.get(category));
        }
        return ok(ret);
    }

    private List<Object> productsOf(Long category, User user) {
        // An unknown category is a 404 rather than an empty list.
        failIf(category != null && !productCategories.containsKey(category), 404, "未知的产品分类：" + category);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> product : products.values()) {
            // Seeded categoryId values are Long, so equals matches the Long parameter; an Integer
            // here would never match.
            if (category == null || category.equals(product.get("categoryId"))) {
                list.add(productView(product, user));
            }
        }
        return list;
    }

    private Map<String, Object> product(String id) {
        failIf(blank(id), 400, "缺少产品 id");
        Map<String, Object> product;
        try {
            // The id is trimmed and parsed before lookup, so "06" finds product 6.
            product = products.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(400, "产品 id 不是数字：" + id);
        }
        failIf(product == null, 404, "产品不存在：" + id);
        return product;
    }

    /** A product as the given user sees it: status 2 once applied, else 1; live counts. */
    private Map<String, Object> productView(Map<String, Object> product, User user) {
        // Works on a copy, so the per-user fields never change the seeded product.
        Long id = (Long) product.get("productId");
        Map<String, Object> view = new LinkedHashMap<>(product);
        int applied = 0;
        // applyCount is the seeded base plus one for each user who applied. For example, product
        // 6, seeded with 242, shows 244 once two users have applied.
        for (User u : users.values()) {
            applied += u.applies.containsKey(id) ? 1 : 0;
        }
        view.put("applyCount", (int) product.get("applyCount") + applied);
        view.put("clickCount", productClicks.getOrDefault(id, 0));
        view.put("status", user != null && user.applies.containsKey(id) ? 2 : 1);
        return view;
    }

    private Map<String, Object> addClickCount(Map<String, String> p) {
        // The id is taken from the found product, so "06" and "6" add to the same counter.
        Long id = (Long) product(p.get("productId")).get("productId");
        productClicks.merge(id, 1, Integer::sum);
        return ok(o("productId", id, "clickCount", productClicks.get(id)));
    }

    private Map<String, Object> promotion(Map<String, String> p) {
        // Checks only that the product exists; every product answers with the same promotion ad.
        product(p.get("productId"));
        return ok(o("promotionAd", promotionAd));
    }

    // ---- applies ----

    private Map<String, Object> applyCommit(Req r) {
        User user = user(r, true);
        Map<String, Object> product = product(r.params.get("productId"));
        // With a status parameter the call only changes the apply's status, and a blank value
        // gives 2. Without one it records name and age instead.
        Integer status = r.params.containsKey("status") ? intParam(r.params, "status", 2) : null;
        String age = r.params.get("age");
        // Age is checked before any apply is made, so a bad age leaves nothing behind.
        failIf(age != null && !age.trim().matches("\\d{1,3}"), 400, "年龄格式不正确：" + age);
        Map<String, Object> apply = user.applies.get((Long) product.get("productId"));
        // Committing again for the same product updates the existing apply instead of adding a
        // second one.
        if (apply == null) {
            apply = newApply(user, product, now());
        }
        if (status != null) {
            apply.put("status", status);
        } else {
            if (!blank(r.params.get("name"))) {
                apply.put("name", r.params.get("name").trim());
            }
            if (age != null) {
                apply.put("age", Integer.parseInt(age.trim()));
            }
        }
        return ok("领取成功", o("apply", apply, "product", productView(product, user)));
    }

    private Map<String, Object> newApply(User user, Map<String, Object> product, String time) {
        // applyId comes from one counter shared by all users. Every new apply starts at status 2.
        Map<String, Object> apply = o("applyId", nextApplyId++, "productId", product.get("productId"),
                "productName", product.get("title"), "productDescription", product.get("description"),
                "productLogo", product.get("logo"), "status", 2, "applyTime", time);
        user.applies.put((Long) product.get("productId"), apply);
        return apply;
    }

    private Map<String, Object> applyList(Req r) {
        User user = user(r, true);
        // A blank status parameter filters on 0.
        Integer status = r.params.containsKey("status") ? intParam(r.params, "status", 0) : null;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> apply : user.applies.values()) {
            if (status == null || status.equals(apply.get("status"))) {
                // Inserting at the front reverses creation order, so the newest apply comes first.
                // The seeded user's applies were made for products 48 down to 37, so that user
                // sees 37 first.
                list.add(0, apply);
            }
        }
        return ok(page(list, r.params, "applyList", o()));
    }

    private Map<String, Object> luckList(Map<String, String> p) {
        Map<String, Object> product = product(p.get("productId"));
        Long id = (Long) product.get("productId");
        List<String> luck = new ArrayList<>();
        for (User u : users.values()) {
            if (u.applies.containsKey(id) && luck.size() < 4) {
                // Users without a mobile, such as WeChat users, appear by name.
                luck.add((u.mobile == null ? u.name : mask(u.mobile)) + " 领取成功");
            }
        }
        // Pads the list to four with made-up entries that depend only on the product id. For
        // product 1 and i = 0: n = 7919 and the digit is 1, so the format gives 13100007919, which
        // is masked to 131****7919.
        for (int i = 0; luck.size() < 4; i++) {
            long n = (id * 7919 + i * 104729) % 100000000L;
            luck.add(mask(String.format("13%d%08d", (id + i) % 10, n)) + " 领取成功");
        }
        return ok(o("luckList", luck, "productName", product.get("title")));
    }

    // ---- articles, welfare ----

    private Map<String, Object> articleList(Map<String, String> p) {
        String category = p.get("category");
        // Article categories are the keys "1" to "3"; the parameter is trimmed before lookup.
        Map<String, Object> info = category == null ? null : articleCategories.get(category.trim());
        failIf(info == null, 404, "未知的文章分类：" + category);
        Map<String, Object> ret = page(new ArrayList<>(articles.get(category.trim())), p, "articleList", o());
        ret.put("title", info.get("title"));
        return ok(ret);
    }

    private Map<String, Object> welfareIndex() {
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> category : welfareCategories.values()) {
            Map<String, Object> shown = new LinkedHashMap<>(category);
            List<?> rows = (List<?>) category.get("advertisements");
            // Each category shows at most its first three ads here; /welfare/list returns all
            // twelve.
            shown.put("advertisements", new ArrayList<>(rows.subList(0, Math.min(3, rows.size()))));
            categories.add(shown);
        }
        return ok(o("bannerList", welfareBanners, "tagsList", welfareTags, "categoryList", categories,
                "popupAd", popup("welfare"), "connerAd", cornerAds.get("welfare")));
    }

    private Map<String, Object> welfareList(Map<String, String> p) {
        Long id = longParam(p, "categoryId", null);
        Map<String, Object> category = id == null ? null : welfareCategories.get(id);
        failIf(category == null, 404, "未知的福利分类：" + p.get("categoryId"));
        return ok(o("welfareList", category.get("advertisements"), "title", category.get("name")));
    }

    private Map<String, Object> popup(String position) {
        String type = popupShowType.get(position);
        // For example, welfare with show type "2" gets the popup stored as welfare2, id 212, whose
        // cycleTime is 3600.
        return type == null ? null : popupAds.get(position + type);
    }

    // ---- users ----

    private Map<String, Object> sendSms(Map<String, String> p) {
        String mobile = mobile(p), type = p.get("type");
        // A missing type becomes the text "null" through String.valueOf, fails the list check and
        // answers 400.
        failIf(!List.of("register", "smsLogin", "resetpasswd").contains(String.valueOf(type)), 400, "短信类型无效：" + type);
        // register needs an unknown mobile and resetpasswd a known one; smsLogin accepts either.
        failIf("register".equals(type) && byMobile(mobile) != null, 409, "该手机号已注册，请直接登录");
        failIf("resetpasswd".equals(type) && byMobile(mobile) == null, 404, "该手机号尚未注册");
        // Six digits with leading zeros, so 42 becomes 000042. The code replaces any earlier one
        // for the same mobile and type.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile + "|" + type, code);
        lastSms.put(mobile, code);
        // Printed so a person running the server by hand can read the code.
        System.out.println("sms " + mobile + " " + code);
        return ok("验证码已发送", o("mobile", mobile));
    }

    /**
     * A code is removed only after it matches, so it works once, while a wrong guess leaves it in
     * place. A code sent for one type never satisfies another type.
     */
    private void checkSms(Map<String, String> p, String mobile, String type) {
        String code = p.get("smsCode");
        failIf(blank(code), 400, "请输入短信验证码");
        String sent = smsCodes.get(mobile + "|" + type);
        failIf(sent == null, 401, "请先获取短信验证码");
        failIf(!sent.equals(code.trim()), 401, "短信验证码错误");
        smsCodes.remove(mobile + "|" + type);
    }

    private Map<String, Object> smsLogin(Map<String, String> p) {
        String mobile = mobile(p);
        checkSms(p, mobile, "smsLogin");
        User user = byMobile(mobile);
        if (user == null) {
            // An unknown mobile is registered on the spot with no password.
            user = newUser(mobile, null, p.get("from"));
        }
        return loginAnswer(user, newToken(user));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String mobile = mobile(p), password = p.get("password");
        failIf(blank(password), 400, "请输入密码");
        User user = byMobile(mobile);
        failIf(user == null, 402, "该手机号尚未注册");
        failIf(user.password == null || !user.password.equals(password), 402, "密码错误");
        return loginAnswer(user, newToken(user));
    }

    private Map<String, Object> tokenLogin(Req r) {
        Map<String, String> p = r.secure();
        // Answers with the token that was given rather than issuing a new one; a token parameter
        // wins over the header.
        return loginAnswer(tokenUser(r, p), p.getOrDefault("token", r.header("token")));
    }

    private Map<String, Object> weixinLogin(Map<String, String> p) {
        String code = p.get("code");
        failIf(blank(code), 400, "缺少微信授权码");
        // An unknown code gives a null userId, and users.get(null) is null, so a new user is made.
        // The same code later logs into that same user.
        User user = users.get(weixinUsers.get(code));
        if (user == null) {
            user = newUser(null, null, p.get("from"));
            user.name = "微信用户" + user.userId;
            weixinUsers.put(code, user.userId);
        }
        return loginAnswer(user, newToken(user));
    }

    private Map<String, Object> tempToken(Req r) {
        User user = tokenUser(r, r.secure());
        String temp = randomText(24);
        tempTokens.put(temp, user.userId);
        Map<String, Object> answer = ok(o());
        // Here ret is replaced by the bare token text instead of an object.
        answer.put("ret", temp);
        return answer;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = mobile(p), password = password(p);
        // The registered check comes before checkSms, so a refused registration does not use up
        // the code.
        failIf(byMobile(mobile) != null, 409, "该手机号已注册，请直接登录");
        checkSms(p, mobile, "register");
        User user = newUser(mobile, password, p.get("from"));
        return loginAnswer(user, newToken(user));
    }

    private Map<String, Object> forgetPassword(Map<String, String> p) {
        String mobile = mobile(p), password = password(p);
        User user = byMobile(mobile);
        failIf(user == null, 404, "该手机号尚未注册");
        checkSms(p, mobile, "resetpasswd");
        user.password = password;
        return ok("密码已重置，请用新密码登录", o());
    }

    private Map<String, Object> changePassword(Req r) {
        Map<String, String> p = r.secure();
        // The token comes from the decrypted parameters or the header; the new password must be 6
        // to 16 characters.
        tokenUser(r, p).password = password(p);
        return ok("密码修改成功", o());
    }

    private Map<String, Object> commitInfo(Req r) {
        User user = user(r, true);
        String name = r.params.get("name");
        failIf(blank(name), 400, "姓名不能为空");
        user.name = name.trim();
        if (r.params.containsKey("gender")) {
            user.gender = intParam(r.params, "gender", 0);
        }
        return ok("保存成功", o("user", userJson(user)));
    }

    private Map<String, Object> avatar(Req r) {
        User user = user(r, true);
        failIf(r.body.length == 0, 400, "头像图片为空");
        // uploads never shrinks, so every upload gets a fresh name and an older avatar URL keeps
        // serving its old image.
        String name = "avatar-" + user.userId + "-" + (uploads.size() + 1);
        uploads.put(name, r.body);
        // The URL always ends in .png; image() picks the content type from the stored bytes.
        user.avatar = base + "/img/" + name + ".png";
        return ok("头像已更新", o("avatarUrl", user.avatar));
    }

    private Map<String, Object> feedback(Req r) {
        String message = r.params.get("message");
        failIf(blank(message), 400, "反馈内容不能为空");
        User user = user(r, false);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("mobile", r.params.getOrDefault("mobile", ""));
        entry.put("message", message.trim());
        // Takes the userId from the token when it belongs to a user; otherwise the userId
        // parameter is recorded.
        entry.put("userId", user != null ? String.valueOf(user.userId) : r.params.getOrDefault("userId", ""));
        entry.put("time", now());
        feedbacks.add(entry);
        // feedbackId is the entry's 1-based position in the list.
        return ok("感谢您的反馈", o("feedbackId", feedbacks.size()));
    }

    /** The user of the request's token header; with required, 214 when there is none. */
    private User user(Req r, boolean required) {
        String token = r.header("token");
        User user = token == null ? null : users.get(tokens.get(token));
        // The message tells "not logged in" (no token header) apart from "token unknown".
        failIf(user == null && required, 214, token == null ? "请先登录" : "登录已失效，请重新登录");
        return user;
    }

    /** The user of the token in the (decrypted) parameters, else of the token header; 214 when none. */
    private User tokenUser(Req r, Map<String, String> p) {
        String token = p.getOrDefault("token", r.header("token"));
        User user = token == null ? null : users.get(tokens.get(token));
        failIf(user == null, 214, "登录已失效，请重新登录");
        return user;
    }

    /**
     * Linear scan; the first user with this mobile wins.
     */
    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String mobile, String password, String from) {
        User u = new User();
        u.userId = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.from = from;
        // A mobile user is named 用户 plus the last four of the eleven digits, and any other user is
        // named by userId.
        u.name = mobile == null ? "用户" + u.userId : "用户" + mobile.substring(7);
        users.put(u.userId, u);
        return u;
    }

    private String newToken(User user) {
        // Tokens never expire, and each login adds one while the earlier tokens stay valid.
        String token = randomText(32);
        tokens.put(token, user.userId);
        return token;
    }

    private Map<String, Object> loginAnswer(User user, String token) {
        return ok("登录成功", o("loginToken", o("token", token, "user", userJson(user))));
    }

    private static Map<String, Object> userJson(User u) {
        // bindAlias is the userId as text; a missing mobile is written as JSON null.
        return o("userId", u.userId, "name", u.name, "gender", u.gender, "avatar", u.avatar,
                "bindAlias", String.valueOf(u.userId), "mobile", u.mobile);
    }

    private static String mobile(Map<String, String> p) {
        String mobile = p.get("mobile");
        failIf(blank(mobile), 400, "请输入手机号");
        // Eleven digits starting with 1; the trimmed value is what callers get.
        failIf(!mobile.trim().matches("1\\d{10}"), 400, "手机号格式不正确：" + mobile);
        return mobile.trim();
    }

    private static String password(Map<String, String> p) {
        String password = p.get("password");
        // Length counts characters without trimming, so spaces count.
        failIf(password == null || password.length() < 6 || password.length() > 16, 400, "密码需为6到16位");
        return password;
    }

    // ---- seed ----

    private void seed() {
        String[] categoryNames = {"语言启蒙", "艺术素养", "科学探索", "运动健康"};
        String[][] courses = {
                {"少儿英语启蒙课", "自然拼读训练营", "绘本阅读课", "国学经典诵读"},
                {"创意美术课", "少儿钢琴课", "书法练字课", "儿童舞蹈课"},
                {"少儿编程课", "乐高机器人课", "趣味数学思维课", "小小科学家实验课"},
                {"少儿游泳课", "篮球训练营", "围棋入门课", "少儿轮滑课"}};
        String[] terms = {"体验班", "周末班", "暑期班"};
        for (long c = 1; c <= 4; c++) {
            productCategories.put(c, o("productCategoryId", c, "name", categoryNames[(int) c - 1],
                    "image", img("category-" + c)));
        }
        for (long id = 1; id <= 48; id++) {
            // Category is (id - 1) % 4 and k is (id - 1) / 4, from 0 to 11; k picks the course and
            // k / 4 the term. For id 6: category 1, k 1, so the second course of that category
            // with the first term.
            int c = (int) ((id - 1) % 4), k = (int) ((id - 1) / 4);
            String title = courses[c][k % 4] + "·" + terms[k / 4];
            // minAge cycles through 3, 5 and 7 by id % 3. For id 6 that gives minAge 3 and amount
            // 980 + 120 = 1100.
            int minAge = 3 + (int) (id % 3) * 2, amount = 980 + (int) id * 20;
            // The seeded applyCount for id 6 is 6 * 37 % 500 + 20 = 242. In detailTagsList the
            // basic course costs totalAmount minus 200.
            products.put(id, o("productId", id, "categoryId", (long) c + 1, "categoryName", categoryNames[c],
                    "title", title, "description", "适合" + minAge + "到" + (minAge + 6) + "岁，小班教学，免费试听",
                    "logo", img("product-" + id),
                    "detailImageUrl", img("banner-product-" + id), "link", base + "/web/product/" + id,
                    "totalAmount", amount, "applyCount", (int) (id * 37 % 500) + 20,
                    "brandFeature", "十年" + categoryNames[c] + "教学经验，名师一对一跟进学习进度。",
                    "schoolTime", "每周" + "一二三四五六日".charAt((int) (id % 7)) + " 9:00-10:30",
                    "minAge", minAge, "maxAge", minAge + 6,
                    "detailImageTagsList", List.of(tag("小班教学", "tag-small"), tag("名师授课", "tag-teacher"),
                            tag("免费试听", "tag-free"), tag("随时退款", "tag-refund")),
                    "detailTagsList", List.of(
                            o("name", "体验课", "times", "2课时", "amount", "0元"),
                            o("name", "基础课程", "times", "24课时", "amount", (amount - 200) + "元"),
                            o("name", "教材礼包", "times", "1套", "amount", "200元"))));
        }
        // ad() appends stats parameters only to app-scheme links; links to base stay as they are.
        homeBanners.add(ad(101, "banner", "新学期课程全场免费试听", "banner-home-1", SCHEME + "productDetail?productId=1"));
        homeBanners.add(ad(102, "banner", "育儿知识每日读", "banner-home-2", SCHEME + "article?category=1"));
        homeBanners.add(ad(103, "banner", "暑期特训营报名中", "banner-home-3", base + "/web/summer"));
        for (String position : new String[]{"home", "welfare"}) {
            for (int type = 1; type <= 3; type++) {
                // Popup ids are 201 to 203 for home and 211 to 213 for welfare. Each links to the
                // product whose id equals its show type, and only type 2 has a cycleTime, 3600.
                Map<String, Object> popup = ad(("home".equals(position) ? 200 : 210) + type, "popup",
                        "弹窗广告（展示类型" + type + "）", "popup-" + position + "-" + type, SCHEME + "productDetail?productId=" + type);
                popup.put("showType", String.valueOf(type));
                popup.put("cycleTime", type == 2 ? 3600 : 0);
                popupAds.put(position + type, popup);
            }
        }
        popupShowType.put("home", "1");
        popupShowType.put("welfare", "2");
        cornerAds.put("home", ad(301, "corner", "领福利", "corner-home", SCHEME + "welfareList?categoryId=1"));
        cornerAds.put("welfare", ad(302, "corner", "抽奖", "corner-welfare", base + "/web/lottery"));
        // A single promotion ad is shared by every product.
        promotionAd = ad(501, "promotion", "恭喜领取成功，再送一节体验课", "promotion", SCHEME + "productDetail?productId=2");
        promotionAd.put("showType", "3");

        String[] articleTitles = {"育儿知识", "升学指南", "兴趣培养"};
        for (int c = 1; c <= 3; c++) {
            String key = String.valueOf(c);
            articleCategories.put(key, o("category", key, "title", articleTitles[c - 1]));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 1; i <= 15; i++) {
                // Article ids are the category times 1000 plus the index: 1001 to 1015, 2001 to
                // 2015 and 3001 to 3015.
                long id = c * 1000L + i;
                list.add(o("articleId", id, "category", key, "title", articleTitles[c - 1] + "第" + i + "篇",
                        "description", "关于" + articleTitles[c - 1] + "的实用建议，第" + i + "篇。",
                        "imageUrl", img("article-" + id), "link", base + "/web/article/" + id,
                        "publishTime", "2017-0" + c + "-" + (10 + i)));
            }
            articles.put(key, list);
        }

        welfareBanners.add(ad(111, "banner", "福利中心", "banner-welfare-1", base + "/web/welfare"));
        welfareBanners.add(ad(112, "banner", "邀请好友得课时", "banner-welfare-2", SCHEME + "welfareList?categoryId=2"));
        String[] tagTitles = {"育儿知识", "升学指南", "兴趣培养", "热门课程"};
        for (int i = 0; i < 4; i++) {
            // The first three tags open the matching article category; the fourth opens product 5.
            String link = i < 3 ? SCHEME + "article?category=" + (i + 1) : SCHEME + "productDetail?productId=5";
            welfareTags.add(ad(401 + i, "tag", tagTitles[i], "welfare-tag-" + (i + 1), link));
        }
        String[] welfareNames = {"免费体验课", "学习礼包", "限时抽奖"};
        String[] buttons = {"去领取", "去领取", "去参加"};
        for (long c = 1; c <= 3; c++) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                // Welfare ids fall in 621–632, 641–652 and 661–672, so ids never collide across
                // categories.
                long id = 600 + c * 20 + i;
                Map<String, Object> row = ad(id, "welfare", welfareNames[(int) c - 1] + " " + i, "welfare-" + id,
                        base + "/web/welfare/" + id);
                row.put("subTitle", "截止日期 2017-12-" + (10 + i));
                // For id 621: 621 * 17 = 10557, and 10557 % 900 = 657, so count is 707.
                row.put("count", 50 + (int) (id * 17 % 900));
                row.put("buttonName", buttons[(int) c - 1]);
                row.put("categoryId", c);
                rows.add(row);
            }
            welfareCategories.put(c, o("categoryId", c, "name", welfareNames[(int) c - 1],
                    "image", c == 1 ? img("welfare-recommend") : "", "advertisements", rows));
        }

        // The one seeded user has a password, so password login works for it, plus twelve applies
        // for products 48 down to 37.
        User user = newUser("13800138000", "123456", "seed");
        user.name = "测试用户";
        for (long id = 48; id > 36; id--) {
            newApply(user, products.get(id), "2017-06-" + (id - 20));
        }
    }

    private Map<String, Object> ad(long id, String position, String title, String image, String link) {
        // The separator depends on whether the link already has a query. For id 101 at position
        // banner, productDetail?productId=1 gains &adStat=true&id=101&position=banner.
        String stat = (link.contains("?") ? "&" : "?") + "adStat=true&id=" + id + "&position=" + position;
        return o("advertisementId", id, "title", title, "subTitle", "", "imageUrl", img(image),
                "link", link.startsWith(SCHEME) ? link + stat : link, "position", position);
    }

    private Map<String, Object> tag(String name, String image) {
        return o("name", name, "image", img(image));
    }

    private String img(String name) {
        // Every such URL ends up in image(), which draws a colour when no upload has that name.
        return base + "/img/" + name + ".png";
    }

    // ---- images ----

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] upload;
        synchronized (this) {
            // uploads is written under this monitor by avatar, so reads take it too.
            upload = uploads.get(name);
        }
        if (upload != null) {
            // Bytes 1 to 3 spell PNG in a PNG signature; any other upload is sent as JPEG.
            boolean png = upload.length > 4 && upload[1] == 'P' && upload[2] == 'N' && upload[3] == 'G';
            send(ex, 200, png ? "image/png" : "image/jpeg", upload);
            return;
        }
        int h = name.hashCode();
        // Each channel is 80 plus seven bits of the name's hashCode, so each lies in 80–207 and a
        // name always gets the same colour. For h = 0x00010203, red is 83, green 82 and blue 81.
        int rgb = ((80 + (h & 0x7f)) << 16) | ((80 + ((h >> 8) & 0x7f)) << 8) | (80 + ((h >> 16) & 0x7f));
        // Banner, popup and promotion images are 360 by 160; all others are 96 by 96.
        boolean wide = name.startsWith("banner") || name.startsWith("popup") || name.startsWith("promotion");
        send(ex, 200, "image/png", png(wide ? 360 : 96, wide ? 160 : 96, rgb));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        // Each scanline starts with filter byte 0 (none), followed by one RGB triple per pixel.
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that IDAT needs. All rows are identical, so
        // they compress to very little.
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        // Bit depth 8 and colour type 2, truecolour RGB. Bytes 10 to 12 stay 0: deflate
        // compression, standard filtering and no interlace.
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        // A chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, hence 12 bytes
        // plus the data.
        byte[] b = new byte[12 + data.length];
        putInt(b, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, b, 4, 4);
        System.arraycopy(data, 0, b, 8, data.length);
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length.
        crc.update(b, 4, 4 + data.length);
        putInt(b, 8 + data.length, (int) crc.getValue());
        out.write(b, 0, b.length);
    }

    private static void putInt(byte[] b, int at, int v) {
        // Big-endian, as PNG requires.
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Map<String, Object> ret) {
        return ok("成功", ret);
    }

    private static Map<String, Object> ok(String desc, Map<String, Object> ret) {
        return o("retCode", 0, "retDesc", desc, "ret", ret);
    }

    private static Map<String, Object> page(List<Object> all, Map<String, String> p, String key, Map<String, Object> ret) {
        // Defaults are page 1 with 10 items, and size must lie between 1 and 100.
        int no = intParam(p, "pageNo", 1), size = intParam(p, "pageSize", 10);
        failIf(no < 1 || size < 1 || size > 100, 400, "分页参数无效：pageNo=" + no + " pageSize=" + size);
        // The start is computed in long so a huge pageNo cannot overflow. With 48 items and size
        // 10, page 5 gives items 40 to 48 and page 6 an empty list, with totalCount 48 in both.
        int from = (int) Math.min((long) (no - 1) * size, all.size()), to = Math.min(from + size, all.size());
        ret.put(key, new ArrayList<>(all.subList(from, to)));
        ret.put("paginator", o("pageNo", no, "pageSize", size, "totalCount", all.size()));
        return ret;
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        Long v = longParam(p, name, (long) fallback);
        // intValue keeps the low 32 bits, so 4294967297 becomes 1.
        return v.intValue();
    }

    private static Long longParam(Map<String, String> p, String name, Long fallback) {
        String v = p.get(name);
        if (blank(v)) {
            return fallback;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " 不是数字：" + v);
        }
    }

    private static void parse(String text, boolean urlEncoded, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no '=' or an empty key; "a=" gives an empty value.
            if (eq <= 0) {
                continue;
            }
            String k = pair.substring(0, eq), v = pair.substring(eq + 1);
            // URLDecoder turns '+' into a space, which secure() undoes for the data field. A
            // repeated key keeps its last value.
            into.put(urlEncoded ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k,
                    urlEncoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
    }

    private static void failIf(boolean wrong, int code, String desc) {
        if (wrong) {
            throw new Fail(code, desc);
        }
    }

    private static boolean blank(String s) {
        // The literal text null, with or without spaces, counts as blank.
        return s == null || s.isBlank() || "null".equals(s.trim());
    }

    private static String mask(String mobile) {
        // Keeps the first three and the last characters from index 7 on: 13100007919 becomes
        // 131****7919.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static String now() {
        // A new formatter each call, since SimpleDateFormat instances are not thread-safe; the
        // result is in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String randomText(int length) {
        // 56 characters, with no I, O, l, o, 0 or 1.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    /**
     * Takes alternating keys and values, so keys must be Strings and the count must be even, or
     * the cast or the index throws. A LinkedHashMap keeps the given order in the JSON.
     */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(first ? "" : ",");
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) v) {
                b.append(first ? "" : ",");
                first = false;
                write(b, item);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
