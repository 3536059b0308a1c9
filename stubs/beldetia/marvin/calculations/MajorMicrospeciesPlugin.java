// Stand-in for the toolkit's MajorMicrospeciesPlugin: no package serves pKa prediction, so instead of
// predicting pKa values it ionizes two groups by fixed pKa (CDK SMARTS): carboxylic acids lose a proton
// above pH 4.5, aliphatic amines gain one below pH 10.5.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.Properties;

/** Result "majorms": a copy of the molecule in its (approximate) major protonation state at the pH. */
public class MajorMicrospeciesPlugin extends CalculatorPlugin {

    private static final Pattern ACID_O = smarts("[OX2H1;$(O[CX3]=O)]");
    private static final Pattern AMINE_N = smarts("[NX3;+0;!$(N[a]);!$(N~[!#6;!#1]);!$(N[#6]=,#[!#6])]");

    private double pH = Double.NaN;

    public MajorMicrospeciesPlugin() {
        super("majorms");
    }

    private static Pattern smarts(String smarts) {
        return SmartsPattern.create(smarts, SilentChemObjectBuilder.getInstance());
    }

    /** Reads the "ph" parameter (none: the pH given by setpH, else 7.4). */
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        pH = Double.parseDouble(params.getProperty("ph", "NaN"));
    }

    /** The pH; NaN for the "ph" parameter or else 7.4. */
    public void setpH(double pH) {
        this.pH = pH;
    }

    protected Object calculate(Molecule mol) {
        double ph = Double.isNaN(pH) ? 7.4 : pH;
        Molecule ms = mol.cloneMolecule();
        IAtomContainer c = AtomContainerManipulator.suppressHydrogens(ms.getContainer());
        int[][] acids = ACID_O.matchAll(c).uniqueAtoms().toArray();
        int[][] amines = AMINE_N.matchAll(c).uniqueAtoms().toArray();
        if (ph > 4.5) {
            for (int[] m : acids) {
                charge(c.getAtom(m[0]), -1);
            }
        }
        if (ph < 10.5) {
            for (int[] m : amines) {
                charge(c.getAtom(m[0]), 1);
            }
        }
        return ms;
    }

    private static void charge(IAtom atom, int delta) {
        atom.setFormalCharge(atom.getFormalCharge() + delta);
        atom.setImplicitHydrogenCount(atom.getImplicitHydrogenCount() + delta);
    }
}
