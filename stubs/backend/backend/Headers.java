// Backend stand-in (not the product's code): HTTP header fields that keep the exact case they are written in.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Header fields looked up without regard to case and sent in the case they were added in. */
class Headers extends TreeMap<String, List<String>> {

    Headers() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    void add(String name, String value) {
        computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    void set(String name, String value) {
        remove(name);
        add(name, value);
    }

    String first(String name) {
        List<String> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Writes the fields as HTTP header lines. */
    void write(StringBuilder out) {
        for (Map.Entry<String, List<String>> e : entrySet()) {
            for (String v : e.getValue()) {
                out.append(e.getKey()).append(": ").append(v).append("\r\n");
            }
        }
    }
}
