package beldetia.jep.function;

/**
 * A result cached in a molecule property, valid while the molecule's graph invariant hash is the same.
 */
public class MoleculeData {

    private final long grinvCC;

    /** The constructor */
    public MoleculeData(long grinvCC) {
        this.grinvCC = grinvCC;
    }

    /** Returns the graph invariant hash of the molecule the result belongs to. */
    public long getGrinvCC() {
        return grinvCC;
    }
}
