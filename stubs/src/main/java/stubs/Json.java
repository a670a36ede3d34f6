/*
 * JSON for the game-service stand-in: replies are built from LinkedHashMap/ArrayList/String/Number/
 * Boolean/null and written by write; requests are read with libGDX's JsonReader (already on the
 * classpath) through the small getters below.
 */
package stubs;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
  private Json() {}

  /** An object from alternating keys and values. */
  static Map<String, Object> o(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static List<Object> a(Object... items) {
    return new ArrayList<>(Arrays.asList(items));
  }

  static String write(Object v) {
    StringBuilder sb = new StringBuilder();
    write(sb, v);
    return sb.toString();
  }

  private static void write(StringBuilder sb, Object v) {
    if (v == null) {
      sb.append("null");
    } else if (v instanceof String s) {
      sb.append('"');
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '"' -> sb.append("\\\"");
          case '\\' -> sb.append("\\\\");
          case '\n' -> sb.append("\\n");
          case '\r' -> sb.append("\\r");
          case '\t' -> sb.append("\\t");
          default -> {
            if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
          }
        }
      }
      sb.append('"');
    } else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
      sb.append(v);
    } else if (v instanceof Number n) {
      double d = n.doubleValue();
      if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d);
      else sb.append(d);
    } else if (v instanceof Map<?, ?> m) {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : m.entrySet()) {
        if (!first) sb.append(',');
        first = false;
        write(sb, String.valueOf(e.getKey()));
        sb.append(':');
        write(sb, e.getValue());
      }
      sb.append('}');
    } else if (v instanceof Iterable<?> it) {
      sb.append('[');
      boolean first = true;
      for (Object x : it) {
        if (!first) sb.append(',');
        first = false;
        write(sb, x);
      }
      sb.append(']');
    } else if (v instanceof JsonValue jv) {
      sb.append(jv.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json));
    } else {
      write(sb, String.valueOf(v));
    }
  }

  /** Parses text; anything that is not a JSON object gives an empty object. */
  static JsonValue parse(String text) {
    if (text == null || text.isBlank()) return new JsonValue(JsonValue.ValueType.object);
    try {
      JsonValue v = new JsonReader().parse(text);
      return v != null && v.isObject() ? v : new JsonValue(JsonValue.ValueType.object);
    } catch (RuntimeException e) {
      return new JsonValue(JsonValue.ValueType.object);
    }
  }

  static String str(JsonValue v, String key) {
    JsonValue c = v == null ? null : v.get(key);
    return c == null || c.isNull() || c.isObject() || c.isArray() ? "" : c.asString();
  }

  static long num(JsonValue v, String key, long def) {
    JsonValue c = v == null ? null : v.get(key);
    if (c == null || c.isNull()) return def;
    try {
      return c.isString() ? Long.parseLong(c.asString().trim()) : c.asLong();
    } catch (RuntimeException e) {
      return def;
    }
  }

  static boolean bool(JsonValue v, String key, boolean def) {
    JsonValue c = v == null ? null : v.get(key);
    if (c == null || c.isNull()) return def;
    return c.isBoolean() ? c.asBoolean() : "true".equalsIgnoreCase(c.asString());
  }

  static List<String> strings(JsonValue v, String key) {
    List<String> out = new ArrayList<>();
    JsonValue c = v == null ? null : v.get(key);
    if (c != null && c.isArray()) for (JsonValue x = c.child; x != null; x = x.next) if (x.isString()) out.add(x.asString());
    return out;
  }
}
