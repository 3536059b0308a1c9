package beldetia.jep;

/**
 * Thrown by a MolCondition that cannot be parameterized or checked.
 */
public class ConditionException extends Exception {

    /** The constructor */
    public ConditionException(String message) {
        super(message);
    }
}
