// Replacement of the app's backend for this machine: the home's calls (nearby shops, the member's
// summary).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;

final class Home {
    private Home() {}

    static void register() {
        Backend.on("user_page/ShopMap", Home::shopMap);
        Backend.on("user_info/LeftMenu", Home::leftMenu);
    }

    // user_page/ShopMap: latitude, longitude; the shops, nearest first, with the distance juli in km
    private static Object shopMap(Request r) {
        double lat = State.dec(r.p("latitude")).doubleValue(), lng = State.dec(r.p("longitude")).doubleValue();
        List<JsonObject> shops = State.rows("shops");
        shops.sort(Comparator.comparingDouble(s -> km(lat, lng, s)));
        JsonArray list = new JsonArray();
        for (JsonObject s : shops) {
            JsonObject o = new JsonObject();
            for (String f : new String[] {"shopid", "entity", "sname", "logo", "corebusiness", "address", "longitude", "latitude"}) {
                o.addProperty(f, State.str(s, f));
            }
            o.addProperty("juli", String.format("%.2f", km(lat, lng, s)));
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** Great-circle distance in km from (lat, lng) to the shop. */
    private static double km(double lat, double lng, JsonObject shop) {
        double lat2 = Math.toRadians(State.dec(State.str(shop, "latitude")).doubleValue());
        double dLat = lat2 - Math.toRadians(lat);
        double dLng = Math.toRadians(State.dec(State.str(shop, "longitude")).doubleValue() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // user_info/LeftMenu: token; account, icon, wallet, number of cards, and how often the member's
    // cards were lent and what that earned
    private static Object leftMenu(Request r) {
        JsonObject u = r.user();
        JsonObject o = new JsonObject();
        o.addProperty("account", State.str(u, "phone"));
        o.addProperty("icon", State.str(u, "wheadurl"));
        o.addProperty("wbalance", State.money(State.str(u, "wbalance")));
        o.addProperty("cardnum", String.valueOf(State.rows("cards", "userid", State.str(u, "id")).size()));
        Debts.income(o, u);
        return Reply.ok(o);
    }
}
