package com.talnono.vvuser;

/**
 * Base of the screens that page support fragments (getSupportFragmentManager); everything else is
 * ActivityBase's.
 */
public class FragmentActivityBase extends ActivityBase {
}
