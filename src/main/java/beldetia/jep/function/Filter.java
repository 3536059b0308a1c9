/*
 * Narrows a set of atoms to those for which the inner atom expression evaluates to true, reusing
 * the argument handling of AtomEvaluatorFunction.
 */
package beldetia.jep.function;

import beldetia.common.util.IntVector;
import beldetia.nfunk.jep.ParseException;

public class Filter extends AtomEvaluatorFunction {

    @Override
    protected AtomEvaluatorFunction newInstance() {
        return new Filter();
    }
    
    @Override
    protected Object evaluate() throws ParseException {
        IntVector result = new IntVector();
        int l = (atoms != null) 
                ? atoms.length
                :target.getAtomCount();
        // Atom order is kept: with target atoms 4, 1, 7 and the condition true for 4 and 7, the
        // result is 4, 7.
        for (int i = 0; i < l; ++i) {
            int aIdx = (atoms != null) ? atoms[i] : i;                
            innerContext.setAtom(aIdx);
            if (innerJEP.evaluate_boolean(innerContext)) {
                result.add(aIdx);
            }
        }
        return result.toArray(); // Return an array
    }

}
