package beldetia.jep.function;

import beldetia.jep.ChemJEP;
import beldetia.jep.EvaluatorFunction;
import beldetia.jep.context.AtomContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Evaluates a compiled atom expression for each target atom. Subclasses change the result by
 * overriding newInstance and evaluate.
 */
public class AtomEvaluatorFunction extends EvaluatorFunction {
    
    protected ChemJEP innerJEP = null; // A JEP instance for the argument
    protected AtomContext innerContext = 
        new AtomContext();
    protected Molecule target = null;
    protected int atoms[] = null;
    protected Object arg = null;
    
    public AtomEvaluatorFunction() {
        super(-1);    
    }

    protected AtomEvaluatorFunction newInstance() {
        return new AtomEvaluatorFunction();
    }
    
    /**
     * Evaluates the arguments on the specified indices atoms[i]; if atoms
     * is null then the evaluation is done for all atoms of the target.
     * The results are stored in the result array.  
     */
    protected Object evaluate() throws ParseException {
        int l = (atoms != null) 
                ? atoms.length
                : target.getAtomCount();
        double result[] = new double[l];
        for (int i = 0; i < l; ++i) {
            int aIdx = (atoms != null) ? atoms[i] : i;                
            innerContext.setAtom(aIdx);
            result[i] = innerJEP.evaluate_double(innerContext);                                
        }
        return result;
    }

    /*
     * <p>
     * Parameters can be specified in any order. <tt>Molecule</tt> can be omitted
     * if the calculation is performed in atom property context.
     * The target atoms can be defined in two ways. The first is to specify a subset
     * of the atoms as an index array or as a list of scalar indices.
     * The second possibility is giving target atoms as atom objects.
     * </p>
     */
    @Override
    public void run(Stack stack) throws ParseException {
        int scalarParamIdxCount = 0;
        int curNumberOfParametersDec = curNumberOfParameters - 1;
        ArrayList params = new ArrayList(curNumberOfParameters);
        target = null;
        atoms = null;
        arg = null;
        
        for (int i = curNumberOfParametersDec; i >= 0; --i) {
            Object param = stack.pop();
            if (param instanceof Molecule) {
                target = (Molecule) param;
            } else {
                params.add(param);
                // Precedence groups this as (not last argument AND Number) OR MolAtom. So a Number
                // given as the last argument is not counted as an atom index.
                if ((i < curNumberOfParametersDec) && param instanceof Number ||
                    param instanceof MolAtom) {
                    
                    ++scalarParamIdxCount;                    
                }
            }
        }

        if (target == null) { //no explicit target --> try to get it from the callback
            target = (Molecule) callback("mol", null);
        }
        
        if (scalarParamIdxCount > 0) {
            atoms = new int[scalarParamIdxCount];
        }
                
        int currentScalarIndex = 0;
        String expr = null; // Atom query expression
        
        // params holds the arguments last-first, so walking it backwards fills atoms in argument
        // order.
        for (int i = params.size() - 1; i >= 0; --i) {
            Object param = params.get(i);
            // The Number at params index 0 is not taken as an index. It falls through to arg
            // instead.
            if ((i > 0) && (param instanceof Number)) {
                atoms[currentScalarIndex++] = getInt(param);
            } else if (param instanceof MolAtom) {
                MolAtom a = (MolAtom) param;
                if (target == null) { // No explicit target was specified
                    target = a.getParent(); // Try to get the target from the atom objects.
                }
                int aIdx = target.indexOf(a);
                if (aIdx == -1) {
                    throw new ParseException("atom parameter does not belong to the target molecule");
                }
                atoms[currentScalarIndex++] = aIdx;
            } else if (param instanceof int[]) {
                // An index array replaces any scalar indices collected so far.
                atoms = (int[]) param;
            } else if (param instanceof String) {
                expr = (String) param;
            } else {
                // Only one argument of another type is accepted.
                if (arg != null) {
                    throw new ParseException("Illegal argument: " + param);
                } else {
                    arg = param;    
                }
            }
        }        
        // Without a molecule from the arguments, an atom or the callback, the result stays
        // UNDECIDED rather than failing.
        if (target == null) { // If there is no target yet, leave the return value UNDECIDED.
            stack.push(UNDECIDED);
            return;
        }
        if (expr == null) {
            throw new ParseException("No filtering condition specified.");
        }
        // The expression is compiled only on the first call. Later calls on this instance reuse
        // it, whatever string they pass.
        if (innerJEP == null) {
            innerJEP = compile(expr, AtomContext.class);
        }
        innerContext.setMolecule(target);
        Object result = evaluate();        
        innerContext.setMolecule(null);
        target = null;
        atoms = null;
        arg = null;
        stack.push(result);
    }

    @Override
    public PostfixMathCommandI getFunction() {
        // Each parsed use gets its own instance, so compiled expressions and per-call fields are
        // not shared.
        AtomEvaluatorFunction fun = newInstance();
        fun.setJEP(getJEP());
        fun.setEvaluator(getEvaluator());
        return fun;
    } 
    
   
}
