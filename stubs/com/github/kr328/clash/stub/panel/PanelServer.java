// Stand-in for the subscription panel's HTTP API: serves the calls the app makes (accounts, site
// config, notices, shop, invite, traffic log, subscription download) plus the remote-config JSON that
// lists the API origins, from the in-memory PanelStore. Only the JDK's HttpServer and Gson.
// Standalone: java ... com.github.kr328.clash.stub.panel.PanelServer <port>  (0 = any free port)
package com.github.kr328.clash.stub.panel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PanelServer {
    private static volatile PanelServer current;

    public final String baseUrl;
    public final int port;
    public final PanelStore store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();

    private interface Route {
        Object handle(Req r);
    }

    private static final class Req {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        PanelStore.User user;

        String str(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.getAsString();
            return query.get(name);
        }

        int num(String name, int fallback) {
            String s = str(name);
            try {
                return s == null || s.isEmpty() ? fallback : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new PanelStore.Failure(422, "参数有误: " + name);
            }
        }
    }

    private PanelServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + this.port;
        store = new PanelStore(baseUrl);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port); it becomes current(). */
    public static synchronized PanelServer start(int port) throws IOException {
        PanelServer s = new PanelServer(port);
        // The dispatcher thread takes the daemon flag of the thread that starts it: a daemon one
        // lets a test JVM exit; main() keeps the process alive itself.
        Thread starter = new Thread(s.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        current = s;
        return s;
    }

    /** The server last started in this JVM (null if none). */
    public static PanelServer current() {
        return current;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    public static void main(String[] args) throws Exception {
        PanelServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Panel server stand-in listening on " + s.baseUrl);
        System.out.println("Remote config: " + s.baseUrl + "/config.json");
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            String text = read(ex.getRequestBody());
            if (!text.isBlank()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            }
            switch (r.path) {
                case "/config.json":
                    send(ex, 200, "application/json", gson.toJson(obj("url", List.of(baseUrl))), null);
                    return;
                case "/api/v1/client/subscribe":
                case "/api/v1/client/provider":
                    subscription(ex, r);
                    return;
                case "/generate_204":
                    ex.sendResponseHeaders(204, -1);
                    return;
                case "/":
                case "/pay":
                    page(ex, r);
                    return;
            }
            Route route = routes.get(r.method + " " + r.path);
            if (route == null) throw new PanelStore.Failure(404, "Not Found");
            if (r.path.startsWith("/api/v1/user/")) r.user = store.userByAuth(ex.getRequestHeaders().getFirst("Authorization"));
            Object data = route.handle(r);
            send(ex, 200, "application/json", gson.toJson(obj("data", data)), null);
        } catch (PanelStore.Failure f) {
            send(ex, f.status, "application/json", gson.toJson(obj("message", f.getMessage())), null);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(obj("message", "服务器错误: " + e)), null);
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body, Map<String, String> headers) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (headers != null) headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An ordered JSON object from key/value pairs; null values are left out when written. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- API ----

    private void routes() {
        PanelStore s = store;
        routes.put("POST /api/v1/passport/auth/register", r -> session(s.register(r.str("email"), r.str("password"),
                r.str("password_confirmation"), r.str("invite_code"), r.str("email_code"))));
        routes.put("POST /api/v1/passport/auth/login", r -> session(s.login(r.str("email"), r.str("password"))));
        routes.put("POST /api/v1/passport/comm/sendEmailVerify", r -> {
            s.sendEmailCode(r.str("email"), r.num("isforget", 0) == 1);
            return true;
        });
        routes.put("POST /api/v1/passport/auth/forget", r -> {
            s.resetPassword(r.str("email"), r.str("password"), r.str("password_confirmation"), r.str("code"));
            return true;
        });
        routes.put("GET /api/v1/guest/comm/config", r -> obj("app_name", s.appName, "app_description", s.appDescription,
                "app_url", baseUrl, "site_url", baseUrl, "logo", null, "tos_url", baseUrl + "/#/tos",
                "register_disable", s.registerDisabled, "stop_register", s.registerDisabled,
                "email_whitelist_enable", !s.emailWhitelist.isEmpty(), "email_whitelist_suffix", s.emailWhitelist,
                "email_gmail_limit_enable", false, "is_email_verify", s.emailVerify, "is_invite_force", s.inviteForce));
        routes.put("GET /api/v1/user/comm/config", r -> obj("app_url", baseUrl, "site_url", baseUrl,
                "app_description", s.appDescription, "is_email_verify", s.emailVerify,
                "is_invite_force", s.inviteForce, "email_whitelist_suffix", s.emailWhitelist,
                "currency", "CNY", "currency_symbol", "¥"));
        routes.put("GET /api/v1/client/app/getVersion", r -> obj("android_version", s.androidVersion,
                "android_download_url", s.androidDownloadUrl, "windows_version", null, "windows_download_url", null,
                "macos_version", null, "macos_download_url", null));
        routes.put("GET /api/v1/user/info", r -> userInfo(r.user));
        routes.put("GET /api/v1/user/getSubscribe", r -> subscribeInfo(r.user));
        routes.put("GET /api/v1/user/getStat", r -> List.of(r.user.u, r.user.d, r.user.transferEnable));
        routes.put("GET /api/v1/user/notice/fetch", r -> map(s.notices, n -> obj("id", n.id, "title", n.title,
                "content", n.content, "img_url", n.imgUrl, "tags", n.tags, "created_at", n.createdAt, "updated_at", n.updatedAt)));
        routes.put("GET /api/v1/user/invite/fetch", r -> {
            List<Object> codes = new ArrayList<>();
            int invited = 0;
            synchronized (s) {
                for (PanelStore.InviteCode c : s.inviteCodes) if (c.userId == r.user.id && c.status == 0) codes.add(invite(c));
                for (PanelStore.User u : s.users) if (u.invitedBy != null && u.invitedBy == r.user.id) invited++;
            }
            // Of the five stat entries, only the invited-user count and the commission balance
            // come from the store. The three middle values are fixed in this stub, not computed.
            return obj("codes", codes, "stat", List.of(invited, 0, 0, 10, r.user.commissionBalance));
        });
        routes.put("GET /api/v1/user/invite/save", r -> {
            s.newInviteCode(r.user);
            return true;
        });
        routes.put("GET /api/v1/user/plan/fetch", r -> {
            int id = r.num("id", 0);
            List<PanelStore.Plan> plans = new ArrayList<>();
            synchronized (s) {
                for (PanelStore.Plan p : s.plans) if (id == 0 || p.id == id) plans.add(p);
            }
            if (id != 0 && plans.isEmpty()) throw new PanelStore.Failure(500, "该套餐不存在");
            plans.sort(Comparator.comparingInt(p -> p.sort));
            return map(plans, this::plan);
        });
        routes.put("POST /api/v1/user/order/save", r -> s.createOrder(r.user, r.num("plan_id", 0), r.str("period"), r.str("coupon_code")).tradeNo);
        routes.put("POST /api/v1/user/coupon/check", r -> {
            PanelStore.Coupon c = s.checkCoupon(r.str("code"), r.num("plan_id", 0));
            return obj("id", s.coupons.indexOf(c) + 1, "code", c.code, "name", c.name, "type", String.valueOf(c.type),
                    "value", (double) c.value, "discount", (double) c.value, "limit_use", c.limitUse,
                    "limit_plan_ids", c.limitPlanIds, "started_at", c.startedAt, "ended_at", c.endedAt);
        });
        routes.put("GET /api/v1/user/order/fetch", r -> {
            List<PanelStore.Order> mine = new ArrayList<>();
            synchronized (s) {
                for (PanelStore.Order o : s.orders) if (o.userId == r.user.id) mine.add(o);
            }
            mine.sort(Comparator.comparingLong((PanelStore.Order o) -> o.createdAt).reversed());
            return map(mine, this::order);
        });
        routes.put("GET /api/v1/user/order/detail", r -> order(s.userOrder(r.user, r.str("trade_no"))));
        routes.put("POST /api/v1/user/order/cancel", r -> {
            s.cancelOrder(r.user, r.str("trade_no"));
            return true;
        });
        routes.put("GET /api/v1/user/order/check", r -> s.userOrder(r.user, r.str("trade_no")).status);
        routes.put("POST /api/v1/user/order/checkout", r -> {
            String tradeNo = r.str("trade_no");
            PanelStore.PaymentMethod m = s.checkout(r.user, tradeNo, r.num("method", 0));
            String url = baseUrl + "/pay?trade_no=" + tradeNo;
            // Method 1 answers the bare URL, the others the object form; both are redirects.
            return m.id == 1 ? url : obj("type", "redirect", "payment_url", url, "redirect_url", url, "status", 0);
        });
        routes.put("GET /api/v1/user/order/getPaymentMethod", r -> map(s.paymentMethods, m -> obj("id", m.id, "name", m.name,
                "payment", m.payment, "icon", m.icon, "handling_fee_fixed", m.handlingFeeFixed, "handling_fee_percent", m.handlingFeePercent)));
        routes.put("GET /api/v1/user/stat/getTrafficLog", r -> {
            String type = r.query.getOrDefault("record_type", "d");
            List<PanelStore.TrafficRecord> mine = new ArrayList<>();
            synchronized (s) {
                for (PanelStore.TrafficRecord t : s.trafficRecords) if (t.userId == r.user.id && t.recordType.equals(type)) mine.add(t);
            }
            mine.sort(Comparator.comparingLong((PanelStore.TrafficRecord t) -> t.recordAt).reversed());
            int limit = Math.max(1, r.num("limit", 50)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
            List<PanelStore.TrafficRecord> page = mine.subList(Math.min(from, mine.size()), Math.min(from + limit, mine.size()));
            return map(page, t -> obj("record_at", t.recordAt, "record_type", t.recordType, "u", t.u, "d", t.d, "server_rate", t.serverRate));
        });
    }

    private interface Mapper<T> {
        Object apply(T t);
    }

    private <T> List<Object> map(List<T> items, Mapper<T> f) {
        List<Object> out = new ArrayList<>();
        synchronized (store) {
            for (T t : items) out.add(f.apply(t));
        }
        return out;
    }

    private Object session(PanelStore.User u) {
        return obj("token", u.token, "auth_data", store.newSession(u), "is_admin", 0);
    }

    private Object userInfo(PanelStore.User u) {
        // discount, remind_expire and remind_traffic are fixed values in this stub rather than
        // stored per user.
        return obj("id", u.id, "email", u.email, "balance", u.balance, "commission_balance", u.commissionBalance,
                "discount", null, "expired_at", u.expiredAt, "banned", u.banned ? 1 : 0, "remind_expire", 1,
                "remind_traffic", 1, "token", u.token, "uuid", u.uuid, "plan_id", u.planId,
                "transfer_enable", u.transferEnable, "u", u.u, "d", u.d, "created_at", u.createdAt);
    }

    private Object subscribeInfo(PanelStore.User u) {
        return obj("plan_id", u.planId, "token", u.token, "expired_at", u.expiredAt, "u", u.u, "d", u.d,
                "transfer_enable", u.transferEnable, "device_limit", null, "email", u.email, "uuid", u.uuid,
                "subscribe_url", baseUrl + "/api/v1/client/subscribe?token=" + u.token, "reset_day", null,
                "plan", u.planId == null ? null : plan(store.plan(u.planId)));
    }

    private Object plan(PanelStore.Plan p) {
        Map<String, Object> m = obj("id", p.id, "group_id", 1, "name", p.name, "type", 0,
                "transfer_enable", p.transferEnable, "reset_traffic_method", 0, "features", p.features,
                "speeds", null, "show", p.show, "renew", 1, "content", p.content, "sort", p.sort);
        for (String period : PanelStore.PERIOD_MONTHS.keySet()) m.put(period, p.prices.get(period));
        return m;
    }

    private Object invite(PanelStore.InviteCode c) {
        return obj("id", c.id, "code", c.code, "user_id", c.userId, "pv", c.pv, "status", c.status,
                "created_at", c.createdAt, "updated_at", c.updatedAt);
    }

    private Object order(PanelStore.Order o) {
        PanelStore.Plan p = store.plan(o.planId);
        PanelStore.PaymentMethod m = o.paymentMethod == null ? null : store.paymentMethod(o.paymentMethod);
        return obj("trade_no", o.tradeNo, "plan_id", o.planId, "plan_name", p == null ? null : p.name,
                "period", o.period, "total_amount", o.totalAmount, "discount_amount", o.discountAmount,
                "final_amount", Math.max(0, o.totalAmount - o.discountAmount), "coupon_code", o.couponCode,
                "status", o.status, "created_at", o.createdAt, "updated_at", o.updatedAt, "paid_at", o.paidAt,
                "payment_method", o.paymentMethod, "payment_method_name", m == null ? null : m.name);
    }

    // ---- subscription download and pages ----

    private void subscription(HttpExchange ex, Req r) throws IOException {
        PanelStore.User u = store.userByToken(r.query.getOrDefault("token", ""));
        if (u == null) throw new PanelStore.Failure(403, "订阅令牌无效");
        if (!store.planActive(u)) throw new PanelStore.Failure(403, "订阅已过期、流量已用尽或尚未购买套餐");
        String pw = u.uuid, test = baseUrl + "/generate_204";
        StringBuilder y = new StringBuilder();
        if (r.path.endsWith("/provider")) {
            y.append("proxies:\n");
            for (String name : Arrays.asList("SG 01", "SG 02"))
                y.append("  - {name: \"").append(name).append("\", type: ss, server: 127.0.0.1, port: ").append(port)
                        .append(", cipher: aes-128-gcm, password: \"").append(pw).append("\", udp: true}\n");
            send(ex, 200, "text/yaml", y.toString(), null);
            return;
        }
        y.append("mixed-port: 7890\nallow-lan: false\nmode: rule\nlog-level: info\n\nproxies:\n");
        y.append("  - {name: \"HK 01\", type: ss, server: 127.0.0.1, port: ").append(port).append(", cipher: aes-128-gcm, password: \"").append(pw).append("\", udp: true}\n");
        y.append("  - {name: \"JP 01\", type: vmess, server: 127.0.0.1, port: ").append(port).append(", uuid: ").append(pw).append(", alterId: 0, cipher: auto}\n");
        y.append("  - {name: \"US 01\", type: trojan, server: 127.0.0.1, port: ").append(port).append(", password: \"").append(pw).append("\", sni: localhost, skip-cert-verify: true}\n");
        y.append("\nproxy-providers:\n  more:\n    type: http\n    url: \"").append(baseUrl).append("/api/v1/client/provider?token=").append(u.token)
                .append("\"\n    path: ./providers/more.yaml\n    interval: 3600\n    health-check: {enable: true, url: \"").append(test).append("\", interval: 600}\n");
        y.append("\nproxy-groups:\n");
        y.append("  - {name: \"节点选择\", type: select, proxies: [\"自动选择\", \"HK 01\", \"JP 01\", \"US 01\", DIRECT], use: [more]}\n");
        y.append("  - {name: \"自动选择\", type: url-test, proxies: [\"HK 01\", \"JP 01\", \"US 01\"], url: \"").append(test).append("\", interval: 300}\n");
        y.append("\nrules:\n  - DOMAIN-SUFFIX,local,DIRECT\n  - IP-CIDR,127.0.0.0/8,DIRECT,no-resolve\n  - IP-CIDR,192.168.0.0/16,DIRECT,no-resolve\n  - MATCH,节点选择\n");
        Map<String, String> headers = obj2("subscription-userinfo", "upload=" + u.u + "; download=" + u.d + "; total="
                + u.transferEnable + "; expire=" + u.expiredAt, "profile-update-interval", "24");
        send(ex, 200, "text/yaml", y.toString(), headers);
    }

    private static Map<String, String> obj2(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void page(HttpExchange ex, Req r) throws IOException {
        String body;
        if (r.path.equals("/pay")) {
            PanelStore.Order o = store.order(r.query.getOrDefault("trade_no", ""));
            body = o == null ? "<p>订单不存在</p>" : "<h1>订单 " + o.tradeNo + "</h1><p>应付 ¥" + String.format("%.2f",
                    Math.max(0, o.totalAmount - o.discountAmount) / 100.0) + "</p><p>这是计费替身：不收款，订单保持待支付。</p>";
        } else {
            body = "<h1>" + store.appName + "</h1><p>" + store.appDescription + "</p>";
        }
        send(ex, 200, "text/html", "<!doctype html><meta charset=utf-8><title>" + store.appName + "</title>" + body, null);
    }
}
