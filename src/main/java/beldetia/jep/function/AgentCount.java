/*
 * Pushes the agent count of a reaction, or -1 when the molecule is not a reaction; the molecule
 * comes from the arguments or, when none is given, from the "mol" callback.
 */
package beldetia.jep.function;

import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Stack;

public class AgentCount extends ChemFunction {
    
    public AgentCount(){
        super(-1);
    }

    @Override
    public void run(Stack stack) throws ParseException {

        Molecule mol = null;
        
        // Arguments are popped last first, so when several molecules are passed, the first
        // argument is the one kept; any non-molecule argument fails.
        for (int i = curNumberOfParameters - 1; i >= 0; --i) {
            Object param = stack.pop();
            if (!(param instanceof Molecule)) {
                throw new ParseException("Illegal argument: " + param);
            }
            mol =  (Molecule) param;
        }
        if (mol == null) {
            mol = (Molecule) callback("mol", null);
            if (mol == null) {
                throw new ParseException("No input molecule.");
            }
        }
        stack.push(mol.isReaction() ? ((RxnMolecule) mol).getAgentCount() : new Integer(-1));
    }
    
}
