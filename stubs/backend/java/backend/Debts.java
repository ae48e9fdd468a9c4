// Replacement of the app's backend for this machine: borrowing records and lending income. The
// records are the paid rows of lendings that the card-payment calls book (Payments): my payments
// with someone else's card (borrowed in) and others' payments with my cards (lent out, my income).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

final class Debts {
    private Debts() {}

    static void register() {
        Backend.on("user_info/DebtCom", r -> Reply.ok(list(paid("userid", r.user()), Cards::borrowedRecord)));
        Backend.on("user_info/DebitOutCom", r -> Reply.ok(list(paid("ownerid", r.user()), Debts::lentOutRow)));
        Backend.on("user_info/DebtInDetail", Debts::borrowedDetail);
        Backend.on("user_info/DebtOutDetail", Debts::lentOutDetail);
        Backend.on("user_info/TotalBonus", Debts::totalBonus);
    }

    /** The paid lendings whose field ("userid": borrowed by, "ownerid": lent by) is the member. */
    private static List<JsonObject> paid(String field, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : State.rows("lendings", field, State.str(user, "id"))) {
            if (State.flag(t, "paid")) out.add(t);
        }
        return out;
    }

    /**
     * Adds curnum (how often the member's cards were lent) and curprofit (what that earned) to o;
     * returns those lendings. The home's summary and the income statistics both show these.
     */
    static List<JsonObject> income(JsonObject o, JsonObject user) {
        List<JsonObject> lent = paid("ownerid", user);
        o.addProperty("curnum", String.valueOf(lent.size()));
        o.addProperty("curprofit", State.money(Cards.sum(lent, "ownerbonus")));
        return lent;
    }

    /** {items: the rows' records, newest first}. */
    private static JsonObject list(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        JsonArray items = new JsonArray();
        rows.sort(Comparator.comparing((JsonObject t) -> State.str(t, "time")).reversed());
        for (JsonObject t : rows) items.add(view.apply(t));
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** A lent-out row: my income, the borrower's avatar as logo, "待收益" until it is settled. */
    private static JsonObject lentOutRow(JsonObject t) {
        JsonObject o = Cards.lentOutRecord(t);
        o.add("logo", o.get("photograph"));
        o.addProperty("type", State.flag(t, "settled") ? "收益" : "待收益");
        return o;
    }

    /** The paid lending tid whose field is the member. */
    private static JsonObject mine(Request r, String field) {
        JsonObject user = r.user();
        for (JsonObject t : paid(field, user)) {
            if (State.str(t, "tid").equals(r.p("tid"))) return t;
        }
        throw new Reply.Fail("记录不存在");
    }

    // user_info/DebtInDetail: token, tid; my payment with someone else's card: the bill, what I
    // paid and saved, the owner (vname, icon) and their income, the kind's last-month figures, and
    // whether I hold a card at the shop myself (isvip)
    private static Object borrowedDetail(Request r) {
        JsonObject t = mine(r, "userid"), o = Cards.borrowedRecord(t);
        JsonObject card = State.card(State.str(t, "cardid")), shop = State.shop(State.str(t, "shopid"));
        BigDecimal money = State.dec(State.str(t, "money"));
        o.addProperty("money", State.money(money));
        o.addProperty("remoney", State.money(money.subtract(State.dec(State.str(t, "apayment")))));
        o.addProperty("subsidypct", State.str(t, "subsidypct"));
        o.addProperty("paytype", Cards.payName(State.str(t, "ptype")));
        o.addProperty("vname", State.str(State.userById(State.str(t, "ownerid")), "nickname"));
        o.add("icon", o.get("photograph"));
        o.addProperty("ownerbonus", State.money(State.str(t, "ownerbonus")));
        String[] fig = Shops.figures(Shops.cards(shop, State.str(card, "vsid")), Shops.lastMonth());
        o.addProperty("avglent", fig[0]);
        o.addProperty("profit", fig[1]);
        o.addProperty("isvip", Shops.memberCard(r.user(), State.str(shop, "shopid")) != null ? "1" : "0");
        return Reply.ok(o);
    }

    // user_info/DebtOutDetail: token, tid; a payment with my card: what the borrower (vname, icon)
    // paid and how, my income (types "未结算" until settled), and isenough 0 with vipmoney when the
    // card holds less than its kind's price
    private static Object lentOutDetail(Request r) {
        JsonObject t = mine(r, "ownerid"), o = Cards.lentOutRecord(t);
        JsonObject card = State.card(State.str(t, "cardid"));
        BigDecimal price = State.dec(State.str(State.kind(State.str(card, "vsid")), "fstcharge"));
        o.addProperty("money", State.money(State.str(t, "apayment")));
        o.addProperty("ptypes", Cards.payName(State.str(t, "ptype")));
        o.add("types", o.remove("type"));
        o.addProperty("isenough", State.dec(State.str(card, "wbalance")).compareTo(price) >= 0 ? 1 : 0);
        o.addProperty("vipmoney", State.money(price));
        o.addProperty("vname", State.str(State.userById(State.str(t, "userid")), "nickname"));
        o.add("icon", o.get("photograph"));
        o.addProperty("ownerbonus", State.money(State.str(t, "ownerbonus")));
        return Reply.ok(o);
    }

    // user_info/TotalBonus: token; my lending totals, the 12 months up to this one (how often my
    // cards were lent and what that earned), and each of my cards with its own totals
    private static Object totalBonus(Request r) {
        JsonObject u = r.user(), o = new JsonObject();
        List<JsonObject> lent = income(o, u);
        o.add("items", Shops.graph(YearMonth.now(), m -> {
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject t : lent) {
                if (State.str(t, "time").startsWith(m.toString())) in.add(t);
            }
            return new String[] {String.valueOf(in.size()), State.money(Cards.sum(in, "ownerbonus"))};
        }));
        JsonArray shopitems = new JsonArray();
        for (JsonObject card : State.rows("cards", "userid", State.str(u, "id"))) {
            JsonObject v = Cards.vipCard(card), s = new JsonObject();
            for (String f : new String[] {"cardid", "logo", "sname", "vname", "vstyle"}) s.add(f, v.get(f));
            s.add("curnum", v.get("counts"));
            s.add("curprofit", v.get("vipbonus"));
            shopitems.add(s);
        }
        o.add("shopitems", shopitems);
        return Reply.ok(o);
    }
}
