// Replacement of the app's backend for this machine: my cards and my friends' cards (lists,
// details, recharge / consumption / lending histories, bills, removing a friend's card). Every
// figure is summed from the records of the shared tables; the builders of the card and record
// views are package-level so that other areas reply with the same views.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Cards {
    private Cards() {}

    static void register() {
        Backend.on("user_info/MyCard", Cards::myCards);
        Backend.on("user_info/CardDetail", r -> Reply.ok(vipCard(myCard(r))));
        Backend.on("user_info/RchargeDtail", r -> Reply.ok(history(recharges(myCard(r)), Cards::rechargeRecord)));
        Backend.on("user_info/ComDetail", r -> Reply.ok(history(consumptions(myCard(r)), Cards::consumptionRecord)));
        Backend.on("user_info/DebtDetail", r -> Reply.ok(history(lendings(myCard(r)), Cards::lentOutRecord)));
        Backend.on("user_info/DetailCard", r -> Reply.ok(rechargeRecord(mine(r, "recharges"))));
        Backend.on("user_info/DetailCom", r -> Reply.ok(consumptionRecord(mine(r, "consumptions"))));
        Backend.on("user_cardinfo/FirendLists", Cards::friendCards);
        Backend.on("user_cardinfo/FirendCardDetail", Cards::friendCardDetail);
        Backend.on("user_cardinfo/DelFriendCard", Cards::deleteFriendCard);
        Backend.on("user_cardinfo/FirendDebitDetail", r -> Reply.ok(history(borrowed(r.user(), State.card(r.p("cardid"))),
                Cards::borrowedRecord)));
    }

    // ---- the tables' records of a card --------------------------------------------------------

    /** The paid openings and renewals of the card. */
    static List<JsonObject> recharges(JsonObject card) {
        return of("recharges", card, t -> State.flag(t, "paid"));
    }

    static List<JsonObject> consumptions(JsonObject card) {
        return of("consumptions", card, t -> true);
    }

    /** The paid payments that others made with the card (its owner's income). */
    static List<JsonObject> lendings(JsonObject card) {
        return of("lendings", card, t -> State.flag(t, "paid"));
    }

    /** The paid payments that user made with someone else's card. */
    static List<JsonObject> borrowed(JsonObject user, JsonObject card) {
        return of("lendings", card, t -> State.flag(t, "paid") && State.str(t, "userid").equals(State.str(user, "id")));
    }

    private static List<JsonObject> of(String table, JsonObject card, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : State.rows(table, "cardid", State.str(card, "cardid"))) {
            if (keep.test(t)) out.add(t);
        }
        return out;
    }

    static BigDecimal sum(List<JsonObject> rows, String field) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonObject t : rows) s = s.add(State.dec(State.str(t, field)));
        return s;
    }

    // ---- card views ----------------------------------------------------------------------------

    /**
     * The VipCard of a card as its owner sees it: shop, kind, balance; lentstat/counts (times
     * lent), vipbonus (all income), ownerbonused (settled income), ownerbonuss (income still to be
     * settled), accruedconsumption and accruedbalance (the totals of its histories).
     */
    static JsonObject vipCard(JsonObject card) {
        JsonObject o = shopCard(card);
        o.addProperty("wbalance", State.money(State.str(card, "wbalance")));
        List<JsonObject> lent = lendings(card), settled = new ArrayList<>(), open = new ArrayList<>();
        for (JsonObject t : lent) (State.flag(t, "settled") ? settled : open).add(t);
        o.addProperty("counts", String.valueOf(lent.size()));
        o.addProperty("lentstat", String.valueOf(lent.size()));
        o.addProperty("vipbonus", State.money(sum(lent, "ownerbonus")));
        o.addProperty("ownerbonused", State.money(sum(settled, "ownerbonus")));
        o.addProperty("ownerbonuss", State.money(sum(open, "ownerbonus")));
        o.addProperty("accruedconsumption", State.money(sum(consumptions(card), "apayment")));
        o.addProperty("accruedbalance", State.money(sum(recharges(card), "apayment")));
        return o;
    }

    /**
     * The VipCard of a friend's card: vname is the owner's name, cardname the kind's name,
     * photograph the owner's avatar, subsidypct what a borrower saves.
     */
    static JsonObject friendCard(JsonObject card) {
        JsonObject o = shopCard(card), owner = State.userById(State.str(card, "userid"));
        o.addProperty("cardname", State.str(o, "vname"));
        o.addProperty("vname", State.str(owner, "nickname"));
        o.addProperty("photograph", State.str(owner, "wheadurl"));
        return o;
    }

    /** The fields of a card that come from its shop and its kind. */
    private static JsonObject shopCard(JsonObject card) {
        JsonObject shop = State.shop(State.str(card, "shopid")), kind = State.kind(shop, State.str(card, "vsid"));
        JsonObject o = new JsonObject();
        o.addProperty("cardid", State.str(card, "cardid"));
        o.addProperty("shopid", State.str(card, "shopid"));
        o.addProperty("vsid", State.str(card, "vsid"));
        o.addProperty("entity", State.str(shop, "entity"));
        o.addProperty("sname", State.str(shop, "sname"));
        o.addProperty("logo", State.str(shop, "logo"));
        for (String f : new String[] {"vname", "vdiscount", "vprofit", "vstyle", "vdescription", "subsidypct"}) {
            o.addProperty(f, State.str(kind, f));
        }
        return o;
    }

    // ---- record views --------------------------------------------------------------------------

    /** How a payment was made, as a bill shows it. */
    static String payName(String ptype) {
        switch (ptype) {
            case "1": return "支付宝";
            case "2": return "微信支付";
            case "3": return "线下支付";
            case "4": return "钱包余额";
            default: return "会员卡";
        }
    }

    /** A Record of a card opening or renewal (a recharge history row, the DetailCard bill). */
    static JsonObject rechargeRecord(JsonObject t) {
        JsonObject o = record(t, State.str(t, "apayment"), State.str(t, "info"));
        o.addProperty("money", State.money(State.str(t, "money")));
        o.addProperty("cardname", State.str(State.kind(State.str(t, "vsid")), "vname"));
        o.addProperty("paytype", payName(State.str(t, "ptype")));
        return o;
    }

    /** A Record of paying with one's own card; remoney is what the discount saved. */
    static JsonObject consumptionRecord(JsonObject t) {
        JsonObject o = record(t, State.str(t, "apayment"), "会员卡消费");
        o.addProperty("money", State.money(State.str(t, "money")));
        o.addProperty("uninvolved", State.money(State.str(t, "uninvolved")));
        o.addProperty("vdiscount", State.str(t, "vdiscount"));
        o.addProperty("remoney", State.money(State.dec(State.str(t, "money")).subtract(State.dec(State.str(t, "apayment")))));
        o.addProperty("paytype", payName(""));
        return o;
    }

    /** A Record of someone's payment with my card, for me: my income, "未结算" until settled, the borrower's avatar. */
    static JsonObject lentOutRecord(JsonObject t) {
        JsonObject borrower = State.userById(State.str(t, "userid"));
        JsonObject o = record(t, State.str(t, "ownerbonus"), State.str(borrower, "nickname") + "借卡消费");
        o.addProperty("type", State.flag(t, "settled") ? "已结算" : "未结算");
        o.addProperty("photograph", State.str(borrower, "wheadurl"));
        return o;
    }

    /** A Record of my payment with someone else's card: what I paid, the owner's avatar. */
    static JsonObject borrowedRecord(JsonObject t) {
        JsonObject o = record(t, State.str(t, "apayment"), "借卡消费");
        o.addProperty("photograph", State.str(State.userById(State.str(t, "ownerid")), "wheadurl"));
        return o;
    }

    private static JsonObject record(JsonObject t, String apayment, String info) {
        JsonObject shop = State.shop(State.str(t, "shopid"));
        JsonObject o = new JsonObject();
        o.addProperty("tid", State.str(t, "tid"));
        o.addProperty("shopid", State.str(t, "shopid"));
        o.addProperty("sname", State.str(shop, "sname"));
        o.addProperty("logo", State.str(shop, "logo"));
        o.addProperty("apayment", State.money(apayment));
        o.addProperty("info", info);
        o.addProperty("time", State.str(t, "time"));
        return o;
    }

    /**
     * A RecordEntity of the rows' records: apayment (the total of the records' apayment), counts,
     * and items, the records by month ("2026年12月"), newest first.
     */
    static JsonObject history(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject t : rows) records.add(view.apply(t));
        records.sort(Comparator.comparing((JsonObject t) -> State.str(t, "time")).reversed());
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject t : records) {
            String time = State.str(t, "time");
            months.computeIfAbsent(time.substring(0, 4) + "年" + time.substring(5, 7) + "月", k -> new JsonArray()).add(t);
        }
        JsonArray items = new JsonArray();
        months.forEach((date, list) -> {
            JsonObject g = new JsonObject();
            g.addProperty("date", date);
            g.add("items", list);
            items.add(g);
        });
        JsonObject o = new JsonObject();
        o.addProperty("apayment", State.money(sum(records, "apayment")));
        o.addProperty("counts", String.valueOf(records.size()));
        o.add("items", items);
        return o;
    }

    // ---- calls ---------------------------------------------------------------------------------

    /** The card "cardid" of the token's member. */
    private static JsonObject myCard(Request r) {
        String me = State.str(r.user(), "id");
        JsonObject card = State.card(r.p("cardid"));
        if (card == null || !State.str(card, "userid").equals(me)) throw new Reply.Fail("会员卡不存在");
        return card;
    }

    /** The row "tid" of the table that belongs to the token's member. */
    private static JsonObject mine(Request r, String table) {
        String me = State.str(r.user(), "id");
        JsonObject t = State.find(table, "tid", r.p("tid"));
        if (t == null || !State.str(t, "userid").equals(me)) throw new Reply.Fail("记录不存在");
        return t;
    }

    // user_info/MyCard: token; the income text shows all of a card's income
    private static Object myCards(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject card : State.rows("cards", "userid", State.str(r.user(), "id"))) {
            JsonObject o = vipCard(card);
            o.add("ownerbonuss", o.get("vipbonus"));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** The member's friendcards rows of that card. */
    private static List<JsonObject> links(JsonObject user, String cardid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : State.rows("friendcards", "userid", State.str(user, "id"))) {
            if (State.str(f, "cardid").equals(cardid)) out.add(f);
        }
        return out;
    }

    // user_cardinfo/FirendLists: token
    private static Object friendCards(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject f : State.rows("friendcards", "userid", State.str(r.user(), "id"))) {
            JsonObject card = State.card(State.str(f, "cardid"));
            if (card != null) out.add(friendCard(card));
        }
        return Reply.ok(out);
    }

    // user_cardinfo/FirendCardDetail: token, cardid; ownerbonus is what the friend earned from my payments
    private static Object friendCardDetail(Request r) {
        JsonObject user = r.user(), card = State.card(r.p("cardid"));
        if (card == null || links(user, r.p("cardid")).isEmpty()) throw new Reply.Fail("好友的卡不存在");
        List<JsonObject> mine = borrowed(user, card);
        JsonObject o = new JsonObject();
        o.addProperty("ownerbonus", State.money(sum(mine, "ownerbonus")));
        o.add("info", friendCard(card));
        o.addProperty("comnum", State.money(sum(mine, "apayment")));
        return Reply.ok(o);
    }

    // user_cardinfo/DelFriendCard: token, cardid
    private static Object deleteFriendCard(Request r) {
        List<JsonObject> links = links(r.user(), r.p("cardid"));
        if (links.isEmpty()) throw new Reply.Fail("好友的卡不存在");
        for (JsonObject f : links) State.remove("friendcards", f);
        return Reply.ok("删除成功");
    }
}
