/*
 * Compiles a trimmed chemical-terms expression and evaluates it against a molecule, returning the
 * result as a string. Compiled expressions are cached by their trimmed text. One evaluator and one
 * molecule context are shared by every call, so the context is cleared and reloaded before each
 * evaluation.
 */
package beldetia.marvin.jep;

import beldetia.jep.CTFactory;
import beldetia.jep.ChemJEP;
import beldetia.jep.Evaluator;
import beldetia.jep.EvaluatorUtils;
import beldetia.jep.context.MolContext;
import beldetia.marvin.spi.jep.ChemicalTermsEvaluator;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import com.google.common.base.Function;

import java.util.Hashtable;

public class ChemicalTermsEvaluatorImpl implements ChemicalTermsEvaluator {
    private final Evaluator evaluator;
    private final Hashtable<String, ChemJEP> jepCache;
    private final MolContext molContext;

    public ChemicalTermsEvaluatorImpl() {
        try {
            this.evaluator = CTFactory.createEvaluator();
        } catch (ParseException e) {
            // The checked parse failure is rethrown unchecked, so the constructor declares no
            // exception.
            throw new IllegalStateException(e);
        }
        this.jepCache = new Hashtable<String, ChemJEP>();
        this.molContext = CTFactory.createMolContext();
    }

    public String evaluate(final String expr, final Molecule mol) throws Exception {
        final String expression = expr.trim();

        // keep the compiled expression cache bounded
        if (jepCache.size() > 75) {
            // The check runs before insertion, so the cache can hold 76 entries until the next
            // call empties it.
            jepCache.clear();
        }

        final ChemJEP jep;
        if (jepCache.containsKey(expression)) {
            jep = jepCache.get(expression);
        } else {
            try {
                jep = CTFactory.createChemJEP(
                        evaluator,
                        expression,
                        molContext.getClass());
                jepCache.put(expression, jep);
            } catch (Exception e) {
                // A failed compile is never cached, so every call with the same bad text retries
                // and fails again.
                throw new IllegalArgumentException("Syntax error!", e);
            }
        }

        if (mol != null) {
            try {
                // Clearing first keeps nothing from the previous molecule in the shared context.
                molContext.clear();
                molContext.setMolecule(mol);
                final Object result = jep.evaluate(molContext);
                return EvaluatorUtils.toString(result, new Function<Double, String>(){
                	public String apply(Double input) {
                		// A Double is written with Double.toString, so 2 becomes "2.0".
                		return input.toString();
                	}
                });
            } catch (SecurityException e) {
                e.printStackTrace();
                // Security and argument failures become an empty result, while other exceptions
                // propagate.
                return "";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return "";
            }
        }
        // With a null molecule the expression is still compiled, which checks its syntax, but
        // nothing is evaluated.
        return "";
    }
}
