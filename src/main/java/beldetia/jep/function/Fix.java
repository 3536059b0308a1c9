/*
 * Applies the fixes of the configured structure checkers to a molecule and pushes that same
 * molecule object. Argument handling and the "mol" callback fallback match Check.
 */
package beldetia.jep.function;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.Stack;

public class Fix extends ChemFunction {

	public Fix() {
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
		// Checkers whose fix mode is ASK are switched to FIX before the runner fixes, so their
		// fixes are applied without confirmation; other modes are left as they are.
		for (StructureChecker checker : runner.getCheckerConfiguration()) {
			if (FixMode.ASK.equals(checker.getDescriptor().getFixMode())) {
				checker.getDescriptor().setFixMode(FixMode.FIX);
			}
		}
		
		runner.setMolecule(mol);
		runner.fix();
		// The molecule handed to the runner is pushed, so the result reflects whatever the runner
		// changed in it.
		stack.push(mol);
	}

}
