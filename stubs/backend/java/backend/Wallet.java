// Replacement of the app's backend for this machine: the wallet calls.
package backend;

import com.google.gson.JsonObject;

final class Wallet {
    private Wallet() {}

    static void register() {
        Backend.on("user_mywallet/MyWbalance", Wallet::balance);
    }

    // user_mywallet/MyWbalance: token
    private static Object balance(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("wbalance", State.money(State.str(r.user(), "wbalance")));
        return Reply.ok(o);
    }
}
