/*
 * Runs the configured structure checkers on a molecule, as Check does, but pushes the total number
 * of reported errors as an integer instead of a text verdict. The arguments are a configuration
 * string and an optional molecule; without a molecule the "mol" callback is used, and if that
 * yields none it is an error.
 */
package beldetia.jep.function;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Stack;

public class CheckErrorCount extends ChemFunction {

	private static final long serialVersionUID = 1L;

	public CheckErrorCount() {
		super(-1);
	}
	
	@Override
	public void run(Stack stack) throws ParseException {
		Molecule mol = null;
		String config = null;

		for (int i = curNumberOfParameters - 1; i >= 0; --i) {
			Object param = stack.pop();
			if (param instanceof String) {
				config = (String)param;
			} else if (param instanceof Molecule) {
				mol = (Molecule)param;
			} else {
				throw new ParseException("Illegal argument: " + param);
			}
		}
		if (mol == null) {
			mol = (Molecule)callback("mol", null);
			if (mol == null) {
				throw new ParseException("No input molecule.");
			}
		}

		ConfigurationReader reader = ConfigurationIOUtility.initializeReader(config);

		CheckerRunner runner = new AdvancedCheckerRunner(reader);
		runner.setMolecule(mol);
		List<StructureCheckerResult> results = runner.checkAndWait();
		int totalErrors = 0;
		for (StructureCheckerResult result: results) {
			// Results that carry their own error count contribute that count. Any other result
			// counts the atoms and bonds it flags, with a null list counting as zero, so a result
			// flagging 2 atoms and 1 bond adds 3.
			if (result instanceof DefaultStructureCheckerResult) { 
				totalErrors += ((DefaultStructureCheckerResult)result).getErrorCount();
			} else {
				int atoms = result.getAtoms() != null ? result.getAtoms().size() : 0;
				int bonds = result.getBonds() != null ? result.getBonds().size() : 0;
				totalErrors += atoms + bonds;
			}
		}
		stack.push(totalErrors);
	}

}
