/*
 * Runs the structure checkers described by a configuration string on a molecule and pushes a text
 * verdict. The configuration and the molecule may come in either order, and the molecule falls
 * back to the "mol" callback. ConfigurationIOUtility turns the string into a reader, which an
 * AdvancedCheckerRunner then uses.
 */
package beldetia.jep.function;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Stack;

public class Check extends ChemFunction {

	public Check() {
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
		StringBuilder sb = new StringBuilder();
		if (results.size() > 0) {
			for (StructureCheckerResult structureCheckerResult : results) {
				String name = structureCheckerResult.getSource().getDescriptor().getCustomName();
				// Without a custom name on the checker descriptor, the result's own name is used.
				if (name == null) {
					name = structureCheckerResult.getName();
				}
				// Each finding is prefixed with ", ", so the pushed text reads like "failed, Name
				// A: desc A, Name B: desc B"; with no findings it is just "passed".
				sb.append(", " + name + ": " + structureCheckerResult.getDescription());
			}
		}
		stack.push(results.size() > 0 ? "failed" + sb.toString(): "passed");
	}

}
