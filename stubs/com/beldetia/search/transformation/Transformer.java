// Replacement for the toolkit's Transformer: prepares a molecule (a copy made by SimpleSearcher) for the
// CDK substructure search.
package com.beldetia.search.transformation;

import beldetia.struc.Molecule;

/** Changes a molecule in place before the search and tells where its atoms went. */
public interface Transformer {

    /** Transforms the molecule in place; the mapper maps its atom indices before and after. */
    AtomIndexMapper transform(Molecule mol) throws TransformationException;
}
