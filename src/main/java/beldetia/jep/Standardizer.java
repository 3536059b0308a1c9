package beldetia.jep;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Implementations must keep atom-map values through standardization, because the parser reads them
 * to locate atoms in the result. getNewToOld and getOldToNew may return null.
 */
@PublicAPI
public interface Standardizer {

    /**
     * Standardize molecule.
     * 
     * @param mol
     *            Molecule to be standardizer IMPORTANT: All implementing classes must consider and maintain the atom
     *            mapping information in the procedure if it exists, and the parser uses this information to extract
     *            the new molecule.
     * @return Standardized molecule.
     */
    Molecule standardize(Molecule mol) throws Exception;

    /**
     * Get new to old array that is produced by the Standardizer class. Array[i] contains the original atom index what
     * the i. atom in the new molecule built from. If implementing this interface, then pass null, as implementation is
     * not necessary at this point
     */
    public int[] getNewToOld();

    /**
     * Get old to new array that is produced by the Standardizer class. Array[i] contains the new atom index what the i.
     * atom in the original molecule transformed into. If implementing this interface, then pass null, as implementation
     * is not necessary at this point
     */
    public int[] getOldToNew();

}
