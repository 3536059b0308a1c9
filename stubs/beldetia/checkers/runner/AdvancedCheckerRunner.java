// Stand-in for the toolkit's structure checker: runs the checkers one after the other in the calling thread.
package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/** Runs the checkers a configuration names. */
public class AdvancedCheckerRunner implements CheckerRunner {

    private final List<StructureChecker> checkers;
    private Molecule mol;

    public AdvancedCheckerRunner(ConfigurationReader reader) {
        checkers = reader.getCheckers();
    }

    @Override
    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> results = new ArrayList<>();
        for (StructureChecker checker : checkers) {
            StructureCheckerResult result = checker.check(mol);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    @Override
    public List<StructureChecker> getCheckerConfiguration() {
        return checkers;
    }

    @Override
    public void fix() {
        for (StructureChecker checker : checkers) {
            if (checker.getDescriptor().getFixMode() == FixMode.FIX) {
                checker.fix(mol);
            }
        }
    }
}
