/*
 * Reads typed values from a Gson object and returns the given default when the object or key is
 * missing or the value has the wrong kind.
 */
package de.pelravan.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class JsonUtils {

	private JsonUtils() {
	}

	public static int getInt(JsonObject o, String key, int def) {
		JsonElement e = (o == null ? null : o.get(key));
		if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber())
			return def;
		return e.getAsInt();
	}

	public static String getString(JsonObject o, String key, String def) {
		JsonElement e = (o == null ? null : o.get(key));
		// Numbers and booleans are primitives too, so they come back as text.
		if (e == null || !e.isJsonPrimitive())
			return def;
		return e.getAsString();
	}
}
