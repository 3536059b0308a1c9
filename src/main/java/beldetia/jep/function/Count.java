/*
 * Pushes the element count of a single array or collection argument as an Integer.
 */
package beldetia.jep.function;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Collection;
import java.util.Stack;

public class Count extends PostfixMathCommand {

	private static final long serialVersionUID = -7150481145059624442L;

	public Count() {
		numberOfParameters = 1;
		curNumberOfParameters = 1;
	}

	@Override
	public void run(Stack stack) throws ParseException {
		Object param = stack.pop();

		int length = 0;
		
		// Only double, int and long arrays and Collection instances are measured; other types,
		// such as String or Object arrays, are rejected with a ParseException naming the class.
		if(param instanceof double[]) {
			length = ((double[])param).length;
		}
		else if(param instanceof int[]) {
			length = ((int[])param).length;
		}
		else if(param instanceof long[]) {
			length = ((long[])param).length;
		}
		else if(param instanceof Collection<?>) {
			length = ((Collection<?>)param).size();
		}
		else {
			throw new ParseException("Array length query is not implemented for class: " + param.getClass().getName());
		}

		stack.push(new Integer(length));
	}
}
