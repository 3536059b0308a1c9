package beldetia.jep;

import beldetia.marvin.util.CallbackIface;

import com.beldetia.common.annotations.PublicAPI;

import java.io.Serializable;

/**
 * A  combined interface for context classes that can be added to ChemJEP. Context classes should implement this interface.
 * <p>Contexts should also provide context functions if the expressions to be parsed require such functions.</p> 
 */
@PublicAPI
public interface ChemContext extends CallbackIface, Serializable {
    /**
     * Returns an array of function names. The implementation should set the
     * {@link #callback(String, Object)} method so that it should return a
     * corresponding value when called with a function name and its arguments.
     * 
     * @return array of function names that are local to the implementing
     *         CallbackIface.
     */
    public String[] getContextFunctionNames();

    /**
     * The ChemJEP will call this method (normally through a PostfixMathCommand)
     * when there is an expression to evaluate that has variable or
     * function-call components and the context has corresponding variables or
     * functions. The implementation should return a corresponding value in such
     * cases.
     * 
     * @param method method name
     * @param arg     argument instance
     * @return the result of the evaluation
     */
    public Object callback(String method, Object arg);
    
    /**
     * Clears cached values.
     */
    public void clear();
}
