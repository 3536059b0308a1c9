/*
 * Turns atom references into a single label of 1-based atom indices joined by hyphens, in argument
 * order.
 */
package beldetia.jep.function;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;
import beldetia.struc.MolAtom;

import java.util.Stack;

public class Atoms extends PostfixMathCommand {

	private static final long serialVersionUID = 7842971294067435537L;

	public Atoms() {
		super();
		numberOfParameters = -1;
	}

	/**
	 * Atoms(Atom i)Atoms(int i)
	 */
	@Override
	public void run(Stack stack) throws ParseException {		
		StringBuffer sb = new StringBuffer();
		String sep = "";
		for (int i = curNumberOfParameters - 1; i >= 0; --i) {
			Object param = stack.pop();
			int idx = getIndex(param);
			// The last argument is popped first, so each index is inserted at the front: for
			// arguments 0 and 2, popping 2 gives "3", then 0 gives "1-3".
			sb.insert(0, (idx + 1) + sep);
			sep = "-";
		}
		stack.push(new String(sb));
	}

	private static int getIndex(Object param) throws ParseException {
		if (param instanceof Number) {
			return ((Number) param).intValue();
		} else if (param instanceof MolAtom) {
			MolAtom a = (MolAtom) param;
			// An atom object is mapped to its position within its parent molecule.
			return a.getParent().indexOf(a);
		} else {
			throw new ParseException(
					"Invalid parameter type (should be int or MolAtom): "
							+ param);
		}
	}
}
