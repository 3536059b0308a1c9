// Replacement for the toolkit's IntVector: a growing int array.
package beldetia.common.util;

import java.util.Arrays;

/** A list of ints. */
public class IntVector {

    private int[] data;
    private int size;

    /** An empty vector. */
    public IntVector() {
        this(10);
    }

    /** An empty vector with room for capacity values. */
    public IntVector(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    /** Appends a value. */
    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, 2 * size);
        }
        data[size++] = value;
    }

    /** Returns the values as an array. */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /** Whether no value was added. */
    public boolean isEmpty() {
        return size == 0;
    }
}
