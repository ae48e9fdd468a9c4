// Replacement of the app's backend for this machine: the shop calls (a shop's page with its
// member-income figures, scanning a shop's QR code, paying at a shop with one's own card). The
// shop-view builders are package-level static methods, for the other areas that show a shop.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

final class Shops {
    private Shops() {}

    static void register() {
        Backend.on("user_page/ShopInfo", Shops::shopInfo);
        Backend.on("user_cardinfo/ScanCode", Shops::scanCode);
        Backend.on("user_cardinfo/CollectePage", Shops::collectePage);
        Backend.on("user_cardinfo/ColleceMoney", Shops::collectMoney);
    }

    // ---- shop views ----------------------------------------------------------------------------

    /** The shop's own fields, as the app's ShopEntity names them. */
    static JsonObject shopView(JsonObject shop) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"shopid", "entity", "sname", "logo", "corebusiness", "province", "city",
                "district", "address", "contactat", "bhours", "bulletin", "latitude", "longitude"}) {
            o.addProperty(f, State.str(shop, f));
        }
        return o;
    }

    /** A card kind of the shop as the app's VipCard names it, with last month's figures of its cards. */
    static JsonObject kindView(JsonObject shop, JsonObject kind) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"vsid", "vname", "vdiscount", "fstcharge", "vstyle", "vprofit", "vdescription",
                "subsidypct"}) {
            o.addProperty(f, State.str(kind, f));
        }
        String[] fig = figures(cards(shop, State.str(kind, "vsid")), lastMonth());
        o.addProperty("avglent", fig[0]);
        o.addProperty("avgprofit", fig[1]);
        return o;
    }

    /** The member's card at the shop, or null. */
    static JsonObject memberCard(JsonObject user, String shopid) {
        for (JsonObject c : State.rows("cards", "shopid", shopid)) {
            if (State.str(c, "userid").equals(State.str(user, "id"))) return c;
        }
        return null;
    }

    /** The shop's cards, of the kind vsid unless it is null. */
    static List<JsonObject> cards(JsonObject shop, String vsid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : State.rows("cards", "shopid", State.str(shop, "shopid"))) {
            if (vsid == null || State.str(c, "vsid").equals(vsid)) out.add(c);
        }
        return out;
    }

    static YearMonth lastMonth() {
        return YearMonth.now().minusMonths(1);
    }

    /**
     * {avglent, avgprofit} of a month: how often a card was lent in it (a whole number) and what its
     * owner earned by that, on average over the cards that existed by the month's end.
     */
    static String[] figures(List<JsonObject> cards, YearMonth month) {
        String end = month.plusMonths(1).atDay(1).atStartOfDay().format(State.TIME);
        Set<String> ids = new HashSet<>();
        for (JsonObject c : cards) {
            if (State.str(c, "time").compareTo(end) < 0) ids.add(State.str(c, "cardid"));
        }
        int lent = 0;
        BigDecimal bonus = BigDecimal.ZERO;
        for (JsonObject l : State.rows("lendings")) {
            if (ids.contains(State.str(l, "cardid")) && State.str(l, "time").startsWith(month.toString())) {
                lent++;
                bonus = bonus.add(State.dec(State.str(l, "ownerbonus")));
            }
        }
        if (ids.isEmpty()) return new String[] {"0", "0.00"};
        BigDecimal n = BigDecimal.valueOf(ids.size());
        return new String[] {BigDecimal.valueOf(lent).divide(n, 0, RoundingMode.HALF_UP).toPlainString(),
                State.money(bonus.divide(n, 2, RoundingMode.HALF_UP))};
    }

    /**
     * The shop's owner side: its name, logo and business, the figures of the last 12 months
     * (oldest first) for the graph, and last month's.
     */
    static JsonObject ownerInfo(JsonObject shop) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"logo", "sname", "corebusiness"}) o.addProperty(f, State.str(shop, f));
        List<JsonObject> cards = cards(shop, null);
        String[] fig = figures(cards, lastMonth());
        o.addProperty("lastavglent", fig[0]);
        o.addProperty("lastavgprofit", fig[1]);
        o.add("items", graph(lastMonth(), m -> figures(cards, m)));
        return o;
    }

    /** A graph's 12 monthly entries up to the month last, oldest first: date, avglent (a number), avgprofit. */
    static JsonArray graph(YearMonth last, Function<YearMonth, String[]> figures) {
        JsonArray items = new JsonArray();
        for (int i = 11; i >= 0; i--) {
            YearMonth m = last.minusMonths(i);
            String[] fig = figures.apply(m);
            JsonObject g = new JsonObject();
            g.addProperty("date", m.toString());
            g.addProperty("avglent", Integer.parseInt(fig[0]));
            g.addProperty("avgprofit", fig[1]);
            items.add(g);
        }
        return items;
    }

    /** The shop shopid; an unknown one fails the call. */
    static JsonObject shop(String shopid) {
        JsonObject shop = State.shop(shopid);
        if (shop == null) throw new Reply.Fail("商家不存在");
        return shop;
    }

    // ---- calls ---------------------------------------------------------------------------------

    // user_page/ShopInfo: token (only when logged in), shopid
    private static Object shopInfo(Request r) {
        JsonObject shop = shop(r.p("shopid"));
        JsonObject user = r.has("token") ? r.user() : null;
        JsonObject cardinfo = new JsonObject();
        cardinfo.addProperty("isvip", user != null && memberCard(user, State.str(shop, "shopid")) != null ? 1 : 0);
        JsonArray items = new JsonArray();
        for (var k : shop.getAsJsonArray("kinds")) items.add(kindView(shop, k.getAsJsonObject()));
        cardinfo.add("items", items);
        JsonObject o = new JsonObject();
        o.add("shopinfo", shopView(shop));
        o.add("ownerinfo", ownerInfo(shop));
        o.add("cardinfo", cardinfo);
        return Reply.ok(o);
    }

    // user_cardinfo/ScanCode: token, key (the scode of a shop's QR code)
    private static Object scanCode(Request r) {
        JsonObject user = r.user();
        JsonObject shop = State.find("shops", "scode", r.p("key"));
        if (shop == null) throw new Reply.Fail("无法识别的二维码");
        JsonObject o = shopView(shop);
        JsonObject card = memberCard(user, State.str(shop, "shopid"));
        o.addProperty("isvip", card != null ? 1 : 0);
        if (card != null) {
            JsonObject kind = State.kind(shop, State.str(card, "vsid"));
            o.addProperty("cardid", State.str(card, "cardid"));
            o.addProperty("vsid", State.str(card, "vsid"));
            o.addProperty("cardname", State.str(kind, "vname"));
            o.addProperty("vdiscount", State.str(kind, "vdiscount"));
            o.addProperty("vstyle", State.str(kind, "vstyle"));
            o.addProperty("wbalance", State.money(State.str(card, "wbalance")));
        } else {
            BigDecimal subsidy = BigDecimal.ZERO;   // the best saving a borrower gets here
            for (var k : shop.getAsJsonArray("kinds")) {
                subsidy = subsidy.max(State.dec(State.str(k.getAsJsonObject(), "subsidypct")));
            }
            String[] fig = figures(cards(shop, null), lastMonth());
            o.addProperty("subsidypct", subsidy.stripTrailingZeros().toPlainString());
            o.addProperty("avglent", fig[0]);
            o.addProperty("avgprofit", fig[1]);
        }
        return Reply.ok(o);
    }

    // user_cardinfo/CollectePage: token, shopid
    private static Object collectePage(Request r) {
        JsonObject card = memberCard(r.user(), r.p("shopid"));
        if (card == null) throw new Reply.Fail("您在该商家还没有会员卡");
        JsonObject o = new JsonObject();
        JsonObject kind = State.kind(State.str(card, "vsid"));
        o.addProperty("cardid", State.str(card, "cardid"));
        o.addProperty("vname", State.str(kind, "vname"));
        o.addProperty("wbalance", State.money(State.str(card, "wbalance")));
        o.addProperty("vdiscount", State.str(kind, "vdiscount"));
        o.addProperty("vstyle", State.str(kind, "vstyle"));
        return Reply.ok(o);
    }

    // user_cardinfo/ColleceMoney: token, shopid, cardid, money (the total), uninvolved (the part
    // not discounted); takes (money-uninvolved)*vdiscount/10+uninvolved from the card's balance
    private static Object collectMoney(Request r) {
        JsonObject user = r.user();
        JsonObject shop = shop(r.p("shopid"));
        JsonObject card = State.card(r.p("cardid"));
        if (card == null || !State.str(card, "userid").equals(State.str(user, "id"))
                || !State.str(card, "shopid").equals(State.str(shop, "shopid"))) {
            throw new Reply.Fail("会员卡不存在");
        }
        BigDecimal money = State.dec(r.p("money")), uninvolved = State.dec(r.p("uninvolved"));
        if (money.signum() <= 0) throw new Reply.Fail("请输入消费金额");
        if (uninvolved.signum() < 0 || uninvolved.compareTo(money) > 0) {
            throw new Reply.Fail("不参与优惠金额不能大于消费总额");
        }
        String vdiscount = State.str(State.kind(shop, State.str(card, "vsid")), "vdiscount");
        BigDecimal pay = money.subtract(uninvolved).multiply(State.dec(vdiscount)).divide(BigDecimal.TEN)
                .add(uninvolved).setScale(2, RoundingMode.HALF_UP);
        BigDecimal balance = State.dec(State.str(card, "wbalance"));
        if (pay.compareTo(balance) > 0) throw new Reply.Fail("卡内余额不足，请续费");
        String remoney = State.money(balance.subtract(pay));
        card.addProperty("wbalance", remoney);
        JsonObject c = new JsonObject();
        c.addProperty("tid", State.nextId());
        c.addProperty("cardid", State.str(card, "cardid"));
        c.addProperty("userid", State.str(user, "id"));
        c.addProperty("shopid", State.str(shop, "shopid"));
        c.addProperty("money", State.money(money));
        c.addProperty("uninvolved", State.money(uninvolved));
        c.addProperty("vdiscount", vdiscount);
        c.addProperty("apayment", State.money(pay));
        c.addProperty("remoney", remoney);
        c.addProperty("time", State.now());
        State.add("consumptions", c);
        JsonObject o = new JsonObject();
        o.addProperty("apayment", State.money(pay));
        o.addProperty("discountmoney", State.money(money.subtract(pay)));
        o.addProperty("wbalance", remoney);
        o.addProperty("sname", State.str(shop, "sname"));
        o.addProperty("logo", State.str(shop, "logo"));
        return Reply.ok(o);
    }
}
