// Replacement of the app's backend for this machine: the profile calls (the member's own data,
// avatar, nickname, phone and WeChat unbinding).
package backend;

import com.google.gson.JsonObject;
import java.util.UUID;

final class Profile {
    private Profile() {}

    static void register() {
        Backend.on("user_info/SelfInfo", Profile::selfInfo);
        Backend.on("user_info/UploadHeadic", Profile::uploadHead);
        Backend.on("user_info/UpdateNickname", Profile::updateNickname);
        Backend.on("user_info/UpdatePhone", Profile::updatePhone);
        Backend.on("user_info/UnBang", Profile::unbind);
    }

    // user_info/SelfInfo: token
    private static Object selfInfo(Request r) {
        return Reply.ok(Session.userInfo(r.user(), r.p("token")));
    }

    // user_info/UploadHeadic: token and isandroid in the query, the JPEG as the raw body; the
    // picture is served at an address never given before (the app caches pictures by address),
    // which becomes the member's wheadurl
    private static Object uploadHead(Request r) {
        JsonObject u = r.user();
        if (r.body.length == 0) return Reply.fail("图片上传失败");
        String path = "/upload/head/" + State.str(u, "id") + "-" + UUID.randomUUID() + ".jpg";
        State.putFile(path, r.body);
        u.addProperty("wheadurl", State.url(path));
        JsonObject o = new JsonObject();
        o.addProperty("headpic", State.url(path));
        return Reply.ok(o);
    }

    // user_info/UpdateNickname: nickname, token
    private static Object updateNickname(Request r) {
        JsonObject u = r.user();
        if (r.p("nickname").isEmpty()) return Reply.fail("昵称不能为空");
        u.addProperty("nickname", r.p("nickname"));
        return Reply.ok("修改成功");
    }

    // user_info/UpdatePhone: token, oldphone, newphone, code (type 4, texted to the new phone)
    private static Object updatePhone(Request r) {
        JsonObject u = r.user();
        String phone = r.p("newphone");
        if (!r.p("oldphone").equals(State.str(u, "phone"))) return Reply.fail("原手机号不正确");
        if (!phone.matches("\\d{11}")) return Reply.fail("请输入正确的手机号");
        if (State.userByPhone(phone) != null) return Reply.fail("该手机号已被使用");
        if (!State.checkCode(phone, r.p("code"), "4")) return Reply.fail("验证码错误");
        u.addProperty("phone", phone);
        return Reply.ok("修改成功");
    }

    // user_info/UnBang: token; the WeChat account is no longer bound
    private static Object unbind(Request r) {
        JsonObject u = r.user();
        if (State.str(u, "openid").isEmpty()) return Reply.fail("未绑定微信");
        u.addProperty("openid", "");
        u.addProperty("wchatname", "");
        return Reply.ok("解绑成功");
    }
}
