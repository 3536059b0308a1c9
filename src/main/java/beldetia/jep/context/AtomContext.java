package beldetia.jep.context;

import beldetia.nfunk.jep.ParseException;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Parameter context for chemistry related parsing. It has parameters for molecule, molecule fingerprint and atom.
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
 * <TD VALIGN=TOP>atom</TD>
 * <TD>The current atom, which is implied by the SMARTS atom</TD>
 * </TR>
 * </TABLE>
 */
@PublicAPI
public class AtomContext extends MolContext {

    /**
     * Reaction names are not listed here, but the parent callback still answers them.
     */
    public static String[] CFNS = { "mol", "fingerprint", "atom" };
    /**
     * -1 means no atom is set, and clear restores it.
     */
    private int atom = -1;

    /**
     * Returns names of the context functions defined in this parser context: mol, fingerprint, atom.
     * 
     * @return The names of the context functions defined in this parser context.
     */
    @Override
    public String[] getContextFunctionNames() {
        return CFNS;
    }

    @Override
    public Object callback(String method, Object arg) {
        // Parent functions take priority. Only a null from the parent lets "atom" be handled here.
        Object result = super.callback(method, arg);
        if (result != null) {
            return result;
        } else if (method.equalsIgnoreCase("atom")) {
            if (atom == -1) {
                // The error is returned as a value, not thrown, like the other context callbacks.
                return new ParseException("Undefined symbol: atom");
            }
            return new Integer(atom);
        }
        return null;
    }

    /**
     * Sets the current atom as seed for the callbacks. It should be set before each evaluation.
     * 
     * @param a
     *            the current atom index
     */
    public void setAtom(int a) {
        // Any index is accepted; only -1 is treated as unset.
        atom = a;
    }

    /**
     * 
     * @return the current atom as seed for the callbacks
     */
    public int getAtom() {
        return atom;
    }

    /**
     * Clears the current molecule with its fingerprint and the current atom.
     */
    @Override
    public void clear() {
        super.clear();
        atom = -1;
    }

}
