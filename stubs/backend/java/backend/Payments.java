// Replacement of the app's backend for this machine: paying for cards. A member opens a card,
// renews it or changes its kind (an order in recharges), or pays at a shop with someone else's
// card (an order in lendings). How an order is paid (ptype): "4" from the wallet, at once; "3" at
// the shop, where it waits until the shop confirms it (the merchant's side, not part of this app,
// gives that confirmation with a call of its own); "1" Alipay and "2" WeChat, whose payment
// services are outside: the order stays unpaid and the reply carries what the SDK takes. Sending
// a push is an outside service too: the notice it would push is kept in notices.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashSet;
import java.util.Set;

final class Payments {
    private Payments() {}

    static void register() {
        Backend.on("user_info/BuyShop", Payments::visitedShops);
        Backend.on("user_cardinfo/GetCard", Payments::kinds);
        Backend.on("user_cardinfo/AddVip", Payments::openCard);
        Backend.on("user_cardinfo/VipGather", Payments::renewPage);
        Backend.on("user_cardinfo/SubmitGather", Payments::renew);
        Backend.on("user_cardinfo/DebitPage", Payments::cardToLend);
        Backend.on("user_cardinfo/FirendVipList", Payments::friendCardsAt);
        Backend.on("user_cardinfo/SubmitDebit", Payments::borrow);
        Backend.on("user_cardinfo/IsSureCard", r -> issure(mine(r.user(), opening(r.p("cardid")))));
        Backend.on("user_cardinfo/IsSureDebt", r -> issure(order(r.user(), r.p("tid"))));
        Backend.on("user_cardinfo/DelOrder", Payments::cancel);
        Backend.on("push_message/push", r -> {
            notice(order(r.user(), r.p("tid")));
            return Reply.ok("推送成功");
        });
        // The merchant's side, which no screen of this app calls: shopid, tid.
        Backend.on("shop_cardinfo/SureOrder", Payments::confirm);
    }

    // ---- orders --------------------------------------------------------------------------------

    private static boolean lending(JsonObject order) {
        return order.has("ownerid");
    }

    /** The member's order of that tid, a row of recharges or lendings. */
    private static JsonObject order(JsonObject user, String tid) {
        JsonObject o = State.find("recharges", "tid", tid);
        return mine(user, o != null ? o : State.find("lendings", "tid", tid));
    }

    /** The order that opens the card cardid, or null. */
    private static JsonObject opening(String cardid) {
        for (JsonObject o : State.rows("recharges", "cardid", cardid)) {
            if (State.str(o, "info").equals("开卡")) return o;
        }
        return null;
    }

    private static JsonObject mine(JsonObject user, JsonObject order) {
        if (order == null || !State.str(order, "userid").equals(State.str(user, "id"))) throw new Reply.Fail("订单不存在");
        return order;
    }

    private static Object issure(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("issure", State.flag(order, "paid") ? 1 : 0);
        return Reply.ok(o);
    }

    /**
     * Keeps a new order and answers it: paid from the member's wallet at once (ptype 4), or
     * unpaid (3, 1, 2) with, for Alipay and WeChat, the request their SDK takes as "key".
     * showinfo is what the result screens show.
     */
    private static Object place(JsonObject user, JsonObject order, JsonObject showinfo) throws Exception {
        String ptype = State.str(order, "ptype"), tid = State.str(order, "tid");
        if (!ptype.matches("[1-4]")) throw new Reply.Fail("请选择支付方式");
        String typename = lending(order) ? "借卡买单" : State.str(order, "info");
        if (ptype.equals("4")) Wallet.book(user, typename, State.dec(State.str(order, "apayment")).negate());
        order.addProperty("paid", false);
        State.add(lending(order) ? "lendings" : "recharges", order);
        if (ptype.equals("4")) pay(order);
        showinfo.addProperty("tid", Integer.parseInt(tid));
        JsonObject o = new JsonObject();
        o.add("showinfo", showinfo);
        if (ptype.equals("1")) {
            o.addProperty("key", Wallet.alipayOrder(tid, State.str(order, "apayment"), typename, State.str(order, "time")));
        } else if (ptype.equals("2")) {
            o.add("key", Reply.GSON.toJsonTree(Wallet.weChatRequest(tid)));
        }
        return Reply.ok(o);
    }

