// Minimal JSON reader and writer for the replacement content server (maps, lists, strings, numbers, booleans, null).
package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs, other numbers Doubles. */
    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        if (j.skip('\0') || j.i != text.length()) throw j.error();
        return v;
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

    private Object value() {
        if (skip('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (!skip('}')) {
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (skip(','));
                expect('}');
            }
            return m;
        }
        if (skip('[')) {
            List<Object> l = new ArrayList<>();
            if (!skip(']')) {
                do l.add(value()); while (skip(','));
                expect(']');
            }
            return l;
        }
        if (i < s.length() && s.charAt(i) == '"') return string();
        for (String w : new String[] {"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c == '\\') {
                c = s.charAt(i++);
                int k = "nrtbf".indexOf(c);
                if (k >= 0) c = "\n\r\t\b\f".charAt(k);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Skips white space, then the character c if it is next ('\0' skips white space only). */
    private boolean skip(char c) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!skip(c)) throw error();
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        String sep = "";
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                write(String.valueOf(e.getKey()), b.append(sep));
                write(e.getValue(), b.append(':'));
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            for (Object e : c) {
                write(e, b.append(sep));
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans, null
        }
    }
}
