/*
 * Pulls at most one molecule from the iterator on the first get and caches it, optionally
 * returning a clone on each call. It also records whether get was ever called.
 */
package beldetia.jep;

import beldetia.struc.Molecule;

import com.google.common.base.Supplier;

public class MoleculeSupplier implements Supplier<Molecule> {

    private final MolInputIterator it;
    private final boolean clone;

    private boolean executed = false;
    private Molecule mol = null;

    public MoleculeSupplier(MolInputIterator it, boolean clone) {
        this.it = it;
        this.clone = clone;
    }

    public MoleculeSupplier(MolInputIterator it) {
        this(it, false);
    }

    @Override
    public Molecule get() {
        executed = true;
        // While the iterator stays empty, each get returns null and checks hasNext again.
        if (mol == null && it.hasNext()) {
            mol = it.next();
        }
        return clone && mol != null ? mol.clone() : mol;
    }

    public boolean isExecuted() {
        return executed;
    }

}
