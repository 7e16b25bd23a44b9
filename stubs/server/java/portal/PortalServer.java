// Stands in for the WI portal server of the cloud PC service: the portal page the app's web view loads and the REST
// calls the app makes (WIInterface, CloudHttpApi, the agreement service). Plain JDK HTTP server on 127.0.0.1 only.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a few desktops (with their state), apps on them, WI tokens, the accounts behind the access tokens the app
 * sends, orders, agreement signatures (per account), device tokens and QR login tickets, and answers each request from
 * what it is sent and that state. Run alone with {@code java portal.PortalServer [port]} (0 or none: a free port; also
 * -Dportal.port). Options (system properties): portal.terms.version and portal.privacy.version raise the latest
 * version of the terms (362) or the privacy statement (10169) from 2, portal.versions.after seconds (default 0)
 * after the account first signed; portal.token.seconds makes an access token expire that many seconds after the
 * server first saw it (a use-status report under it gets HTTP 400, the WI calls refuse it); none or 0: never.
 */
public class PortalServer {
    /** Result code of the WI API for a refused request (the stand-in's own value; 0 is success). */
    static final int FAILED = 1;
    static final String USER = "user";
    static final String PASSWORD = "password";
    /** The portal's home page: the app reveals its web view only once a page under this path has loaded. */
    static final String HOME = "/baseIndex/home";
    /** Latest versions of the terms (362) and privacy statement (10169) until an option raises them. */
    static final Map<Integer, Long> LATEST_AGREEMENTS = new HashMap<>();

    static {
        LATEST_AGREEMENTS.put(362, 2L);
        LATEST_AGREEMENTS.put(10169, 2L);
    }

    /** A desktop: REGISTERED, CONNECTED and DISCONNECTED are the running states the app knows; STOPPED is off. */
    public static final class Desktop {
        final String name;
        final String sid;
        final String osType;
        final boolean onDemand;
        final String agentVersion;
        /** The session's UI style the link carries: 0, or 1 (the float-button UI with the control centre). */
        final int uiStyle;
        /** Whether its link goes through the gateway (gwIps) with client authentication. */
        boolean gateway;
        final String signKey = UUID.randomUUID().toString().replace("-", "");
        String state = "REGISTERED";

        Desktop(String name, String sid, String osType, boolean onDemand, String agentVersion, int uiStyle) {
            this.name = name;
            this.sid = sid;
            this.osType = osType;
            this.onDemand = onDemand;
            this.agentVersion = agentVersion;
            this.uiStyle = uiStyle;
        }

        public String state() {
            return state;
        }

        boolean running() {
            return !"STOPPED".equals(state);
        }
    }

    /** A cloud app, published on one desktop (whose engine runs it). */
    static final class App {
        final String name;
        final String appId;
        final Desktop host;

        App(String name, String appId, Desktop host) {
            this.name = name;
            this.appId = appId;
            this.host = host;
        }
    }

    private final HttpServer http;
    final Map<String, Desktop> desktops = new LinkedHashMap<>();
    final List<App> apps = new ArrayList<>();
    final Set<String> tokens = new HashSet<>();
    /** The account (X-Customer-Id) behind each access token (X-Customer-Token) the app sent, and when it came first. */
    final Map<String, String> accounts = new HashMap<>();
    final Map<String, Long> tokenSeen = new HashMap<>();
    final Map<String, String> transactions = new HashMap<>();
    final Map<String, String[]> orders = new HashMap<>();
    /** The order a page offers for a user's desktop (renew or subscribe): orders stay unpaid, so it stays the same. */
    final Map<String, String> pageOrders = new HashMap<>();
    final Map<String, Map<Integer, Long>> signatures = new HashMap<>();
    /** When each account first signed an agreement (portal.versions.after counts from it). */
    final Map<String, Long> firstSigned = new HashMap<>();
    final Map<String, String> deviceTokens = new HashMap<>();
    final Map<String, String> qrTickets = new HashMap<>();

