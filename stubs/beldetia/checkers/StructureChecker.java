// Stand-in for the toolkit's structure checker: only the checkers explicitH and isotope, done on the
// molecule's CDK container (CDK's hydrogen suppression for the explicitH fix).
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.List;

/** A structure checker: explicitH finds explicit hydrogens, isotope finds atoms with a mass number. */
public class StructureChecker {

    private final String name;
    private final boolean isotope;
    private final Descriptor descriptor;

    /** The checker of that name with its custom name (null for none); IllegalArgumentException for an unknown name. */
    public StructureChecker(String name, String customName) {
        if (!name.equals("explicitH") && !name.equals("isotope")) {
            throw new IllegalArgumentException("Unknown checker: " + name);
        }
        this.name = name;
        isotope = name.equals("isotope");
        descriptor = new Descriptor(customName);
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    /** The atoms found in the molecule, or null when there are none. */
    public StructureCheckerResult check(Molecule mol) {
        IAtomContainer c = mol.getContainer();
        List<IAtom> atoms = new ArrayList<>();
        for (IAtom atom : c.atoms()) {
            if (isotope ? atom.getMassNumber() != null : isExplicitH(c, atom)) {
                atoms.add(atom);
            }
        }
        return atoms.isEmpty() ? null : new DefaultStructureCheckerResult(this, name,
                isotope ? "atoms with a mass number" : "explicit hydrogen atoms", atoms);
    }

    /** Repairs the molecule in place: explicit hydrogens become implicit ones, mass numbers are cleared. */
    public void fix(Molecule mol) {
        if (!isotope) {
            AtomContainerManipulator.suppressHydrogens(mol.getContainer());
            return;
        }
        for (IAtom atom : mol.getContainer().atoms()) {
            atom.setMassNumber(null);
        }
    }

    /** A hydrogen that CDK can turn into an implicit one: uncharged, no mass number, one neighbour that is no hydrogen. */
    private static boolean isExplicitH(IAtomContainer c, IAtom atom) {
        Integer charge = atom.getFormalCharge();
        if (!"H".equals(atom.getSymbol()) || atom.getMassNumber() != null || charge != null && charge != 0) {
            return false;
        }
        List<IAtom> neighbours = c.getConnectedAtomsList(atom);
        return neighbours.size() == 1 && !"H".equals(neighbours.get(0).getSymbol());
    }

    /** A checker's settings: its custom name and its fix mode. */
    public static class Descriptor {

        private final String customName;
        private FixMode fixMode = FixMode.ASK;

        Descriptor(String customName) {
            this.customName = customName;
        }

        public String getCustomName() {
            return customName;
        }

        public FixMode getFixMode() {
            return fixMode;
        }

        public void setFixMode(FixMode fixMode) {
            this.fixMode = fixMode;
        }
    }
}
