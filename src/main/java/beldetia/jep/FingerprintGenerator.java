package beldetia.jep;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Single-method contract. The returned int array is the fingerprint form that the contexts in this
 * package store.
 */
@PublicAPI
public interface FingerprintGenerator {

    /**
     * Generates fingerprint for query molecule.
     * 
     * @param mol
     *            Molecule to generate fingerprint for.
     * @return Fingerprint integer array of the submitted molecule.
     */
    public int[] getFingerprint(Molecule mol);

}
