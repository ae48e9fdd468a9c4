// Replacement of the app's backend for this machine: the messages. System messages are the rows of
// notices (State), from the data file or added by the calls (notice()); card-lending notices are
// the paid lendings of the member's cards. Reading a list marks its rows read (the field "read",
// which the overview counts; lendings get it when first read). upload/app/version.php answers the
// version row; its downloadurl is a path whose package, a file of that name in the directory that
// the system property backend.packages names (the build signs them there), is served there.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

final class Messages {
    private Messages() {}

    static void register() {
        Backend.on("user_notice/FirstPage", Messages::overview);
        Backend.on("user_notice/SystemNotice", Messages::system);
        Backend.on("user_notice/CardNotice", Messages::cards);
        Backend.onPath("/upload/app/version.php", Messages::version);
    }

    /** Adds a system message, unread, for the member userid; mtype says what original names (see SystemNotice). */
    static void notice(String userid, String title, String content, String mtype, String original) {
        JsonObject n = new JsonObject();
        n.addProperty("nid", State.nextId());
        n.addProperty("userid", userid);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("mtype", mtype);
        n.addProperty("original", original);
        n.addProperty("stime", State.now());
        n.addProperty("read", false);
        State.add("notices", n);
    }

    /** The rows of the member, newest first. */
    private static List<JsonObject> newest(String table, String field, JsonObject u, String time) {
        List<JsonObject> rows = State.rows(table, field, State.str(u, "id"));
        rows.removeIf(o -> table.equals("lendings") && !State.flag(o, "paid"));
        rows.sort(Comparator.comparing((JsonObject o) -> State.str(o, time)).reversed());
        return rows;
    }

    // user_notice/FirstPage: token; the system entry (type "1") and the card-lending one (type "2"):
    // the latest content, the number unread and the latest time ("HH:mm" today, else "MM-dd", or the
    // date in another year)
    private static Object overview(Request r) {
        JsonObject u = r.user();
        JsonArray content = new JsonArray();
        content.add(entry("1", newest("notices", "userid", u, "stime"), "stime"));
        content.add(entry("2", newest("lendings", "ownerid", u, "time"), "time"));
        return Reply.ok(content);
    }

    private static JsonObject entry(String type, List<JsonObject> rows, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        JsonObject last = rows.isEmpty() ? null : type.equals("1") ? rows.get(0) : cardNotice(rows.get(0));
        o.addProperty("content", last == null ? "暂无消息" : type.equals("1") ? State.str(last, "content")
                : State.str(last, "title") + State.str(last, "content"));
        o.addProperty("num", String.valueOf(rows.stream().filter(n -> !State.flag(n, "read")).count()));
        String t = rows.isEmpty() ? "" : State.str(rows.get(0), time);
        String today = LocalDate.now().toString();
        o.addProperty("time", t.isEmpty() ? "" : t.startsWith(today) ? t.substring(11, 16)
                : t.startsWith(today.substring(0, 5)) ? t.substring(5, 10) : t.substring(0, 10));
        return o;
    }

    // user_notice/SystemNotice: token; the member's notices, newest first, then all read. mtype:
    // 4 new version, 7 and 12 a wallet transaction (original: its eid), 9 income statistics,
    // 10 a card (cardid), 11 a bill (a consumption's tid), 13 renewal at a shop (shopid)
    private static Object system(Request r) {
        JsonArray content = new JsonArray();
        for (JsonObject n : newest("notices", "userid", r.user(), "stime")) {
            JsonObject o = new JsonObject();
            for (String f : new String[] {"title", "content", "mtype", "original", "stime"}) o.addProperty(f, State.str(n, f));
            content.add(o);
            n.addProperty("read", true);
        }
        return Reply.ok(content);
    }

    // user_notice/CardNotice: token; the paid lendings of the member's cards, newest first, then all read
    private static Object cards(Request r) {
        JsonArray content = new JsonArray();
        for (JsonObject l : newest("lendings", "ownerid", r.user(), "time")) {
            content.add(cardNotice(l));
            l.addProperty("read", true);
        }
        return Reply.ok(content);
    }

    /** The notice of a lending: the borrower (title, icon), what was lent, the owner's income, settled or not. */
    private static JsonObject cardNotice(JsonObject lending) {
        JsonObject borrower = State.userById(State.str(lending, "userid"));
        JsonObject shop = State.shop(State.str(lending, "shopid"));
        JsonObject kind = State.kind(shop, State.str(State.card(State.str(lending, "cardid")), "vsid"));
        JsonObject o = new JsonObject();
        o.addProperty("tid", State.str(lending, "tid"));
        o.addProperty("title", State.str(borrower, "nickname"));
        o.addProperty("icon", State.str(borrower, "wheadurl"));
        o.addProperty("content", "借用了您的" + State.str(shop, "sname") + State.str(kind, "vname") + "，消费"
                + State.str(lending, "money") + "元，您的收益" + State.str(lending, "ownerbonus") + "元");
        o.addProperty("isbouned", State.flag(lending, "settled") ? "1" : "0");
        o.addProperty("stime", State.str(lending, "time"));
        return o;
    }

    // upload/app/version.php?action=vvuser (envelope B): {"status":200,"data":{version, downloadurl, showversion}}
    private static Object version(Request r) throws Exception {
        JsonObject v = State.data().getAsJsonObject("version");
        String path = State.str(v, "downloadurl");
        if (!path.isEmpty()) {
            String dir = System.getProperty("backend.packages", "target/test-apk");
            State.putFile(path, Files.readAllBytes(Paths.get(dir, path.substring(path.lastIndexOf('/') + 1))));
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", v.get("version").getAsInt());
        data.addProperty("downloadurl", path.isEmpty() ? "" : State.url(path));
        data.addProperty("showversion", State.str(v, "showversion"));
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("data", data);
        return o;
    }
}
