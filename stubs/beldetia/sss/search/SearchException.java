// Replacement for the toolkit's SearchException: thrown by com.beldetia.search.SimpleSearcher (on CDK)
// when a query or target can't be searched.
package beldetia.sss.search;

/** A search that could not be run, with the reason. */
public class SearchException extends Exception {
    private static final long serialVersionUID = 1L;

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
