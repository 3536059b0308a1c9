// Replacement for the toolkit's StringUtil: breaks text into lines.
package beldetia.util;

/** Text helpers. */
public class StringUtil {

    /** Returns the text broken at separators into lines of at most maxLength characters (where words allow). */
    public static String convertToMultiLine(String text, String separator, int maxLength) {
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(java.util.regex.Pattern.quote(separator))) {
            if (lineLength > 0 && lineLength + separator.length() + word.length() > maxLength) {
                sb.append(System.lineSeparator());
                lineLength = 0;
            } else if (lineLength > 0) {
                sb.append(separator);
                lineLength += separator.length();
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }
}
