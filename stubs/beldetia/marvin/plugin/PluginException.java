// Replacement for the toolkit's PluginException: the checked error of a calculator plugin.
package beldetia.marvin.plugin;

/** A calculator plugin could not be created or could not calculate. */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
