package com.gs.sdk;

/**
 * Stand-in for the maker's framework listener that the game sets with {@link FENLETIX#setListener};
 * it receives the plugins' results, e.g. share results with method "method_share" and the JSON text
 * {"extension":…,"shareType":…}.
 */
public interface GSResultListener {

    void onResult(int code, String method, String data);
}