    private PortalServer(int port) throws IOException {
        addDesktop(new Desktop("Desktop-1", "S-1-5-21-1001", "Windows 10", false, null, 0));
        addDesktop(new Desktop("Desktop-2", "S-1-5-21-1002", "UOS", true, "1.8.10000", 0));
        addDesktop(new Desktop("Desktop-3", "S-1-5-21-1003", "Windows 11", false, null, 1));
        addDesktop(new Desktop("Desktop-4", "S-1-5-21-1004", "Windows 10", true, null, 0));
        addDesktop(new Desktop("Desktop-5", "S-1-5-21-1005", "Windows 10", false, null, 0));
        desktop("Desktop-5").gateway = true;
        apps.add(new App("Notepad", "app-notepad", desktop("Desktop-1")));
        apps.add(new App("Paint", "app-paint", desktop("Desktop-1")));
        apps.add(new App("Terminal", "app-terminal", desktop("Desktop-2")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "portal");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", 0);
        System.out.println("[portal] listening on " + start(port).url() + "/");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Desktop desktop(String name) {
        for (Desktop desktop : desktops.values()) {
            if (desktop.name.equals(name)) {
                return desktop;
            }
        }
        return null;
    }

    private void addDesktop(Desktop desktop) {
        desktops.put(desktop.sid, desktop);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        Reply reply;
        try {
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("X-Customer-Token");
                String account = ex.getRequestHeaders().getFirst("X-Customer-Id");
                if (token != null && account != null) {
                    accounts.put(token, account);
                    tokenSeen.putIfAbsent(token, System.currentTimeMillis());
                }
                reply = route(ex, ex.getRequestMethod() + " " + path, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "{\"resultCode\":" + FAILED + ",\"resultDesc\":\"bad request: " + e + "\"}");
        }
        System.out.println("[portal] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().set("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex, String call, String body) {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        switch (call) {
            case "GET /":
            case "GET /index.html":
                return home(ex, HOME);
            case "GET " + HOME:
                return new Reply(200, "text/html", PortalPage.desktops(this, user(ex)));
            case "GET /cloudApp/index.html":
                return home(ex, "/cloudApp" + HOME);
            case "GET /cloudApp" + HOME:
                return new Reply(200, "text/html", PortalPage.apps(this, user(ex)));
            case "GET " + PortalPage.CHAT:
                return new Reply(200, "text/html", PortalPage.chat(user(ex)));
            case "GET /desktops/start":
                Desktop started = desktops.get(query.get("sid"));
                if (started == null) {
                    return new Reply(404, "");
                }
                boot(started);
                Reply back = new Reply(302, "");
                back.location = HOME;
                return back;
            case "POST /services/api/auth/login":
                return login(json(body));
            case "POST /services/api/auth/updateToken":
                return updateToken(json(body));
            case "POST /services/api/desktop/getVmList":
                return vmList(json(body));
            case "POST /services/api/desktop/stopVm":
                return power(json(body), false);
            case "POST /services/api/desktop/rebootVm":
                return power(json(body), true);
            case "GET /rest/v1.0/desktops/sign-key":
                return signKey(query.get("name"));
            case "POST /rest/v1.0/desktops/use-status":
                if (expired(ex.getRequestHeaders().getFirst("X-Customer-Token"))) {
                    return new Reply(400, "");
                }
                return useStatus(json(body));
            case "POST /rest/v1.0/desktops/offline":
                Desktop off = desktop(json(body).get("name").getAsString());
                if (off == null) {
                    return new Reply(404, "");
                }
                off.state = "STOPPED";
                return new Reply(200, "");
            case "POST /rest/v1.0/devices":
                JsonObject device = json(body);
                deviceTokens.put(device.get("openId").getAsString(), device.get("deviceToken").getAsString());
                return new Reply(200, "");
            case "POST /rest/v1.0/orders":
                JsonObject ordered = json(body);
                return newOrder(text(ordered, "name"), "true".equals(text(ordered, "subscribe")));
            case "POST /agreementservice/user":
                return agreements(form(body));
            case "GET /qrlogin":
                String ticket = UUID.randomUUID().toString();
                qrTickets.put(ticket, null);
                return new Reply(200, "text/plain", url() + "/qrlogin/" + ticket);
            default:
                if (call.startsWith("GET /rest/v1.0/pays/huawei/")) {
                    return payInfo(call.substring("GET /rest/v1.0/pays/huawei/".length()));
                }
                if (call.startsWith("POST /qrlogin/")) {
                    return qrLogin(call.substring("POST /qrlogin/".length()), ex, json(body));
                }
                return new Reply(404, "");
        }
    }

    /**
     * The entry pages send the web view on to the portal's home page (the path the app waits for before it shows the
     * page); the user the app names in X-User-Id is kept in a cookie, as the page's own loads do not carry it.
     */
    private static Reply home(HttpExchange ex, String path) {
        Reply reply = new Reply(302, "");
        reply.location = path;
        String id = ex.getRequestHeaders().getFirst("X-User-Id");
        if (id != null && id.matches("[A-Za-z0-9._-]+")) {
            reply.cookie = "user=" + id + "; Path=/";
        }
        return reply;
    }

    private Reply login(JsonObject req) {
        if (!USER.equals(text(req, "username")) || !PASSWORD.equals(text(req, "password"))) {
            return result(FAILED, "wrong user name or password");
        }
        Reply reply = result(0, "success");
        reply.json.addProperty("tokenId", newToken());
        return reply.done();
    }

    private Reply updateToken(JsonObject req) {
        if (!validToken(text(req, "oldTokenId"))) {
            return result(FAILED, "invalid token");
        }
        tokens.remove(text(req, "oldTokenId"));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("newTokenId", newToken());
        return new Reply(200, rsp.toString());
    }

    private Reply vmList(JsonObject req) {
        if (!validToken(text(req, "tokenId"))) {
            return result(FAILED, "invalid token");
        }
        Reply reply = result(0, "success");
        JsonArray list = new JsonArray();
        if ("1".equals(text(req, "queryType"))) {
            for (App published : apps) {
                JsonObject app = new JsonObject();
                app.addProperty("appId", published.appId);
                app.addProperty("name", published.name);
                app.addProperty("appGroupId", "group-1");
                app.addProperty("resourcePoolId", "pool-1");
                app.addProperty("farmId", "farm-1");
                app.addProperty("appType", 1);
                list.add(app);
            }
            reply.json.add("appInfos", list);
        } else {
            for (Desktop desktop : desktops.values()) {
                JsonObject vm = new JsonObject();
                vm.addProperty("name", desktop.name);
                vm.addProperty("sid", desktop.sid);
                vm.addProperty("state", desktop.state);
                vm.addProperty("osType", desktop.osType);
                vm.addProperty("dgId", "dg-1");
                vm.addProperty("vmDomain", "LOCAL");
                vm.addProperty("groupId", "group-1");
                list.add(vm);
            }
            reply.json.add("vms", list);
        }
        return reply.done();
    }

    /** Shutdown and reboot answer an empty body on success; HTTP 400 tells the app its token is not valid. */
    private Reply power(JsonObject req, boolean reboot) {
        if (!validToken(text(req, "tokenId"))) {
            return new Reply(400, "");
        }
        Desktop desktop = desktops.get(text(req, "sid"));
        if (desktop == null) {
            return result(FAILED, "no such desktop");
        }
        boolean force = req.has(reboot ? "isForceReboot" : "isForceStop")
                && req.get(reboot ? "isForceReboot" : "isForceStop").getAsBoolean();
        if ("CONNECTED".equals(desktop.state) && !force) {
            return result(FAILED, "desktop in use");
        }
        if (reboot) {
            boot(desktop);
        } else {
            desktop.state = "STOPPED";
        }
        return new Reply(200, "");
    }

    private void boot(Desktop desktop) {
        desktop.state = "REGISTERED";
    }

    private Reply signKey(String name) {
        Desktop desktop = desktop(name);
        JsonObject rsp = new JsonObject();
        if (desktop == null || !desktop.onDemand) {
            rsp.addProperty("error_msg", desktop == null ? "no such desktop" : "not an on-demand desktop");
        } else {
            rsp.addProperty("sign_key", desktop.signKey);
            rsp.addProperty("error_msg", "");
        }
        return new Reply(200, rsp.toString());
    }

    /** Takes a usage report only if its sign is the HMAC-SHA256 (hex, as KmcEncrypter.hmacSha256) of its fields. */
    private Reply useStatus(JsonObject req) {
        Desktop desktop = desktop(text(req, "name"));
        String tx = text(req, "transaction_id");
        if (desktop == null || !desktop.name.equals(transactions.get(tx))) {
            return new Reply(400, "");
        }
        String signed = "name=" + desktop.name + "&use_time=" + text(req, "use_time") + "&status="
                + text(req, "status") + "&transaction_id=" + tx + "&report_time=" + text(req, "report_time");
        if (!hex(hmac(desktop.signKey, signed)).equalsIgnoreCase(text(req, "sign"))) {
            return new Reply(400, "");
        }
        desktop.state = text(req, "status");
        return new Reply(200, "");
    }

    /** A month of a desktop: paid once ("toPay"), or a subscription the pay service withholds monthly ("toSign"). */
    private Reply newOrder(String name, boolean subscribe) {
        Desktop desktop = desktop(name);
        if (desktop == null) {
            return new Reply(404, "");
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("orderId", order(desktop, subscribe));
        return new Reply(200, rsp.toString());
    }

    private String order(Desktop desktop, boolean subscribe) {
        String id = "order-" + (orders.size() + 1);
        orders.put(id, new String[] {desktop.name, desktop.onDemand ? "9.90" : "49.00", "unpaid",
                subscribe ? "toSign" : "toPay"});
        return id;
    }

    /** The order a user's page offers for a desktop, made when the page first shows it. */
    synchronized String pageOrder(String user, Desktop desktop, boolean subscribe) {
        String key = user + "/" + desktop.sid + (subscribe ? "/subscribe" : "/renew");
        String id = pageOrders.get(key);
        if (id == null) {
            id = order(desktop, subscribe);
            pageOrders.put(key, id);
        }
        return id;
    }

    private Reply payInfo(String orderId) {
        String[] order = orders.get(orderId);
        if (order == null) {
            return new Reply(404, "");
        }
        JsonObject pay = new JsonObject();
        boolean subscribe = "toSign".equals(order[3]);
        pay.addProperty("productName", "Cloud desktop " + order[0]);
        pay.addProperty("productDesc", (subscribe ? "Monthly subscription of " : "One month of ") + order[0]);
        pay.addProperty("applicationID", "10000000");
        pay.addProperty("requestId", orderId);
        pay.addProperty("amount", order[1]);
        pay.addProperty("merchantId", "merchant-1");
        pay.addProperty("serviceCatalog", "X6");
        pay.addProperty("merchantName", "Cloud PC");
        pay.addProperty("sdkChannel", 1);
        pay.addProperty("url", url() + "/rest/v1.0/pays/huawei/" + orderId + "/notify");
        pay.addProperty("currency", "CNY");
        pay.addProperty("country", "CN");
        pay.addProperty("tradeType", order[3]);
        pay.addProperty("sign", hex(hmac("merchant-1", "amount=" + order[1] + "&requestId=" + orderId)));
        if (subscribe) {
            pay.addProperty("tradeSign", hex(hmac("merchant-1", "amount=" + order[1] + "&requestId=" + orderId
                    + "&tradeType=toSign")));
            pay.addProperty("signRequestId", "sign-" + orderId);
        }
        pay.addProperty("status", order[2]);
        JsonObject rsp = new JsonObject();
        rsp.add("pay_info", pay);
        return new Reply(200, rsp.toString());
    }

    /**
     * The agreement service: form fields nsp_svc (as.user.query / as.user.sign), access_token and request (JSON).
     * Signatures are kept for the account the access token belongs to (each sign-in brings a new token).
     */
    private Reply agreements(Map<String, String> form) {
        String token = form.get("access_token");
        JsonObject rsp = new JsonObject();
        if (token == null || token.isEmpty()) {
            rsp.addProperty("errorCode", 10001);
            rsp.addProperty("errorMessage", "access_token missing");
            return new Reply(200, rsp.toString());
        }
        String account = accounts.getOrDefault(token, token);
        Map<Integer, Long> signed = signatures.computeIfAbsent(account, k -> new HashMap<>());
        JsonObject req = json(form.get("request"));
        if ("as.user.sign".equals(form.get("nsp_svc"))) {
            firstSigned.putIfAbsent(account, System.currentTimeMillis());
            for (JsonElement e : req.getAsJsonArray("signInfo")) {
                JsonObject info = e.getAsJsonObject();
                int type = info.get("agrType").getAsInt();
                if (info.has("isAgree") && info.get("isAgree").getAsBoolean()) {
                    signed.put(type, latest(type, account));
                } else {
                    signed.remove(type);
                }
            }
        } else {
            JsonArray signInfo = new JsonArray();
            JsonArray versionInfo = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("agrInfo")) {
                JsonObject asked = e.getAsJsonObject();
                int type = asked.get("agrType").getAsInt();
                long latest = latest(type, account);
                JsonObject version = asked.deepCopy();
                version.addProperty("latestVersion", latest);
                versionInfo.add(version);
                if (signed.containsKey(type)) {
                    JsonObject status = asked.deepCopy();
                    status.addProperty("version", signed.get(type));
                    status.addProperty("latestVersion", latest);
                    status.addProperty("isAgree", true);
                    status.addProperty("needSign", signed.get(type) < latest);
                    signInfo.add(status);
                }
            }
            rsp.add("signInfo", signInfo);
            rsp.add("versionInfo", versionInfo);
        }
        rsp.addProperty("errorCode", 0);
        rsp.addProperty("errorMessage", "success");
        return new Reply(200, rsp.toString());
    }

    /**
     * The latest version of an agreement for an account: the raised one (portal.terms.version, portal.privacy.version)
     * once due, portal.versions.after seconds after the account first signed (at once when that is 0).
     */
    private long latest(int type, String account) {
        String raised = type == 362 ? System.getProperty("portal.terms.version")
                : type == 10169 ? System.getProperty("portal.privacy.version") : null;
        long after = 1000L * Long.getLong("portal.versions.after", 0);
        Long first = firstSigned.get(account);
        if (raised != null && (after == 0 || first != null && System.currentTimeMillis() - first >= after)) {
            return Long.parseLong(raised.trim());
        }
        return LATEST_AGREEMENTS.getOrDefault(type, 1L);
    }

    /** A WI token: one this server issued, or the access token of a signed-in account (the launcher hands it on). */
    private boolean validToken(String token) {
        return tokens.contains(token) || accounts.containsKey(token) && !expired(token);
    }

    /** Whether an access token is past its time (portal.token.seconds after the server first saw it). */
    private boolean expired(String token) {
        long seconds = Long.getLong("portal.token.seconds", 0);
        Long seen = token == null ? null : tokenSeen.get(token);
        return seconds > 0 && seen != null && System.currentTimeMillis() - seen >= 1000 * seconds;
    }

    /** QR login from the app: a ticket this server issued, used once, by a signed-in app (openid). */
    private Reply qrLogin(String ticket, HttpExchange ex, JsonObject req) {
        if (!"local_qr".equals(ex.getRequestHeaders().getFirst("X-Customer-AuthType")) || text(req, "openid") == null) {
            return new Reply(400, "");
        }
        if (!qrTickets.containsKey(ticket) || qrTickets.get(ticket) != null) {
            return new Reply(404, "");
        }
        qrTickets.put(ticket, text(req, "openid"));
        return new Reply(200, "");
    }

    /** A portal link to a desktop, in the form HwCloudParam.fromUrl reads; each link opens its own transaction. */
    synchronized String link(Desktop desktop, String userSid, int sessionType, String extra) {
        String tx = UUID.randomUUID().toString().replace("-", "");
        transactions.put(tx, desktop.name);
        int gw = desktop.gateway ? 1 : 0;
        return "hwcloud://localhost/useGw=" + gw + "&gwIps=127.0.0.1&clientAuth=" + gw + "&sessionType=" + sessionType
                + "&domain=LOCAL"
                + "&vmName=" + desktop.name + "&machineSid=" + desktop.sid + "&userSid=" + userSid
                + "&farmId=farm-1&loginTime=" + Integer.getInteger("portal.login.minutes", 30) + "&transactionId=" + tx + "&loginInfoTicket=" + tx.substring(0, 16)
                + (desktop.onDemand ? "&chargingMode=4" : "") + (desktop.uiStyle != 0 ? "&uiStyle=" + desktop.uiStyle : "")
                + (desktop.agentVersion != null ? "&agentVersion=" + desktop.agentVersion : "") + extra;
    }

    private static String user(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("X-User-Id");
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (id == null && cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                id = cookie.startsWith("user=") ? cookie.substring(5) : id;
            }
        }
        return id == null || !id.matches("[A-Za-z0-9._-]+") ? "guest" : id;
    }

    private String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private static Reply result(int code, String desc) {
        Reply reply = new Reply(200, "");
        reply.json = new JsonObject();
        reply.json.addProperty("resultCode", code);
        reply.json.addProperty("resultDesc", desc);
        return reply.done();
    }

    private static String text(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map;
    }

    private static byte[] hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final class Reply {
        final int status;
        String type = "application/json";
        String body;
        String location;
        String cookie;
        JsonObject json;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, body);
            this.type = type;
        }

        Reply done() {
            body = new Gson().toJson(json);
            return this;
        }
    }
}
