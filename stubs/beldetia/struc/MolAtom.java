// Replacement for the toolkit's MolAtom: hands on to a CDK IAtom and the container of its parent Molecule.
package beldetia.struc;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;

/** An atom of a molecule; equal to another that wraps the same CDK atom. */
public class MolAtom {

    private final Molecule parent;
    final IAtom atom;

    MolAtom(Molecule parent, IAtom atom) {
        this.parent = parent;
        this.atom = atom;
    }

    /** The atomic number (for a query atom the element it asks for), 0 when none. */
    public int getAtno() {
        Integer n = atom.getAtomicNumber();
        IAtom a = AtomRef.deref(atom);
        return n != null ? n : a instanceof QueryAtom ? atno(((QueryAtom) a).getExpression()) : 0;
    }

    private static int atno(Expr e) {
        switch (e.type()) {
            case ELEMENT:
            case ALIPHATIC_ELEMENT:
            case AROMATIC_ELEMENT:
                return e.value();
            case AND:
                return Math.max(atno(e.left()), atno(e.right()));
            default:
                return 0;
        }
    }

    public int getCharge() {
        Integer c = atom.getFormalCharge();
        return c == null ? 0 : c;
    }

    /** The atom map number, 0 when unmapped. */
    public int getAtomMap() {
        Integer m = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
        return m == null ? 0 : m;
    }

    public int getImplicitHcount() {
        Integer h = atom.getImplicitHydrogenCount();
        return h == null ? 0 : h;
    }

    /** The number of hydrogen atoms attached. */
    public int getExplicitHcount() {
        int n = 0;
        for (IAtom a : container().getConnectedAtomsList(atom)) {
            if (Integer.valueOf(1).equals(a.getAtomicNumber())) {
                n++;
            }
        }
        return n;
    }

    public int getBondCount() {
        return container().getConnectedBondsCount(atom);
    }

    /** The sum of the bond orders and the implicit hydrogens. */
    public int getValence() {
        return (int) container().getBondOrderSum(atom) + getImplicitHcount();
    }

    public int getRadicalCount() {
        return container().getConnectedSingleElectronsCount(atom);
    }

    public boolean hasAromaticBond() {
        for (IBond b : container().getConnectedBondsList(atom)) {
            if (b.isAromatic()) {
                return true;
            }
        }
        return false;
    }

    public Molecule getParent() {
        return parent;
    }

    private IAtomContainer container() {
        return parent.getContainer();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MolAtom && ((MolAtom) o).atom.equals(atom);
    }

    @Override
    public int hashCode() {
        return atom.hashCode();
    }
}
