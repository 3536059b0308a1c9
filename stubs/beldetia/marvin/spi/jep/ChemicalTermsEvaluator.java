// Stand-in for the host's service interface: the host program that loads this plug-in is not part of
// this project; it finds an implementation with java.util.ServiceLoader and calls evaluate.
package beldetia.marvin.spi.jep;

import beldetia.struc.Molecule;

/** The service a host loads to evaluate Chemical Terms expressions on its molecules. */
public interface ChemicalTermsEvaluator {

    /** Evaluates the expression on the molecule and returns the result as text. */
    String evaluate(String expression, Molecule mol) throws Exception;
}
