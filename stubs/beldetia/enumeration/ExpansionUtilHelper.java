// Replacement for the toolkit's ExpansionUtilHelper: tells Markush structures by CDK's R-group model.
package beldetia.enumeration;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;

/** Markush helpers. */
public class ExpansionUtilHelper {

    /** True for a RgMolecule with R-group definitions or a molecule with R atoms (R1..R32). */
    public static boolean isMarkushMolecule(Molecule mol) {
        if (mol instanceof RgMolecule && !((RgMolecule) mol).getRGroupQuery().getRGroupDefinitions().isEmpty()) {
            return true;
        }
        for (IAtom a : mol.getContainer().atoms()) {
            if (a instanceof IPseudoAtom && RGroupQuery.isValidRgroupQueryLabel(((IPseudoAtom) a).getLabel())) {
                return true;
            }
        }
        return false;
    }
}
