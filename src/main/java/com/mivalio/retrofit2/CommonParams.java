package com.mivalio.retrofit2;

import java.util.HashMap;

/**
 * The parameters of one request, as the string map the API methods send as a form.
 */
public class CommonParams {
    private final HashMap<String, String> map;

    private CommonParams(HashMap<String, String> map) {
        this.map = map;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    /** Collects parameters; every value is sent as its string form and null values are left out. */
    public static class Builder {
        private final HashMap<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(map);
        }
    }
}
