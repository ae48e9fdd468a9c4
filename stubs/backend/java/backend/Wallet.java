// Replacement of the app's backend for this machine: the wallet calls (balance, top-up orders,
// transactions, the withdrawal account and withdrawals) and book(), which every change of a wallet
// goes through. Tables the calls add to (none in data.json):
//   topups    top-up orders: orderid, userid, type (as the app sends it: "2" Alipay, "1" WeChat),
//             money, paid (false until the payment service reports a payment; none does here), time
//   cashouts  withdrawals: eid (their walletlog row), userid, aliname, aliaccount, money, time
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wallet {
    /** The app's WeChat app id, the merchant and its key (with which WeChat signs a payment request). */
    static final String WX_APPID = "YOUR_WECHAT_APP_ID", WX_MCH = "1000000001", WX_KEY = "wallet-merchant-key";

    private Wallet() {}

    static void register() {
        Backend.on("user_mywallet/MyWbalance", Wallet::balance);
        Backend.on("user_mywallet/Recharge", Wallet::recharge);
        Backend.on("user_mywallet/WbalanceRecord", Wallet::records);
        Backend.on("user_mywallet/WbanDetail", Wallet::detail);
        Backend.on("user_info/CashPage", Wallet::cashPage);
        Backend.on("user_info/AddAccount", Wallet::addAccount);
        Backend.on("user_info/cashout", Wallet::cashout);
    }

    /**
     * Books a wallet transaction: adds amount (negative: taken out) to the member's wbalance and
     * appends the walletlog row, which it returns. Fails with "余额不足" when the balance would go
     * below zero, changing nothing.
     */
    static JsonObject book(JsonObject user, String typename, BigDecimal amount) {
        BigDecimal balance = State.dec(State.str(user, "wbalance")).add(amount);
        if (balance.signum() < 0) throw new Reply.Fail("余额不足");
        user.addProperty("wbalance", State.money(balance));
        JsonObject row = new JsonObject();
        row.addProperty("eid", State.nextId());
        row.addProperty("userid", State.str(user, "id"));
        row.addProperty("typename", typename);
        row.addProperty("money", (amount.signum() < 0 ? "" : "+") + State.money(amount));
        row.addProperty("balance", State.money(balance));
        row.addProperty("time", State.now());
        State.add("walletlog", row);
        return row;
    }

    /** A positive amount of money from a parameter, else fails with "请输入正确的金额". */
    private static BigDecimal amount(Request r) {
        BigDecimal m = State.dec(r.p("money"));
        if (m.signum() <= 0) throw new Reply.Fail("请输入正确的金额");
        return new BigDecimal(State.money(m));
    }

    // user_mywallet/MyWbalance: token
    private static Object balance(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("wbalance", State.money(State.str(r.user(), "wbalance")));
        return Reply.ok(o);
    }

    // user_mywallet/Recharge: token, type ("2" Alipay, "1" WeChat), money; keeps an unpaid order and
    // answers what the payment SDK takes: Alipay's order string, or WeChat's payment request
    private static Object recharge(Request r) throws Exception {
        JsonObject u = r.user();
        String type = r.p("type");
        if (!type.equals("1") && !type.equals("2")) return Reply.fail("请选择支付方式");
        JsonObject order = new JsonObject();
        order.addProperty("orderid", State.nextId());
        order.addProperty("userid", State.str(u, "id"));
        order.addProperty("type", type);
        order.addProperty("money", State.money(amount(r)));
        order.addProperty("paid", false);
        order.addProperty("time", State.now());
        State.add("topups", order);
        String id = State.str(order, "orderid");
        return Reply.ok(type.equals("2") ? alipayOrder(id, State.str(order, "money"), "钱包充值", State.str(order, "time"))
                : weChatRequest(id));
    }

    /** Alipay's order string of an order (id, money, what it pays for, its time), as the SDK takes it. */
    static String alipayOrder(String id, String money, String subject, String time) {
        String biz = "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + money
                + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        return "app_id=2021000000000001&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + State.url("/notify/alipay")
                + "&timestamp=" + URLEncoder.encode(time, StandardCharsets.UTF_8) + "&version=1.0";
    }

    /** WeChat's payment request of the order id, signed with the merchant key, as the SDK takes it. */
    static Map<String, Object> weChatRequest(String id) throws Exception {
        Map<String, Object> req = new LinkedHashMap<>();   // WeChat's fields, in its signing order
        req.put("appid", WX_APPID);
        req.put("noncestr", "n" + id);
        req.put("package", "Sign=WXPay");
        req.put("partnerid", WX_MCH);
        req.put("prepayid", "wx" + id);
        req.put("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder s = new StringBuilder();
        req.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "key=" + WX_KEY).getBytes(StandardCharsets.UTF_8));
        req.put("sign", String.format("%032X", new BigInteger(1, md5)));
        return req;
    }

    /** The member's walletlog rows, newest first. */
    private static List<JsonObject> log(JsonObject u) {
        List<JsonObject> rows = State.rows("walletlog", "userid", State.str(u, "id"));
        rows.sort(Comparator.comparing((JsonObject o) -> State.str(o, "time"))
                .thenComparing(o -> Long.parseLong(State.str(o, "eid"))).reversed());
        return rows;
    }

    // user_mywallet/WbalanceRecord: token; groups by month, newest first, each item's money without
    // "+" (the app adds it to what is not an expense)
    private static Object records(Request r) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject o : log(r.user())) {
            String time = State.str(o, "time");
            JsonObject item = new JsonObject();
            item.addProperty("eid", State.str(o, "eid"));
            item.addProperty("money", State.str(o, "money").replace("+", ""));
            item.addProperty("typename", State.str(o, "typename"));
            item.addProperty("time", time.substring(5, 16));
            groups.computeIfAbsent(time.substring(0, 7), k -> new JsonArray()).add(item);
        }
        JsonArray content = new JsonArray();
        groups.forEach((date, items) -> {
            JsonObject g = new JsonObject();
            g.addProperty("date", date);
            g.add("items", items);
            content.add(g);
        });
        return Reply.ok(content);
    }

    // user_mywallet/WbanDetail: token, eid (one of the member's own)
    private static Object detail(Request r) {
        JsonObject u = r.user();
        JsonObject o = State.find("walletlog", "eid", r.p("eid"));
        if (o == null || !State.str(o, "userid").equals(State.str(u, "id"))) return Reply.fail("记录不存在");
        JsonObject d = new JsonObject();
        d.addProperty("eid", State.str(o, "eid"));
        d.addProperty("typename", State.str(o, "typename"));
        d.addProperty("time", State.str(o, "time"));
        d.addProperty("balance", State.str(o, "balance"));
        d.addProperty("tmoney", State.str(o, "money"));
        return Reply.ok(d);
    }

    // user_info/CashPage: token
    private static Object cashPage(Request r) {
        JsonObject u = r.user();
        JsonObject o = new JsonObject();
        o.addProperty("wbalance", State.money(State.str(u, "wbalance")));
        o.addProperty("aliname", State.str(u, "aliname"));
        o.addProperty("aliaccount", State.str(u, "aliaccount"));
        return Reply.ok(o);
    }

    // user_info/AddAccount: token, aliname, aliaccount (a phone: the withdrawal code is texted to it)
    private static Object addAccount(Request r) {
        JsonObject u = r.user();
        if (r.p("aliname").isEmpty() || r.p("aliaccount").isEmpty()) return Reply.fail("请填写支付宝姓名和账号");
        if (!r.p("aliaccount").matches("\\d{11}")) return Reply.fail("请输入正确的手机号");
        u.addProperty("aliname", r.p("aliname"));
        u.addProperty("aliaccount", r.p("aliaccount"));
        return Reply.ok("绑定成功");
    }

    // user_info/cashout: token, money; to the member's Alipay account, at most the balance
    private static Object cashout(Request r) {
        JsonObject u = r.user();
        if (State.str(u, "aliaccount").isEmpty()) return Reply.fail("请先绑定支付宝账号");
        BigDecimal m = amount(r);
        JsonObject row = book(u, "提现", m.negate());
        JsonObject c = new JsonObject();
        c.addProperty("eid", State.str(row, "eid"));
        c.addProperty("userid", State.str(u, "id"));
        c.addProperty("aliname", State.str(u, "aliname"));
        c.addProperty("aliaccount", State.str(u, "aliaccount"));
        c.addProperty("money", State.money(m));
        c.addProperty("time", State.str(row, "time"));
        State.add("cashouts", c);
        Messages.notice(State.str(u, "id"), "提现申请已提交", "您申请提现" + State.money(m) + "元到支付宝账号"
                + State.str(u, "aliaccount") + "，将在1-3个工作日内到账", "7", State.str(row, "eid"));
        return Reply.ok("提现申请已提交");
    }
}
