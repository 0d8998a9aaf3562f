// JSON reading and writing for the replacement content server (Gson; maps, lists, strings, numbers, booleans, null).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setStrictness(Strictness.STRICT).serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** Objects become maps, arrays lists, whole numbers Longs, other numbers Doubles. */
    static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List<?> l) for (Object e : l) out.add(map(e));
        return out;
    }

    /** A list's elements, or a single value, as strings. */
    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List<?> l) for (Object e : l) out.add(String.valueOf(e));
        else if (o != null) out.add(o.toString());
        return out;
    }

    static String write(Object o) {
        return GSON.toJson(o);
    }
}
