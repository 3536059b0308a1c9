/*
 * Pushes a Boolean telling whether a molecule is a Markush structure, as decided by
 * ExpansionUtilHelper.
 */
package beldetia.jep.function;

import beldetia.enumeration.ExpansionUtilHelper;
import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.Stack;

public class IsMarkush extends ChemFunction {
    
    public IsMarkush(){
        super(-1);
    }

    @Override
    public void run(Stack stack) throws ParseException {

        Molecule mol = null;
        boolean isMarkush = false;
        
        // Every argument must be a molecule; popping runs last to first, so with several molecules
        // the first argument is the one checked.
        for (int i = curNumberOfParameters - 1; i >= 0; --i) {
            Object param = stack.pop();
            if (!(param instanceof Molecule)) {
                throw new ParseException("Illegal argument: " + param);
            }
            mol =  (Molecule) param;
        }
        // With no argument, the molecule comes from the "mol" callback, and if none is found it is
        // an error rather than a false result.
        if (mol == null) {
            mol = (Molecule) callback("mol", null);
            if (mol == null) {
                throw new ParseException("No input molecule.");
            }
        }
        
        isMarkush = ExpansionUtilHelper.isMarkushMolecule(mol);
        
        stack.push(new Boolean(isMarkush));
    }
}
