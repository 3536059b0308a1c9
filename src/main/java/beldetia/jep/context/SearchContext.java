package beldetia.jep.context;

import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * Representation of a query - molecule pair. It has methods for setting and getting a target molecule and its
 * fingerprint and a query molecule and its fingerprint. Supports creating query - molecule hit map that is used for
 * parsing parameters that identifies a query atom.
 * 
 * <TABLE CELLPADDING=3 BORDER=0>
 * <TR>
 * <TD VALIGN=TOP>mol</TD>
 * <TD>The target molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>fingerprint</TD>
 * <TD>Returns fingerprint of the target molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>m(i)</TD>
 * <TD>Returns the atom index of the the query that have map i(>0). e.g: m(1) -> 4</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>hit(i)</TD>
 * <TD>The i(>=0). hit atom. That is the hit atom in the target that matches with the i. atom in the query.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>hitmap(i)</TD>
 * <TD>The i(>0). hit atom. That is the hit atom in the target that matches with the query atom that has atom mapping i.
 * </TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>target</TD>
 * <TD>The target molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>query</TD>
 * <TD>The query molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>tfingerprint</TD>
 * <TD>Returns fingerprint of the target molecule.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP>qfingerprint</TD>
 * <TD>Returns fingerprint of the query molecule.</TD>
 * </TR>
 * </TABLE>
 */
public class SearchContext extends MolContext {

    /**
     * Agent functions are not listed, but they still reach the parent callback.
     */
    public static String[] CFNS = { "mol", "fingerprint", "reactant", "product", "ratom", "patom", "target", "query",
            "m", "hit", "h", "hm", "hitmap", "tfingerprint", "qfingerprint" };
    /**
     * Size of the map-number table. Map numbers index it directly, so usable values are 1 to 1023.
     */
    final protected static int MAXMAPS = 1024;

    private Molecule query = null;
    private Molecule target = null;
    private int[] queryFingerprint = null;
    private int[] targetFingerprint = null;
    /**
     * map[n] is the query atom index that has atom map n, or -1. The table is filled with -1 by
     * setQuery and clear.
     */
    private int[] map = new int[MAXMAPS];
    /**
     * hit[i] is the target atom matched by query atom i. It stays null until setHit is called.
     */
    private int[] hit = null;

    /**
     * Returns names of the context functions defined in this parser context: mol, fingerprint, reactant, product,
     * ratom, patom, target, query, m, hit, h, hm, hitmap, tfingerprint, qfingerprint.
     * 
     * @return The names of the context functions defined in this parser context.
     */
    @Override
    public String[] getContextFunctionNames() {
        return CFNS;
    }

    /**
     * Returns value of registered context functions defined in this parser context:
     * 
     * @param method
     *            the name of the context function. ("mol", "target", "query", "fingerprint", "tfingerprint",
     *            "qfingerprint", "hitmap", "hm", "hit", "h", "m", and "reactant", "product", "ratom", "patom" of the
     *            target reaction).
     * @param arg
     *            argument of the context function.
     * @return The value of the context function with the given name and argument.
     */
    @Override
    public Object callback(String method, Object arg) {
        // Answers with the target field directly, without going through the parent's supplier.
        if (method.equalsIgnoreCase("target") || method.equalsIgnoreCase("mol")) {
            return target;
        } else if (method.equalsIgnoreCase("tfingerprint") || method.equalsIgnoreCase("fingerprint")) {
            // the fingerprint is defined only for the target
            return (target == arg) ? targetFingerprint : null;
        } else if (method.equalsIgnoreCase("query")) {
            // The query counts as defined if either it or its fingerprint is set, so this can
            // return null without an error.
            if (query == null && queryFingerprint == null) {
                return new ParseException("Undefined symbol: query");
            }
            return query;
        } else if (method.equalsIgnoreCase("qfingerprint")) {
            // the fingerprint is defined only for the query
            return getQueryFingerprint(arg);
        } else if (method.equalsIgnoreCase("m")) {
            if (query == null) {
                return new ParseException("Undefined symbol: query");
            }
            // the hit map is defined only for query atoms with non
            // zero atom maps
            int i = ((Number) arg).intValue();
            // The argument indexes map directly, so m(n) needs 0 <= n < MAXMAPS.
            if (map[i] == -1) {
                return new ParseException("Undefined map: " + i);
            }
            return new Integer(map[i]);
        } else if (method.equalsIgnoreCase("hit") || method.equalsIgnoreCase("h")) {
            if (hit == null) {
                return new ParseException("Undefined symbols: hit, h");
            }
            if (arg != null) {
                int i = ((Number) arg).intValue();
                // i must lie within the hit array. A target index outside the target gives null
                // rather than an error.
                int h = hit[i];
                return (isValidTargetAtomIndex(h)) ? new Integer(h) : null;
            }
            // With no argument, the whole hit array is returned.
            return hit;
        } else if (method.equalsIgnoreCase("hitmap") || method.equalsIgnoreCase("hm")) {
            // the hit map is defined only for query atoms with non
            // zero atom maps
            if (query == null || hit == null) {
                return new ParseException("Undefined symbols: hitmap, hm");
            }
            int i = ((Number) arg).intValue();
            if (map[i] == -1) {
                return new ParseException("Undefined map: " + i);
            }
            // Two steps: map number to query atom, then query atom to target atom. If query atom 4
            // has map 1 and hit[4] is 9, then hitmap(1) is 9.
            int h = hit[map[i]];
            return (isValidTargetAtomIndex(h)) ? new Integer(h) : null;
        }
        // Everything else, including reaction functions, goes to MolContext, which uses the
        // molecule passed to setTarget.
        return super.callback(method, arg);
    }

