package com.gs.sdk.gson;

/**
 * Stand-in for the maker's relocated Gson JsonObject; hands on to com.google.gson.JsonObject.
 */
public class JsonObject {

    private final com.google.gson.JsonObject mJson = new com.google.gson.JsonObject();

    public void addProperty(String property, String value) {
        mJson.addProperty(property, value);
    }

    /**
     * Compact JSON text, e.g. {"extension":"","shareType":"wxFriend"}.
     */
    @Override
    public String toString() {
        return mJson.toString();
    }
}
