// Replacement for the toolkit's CLQ: a small command-line reader of its own.
package beldetia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Command-line options; the arguments left after the lookups are the input files. */
public class CLQ {

    /** The arguments not taken by a lookup yet, in order. */
    final List<String> args;

    /** Reads the arguments; the second argument (the toolkit's option table) is not used. */
    public CLQ(String[] args, String options) {
        this.args = new ArrayList<String>(Arrays.asList(args));
    }

    /**
     * Finds the option by its short or long name and takes it (with its value when count is 2)
     * out of the arguments. Returns null when it is not given, or given without its value.
     * The third, fifth and sixth arguments are not used.
     */
    public Parameter lookup(String shortName, String longName, String unused, int count,
                            boolean unused2, boolean unused3) {
        int i = args.indexOf(shortName);
        if (i < 0) {
            i = args.indexOf(longName);
        }
        if (i < 0) {
            return null;
        }
        args.remove(i);
        if (count == 1) {
            return new Parameter(null);
        }
        return i < args.size() ? new Parameter(args.remove(i)) : null;
    }

    /** The value of an option found. */
    public static class Parameter {

        private final String value;

        Parameter(String value) {
            this.value = value;
        }

        /** Returns the value. */
        public String getString() {
            return value;
        }

        /** Returns the value as an integer. */
        public int getInt() {
            return Integer.parseInt(value);
        }
    }
}
