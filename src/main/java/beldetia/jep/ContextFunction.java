package beldetia.jep;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Stack;

/**
 * ContextFunction is a PostfixMathCommand that represents a function to get its value through a ChemContext callback method of an ChemJEP. 
 *  <ul>
 *  <li>The constructor accepts a function name and a ChemJEP to call the callback method of.</li>
 *  <li>Number of parameters is not defined</li>
 *  <li>It uses the callback method of ChemJEP to compute its value.</li>
 * </ul>
 * 
 * @see ChemContext
 */
public class ContextFunction extends PostfixMathCommand {
    private static final long serialVersionUID = 6471101129584627604L;
    
    private String name = null;
    private ChemJEP jep = null;
    
    public ContextFunction (String name, ChemJEP jep) {
        // -1 allows any argument count. run relies on curNumberOfParameters holding the actual
        // count of each call.
        this.numberOfParameters = -1; // unregular (multiple) input parameters are allowed
        this.curNumberOfParameters = -1;
        this.name = name;
        this.jep = jep;
    }
    
    /**
     * Pops the arguments from the stack (none, a single object, or an array of them),
     * passes them to the ChemJEP callback and pushes the result.
     */
    public void run (Stack s) throws ParseException {
        Object arg = null;
        // Zero arguments pass null, one passes the value unwrapped, and more pass an Object[]. So
        // zero arguments and a single null argument look the same to the callback.
        switch (curNumberOfParameters) {
            case 0: break;
            case 1: arg = s.pop(); break;
            default: {
                Object[] args = new Object[curNumberOfParameters];
                // The stack top is the last argument, so filling from the end keeps call order:
                // f(a,b,c) gives {a,b,c}.
                for (int i = curNumberOfParameters-1; i>=0; i--) {
                    args[i] = s.pop();
                }
                arg = args;
                break;
            }
        }
        
        // The result is pushed even when null, e.g. when no context is set.
        Object result = jep.callback (name, arg);
        s.push (result);
    }
}