    /**
     * Marks the order paid and carries it out: an opening makes the card, a renewal or a change of
     * kind credits it; a lending takes its price from the lent card and gives the owner the income,
     * into the wallet at once when paid online, or pending ("待收益") until the shop settles its
     * payments at the shop at the end of the month. Then the notice is pushed.
     */
    private static void pay(JsonObject order) {
        order.addProperty("paid", true);
        JsonObject card = State.card(State.str(order, "cardid"));
        if (lending(order)) {
            String left = State.money(balance(card).subtract(State.dec(State.str(order, "cardpay"))));
            card.addProperty("wbalance", left);
            order.addProperty("remoney", left);
            boolean online = !State.str(order, "ptype").equals("3");
            if (online) {
                Wallet.book(State.userById(State.str(order, "ownerid")), "借卡收益", State.dec(State.str(order, "ownerbonus")));
            }
            order.addProperty("settled", online);
        } else if (card == null) {
            card = new JsonObject();
            for (String f : new String[] {"cardid", "userid", "shopid", "vsid", "money", "time"}) {
                card.addProperty(f.equals("money") ? "wbalance" : f, State.str(order, f));
            }
            State.add("cards", card);
        } else {
            put(card, order);
        }
        notice(order);
    }

    /** Records the notice that a payment of the order pushes: to the card's owner for a lending, else to the member. */
    private static void notice(JsonObject order) {
        JsonObject shop = State.shop(State.str(order, "shopid"));
        String vsid = State.str(lending(order) ? State.card(State.str(order, "cardid")) : order, "vsid");
        String where = State.str(shop, "sname") + State.str(State.kind(shop, vsid), "vname");
        if (lending(order)) {
            Messages.notice(State.str(order, "ownerid"), "会员卡被借用", State.str(State.userById(State.str(order, "userid")), "nickname")
                    + "借用了您的" + where + "，" + (State.flag(order, "settled") ? "收益" : "待收益") + State.str(order, "ownerbonus") + "元",
                    "10", State.str(order, "cardid"));
        } else {
            Messages.notice(State.str(order, "userid"), State.str(order, "info") + "成功", "您在" + where + State.str(order, "info")
                    + "成功，金额" + State.str(order, "money") + "元", "10", State.str(order, "cardid"));
        }
    }

    private static BigDecimal balance(JsonObject card) {
        return State.dec(State.str(card, "wbalance"));
    }

    // ---- opening, renewing, changing the kind ---------------------------------------------------

