// Replacement for the toolkit's RgMolecule: an R-group (Markush) structure held in a CDK RGroupQuery;
// as a molecule it is the root structure.
package beldetia.struc;

import java.util.HashMap;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;

/** A root structure with its R-group definitions. */
public class RgMolecule extends Molecule {

    private final RGroupQuery query;

    public RgMolecule(RGroupQuery q) {
        super(q.getRootStructure());
        query = q;
    }

    public RGroupQuery getRGroupQuery() {
        return query;
    }

    /** The root structure. */
    public Molecule getRoot() {
        return new Molecule(container);
    }

    /** A copy with a deep copy of the root (its attachment points moved onto it) and the same R-group definitions. */
    @Override
    public RgMolecule clone() {
        IAtomContainer root = copy(container);
        Map<IAtom, Map<Integer, IBond>> points = new HashMap<>();
        query.getRootAttachmentPoints().forEach((atom, bonds) -> {
            Map<Integer, IBond> copied = new HashMap<>();
            bonds.forEach((order, bond) -> copied.put(order, root.getBond(container.indexOf(bond))));
            points.put(root.getAtom(container.indexOf(atom)), copied);
        });
        RGroupQuery q = new RGroupQuery(query.getBuilder());
        q.setRootStructure(root);
        q.setRootAttachmentPoints(points);
        q.setRGroupDefinitions(query.getRGroupDefinitions());
        return new RgMolecule(q);
    }
}
