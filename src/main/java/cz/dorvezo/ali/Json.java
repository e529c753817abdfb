/*
 * Gives org.json's JSONObject a Dict subtype that is built empty or parsed from JSON text,
 * throwing JSONException when the text is invalid.
 */
package cz.dorvezo.ali;

import org.json.JSONException;
import org.json.JSONObject;

public final class Json {
    private Json() {}

    /**
     * A JSON object.
     */
    public static class Dict extends JSONObject {
        public Dict() {
        }

        public Dict(String json) throws JSONException {
            super(json);
        }
    }
}
