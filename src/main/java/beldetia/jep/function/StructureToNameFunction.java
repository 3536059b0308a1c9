/*
 * Converts a molecule to a name with the name export module. run takes a String argument as the
 * option list and a Molecule as input, or falls back to the context molecule. It pushes the
 * trimmed export text.
 */
package beldetia.jep.function;

import beldetia.formats.MFileFormatUtil;
import beldetia.jep.ChemFunction;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.Stack;

public class StructureToNameFunction extends ChemFunction {
    private static final long serialVersionUID = 6983879029407626651L;

    public StructureToNameFunction() {
        super(-1);
    }

    public void run(Stack stack) throws ParseException {
        Molecule mol = null;
        // Default options, replaced as a whole by a string argument rather than merged with it.
        String nameOptions = "i,ascii";

        for (int i = curNumberOfParameters - 1; i >= 0; i--) {
            Object param = stack.pop();
            if (param instanceof String) {
                nameOptions = (String) param;
            } else if (param instanceof Molecule) {
                mol = (Molecule) param;
            } else {
                throw new ParseException("Illegal argument: " + param);
            }
        }

        if (mol == null) {
            mol = (Molecule) callback("mol", null);
            if (mol == null) {
                throw new ParseException("No input molecule.");
            }
        }
        stack.push(getName(mol, nameOptions));
    }

    private String getName(Molecule mol, String nameOptions) {
        try {
            final MolExportModule mod =
                    MFileFormatUtil.createExportModule("name");
            // The options follow the format name, and a new module is created on every call.
            mod.open("name:" + nameOptions);

            return ((String) mod.convert(mol)).trim();

        } catch (MolExportException mee) {
            // Export failures become an unchecked RuntimeException that carries only the message,
            // not a ParseException.
            throw new RuntimeException(mee.getMessage());
        }
    }
}
