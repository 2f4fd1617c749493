package com.gs.sdk;

/**
 * Stand-in for the maker's framework class ActivityCallbackAdapter; empty callbacks that a plugin
 * or the SDK overrides and registers with {@link FENLETIX#setActivityCallback}. FENLETIX calls them
 * when the game's activity hands on its life cycle and permission results.
 */
public class ActivityCallbackAdapter {

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
