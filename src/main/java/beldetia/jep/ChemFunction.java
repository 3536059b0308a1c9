package beldetia.jep;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Properties;

/**
 * An extended <i>PostfixMathCommand</i> that has a cached flag.
 * <p>
 * This type of PostfixMathCommand has a JEP instance variable, the callback method of this gives the corresponding value 
 * stored in the context of the ChemJEP through its callback method.
 * </p>
 * 
 */
public class ChemFunction extends PostfixMathCommand {
    private static final long serialVersionUID = -3446599636099344973L;

    private ChemJEP jep = null;
    private boolean cached = false;

    /**
     * converts a JEP parameter to an Integer value
     */
    public static int getInt(Object p) throws ParseException {
        // Every branch below either assigns arg or throws, so the initial 0 is never returned as a
        // default.
        int arg = 0;
        if (p instanceof Number) {
            try {
                // Fractional values are cut toward zero for Double, e.g. 2.9 gives 2 and -2.9
                // gives -2.
                arg = ((Number)p).intValue();
            } catch (NumberFormatException nfe) {
                throw new ParseException("not an integer: " + p);
            }
        }
        else if (p instanceof String) {
            try {
                // Only plain decimal integer text is accepted: "2.0" or " 3" throw ParseException.
                arg = Integer.parseInt((String)p);
            } catch (NumberFormatException nfe) {
                throw new ParseException("not an integer: " + p);
            }
        }
        else {
            // A null parameter also ends here, giving "not an integer: null".
            throw new ParseException("not an integer: " + p);
        }
        return arg;
    }

    /** The constructor */
    public ChemFunction(int numberOfParameters) {
        super();
        // Declared and current parameter counts are set to the same value, so the function has a
        // fixed arity.
        this.numberOfParameters = numberOfParameters;
        this.curNumberOfParameters = numberOfParameters;
    }
    
    /**
     * Sets parameters for the function. Should be overriden to set variable number
     * of parameters.
     */
    protected void setParameters (Properties params) throws ParseException {
    }
    
    /**
     * @return true if the value of the function is cached, false otherwise.
     */
    protected boolean isCached() {
        return cached;
    }
    
    /**
     * Sets whether the result of the function is really cached or not.
     * 
     * @param cached
     *             The cached flag. Default is false.
     */
    protected void	setCached (boolean cached) {
        this.cached = cached;
    }
    
    /**
     * Sets the JEP instance to this function.
     */
    protected void setJEP (ChemJEP jep) {
        this.jep = jep;
    }
    
    /**
     * Returns the JEP instance set by {@link #setJEP}.
     */
    protected ChemJEP getJEP() {
        return jep;
    }
    
    /** 
     * Invokes the instance's corresponding JEP's callback method. 
     * 
     * @see ChemJEP
     * @see ChemContext
     */
    public Object callback (String method, Object arg) {
        // setJEP must be called first. Otherwise jep is null and this throws NullPointerException.
        return jep.callback (method, arg);
    }
}
