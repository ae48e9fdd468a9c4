// Replacement of the app's backend for this machine: the session calls (SMS codes, phone login,
// auto-login with a saved token).
package backend;

import com.google.gson.JsonObject;

final class Session {
    private Session() {}

    static void register() {
        Backend.on("shop_register/SendverifyCode", Session::sendCode);
        Backend.on("shop_register/VerifyCode", Session::verifyCode);
        Backend.on("user_login/Login", Session::login);
        Backend.on("user_login/AutoLogin", Session::autoLogin);
    }

    /** The User object of Login, AutoLogin and SelfInfo; the app replaces its user with it, so it holds the token. */
    static JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("phone", State.str(u, "phone"));
        o.addProperty("id", State.str(u, "id"));
        o.addProperty("nickname", State.str(u, "nickname"));
        o.addProperty("wheadurl", State.str(u, "wheadurl"));
        o.addProperty("openid", State.str(u, "openid"));
        o.addProperty("wchat", State.str(u, "openid").isEmpty() ? 0 : 1);
        o.addProperty("wchatname", State.str(u, "wchatname"));
        return o;
    }

    // shop_register/SendverifyCode: phone, type ("3" login/bind, "4" verification)
    private static Object sendCode(Request r) {
        State.sendCode(r.p("phone"), r.p("type"));
        return Reply.ok("发送成功");
    }

    // shop_register/VerifyCode: phone, code (a code of any type; it is used up)
    private static Object verifyCode(Request r) {
        if (!State.checkCode(r.p("phone"), r.p("code"), null)) return Reply.fail("验证码错误");
        return Reply.ok("验证成功");
    }

    // user_login/Login: phone, code (type 3), deviceid; an unknown phone becomes a new member
    private static Object login(Request r) {
        String phone = r.p("phone");
        if (!phone.matches("\\d{11}")) return Reply.fail("请输入正确的手机号");
        if (!State.checkCode(phone, r.p("code"), "3")) return Reply.fail("验证码错误");
        JsonObject u = State.userByPhone(phone);
        if (u == null) u = State.addUser(phone);
        if (State.flag(u, "locked")) return Reply.fail(Reply.LOCK);
        if (!r.p("deviceid").isEmpty()) u.addProperty("deviceid", r.p("deviceid"));
        return Reply.ok(userInfo(u, State.newToken(u)));
    }

    // user_login/AutoLogin: token, deviceid
    private static Object autoLogin(Request r) {
        JsonObject u = r.user();
        if (!r.p("deviceid").isEmpty()) u.addProperty("deviceid", r.p("deviceid"));
        return Reply.ok(userInfo(u, r.p("token")));
    }
}
