package beldetia.jep;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Parameters are set first and then apply to every following check call until they are set again.
 * A mismatch only returns false; ConditionException is for real errors.
 */
@Deprecated
@PublicAPI
public interface MolCondition {

    /**
     * Sets the parameters for the next check(Molecule) invocation(s).
     * 
     * @param parameters
     *            Any non-null String without leading/traling whitespaces. The interface implementation class has to parse
     *            out its use from the parameters.
     * @throws ConditionException
     *             When encountering error during the parameterization.
     */
    public void setParameters(String parameters) throws ConditionException;

    /**
     * Does this condition satisfying with this molecule. When implementing this function the method should perform the
     * the real magic of this class and should check this molecule against the specified parameters.
     * 
     * @param mol
     *            a particular molecule to be checked
     * @return true is molecule match the parametrized condition, false otherwise.
     * @throws ConditionException
     *             When encountering serious error during the check. Ordinary mismatches are not errors and only return
     *             false.
     */
    public boolean check(Molecule mol) throws ConditionException;

}
