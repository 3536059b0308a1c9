/*
 * Sorts the array or list at the top of the stack in place; run only peeks, so that same object
 * stays as the result. Ascending order comes from Arrays.sort or Collections.sort. Descending
 * order reverses the sorted data, and for double arrays then moves NaN values back to the end.
 */
package beldetia.jep.function;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

  /**JEP Function for the JEP Library that can sort arrays of numbers.*/
public class Sort extends PostfixMathCommand {

    private static final long serialVersionUID = -9068193926731113214L;

    /**Default in increasing order.*/
    private boolean asc = true;

    /**Constructor.*/
    public Sort(boolean asc) {
        this.asc = asc;

        // Takes exactly one argument, the array or list to sort.
        numberOfParameters = 1;
        curNumberOfParameters = 1;
    }

    /**Sorts the array on top of the stack in place.*/
    public void run(Stack stack) throws ParseException {
        Object param = stack.peek();

        if (param instanceof double[]) {
            double array[] = (double[]) param;

            Arrays.sort(array);
            if (!asc) {
                // Swaps mirrored pairs from the middle outward; length 4 gives last 3 and swaps
                // (1,2) then (0,3), and length 0 starts at -1 and swaps nothing.
                int last = array.length - 1;
                for (int i = (last - 1) / 2; i >= 0; --i) {
                    double temp = array[i];
                    array[i] = array[last - i];
                    array[last - i] = temp;
                }
                // move leading NaN values to the end
                if (!(last < 0 || Double.isNaN(array[last]))) {
                    // Runs only for a non-empty array that is not all NaN, so a number reaches
                    // index 0 and the loop ends. Example: {3, NaN, 1} sorts to {1, 3, NaN},
                    // reverses to {NaN, 3, 1} and shifts to {3, 1, NaN}.
                    while (Double.isNaN(array[0])) {
                        for (int i = 0; i < last; i++) {
                            array[i] = array[i + 1];
                        }
                        array[last] = Double.NaN;
                    }
                }
            }
        } else if (param instanceof int[]) {
            int array[] = (int[]) param;

            Arrays.sort(array);
            if (!asc) {
                // Same mirrored swap as for doubles; int arrays hold no NaN, so no shift is
                // needed.
                int last = array.length - 1;
                for (int i = (last - 1) / 2; i >= 0; --i) {
                    int temp = array[i];
                    array[i] = array[last - i];
                    array[last - i] = temp;
                }
            }
        } else if (param instanceof long[]) {
            long array[] = (long[]) param;

            Arrays.sort(array);
            if (!asc) {
                int last = array.length - 1;
                for (int i = (last - 1) / 2; i >= 0; --i) {
                    long temp = array[i];
                    array[i] = array[last - i];
                    array[last - i] = temp;
                }
            }
        } else if (param instanceof List) {
            List list = (List) param;

            // Collections.sort needs mutually comparable elements; reversing the sorted list gives
            // descending order.
            Collections.sort(list);
            if (!asc) {
                Collections.reverse(list);
            }
        } else {
            throw new ParseException(
                    "Array sort is not implemented for class: " +
                    param.getClass().getName());
        }
    }
}
