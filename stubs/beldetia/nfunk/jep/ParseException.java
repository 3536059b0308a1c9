// Replacement for the toolkit's JEP variant's ParseException: hands on to JEP 2.24's org.nfunk.jep.ParseException.
package beldetia.nfunk.jep;

/**
 * An error while parsing or evaluating an expression; keeps its cause.
 */
public class ParseException extends org.nfunk.jep.ParseException {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        this(cause == null ? null : cause.toString(), cause);
    }

    public ParseException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
