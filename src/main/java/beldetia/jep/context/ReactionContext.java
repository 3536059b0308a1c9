package beldetia.jep.context;

import beldetia.jep.ChemContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser context for reaction related parsing. Feature functions and constants defined for reactions:
 * <TABLE CELLPADDING=3 BORDER=0>
 * <TR>
 * <TD VALIGN=TOP>reactant(i)</TD>
 * <TD>The i(>=0). reactant. Reactants are indexed from 0.
 * </TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>product(i)</TD>
 * <TD>The i(>=0). product. Products are indexed from 0.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>agent(i)</TD>
 * <TD>The i(>=0). agent. Agents are indexed from 0.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>ratom</TD>
 * <TD>The reactant atom.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>patom</TD>
 * <TD>The product atom.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>aatom</TD>
 * <TD>The agent atom.</TD>
 * </TR>
 * </TABLE>
 */
@PublicAPI
public class ReactionContext implements ChemContext {

    private static final long serialVersionUID = -9162272287141708299L;
    public static final String REACTANT = "reactant";
    public static final String PRODUCT = "product";
    public static final String AGENT = "agent";
    public static final String RATOM = "ratom";
    public static final String PATOM = "patom";
    public static final String AATOM = "aatom";
    /**
     * MolContext checks membership in this array to decide delegation, so a new reaction function
     * must be added here as well.
     */
    public static String[] CFNS = { REACTANT, PRODUCT, AGENT, RATOM, PATOM, AATOM };

    /**
     * Null until a reaction is set. The reactant, product and agent lookups need a non-null
     * reaction.
     */
    private RxnMolecule reaction = null;
    /**
     * Keys are atom map numbers. Only positive maps are stored, and when a map number repeats the
     * last atom visited wins.
     */
    private final Map<Integer, MolAtom> reactantAtomMapping = new HashMap<Integer, MolAtom>();
    private final Map<Integer, MolAtom> productAtomMapping = new HashMap<Integer, MolAtom>();
    private final Map<Integer, MolAtom> agentAtomMapping = new HashMap<Integer, MolAtom>();

    public ReactionContext() {
    }

    public ReactionContext(RxnMolecule reaction) {
        setReaction(reaction);
    }

    /**
     * The argument is ignored; this behaves like the no-argument constructor.
     */
    @Deprecated
    public ReactionContext(boolean copy) {
    }

    @Override
    public String[] getContextFunctionNames() {
        return CFNS;
    }

    /**
     * Returns value of registered context functions defined in this parser context:
     *
     * @param method
     *            the name of the context function. (reactant, product, agent, ratom, patom, aatom)
     * @param arg
     *            argument of the context function.
     * @return The value of the context function with the given name and argument.
     */
    @Override
    public Object callback(String method, Object arg) {
        if (REACTANT.equalsIgnoreCase(method)) {
            // The argument must be a Number and fractional values are truncated, so reactant(1.7)
            // returns reactant 1.
            final int i = ((Number) arg).intValue();
            if (i >= 0 && i < reaction.getReactantCount()) {
                return reaction.getReactant(i);
            } else {
                // An out-of-range index returns a ParseException as a value rather than throwing
                // it.
                return new ParseException("Undefined symbol: reactant(" + i + ")");
            }
        } else if (PRODUCT.equalsIgnoreCase(method)) {
            final int i = ((Number) arg).intValue();
            if (i >= 0 && i < reaction.getProductCount()) {
                return reaction.getProduct(i);
            } else {
                return new ParseException("Undefined symbol: product(" + i + ")");
            }
        } else if (AGENT.equalsIgnoreCase(method)) {
            final int i = ((Number) arg).intValue();
            if (i >= 0 && i < reaction.getAgentCount()) {
                return reaction.getAgent(i);
            } else {
                return new ParseException("Undefined symbol: agent(" + i + ")");
            }
        } else if (RATOM.equalsIgnoreCase(method)) {
            final int m = ((Number) arg).intValue();
            // Lookup is by atom map number, not atom index. Map 0 is never present.
            final MolAtom ratom = reactantAtomMapping.get(m);
            return ratom != null ? ratom : new ParseException("Undefined symbol: ratom(" + m + ")");
        } else if (PATOM.equalsIgnoreCase(method)) {
            final int m = ((Number) arg).intValue();
            final MolAtom patom = productAtomMapping.get(m);
            return patom != null ? patom : new ParseException("Undefined symbol: patom(" + m + ")");
        } else if (AATOM.equalsIgnoreCase(method)) {
            final int m = ((Number) arg).intValue();
            final MolAtom patom = agentAtomMapping.get(m);
            return patom != null ? patom : new ParseException("Undefined symbol: aatom(" + m + ")");
        }
        return null;
    }

