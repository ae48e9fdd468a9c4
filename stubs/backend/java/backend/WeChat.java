// Replacement of the app's backend for this machine: the WeChat calls (log in with WeChat, bind a
// phone after a first WeChat login, bind WeChat to the logged-in member). It stands in for WeChat's
// own server when it turns an auth code into a WeChat account: the code "wx-<openid>" names the
// account of the "wechat" table, which keeps its nickname and avatar.
package backend;

import com.google.gson.JsonObject;

final class WeChat {
    private WeChat() {}

    static void register() {
        Backend.on("user_login/WeixinLogin", WeChat::login);
        Backend.on("user_login/BangDing", WeChat::bindPhone);
        Backend.on("user_info/BangDing", WeChat::bind);
    }

    /** The WeChat account the auth code names; fails for any other code. */
    private static JsonObject account(String code) {
        JsonObject a = code.startsWith("wx-") ? State.find("wechat", "openid", code.substring(3)) : null;
        if (a == null) throw new Reply.Fail("微信授权失败");
        return a;
    }

    /** Binds the WeChat account to the member: WeChat's nickname becomes the member's WeChat name. */
    private static void link(JsonObject u, JsonObject account) {
        u.addProperty("openid", State.str(account, "openid"));
        u.addProperty("wchatname", State.str(account, "nickname"));
    }

    // user_login/WeixinLogin (GET): code; a member bound to the account logs in (isphone 1, token,
    // phone), otherwise isphone 0 with the account's openid, nickname and picture
    private static Object login(Request r) {
        JsonObject a = account(r.p("code"));
        JsonObject o = new JsonObject();
        o.addProperty("openid", State.str(a, "openid"));
        o.addProperty("nickname", State.str(a, "nickname"));
        o.addProperty("wheadurl", State.str(a, "headimgurl"));
        JsonObject u = State.find("users", "openid", State.str(a, "openid"));
        o.addProperty("isphone", u == null ? 0 : 1);
        if (u != null) {
            o.addProperty("token", State.newToken(u));
            o.addProperty("phone", State.str(u, "phone"));
        }
        return Reply.ok(o);
    }

    // user_login/BangDing: phone, openid, nickname, headimgurl, code (type 3); binds the WeChat
    // account to the phone's member, a new member with WeChat's nickname and picture if the phone
    // is new, and logs in
    private static Object bindPhone(Request r) {
        String phone = r.p("phone");
        JsonObject a = State.find("wechat", "openid", r.p("openid"));
        if (a == null) return Reply.fail("微信授权失败");
        if (State.find("users", "openid", r.p("openid")) != null) return Reply.fail("该微信已绑定其他账号");
        if (!phone.matches("\\d{11}")) return Reply.fail("请输入正确的手机号");
        JsonObject u = State.userByPhone(phone);
        if (u != null && !State.str(u, "openid").isEmpty()) return Reply.fail("该手机号已绑定其他微信");
        if (!State.checkCode(phone, r.p("code"), "3")) return Reply.fail("验证码错误");
        if (u == null) {
            u = State.addUser(phone);
            u.addProperty("nickname", State.str(a, "nickname"));
            u.addProperty("wheadurl", State.str(a, "headimgurl"));
        }
        if (State.flag(u, "locked")) return Reply.fail(Reply.LOCK);
        link(u, a);
        JsonObject o = new JsonObject();
        o.addProperty("token", State.newToken(u));
        o.addProperty("phone", phone);
        o.addProperty("id", State.str(u, "id"));
        return Reply.ok(o);
    }

    // user_info/BangDing: token, code; binds the WeChat account the code names to the member
    private static Object bind(Request r) {
        JsonObject u = r.user();
        JsonObject a = account(r.p("code"));
        JsonObject owner = State.find("users", "openid", State.str(a, "openid"));
        if (owner != null && owner != u) return Reply.fail("该微信已绑定其他账号");
        link(u, a);
        return Reply.ok("绑定成功");
    }
}
