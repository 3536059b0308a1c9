// Replacement for the toolkit's RxnMolecule: reactants, products and agents as Molecules; as a molecule it holds
// the atoms and bonds of all of them, and its SMILES is CDK's reaction SMILES.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.silent.Reaction;
import org.openscience.cdk.smiles.SmilesGenerator;

/** A reaction; component types: 0 reactant, 1 product, 2 agent. */
public class RxnMolecule extends Molecule {

    private final List<List<Molecule>> components = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

    /** An empty reaction. */
    public RxnMolecule() {
    }

    public int getReactantCount() {
        return components.get(0).size();
    }

    public int getProductCount() {
        return components.get(1).size();
    }

    public int getAgentCount() {
        return components.get(2).size();
    }

    public Molecule getReactant(int i) {
        return components.get(0).get(i);
    }

    public Molecule getProduct(int i) {
        return components.get(1).get(i);
    }

    public Molecule getAgent(int i) {
        return components.get(2).get(i);
    }

    public Molecule[] getReactants() {
        return components.get(0).toArray(new Molecule[0]);
    }

    public Molecule[] getProducts() {
        return components.get(1).toArray(new Molecule[0]);
    }

    public Molecule[] getAgents() {
        return components.get(2).toArray(new Molecule[0]);
    }

    /** Adds a component of the type (0 reactant, 1 product, 2 agent). */
    public void addComponent(Molecule mol, int type) {
        components.get(type).add(mol);
        container.add(mol.getContainer());
    }

    /** Removes the i-th component of the type. */
    public void removeComponent(int type, int i) {
        container.remove(components.get(type).remove(i).getContainer());
    }

    /** True when the reaction has no components. */
    public boolean isEmpty() {
        return components.stream().allMatch(List::isEmpty);
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    /** Reaction SMILES. */
    @Override
    String smiles(int flavor) throws CDKException {
        IReaction r = new Reaction();
        components.get(0).forEach(m -> r.addReactant(m.getContainer()));
        components.get(1).forEach(m -> r.addProduct(m.getContainer()));
        components.get(2).forEach(m -> r.addAgent(m.getContainer()));
        return new SmilesGenerator(flavor).create(r);
    }

    /** A deep copy of the components, with the title and SD tags. */
    @Override
    public RxnMolecule clone() {
        RxnMolecule r = new RxnMolecule();
        for (int type = 0; type < 3; type++) {
            for (Molecule m : components.get(type)) {
                r.addComponent(m.clone(), type);
            }
        }
        r.container.addProperties(container.getProperties());
        return r;
    }
}
