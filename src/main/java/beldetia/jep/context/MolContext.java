package beldetia.jep.context;

import beldetia.jep.ChemContext;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;

/**
 * Parser context for chemistry related parsing. Molecule functions and constants defined by this context:
 * 
 * <TABLE CELLPADDING=3 BORDER=0>
 * <TR>
 * <TD VALIGN=TOP>mol</TD>
 * <TD>The query molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>fingerprint</TD>
 * <TD>Returns fingerprint of the given molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>Reactions</TD>
 * <TD>Reactions also can be processed.<br/>
 * For details see {@link ReactionContext}</TD>
 * </TR>
 * </TABLE>
 * 
 */
@PublicAPI
public class MolContext implements ChemContext {

    /**
     * Names advertised to the parser. The reaction names are answered by delegating to
     * ReactionContext.
     */
    private static String[] CFNS = { "mol", "fingerprint", "reactant", "product", "agent", "ratom", "patom", "aatom" };
    /**
     * These instances are shared by every context, so a change to either one would be seen
     * everywhere.
     */
    private static final Molecule EMPTY_MOLECULE = new Molecule();
    private static final RxnMolecule EMPTY_REACTION = new RxnMolecule();

    private Supplier<Molecule> supplier = null;
    private int[] fingerprint = null;
    private ReactionContext reactionContext = new ReactionContext();

    /**
     * Constructs an empty context with no target molecule nor its fingerprint.
     */
    public MolContext() {
    }

    /**
     * Constructs a context with the given molecule as target molecule for the callbacks.
     * 
     * @param mol
     */
    public MolContext(Molecule mol) {
        this();
        setMolecule(mol);
    }

    /**
     * Returns names of the context functions defined in this parser context: mol, fingerprint, reactant, product,
     * agent, ratom, patom, aatom.
     * 
     * @return The names of the context functions defined in this parser context.
     */
    @Override
    public String[] getContextFunctionNames() {
        return CFNS;
    }

    /**
     * Returns value of registered context functions and fallbacks to {@link ReactionContext} if no match is found.
     * 
     * @param method
     * @param arg
     *            argument(s) of the context function.
     * @return The value of the context function with the given name and argument(s).
     */
    @Override
    public Object callback(String method, Object arg) {
        // Derives the reaction from the supplier at most once per supplier, before any lookup.
        initialize();

        if (method.equalsIgnoreCase("mol")) {
            return getMolecule();
        } else if (method.equalsIgnoreCase("fingerprint")) {
            return getFingerprint(arg);
        } else if (Arrays.asList(ReactionContext.CFNS).contains(method)) {
            if (!reactionContext.isEmpty()) {
                return reactionContext.callback(method, arg);
            } else {
                return EMPTY_MOLECULE;
            }
        }

        // Null tells subclasses that the name was not handled here.
        return null;
    }

    /**
     * Sets the current molecule as target molecule for the callbacks.
     * 
     * @param mol
     */
    public void setMolecule(final Molecule mol) {
        // Wraps the molecule in a fixed supplier, so both setters share one reset path.
        setSupplier(Suppliers.ofInstance(mol));
    }

    public void setSupplier(Supplier<Molecule> supplier) {
        this.supplier = supplier;
        // Resetting init makes the next lookup derive the reaction again from the new supplier.
        reactionContext.clear();
        init = false;
    }

    // initialize reaction context only once
    private boolean init = false;

    private void initialize() {
        if (!init) {
            if (supplier != null) {
                // The supplier is first pulled here, so a lazy supplier reads input only when a
                // function is first evaluated.
                final Molecule molecule = supplier.get();
                reactionContext.setReaction(convertMoleculeToReaction(molecule));
            }
            init = true;
        }
    }

    /**
     * Null and non-reaction molecules map to the shared empty reaction. For an RgMolecule the
     * reaction is its root.
     */
    private RxnMolecule convertMoleculeToReaction(Molecule molecule) {
        if (molecule != null && molecule.isReaction()) {
            if (molecule instanceof RgMolecule) {
                final RgMolecule rgMolecule = (RgMolecule) molecule;
                return (RxnMolecule) rgMolecule.getRoot();
            } else {
                return (RxnMolecule) molecule;
            }
        }

        return EMPTY_REACTION;
    }

    /**
     * 
     * @return the current molecule
     */
    public Molecule getMolecule() {
        initialize();
        // A loaded reaction is returned as is. Otherwise the supplier is asked again, which may
        // return a fresh clone each time.
        if (!reactionContext.isEmpty()) {
            return reactionContext.getReaction();
        } else if (supplier != null) {
            return supplier.get();
        } else {
            return null;
        }
    }

    /**
     * Sets the fingerprint for the target molecule.
     * 
     * @param fp
     *            the fingerprint of the target molecule
     */
    public void setFingerprint(int[] fp) {
        fingerprint = fp;
    }

    /**
     * 
     * @return the current fingerprint
     */
    public int[] getFingerprint() {
        return fingerprint;
    }

    /**
     * 
     * @param arg
     *            molecule that its fingerprint is looked for
     * @return the fingerprint array of the given molecule.
     */
    protected int[] getFingerprint(Object arg) {
        // the fingerprint is defined only for the target
        return getMolecule() == arg ? fingerprint : null;
    }

    /**
     * Clears the current molecule with its fingerprint and the reaction context.
     */
    @Override
    public void clear() {
        // init is left as it is. With no supplier, lookups return null until setSupplier or
        // setMolecule resets it.
        supplier = null;
        fingerprint = null;
        reactionContext.clear();
    }

}
