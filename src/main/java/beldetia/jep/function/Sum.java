/*
 * Pops one value and pushes the sum of its numbers as a Double. addAll accepts numeric arrays, a
 * single Number, or collections, whose elements it sums recursively, so nested lists of arrays add
 * up together. NaN is skipped only inside double arrays; e.g. a list holding {1.5, NaN} and 2 sums
 * to 3.5.
 */
package beldetia.jep.function;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * JEP Function for the JEP Library that can calculate the sum of the members in an array containing numbers
 */
public class Sum extends PostfixMathCommand {
	private static final long serialVersionUID = -7326684971044088025L;
	
	public Sum() {
        numberOfParameters = 1;
        curNumberOfParameters = 1;
    } 
    
    public void run(Stack stack) throws ParseException {
    	double sum = addAll(stack.pop());
		stack.push(new Double(sum));
    }

    
    private double addAll(Object value) throws ParseException {
    	// An empty array or collection sums to 0.0.
    	double sum = 0.0;
        if (value instanceof double[]) {
            double array[] = (double[])value;
            for(int i=0;i<array.length;i++){
            	if(!Double.isNaN(array[i])){
            		sum += array[i];
            	}
            }
        } else if (value instanceof int[]) {
            int array[] = (int[])value;
            for(int i=0;i<array.length;i++){
            	sum += array[i];
            }
        } else if (value instanceof long[]) {
            long array[] = (long[])value;
            for(int i=0;i<array.length;i++){
            	// Long values are converted to double before adding.
            	sum += array[i];
            }
        } else if (value instanceof Number){
        	sum += ((Number)value).doubleValue();
        } else if (value instanceof Collection) {
        	Collection coll = (Collection)value;
            for(Iterator it = coll.iterator(); it.hasNext();){
            	// Each element may itself be an array, Number or collection.
            	sum += addAll(it.next());
            }
        } else {
            // Any other element type, at any depth, aborts the sum with a ParseException naming
            // its class.
            throw new ParseException("Array sum query is not implemented for class: "+value.getClass().getName());  
        }
        return sum;
    }
    
}
