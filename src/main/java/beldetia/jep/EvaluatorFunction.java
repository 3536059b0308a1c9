package beldetia.jep;

import beldetia.nfunk.jep.ParseException;

/**
 * A function that compiles expressions of its own through the Evaluator it belongs to.
 */
public class EvaluatorFunction extends ChemFunction {

    private Evaluator evaluator = null;

    /** The constructor */
    public EvaluatorFunction(int numberOfParameters) {
        super(numberOfParameters);
    }

    /** Sets the Evaluator that compiles the inner expressions (Evaluator.compile sets it). */
    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /** Returns the Evaluator set by {@link #setEvaluator}. */
    public Evaluator getEvaluator() {
        return evaluator;
    }

    /** Compiles an expression for the given context class through the Evaluator. */
    protected ChemJEP compile(String expression, Class contextClass) throws ParseException {
        return evaluator.compile(expression, contextClass);
    }
}
