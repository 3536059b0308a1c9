// Replacement for the toolkit's Molecule: hands on to a CDK (2.12) IAtomContainer, a QueryAtomContainer for
// queries; the formats are written by CDK's SmilesGenerator, Smarts, MDLV2000Writer and SDFWriter.
package beldetia.struc;

import beldetia.marvin.io.formats.name.NameExporter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/** A molecule: a CDK atom container with its SD tags (container properties) and a store of cached objects. */
public class Molecule {

    /** SMILES as read: stereo, isotopes, atom maps, aromatic symbols. */
    static final int SMILES = SmiFlavor.Isomeric | SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols;
    /** Canonical SMILES (without stereo and isotopes: CDK needs its InChI module for those). */
    static final int UNIQUE = SmiFlavor.Canonical | SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols;

    IAtomContainer container;
    private final Map<String, Object> objects = new HashMap<>();

    /** An empty molecule. */
    public Molecule() {
        this(new AtomContainer());
    }

    /** Wraps the container (a query when it is a QueryAtomContainer). */
    public Molecule(IAtomContainer c) {
        container = c;
    }

    /** The wrapped container; changes to it change the molecule. */
    public IAtomContainer getContainer() {
        return container;
    }

    /** True for a query read as SMARTS. */
    public boolean isQuery() {
        return container instanceof QueryAtomContainer;
    }

    /** The molecule in the format ("smiles", "cxsmiles", "smarts", "mol", "sdf", "name"; ":u" asks for the canonical form). */
    public String toFormat(String fmt) {
        String[] f = fmt.split(":", 2);
        int smiles = f.length > 1 && f[1].contains("u") ? UNIQUE : SMILES;
        StringWriter out = new StringWriter();
        try {
            switch (f[0].toLowerCase()) {
                case "smarts":
                    return isQuery() ? Smarts.generate(container) : smiles(smiles);
                case "smiles":
                    return smiles(smiles);
                case "cxsmiles":
                    return smiles(smiles | SmiFlavor.CxSmiles);
                case "mol":
                    try (MDLV2000Writer w = new MDLV2000Writer(out)) {
                        w.write(container);
                    }
                    return out.toString();
                case "sdf":
                    try (SDFWriter w = new SDFWriter(out)) {
                        w.write(container);
                    }
                    return out.toString();
                case "name":
                    return new NameExporter().convert(this);
                default:
                    throw new IllegalArgumentException("Unknown format: " + fmt);
            }
        } catch (CDKException | IOException e) {
            throw new IllegalArgumentException("Cannot export as " + fmt + ": " + e.getMessage(), e);
        }
    }

    /** SMILES of the molecule with the given CDK flavour. */
    String smiles(int flavor) throws CDKException {
        return new SmilesGenerator(flavor).create(container);
    }

    /** A deep copy. */
    @Override
    public Molecule clone() {
        return new Molecule(copy(container));
    }

    /** A deep copy. */
    public Molecule cloneMolecule() {
        return clone();
    }

    /** Makes dest the part of this molecule made of the given atoms and the bonds between them. */
    public void clonecopy(int[] atoms, Molecule dest) {
        IAtomContainer c = copy(container);
        boolean[] keep = new boolean[c.getAtomCount()];
        for (int i : atoms) {
            keep[i] = true;
        }
        for (int i = keep.length - 1; i >= 0; i--) {
            if (!keep[i]) {
                c.removeAtom(i);
            }
        }
        dest.container = c;
    }

