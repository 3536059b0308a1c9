// Replacement for the toolkit's ElementalAnalyserPlugin: hands the molecular mass on to CDK.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/** Result "mass": the average molecular mass, implicit hydrogens included. */
public class ElementalAnalyserPlugin extends CalculatorPlugin {

    public ElementalAnalyserPlugin() {
        super("mass");
    }

    protected Object calculate(Molecule mol) {
        return AtomContainerManipulator.getMass(mol.getContainer(), AtomContainerManipulator.MolWeight);
    }
}
