package beldetia.jep;

import beldetia.formats.MolImporter;
import beldetia.jep.context.MolContext;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Shared test helpers: molecules read from text, expressions evaluated as a library caller does. */
final class TestMols {

    private TestMols() {
    }

    /** The first molecule of the text (SMILES lines, a molfile, an SDF, RXN or RGfile). */
    static Molecule mol(String text) throws Exception {
        MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        try {
            return importer.read();
        } finally {
            importer.close();
        }
    }

    /** Evaluates the expression with the built-in configuration on the molecule read from the text. */
    static Object eval(String expression, String molText) throws Exception {
        return eval(new Evaluator(), expression, molText);
    }

    /** Evaluates the expression with the given evaluator on the molecule read from the text (none when null). */
    static Object eval(Evaluator evaluator, String expression, String molText) throws Exception {
        ChemJEP jep = evaluator.compile(expression, MolContext.class);
        return jep.evaluate(molText == null ? null : new MolContext(mol(molText)));
    }

    /** The result as Evaluator.main prints it (two fraction digits). */
    static String text(String expression, String molText) throws Exception {
        return EvaluatorUtils.toString(eval(expression, molText));
    }
}
