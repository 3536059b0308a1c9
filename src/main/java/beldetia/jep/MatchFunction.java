package beldetia.jep;

import beldetia.util.SearchAttributes;

/**
 * Base of the substructure matching functions: holds the search settings
 * that the configuration gives.
 */
public class MatchFunction extends ChemFunction {

    /** matching type: 0 match, 1 matchCount, 2 disjointMatchCount */
    protected int type;

    /** search attributes, null for the defaults */
    protected SearchAttributes attributes;

    /** standardizer applied before the search, may be null */
    protected Standardizer standardizer;

    /** fingerprint generator of the query screening, may be null */
    protected FingerprintGenerator fingerprintGenerator = null;

    /** the configuration's folder: query files are looked up relative to it */
    protected String dir = null;

    /** The constructor */
    public MatchFunction(Standardizer standardizer, int type, SearchAttributes attributes) {
        super(-1);
        this.standardizer = standardizer;
        this.type = type;
        this.attributes = attributes;
    }
}
