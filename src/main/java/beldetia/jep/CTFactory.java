package beldetia.jep;

import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;

/**
 * Creates the Chemical Terms objects that a host needs.
 */
public class CTFactory {

    /** Creates an Evaluator with the default configuration. */
    public static Evaluator createEvaluator() throws ParseException {
        return new Evaluator();
    }

    /** Creates an empty molecule context. */
    public static MolContext createMolContext() {
        return new MolContext();
    }

    /** Compiles an expression with the evaluator for the given context class. */
    public static ChemJEP createChemJEP(Evaluator evaluator, String expression, Class contextClass)
            throws ParseException {
        return evaluator.compile(expression, contextClass);
    }
}
