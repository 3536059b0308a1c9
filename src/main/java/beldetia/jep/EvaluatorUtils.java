/*
 * Turns evaluation results into display strings by dispatching on each value's runtime type and
 * recursing into collections and object arrays. All overloads funnel into the Function-based
 * method, where every double is formatted by the given function. NaN doubles become empty text,
 * molecules become SMARTS if they are queries and SMILES otherwise, and primitive arrays are
 * joined with semicolons.
 */
package beldetia.jep;

import beldetia.struc.Molecule;

import com.google.common.base.Function;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;

public class EvaluatorUtils {

    /**
     * Converts any object to string.
     *
     * @param o
     * @return String representation
     */
    public static String toString(Object o) {
        // Defaults to at most two fraction digits, so 3.14159 becomes "3.14".
        return toString(o, 2);
    }

    /**
     * Converts double values to string with the specified number of fraction digits maximum.
     *
     * @param o
     * @param fractionDigits
     * @return String representation
     */
    public static String toString(Object o, int fractionDigits) {
        // A new DecimalFormat is built on every call. DecimalFormat is not thread-safe, and this
        // keeps the digit limit local to the call.
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(fractionDigits);
        return toString(o, df);
    }

    /**
     * Converts double values to string using the provided formatter function.
     *
     * @param o
     * @param formatterFunction
     * @return String representation
     */
    public static String toString(Object o, Function<Double, String> formatterFunction) {
        if (o == null) {
            return "null";
        } else if (o instanceof Collection) {
            // Elements are formatted recursively with the same function, then wrapped in braces
            // and separated by commas. For example, [1.5, NaN, "x"] gives "{1.5,,x}", and an empty
            // collection gives "{}".
            Iterator it = ((Collection) o).iterator();
            StringBuffer buffer = new StringBuffer();
            buffer.append("{");
            while (it.hasNext()) {
                buffer.append(toString(it.next(), formatterFunction));

                if (it.hasNext()) {
                    buffer.append(",");
                }
            }

            buffer.append("}");
            return new String(buffer);
        } else if (o instanceof Molecule) {
            Molecule m = (Molecule) o;
            return m.isQuery() ? m.toFormat("smarts") : m.toFormat("smiles");
        } else if (o instanceof Double) {
            double v = ((Double) o).doubleValue();
            // NaN yields an empty string rather than "NaN".
            return Double.isNaN(v) ? "" : formatterFunction.apply(v);
        } else if (o instanceof double[]) {
            StringBuffer s = new StringBuffer();
            double[] a = (double[]) o;

            // A separator goes before every element after the first, so NaN slots keep their
            // position. With two digits, {1.0, NaN, 2.5} gives "1;;2.5".
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    s.append(";");
                }

                if (!Double.isNaN(a[i])) {
                    s.append(formatterFunction.apply(a[i]));
                }
            }

            return new String(s);
        } else if (o instanceof int[][]) {
            int[][] xx = (int[][]) o;
            StringBuffer sb = new StringBuffer();
            // Each row is put in brackets, and rows are joined with no separator, so {{1,2},{3}}
            // gives "[1;2][3]".
            for (int i = 0; i < xx.length; i++) {
                int[] x = xx[i];
                sb.append("[");
                for (int j = 0; j < x.length; j++) {
                    if (Double.isNaN(x[j])) {
                        sb.append("");
                    } else {
                        sb.append(x[j]);
                    }

                    if (j < x.length - 1) {
                        sb.append(";");
                    }
                }

                sb.append("]");
            }

            return sb.toString();
        } else if (o instanceof int[]) {
            StringBuffer s = new StringBuffer();
            int[] a = (int[]) o;

            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    s.append(";");
                }

                s.append(a[i]);
            }

            return new String(s);
        } else if (o instanceof long[]) {
            StringBuffer s = new StringBuffer();
            long[] a = (long[]) o;

            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    s.append(";");
                }

                s.append(a[i]);
            }

            return new String(s);
        } else if (o instanceof Molecule[]) {
            StringBuffer s = new StringBuffer();
            Molecule[] a = (Molecule[]) o;
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    s.append("\n");
                }

                s.append(a[i].isQuery() ? a[i].toFormat("smarts") : a[i].toFormat("smiles"));
            }

            return new String(s);
        } else if (o instanceof Object[]) {
            StringBuffer s = new StringBuffer();
            Object[] a = (Object[]) o;

            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    s.append(";");
                }

                // Each element is formatted recursively, so nested arrays and collections keep
                // their own type-specific format.
                s.append(toString(a[i], formatterFunction));
            }

            return new String(s);
        } else {
            // Any other type, such as Integer or String, falls back to its own toString.
            return o.toString();
        }
    }

    /**
     * Converts double values to string using the provided formatter.
     *
     * @param o
     * @param decimalFormat
     * @return String representation
     */
    public static String toString(Object o, DecimalFormat decimalFormat) {
        // The same DecimalFormat instance formats every double in the whole structure.
        return toString(o, new DecimalFormatterFunction(decimalFormat));
    }

    /**
     * Adapts a DecimalFormat to the Guava Function taken by the recursive formatter.
     */
    private static class DecimalFormatterFunction implements Function<Double, String> {

        private final DecimalFormat decimalFormat;

        public DecimalFormatterFunction(DecimalFormat decimalFormat) {
            this.decimalFormat = decimalFormat;
        }

        @Override
        public String apply(Double input) {
            return decimalFormat.format(input);
        }

    }

}
