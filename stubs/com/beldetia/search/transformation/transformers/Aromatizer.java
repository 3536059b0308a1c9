// Replacement for the toolkit's Aromatizer: hands on to CDK's SmartsPattern.prepare (rings and the
// Daylight aromaticity model).
package com.beldetia.search.transformation.transformers;

import beldetia.struc.Molecule;

import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.ArrayBasedAtomIndexMapper;

import org.openscience.cdk.smarts.SmartsPattern;

/** Perceives rings and aromaticity as SMARTS matching does; the atoms keep their indices. */
public enum Aromatizer implements Transformer {
    GENERAL;

    public AtomIndexMapper transform(Molecule mol) {
        SmartsPattern.prepare(mol.getContainer());
        return new ArrayBasedAtomIndexMapper(null, null);
    }
}
