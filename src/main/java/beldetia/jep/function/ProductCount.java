/*
 * Pushes the product count of the molecule given as argument or of the context molecule from
 * callback, and throws a ParseException when neither exists.
 */
package beldetia.jep.function;

import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Stack;

public class ProductCount extends ChemFunction {
    /**for Reaction molecules returns the number of the products; -1 for all other molecules*/
    public ProductCount() {
        super(-1);
    } 
    
    public void run(Stack stack) throws ParseException {
        Molecule mol = null;
        
        // Arguments are popped last first, so with several molecules the first argument is used;
        // any other argument type is rejected.
        for (int i = curNumberOfParameters-1; i >= 0; i--) {
            Object param = stack.pop();
            if (param instanceof Molecule) {
                mol = (Molecule)param;
            } else {
                throw new ParseException("Illegal argument: "+param);
            }
        }
        if (mol == null) {
            mol = (Molecule)callback("mol", null);
            if (mol == null) {
                throw new ParseException("No input molecule.");
            }
        }
        // The cast relies on isReaction() being true.
        stack.push(mol.isReaction() ? 
                  ((RxnMolecule)mol).getProductCount() : -1);
    }
}
