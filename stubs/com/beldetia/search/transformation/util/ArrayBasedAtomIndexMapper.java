// Replacement for the toolkit's ArrayBasedAtomIndexMapper: index arrays (as a Standardizer gives them) for
// SimpleSearcher on CDK.
package com.beldetia.search.transformation.util;

import com.beldetia.search.transformation.AtomIndexMapper;

/** Maps atom indices through two arrays; a null array keeps the indices. */
public class ArrayBasedAtomIndexMapper implements AtomIndexMapper {

    private final int[] oldToNew;
    private final int[] newToOld;

    public ArrayBasedAtomIndexMapper(int[] oldToNew, int[] newToOld) {
        this.oldToNew = oldToNew;
        this.newToOld = newToOld;
    }

    public int oldToNew(int index) {
        return oldToNew == null ? index : oldToNew[index];
    }

    public int newToOld(int index) {
        return newToOld == null ? index : newToOld[index];
    }
}