    /** Computes 2D (CDK StructureDiagramGenerator) or 3D (CDK ModelBuilder3D) coordinates; 0 does nothing. */
    public void clean(int dim, String opts) {
        try {
            if (dim == 2) {
                new StructureDiagramGenerator().generateCoordinates(container);
                for (IAtom a : container.atoms()) {
                    a.setPoint3d(null);
                }
            } else if (dim == 3) {
                ModelBuilder3D builder = ModelBuilder3D.getInstance(container.getBuilder());
                for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(container).atomContainers()) {
                    builder.generate3DCoordinates(part, false);
                }
            }
        } catch (CDKException | CloneNotSupportedException | IOException e) {
            throw new IllegalStateException("Cannot clean in " + dim + "D: " + e.getMessage(), e);
        }
    }

    /** 3, 2 or 0 by the coordinates the molecule has. */
    public int getDim() {
        return GeometryUtil.has3DCoordinates(container) ? 3 : GeometryUtil.has2DCoordinates(container) ? 2 : 0;
    }

    /** Sets an SD tag. */
    public void setProperty(String tag, String text) {
        container.setProperty(tag, text);
    }

    /** An object stored with setPropertyObject, null when none. */
    public Object getPropertyObject(String key) {
        return objects.get(key);
    }

    /** Stores an object with the molecule (never written out). */
    public void setPropertyObject(String key, Object value) {
        objects.put(key, value);
    }

    /** A number that changes when the graph changes (the hash of its SMILES, or SMARTS for a query). */
    public long getGrinvCC() {
        return toFormat("smarts").hashCode();
    }

    /** Writes the symmetry classes of the atoms to out: equal for symmetric atoms (CDK Canon.symmetry). */
    public void getGrinv(int[] out) {
        long[] classes = isQuery() ? querySymmetry() : Canon.symmetry(container, GraphUtil.toAdjList(container));
        for (int i = 0; i < container.getAtomCount(); i++) {
            out[i] = (int) classes[i];
        }
    }

    /** Symmetry classes of a query: its atoms and bonds become vertices told apart by their expressions. */
    private long[] querySymmetry() {
        IAtomContainer graph = new AtomContainer();
        List<String> kinds = new ArrayList<>();
        for (IAtom a : container.atoms()) {
            graph.addAtom(vertex(kinds, "a" + ((QueryAtom) AtomRef.deref(a)).getExpression()));
        }
        for (IBond b : container.bonds()) {
            graph.addAtom(vertex(kinds, "b" + ((QueryBond) BondRef.deref(b)).getExpression()));
            graph.addBond(container.indexOf(b.getBegin()), graph.getAtomCount() - 1, IBond.Order.SINGLE);
            graph.addBond(container.indexOf(b.getEnd()), graph.getAtomCount() - 1, IBond.Order.SINGLE);
        }
        return Canon.symmetry(graph, GraphUtil.toAdjList(graph));
    }

    private static IAtom vertex(List<String> kinds, String kind) {
        if (!kinds.contains(kind)) {
            kinds.add(kind);
        }
        IAtom v = new Atom();
        v.setAtomicNumber(kinds.indexOf(kind) + 2); // 1 would be taken for a hydrogen
        v.setImplicitHydrogenCount(0);
        return v;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    /** The number of atoms with the atomic number (hydrogen query atoms count as hydrogens). */
    public int getAtomCount(int atno) {
        int n = 0;
        for (MolAtom a : getAtomArray()) {
            if (a.getAtno() == atno) {
                n++;
            }
        }
        return n;
    }

    public MolAtom getAtom(int i) {
        return new MolAtom(this, container.getAtom(i));
    }

    public MolAtom[] getAtomArray() {
        MolAtom[] atoms = new MolAtom[container.getAtomCount()];
        for (int i = 0; i < atoms.length; i++) {
            atoms[i] = getAtom(i);
        }
        return atoms;
    }

    /** The index of the atom in this molecule, -1 when it is not one of its atoms. */
    public int indexOf(MolAtom atom) {
        return container.indexOf(atom.atom);
    }

    public boolean isReaction() {
        return false;
    }

    /** Adds the other molecule's atoms and bonds to this one. */
    public void fuse(Molecule other) {
        container.add(other.container);
        if (isQuery()) { // QueryAtomContainer.add leaves out the stereo elements
            for (IStereoElement se : other.container.stereoElements()) {
                container.addStereoElement(se);
            }
        }
    }

    /** The number of connected parts. */
    public int getFragCount() {
        return ConnectivityChecker.partitionIntoMolecules(container).getAtomContainerCount();
    }

    /** One molecule per connected part, sharing this molecule's atoms. */
    public Molecule[] convertToFrags() {
        List<Molecule> frags = new ArrayList<>();
        for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(container).atomContainers()) {
            frags.add(new Molecule(part));
        }
        return frags.toArray(new Molecule[0]);
    }

    /** The title, "" when none. */
    public String getName() {
        String title = container.getTitle();
        return title == null ? "" : title;
    }

    /** A deep copy of the container. */
    static IAtomContainer copy(IAtomContainer c) {
        try {
            IAtomContainer copy = c.clone();
            if (c instanceof QueryAtomContainer) { // its clone shares the original's list of stereo elements
                IAtomContainer q = new QueryAtomContainer(c.getBuilder());
                q.add(copy);
                q.addProperties(c.getProperties());
                Map<IAtom, IAtom> atoms = new HashMap<>();
                Map<IBond, IBond> bonds = new HashMap<>();
                for (int i = 0; i < c.getAtomCount(); i++) {
                    atoms.put(c.getAtom(i), q.getAtom(i));
                }
                for (int i = 0; i < c.getBondCount(); i++) {
                    bonds.put(c.getBond(i), q.getBond(i));
                }
                for (IStereoElement se : c.stereoElements()) {
                    q.addStereoElement(se.map(atoms, bonds));
                }
                return q;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
