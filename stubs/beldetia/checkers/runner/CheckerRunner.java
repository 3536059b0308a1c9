// Stand-in for the toolkit's structure checker: runs the configured checkers on one molecule.
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.List;

/** Runs checkers on a molecule and fixes it. */
public interface CheckerRunner {

    void setMolecule(Molecule mol);

    /** One result for each checker that found something. */
    List<StructureCheckerResult> checkAndWait();

    List<StructureChecker> getCheckerConfiguration();

    /** Repairs the molecule in place with each checker whose fix mode is FIX. */
    void fix();
}
