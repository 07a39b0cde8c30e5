// Stand-in for the subscription panel's HTTP API (state part): the panel's accounts, sessions, email
// codes, plans, orders, coupons, invite codes, notices and traffic records, kept in memory.
// PanelServer serves it over HTTP. Payment is a billing stand-in: nothing here or in PanelServer marks
// an order paid; only test code may, through setOrderStatus(tradeNo, 1), which then applies the plan.
package com.github.kr328.clash.stub.panel;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class PanelStore {
    /** An error the panel answers with an HTTP status and a {"message"} body. */
    public static class Failure extends RuntimeException {
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class User {
        public int id;
        public String email, password, token, uuid;
        public Integer planId, invitedBy;
        public long expiredAt, u, d, transferEnable, createdAt; // expiredAt 0 = none / never
        public double balance, commissionBalance;
        public boolean banned;
    }

    public static class Plan {
        public int id, sort, show = 1;
        public String name, features, content;
        public long transferEnable; // bytes
        public final Map<String, Integer> prices = new LinkedHashMap<>(); // period -> cents
    }

    public static class Order {
        public String tradeNo, period, couponCode;
        public int userId, planId, totalAmount, discountAmount, status; // 0 pending, 1 paid, 2 cancelled, 3 completed
        public Integer paymentMethod;
        public long createdAt, updatedAt;
        public Long paidAt;
    }

    public static class Coupon {
        public String code, name;
        public int type, value; // type 1: value cents off, type 2: value percent off
        public long startedAt, endedAt;
        public Integer limitUse;
        public List<Integer> limitPlanIds;
    }

    public static class InviteCode {
        public int id, userId, pv, status;
        public String code;
        public long createdAt, updatedAt;
    }

    public static class Notice {
        public int id;
        public String title, content, imgUrl;
        public List<String> tags;
        public long createdAt, updatedAt;
    }

    public static class TrafficRecord {
        public int userId;
        public long recordAt, u, d;
        public String recordType = "d";
        public double serverRate = 1.0;
    }

    public static class PaymentMethod {
        public int id;
        public String name, payment, icon;
        public Double handlingFeeFixed, handlingFeePercent;
    }

    private static class EmailCode {
        String code;
        long sentAt;
    }

    public static final Map<String, Integer> PERIOD_MONTHS = new LinkedHashMap<>();

    static {
        PERIOD_MONTHS.put("month_price", 1);
        PERIOD_MONTHS.put("quarter_price", 3);
        PERIOD_MONTHS.put("half_year_price", 6);
        PERIOD_MONTHS.put("year_price", 12);
        PERIOD_MONTHS.put("two_year_price", 24);
        PERIOD_MONTHS.put("three_year_price", 36);
        PERIOD_MONTHS.put("onetime_price", 0);
        PERIOD_MONTHS.put("reset_price", 0);
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final long GB = 1L << 30;
    private final SecureRandom random = new SecureRandom();

    // Site settings (tests may change them)
    public final String baseUrl;
    public String appName = "示例云", appDescription = "示例云 · 安全稳定的网络加速服务";
    public boolean emailVerify = true, inviteForce = false, registerDisabled = false;
    public List<String> emailWhitelist = new ArrayList<>(Arrays.asList("@gmail.com", "@qq.com", "@example.com"));
    public String androidVersion = "1.0.0", androidDownloadUrl;
    public int inviteCodeLimit = 5;

    public final List<User> users = new ArrayList<>();
    public final Map<String, Integer> sessions = new HashMap<>(); // auth_data -> user id
    public final List<Plan> plans = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<InviteCode> inviteCodes = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<TrafficRecord> trafficRecords = new ArrayList<>();
    public final List<PaymentMethod> paymentMethods = new ArrayList<>();
    private final Map<String, EmailCode> emailCodes = new HashMap<>();

    public PanelStore(String baseUrl) {
        this.baseUrl = baseUrl;
        this.androidDownloadUrl = baseUrl + "/download/android.apk";
        // The store starts with fixed demo data: four plans (one hidden), three coupons (one
        // already expired), two payment methods and two notices. A real site starts with whatever
        // its operator has configured.
        addPlan(1, "基础套餐", 100, 1, "适合日常浏览", "month_price", 1000, "quarter_price", 2800, "half_year_price", 5400, "year_price", 9900);
        addPlan(2, "高级套餐", 300, 2, "高速节点，适合视频与游戏", "month_price", 2500, "year_price", 24000);
        addPlan(3, "流量包", 50, 3, "一次性流量，不限时间", "onetime_price", 500);
        addPlan(4, "内部测试套餐", 1000, 4, "不对外销售", "month_price", 100).show = 0;
        addCoupon("WELCOME20", "新用户八折", 2, 20, now() + 365 * 86400L, null);
        addCoupon("MINUS5", "立减5元", 1, 500, now() + 365 * 86400L, Arrays.asList(2));
        addCoupon("EXPIRED10", "已过期的优惠", 2, 10, now() - 86400L, null);
        addPayment(1, "在线支付", "epay");
        addPayment(2, "扫码支付", "qrpay");
        addNotice("欢迎使用", "## 欢迎\n\n感谢注册 **" + appName + "**。\n\n- 购买套餐后即可连接\n- 订阅会在连接时自动导入", Arrays.asList("弹窗"));
        addNotice("节点维护通知", "部分节点将于本周六 02:00-04:00 维护，期间可能短暂不可用。", Arrays.asList("维护"));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Failure fail(String message) {
        return new Failure(500, message);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Plan addPlan(int id, String name, long gb, int sort, String desc, Object... prices) {
        Plan p = new Plan();
        p.id = id; p.name = name; p.transferEnable = gb * GB; p.sort = sort; p.content = desc;
        for (int i = 0; i < prices.length; i += 2) p.prices.put((String) prices[i], (Integer) prices[i + 1]);
        p.features = "[{\"feature\":\"" + gb + "GB 流量\",\"support\":true},{\"feature\":\"" + desc + "\",\"support\":true},"
                + "{\"feature\":\"专线节点\",\"support\":" + (id == 2) + "}]";
        plans.add(p);
        return p;
    }

    private void addCoupon(String code, String name, int type, int value, long endedAt, List<Integer> planIds) {
        Coupon c = new Coupon();
        c.code = code; c.name = name; c.type = type; c.value = value; c.startedAt = now() - 86400L; c.endedAt = endedAt;
        c.limitPlanIds = planIds;
        coupons.add(c);
    }

    private void addPayment(int id, String name, String payment) {
        PaymentMethod m = new PaymentMethod();
        m.id = id; m.name = name; m.payment = payment;
        paymentMethods.add(m);
    }

    private void addNotice(String title, String content, List<String> tags) {
        Notice n = new Notice();
        n.id = notices.size() + 1; n.title = title; n.content = content; n.tags = tags;
        n.createdAt = n.updatedAt = now() - notices.size() * 86400L;
        notices.add(n);
    }

    // ---- lookups ----

    public synchronized User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    public synchronized User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public synchronized User userByToken(String token) {
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    public synchronized Plan plan(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    public synchronized Order order(String tradeNo) {
        for (Order o : orders) if (o.tradeNo.equals(tradeNo)) return o;
        return null;
    }

    public synchronized PaymentMethod paymentMethod(int id) {
        for (PaymentMethod m : paymentMethods) if (m.id == id) return m;
        return null;
    }

    /** The user an Authorization header (auth_data, with or without "Bearer ") belongs to. */
    public synchronized User userByAuth(String header) {
        Integer id = header == null ? null : sessions.get(header.trim().replaceFirst("^Bearer\\s+", ""));
        User u = id == null ? null : userById(id);
        if (u == null) throw new Failure(403, "未登录或登陆已过期");
        return u;
    }

    /** Plan set, not expired and traffic left. */
    public synchronized boolean planActive(User u) {
        return u.planId != null && (u.expiredAt == 0 || u.expiredAt > now()) && u.transferEnable > u.u + u.d;
    }

    // ---- accounts ----

    /** Starts a session and answers its auth_data. */
    public synchronized String newSession(User u) {
        String key = hex(20);
        sessions.put(key, u.id);
        return "Bearer " + key;
    }

    private void checkEmail(String email, boolean whitelist) {
        if (email == null || !EMAIL.matcher(email).matches()) throw fail("邮箱格式不正确");
        if (!whitelist || emailWhitelist.isEmpty()) return;
        for (String s : emailWhitelist) if (email.toLowerCase().endsWith((s.startsWith("@") ? "" : "@") + s.toLowerCase())) return;
        throw fail("邮箱后缀不处于白名单中");
    }

    public synchronized void sendEmailCode(String email, boolean forget) {
        email = email == null ? null : email.trim().toLowerCase();
        checkEmail(email, !forget);
        if (!forget && user(email) != null) throw fail("该邮箱已存在");
        if (forget && user(email) == null) throw fail("该邮箱未注册");
        String key = (forget ? "forget:" : "register:") + email;
        EmailCode prev = emailCodes.get(key);
        if (prev != null && now() - prev.sentAt < 60) throw fail("验证码发送过于频繁，请稍后再试");
        EmailCode c = new EmailCode();
        c.code = String.format("%06d", random.nextInt(1_000_000)); c.sentAt = now();
        emailCodes.put(key, c);
        // No mail is sent: the code only goes to standard output, where a real panel would email
        // it.
        System.out.println("[panel] email code for " + email + (forget ? " (password reset)" : "") + ": " + c.code);
    }

    /** The last code sent to an email (no mail goes out; tests read it here). */
    public synchronized String emailCode(String email, boolean forget) {
        EmailCode c = emailCodes.get((forget ? "forget:" : "register:") + email.trim().toLowerCase());
        return c == null ? null : c.code;
    }

    private void useEmailCode(String email, boolean forget, String code) {
        String key = (forget ? "forget:" : "register:") + email;
        EmailCode c = emailCodes.get(key);
        if (code == null || code.isEmpty()) throw fail("请输入邮箱验证码");
        if (c == null || !c.code.equals(code.trim()) || now() - c.sentAt > 600) throw fail("邮箱验证码有误或已过期");
        emailCodes.remove(key);
    }

    private void checkPassword(String password, String confirmation) {
        if (password == null || password.length() < 8) throw fail("密码长度最小为8位");
        if (!password.equals(confirmation)) throw fail("两次密码不一致");
    }

    public synchronized User register(String email, String password, String confirmation, String inviteCode, String emailCode) {
        if (registerDisabled) throw fail("本站已关闭注册");
        email = email == null ? null : email.trim().toLowerCase();
        checkEmail(email, true);
        checkPassword(password, confirmation);
        if (user(email) != null) throw fail("邮箱已存在系统中");
        InviteCode invite = null;
        if (inviteCode != null && !inviteCode.trim().isEmpty()) {
            for (InviteCode c : inviteCodes) if (c.code.equals(inviteCode.trim()) && c.status == 0) invite = c;
            if (invite == null) throw fail("邀请码无效");
        } else if (inviteForce) throw fail("必须使用邀请码才可以注册");
        if (emailVerify) useEmailCode(email, false, emailCode);
        User u = new User();
        u.id = users.size() + 1; u.email = email; u.password = password; u.token = hex(16);
        u.uuid = java.util.UUID.randomUUID().toString(); u.createdAt = now();
        if (invite != null) {
            u.invitedBy = invite.userId;
            invite.pv++;
        }
        users.add(u);
        return u;
    }

    public synchronized User login(String email, String password) {
        User u = user(email);
        if (u == null || !u.password.equals(password)) throw fail("账号或密码错误");
        if (u.banned) throw fail("该账号已被封禁");
        return u;
    }

    public synchronized void resetPassword(String email, String password, String confirmation, String code) {
        email = email == null ? null : email.trim().toLowerCase();
        User u = user(email);
        if (u == null) throw fail("该邮箱未注册");
        checkPassword(password, confirmation);
        useEmailCode(email, true, code);
        u.password = password;
        sessions.values().removeIf(id -> id == u.id);
    }

    // ---- shop ----

    public synchronized Coupon checkCoupon(String code, int planId) {
        Coupon c = null;
        for (Coupon x : coupons) if (x.code.equalsIgnoreCase(code == null ? "" : code.trim())) c = x;
        if (c == null) throw fail("优惠券不存在");
        if (now() < c.startedAt) throw fail("优惠券还未到可用时间");
        if (now() > c.endedAt) throw fail("优惠券已过期");
        if (c.limitUse != null && c.limitUse <= 0) throw fail("优惠券已被使用完");
        if (c.limitPlanIds != null && !c.limitPlanIds.contains(planId)) throw fail("该优惠券不适用于此套餐");
        return c;
    }

    public synchronized Order createOrder(User u, int planId, String period, String couponCode) {
        Plan p = plan(planId);
        if (p == null || (p.show != 1 && !Objects.equals(u.planId, planId))) throw fail("该套餐不存在");
        Integer price = p.prices.get(period);
        if (!PERIOD_MONTHS.containsKey(period) || price == null || price <= 0) throw fail("该套餐周期无法进行购买");
        if ("reset_price".equals(period) && !Objects.equals(u.planId, planId)) throw fail("未购买该套餐，无法重置流量");
        for (Order o : orders) if (o.userId == u.id && o.status == 0) throw fail("您有未付款或开通中的订单，请稍后再试或将其取消");
        Order o = new Order();
        if (couponCode != null && !couponCode.trim().isEmpty()) {
            Coupon c = checkCoupon(couponCode, planId);
            o.discountAmount = Math.min(price, c.type == 1 ? c.value : price * c.value / 100); o.couponCode = c.code;
            if (c.limitUse != null) c.limitUse--;
        }
        o.tradeNo = LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%06d", random.nextInt(1_000_000));
        o.userId = u.id; o.planId = planId; o.period = period; o.totalAmount = price; o.createdAt = o.updatedAt = now();
        orders.add(o);
        return o;
    }

    public synchronized Order userOrder(User u, String tradeNo) {
        Order o = order(tradeNo);
        if (o == null || o.userId != u.id) throw fail("订单不存在");
        return o;
    }

    public synchronized void cancelOrder(User u, String tradeNo) {
        Order o = userOrder(u, tradeNo);
        if (o.status != 0) throw fail("只可以取消待支付订单");
        o.status = 2; o.updatedAt = now();
    }

    /** Checkout only records the chosen method: the billing stand-in takes no money. */
    public synchronized PaymentMethod checkout(User u, String tradeNo, int method) {
        Order o = userOrder(u, tradeNo);
        if (o.status != 0) throw fail("订单不是待支付状态");
        PaymentMethod m = paymentMethod(method);
        if (m == null) throw fail("支付方式不可用");
        o.paymentMethod = m.id; o.updatedAt = now();
        return m;
    }

    /**
     * Sets an order's status. When it becomes paid (1) or completed (3) the user gets the plan:
     * plan_id, transfer_enable, expiry extended by the period (one-time: none), traffic reset on a
     * new plan or a reset purchase. Nothing in the stand-in calls this: only test code does.
     */
    public synchronized void setOrderStatus(String tradeNo, int status) {
        Order o = order(tradeNo);
        if (o == null) throw new IllegalArgumentException("no order " + tradeNo);
        boolean wasPaid = o.status == 1 || o.status == 3;
        o.status = status; o.updatedAt = now();
        if (wasPaid || (status != 1 && status != 3)) return;
        o.paidAt = now();
        User u = userById(o.userId);
        Plan p = plan(o.planId);
        boolean same = Objects.equals(u.planId, p.id);
        if ("reset_price".equals(o.period) || !same) u.u = u.d = 0;
        if ("reset_price".equals(o.period)) return;
        u.planId = p.id; u.transferEnable = p.transferEnable;
        int months = PERIOD_MONTHS.get(o.period);
        if (months == 0) {
            u.expiredAt = 0;
        } else {
            long from = same && u.expiredAt > now() ? u.expiredAt : now();
            u.expiredAt = LocalDateTime.ofEpochSecond(from, 0, ZoneOffset.UTC).plusMonths(months).toEpochSecond(ZoneOffset.UTC);
        }
    }

    // ---- invite, traffic, settings ----

    public synchronized InviteCode newInviteCode(User u) {
        int count = 0;
        for (InviteCode c : inviteCodes) if (c.userId == u.id && c.status == 0) count++;
        if (count >= inviteCodeLimit) throw fail("已达到创建数量上限");
        InviteCode c = new InviteCode();
        c.id = inviteCodes.size() + 1; c.userId = u.id; c.code = hex(4); c.createdAt = c.updatedAt = now();
        inviteCodes.add(c);
        return c;
    }

    /** Records traffic a user used today (u/d in bytes): the user's counters and the daily record. */
    public synchronized void addTraffic(String email, long up, long down) {
        User u = user(email);
        u.u += up;
        u.d += down;
        long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        for (TrafficRecord r : trafficRecords) {
            if (r.userId == u.id && r.recordAt == day) {
                r.u += up;
                r.d += down;
                return;
            }
        }
        TrafficRecord r = new TrafficRecord();
        r.userId = u.id; r.recordAt = day; r.u = up; r.d = down;
        trafficRecords.add(r);
    }

    public synchronized void setAndroidVersion(String version) {
        androidVersion = version;
    }
}