    private boolean isValidTargetAtomIndex(int i) {
        return i >= 0 && i < target.getAtomCount();
    }

    /**
     * Sets the given molecule as target molecule for the callbacks.
     * 
     * @param m
     */
    public void setTarget(Molecule m) {
        target = m;
        // Also registered as the parent's molecule, so reaction functions work when the target is
        // a reaction.
        setMolecule(m);
    }

    /**
     * 
     * @return the current target molecule for the callbacks
     */
    public Molecule getTarget() {
        return target;
    }

    /**
     * Sets the current query molecule for the callbacks. The atom map array is set according to this molecule.
     * 
     * @param m
     */
    public void setQuery(Molecule m) {
        query = m;
        // Entries from the previous query are cleared first, so stale map numbers read as
        // undefined.
        Arrays.fill(map, -1);
        // create a map for the query atoms with non zero atom maps
        if (query != null) {
            // Walking down from the last atom means a repeated map number keeps the lowest atom
            // index. Only zero is skipped, so every other map value must be a valid index into
            // map.
            for (int i = query.getAtomCount() - 1; i >= 0; i--) {
                int m0 = query.getAtom(i).getAtomMap();
                if (m0 != 0) {
                    map[m0] = i;
                }
            }
        }
    }

    /**
     * 
     * @return the current query molecule
     */
    public Molecule getQuery() {
        return query;
    }

    /**
     * Sets the fingerprint for the target molecule.
     * 
     * @param fp
     *            the fingerprint of the target molecule
     */
    public void setTargetFingerprint(int[] fp) {
        targetFingerprint = fp;
    }

    /**
     * 
     * @return the current target molecule fingerprint
     */
    public int[] getTargetFingerprint() {
        return targetFingerprint;
    }

    /**
     * Sets the fingerprint for the query molecule.
     * 
     * @param fp
     *            the fingerprint of the query molecule
     */
    public void setQueryFingerprint(int[] fp) {
        queryFingerprint = fp;
    }

    /**
     * 
     * @return the current query molecule fingerprint
     */
    public int[] getQueryFingerprint() {
        return queryFingerprint;
    }

    /**
     * 
     * @param arg
     *            query molecule that its fingerprint is looked for
     * @return the fingerprint array of the given molecule.
     */
    protected int[] getQueryFingerprint(Object arg) {
        // the fingerprint is defined only for the query
        return (query == arg) ? queryFingerprint : null;
    }

    /**
     * Sets the array as hit map for the current query - molecule pair. The atom at the 0. index of the hit map array is
     * the atom in the target that matches the 0. atom in the query. The array length is the number of atoms in the
     * query.
     * 
     * @param a
     *            the hit map array of the current query molecule - molecule pair
     */
    public void setHit(int[] a) {
        // The array is kept by reference.
        hit = a;
    }

    /**
     * Clears the current query and target molecules and the hit map.
     */
    @Override
    public void clear() {
        super.clear();
        // The query and target fingerprints are not reset here.
        Arrays.fill(map, -1);
        query = target = null;
        hit = null;
    }

}
