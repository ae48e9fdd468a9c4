// Replacement of the app's backend for this machine: one incoming request, with the parameters
// of the query string and of a form body merged (like PHP's $_REQUEST) and the raw body bytes.
package backend;

import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    public final String host;
    public final String path;
    /** Query and form parameters; a form value wins over a query value of the same name. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The raw body (the JPEG of user_info/UploadHeadic). */
    public final byte[] body;

    Request(String method, String host, String path, String query, String contentType, byte[] body) {
        this.method = method;
        this.host = host == null ? "" : host;
        this.path = path;
        this.body = body;
        parse(query);
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or "" when it is missing (every parameter is optional). */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The "op/a" key of an api.php call. */
    public String call() {
        return p("op") + "/" + p("a");
    }

    /** The member of the "token" parameter; fails with the session texts (see State.user). */
    public JsonObject user() {
        return State.user(p("token"));
    }
}
