package beldetia.jep;

import beldetia.formats.MolImporter;
import beldetia.jep.context.MolContext;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Shared test helpers: molecules read from text, expressions evaluated as a library caller does. */
final class TestMols {

    /** An RGfile titled Markush: ethyl-R1 with R1 = OH or NH2. */
    static final String RGFILE = "$MDL  REV  1\n$MOL\n$HDR\nMarkush\n\n\n$END HDR\n$CTAB\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n" + atom("C") + atom("C") + atom("R#")
            + "  1  2  1  0\n  2  3  1  0\nM  RGP  1   3   1\nM  END\n$END CTAB\n$RGP\n  1\n"
            + "$CTAB\n  1  0  0  0  0  0  0  0  0  0999 V2000\n" + atom("O") + "M  APO  1   1   1\nM  END\n$END CTAB\n"
            + "$CTAB\n  1  0  0  0  0  0  0  0  0  0999 V2000\n" + atom("N") + "M  APO  1   1   1\nM  END\n$END CTAB\n"
            + "$END RGP\n$END MOL\n";

    /** A molfile atom line at the origin. */
    static String atom(String symbol) {
        // The V2000 atom block is fixed-column, so the padding around the symbol must stay exactly
        // as it is.
        return "    0.0000    0.0000    0.0000 " + symbol + "   0  0  0  0  0  0  0  0  0  0  0  0\n";
    }

    private TestMols() {
    }

    /** The first molecule of the text (SMILES lines, a molfile, an SDF, RXN or RGfile). */
    static Molecule mol(String text) throws Exception {
        // UTF-8 here matches the importer, which decodes its content as UTF-8.
        MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        try {
            // Only the first record is returned; later SMILES lines or SD records are ignored.
            return importer.read();
        } finally {
            // Closing in finally releases the stream even when the record cannot be read.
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
        // A null text gives a null context, for expressions that need no molecule.
        return jep.evaluate(molText == null ? null : new MolContext(mol(molText)));
    }

    /** The result as Evaluator.main prints it (two fraction digits). */
    static String text(String expression, String molText) throws Exception {
        // This uses the same formatting as the printed output, so expected strings carry two
        // fraction digits, e.g. "180.16".
        return EvaluatorUtils.toString(eval(expression, molText));
    }
}
