/*
 * Stand-in for the maker's JSON classes (com.ibm.json.java): a JSON object is a Map. Parsing is
 * handed on to the JSON-P implementation of the host (javax.json); integral numbers come back as
 * Long, others as Double. toString() writes the JSON text.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

public class JSONObject extends HashMap<Object, Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	public static JSONObject parse(InputStream in) throws IOException {
		try (JsonReader reader = Json.createReader(in)) {
			return (JSONObject) convert(reader.readObject());
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static JSONObject parse(String text) throws IOException {
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			return (JSONObject) convert(reader.readObject());
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Object convert(JsonValue value) {
		switch (value.getValueType()) {
		case OBJECT:
			JSONObject object = new JSONObject();
			for (Map.Entry<String, JsonValue> entry : ((JsonObject) value).entrySet()) {
				object.put(entry.getKey(), convert(entry.getValue()));
			}
			return object;
		case ARRAY:
			JSONArray array = new JSONArray();
			for (JsonValue item : (JsonArray) value) {
				array.add(convert(item));
			}
			return array;
		case STRING:
			return ((JsonString) value).getString();
		case NUMBER:
			JsonNumber number = (JsonNumber) value;
			return number.isIntegral() ? (Object) number.longValue() : (Object) number.doubleValue();
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		write(this, out);
		return out.toString();
	}

	static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
				sep = ",";
			}
			out.append('}');
		} else if (value instanceof Collection || (value != null && value.getClass().isArray())) {
			List<Object> items = new ArrayList<Object>();
			if (value instanceof Collection) {
				items.addAll((Collection<?>) value);
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					items.add(Array.get(value, i));
				}
			}
			out.append('[');
			for (int i = 0; i < items.size(); i++) {
				out.append(i == 0 ? "" : ",");
				write(items.get(i), out);
			}
			out.append(']');
		} else if (value == null || value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
