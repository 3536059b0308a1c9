// Replacement for the toolkit's AtomIndexMapper: maps atom indices across a Transformer's change, so that
// SimpleSearcher (on CDK) reports hits in the caller's atom indices.
package com.beldetia.search.transformation;

/** Atom indices before (old) and after (new) a transformation. */
public interface AtomIndexMapper {

    /** The new index of the atom that had the old index, -1 if it was removed. */
    int oldToNew(int index);

    /** The old index of the atom that has the new index, -1 if it was added. */
    int newToOld(int index);
}