    /**
     * Sets the reaction as the current reaction to process.
     *
     * @param r
     *            current reaction.
     */
    public void setReaction(RxnMolecule r) {
        // All three mappings are rebuilt from r, which must be non-null because each update walks
        // its components.
        reaction = r;
        updateProductMapping();
        updateReactantMapping();
        updateAgentMapping();
    }

    /**
     * @return the current reaction.
     */
    public RxnMolecule getReaction() {
        return reaction;
    }

    /**
     * Sets the identified reactants of the reaction.
     *
     * @param r
     */
    @Deprecated
    public void setReactants(Molecule[] r) {
        // Removes reactants in place, using the same component type that addComponent is given
        // below. The atom mappings are not rebuilt here.
        if (reaction != null) {
            while (reaction.getReactantCount() > 0) {
                reaction.removeComponent(0, 0);
            }
        } else {
            reaction = new RxnMolecule();
        }
        for (Molecule mol : r) {
            reaction.addComponent(mol, 0);
        }
    }

    /**
     * Sets the identified products of the reaction.
     *
     * @param p
     */
    @Deprecated
    public void setProducts(Molecule[] p) {
        // Same as setReactants, but for products. The atom mappings are not rebuilt here.
        if (reaction != null) {
            while (reaction.getProductCount() > 0) {
                reaction.removeComponent(1, 0);
            }
        } else {
            reaction = new RxnMolecule();
        }
        for (Molecule mol : p) {
            reaction.addComponent(mol, 1);
        }
    }

    private void updateReactantMapping() {
        reactantAtomMapping.clear();
        for (Molecule mol : reaction.getReactants()) {
            for (MolAtom atom : mol.getAtomArray()) {
                if (atom.getAtomMap() > 0) {
                    reactantAtomMapping.put(atom.getAtomMap(), atom);
                }
            }
        }
    }

    private void updateProductMapping() {
        productAtomMapping.clear();
        for (Molecule mol : reaction.getProducts()) {
            for (MolAtom atom : mol.getAtomArray()) {
                if (atom.getAtomMap() > 0) {
                    productAtomMapping.put(atom.getAtomMap(), atom);
                }
            }
        }
    }

    private void updateAgentMapping() {
        agentAtomMapping.clear();
        for (Molecule mol : reaction.getAgents()) {
            for (MolAtom atom : mol.getAtomArray()) {
                if (atom.getAtomMap() > 0) {
                    agentAtomMapping.put(atom.getAtomMap(), atom);
                }
            }
        }
    }

    /**
     * Sets the array of reactant atoms as atom map, indexed by map number.
     *
     * @param ma
     *            array of the reactant atoms
     */
    @Deprecated
    public void setReactantAtomsByMap(MolAtom[] ma) {
        // The array index is taken as the map number, so ma[3] becomes ratom(3). Null slots are
        // skipped. This replaces the reaction-derived mapping until the next setReaction.
        reactantAtomMapping.clear();
        for (int i = 0; i < ma.length; i++) {
            if (ma[i] != null) {
                reactantAtomMapping.put(i, ma[i]);
            }
        }
    }

    /**
     * Sets the array of product atoms as atom map, indexed by map number.
     *
     * @param ma
     *            array of the product atoms
     */
    @Deprecated
    public void setProductAtomsByMap(MolAtom[] ma) {
        productAtomMapping.clear();
        for (int i = 0; i < ma.length; i++) {
            if (ma[i] != null) {
                productAtomMapping.put(i, ma[i]);
            }
        }
    }

    /**
     *
     * @return true if the current reaction is null or empty, false otherwise.
     */
    public boolean isEmpty() {
        // Also true when no reaction has been set. MolContext uses this to choose between the
        // reaction and the plain molecule.
        return reaction == null || reaction.isEmpty();
    }

    /**
     * Clears the current reaction and the reactant, product and agent atom mappings.
     */
    @Override
    public void clear() {
        // After clearing, reactant, product and agent lookups need a new setReaction first.
        reaction = null;
        reactantAtomMapping.clear();
        productAtomMapping.clear();
        agentAtomMapping.clear();
    }

}
