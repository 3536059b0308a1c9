/*
 * Packs its arguments into an int array of atom indices, in argument order.
 */
package beldetia.jep.function;

import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;
import beldetia.struc.MolAtom;

import java.util.Stack;

public class IntArray extends PostfixMathCommand {

	private static final long serialVersionUID = 8483380322888009127L;

	public IntArray() {
		numberOfParameters = -1;
		curNumberOfParameters = -1;
	}

	@Override
	public void run(Stack stack) throws ParseException {
		int[] array = new int[curNumberOfParameters];
		for (int i = curNumberOfParameters - 1; i >= 0; --i) {
			Object param = stack.pop();
			if (param instanceof MolAtom) {
				MolAtom a = (MolAtom) param;
				// Each value is written at its own argument position i, so IntArray(3, a) gives 3
				// followed by the index of atom a in its parent molecule.
				array[i] = a.getParent().indexOf(a);
			} else {
				array[i] = ChemFunction.getInt(param);
			}
		}
		stack.push(array);
	}
}
