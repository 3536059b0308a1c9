// Replacement for the toolkit's CxOptions: parses "name:value" pairs.
package beldetia.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Options written as "name:value" pairs separated by spaces or commas. */
public class CxOptions {

    private final Map<String, String> options = new LinkedHashMap<String, String>();

    /** Parses the options; a name without ":" gets the empty value. */
    public CxOptions(String text) {
        for (String pair : text.trim().split("[\\s,]+")) {
            int colon = pair.indexOf(':');
            options.put(colon < 0 ? pair : pair.substring(0, colon), colon < 0 ? "" : pair.substring(colon + 1));
        }
    }

    /** Returns the option names in their order. */
    public Iterator<String> optionNames() {
        return options.keySet().iterator();
    }

    /** Returns the value of the option, or null. */
    public String getStringValue(String name) {
        return options.get(name);
    }
}
