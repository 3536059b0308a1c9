package beldetia.jep;

import beldetia.marvin.util.CallbackIface;
import beldetia.nfunk.jep.JEP;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.SymbolTable;
import beldetia.nfunk.jep.function.PostfixMathCommandI;

import com.beldetia.common.annotations.PublicAPI;

/**
 * ChemJEP extends <i>JEP</i> and implements the <i>CallbackIface</i> interface.
 * Used together with ChemContext classes that supply variable and function values
 * through their callback method.
 * @see beldetia.marvin.util.CallbackIface
 */
@PublicAPI
public class ChemJEP extends JEP implements CallbackIface {
    /** FALSE return value */
    public static final int FALSE = 0;
    /** TRUE return value */
    public static final int TRUE = 1;
    /** UNDECIDED return value */
    public static final int UNDECIDED = 2;
    
    private Class contextClass = null;
    private ChemContext context = null;
    
    /**
     * The constructor
     *
     * @see JEP#JEP()
     */
    public ChemJEP() throws ParseException {
        // With no context class, no context functions are registered. Only the undeclared-variable
        // setting applies.
        this (null); 
    }
    
    /**
     * The constructor of this JEP subclass.  Sets "allowUndeclared = true" and
     * registers the function names of the context class as context functions.
     *
     * @param contextClass
     *              the ChemContext class defined for this ChemJEP instance, may be null
     */
    public ChemJEP (Class contextClass) throws ParseException {
        super();
        // Lets expressions use variable names that were not declared before parsing.
        this.setAllowUndeclared (true);
        if (contextClass != null) {
            this.contextClass = contextClass;
            String fnames[] = null;
            try {
                // A throwaway instance is created only to read the function names. The class needs
                // an accessible no-argument constructor and must implement ChemContext. Otherwise
                // the cast throws ClassCastException, which is not wrapped.
                fnames = ((ChemContext)contextClass.newInstance()).getContextFunctionNames();
            } catch (InstantiationException e) {
                throw new ParseException (e);
            } catch (IllegalAccessException e) {
                throw new ParseException (e);
            }
            // A null name array means the context adds no functions.
            if (fnames != null) {
                for (int i = 0; i < fnames.length; i++) {
                    // Each function is bound to this ChemJEP, so calls reach whatever context is
                    // set during evaluation. A repeated name, or one already registered, makes the
                    // constructor throw ParseException.
                    addFunction (fnames[i], new ContextFunction (fnames[i], this));
                }
            }
        }
    }
    
    /**
     * Adds a function; throws ParseException if a function with the same name already exists.
     *
     * @see JEP
     */
    public void addFunction (String name, PostfixMathCommandI function) throws ParseException {
        // A duplicate is rejected rather than replacing the existing function.
        if (getFunction(name) != null) {
            throw new ParseException("Function with name '" + name + "' already exists: " +
                                     getFunction(name).getClass() + "; new function: " +
                                     function.getClass() + " cannot be added with the same name.");
        } else {
            super.addFunction(name,function);
        }
    }
    
    /**
     * Sets a symbol table.
     */
    protected void setSymbolTable(SymbolTable symTab) {
        this.symTab = symTab;
    }
    
    /**
     * Just provides an expression to parse.
     * Note that this is only a one-step component of the evaluation.
     *
     * @see JEP#parseExpression
     */
    public void compile (String expression) throws ParseException {
        parseExpression (expression);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION OF THE CallbackIface INTERFACE
    
    /**
     * Forwards the call to the current context; returns null if no context is set.
     */
    public Object callback (String method, Object arg) {
        // Outside evaluate calls the context is null, so context functions then get null.
        if (context == null)
            return null;
        else
            return context.callback (method, arg);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the context used by callback during evaluation.
     */
    private void setContext(ChemContext context) {
        this.context = context;
    }
    
    /**
     * Evaluates the parsed expression with the given context, which supplies
     * variable and function values through its callback method.
     * The context is reset afterwards.
     *           @exception ParseException if JEP fails to evaluate
     */
    public Object evaluate (ChemContext context) throws ParseException {
        // The context is held in a field for the duration of one call, so evaluations on the same
        // instance must not overlap. The finally block clears it even when evaluation throws.
        setContext (context);
        try {
            return getValueAsObject ();
        } finally {
            setContext (null);
        }
    }
    
    public double evaluate_double (ChemContext context) throws ParseException {
        setContext (context);
        try {
            return getValue();
        } finally {
            setContext (null);
        }
    }
    
    public double[] evaluate_doubles (ChemContext context) throws ParseException {
        // A double[] is returned as the same array. A Number becomes a one-element array, e.g.
        // Integer 3 gives {3.0}. An Object[] is converted element by element. A null result or any
        // other type throws.
        Object result = evaluate(context);
        if (result instanceof double[])
            return (double[])result;
        else if (result instanceof Number)
            return new double[] { ((Number)result).doubleValue() };
        else if (result instanceof Object[]) {
            Object[] r = (Object[])result;
            double[] d = new double[r.length];
            for (int i = 0; i < r.length; i++) {
                if (r[i] instanceof Number)
                    d[i] = ((Number)r[i]).doubleValue();
                else
                    throw new ParseException("could not convert to double: "+r[i]);
            }
            return d;
        } else
            throw new ParseException("could not convert to double[]: "+result);
    }
    
    public boolean evaluate_boolean (ChemContext context) throws ParseException {
        double result = evaluate_double(context);
        // NaN marks an undecided result. Otherwise the threshold is 0.5: 1.0 is true, and 0.5 and
        // 0.0 are false.
        if (Double.isNaN(result))
            throw new ParseException("Undecided result.");
        else
            return result > 0.5;
    }
    
    public boolean[] evaluate_booleans (ChemContext context) throws ParseException {
        double[] d = evaluate_doubles(context);
        boolean[] b = new boolean[d.length];
        for (int i = 0; i < d.length; i++) {
            // A single NaN element fails the whole array.
            if (Double.isNaN(d[i]))
                throw new ParseException("Undecided result.");
            else
                b[i] = d[i] > 0.5;
        }
        return b;
    }
    
    /**
     * Converts the specified result of an evaluation into the more widely
     * applied logical values such as ChemJEP.TRUE, ChemJEP.FALSE and
     * ChemJEP.UNDECIDED.
     * @see ChemJEP#TRUE
     * @see ChemJEP#FALSE
     * @see ChemJEP#UNDECIDED
     */
    public static int getLogicalValue(Object result) {
        // Compared with == against the ChemFunction constants, so only those very objects match,
        // not merely equal ones.
        if (result == ChemFunction.TRUE) 
            return TRUE;
        else if (result == ChemFunction.FALSE) 
            return FALSE;
        else if (result == ChemFunction.UNDECIDED) 
            return UNDECIDED;
        else if (result instanceof Double)
        {
            double d = ((Double)result).doubleValue();
            // NaN gives UNDECIDED, and above 0.5 gives TRUE, e.g. 0.7 is TRUE and 0.5 is FALSE.
            // Non-Double values, Integer and null included, fall to UNDECIDED.
            if (Double.isNaN(d)) 
                return UNDECIDED;
            else if (d > 0.5)
                return TRUE;
            else
                return FALSE;
        }
        else
            return UNDECIDED;
    }
    
    public static boolean isUndecided(Object result) {
        // Reference check only. A NaN Double returns false here, even though getLogicalValue
        // reports it as UNDECIDED.
        return result == ChemFunction.UNDECIDED;
    }
}
