// Replacement for the toolkit's MolSearchOptions: the search settings that com.beldetia.search.SimpleSearcher
// hands on to CDK's substructure matching.
package beldetia.sss.search;

/** Search type and atom/stereo matching settings of a SimpleSearcher. */
public class MolSearchOptions {

    private final int searchType;
    private int stereoSearchType = 0;
    private int doubleBondStereoMatchingMode;
    private int radicalMatching;
    private int chargeMatching;
    private int isotopeMatching;
    private boolean exactQueryAtomMatching;

    /** Search type 2: substructure, 4: full structure (the query covers the whole target). */
    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    /** 1 ignores stereo; 0 (specific) and 2 (exact) keep only hits whose stereo agrees. */
    public void setStereoSearchType(int stereoSearchType) {
        this.stereoSearchType = stereoSearchType;
    }

    public int getStereoSearchType() {
        return stereoSearchType;
    }

    /** Kept as given: CDK checks the double bond stereo that the query specifies. */
    public void setDoubleBondStereoMatchingMode(int mode) {
        this.doubleBondStereoMatchingMode = mode;
    }

    /** 1: query and target atom radicals equal; 0: only where the query atom has one. */
    public void setRadicalMatching(int radicalMatching) {
        this.radicalMatching = radicalMatching;
    }

    public int getRadicalMatching() {
        return radicalMatching;
    }

    /** 1: query and target atom charges equal; 0: only where the query atom is charged. */
    public void setChargeMatching(int chargeMatching) {
        this.chargeMatching = chargeMatching;
    }

    public int getChargeMatching() {
        return chargeMatching;
    }

    /** 1: query and target atom isotopes equal; 0: only where the query atom has one. */
    public void setIsotopeMatching(int isotopeMatching) {
        this.isotopeMatching = isotopeMatching;
    }

    public int getIsotopeMatching() {
        return isotopeMatching;
    }

    /** Kept as given: CDK matches a SMARTS query atom by its expression only. */
    public void setExactQueryAtomMatching(boolean exact) {
        this.exactQueryAtomMatching = exact;
    }
}