    // user_info/BuyShop: token; the shops where the member has a card or has paid, with whether
    // the member holds a card there (and its balance) and last month's lending figures of its cards
    private static Object visitedShops(Request r) {
        JsonObject u = r.user();
        Set<String> ids = new LinkedHashSet<>();
        for (String t : new String[] {"cards", "recharges", "consumptions", "lendings"}) {
            for (JsonObject o : State.rows(t, "userid", State.str(u, "id"))) ids.add(State.str(o, "shopid"));
        }
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject shop = State.shop(id), card = Shops.memberCard(u, id), o = Shops.shopView(shop);
            String[] fig = Shops.figures(Shops.cards(shop, null), Shops.lastMonth());
            o.addProperty("isvip", card != null ? "1" : "0");
            o.addProperty("wbalance", State.money(State.str(card, "wbalance")));
            o.addProperty("avcount", fig[0]);
            o.addProperty("profit", fig[1]);
            out.add(o);
        }
        return Reply.ok(out);
    }

    // user_cardinfo/GetCard: token, shopid
    private static Object kinds(Request r) {
        r.user();
        JsonObject shop = Shops.shop(r.p("shopid")), o = new JsonObject();
        JsonArray items = new JsonArray();
        for (var k : shop.getAsJsonArray("kinds")) items.add(Shops.kindView(shop, k.getAsJsonObject()));
        o.add("items", items);
        return Reply.ok(o);
    }

    /** A new order of recharges for the card: info, the kind vsid it ends with, money put on it and paid. */
    private static JsonObject recharge(JsonObject card, String vsid, String info, BigDecimal money, Request r) {
        JsonObject t = new JsonObject();
        t.addProperty("tid", State.nextId());
        t.addProperty("cardid", State.str(card, "cardid"));
        t.addProperty("userid", State.str(card, "userid"));
        t.addProperty("shopid", State.str(card, "shopid"));
        t.addProperty("vsid", vsid);
        t.addProperty("info", info);
        t.addProperty("money", State.money(money));
        t.addProperty("apayment", State.money(money));
        t.addProperty("ptype", r.p("ptype"));
        t.addProperty("time", State.now());
        return t;
    }

    /** Puts the order on the card: the kind it ends with, and its money on the balance. */
    private static JsonObject put(JsonObject card, JsonObject order) {
        card.addProperty("wbalance", State.money(balance(card).add(State.dec(State.str(order, "money")))));
        card.addProperty("vsid", State.str(order, "vsid"));
        return card;
    }

    /** The card as the order leaves it, as the result screens show it (vipcardname is the kind's name). */
    private static JsonObject cardAfter(JsonObject card, JsonObject order) {
        JsonObject o = Cards.vipCard(put(card.deepCopy(), order));
        o.addProperty("vipcardname", State.str(o, "vname"));
        return o;
    }

    // user_cardinfo/AddVip: token, vsid, shopid, ptype; the card's balance starts with its price
    private static Object openCard(Request r) throws Exception {
        JsonObject u = r.user(), shop = Shops.shop(r.p("shopid")), kind = State.kind(shop, r.p("vsid"));
        if (kind == null) throw new Reply.Fail("会员卡不存在");
        if (Shops.memberCard(u, r.p("shopid")) != null) throw new Reply.Fail("您在该商家已有会员卡");
        JsonObject card = new JsonObject();
        card.addProperty("cardid", State.nextId());
        card.addProperty("userid", State.str(u, "id"));
        card.addProperty("shopid", r.p("shopid"));
        card.addProperty("time", State.now());
        JsonObject order = recharge(card, r.p("vsid"), "开卡", State.dec(State.str(kind, "fstcharge")), r);
        return place(u, order, cardAfter(card, order));
    }

    private static JsonObject myCardAt(JsonObject user, JsonObject shop) {
        JsonObject card = Shops.memberCard(user, State.str(shop, "shopid"));
        if (card == null) throw new Reply.Fail("您在该商家还没有会员卡");
        return card;
    }

    // user_cardinfo/VipGather: token, shopid; the card's balance and the kinds it can change to, each
    // with its vsid as the cardid that SubmitGather takes
    private static Object renewPage(Request r) {
        JsonObject shop = Shops.shop(r.p("shopid")), card = myCardAt(r.user(), shop), o = new JsonObject();
        o.addProperty("isblock", State.str(shop, "isblock"));
        o.addProperty("vsetid", State.str(card, "vsid"));
        o.addProperty("vdiscount", State.str(State.kind(shop, State.str(card, "vsid")), "vdiscount"));
        o.addProperty("rechargemin", State.str(shop, "rechargemin"));
        o.addProperty("wbalance", State.money(balance(card)));
        JsonArray cards = new JsonArray();
        for (var k : shop.getAsJsonArray("kinds")) {
            JsonObject v = Shops.kindView(shop, k.getAsJsonObject());
            v.addProperty("cardid", State.str(v, "vsid"));
            if (!State.str(v, "vsid").equals(State.str(card, "vsid"))) cards.add(v);
        }
        o.add("cards", cards);
        return Reply.ok(o);
    }

    // user_cardinfo/SubmitGather: token, shopid, ptype, and either no cardid and rechargemin = the
    // amount to put on the card (at least the shop's rechargemin, and only where renewal is not
    // blocked), or cardid = the kind to change to and rechargemin = its price plus the card's
    // balance (refused when the balance the member saw is no longer the card's)
    private static Object renew(Request r) throws Exception {
        JsonObject u = r.user(), shop = Shops.shop(r.p("shopid")), card = myCardAt(u, shop), order;
        BigDecimal sent = State.dec(r.p("rechargemin"));
        if (r.p("cardid").isEmpty()) {
            if (!State.str(shop, "isblock").equals("0")) throw new Reply.Fail("当前会员卡已停办");
            BigDecimal min = State.dec(State.str(shop, "rechargemin"));
            if (sent.signum() <= 0) throw new Reply.Fail("请输入续费金额");
            if (sent.compareTo(min) < 0) throw new Reply.Fail("续费金额不能低于" + State.money(min) + "元");
            order = recharge(card, State.str(card, "vsid"), "续费", sent, r);
        } else {
            JsonObject kind = State.kind(shop, r.p("cardid"));
            if (kind == null) throw new Reply.Fail("会员卡不存在");
            BigDecimal price = State.dec(State.str(kind, "fstcharge"));
            if (!State.money(sent).equals(State.money(balance(card).add(price)))) {
                throw new Reply.Fail("会员卡余额已变化，请返回重试");
            }
            order = recharge(card, r.p("cardid"), "升级", price, r);
        }
        return place(u, order, cardAfter(card, order));
    }

    // ---- paying with someone else's card ---------------------------------------------------------

    // user_cardinfo/DebitPage: token, shopid (entity); another member's card at the shop, the one
    // with the most on it, or null when there is none
    private static Object cardToLend(Request r) {
        JsonObject u = r.user(), best = null;
        for (JsonObject c : Shops.cards(Shops.shop(r.p("shopid")), null)) {
            if (!State.str(c, "userid").equals(State.str(u, "id")) && (best == null || balance(c).compareTo(balance(best)) > 0)) {
                best = c;
            }
        }
        return Reply.ok(best == null ? null : Cards.friendCard(best));
    }

    // user_cardinfo/FirendVipList: token, shopid; my friends' cards at the shop
    private static Object friendCardsAt(Request r) {
        JsonArray items = new JsonArray();
        for (JsonObject f : State.rows("friendcards", "userid", State.str(r.user(), "id"))) {
            JsonObject card = State.card(State.str(f, "cardid"));
            if (card != null && State.str(card, "shopid").equals(r.p("shopid"))) items.add(Cards.friendCard(card));
        }
        JsonObject o = new JsonObject();
        o.addProperty("cnums", items.size());
        o.add("items", items);
        return Reply.ok(o);
    }

    private static BigDecimal part(BigDecimal v, String factor, int scale) {
        return v.multiply(State.dec(factor)).divide(BigDecimal.TEN.pow(scale));
    }

    // user_cardinfo/SubmitDebit: token, cardid, vsid, shopid, money (the total), uninvolved (the
    // part without discount), ptype; the lending as State describes it
    private static Object borrow(Request r) throws Exception {
        JsonObject u = r.user(), card = State.card(r.p("cardid"));
        if (card == null || !State.str(card, "shopid").equals(r.p("shopid")) || State.str(card, "userid").equals(State.str(u, "id"))) {
            throw new Reply.Fail("会员卡不存在");
        }
        JsonObject shop = State.shop(r.p("shopid")), kind = State.kind(shop, State.str(card, "vsid"));
        BigDecimal money = State.dec(r.p("money")), uninvolved = State.dec(r.p("uninvolved")), in = money.subtract(uninvolved);
        if (money.signum() <= 0) throw new Reply.Fail("请输入消费金额");
        if (uninvolved.signum() < 0 || in.signum() < 0) throw new Reply.Fail("不参与优惠金额不能大于消费总额");
        String subsidypct = State.str(kind, "subsidypct"), vdiscount = State.str(kind, "vdiscount"), vprofit = State.str(kind, "vprofit");
        BigDecimal apayment = in.subtract(part(in, subsidypct, 2)).add(uninvolved).setScale(2, RoundingMode.HALF_UP);
        BigDecimal cardpay = part(in, vdiscount, 1).add(uninvolved).setScale(2, RoundingMode.HALF_UP);
        if (cardpay.compareTo(balance(card)) > 0) throw new Reply.Fail("该会员卡余额不足，请稍后再试");
        JsonObject t = new JsonObject();
        t.addProperty("tid", State.nextId());
        t.addProperty("cardid", State.str(card, "cardid"));
        t.addProperty("ownerid", State.str(card, "userid"));
        t.addProperty("userid", State.str(u, "id"));
        t.addProperty("shopid", State.str(card, "shopid"));
        boolean friend = false;
        for (JsonObject f : State.rows("friendcards", "userid", State.str(u, "id"))) friend |= State.str(f, "cardid").equals(r.p("cardid"));
        t.addProperty("friend", friend);
        t.addProperty("money", State.money(money));
        t.addProperty("uninvolved", State.money(uninvolved));
        t.addProperty("subsidypct", subsidypct);
        t.addProperty("vdiscount", vdiscount);
        t.addProperty("vprofit", vprofit);
        t.addProperty("apayment", State.money(apayment));
        t.addProperty("cardpay", State.money(cardpay));
        t.addProperty("ownerbonus", State.money(part(in, vprofit, 2)));
        t.addProperty("ptype", r.p("ptype"));
        t.addProperty("settled", false);
        t.addProperty("time", State.now());
        JsonObject o = Cards.friendCard(card);
        String[] fig = Shops.figures(Shops.cards(shop, State.str(card, "vsid")), Shops.lastMonth());
        o.addProperty("payment", State.str(t, "apayment"));
        o.addProperty("discountmoney", State.money(money.subtract(apayment)));
        o.addProperty("icon", State.str(o, "photograph"));
        o.addProperty("ownerbonus", State.str(t, "ownerbonus"));
        o.addProperty("avglent", fig[0]);
        o.addProperty("avgprofit", fig[1]);
        return place(u, t, o);
    }

    // ---- waiting orders ----------------------------------------------------------------------------

    // user_cardinfo/DelOrder: token, tid; an order not paid yet
    private static Object cancel(Request r) {
        JsonObject o = order(r.user(), r.p("tid"));
        if (State.flag(o, "paid")) throw new Reply.Fail("订单已支付");
        State.remove(lending(o) ? "lendings" : "recharges", o);
        return Reply.ok("订单已取消");
    }

    // shop_cardinfo/SureOrder (the merchant's side): shopid, tid; the shop has been paid the order
    private static Object confirm(Request r) {
        JsonObject o = State.find("recharges", "tid", r.p("tid"));
        if (o == null) o = State.find("lendings", "tid", r.p("tid"));
        if (o == null || !State.str(o, "shopid").equals(r.p("shopid")) || !State.str(o, "ptype").equals("3")) {
            throw new Reply.Fail("订单不存在");
        }
        if (State.flag(o, "paid")) throw new Reply.Fail("订单已确认");
        if (lending(o) && State.dec(State.str(o, "cardpay")).compareTo(balance(State.card(State.str(o, "cardid")))) > 0) {
            throw new Reply.Fail("该会员卡余额不足");
        }
        pay(o);
        return Reply.ok("已确认");
    }
}
