package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for JPush's tag callback (JPush is not served here). */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
