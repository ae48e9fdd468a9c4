// Replacement of the app's backend for this machine: the in-memory state. It is loaded from one
// plain data file (stubs/backend/data.json) at start and at every reset, kept as Gson trees that
// the calls change in place, and never written back.
//
// data.json tables (all ids are numeric strings, all money values strings like "12.50",
// all times "yyyy-MM-dd HH:mm:ss"):
//   nextid       the next free id for any new row (State.nextId)
//   tokens       {token: user id}; only the known test token is in the file, logins add more
//   users        id, phone (11 digits), nickname, wheadurl ("1".."6" or a URL), openid ("" = WeChat
//                not bound; wchat is 1 when openid is set), wchatname, wbalance (wallet),
//                aliname, aliaccount (Alipay withdrawal account, a phone), locked, deviceid, time
//   wechat       the WeChat accounts of the WeChat login stand-in: openid, nickname, headimgurl;
//                the auth code "wx-<openid>" names one
//   shops        shopid, entity, scode (the key of the shop's QR code), sname, logo, corebusiness,
//                province, city, district, address, contactat (comma-separated phones), bulletin,
//                bhours, longitude, latitude, isblock ("0" renewal allowed, "1" blocked),
//                rechargemin (minimum renewal, "" = any amount), kinds (the card kinds: vsid, vname,
//                vdiscount (e.g. "8.5" = 85 %), fstcharge (price, credited to the card), vstyle
//                "1".."7", vprofit (% of a lent payment that goes to the owner), vdescription,
//                subsidypct (% a borrower saves))
//   cards        cardid, userid (owner), shopid, vsid, wbalance, time
//   friendcards  userid may use (borrow) the card cardid of a friend; time
//   recharges    card openings and renewals: tid, cardid, userid, shopid, vsid, info ("开卡",
//                "续费", "升级"), money (credited to the card), apayment (paid), ptype ("1" Alipay,
//                "2" WeChat, "3" offline, "4" wallet), paid (false while an offline payment waits),
//                time
//   consumptions paying with one's own card: tid, cardid, userid, shopid, money, uninvolved,
//                vdiscount, apayment (taken from the card: (money-uninvolved)*vdiscount/10+uninvolved),
//                remoney (card balance after), time
//   lendings     paying with someone else's card: tid, cardid, ownerid, userid (borrower), shopid,
//                friend (true: through a friend link), money, uninvolved, subsidypct, vdiscount,
//                vprofit, apayment (the borrower pays (money-uninvolved)*(1-subsidypct/100)+uninvolved),
//                cardpay (taken from the card, as a consumption), ownerbonus
//                ((money-uninvolved)*vprofit/100), ptype, paid, settled (the owner's income is in
//                the wallet), time
//   walletlog    eid, userid, typename, money (signed, "-20.00" or "+5.00"), balance (after), time
//   notices      system messages: nid, userid, title, content, mtype, original, stime, read
//   version      version, downloadurl (the path its package is served at), showversion
//                (upload/app/version.php, see Messages)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The host that picture URLs name (every placeholder host reaches this backend). */
    public static final String BASE_URL = "http://api.example";

    private static JsonObject data;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();   // phone -> {code, type}
    private static final Map<String, Long> codeSent = new HashMap<>();    // phone -> millis
    private static final Random random = new Random();

    private State() {}

    // ---- loading -------------------------------------------------------------------------------

    /** Reads data.json again and forgets everything the calls did. */
    static void load() {
        try {
            data = JsonParser.parseString(Files.readString(dataFile(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile(), e);
        }
        files.clear();
        codes.clear();
        codeSent.clear();
    }

    /** System property backend.data, else stubs/backend/data.json from here or from ../. */
    public static Path dataFile() {
        String p = System.getProperty("backend.data");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (String c : new String[] {"stubs/backend/data.json", "../stubs/backend/data.json"}) {
            if (Files.isRegularFile(Paths.get(c))) return Paths.get(c);
        }
        throw new IllegalStateException("stubs/backend/data.json not found; set -Dbackend.data");
    }

    /** stubs/backend/files/, beside data.json: the pictures served for GET requests. */
    public static Path filesDir() {
        return dataFile().toAbsolutePath().getParent().resolve("files");
    }

    // ---- tables --------------------------------------------------------------------------------

    /** The whole state. */
    public static JsonObject data() {
        return data;
    }

    /** The table of that name (made empty when missing). */
    public static JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The rows of a table, the same objects as in the state. */
    public static List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Rows whose field equals value. */
    public static List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (str(o, field).equals(value)) out.add(o);
        }
        return out;
    }

    /** The first row whose field equals value, or null. */
    public static JsonObject find(String table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : rows(table)) {
            if (str(o, field).equals(value)) return o;
        }
        return null;
    }

    public static void add(String table, JsonObject row) {
        table(table).add(row);
    }

    public static void remove(String table, JsonObject row) {
        table(table).remove(row);
    }

    /** A new id, unique across all tables. */
    public static String nextId() {
        long id = data.has("nextid") ? data.get("nextid").getAsLong() : 10000;
        data.addProperty("nextid", id + 1);
        return String.valueOf(id);
    }

    // ---- lookups -------------------------------------------------------------------------------

    public static JsonObject userById(String id) {
        return find("users", "id", id);
    }

    public static JsonObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    public static JsonObject shop(String shopid) {
        return find("shops", "shopid", shopid);
    }

    public static JsonObject card(String cardid) {
        return find("cards", "cardid", cardid);
    }

    /** The card kind vsid of a shop, or null. */
    public static JsonObject kind(JsonObject shop, String vsid) {
        if (shop == null || !shop.has("kinds")) return null;
        for (JsonElement e : shop.getAsJsonArray("kinds")) {
            if (str(e.getAsJsonObject(), "vsid").equals(vsid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The card kind vsid of any shop, or null. */
    public static JsonObject kind(String vsid) {
        for (JsonObject s : rows("shops")) {
            JsonObject k = kind(s, vsid);
            if (k != null) return k;
        }
        return null;
    }

    // ---- session -------------------------------------------------------------------------------

    /**
     * The member a token belongs to. Fails with Reply.NO_TOKEN for a missing or unknown token,
     * Reply.USER_NO_EXIST when the member is gone and Reply.LOCK when the member is locked.
     */
    public static JsonObject user(String token) {
        JsonObject tokens = tokens();
        if (token == null || token.isEmpty() || !tokens.has(token)) throw new Reply.Fail(Reply.NO_TOKEN);
        JsonObject u = userById(tokens.get(token).getAsString());
        if (u == null) throw new Reply.Fail(Reply.USER_NO_EXIST);
        if (flag(u, "locked")) throw new Reply.Fail(Reply.LOCK);
        return u;
    }

    /** A new token for the member; the member's older tokens stop working (one device at a time). */
    public static String newToken(JsonObject user) {
        JsonObject tokens = tokens();
        String id = str(user, "id");
        for (String t : new ArrayList<>(tokens.keySet())) {
            if (tokens.get(t).getAsString().equals(id)) tokens.remove(t);
        }
        String token = "t" + UUID.randomUUID().toString().replace("-", "");
        tokens.addProperty(token, id);
        return token;
    }

    private static JsonObject tokens() {
        if (!data.has("tokens")) data.add("tokens", new JsonObject());
        return data.getAsJsonObject("tokens");
    }

    /** Registers a new member with that phone and the defaults of a fresh account. */
    public static JsonObject addUser(String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId());
        u.addProperty("phone", phone);
        u.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
        u.addProperty("wheadurl", "1");
        u.addProperty("openid", "");
        u.addProperty("wchatname", "");
        u.addProperty("wbalance", "0.00");
        u.addProperty("aliname", "");
        u.addProperty("aliaccount", "");
        u.addProperty("locked", false);
        u.addProperty("deviceid", "");
        u.addProperty("time", now());
        add("users", u);
        return u;
    }

    // ---- SMS codes -----------------------------------------------------------------------------

    /**
     * Makes a 6-digit code of that type ("3" login/bind, "4" verification) for the phone and
     * "texts" it: the line "SMS to <phone>: <code>" in the log. Fails for a phone that is not
     * 11 digits and for a second request within 60 s (a message starting with "触发").
     */
    public static String sendCode(String phone, String type) {
        if (!phone.matches("\\d{11}")) throw new Reply.Fail("请输入正确的手机号");
        Long last = codeSent.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60_000) throw new Reply.Fail("触发发送频率限制，请60秒后再试");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[] {code, type});
        codeSent.put(phone, now);
        Backend.log("SMS to " + phone + ": " + code);
        return code;
    }

    /** True when code is the phone's last code (of that type, unless type is null); a code is valid once. */
    public static boolean checkCode(String phone, String code, String type) {
        String[] c = codes.get(phone);
        if (c == null || code == null || !c[0].equals(code) || (type != null && !c[1].equals(type))) return false;
        codes.remove(phone);
        return true;
    }

    // ---- in-memory files (uploaded pictures) ---------------------------------------------------

    /** Serves bytes at that path (e.g. "/upload/head/7.jpg") until the next reset. */
    public static void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public static byte[] file(String path) {
        return files.get(path);
    }

    // ---- values --------------------------------------------------------------------------------

    /** A field as a string, "" when missing or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) return "";
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A boolean field (true, "true" or "1"); false when missing. */
    public static boolean flag(JsonObject o, String field) {
        String s = str(o, field);
        return s.equals("true") || s.equals("1");
    }

    /** A decimal from text; "" or text that is no number gives 0. */
    public static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Money as the app shows it: "12.50". */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String money(String s) {
        return money(dec(s));
    }

    /** The time now, "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** An absolute URL for a path this backend serves, e.g. url("/img/logo-101.png"). */
    public static String url(String path) {
        return BASE_URL + path;
    }
}
