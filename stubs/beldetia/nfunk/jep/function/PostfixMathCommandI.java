// Replacement for the toolkit's JEP variant's PostfixMathCommandI: hands on to JEP 2.24's interface.
package beldetia.nfunk.jep.function;

/**
 * A function of an expression.
 */
public interface PostfixMathCommandI extends org.nfunk.jep.function.PostfixMathCommandI {

    /** Returns the instance that one occurrence of the function in an expression runs. */
    PostfixMathCommandI getFunction();
}
