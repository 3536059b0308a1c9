/*
 * Builds a checker configuration reader from a configuration string, choosing an XML reader or an
 * action-string reader by how the text opens.
 */
package beldetia.jep.function;

import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.nfunk.jep.ParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ConfigurationIOUtility {
    
    public static ConfigurationReader initializeReader(String configuration) throws ParseException {
        if (configuration == null) {
            throw new ParseException("No checker configuration specified.");
        }
        // Escaped quotes (a backslash followed by a quote) are turned into plain quotes before the
        // format is detected.
        configuration = configuration.replace("\\\"", "\"");
        ConfigurationReader reader = null;
        
        if (!isXML(configuration)) {
            reader = new ActionStringBasedConfigurationReader(configuration);
        } else {
            InputStream inputStream = new ByteArrayInputStream(configuration.getBytes());
            reader = new XMLBasedConfigurationReader(inputStream);
        }
        return reader;
    }
    
    private static boolean isXML(String string) {
        String toCheck = string.trim();
        // Only the leading text after trimming decides the format: "  <checkers ..." or a leading
        // comment selects XML, while anything else, including an empty string, is treated as an
        // action string.
        return 
                toCheck.startsWith("<?xml") ||
                toCheck.startsWith("<?XML") ||
                toCheck.startsWith("<checkers") ||
                toCheck.startsWith("<!--");
    }

}
