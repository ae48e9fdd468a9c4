// Replacement of the app's backend for this machine: the reply envelope of api.php
// ({"success":..,"content":..}) and the three session texts the app compares against.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class Reply {
    /** R.string.noExistToken: a missing or unknown token. */
    public static final String NO_TOKEN = "登录已失效，请重新登录";
    /** R.string.lock: the member has "locked": true. */
    public static final String LOCK = "账号已被锁定";
    /** R.string.userNoExist: the token names a member who is gone. */
    public static final String USER_NO_EXIST = "用户不存在";

    /** Writes every reply; JSON nulls are kept ("content": null means "nothing" to the app). */
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Reply() {}

    /** {"success":true,"content":content}; content is any Gson-serialisable value or a JsonElement. */
    public static JsonObject ok(Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("content", tree(content));
        return o;
    }

    /** {"success":false,"content":message}. */
    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("content", message);
        return o;
    }

    static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        return GSON.toJsonTree(value);
    }

    /** Thrown anywhere in a call to answer {"success":false,"content":message}. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Fail(String message) {
            super(message, null, false, false);
        }
    }
}
