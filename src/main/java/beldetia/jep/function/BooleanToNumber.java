/*
 * Converts one boolean expression value to the numeric TRUE or FALSE constant so it can be used in
 * arithmetic; numeric values pass through unchanged.
 */
package beldetia.jep.function;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Stack;

public class BooleanToNumber extends PostfixMathCommand {
	private static final long serialVersionUID = -1565874019200210188L;

	public BooleanToNumber() {
		numberOfParameters = 1;
	}

	// Converts a boolean parameter to a number, numbers are passed through
	@Override
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack); // check the stack
		Object param = inStack.pop();
		inStack.push(booleanToNumber(param));
	}

	public Object booleanToNumber(Object param) throws ParseException {
		if (param instanceof Boolean) {
			return ((Boolean) param).booleanValue() ? TRUE : FALSE;
		} else if (param instanceof Number) {
			return param;
		} else {
			// Anything that is neither a Boolean nor a Number, null included, is rejected rather
			// than coerced.
			throw new ParseException("Invalid parameter type");
		}
	}

}
