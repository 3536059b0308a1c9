// Replacement for the toolkit's Hydrogenize: hands on to CDK's AtomContainerManipulator.
package beldetia.calculations.hydrogenize;

import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/** Adds and removes hydrogen atoms. */
public class Hydrogenize {

    /** Makes the implicit hydrogens of the molecule explicit atoms. */
    public static void convertImplicitHToExplicit(Molecule mol) {
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol.getContainer());
    }
}
