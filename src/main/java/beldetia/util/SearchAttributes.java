package beldetia.util;

import java.io.Serializable;

/**
 * Holds the settings that define the search mode used during structural
 * queries of molecules.<br>
 *
 * {@code stereoSearch}: whether stereo information is taken into account.
 * Default value is true.<br>
 *
 * {@code doubleBondStereoMatchingMode}: the method used to match double bond
 * stereo properties.
 * Default value is 1.<br>
 *
 * {@code subgraphSearch}: whether substructure (true) or exact (false) type
 * search is applied.
 * Default value is true.<br>
 *
 * {@code exactAtomMatching}: whether atom types are matched exactly.
 * Default value is false.<br>
 *
 * {@code exactStereoMatching}: whether exact matching mode is used for
 * stereocenters and double bonds.
 * Default value is false.<br>
 *
 * {@code orderSensitiveSearch}: whether order sensitive search is done.
 * Default value is false.<br>
 */


@Deprecated
public class SearchAttributes implements Serializable {
   
	/**
	 * These fields make up the default serial form, so renaming or retyping them changes what
	 * serialized instances contain.
	 */
	private boolean stereoSearch;
	private int doubleBondStereoMatchingMode;
	private boolean subgraphSearch;
	private boolean exactAtomMatching;
	private boolean exactStereoMatching;
	private boolean orderSensitiveSearch;


        /**
	 * Creates search attributes with the default settings.
	 */	
    public SearchAttributes() {
		// These defaults must stay in step with the values listed in the class comment and in the
		// isOrderSensitiveSearch comment.
		stereoSearch=true;
		doubleBondStereoMatchingMode=1;
		subgraphSearch=true;
		exactAtomMatching=false;
		exactStereoMatching=false;
		orderSensitiveSearch=false;
		
    }
    
    /**
     * Setters are independent: turning stereo search off leaves the double bond mode and the exact
     * stereo flag unchanged.
     */
    public void setStereoSearch(boolean stereoSearch) {
        this.stereoSearch = stereoSearch;
    }
   

    /**
     * Any int is stored as given; no range is checked here.
     */
    public void setDoubleBondStereoMatchingMode(int doubleBondStereoMatchingMode) {
        this.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
    }


    public void setSubgraphSearch(boolean subgraphSearch) {
        this.subgraphSearch = subgraphSearch;
    }


    public void setExactAtomMatching(boolean exactAtomMatching) {
        this.exactAtomMatching = exactAtomMatching;
    }


    public void setExactStereoMatching(boolean exactStereoMatching) {
        this.exactStereoMatching = exactStereoMatching;
    }


    public void setOrderSensitiveSearch(boolean orderSensitiveSearch) {
        this.orderSensitiveSearch = orderSensitiveSearch;
    }



    /**
     *
     * @return  whether stereo information is taken into account
     */
    public boolean isStereoSearch()
    {
	    return stereoSearch;
    }

	
	    /**
     *
     * @return double bond stereo matching mode
     */
    public int getDoubleBondStereoMatchingMode()
    {
	    return doubleBondStereoMatchingMode;
    }

    /**
     *
     * @return subgraphSearch - whether substructure (true) or exact (false)
     * type search is applied
     */
    public boolean isSubgraphSearch()
    {
	    return subgraphSearch;
    }

    /**
     *
     * @return exactAtomMatching - whether atom types are matched exactly
     */
    public boolean isExactAtomMatching()
    {
	    return exactAtomMatching;
    }


    /**
     *
     * @return exactStereoMatching - whether exact matching mode is used for
     * stereocenters and double bonds
     */
    public boolean isExactStereoMatching()
    {
	    return exactStereoMatching;
    }


    /**
     * Default value is false.<br>
     *
     * @return  whether order sensitive search is done
     */
    public boolean isOrderSensitiveSearch(){
   	  return orderSensitiveSearch;
    }
}
